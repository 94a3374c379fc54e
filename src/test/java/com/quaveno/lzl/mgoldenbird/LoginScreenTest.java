package com.quaveno.lzl.mgoldenbird;

import android.content.Intent;
import android.os.Looper;

import com.quaveno.lzl.mgoldenbird.ui.activity.LoginActivity;
import com.quaveno.lzl.mgoldenbird.ui.activity.ResetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void emptyAccountShowsToast() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.account_not_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordOpensReset() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login_forget_password_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
    }
}
