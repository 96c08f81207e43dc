/*
 * Drives the login screens end to end with Robolectric against the backend the base class
 * provides: the first-run guide, good and refused logins, menus served at login, shortcuts, avatar
 * upload and logout. The static helpers login, loginMain and findList are also used by other test
 * classes to reach the main screen and to find its list pages. login fills and submits the company
 * account form, loginMain builds a fresh login screen, logs in and returns the main screen that
 * follows, and findList walks up from a shown text to the ListView that holds it. Steps whose
 * outcome arrives later are awaited with waitFor instead of being read at once.
 */
package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {

    /** Types the company account into the login screen and taps login. */
    public static void login(final LoginHomeActivity home, String company, String user, String password) throws Exception {
        // When the company account form is not showing, the switch link is tapped and the fields
        // are filled only after the form has become visible, so the text never goes into hidden
        // fields.
        if (home.findViewById(R.id.id_home_linelay_account).getVisibility() != View.VISIBLE) {
            home.findViewById(R.id.id_home_tv_switch).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return home.findViewById(R.id.id_home_linelay_account).getVisibility() == View.VISIBLE;
                }
            });
        }
        ((EditText) home.findViewById(R.id.et_account_company)).setText(company);
        ((EditText) home.findViewById(R.id.et_account_user)).setText(user);
        ((EditText) home.findViewById(R.id.et_account_password)).setText(password);
        // Tapping login only starts the login; callers wait for the next screen or for a dialog
        // themselves.
        home.findViewById(R.id.id_account_but_login).performClick();
    }

    /** Logs zhangsan in from the login screen and returns the main screen. */
    public static LoginMainActivity loginMain() throws Exception {
        // The default account, whose saved token the main-screen test rebuilds from the same
        // company, user and password.
        return loginMain("zhangsan", "123456");
    }

    /** Logs a user of the demo company in from the login screen and returns the main screen. */
    public static LoginMainActivity loginMain(String user, String password) throws Exception {
        // Each call builds a new login screen, so a second call, as in the shortcut test, goes
        // through a full new login against the state the backend kept.
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        login(home, "demo", user, password);
        // next yields the activity that the login screen started, typed by the caller's return
        // type.
        return next(home);
    }

    @Test
    public void firstStartGoesThroughTheGuideToTheLoginScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(LoginSplashActivity.class).setup().get();
        LoginGuideActivity guide = next(splash);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.vPager);
        // Jumps to the third guide page without animation; the start button is looked up only
        // after the wait, because it may not exist until that page is in place.
        pager.setCurrentItem(2, false);
        waitFor(() -> guide.findViewById(R.id.btn_start_app) != null);
        guide.findViewById(R.id.btn_start_app).performClick();
        assertTrue(next(guide) instanceof LoginHomeActivity);
        // Finishing the guide must store isFirstIn as false; the default true in the lookup means
        // a missing key would also fail this check.
        assertEquals(false, com.welmerex.gaea.client.util.ActivityUtil.getPreference(guide, "isFirstIn", true));
    }

    @Test
    public void goodLoginShowsTheMainScreenWithTheServedMenus() throws Exception {
        LoginMainActivity main = loginMain();
        // texts ends each label with a newline, so the three bar items join into the three served
        // top-level menus in order.
        String bar = texts(main.findViewById(R.id.id_menu_item2)) + texts(main.findViewById(R.id.id_menu_item3))
                + texts(main.findViewById(R.id.id_menu_item4));
        assertEquals("客户\n办公\n管理\n", bar);
        // The saved token is the encryption of company|user|password, so it can be checked by
        // encrypting the same string here.
        assertEquals(new DesUtils().encrypt("demo|zhangsan|123456"),
                com.welmerex.gaea.client.util.ActivityUtil.getPreference(main, "_token", ""));
    }

    @Test
    public void aChatPushWhoseSenderHasNoConversationYetStillOpensTheMainScreen() throws Exception {
        final LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        login(home, "demo", "zhangsan", "123456");
        // A one-element array lets the lambda hand out the captured intent, since locals used in a
        // lambda must be effectively final.
        final android.content.Intent[] started = new android.content.Intent[1];
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        // Adds the extras of a chat push whose sender id has no conversation yet; the main screen
        // must still be built from that intent and show its menus.
        started[0].putExtra("chatActivity", true).putExtra("messageFromId", "demo_10000002");
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class, started[0]).setup().get();
        assertEquals("客户\n", texts(main.findViewById(R.id.id_menu_item2)));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        final LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        login(home, "demo", "zhangsan", "wrong");
        // The dialog must show the message from the server's refusal, the same text the parser
        // test feeds with code 0.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户名或密码错误"));
        // No started activity means the user stays on the login screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void disabledUserIsRefused() throws Exception {
        final LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        login(home, "demo", "wangwu", "123456");
        // A disabled account is recognised by the dialog text containing the word for disabled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("停用"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tappingAMenuItemOpensItsLightApp() throws Exception {
        LoginMainActivity main = loginMain();
        main.findViewById(R.id.id_menu_item4).performClick();
        // Idling the main looper runs pending main-thread work, so the tapped menu's page is in
        // place before findList searches for the entry.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView page = findList(main, "轨迹管理");
        // findList returns the list that holds the tracker entry; its first row is clicked and
        // must start the light app's tracker activity by class name.
        page.getAdapter().getView(0, null, page).performClick();
        assertEquals("com.wellavan.lightapp.tracker.TrackerActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortcutAddedSurvivesARestart() throws Exception {
        LoginMainActivity main = loginMain();
        ListView home = findList(main, "常用功能");
        // The last tile of the common-functions list is the entry to the shortcut editor.
        home.getAdapter().getView(home.getAdapter().getCount() - 1, null, home).performClick();
        LoginShortcutActivity editor = next(main);
        ListView rows = (ListView) editor.findViewById(R.id.shortcut_list);
        // Every row that starts with the notice label gets its add button tapped.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (texts(row).startsWith("公告")) {
                row.findViewById(R.id.shortcutRightImageView2).performClick();
            }
        }
        // The second login builds all screens anew, so the shortcut can appear there only if the
        // change was stored.
        LoginMainActivity again = loginMain();
        assertTrue(texts(findList(again, "客户管理")).contains("公告"));
    }

    @Test
    public void avatarPickedFromTheAlbumIsCroppedAndUploaded() throws Exception {
        LoginMainActivity main = loginMain();
        main.findViewById(R.id.main_top_left).performClick();
        main.findViewById(R.id.img_left_head).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        // The album answers with a file URI; the screen must react by starting the crop action,
        // and only the crop result leads to the upload.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.parse("file:///sdcard/DCIM/face.jpg")));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        android.graphics.Bitmap face = android.graphics.Bitmap.createBitmap(150, 150, android.graphics.Bitmap.Config.ARGB_8888);
        // The crop screen hands the bitmap back in the data extra; the wait ends once the backend
        // holds a face for the user's id.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new android.content.Intent().putExtra("data", face));
        waitFor(() -> server.state.faces.containsKey("10000001"));
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        LoginMainActivity main = loginMain();
        main.findViewById(R.id.main_top_left).performClick();
        main.findViewById(R.id.but_left_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button1 of the exit dialog confirms the logout.
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(next(main) instanceof LoginHomeActivity);
        // Logout must leave the saved token empty.
        assertEquals("", com.welmerex.gaea.client.util.ActivityUtil.getPreference(main, "_token", ""));
    }

    /** The list page of the main screen whose first row shows the given text. */
    public static ListView findList(Activity main, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case;
        // the first match is used, and with no match get(0) throws IndexOutOfBoundsException.
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Walks up the parents of the matching view and returns the first ListView among them.
        for (View v = found.get(0); v != null; v = (View) v.getParent()) {
            if (v instanceof ListView) {
                return (ListView) v;
            }
        }
        throw new AssertionError(text);
    }
}
