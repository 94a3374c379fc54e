/*
 * Drives the login screen under Robolectric. Pressing login with blank fields must show the
 * matching validation toast in order (account first, then password once an account is typed) and
 * start no activity. The forgot-password link must open ResetPasswordActivity with the mode extra
 * set to 1.
 */
package com.quaveno.lzl.mgoldenbird;

import android.content.Intent;

import com.quaveno.lzl.mgoldenbird.ui.activity.LoginActivity;
import com.quaveno.lzl.mgoldenbird.ui.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginScreenTest extends AppTestBase {
    @Test
    public void emptyFieldsShowToastsAndSendNothing() {
        LoginActivity activity = start(LoginActivity.class);
        click(activity, R.id.login_login_button);
        assertEquals(activity.getString(R.string.account_not_null), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_accont_edit, "13800000003");
        click(activity, R.id.login_login_button);
        assertEquals(activity.getString(R.string.password_not_null), ShadowToast.getTextOfLatestToast());
        // This is checked after both failed attempts, so neither validation path may launch
        // another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordOpensReset() {
        LoginActivity activity = start(LoginActivity.class);
        click(activity, R.id.login_forget_password_tv);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("修改密码或者忘记密码", -1));
    }
}
