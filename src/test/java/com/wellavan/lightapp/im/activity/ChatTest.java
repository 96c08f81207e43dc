/*
 * Robolectric tests of the IM chat screens. Each test starts from an emptied chat service and logs
 * in as ZHANGSAN through the login screen. It then drives real activities by clicking their views
 * and hands results between them by hand. The first test seeds two messages from LISI, checks the
 * conversation list and its unread badge, opens the chat, then fires the connection listener with
 * a disconnect code and answers the alert screen that follows. The second test sends a text, a
 * camera shot, an album picture and a file, and the message list must grow by one each time.
 */
package com.wellavan.lightapp.im.activity;

import static com.wellavan.lightapp.im.activity.ImTestSupport.LISI;
import static com.wellavan.lightapp.im.activity.ImTestSupport.ZHANGSAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.im.gallery.GalleryActivity;
import com.wellavan.lightapp.im.gallery.GalleryCameraReviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

public class ChatTest extends AppTestBase {

    /**
     * Runs before every test so that conversations, groups and listeners left by an earlier test
     * in the same process cannot leak into counts such as the unread number or the message list
     * size.
     */
    @Before
    public void emptyChatService() throws Exception {
        ImTestSupport.resetChatService();
    }

    /**
     * The IM login completes after the main screen exists, so this returns only once the chat
     * service reports ZHANGSAN as current user; callers then read conversations and listeners that
     * need that login.
     */
    static LoginMainActivity loginWithIm() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        waitFor(() -> ZHANGSAN.equals(EMChatManager.getInstance().getCurrentUser()));
        return main;
    }

    @Test
    public void imTabListsConversationsWithUnreadCountsAndHandlesLoginElsewhere() throws Exception {
        // Both messages are sent before ZHANGSAN logs in, so both arrive unread: the badge must
        // read 2 and the row must show the later text, 别忘了.
        ImTestSupport.sendAs(LISI, ZHANGSAN, "明天开会");
        ImTestSupport.sendAs(LISI, ZHANGSAN, "别忘了");
        LoginMainActivity main = loginWithIm();
        main.findViewById(R.id.id_menu_item1).performClick();
        final TextView unread = (TextView) main.findViewById(R.id.unread_msg_number);
        ListView list = (ListView) main.findViewById(R.id.list);   // hidden while the tab downloads the names
        // Both conditions are needed: the badge could turn visible before the list is filled, and
        // getView on row 0 below needs the adapter loaded.
        waitFor(() -> unread.getVisibility() == View.VISIBLE && list.getVisibility() == View.VISIBLE);
        assertEquals("2", unread.getText().toString());
        String row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("李四") && row.contains("别忘了") && row.contains("2"));

        // After the reset, LISI's is the only conversation, so row 0 is his; clicking it must open
        // ChatActivity for LISI and clear the unread count.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ChatActivity chat = next(main);
        assertEquals(LISI, chat.getIntent().getStringExtra("toChatUsername"));
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());   // read by opening the chat

        // Calls the listener directly with the code -1014 instead of waiting for the service; the
        // main screen is expected to start an alert screen carrying the text checked below.
        connectionListener().onDisconnected(-1014);
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals("账号已在别处登陆", notice.getStringExtra("msg"));
        // The alert is built as a real activity from the started intent; its OK result is then
        // delivered to main by hand with receiveResult.
        AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, notice).setup().get();
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(main).receiveResult(notice, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Idling the main looper runs whatever the result handler posted, so the error bar is
        // shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.errorItem.getVisibility());
        assertTrue(main.errorText.getText().toString(), main.errorText.getText().length() > 0);
    }

    /** The listener the main screen gave the chat service (the service calls it when the account logs in elsewhere). */
    static EMConnectionListener connectionListener() throws Exception {
        // connectionListeners is a private field of EMChatManager; resetChatService emptied it, so
        // the last entry is the one added after this test's login.
        Field f = EMChatManager.class.getDeclaredField("connectionListeners");
        f.setAccessible(true);
        List<?> listeners = (List<?>) f.get(EMChatManager.getInstance());
        return (EMConnectionListener) listeners.get(listeners.size() - 1);
    }

    /** Stands in for the device's media store: one picture. */
    public static class OnePicture extends ContentProvider {
        /**
         * Must be set before the provider is queried, because query reads it on every call.
         */
        static File file;
        public boolean onCreate() { return true; }
        /**
         * Answers any query with one row: the picture's absolute path and 7, in the order of the
         * caller's projection. MatrixCursor.addRow throws if the projection does not have exactly
         * two columns.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {file.getAbsolutePath(), "7"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        /**
         * Returns the Uri of the path given in arg under EXTRA_STREAM.
         */
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {   // scanning a new file
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Writes change nothing: insert gives no Uri, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Creates dir if needed and writes a 40x30 PNG there. The camera step also uses it to put a
     * real image at the path the capture intent names.
     */
    static File picture(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    @Test
    public void chatSendsTextPhotosCameraShotsAndFiles() throws Exception {
        LoginMainActivity main = loginWithIm();
        Intent toChat = new Intent(main, ChatActivity.class).putExtra("toChatUsername", LISI)
                .putExtra("userId", "10000002").putExtra("userName", "李四");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.list);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周报已发");
        chat.findViewById(R.id.btn_send).performClick();
        // The adapter count equals the number of messages; each later step must add exactly one,
        // reaching 4.
        assertEquals(1, messages.getAdapter().getCount());
        assertTrue(texts(messages.getAdapter().getView(0, null, messages)).contains("周报已发"));

        // camera
        OnePicture.file = picture(chat.getFilesDir(), "a.png");
        // Registering OnePicture under MediaStore.AUTHORITY makes media-store queries from the
        // camera and album screens return the one picture written above.
        Robolectric.setupContentProvider(OnePicture.class, MediaStore.AUTHORITY);
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_take_picture).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output Uri may be in the clip data or in EXTRA_OUTPUT. In both cases the test writes
        // a picture at that path, as a camera would, before reporting RESULT_OK with no data.
        Uri out = capture.getClipData() != null ? capture.getClipData().getItemAt(0).getUri()
                : (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(out.getPath());
        picture(shot.getParentFile(), shot.getName());
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera result opens a review screen; its button finishes it, and returnTo delivers
        // the result so the shot is sent as message 2.
        GalleryCameraReviewActivity review = next(chat);
        review.findViewById(R.id.im_gallerycamerareview_btn).performClick();
        returnTo(chat, review);
        assertEquals(2, messages.getAdapter().getCount());

        // photo album
        chat.findViewById(R.id.btn_picture).performClick();
        GalleryActivity gallery = next(chat);
        GridView grid = (GridView) gallery.findViewById(R.id.im_gallery_gridview);
        View preview = gallery.findViewById(R.id.im_gallery_review_tv);
        // A down and up touch on the preview text while nothing is selected must start no
        // activity, which assertNull checks after the looper runs.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Ticks the first grid cell, the picture OnePicture reports, then confirms so the picture
        // is sent as message 3.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.im_gallery_gridview_iv_isselected).performClick();
        gallery.findViewById(R.id.im_gallery_confirm_ll).performClick();
        returnTo(chat, gallery);
        assertEquals(3, messages.getAdapter().getCount());

        // file
        picture(new File(android.os.Environment.getExternalStorageDirectory(), "docs"), "plan.png");
        chat.findViewById(R.id.btn_file).performClick();
        SelectFileActivity files = next(chat);
        clickEntry(files, "docs");
        clickEntry(files, "plan.png");
        files.findViewById(R.id.im_topbar_tv_right).performClick();
        returnTo(chat, files);
        assertEquals(4, messages.getAdapter().getCount());

        // The last message in LISI's conversation is the file just sent, so its type must be FILE.
        EMConversation sent = EMChatManager.getInstance().getConversation(LISI);
        assertEquals(EMMessage.Type.FILE, sent.getLastMessage().getType());
    }

    /**
     * Clicks the first row whose text contains name, with position and id both set to the row
     * index. If no row matches, it fails and lists every row's text.
     */
    static void clickEntry(SelectFileActivity files, String name) {
        ListView entries = files.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            View row = entries.getAdapter().getView(i, null, entries);
            if (texts(row).contains(name)) {
                entries.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " among " + texts(entries));
    }

    /** Hands the result of a finished picker back to the activity that started it. */
    static void returnTo(Activity caller, Activity picker) {
        // The picker must already be finishing. Its result code and data are delivered to caller
        // against the intent that started the picker, and the looper is idled so the caller has
        // handled them before the next check.
        ShadowActivity p = shadowOf(picker);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), p.getResultCode(), p.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
