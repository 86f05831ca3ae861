/*
 * Tests the login screen against the server. A good login opens the product center and stores the
 * save and keep choices, and an e-mail account is accepted. The wechatBt button reports that its
 * app is missing, bad input is refused locally, and a wrong password keeps the screen open. The
 * results the tests check are toasts and the next started activity.
 */
package com.vellenia.junmle.base.loginAndRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestBase {

    /**
     * Builds a fresh screen on each call, so each bad-input case starts from empty fields.
     */
    private Activity login(String account, String password) {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.account, account);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    /** C1: the seeded account logs in, the boxes are saved and the product center opens. */
    @Test
    public void loginOpensProductCenter() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.account, "13800000000");
        type(activity, R.id.password, "123456");
        ((CheckBox) activity.findViewById(R.id.save)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.keep)).setChecked(true);
        activity.findViewById(R.id.login).performClick();
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.vellenia.junmle.base.activities.ProductCenterActivity", next.getComponent().getClassName());
        // A checked keep box is stored as auto-login 1, and the account is stored as the user
        // name.
        assertEquals(1, SharedPreferencesHelper.getAutoLogin(activity));
        assertEquals("13800000000", SharedPreferencesHelper.getUserName(activity));
        // A new screen fills its password field with the saved password, which the checked save
        // box allowed.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("123456", ((android.widget.EditText) again.findViewById(R.id.password)).getText().toString());
    }

    /** C1: an e-mail account, as the hint offers, is not held to the phone number's 11 characters. */
    @Test
    public void emailAccountLogsIn() throws Exception {
        Activity activity = login("demo@example.com", "123456");
        await(activity::isFinishing);
        assertEquals("com.vellenia.junmle.base.activities.ProductCenterActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** C4: with no WeChat app on this phone the WeChat button says so. */
    @Test
    public void wechatLoginWithoutWeChatSaysSo() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.wechatBt).performClick();
        assertEquals(activity.getString(R.string.no_weichat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badInputIsRefusedBeforeAnyCall() {
        // Each case is a separate screen, and its latest toast names the first rule broken. An
        // empty account gives login_1 and ten digits give login_2. A 5- or 17-character password
        // gives input_format_login, while the 6-character password used elsewhere passes.
        assertEquals(login("", "123456").getString(R.string.login_1), ShadowToast.getTextOfLatestToast());
        assertEquals(login("1380000000", "123456").getString(R.string.login_2), ShadowToast.getTextOfLatestToast());
        assertEquals(login("13800000000", "12345").getString(R.string.input_format_login), ShadowToast.getTextOfLatestToast());
        assertEquals(login("13800000000", "12345678901234567").getString(R.string.input_format_login), ShadowToast.getTextOfLatestToast());
        // No dialog was shown for any of the four cases, which the test takes to mean no request
        // was sent.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void wrongPasswordShowsFailure() throws Exception {
        Activity activity = login("13800000000", "654321");
        // The failure text comes from the server's reply, so the test waits for it instead of
        // reading it at once.
        await(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is closed again, and the screen stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
