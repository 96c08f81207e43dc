/*
 * Drives the login-side flows end to end against server.state, reading SMS codes from it and
 * checking the records it keeps. Registration and SMS recovery share one path through toCheck2 and
 * typeCode: the picture-code screen, then the four-box SMS code screen, whose next screen depends
 * on the link that started it. The home field keeps the login screen so a test can later fetch
 * what it started. Tests rely on the accounts the backend starts with, for example lisi with
 * password 654321 and mobile 13800000002.
 */
package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.custom.login.util.CodeUtil;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendState;

/** Registration, password recovery, the first-login password change and the security-software screens. */
public class AccountTest extends AppTestBase {

    /**
     * Set by toCheck2 and by tests that open the login screen themselves; next(home) later gives
     * the screen the login screen moved on to.
     */
    private LoginHomeActivity home;

    /**
     * Replaces the text of the view with that id; the view must exist and be an EditText, or the
     * cast fails.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a toast with the text. */
    static void toast(final String text) throws Exception {
        // Only the latest toast counts, so a wanted text that a later toast replaced is never
        // seen.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a dialog showing the text. */
    static Dialog dialog(final String text) throws Exception {
        // Returns the dialog so that callers can press its buttons.
        return com.wellavan.lightapp.kaoqin.KaoQinTest.dialogWith(text);
    }

    /** From the login screen's register or forgot-password link through the picture-code screen. */
    LoginCheck2Activity toCheck2(int link, String mobile) throws Exception {
        home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        home.findViewById(link).performClick();
        LoginCheck1Activity check1 = next(home);
        // Refreshing makes a new picture code, which CodeUtil then holds and which is read back
        // below.
        check1.findViewById(R.id.ivRefresh).performClick();
        type(check1, R.id.editText1, mobile);
        // Next stays disabled while only the mobile is filled in.
        assertFalse(check1.findViewById(R.id.btn_next).isEnabled());
        // The picture code is typed in lower case, and the screen still accepts it.
        type(check1, R.id.editText2, CodeUtil.getInstance().getCode().toLowerCase());
        check1.findViewById(R.id.btn_next).performClick();
        return next(check1);
    }

    /**
     * Puts one character of the code into each of the four boxes, so "4821" gives 4, 8, 2 and 1,
     * then presses next. A code shorter than four characters makes substring throw.
     */
    static void typeCode(LoginCheck2Activity check2, String code) {
        int[] boxes = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
        for (int i = 0; i < 4; i++) {
            type(check2, boxes[i], code.substring(i, i + 1));
        }
        check2.findViewById(R.id.btn_next).performClick();
    }

    /**
     * Gives a four-digit code that differs from the real one: "0000" maps to "1111", and any other
     * code to "0000".
     */
    static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    @Test
    public void registrationCreatesTheAccountAndLogsItIn() throws Exception {
        LoginCheck2Activity check2 = toCheck2(R.id.tv_email_register, "13912345678");
        // The mobile is shown grouped 3-4-4; texts ends each view's text with a newline.
        assertEquals("139 1234 5678\n", texts(check2.findViewById(R.id.tvPhone)));
        // The code the server made for this mobile, read from its state rather than from a
        // message.
        typeCode(check2, server.state.smsCodes.get("13912345678"));
        LoginDetailRegisterActivity detail = next(check2);
        type(detail, R.id.et_register_account, "newco");
        type(detail, R.id.et_register_title, "新星贸易公司");
        detail.findViewById(R.id.but_register_submit).performClick();
        LoginRegisterSuccessActivity success = next(detail);
        // The success screen lists account, user name and initial password; here the password
        // equals the mobile's last six digits, 13912345678 giving 345678.
        assertTrue(texts(success.getWindow().getDecorView()).contains("newco\n用户名\n13912345678\n初始密码\n345678\n"));
        assertEquals("新星贸易公司", BackendState.find(server.state.tenants, "code", "newco").getString("name"));

        success.findViewById(R.id.but_ok).performClick();
        // Pressing OK finishes the whole registration chain, and the login screen that began it
        // then opens the main screen.
        assertTrue(detail.isFinishing() && check2.isFinishing());
        assertTrue(next(home) instanceof LoginMainActivity);
    }

    @Test
    public void registrationRefusesAWrongCodeAnEmptyAndATakenAccount() throws Exception {
        LoginCheck2Activity check2 = toCheck2(R.id.tv_email_register, "13912345678");
        String code = server.state.smsCodes.get("13912345678");
        // A wrong code keeps the user on the screen with a toast and no started activity, and the
        // right code still works afterwards.
        typeCode(check2, wrong(code));
        toast("验证码错误");
        assertNull(shadowOf(check2).getNextStartedActivity());
        typeCode(check2, code);
        LoginDetailRegisterActivity detail = next(check2);
        // An empty account name is refused before the taken name "demo" is tried.
        detail.findViewById(R.id.but_register_submit).performClick();
        toast("企业帐号不能为空!");
        type(detail, R.id.et_register_account, "demo");
        type(detail, R.id.et_register_title, "另一家公司");
        detail.findViewById(R.id.but_register_submit).performClick();
        toast("企业帐号已存在");
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void passwordRecoveryBySmsSetsTheNewPassword() throws Exception {
        // 13800000002 is lisi's mobile, so this recovery resets lisi's password.
        LoginCheck2Activity check2 = toCheck2(R.id.tv_email_forgetpass, "13800000002");
        typeCode(check2, server.state.smsCodes.get("13800000002"));
        LoginModifyPassActivity modify = next(check2);
        type(modify, R.id.et_three_inputpass, "lisi2024");
        type(modify, R.id.et_three_confirmpass, "lisi2024");
        modify.findViewById(R.id.but_three_confirm).performClick();
        // Finishing the modify screen also finishes the code screen behind it.
        waitFor(modify::isFinishing);
        assertTrue(check2.isFinishing());

        LoginHomeActivity again = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        LoginTest.login(again, "demo", "lisi", "lisi2024");
        assertTrue(next(again) instanceof LoginMainActivity);
    }

    @Test
    public void recoveryRefusesAWrongCodeUnequalPasswordsAndAnUncheckedChange() throws Exception {
        LoginCheck2Activity check2 = toCheck2(R.id.tv_email_forgetpass, "13800000002");
        typeCode(check2, wrong(server.state.smsCodes.get("13800000002")));
        toast("验证码错误");
        assertNull(shadowOf(check2).getNextStartedActivity());

        // Opens the modify screen directly with tenant and user ids, after only a wrong SMS code
        // was entered on this recovery.
        Intent intent = new Intent(check2, LoginModifyPassActivity.class).putExtra("tenantId", "1001").putExtra("userId", "10000002");
        LoginModifyPassActivity modify = Robolectric.buildActivity(LoginModifyPassActivity.class, intent).setup().get();
        type(modify, R.id.et_three_inputpass, "lisi2024");
        type(modify, R.id.et_three_confirmpass, "lisi2025");
        modify.findViewById(R.id.but_three_confirm).performClick();
        toast("输入密码不一致,请重新输入!");
        type(modify, R.id.et_three_confirmpass, "lisi2024");
        modify.findViewById(R.id.but_three_confirm).performClick();
        // The server refuses the change without a passed SMS check, so lisi keeps 654321.
        toast("请先通过短信验证");
        assertEquals("654321", BackendState.find(server.state.users, "code", "lisi").getString("password"));
    }

    @Test
    public void olderRecoveryScreensAreReachedFromTheRecoveryCheck() throws Exception {
        home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        home.findViewById(R.id.tv_email_forgetpass).performClick();
        LoginCheck1Activity check1 = next(home);
        // This view on the check screen leads to the list of older recovery ways.
        check1.findViewById(R.id.forgetpass_linearlayout).performClick();
        LoginForgetpassActivity ways = next(check1);
        ways.findViewById(R.id.forgetpass_linear3).performClick();
        assertTrue(next(ways) instanceof LoginFindPassMethod3Activity);

        ways.findViewById(R.id.forgetpass_linear2).performClick();
        LoginPassByInfoActivity info = next(ways);
        type(info, R.id.et_company, "demo");
        type(info, R.id.et_user, "zhangsan");
        type(info, R.id.et_phone, "13800000009");
        info.findViewById(R.id.but_submit).performClick();
        // Company, user and phone must belong to one account, and 13800000009 does not match.
        toast("企业、用户名与手机号码不匹配");
        type(info, R.id.et_phone, "13800000001");
        info.findViewById(R.id.but_submit).performClick();
        // With a match, a dialog shows the company administrator's masked name and mobile.
        dialog("您企业的管理员是:赵**\n手机号码:13800000004");

        ways.findViewById(R.id.forgetpass_linear1).performClick();
        final LoginPassByPhoneActivity phone = next(ways);
        type(phone, R.id.et_one_phonenumber, "13800000001");
        phone.findViewById(R.id.but_one_next).performClick();
        // The phone screen swaps its steps in place, so each step waits for its own field to
        // appear.
        waitFor(() -> phone.findViewById(R.id.et_two_registercode) != null);
        type(phone, R.id.et_two_registercode, server.state.smsCodes.get("13800000001"));
        phone.findViewById(R.id.but_two_submit).performClick();
        waitFor(() -> phone.findViewById(R.id.et_three_inputpass) != null);
        type(phone, R.id.et_three_inputpass, "zs654321");
        type(phone, R.id.et_three_confirmpass, "zs654321");
        phone.findViewById(R.id.but_three_confirm).performClick();
        waitFor(phone::isFinishing);
        // Asks the server state to authenticate with the password just set.
        server.state.authenticate("demo", "zhangsan", "zs654321");
    }

    @Test
    public void firstLoginChangesTheInitialPasswordAndBindsTheMobile() throws Exception {
        JSONObject lisi = BackendState.find(server.state.users, "code", "lisi");
        // Marks lisi as logging in for the first time, so the main screen goes on to the
        // change-password screen.
        lisi.put("first", true);
        home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        LoginTest.login(home, "demo", "lisi", "654321");
        LoginMainActivity main = next(home);
        final LoginChangePassActivity change = next(main);
        type(change, R.id.et_one_inputpass, "abc123");
        // Step one refuses unequal passwords; once they match, the server clears the first flag
        // and step two appears.
        type(change, R.id.et_one_confirmpass, "abc124");
        change.findViewById(R.id.but_one_confirm).performClick();
        toast("输入密码不一致,请重新输入!");
        type(change, R.id.et_one_confirmpass, "abc123");
        change.findViewById(R.id.but_one_confirm).performClick();
        waitFor(() -> change.findViewById(R.id.but_two_nextstep) != null);
        assertFalse(lisi.getBoolean("first"));

        change.findViewById(R.id.but_two_nextstep).performClick();
        type(change, R.id.et_three_phone, "13700000002");
        // This view sends a code to the typed mobile.
        change.findViewById(R.id.et_three_bindnumber).performClick();
        toast("验证码已发送");
        type(change, R.id.et_three_code, server.state.smsCodes.get("13700000002"));
        change.findViewById(R.id.but_three_ok).performClick();
        waitFor(change::isFinishing);
        // Binding ends with RESULT_OK and the employee record holding the new mobile.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("13700000002", server.state.employee("10000002").getString("mobile"));
        // An empty tenant plus the bound mobile and the new password log in as lisi.
        assertEquals(lisi, server.state.authenticate("", "13700000002", "abc123"));
    }

    @Test
    public void securitySoftwareIsListedWithItsGuideAndReported() throws Exception {
        // Registers a package that the shadow package manager lists as installed, labelled 360手机卫士
        // with version 7.1.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.qihoo360.mobilesafe";
        app.versionName = "7.1";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "360手机卫士";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        LoginMainActivity main = LoginTest.loginMain();
        // The first row of the list titled 客户管理 opens the security-software screen.
        ListView page = LoginTest.findList(main, "客户管理");
        page.getAdapter().getView(0, null, page).performClick();
        LoginSoftforbitActivity soft = next(main);
        // Only the guide for the installed product is visible.
        assertEquals(View.VISIBLE, soft.findViewById(R.id.id_relay_qihuguide).getVisibility());
        assertEquals(View.GONE, soft.findViewById(R.id.id_relay_lbeguide).getVisibility());
        soft.findViewById(R.id.id_relay_qihuguide).performClick();
        LoginForbitGuideActivity guide = next(soft);
        // The guide URL carries the product code qihu and the installed version 7.1.
        assertTrue(guide.getIntent().getStringExtra("guideurl").startsWith("http://guide.vendor.example/?s=qihu&v=7.1&c="));
        assertEquals("360手机卫士\n", texts(guide.findViewById(R.id.cuslogin_header_title)));

        // Main screens report 10 s after they open, those of earlier tests too (under their users), and only a
        // list the device has not reported yet: the first to see 360 reports it.
        waitFor(() -> { synchronized (server.state) { return server.state.software.toString().contains("com.qihoo360.mobilesafe"); } });
    }
}
