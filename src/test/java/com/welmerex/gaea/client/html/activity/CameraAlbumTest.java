/*
 * Drives the visit form's photo field through the device album using a fake MediaStore. The
 * Gallery provider keeps gallery rows in an in-memory SQLite table, gallery() writes real JPEG
 * files and registers one row per photo, and visitForm() and tapCell() open the form and press a
 * photo cell. The test ticks two album photos, confirms, checks the scaled copies in the folder
 * the album returns, and then hands that result back to the form. visitForm() and tapCell() are
 * also used by the other camera tests.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.visit.VisitPlanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class CameraAlbumTest extends AppTestBase {

    /** The device gallery: MediaStore images (_id, _data, date_added). */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that every query and insert reaches the same table; each onCreate replaces it
         * with a new, empty database.
         */
        static SQLiteDatabase db;

        /**
         * SQLiteDatabase.create(null) gives an in-memory database, and the column names match the
         * MediaStore columns that gallery() fills.
         */
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        /**
         * Ignores the uri and passes the projection, selection and sort order straight to the
         * table, with no grouping.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            return db.query("images", cols, sel, args, null, null, order);
        }

        /**
         * Returns the given uri with the new row id appended, like a real provider.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a blank RGB image of the given size as a JPEG file and returns that file.
     */
    static File jpeg(File dir, String name, int w, int h) throws Exception {
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Puts photos of these widths (4:3) in the device gallery. */
    static void gallery(int... widths) throws Exception {
        // The provider is registered under the MediaStore authority before any insert, so both the
        // inserts below and the album's queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        File dir = Files.createTempDirectory("dcim").toFile();
        for (int i = 0; i < widths.length; i++) {
            ContentValues v = new ContentValues();
            // Height is width * 3 / 4 in integer arithmetic, so 1600 gives 1200 and 400 gives 300.
            v.put(MediaStore.Images.Media.DATA, jpeg(dir, "IMG_" + i + ".jpg", widths[i], widths[i] * 3 / 4).getPath());
            // DATE_ADDED is the insertion index, so the last width passed counts as the newest
            // photo.
            v.put(MediaStore.Images.Media.DATE_ADDED, i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    /** An ad-hoc visit form, its photo rules loaded from the server. */
    public static VisitPlanActivity visitForm() throws Exception {
        LoginTest.loginMain();
        final VisitPlanActivity plan = Robolectric.buildActivity(VisitPlanActivity.class,
                new Intent().putExtra("from", "nothing")).setup().get();
        final CameraTextView ctv = (CameraTextView) plan.findViewById(R.id.visit_plan_ctv);
        // The field allows selection only once the photo rules have loaded, so waiting here keeps
        // the taps below from racing that load.
        waitFor(() -> ctv.getAllowSelect());
        return plan;
    }

    /** Taps the photo field's cell i. */
    public static void tapCell(CameraTextView ctv, int i) {
        GridView grid = (GridView) ctv.findViewById(R.id.custview_id_cameraview_grid);
        // getView with a null convertView builds a fresh cell, whose image view then receives the
        // click.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.custview_id_cameraview_img).performClick();
    }

    static int width(File f) throws Exception {
        return ImageIO.read(f).getWidth();
    }

    @Test
    public void photosTickedInTheAlbumAreCopiedScaledIntoTheFormsPhotoField() throws Exception {
        // Dates are 0, 1 and 2, so the album, newest first, lists 800, 400, 1600.
        gallery(1600, 400, 800);
        VisitPlanActivity plan = visitForm();
        CameraTextView ctv = (CameraTextView) plan.findViewById(R.id.visit_plan_ctv);
        tapCell(ctv, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_2).performClick(); // 从相册中选取
        Intent it = shadowOf(plan).getNextStartedActivity();
        final CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class, it).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 1; i < 3; i++) { // newest first: 400 and 1600 wide
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.photoCheckBox).performClick();
        }
        assertEquals("2", ((android.widget.TextView) album.findViewById(R.id.count_tv)).getText().toString());
        album.findViewById(R.id.confirm_ll).performClick();
        waitFor(() -> album.isFinishing());
        Intent result = shadowOf(album).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        File[] copies = new File(result.getStringExtra("dir")).listFiles();
        assertEquals(2, copies.length);
        // listFiles gives no order, so the widths are sorted before they are compared.
        int[] widths = {width(copies[0]), width(copies[1])};
        java.util.Arrays.sort(widths);
        assertEquals(400, widths[0]); // narrower than pwidth (1024): copied as is
        assertEquals(1024, widths[1]); // wider: scaled down to pwidth
        // The copy's name is 17 digits, 8 characters and an ALBUM suffix.
        assertTrue(copies[0].getName().matches("\\d{17}_.{8}_ALBUM\\.jpg"));

        // The form gets the same result the album set, and its field then counts both copies.
        shadowOf(plan).receiveResult(it, Activity.RESULT_OK, result);
        assertEquals(2, ctv.getPicSize());
    }
}
