/*
 * Checks the photo limit of the visit form's photo field and the preview screen. The first test
 * fills the field with six album files, sees the submit refused, unticks one photo in the preview
 * and sees the count drop to the limit of five. The other two tests start the preview directly
 * from built intents, one in album mode and one in camera mode, using twoPhotos(). Each of them
 * checks that a tick made just after opening applies to the photo that is shown.
 */
package com.welmerex.gaea.client.html.activity;

import static com.wellavan.lightapp.kaoqin.KaoQinTest.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.visit.VisitPlanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraPreviewTest extends AppTestBase {

    @Test
    public void aPhotoFieldOverItsLimitIsRefusedUntilAPhotoIsUntickedInItsPreview() throws Exception {
        VisitPlanActivity plan = CameraAlbumTest.visitForm(); // at most 5 photos
        CameraTextView ctv = (CameraTextView) plan.findViewById(R.id.visit_plan_ctv);
        File dir = Files.createTempDirectory("files").toFile();
        // The 16-digit prefix plus the index gives the 17 digits that album copies carry, so the
        // field accepts these files as album copies.
        for (int i = 0; i < 6; i++) {
            CameraAlbumTest.jpeg(dir, "2024050610101000" + i + "_12345678_ALBUM.jpg", 40, 30);
        }
        CameraAlbumTest.tapCell(ctv, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_2).performClick(); // the album answers with its folder
        // The result carries only the folder path, and the field loads every file in it.
        shadowOf(plan).receiveResult(shadowOf(plan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("dir", dir.getPath()));
        assertEquals("已选择6张，超出1张", ((TextView) ctv.findViewById(R.id.custview_id_cameraview_hinttext)).getText().toString());
        GridView grid = (GridView) ctv.findViewById(R.id.custview_id_cameraview_grid);
        // Six cells and no add cell, because the field is already over its limit.
        assertEquals(6, grid.getAdapter().getCount()); // no "+" any more
        // A customer is picked first, so the submit gets past the customer check and reaches the
        // photo-count check.
        plan.findViewById(R.id.visit_plan_ll_visitcustomers).performClick();
        shadowOf(plan).receiveResult(shadowOf(plan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cmid", "50000003").putExtra("name", "好邻居便利店"));
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        dialogWith("照片数量超过上限").dismiss();

        // With photos present, cell 0 opens the preview instead of the source popup.
        CameraAlbumTest.tapCell(ctv, 0); // the first photo opens the preview
        Intent it = shadowOf(plan).getNextStartedActivity();
        final CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, it).setup().get();
        // "1/6" means the preview is showing the tapped first photo before the tick is made.
        waitFor(() -> "1/6".equals(((TextView) preview.findViewById(R.id.gallery_total)).getText().toString()));
        preview.findViewById(R.id.selectimage).performClick(); // untick it
        preview.findViewById(R.id.preview_back).performClick();
        shadowOf(plan).receiveResult(it, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(5, ctv.getPicSize());
        // Unticking removes the file itself from the folder, not just the cell.
        assertEquals(5, dir.list().length);
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        // The submit now fails at the remarks check, which shows the photo check has passed.
        dialogWith("拜访备注不能为空");
    }

    /** Two photos (ids 1 and 2) in a new folder. */
    static ArrayList<HashMap<String, String>> twoPhotos() throws Exception {
        File dir = Files.createTempDirectory("photos").toFile();
        ArrayList<HashMap<String, String>> photos = new ArrayList<HashMap<String, String>>();
        for (int i = 1; i <= 2; i++) {
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("image_id", "" + i);
            p.put("path", CameraAlbumTest.jpeg(dir, "IMG_" + i + ".jpg", 40, 30).getPath());
            photos.add(p);
        }
        return photos;
    }

    @Test
    public void aTickRightAfterTheAlbumPreviewOpensAtAPhotoTicksThatPhoto() throws Exception {
        // Album mode opened at position 1, the second photo, with nothing ticked yet.
        Intent it = new Intent().putExtra("from", "album").putExtra("position", 1).putExtra("photolist", twoPhotos())
                .putStringArrayListExtra("selectedList", new ArrayList<String>());
        final CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, it).setup().get();
        waitFor(() -> "2/2".equals(((TextView) preview.findViewById(R.id.gallery_total)).getText().toString()));
        preview.findViewById(R.id.selectimage).performClick();
        preview.findViewById(R.id.preview_back).performClick();
        // The returned list holds the image_id of the photo that was shown, "2", and not the first
        // one.
        assertEquals("[2]", shadowOf(preview).getResultIntent().getStringArrayListExtra("selectedList").toString());
    }

    @Test
    public void aShotUntickedRightAfterTheCameraReviewOpensIsTheOneDeleted() throws Exception {
        ArrayList<HashMap<String, String>> photos = twoPhotos();
        ArrayList<String> ids = new ArrayList<String>(java.util.Arrays.asList("1", "2"));
        // Camera mode, where idList names the shots under review.
        Intent it = new Intent().putExtra("from", "camera").putExtra("position", 1).putExtra("photolist", photos)
                .putStringArrayListExtra("idList", ids);
        final CameraPreviewActivity review = Robolectric.buildActivity(CameraPreviewActivity.class, it).setup().get();
        waitFor(() -> "2/2".equals(((TextView) review.findViewById(R.id.gallery_total)).getText().toString()));
        review.findViewById(R.id.selectimage).performClick(); // untick the shot shown
        review.findViewById(R.id.confirm).performClick();
        assertEquals(true, new File(photos.get(0).get("path")).exists());
        // Only the file of the shot shown at position 1 is removed, and the first shot stays on
        // disk.
        assertEquals(false, new File(photos.get(1).get("path")).exists());
    }
}
