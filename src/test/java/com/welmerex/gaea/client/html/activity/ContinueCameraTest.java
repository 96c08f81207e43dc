/*
 * Tests continuous shooting from the visit form. HostCamera shadows the Android Camera so that
 * each shot delivers a 1600x1200 JPEG at once. openCamera() registers a back camera, mounts
 * storage, opens the camera screen from the photo field and fires the surface callbacks. The test
 * then takes two shots, unticks one in the review, and follows the result back through the camera
 * screen to the form.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.visit.VisitPlanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Installs HostCamera in place of the default Camera shadow for every test in this class.
 */
@Config(shadows = ContinueCameraTest.HostCamera.class)
public class ContinueCameraTest extends AppTestBase {

    /** The device's camera: takes JPEGs, each shot 1600x1200. */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        /**
         * The camera instance that is handed back to the JPEG callback.
         */
        @RealObject
        Camera real;

        @Implementation
        protected Camera.Parameters getParameters() {
            // Starts from the base shadow's parameters and sets the format to JPEG.
            Camera.Parameters p = super.getParameters();
            p.setPictureFormat(android.graphics.ImageFormat.JPEG);
            return p;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", out);
                jpeg.onPictureTaken(out.toByteArray(), real);
            } catch (java.io.IOException e) {
                // An encoding failure becomes an AssertionError, so the test fails instead of
                // going on without a picture.
                throw new AssertionError(e);
            }
        }
    }

    /** The visit form's photo field opens the camera: "+" then 直接拍照获取; the device shows the preview surface. */
    static ContinueCameraActivity openCamera(VisitPlanActivity plan, Intent[] sent) {
        // Registers a single back-facing camera as id 0, and marks external storage as mounted for
        // saving shots.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraAlbumTest.tapCell((CameraTextView) plan.findViewById(R.id.visit_plan_ctv), 0);
        // btn_1 is the popup's direct-camera choice.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_1).performClick();
        // The launching intent is kept in sent[0] so the caller can later deliver the camera's
        // result to the form against it.
        sent[0] = shadowOf(plan).getNextStartedActivity();
        ContinueCameraActivity cam = Robolectric.buildActivity(ContinueCameraActivity.class, sent[0]).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) cam.findViewById(R.id.cameraSurfaceView)).getFakeSurfaceHolder();
        // The fake holder fires no callbacks by itself, so each registered callback is told the
        // surface exists.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return cam;
    }

    @Test
    public void photosTakenInARowAreReviewedAndTheUntickedOneIsDeleted() throws Exception {
        VisitPlanActivity plan = CameraAlbumTest.visitForm();
        Intent[] sent = new Intent[1];
        final ContinueCameraActivity cam = openCamera(plan, sent);
        // The default of true means a missing extra would fail this check, and a five-photo field
        // asks for continuous mode.
        assertFalse(sent[0].getBooleanExtra("singleMode", true)); // up to 5 photos: continuous shooting
        cam.findViewById(R.id.takePhoto).performClick();
        cam.findViewById(R.id.takePhoto).performClick();
        cam.findViewById(R.id.current_picture).performClick(); // the thumbnail opens the review
        Intent it = shadowOf(cam).getNextStartedActivity();
        assertEquals("camera", it.getStringExtra("from"));
        final CameraPreviewActivity review = Robolectric.buildActivity(CameraPreviewActivity.class, it).setup().get();
        waitFor(() -> "2/2".equals(((android.widget.TextView) review.findViewById(R.id.gallery_total)).getText().toString()));
        review.findViewById(R.id.selectimage).performClick(); // untick the last shot
        review.findViewById(R.id.confirm).performClick();
        // The review confirms with code 100 rather than RESULT_OK, and the camera screen finishes
        // on that code.
        assertEquals(100, shadowOf(review).getResultCode());
        shadowOf(cam).receiveResult(it, 100, shadowOf(review).getResultIntent());
        assertTrue(cam.isFinishing());

        Intent result = shadowOf(cam).getResultIntent();
        File[] kept = new File(result.getStringExtra("dir")).listFiles();
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName().matches("\\d{17}_.{8}_CAMERA\\.jpg"));
        // The 1600-wide shot is scaled to the form's width of 1024.
        assertEquals(1024, ImageIO.read(kept[0]).getWidth()); // the form's pwidth
        shadowOf(plan).receiveResult(sent[0], Activity.RESULT_OK, result);
        assertEquals(1, ((CameraTextView) plan.findViewById(R.id.visit_plan_ctv)).getPicSize());
    }
}
