/*
 * Exercises each entry of the main screen's left drawer after logging in, checking both the
 * screens and what server.state records. Drawer taps go through drawer, which returns the intent
 * the main screen started, and open, which builds the activity named by that intent with that same
 * intent; screens opened from there are fetched with next. clickText reaches rows by their visible
 * text. The logged-in user has id 10000001, and some tests change its mobile or password, or
 * server data such as the version.
 */
package com.welmerex.custom.login;

import static com.welmerex.custom.login.AccountTest.dialog;
import static com.welmerex.custom.login.AccountTest.toast;
import static com.welmerex.custom.login.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.welmerex.custom.login.fragment.activity.AboutMeActivity;
import com.welmerex.custom.login.fragment.activity.AccountSafeActivity;
import com.welmerex.custom.login.fragment.activity.AccountSafeBindActivity;
import com.welmerex.custom.login.fragment.activity.AccountSafeModifyPassActivity;
import com.welmerex.custom.login.fragment.activity.GetAdviceActivity;
import com.welmerex.custom.login.fragment.activity.IMSetSoundActivity;
import com.welmerex.custom.login.fragment.activity.MyNewsActivity;
import com.welmerex.custom.login.fragment.activity.ServiceProtocolActivity;
import com.welmerex.custom.login.fragment.activity.SetCameraActivity;
import com.welmerex.custom.login.fragment.activity.SettingActivity;
import com.welmerex.custom.login.fragment.activity.UploadLogActivity;
import com.welmerex.custom.login.fragment.activity.UseHelpActivity;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.html.js.JSLocTask;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.welmerex.xpush.manager.DocManager;
import com.welmerex.xpush.manager.Services;
import com.wellavan.lightapp.im.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The screens of the main screen's left drawer: messages, account safety, invite, feedback, settings, about. */
public class DrawerTest extends AppTestBase {

    /** Opens the drawer and taps its entry; returns the intent the main screen sent. */
    static Intent drawer(LoginMainActivity main, int position) throws Exception {
        // Opens the drawer before tapping one of its rows.
        main.findViewById(R.id.main_top_left).performClick();
        ListView list = (ListView) main.findViewById(R.id.listview_left_category);
        // The row view comes from the adapter, and the position is passed as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // getNextStartedActivity also removes the intent from the shadow's queue, so later calls
        // see only newer starts.
        return shadowOf(main).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(LoginMainActivity main, int position) throws Exception {
        Intent intent = drawer(main, position);
        // The class comes from the intent's component, so the caller's T must match it, or the
        // cast inserted at the call site throws ClassCastException.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the clickable row that shows the text. */
    static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view showing the text, which must exist, and climbs to the nearest
        // clickable ancestor, because the row, not its label, takes the click.
        View v = found.get(0);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void aDeliveredPushShowsInMyMessagesOpensItsMenuAndLeavesTheList() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        // A fresh DocManager, so the message list holds only the push sent here.
        Services.docMng = new DocManager();
        // custom_content carries the message id and menu id 204, which decides the screen the
        // message opens.
        main.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", "请提交今天的日报")
                .putExtra("content", "18:00 前提交").putExtra("custom_content", "{\"msgId\":\"n-88\",\"menuid\":\"204\"}"));
        // The count on the main screen's top bar shows the delivered push.
        waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.main_top_count)).getText().toString()));

        Intent intent = drawer(main, 0);
        ActivityController<MyNewsActivity> controller = Robolectric.buildActivity(MyNewsActivity.class, intent).setup();
        MyNewsActivity news = controller.get();
        final ListView list = (ListView) news.findViewById(R.id.mynews_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).startsWith("请提交今天的日报\n"));
        // Tapping the message opens the daily report screen for menu 204.
        list.performItemClick(row, 0, 0);
        assertEquals("com.welmerex.dailyreport.DailyReportActivity",
                shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        // Leaving the list and coming back removes the message already opened, so the list ends
        // empty.
        controller.pause().stop().restart().start().resume();
        assertTrue(Services.docMng.getPushInfoList().isEmpty());
    }

    @Test
    public void accountSafetyChangesTheBoundMobileAndThePassword() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        AccountSafeActivity safe = open(main, 1);
        // The trailing spaces and newline are part of the shown text.
        assertEquals("已认证  \n", texts(safe.findViewById(R.id.accountsafe_TextView)));
        clickText(safe, "手机认证");
        final AccountSafeBindActivity bind = next(safe);
        bind.findViewById(R.id.but_safebind1_next).performClick();
        type(bind, R.id.et_safeunbind1_mobile, "13800000001");
        // The current mobile is refused as the new one, and a mobile bound to another account
        // fails when the code is requested.
        bind.findViewById(R.id.but_safeunbind1_next).performClick();
        toast("请输入新手机号!");
        type(bind, R.id.et_safeunbind1_mobile, "13800000002");
        bind.findViewById(R.id.but_safeunbind1_next).performClick();
        toast("获取验证码失败:\"该手机号码已被其他帐号绑定\"");
        type(bind, R.id.et_safeunbind1_mobile, "13911112222");
        bind.findViewById(R.id.but_safeunbind1_next).performClick();
        // The bind screen switches to step two in place; wait until its code field exists.
        waitFor(() -> bind.findViewById(R.id.et_safeunbind2_validate) != null);
        String code = server.state.smsCodes.get("13911112222");
        type(bind, R.id.et_safeunbind2_validate, AccountTest.wrong(code));
        bind.findViewById(R.id.but_safeunbind2_ok).performClick();
        toast("验证码错误");
        type(bind, R.id.et_safeunbind2_validate, code);
        bind.findViewById(R.id.but_safeunbind2_ok).performClick();
        waitFor(bind::isFinishing);
        // 4001 is the result code the bind screen finishes with after the change.
        assertEquals(4001, shadowOf(bind).getResultCode());
        assertEquals("13911112222", server.state.employee("10000001").getString("mobile"));

        clickText(safe, "修改密码");
        final AccountSafeModifyPassActivity modify = next(safe);
        type(modify, R.id.et_accountsafemodify_pass1, "654321");
        type(modify, R.id.et_accountsafemodify_pass2, "zs999999");
        type(modify, R.id.et_accountsafemodify_pass3, "zs999999");
        modify.findViewById(R.id.cuslogin_header_right).performClick();
        // 654321 is refused as the old password, while 123456 is accepted and the change goes
        // through.
        toast("请输入原密码不对，请重新输入!");
        type(modify, R.id.et_accountsafemodify_pass1, "123456");
        modify.findViewById(R.id.cuslogin_header_right).performClick();
        waitFor(modify::isFinishing);
        // The server now accepts the new mobile with the new password.
        server.state.authenticate("", "13911112222", "zs999999");
        // The stored _token is the DesUtils encryption of "|13911112222|zs999999", so it is
        // rebuilt from the new mobile and password after the change.
        assertEquals(new DesUtils().encrypt("|13911112222|zs999999"), ActivityUtil.getPreference(modify, "_token", ""));
    }

    @Test
    public void inviteFriendOpensAnSmsWithTheInvitation() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        Intent sms = drawer(main, 2);
        // Position 2 hands the invitation to an SMS app, with no recipient and the invitation text
        // as the body.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(main.getString(R.string.cuslogin_sms_content), sms.getStringExtra("sms_body"));
    }

    @Test
    public void feedbackReachesTheServerAndEmptyFeedbackIsRefused() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        GetAdviceActivity advice = open(main, 3);
        View send = advice.findViewById(R.id.cuslogin_header_righttv);
        send.performClick();
        // Empty feedback is refused with a toast.
        toast("请输入您的宝贵意见!");
        type(advice, R.id.id_et_advice, "希望增加导出功能");
        send.performClick();
        dialog("反馈提交成功");
        assertEquals("希望增加导出功能", server.state.advice.get(0).getString("content"));
        // The server stores the text with the id of the logged-in user.
        assertEquals("10000001", server.state.advice.get(0).getString("userId"));
    }

    @Test
    public void settingsSwitchCameraAndSoundUploadTheLogAndClearTheCache() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        SettingActivity setting = open(main, 4);
        setting.findViewById(R.id.aboutme_L2_Relative2).performClick();
        SetCameraActivity camera = next(setting);
        camera.findViewById(R.id.id_img_isuse).performClick();
        // The camera toggle writes the useCustomCamera preference.
        assertTrue(ActivityUtil.getPreference(camera, "useCustomCamera", false));

        setting.findViewById(R.id.aboutme_L2_Relative1).performClick();
        IMSetSoundActivity sound = next(setting);
        boolean vibrate = PreferenceUtils.getInstance(sound).getSettingMsgVibrate();
        sound.findViewById(R.id.im_setsound_vib).performClick();
        // The vibrate button flips whatever value the preference held before.
        assertEquals(!vibrate, PreferenceUtils.getInstance(sound).getSettingMsgVibrate());

        // Writes a log at the path the upload reads from; mkdirs creates the parent folder if it
        // is missing.
        File log = new File(JSLocTask.getLogPath());
        log.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(log);
        out.write("2024-05-01 09:00:00 fix ok\n".getBytes("UTF-8"));
        out.close();
        setting.findViewById(R.id.aboutme_L2_Relative5).performClick();
        UploadLogActivity upload = next(setting);
        upload.findViewById(R.id.but_uploadlog).performClick();
        // button1 confirms the upload, and the server then keeps the log under the user id.
        dialog("您确定要上传日志吗?").findViewById(R.id.button1).performClick();
        dialog("日志上传成功");
        assertTrue(new String(server.state.logs.get("10000001"), "UTF-8").contains("fix ok"));

        setting.findViewById(R.id.aboutme_L2_Relative3).performClick();
        // After confirming, button3 on the completion dialog closes settings with RESULT_OK.
        dialog("您确定要清空数据？").findViewById(R.id.button1).performClick();
        dialog("清空数据已完成").findViewById(R.id.button3).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }

    @Test
    public void aboutChecksTheVersionAndOpensHelpAgreementAndTheGuide() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        AboutMeActivity about = open(main, 5);
        about.findViewById(R.id.aboutme_fr_versioncheck).performClick();
        // With the server's version left unchanged, the check reports the client as current.
        toast("当前版本已是最新版本!");
        about.findViewById(R.id.aboutme_fr_help).performClick();
        UseHelpActivity help = next(about);
        assertEquals("http://mobile.vendor.example/p-faq-140.html", help.getIntent().getStringExtra("loadurl"));
        about.findViewById(R.id.aboutme_fr_serviceprotocol).performClick();
        ServiceProtocolActivity protocol = next(about);
        assertEquals("服务协议\n", texts(protocol.findViewById(R.id.cuslogin_header_title)));

        about.findViewById(R.id.aboutme_fr_newfunction).performClick();
        LoginGuideActivity guide = next(about);
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(2, false);
        // Page index 2 was just selected; the test waits until its start button exists before
        // tapping it.
        waitFor(() -> guide.findViewById(R.id.btn_start_app) != null);
        guide.findViewById(R.id.btn_start_app).performClick();
        // Opened from About, the guide simply finishes and starts nothing.
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void aNewerClientOnTheServerIsOfferedInAboutAndDownloadedFromIt() throws Exception {
        // Advertises client version 1.1 with a download path, and serves bytes at that path.
        server.state.version.put("client", "1.1").put("clientUrl", "/download/client-1.1.apk");
        server.state.downloads.put("/download/client-1.1.apk", "apk 1.1".getBytes("UTF-8"));
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        LoginTest.login(home, "demo", "zhangsan", "123456");
        // Login offers the upgrade; pressing button2 on that dialog lets the login go on to the
        // main screen.
        dialog("是否升级").findViewById(R.id.button2).performClick();
        AboutMeActivity about = open(next(home), 5);
        // About then shows the newer version.
        assertTrue(texts(about.findViewById(R.id.aboutme_checkversion)).startsWith("有新版本:1.1"));
        about.findViewById(R.id.aboutme_fr_versioncheck).performClick();
        dialog("1.1").findViewById(R.id.button1).performClick();
        // The download completes some time after the tap. The activity it starts carries the saved
        // file's path as its data, and that file must hold exactly the bytes the server served.
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        File apk = new File(shadowOf(about).getNextStartedActivity().getData().getPath());
        assertEquals("apk 1.1", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
