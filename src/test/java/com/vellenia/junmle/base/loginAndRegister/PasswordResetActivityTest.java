/*
 * Tests the password reset screen against the server. Requesting a code starts a 60-second
 * countdown on the button, and the code plus matching passwords change the password. Local checks
 * refuse bad input in a fixed order, a wrong code is refused, and leaving the screen during a code
 * request does not crash.
 */
package com.vellenia.junmle.base.loginAndRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PasswordResetActivityTest extends ServerTestBase {
    /**
     * The account arrives in the account extra, so the screen can request a code without any
     * typing.
     */
    private Activity open() {
        return Robolectric.buildActivity(PasswordResetActivity.class, new Intent().putExtra("account", "13800000000")).setup().get();
    }

    /** C3: a code is sent (the button counts 60 s down), and the reset with it lets the new password log in. */
    @Test
    public void resetWithCode() throws Exception {
        Activity activity = open();
        TextView obtain = activity.findViewById(R.id.obtain);
        obtain.performClick();
        awaitToast(activity, R.string.code_send_success);
        // Right after the code is sent, the button is disabled and shows 60, the start of its
        // countdown.
        assertFalse(obtain.isEnabled());
        assertEquals("60", obtain.getText().toString());
        type(activity, R.id.code, server.lastCode("13800000000"));
        type(activity, R.id.new_password, "newpass1");
        type(activity, R.id.confirm_password, "newpass1");
        activity.findViewById(R.id.retrieve).performClick();
        awaitToast(activity, R.string.password_change_success);
        assertTrue(activity.isFinishing());
        // Sixty seconds of looper time run the countdown out, after which the button is enabled
        // again and shows send_again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(obtain.isEnabled());
        assertEquals(activity.getString(R.string.send_again), obtain.getText().toString());

        // A one-element array lets the anonymous callback hand the token back to the await check.
        String[] token = new String[1];
        // Logging in with the new password directly through NetDataAuth shows that the server
        // stored it, without involving any screen.
        new NetDataAuth().loginWithPwd("13800000000", "newpass1", new AbsRequestBack<String>() {
            @Override
            public void requestSuccessBack(String data) {
                token[0] = data;
            }
        });
        await(() -> token[0] != null);
    }

    /** Leaving the screen before a code request fails (no account given) does not crash the app. */
    @Test
    public void leavingBeforeTheCodeRequestFails() throws Exception {
        // The screen is built with no intent extras, so it has no account and its code request
        // ends in an error.
        ActivityController<PasswordResetActivity> screen = Robolectric.buildActivity(PasswordResetActivity.class).setup();
        screen.get().findViewById(R.id.obtain).performClick();
        // The screen is destroyed before that error reply arrives; the error toast must still
        // appear, and the app must not crash.
        screen.pause().stop().destroy();
        await(() -> "No phone number or e-mail address".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void badInputIsRefusedBeforeAnyCall() {
        Activity activity = open();
        // The checks run in order, and each step makes the previous check pass. A 5-character
        // password gives input_passwold, and a differing confirmation gives two_input. With both
        // right, the empty code gives code_empty.
        type(activity, R.id.new_password, "12345");
        activity.findViewById(R.id.retrieve).performClick();
        assertEquals(activity.getString(R.string.input_passwold), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.new_password, "123456");
        type(activity, R.id.confirm_password, "1234567");
        activity.findViewById(R.id.retrieve).performClick();
        assertEquals(activity.getString(R.string.two_input), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.confirm_password, "123456");
        activity.findViewById(R.id.retrieve).performClick();
        assertEquals(activity.getString(R.string.code_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity activity = open();
        activity.findViewById(R.id.obtain).performClick();
        awaitToast(activity, R.string.code_send_success);
        // Picks a code that is sure to differ from the one the server issued.
        type(activity, R.id.code, "000000".equals(server.lastCode("13800000000")) ? "111111" : "000000");
        type(activity, R.id.new_password, "newpass1");
        type(activity, R.id.confirm_password, "newpass1");
        activity.findViewById(R.id.retrieve).performClick();
        await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
