/*
 * Exercises the daily report module from the main menu: the tabbed report screen, its home, at-me
 * and comment feeds, posting reports and shares with photos and mentions, the weekly count, search
 * and advanced search, person pages, scoring, deletion on the server side, and the relative date
 * format. openDaily reaches the report screen through the office menu and builds the three tab
 * activities itself; their references sit in static fields from which the tests read the feeds,
 * and each new openDaily replaces them. Every report screen built is recorded so the After hook
 * can cancel its timer and clear the search screen's static state before the next test. Helpers
 * such as pick, clickRow, newReport, returnResult and pickDate wrap the recurring popup, list and
 * result hand-offs.
 */
package com.welmerex.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class DailyReportTest extends AppTestBase {
    /**
     * Every DailyReportActivity built by openDaily, kept so stopPolling can cancel each one's
     * timer; static because the helpers that fill it are static.
     */
    private static final List<DailyReportActivity> opened = new ArrayList<DailyReportActivity>();
    /**
     * Set anew on each openDaily call; tests read the window of the latest tab to see its feed.
     */
    static HomeActivity homeTab;
    static AtmeActivity atmeTab;
    static CommentActivity commentTab;

    /**
     * Logs in and taps 办公 → 工作日报. Robolectric's LocalActivityManager cannot launch the tab
     * contents, so the tabs are built beside the TabActivity with the intents it gives them; their
     * static handlers are what DailyReportActivity talks to.
     */
    static DailyReportActivity openDaily() throws Exception {
        return openDaily(LoginTest.loginMain());
    }

    static DailyReportActivity openDaily(LoginMainActivity main) throws Exception {
        // The third bar item opens the office page; idling the looper puts the page in place
        // before it is searched.
        main.findViewById(R.id.id_menu_item3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView page = LoginTest.findList(main, "工作日报");
        // Every row that shows the daily report entry is clicked; the start that follows is read
        // back from the main screen.
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            View row = page.getAdapter().getView(i, null, page);
            if (texts(row).contains("工作日报")) {
                row.performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyReportActivity.class.getName(), intent.getComponent().getClassName());
        // The tabs are built before the report screen so that their static handlers already exist
        // when it starts and talks to them.
        homeTab = tab(HomeActivity.class);
        atmeTab = tab(AtmeActivity.class);
        commentTab = tab(CommentActivity.class);
        DailyReportActivity daily = Robolectric.buildActivity(DailyReportActivity.class, intent).setup().get();
        opened.add(daily);
        return daily;
    }

    /** A tab's content, built with the intent DailyReportActivity gives it. */
    static <T extends Activity> T tab(Class<T> cls) {
        // The application serves as context because no activity starts the tab here.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("isfromPush", false);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs a user of the demo company in and returns the main screen. */
    static LoginMainActivity loginAs(String user, String password) throws Exception {
        com.welmerex.custom.login.LoginHomeActivity home =
                Robolectric.buildActivity(com.welmerex.custom.login.LoginHomeActivity.class).setup().get();
        LoginTest.login(home, "demo", user, password);
        return next(home);
    }

    /** Opens the reports, pulls the home feed once and waits until it shows the text. */
    static DailyReportActivity openAndRefresh(LoginMainActivity main, String text) throws Exception {
        DailyReportActivity daily = openDaily(main);
        daily.findViewById(R.id.radio_home_label).performClick();
        // homeTab is the tab that the openDaily call above has just built.
        final View feed = homeTab.getWindow().getDecorView();
        waitFor(() -> texts(feed).contains(text));
        return daily;
    }

    /** Taps the title and picks an entry of its popup (home filters, received/sent comments). */
    static void pick(DailyReportActivity daily, String label) {
        daily.findViewById(R.id.topbar_ll_center).performClick();
        // The title popup is the application's latest popup; the first row whose text starts with
        // the label is clicked through performItemClick, with the position also used as the id, so
        // the list's item listener runs.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.cm_lvPopup);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).startsWith(label)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing label fails the test, with the label as the message.
        throw new AssertionError(label);
    }

    /** Clicks the list row that shows the text. */
    static void clickRow(ListView list, String text) {
        // Unlike pick, this passes the row view and the adapter's item id, for listeners that read
        // either; only the first matching row is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text);
    }

    @After
    public void stopPolling() {
        for (DailyReportActivity d : opened) {
            // Cancelling each screen's timer and clearing the static mSearchBlog keeps work and
            // state of one test out of the next.
            d.timer.cancel();
        }
        opened.clear();
        SearchDailyReportActivity.mSearchBlog = null;
    }

    @Test
    public void menuOpensTheReportsWhoseBadgeShowsNewsAndTheHomeTabListsWhatConcernsMe() throws Exception {
        DailyReportActivity daily = openDaily();
        // The badge on the home label shows that news is waiting; it must be hidden once the home
        // tab has been opened and refreshed.
        final View badge = daily.findViewById(R.id.radio_info_home);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        daily.findViewById(R.id.radio_home_label).performClick();
        final View feed = homeTab.getWindow().getDecorView();
        // The oldest row fits on the screen once the refresh is over and its header ("正在刷新...") folds away.
        waitFor(() -> badge.getVisibility() == View.GONE && texts(feed).contains("市场活动方案")
                && texts(feed).contains("今天拜访了华北经销公司"));
        String shown = texts(feed);
        assertTrue(shown, shown.contains("今天拜访了华北经销公司") && shown.contains("本周五下午三点开销售例会"));
        // The report that only the superior's subordinate view shows must not be in the default
        // user's feed.
        assertFalse(shown.contains("便利店渠道调研"));
    }

    @Test
    public void homeFiltersShowMineAndMySubordinatesDailyReports() throws Exception {
        // A superior's account, whose first visit loads a feed that includes subordinates'
        // reports.
        LoginMainActivity main = loginAs("zhaojl", "888888");
        openAndRefresh(main, "便利店渠道调研");
        // A later visit: the cache holds the feed and the user is known.
        DailyReportActivity daily = openDaily(main);
        View feed = homeTab.getWindow().getDecorView();
        // The subordinate filter must show two reports and hide two others, and the mine filter
        // must then show the meeting notice and hide the subordinate's report, which pins down
        // whose reports each filter keeps.
        pick(daily, "直属下级日报");
        // Filtering works on the cached feed, so idling the looper is enough and no wait is
        // needed.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = texts(feed);
        assertTrue(shown, shown.contains("今天拜访了华北经销公司") && shown.contains("便利店渠道调研"));
        assertFalse(shown, shown.contains("拜访便民超市") || shown.contains("本周五下午三点"));
        pick(daily, "我的");
        shadowOf(Looper.getMainLooper()).idle();
        shown = texts(feed);
        assertTrue(shown, shown.contains("本周五下午三点") && !shown.contains("便利店渠道调研"));
    }

    @Test
    public void atMeTabListsWhatNamesMe() throws Exception {
        DailyReportActivity daily = openDaily();
        // The at-me label is tapped twice before the feed is read.
        daily.findViewById(R.id.radio_atme_label).performClick();
        daily.findViewById(R.id.radio_atme_label).performClick();
        final View feed = atmeTab.getWindow().getDecorView();
        // The at-me feed must list the report that mentions the user and not the meeting notice.
        waitFor(() -> texts(feed).contains("市场活动方案"));
        assertFalse(texts(feed).contains("本周五下午三点"));
    }

    @Test
    public void commentsTabShowsReceivedOrSentAndOpensTheCommentedReport() throws Exception {
        DailyReportActivity daily = openDaily();
        daily.findViewById(R.id.radio_comment_label).performClick();
        final View list = commentTab.getWindow().getDecorView();
        // The received comment loads asynchronously; clicking its row must open the detail of the
        // report it was made on, which shows the comment too.
        waitFor(() -> texts(list).contains("辛苦了"));
        clickRow((ListView) commentTab.findViewById(R.id.listView), "辛苦了");
        final ReportWithCommentActivity detail = next(commentTab);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("辛苦了"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("今天拜访了华北经销公司"));
        // Switching the title popup to sent comments must reload the list without the received
        // comment.
        pick(daily, "发出的评论");
        waitFor(() -> !texts(list).contains("辛苦了"));
    }

    @Test
    public void aCommentWrittenInTheDetailAppearsUnderItsReport() throws Exception {
        openAndRefresh(LoginTest.loginMain(), "今天拜访了华北经销公司");
        clickRow((ListView) homeTab.findViewById(R.id.listView), "今天拜访了华北经销公司");
        final ReportWithCommentActivity detail = next(homeTab);
        final View screen = detail.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("辛苦了"));
        screen.findViewById(R.id.id_img_comment).performClick();
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The default user gets no rating bar here, unlike the superior case further down.
        assertEquals(View.GONE, popup.findViewById(R.id.ratingBar).getVisibility());
        ((android.widget.EditText) popup.findViewById(R.id.id_ed_comment)).setText("明天继续跟进");
        popup.findViewById(R.id.id_img_ok).performClick();
        waitFor(() -> texts(screen).contains("明天继续跟进"));
        detail.findViewById(R.id.topbar_img_left).performClick();
        // The back arrow sets a result whose comment_time extra counts the comments: one before
        // plus the new one gives 2.
        Intent back = shadowOf(detail).getResultIntent();
        assertEquals("2", back.getStringExtra("comment_time"));
    }

    /** Taps "+", picks the entry (发日报 / 发分享) and builds the editor it starts. */
    static NewDailyReportActivity newReport(DailyReportActivity daily, int entry) throws Exception {
        daily.findViewById(R.id.topbar_img_right).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.cm_addlvPopup)).performItemClick(null, entry, entry);
        return next(daily);
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void returnResult(Activity from, Activity to) {
        // Takes the request the target started for a result and delivers the source's result code
        // and intent to it; the source must have set its result first, and each call uses up the
        // target's next pending request.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void aPostedReportWithPhotosShowsInTheFeedIsQueuedForUploadAndCountsInTheWeek() throws Exception {
        DailyReportActivity daily = openDaily();
        final NewDailyReportActivity editor = newReport(daily, 0);
        // Three bytes are enough for this file, since the test checks the upload queue and not the
        // image.
        java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "album/");
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "1_ALBUM_1.jpg").toPath(), new byte[] {1, 2, 3});
        editor.findViewById(R.id.cameraImageView).performClick();
        // Item 1 of the source dialog opens the album, whose request must allow up to 9 pictures.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(9, album.getIntExtra("nums", 0));
        // The album answers with a directory path ending in a slash, from which the editor takes
        // the picked files.
        shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("dir", dir.getPath() + "/"));
        ((android.widget.EditText) editor.findViewById(R.id.commentEditText)).setText("今天整理了客户拜访记录");
        editor.findViewById(R.id.topbar_img_right).performClick();
        waitFor(() -> editor.isFinishing());
        // The editor finishes with result code 30, which returnResult passes on to the report
        // screen below.
        assertEquals(30, shadowOf(editor).getResultCode());
        Intent upload = shadowOf(editor).getNextStartedService();
        // Other services may be started before it, so started services are taken one by one until
        // the upload service appears.
        while (!upload.getComponent().getClassName().equals("com.welmerex.upload.UpLoadService")) {
            upload = shadowOf(editor).getNextStartedService();
        }
        assertEquals("android.intent.action.RUN", upload.getAction());
        boolean queued = false;
        // The photo must be queued in the upload database under its file name; |= keeps queued
        // true once any item has matched.
        for (com.welmerex.upload.model.UpTaskDetailItem item : com.welmerex.upload.dbbase.UploadDbManager.getInstance(editor).getTaskItems()) {
            queued |= item.filename.equals("1_ALBUM_1.jpg");
        }
        assertTrue(queued);
        // Handing the result back must put the new report into the home feed, and idling the
        // looper is enough for it to show.
        returnResult(editor, daily);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(homeTab.getWindow().getDecorView()).contains("今天整理了客户拜访记录"));

        // The weekly count, built as a tab, must count 1 report for the posting user; clicking the
        // name then opens that person's report list.
        final DailyReportCountActivity week = tab(DailyReportCountActivity.class);
        final ListView rows = (ListView) week.findViewById(R.id.reportListView);
        waitFor(() -> texts(rows).contains("张三"));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (texts(row).contains("张三")) {
                assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.numberTextView)).getText().toString());
                row.findViewById(R.id.nameTextView).performClick();
            }
        }
        final ReportListActivity list = next(week);
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("今天整理了客户拜访记录"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void deletingAPhotosThumbnailDeletesThatPhotoAlsoAfterAnUndecodableOne() throws Exception {
        DailyReportActivity daily = openDaily();
        final NewDailyReportActivity editor = newReport(daily, 0);
        java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "mixed/");
        dir.mkdirs();
        java.io.File broken = new java.io.File(dir, "1_ALBUM_1.jpg");
        java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
        java.io.File photo = new java.io.File(dir, "1_ALBUM_2.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        editor.findViewById(R.id.cameraImageView).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("dir", dir.getPath() + "/"));
        final android.widget.Gallery gallery = (android.widget.Gallery) ((android.view.ViewGroup) editor.findViewById(R.id.imageScrollView)).getChildAt(0);
        waitFor(() -> gallery.getAdapter().getCount() == 2);
        // Only the first tile that shows a decoded bitmap is deleted; that delete must remove the
        // valid photo's file and leave the undecodable one in place.
        for (int i = 0; i < 2; i++) {
            View tile = gallery.getAdapter().getView(i, null, gallery);
            android.graphics.drawable.BitmapDrawable shown = (android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) tile.findViewById(R.id.embedImageView)).getDrawable();
            if (shown != null && shown.getBitmap() != null) {
                tile.findViewById(R.id.embedDeleteView).performClick();
                break;
            }
        }
        assertFalse(photo.exists());
        assertTrue(broken.exists());
    }

    @Test
    public void refreshingTheWeekTwiceListsEachPersonOnce() throws Exception {
        LoginTest.loginMain();
        final DailyReportCountActivity week = tab(DailyReportCountActivity.class);
        final ListView rows = (ListView) week.findViewById(R.id.reportListView);
        waitFor(() -> texts(rows).contains("张三"));
        // The number of people after the first load; two quick refreshes must not list anyone
        // twice.
        int people = rows.getAdapter().getCount();
        week.findViewById(R.id.topbar_img_refresh).performClick();
        week.findViewById(R.id.topbar_img_refresh).performClick();
        // Waits until no DailyReportHttpThread is alive, so both refreshes have been answered;
        // idling the looper then delivers their results before the count is compared.
        waitFor(() -> { for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof com.welmerex.dailyreport.http.DailyReportHttpThread) return false; }
            return true; });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(people, rows.getAdapter().getCount());
    }

    @Test
    public void aShareWithoutScopeMustNameSomeoneThroughTheAtPicker() throws Exception {
        DailyReportActivity daily = openDaily();
        final NewDailyReportActivity editor = newReport(daily, 1);
        android.widget.CheckBox company = (android.widget.CheckBox) editor.findViewById(R.id.companyCheckBox);
        // A share starts with the company scope checked; unchecking it makes a mention required,
        // and the first post attempt is refused with that toast.
        assertTrue(company.isChecked());
        company.setChecked(false);
        android.widget.EditText text = (android.widget.EditText) editor.findViewById(R.id.commentEditText);
        text.setText("新品陈列照片 ");
        editor.findViewById(R.id.topbar_img_right).performClick();
        assertEquals("请@某人或部门", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.atImageView).performClick();
        CopyScopeActivity scope = next(editor);
        final ListView people = (ListView) scope.findViewById(R.id.daily_activity_copy_scope_lv);
        waitFor(() -> texts(people).contains("李四"));
        clickRow(people, "李四");
        scope.findViewById(R.id.daily_activity_copy_scope_btn_select).performClick();
        returnResult(scope, editor);
        // The picker appends an at sign, the chosen name and a trailing space to the text typed so
        // far.
        assertEquals("新品陈列照片 @李四 ", text.getText().toString());
        editor.findViewById(R.id.topbar_img_right).performClick();
        waitFor(() -> editor.isFinishing());
        returnResult(editor, daily);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(homeTab.getWindow().getDecorView()).contains("新品陈列照片 @李四"));
    }

    @Test
    public void departmentPickerAddsTheCheckedDepartmentsOrNothingAndTheDepartmentsPeopleAreNamed() throws Exception {
        DailyReportActivity daily = openDaily();
        final NewDailyReportActivity editor = newReport(daily, 0);
        editor.findViewById(R.id.atImageView).performClick();
        CopyScopeActivity scope = next(editor);
        // Confirming the tree with nothing checked adds no entry.
        scope.findViewById(R.id.daily_activity_copy_scope_position).performClick();
        CopyScopeSelectByDepartmentActivity tree = next(scope);
        // topbar_tv_right confirms the tree.
        tree.findViewById(R.id.topbar_tv_right).performClick();
        returnResult(tree, scope);
        scope.findViewById(R.id.daily_activity_copy_scope_position).performClick();
        tree = next(scope);
        final ListView deps = (ListView) tree.findViewById(R.id.daily_activity_copy_scope_selectbydepartment_lv);
        waitFor(() -> texts(deps).contains("总经办"));
        // When the child department row is not showing yet, the top department row is clicked to
        // bring it into view.
        if (!texts(deps).contains("市场部")) {
            clickRow(deps, "总经办");
        }
        for (int i = 0; i < deps.getAdapter().getCount(); i++) {
            View row = deps.getAdapter().getView(i, null, deps);
            if (texts(row).contains("市场部")) {
                row.findViewById(R.id.daily_activity_copy_scope_selectbydepartment_listview_cb).performClick();
            }
        }
        tree.findViewById(R.id.topbar_tv_right).performClick();
        // Result code 102 carries the checked departments back to the scope screen.
        assertEquals(102, shadowOf(tree).getResultCode());
        returnResult(tree, scope);
        scope.findViewById(R.id.daily_activity_copy_scope_btn_select).performClick();
        // The selection string is the department after an at sign, followed by two spaces.
        assertEquals("@市场部  ", shadowOf(scope).getResultIntent().getStringExtra("str"));
        returnResult(scope, editor);
        ((android.widget.EditText) editor.findViewById(R.id.commentEditText)).append("请看新品方案");
        editor.findViewById(R.id.topbar_img_right).performClick();
        waitFor(() -> editor.isFinishing());
        // A member of that department logs in next and must find the report in their at-me feed,
        // which shows that a department mention reaches its people.
        DailyReportActivity lisi = openDaily(loginAs("lisi", "654321"));
        lisi.findViewById(R.id.radio_atme_label).performClick();
        lisi.findViewById(R.id.radio_atme_label).performClick();
        final View feed = atmeTab.getWindow().getDecorView();
        waitFor(() -> texts(feed).contains("请看新品方案"));
    }

    @Test
    public void searchFindsTheKeywordInWhatConcernsMeAndOpensTheReport() throws Exception {
        DailyReportActivity daily = openDaily();
        daily.findViewById(R.id.topbar_img_search).performClick();
        SearchDailyReportActivity search = next(daily);
        android.widget.EditText box = (android.widget.EditText) search.findViewById(R.id.etSearch);
        box.setText("拜访");
        // onEditorAction with the search action starts the keyword search, as the keyboard's
        // search key would.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final ListView found = (ListView) search.findViewById(R.id.listView);
        waitFor(() -> texts(found).contains("拜访便民超市中关村店"));
        // Both reports containing the keyword are listed and an unrelated one is not.
        assertTrue(texts(found).contains("今天拜访了华北经销公司"));
        assertFalse(texts(found).contains("市场活动方案"));
        clickRow(found, "拜访便民超市中关村店");
        final ReportWithCommentActivity detail = next(search);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("拜访便民超市中关村店"));
    }

    @Test
    public void advancedSearchByPositionPicksItInTheMultiSelectList() throws Exception {
        DailyReportActivity daily = openDaily();
        daily.findViewById(R.id.topbar_img_search).performClick();
        final SearchDailyReportActivity search = next(daily);
        // Each poll clicks again until a start is recorded; peek, unlike get, leaves that start in
        // place for next.
        waitFor(() -> {
            search.findViewById(R.id.btnAdvance).performClick();
            return shadowOf(search).peekNextStartedActivity() != null;
        });
        AdvancedSearchDailyReportActivity form = next(search);
        form.findViewById(R.id.tvDuty).performClick();
        SimpleSelectMultActivity positions = next(form);
        View rows = positions.findViewById(R.id.container);
        // The positions are listed in this order; the manager entry is selected by clicking the
        // parent of its text view.
        assertEquals("员工\n经理\n", texts(rows));
        java.util.ArrayList<View> manager = new java.util.ArrayList<View>();
        rows.findViewsWithText(manager, "经理", View.FIND_VIEWS_WITH_TEXT);
        ((View) manager.get(0).getParent()).performClick();
        positions.findViewById(R.id.btn_ok).performClick();
        // Result code 40964 returns the chosen positions to the form.
        assertEquals(40964, shadowOf(positions).getResultCode());
        returnResult(positions, form);
        assertEquals("经理", ((android.widget.TextView) form.findViewById(R.id.tvDuty)).getText().toString());
        form.findViewById(R.id.btnOk).performClick();
        returnResult(form, search);
        final ListView found = (ListView) search.findViewById(R.id.listView);
        // Searching by the manager position keeps the meeting notice and drops the visit report.
        waitFor(() -> texts(found).contains("本周五下午三点开销售例会"));
        assertFalse(texts(found).contains("今天拜访了华北经销公司"));
    }

    /** Taps a date of the advanced search and picks the day that many days ago in the date screen. */
    static void pickDate(AdvancedSearchDailyReportActivity form, int field, int daysAgo) throws Exception {
        form.findViewById(field).performClick();
        com.wellavan.lightapp.view.DatePickerDialog picker = next(form);
        // The day is counted back from today, e.g. daysAgo 7 on the 10th of a month gives the 3rd,
        // and Calendar.add carries into the previous month or year when needed.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
        ((android.widget.DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(c.get(java.util.Calendar.YEAR),
                c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btnOk).performClick();
        returnResult(picker, form);
    }

    /** 搜索 → 高级搜索. */
    static AdvancedSearchDailyReportActivity advanced(SearchDailyReportActivity search) throws Exception {
        waitFor(() -> {
            search.findViewById(R.id.btnAdvance).performClick();
            return shadowOf(search).peekNextStartedActivity() != null;
        });
        return next(search);
    }

    @Test
    public void theStartDatePickedInTheDateScreenNarrowsTheSearch() throws Exception {
        DailyReportActivity daily = openDaily();
        daily.findViewById(R.id.topbar_img_search).performClick();
        SearchDailyReportActivity search = next(daily);
        AdvancedSearchDailyReportActivity form = advanced(search);
        // A start seven days back keeps the meeting notice and excludes the visit report.
        pickDate(form, R.id.tvTimeS, 7);
        form.findViewById(R.id.btnOk).performClick();
        returnResult(form, search);
        final ListView found = (ListView) search.findViewById(R.id.listView);
        waitFor(() -> texts(found).contains("本周五下午三点开销售例会"));
        assertFalse(texts(found).contains("今天拜访了华北经销公司"));
    }

    @Test
    public void afterClearingAnEndDateAfterTheDefaultStartIsAccepted() throws Exception {
        DailyReportActivity daily = openDaily();
        daily.findViewById(R.id.topbar_img_search).performClick();
        AdvancedSearchDailyReportActivity form = advanced(next(daily));
        // The start is set to today and then cleared, after which an end eight days back must be
        // accepted and shown.
        pickDate(form, R.id.tvTimeS, 0);
        form.findViewById(R.id.btnClear).performClick();
        pickDate(form, R.id.tvTimeE, 8);
        // Expected text: now minus 8 days in milliseconds, 8 * 86400000 = 691200000, formatted as
        // yyyy-MM-dd.
        String end = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 8 * 86400000L));
        assertEquals(end, ((android.widget.TextView) form.findViewById(R.id.tvTimeE)).getText().toString());
    }

    @Test
    public void avatarOpensThePersonsFeedAndTheirCard() throws Exception {
        openAndRefresh(LoginTest.loginMain(), "市场活动方案");
        ListView feed = (ListView) homeTab.findViewById(R.id.listView);
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            View row = feed.getAdapter().getView(i, null, feed);
            if (texts(row).contains("市场活动方案")) {
                // Tapping the avatar in the market plan's row opens its author's feed, which must
                // hold that report and not another author's.
                row.findViewById(R.id.imageView_item).performClick();
            }
        }
        final PersonInfoActivity person = next(homeTab);
        waitFor(() -> texts(person.getWindow().getDecorView()).contains("市场活动方案"));
        assertFalse(texts(person.getWindow().getDecorView()).contains("便利店渠道调研"));
        // The head image opens the author's card; its SMS button must start an smsto URI with the
        // card's phone number.
        person.findViewById(R.id.detail_img_head).performClick();
        final PersonDetailActivity card = next(person);
        waitFor(() -> texts(card.getWindow().getDecorView()).contains("13800000002"));
        assertTrue(texts(card.getWindow().getDecorView()).contains("市场部"));
        card.findViewById(R.id.detail_img_sms).performClick();
        assertEquals("smsto:13800000002", shadowOf(card).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSuperiorRatesAnUnscoredDailyReportWhenCommenting() throws Exception {
        // The superior sees a rating bar on a subordinate's unscored report, and the 4 stars given
        // must show on the detail's score bar after the comment posts.
        openAndRefresh(loginAs("zhaojl", "888888"), "今天拜访了华北经销公司");
        clickRow((ListView) homeTab.findViewById(R.id.listView), "今天拜访了华北经销公司");
        final ReportWithCommentActivity detail = next(homeTab);
        final View screen = detail.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("辛苦了"));
        screen.findViewById(R.id.id_img_comment).performClick();
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.RatingBar stars = (android.widget.RatingBar) popup.findViewById(R.id.ratingBar);
        assertEquals(View.VISIBLE, stars.getVisibility());
        stars.setRating(4);
        ((android.widget.EditText) popup.findViewById(R.id.id_ed_comment)).setText("不错");
        popup.findViewById(R.id.id_img_ok).performClick();
        waitFor(() -> texts(screen).contains("不错"));
        assertEquals(4f, ((android.widget.RatingBar) screen.findViewById(R.id.score_ratingBar)).getRating(), 0f);
    }

    @Test
    public void reportsAndCommentsDeletedOnTheServerAreDroppedById() throws Exception {
        DailyReportActivity daily = openAndRefresh(LoginTest.loginMain(), "市场活动方案");
        clickRow((ListView) homeTab.findViewById(R.id.listView), "今天拜访了华北经销公司");
        final ReportWithCommentActivity detail = next(homeTab);
        final View screen = detail.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("辛苦了"));
        // Deletes comment 1 and report 2 on the backend; the detail's refresh and the next home
        // refresh must drop them by these ids, and the later wait shows report 2 is the market
        // plan.
        backend.DailyArea.of(server).deleteComment("1");
        backend.DailyArea.of(server).deleteInfo("2");
        detail.findViewById(R.id.topbar_img_right).performClick();
        waitFor(() -> !texts(screen).contains("辛苦了"));
        daily.findViewById(R.id.radio_home_label).performClick();
        final View feed = homeTab.getWindow().getDecorView();
        waitFor(() -> !texts(feed).contains("市场活动方案"));
        assertTrue(texts(feed).contains("今天拜访了华北经销公司"));
    }

    @Test
    public void yesterdayIsTheCalendarDayBeforeAlsoAcrossMonthAndYearEnds() {
        // Yesterday goes by calendar day: 21:00 on 1 March 2024 against 20:00 on 29 February is
        // yesterday, and so is 23:00 on New Year's Day against 08:00 on 31 December.
        assertEquals("昨天", com.welmerex.dailyreport.util.DailyUtils.format(at(2024, 3, 1, 21), at(2024, 2, 29, 20)));
        assertEquals("昨天", com.welmerex.dailyreport.util.DailyUtils.format(at(2025, 1, 1, 23), at(2024, 12, 31, 8)));
        // Two calendar days back uses the month-day format even though 10:00 on 1 March against
        // 20:00 on 28 February is only 38 hours.
        assertEquals("02-28 20:00", com.welmerex.dailyreport.util.DailyUtils.format(at(2024, 3, 1, 10), at(2024, 2, 28, 20)));
        // Within a few hours the hours-ago form wins over yesterday: 01:00 against 22:00 the day
        // before is 3 hours.
        assertEquals("3小时前", com.welmerex.dailyreport.util.DailyUtils.format(at(2024, 3, 1, 1), at(2024, 2, 29, 22)));
    }

    private static java.util.Calendar at(int year, int month, int day, int hour) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1; minutes and seconds are zeroed, but the
        // milliseconds keep the current value.
        c.set(year, month - 1, day, hour, 0, 0);
        return c;
    }
}
