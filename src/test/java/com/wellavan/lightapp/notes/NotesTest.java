/*
 * Robolectric tests for the notices screens: the list opened from the main screen's office menu,
 * marking a notice read, keyword search and the read ids it hands back, a pushed notice with a
 * downloadable attachment, and the server's paging by time. Every test starts from an emptied
 * local notice cache, so rows come from the served data and not from an earlier test. openNotes,
 * list, row and position find screens and rows by their visible text, building each row view fresh
 * from the adapter.
 */
package com.wellavan.lightapp.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.notes.http.NotesHttpManager;
import com.wellavan.lightapp.notes.http.event.NotesReqGetDataListEvt;
import com.wellavan.lightapp.notes.http.event.NotesRspGetDataListEvt;
import com.wellavan.lightapp.notes.model.NoteItem;
import com.wellavan.lightapp.notes.model.NotesConfig;
import com.wellavan.lightapp.notes.model.NotesDataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

public class NotesTest extends AppTestBase {

    @Before
    public void emptyCache() {
        NotesDataManager.getInstance().deleteAlldata();
    }

    /** Opens the notices from the main screen's "办公" menu and waits for the served rows. */
    static NotesMainActivity openNotes(LoginMainActivity main) throws Exception {
        main.findViewById(R.id.id_menu_item3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView page = LoginTest.findList(main, "考勤");
        row(page, "公告").performClick();
        final NotesMainActivity notes = next(main);
        // The main list has two more rows than the five served notices. Row 0 is not a notice,
        // since the first notice sits at position 1.
        waitFor(() -> list(notes).getAdapter().getCount() == 5 + 2);
        return notes;
    }

    static ListView list(Activity notes) {
        // One helper serves both screens: a main-list activity uses its list id, and any other
        // activity uses the search list id.
        return (ListView) notes.findViewById(notes instanceof NotesMainActivity ? R.id.notes_id_main_listView
                : R.id.notes_id_search_listView);
    }

    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Returns the first row whose texts contain the text anywhere, so a short text can
            // match a longer title or body.
            if (texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Runs the same search as row but returns the adapter position; a missing text fails with the
     * text as its message.
     */
    static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void noticesFromTheMenuListPinnedFirstAndAReadMarkStaysRead() throws Exception {
        NotesMainActivity notes = openNotes(LoginTest.loginMain());
        final ListView list = list(notes);
        // The pinned notice takes the first notice position, ahead of the others.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).startsWith("差旅报销新规定"));
        assertTrue(texts(list.getAdapter().getView(2, null, list)).startsWith("五月销售例会安排"));
        assertTrue(texts(row(list, "五月销售例会安排")).contains("周五下午三点在总部会议室召开五月销售例会。"));

        row(list, "劳动节放假通知").findViewById(R.id.notes_id_listitem_isread).performClick();
        // The read mark hides only once the read request completes, so the test waits on its
        // visibility rather than checking right after the click.
        waitFor(() -> row(list, "劳动节放假通知").findViewById(R.id.notes_id_listitem_isread).getVisibility() == View.GONE);

        // With the cache emptied, the server's list says the notice is read.
        NotesDataManager.getInstance().deleteAlldata();
        final NotesMainActivity again = Robolectric.buildActivity(NotesMainActivity.class).setup().get();
        // A freshly built list activity, with nothing cached, reloads all seven rows from the
        // server. The notice marked read above stays hidden there, while an untouched one still
        // shows its mark.
        waitFor(() -> list(again).getAdapter().getCount() == 7);
        assertEquals(View.GONE, row(list(again), "劳动节放假通知").findViewById(R.id.notes_id_listitem_isread).getVisibility());
        assertEquals(View.VISIBLE, row(list(again), "新员工入职培训").findViewById(R.id.notes_id_listitem_isread).getVisibility());
    }

    @Test
    public void searchFindsNoticesAndReturnsTheIdsReadThere() throws Exception {
        NotesMainActivity notes = openNotes(LoginTest.loginMain());
        notes.findViewById(R.id.notes_topbar_img_right).performClick();
        Intent it = shadowOf(notes).getNextStartedActivity();
        final NotesSearchActivity search = Robolectric.buildActivity(NotesSearchActivity.class, it).setup().get();
        EditText box = (EditText) search.findViewById(R.id.notes_id_et_searchtext);
        box.setText("销售");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two notices match "销售", and the search list count is two more than that.
        waitFor(() -> list(search).getAdapter().getCount() == 2 + 2);
        row(list(search), "华北区一季度销售冠军揭晓").findViewById(R.id.notes_id_listitem_isread).performClick();
        waitFor(() -> row(list(search), "华北区一季度销售冠军揭晓").findViewById(R.id.notes_id_listitem_isread)
                .getVisibility() == View.GONE);
        search.onBackPressed();
        // Going back from search sets result code 50, with a map whose keys are the ids of the
        // notices read during the search; here only 9002 was read.
        assertEquals(50, shadowOf(search).getResultCode());
        HashMap<?, ?> ids = (HashMap<?, ?>) shadowOf(search).getResultIntent().getSerializableExtra("readedids");
        assertEquals(java.util.Collections.singleton("9002"), ids.keySet());

        // The result is passed to the main list by hand with request code 0, and the notice read
        // in search then shows as read there too.
        notes.onActivityResult(0, 50, shadowOf(search).getResultIntent());
        assertEquals(View.GONE, row(list(notes), "华北区一季度销售冠军揭晓").findViewById(R.id.notes_id_listitem_isread)
                .getVisibility());

        box.setText("销售&");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword holding an ampersand and a word that no notice contains both end on the
        // no-data view.
        waitFor(() -> search.findViewById(R.id.notes_id_search_nodata).getVisibility() == View.VISIBLE);
        box.setText("没有这个词");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.notes_id_search_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushedNoticeOpensItsDetailAndDownloadsAnAttachmentUnderItsPlainName() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        // The script call opens the detail of notice 9005 directly, without going through the
        // list.
        new JScript().parseScript(
                "JSFunctionUtils.startNotesDetail('9005','/app/bbs/v2/web/detail.action?bbsId=9005','2')", false);
        final NotesDetailActivity detail = next(main);
        final ListView files = (ListView) detail.findViewById(R.id.notes_id_detail_listView);
        // The file list's count is two more than its two attachments.
        waitFor(() -> files.getAdapter().getCount() == 2 + 2);
        detail.findViewById(R.id.notes_id_detail_accessoryview).performClick();
        assertEquals(View.VISIBLE, files.getVisibility());

        final File file = new File(NotesConfig.downloadDir + "五月例会议程.txt");
        // Deleting any earlier copy keeps the length wait below from passing on a file left over
        // from another run.
        file.delete();
        // The server names it "资料/五月例会议程.txt"; the list and the saved file take the last segment.
        assertTrue(!texts(row(files, "五月例会议程.txt")).contains("资料/"));
        row(files, "五月例会议程.txt").findViewById(R.id.notes_id_fileitem_operate).performClick();
        // The download counts as done when the file length equals the UTF-8 byte length of the
        // expected text, not its character count.
        waitFor(() -> file.length() == "一、四月总结\n二、五月目标\n三、自由讨论\n".getBytes("UTF-8").length);
        assertEquals("一、四月总结\n二、五月目标\n三、自由讨论\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The open click is repeated inside the wait until a started activity's data path is the
        // saved file. The row is found by the name without its extension.
        waitFor(() -> { row(files, "五月例会议程").findViewById(R.id.notes_id_fileitem_operate).performClick();
            Intent open = shadowOf(detail).getNextStartedActivity();
            return open != null && open.getData().getPath().equals(file.getPath()); });

        // When the page has loaded (the host's WebView reports it), the notice is marked read.
        WebView web = (WebView) detail.findViewById(R.id.notes_id_detail_webview);
        // The page-finished callback is called on the WebView's registered client with its last
        // loaded URL. Result code 30 follows once the notice is marked read.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitFor(() -> shadowOf(detail).getResultCode() == 30);
    }

    @Test
    public void pagingGivesOnlyNewerOrOnlyOlderNoticesUpToTheLimit() throws Exception {
        LoginTest.loginMain();
        // Given a start time, refresh true returns only notices newer than it and false only older
        // ones, newest first, up to the limit.
        assertEquals("[9005, 9004]", ids(true, "2015-04-15 08:00:00", "50"));
        assertEquals("[9002, 9001]", ids(false, "2015-04-15 08:00:00", "50"));
        // An empty start with a limit of 1 gives the single newest notice.
        assertEquals("[9005]", ids(true, "", "1"));
        // The served notices include none newer than the first time and none older than the
        // second, so both pages are empty.
        assertEquals("[]", ids(true, "2015-05-06 09:30:00", "50"));
        assertEquals("[]", ids(false, "2015-03-10 09:00:00", "50"));
    }

    /**
     * Posts the list request directly through NotesHttpManager, using the "_token" preference, and
     * fails unless the reply is valid. It returns the reply's ids in reply order as a list string
     * such as [9005, 9004].
     */
    private String ids(boolean refresh, String start, String limit) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("condition.limit", limit);
        map.put("condition.isRefresh", String.valueOf(refresh));
        map.put("condition.startTime", start);
        String token = com.welmerex.gaea.client.util.ActivityUtil.getPreference(
                org.robolectric.RuntimeEnvironment.getApplication(), "_token", "");
        NotesRspGetDataListEvt rsp = (NotesRspGetDataListEvt) NotesHttpManager.doPostEvent(
                new NotesReqGetDataListEvt(token, refresh, map), false, null);
        assertTrue(rsp.isValidResult());
        java.util.ArrayList<String> ids = new java.util.ArrayList<String>();
        for (NoteItem n : rsp.getNoteItems()) {
            ids.add(n.id);
        }
        return ids.toString();
    }
}
