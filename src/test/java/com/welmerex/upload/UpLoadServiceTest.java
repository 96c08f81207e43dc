/*
 * Drives the visit form to queue one camera photo in the upload database. It then runs
 * UpLoadService twice with the same start intent. The first run, with the session token replaced,
 * must leave the item queued. The second, with the token restored, must empty the queue.
 * visitWithPhoto fills in the form and saves it, then returns the service start the save sent. run
 * builds the service and pumps the main looper until the service stops itself. The test ends by
 * downloading the photo from the backend and comparing its bytes.
 */
package com.welmerex.upload;

import static com.wellavan.lightapp.kaoqin.KaoQinTest.dialogWith;
import static com.wellavan.lightapp.kaoqin.KaoQinTest.fixAt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.CameraAlbumTest;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.visit.VisitPlanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class UpLoadServiceTest extends AppTestBase {

    /** Records an ad-hoc visit whose photo field holds one camera photo; returns the service start it sends. */
    static Intent visitWithPhoto(File photoDir) throws Exception {
        // Pins the device location, and the location-text wait below expects this latitude.
        fixAt(39.9087, 116.4606);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VisitPlanActivity plan = CameraAlbumTest.visitForm();
        // Taps the first cell of the photo field, which opens the popup whose btn_1 is clicked
        // next.
        CameraAlbumTest.tapCell((CameraTextView) plan.findViewById(R.id.visit_plan_ctv), 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_1).performClick(); // 直接拍照获取
        // Answers the camera activity the form started by handing back the temp directory under
        // the "dir" extra.
        shadowOf(plan).receiveResult(shadowOf(plan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("dir", photoDir.getPath()));
        plan.findViewById(R.id.visit_plan_ll_visitcustomers).performClick();
        // Answers the customer picker with a customer id and name, as a chosen customer comes
        // back.
        shadowOf(plan).receiveResult(shadowOf(plan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cmid", "50000003").putExtra("name", "好邻居便利店"));
        // The customer's status check ("not visited yet") answers before the visit is saved; nothing shows it.
        waitFor(() -> "0".equals(org.robolectric.util.ReflectionHelpers.getField(plan, "check_visit_status")));
        final TextView loc = (TextView) plan.findViewById(R.id.visit_plan_tv_location);
        // The location text starts with the pinned latitude only once the fix has reached the
        // form.
        waitFor(() -> loc.getText().toString().startsWith("39.9087,"));
        ((EditText) plan.findViewById(R.id.cm_contactdetails_tv_remarks)).setText("门头照");
        // The top bar's right button saves the visit, and button3 closes the success dialog that
        // follows.
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        dialogWith("拜访成功").findViewById(R.id.button3).performClick();
        // Drains the services the activity started, in order, and skips any that are not
        // UpLoadService. Services queued after the match stay unread.
        for (Intent s = shadowOf(plan).getNextStartedService(); s != null; s = shadowOf(plan).getNextStartedService()) {
            if (s.getComponent().getClassName().equals(UpLoadService.class.getName())) {
                return s;
            }
        }
        throw new AssertionError("no upload started");
    }

    /** Runs the service once, until it stops itself. */
    static void run(Intent start) throws Exception {
        // Flags 0 and start id 1. The wait runs the main looper so background work can post back
        // until the service calls stopSelf.
        final ServiceController<UpLoadService> sc = Robolectric.buildService(UpLoadService.class, start).create().startCommand(0, 1);
        waitFor(() -> shadowOf(sc.get()).isStoppedBySelf());
    }

    @Test
    public void aQueuedPhotoReachesTheUploadHostAndAFailedSendStaysQueuedForTheNextStart() throws Exception {
        File dir = Files.createTempDirectory("camera").toFile();
        File photo = new File(dir, "20240506101010123_12345678_CAMERA.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        byte[] sent = Files.readAllBytes(photo.toPath());
        UploadDbManager queue = UploadDbManager.getInstance(RuntimeEnvironment.getApplication());
        // The upload queue is a shared database, so leftovers are deleted first and the size
        // checks below can be exact.
        for (UpTaskDetailItem old : queue.getTaskItems()) { // left by other tests
            queue.deleteTaskItem(old.id);
        }
        Intent start = visitWithPhoto(dir);
        // One saved visit with one photo must give exactly one queued item.
        assertEquals(1, queue.getTaskItems().size());

        // The session has expired: the upload host refuses, the photo stays queued.
        String token = ActivityUtil.getPreference(RuntimeEnvironment.getApplication(), "_token", "");
        // The real token was read just above, so the same preference can be restored before the
        // second run.
        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "_token", "expired");
        run(start);
        // Still 1: the refused send did not remove the item.
        assertEquals(1, queue.getTaskItems().size());

        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "_token", token);
        // Same start intent again. With the valid token the item is sent and removed.
        run(start);
        assertEquals(0, queue.getTaskItems().size());
        // Reads the file back from the backend's upload path, which keeps the photo's own file
        // name.
        try (InputStream in = new URL(server.baseUrl() + "/upload/1001/visit/10000001/" + photo.getName()).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            // Copies one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) != -1; ) {
                got.write(b);
            }
            // Equal bytes show the photo was stored unchanged.
            assertArrayEquals(sent, got.toByteArray());
        }
    }
}
