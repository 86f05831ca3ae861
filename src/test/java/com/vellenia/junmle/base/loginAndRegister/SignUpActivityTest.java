/*
 * Tests sign-up against the server. A new account gets a code, signs up and closes the screen. An
 * existing account also gets a code, but it is refused at sign-up with account_is_have.
 */
package com.vellenia.junmle.base.loginAndRegister;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellenia.junmle.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpActivityTest extends ServerTestBase {

    /** C2: a code is sent to the new account and the sign-up with it succeeds. */
    @Test
    public void signUpWithCode() throws Exception {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.forget_edit, "13900000001");
        activity.findViewById(R.id.obtain).performClick();
        // The code button is disabled as soon as it is clicked, before the server replies.
        assertFalse(activity.findViewById(R.id.obtain).isEnabled());
        awaitToast(activity, R.string.code_send_success);
        type(activity, R.id.code, server.lastCode("13900000001"));
        type(activity, R.id.new_password, "secret7");
        type(activity, R.id.confirm_password, "secret7");
        activity.findViewById(R.id.retrieve).performClick();
        awaitToast(activity, R.string.sign_up_successful);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void existingAccountIsRefused() throws Exception {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.forget_edit, "13800000000");
        // The code request itself is not refused for a known account; the refusal comes only at
        // sign-up.
        activity.findViewById(R.id.obtain).performClick();
        awaitToast(activity, R.string.code_send_success);
        type(activity, R.id.code, server.lastCode("13800000000"));
        type(activity, R.id.new_password, "secret7");
        type(activity, R.id.confirm_password, "secret7");
        activity.findViewById(R.id.retrieve).performClick();
        awaitToast(activity, R.string.account_is_have);
        // The screen stays open after the refusal.
        assertFalse(activity.isFinishing());
    }
}
