/*
 * Drives the share-account screen reached from settings, tapping an account's toggle to bind and
 * then unbind it, and checks how a share result is shown to the user. The toggle state is read
 * through shown, which tells which drawable resource the ImageView displays.
 */
package com.welmerex.baidushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.baidu.frontia.Frontia;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.custom.login.fragment.activity.SettingActivity;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AuthorizeTest extends AppTestBase {

    /**
     * Lets the asserts compare toggle images by their resource id rather than by drawable
     * instance.
     */
    static int shown(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsOpenTheShareAccountsWhereATapBindsOrUnbindsAnAccount() throws Exception {
        LoginTest.loginMain();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.aboutme_L2_Relative4).performClick(); // 分享帐号管理
        AuthorizeActivity auth = next(setting);
        ImageView sina = (ImageView) auth.findViewById(R.id.sinaAuth);
        // Unbound accounts show the off image. A tap binds Sina, switches it to on and toasts
        // success while QQ stays off, and a second tap unbinds Sina.
        assertEquals(R.drawable.cuslogin_setcamera_off, shown(sina));
        sina.performClick();
        assertEquals(R.drawable.cuslogin_setcamera_on, shown(sina));
        assertEquals(auth.getString(R.string.authorized_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.cuslogin_setcamera_off, shown((ImageView) auth.findViewById(R.id.qqAuth)));
        sina.performClick();
        assertEquals(R.drawable.cuslogin_setcamera_off, shown(sina));

        // A share's outcome: a toast on success, an alert with the error on failure.
        DefaultListener shared = new DefaultListener(auth);
        shared.onSuccess();
        assertEquals(auth.getString(R.string.share_complete), ShadowToast.getTextOfLatestToast());
        // The alert is looked up only after the main looper has run its queued work, hence the
        // idle; its message must carry the error code as errCode:21.
        shared.onFailure(21, "token expired");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("errCode:21"));
    }
}
