/*
 * Runs this package's LoginActivity and PasswordResetActivity as one flow. The login screen hands
 * its typed account to the reset screen, which gets a code from the server and sets a new
 * password, and then the same login instance signs in with that password. A second test signs in
 * with an e-mail style account. Both tests use ServerTestBase for the server, the type helper and
 * await, which polls the main looper while replies arrive.
 */
package com.vellenia.junmle.base.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.loginAndRegister.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C12: the second login and reset pair, which nothing starts, works when started. */
public class KeptLoginScreensTest extends ServerTestBase {

    @Test
    public void loginAndResetPairWorks() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechatBt).performClick();
        // In this environment the wechatBt button only shows the no_weichat toast, even before
        // anything is typed.
        assertEquals(login.getString(R.string.no_weichat), ShadowToast.getTextOfLatestToast());
        type(login, R.id.account, "13800000000");
        login.findViewById(R.id.reset).performClick();
        // The reset screen is built from this very intent, so the typed account carries over and
        // the code request needs no typing.
        Intent resetIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordResetActivity.class.getName(), resetIntent.getComponent().getClassName());

        Activity reset = Robolectric.buildActivity(PasswordResetActivity.class, resetIntent).setup().get();
        reset.findViewById(R.id.obtain).performClick();
        awaitToast(reset, R.string.code_send_success);
        // The code that the server issued for this account is read back from the server itself.
        type(reset, R.id.code, server.lastCode("13800000000"));
        type(reset, R.id.new_password, "newpass1");
        type(reset, R.id.confirm_password, "newpass1");
        reset.findViewById(R.id.retrieve).performClick();
        awaitToast(reset, R.string.password_change_success);
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Back to the login screen below, not a second one; the reset screen and its dialog close.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(reset.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The account typed at the start is still in this instance's field, so only the new
        // password is typed.
        type(login, R.id.password, "newpass1");
        login.findViewById(R.id.login).performClick();
        // The login reply arrives off the main thread, so the test polls until the screen
        // finishes.
        await(login::isFinishing);
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        assertEquals("com.vellenia.junmle.UV_D300.activities.MainActivityUvD300",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** An e-mail account, as this screen's hint asks outside China, logs in. */
    @Test
    public void emailAccountLogsIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, "demo@example.com");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
    }
}
