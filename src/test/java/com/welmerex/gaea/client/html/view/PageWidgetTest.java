/*
 * Tests two page widgets built straight from Element attributes on the home page. A photo browser
 * shows its photo count, and its script object, once bound to the view, rewrites paths and
 * descriptions that the photo preview then receives. A document pager shows the current page out
 * of the total, and both its last-page button and its page picker start a viewer for the page
 * asked for.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;
import com.welmerex.gaea.client.html.js.JSPhotoBrowserValue;
import com.welmerex.gaea.client.html.js.PageScriptTest;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.view.photopreview.Photo;
import com.wellavan.lightapp.view.photopreview.PhotoPreviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageWidgetTest extends AppTestBase {

    /**
     * The photo browser's path and description attributes are UTF-8 text encoded as Base64 on one
     * line, with items separated by "##".
     */
    static String b64(String s) throws Exception {
        return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    @Test
    public void aPhotoBrowserShowsItsCountAndItsScriptObjectChangesWhatThePreviewShows() throws Exception {
        Map<String, Object> out = new HashMap<String, Object>();
        HtmlPage page = PageScriptTest.homePage(out);
        Activity main = AppActivityManager.getTopActivity();
        Element e = new Element(); // <photobrowser id="pb" icount="2" ipaths=... idescs=...>
        e.attributes_.map_.put("id", "pb");
        e.attributes_.map_.put("icount", "2");
        e.attributes_.map_.put("ipaths", b64("http://h/1.jpg##http://h/2.jpg"));
        e.attributes_.map_.put("idescs", b64("门头##货架"));
        PhotoBrowserView pb = new PhotoBrowserView(e);
        android.view.View shown = pb.getView(main);
        assertEquals("2张\n", texts(shown));

        page.js_.parseScript("out.put('pb', new JSPhotoBrowserValue());", true);
        ((JSPhotoBrowserValue) out.get("pb")).setView(pb); // the page builder binds the object to its widget
        // Keeps the first path, replaces the second and changes the second description, so the
        // length stays 2.
        page.js_.parseScript("var o = out.get('pb'); o.setImgPaths([o.getImgPaths()[0], 'http://h/3.jpg']);"
                + "o.setPhotoDescribe(1, '新货架'); out.put('n', o.length + ' ' + o.getPhotoAllDescribes().join(',') + ' ' + o.getImgPath(1));", true);
        assertEquals("2 门头,新货架 http://h/3.jpg", out.get("n"));

        // The click opens the preview with the updated second path and description.
        shown.performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), it.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Photo> items = (ArrayList<Photo>) it.getSerializableExtra("photoItems");
        assertEquals("http://h/3.jpg 新货架", items.get(1).getPhotoPath() + " " + items.get(1).getPhotoDescription());
    }

    @Test
    public void theDocumentPagerAsksForTheNeighbouringAndTheChosenPages() throws Exception {
        PageScriptTest.homePage(new HashMap<String, Object>());
        Activity main = AppActivityManager.getTopActivity();
        // Page 2 of 3, with a first-page link and a base url.
        Element e = new Element(); // page 2 of 3
        e.attributes_.map_.put("totalpage", "3");
        e.attributes_.map_.put("curpage", "2");
        e.attributes_.map_.put("hreffirst", "/doc/a.doc");
        e.attributes_.map_.put("baseurl", "1");
        android.view.View bar = new PageBarpreview(e).getView(main);
        assertEquals("2/3\n", texts(bar));
        // The right button jumps to the last page, 3, and not just to the next one.
        bar.findViewById(R.id.right).performClick(); // last page
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("pageNum"));
        bar.findViewById(R.id.textview).performClick(); // the page-number picker
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the picker is page 1.
        shadowOf(pick).clickOnItem(0); // 第1页
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page is opened only after queued main-thread work runs, so the looper is idled
        // before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName() + " 1", it.getComponent().getClassName() + " " + it.getStringExtra("pageNum"));
    }
}
