/*
 * Checks that the image loader shows a picture decoded from a local file in an ImageView, and that
 * for an upload path the backend does not serve it shows the app's image_failed drawable instead.
 * A helper displays a URI, waits until the first drawable is replaced, and returns the width of
 * the bitmap then shown. Each case compares that width with a known one.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.welmerex.test.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class ImageLoaderTest extends AppTestBase {

    static int shownWidth(String uri) throws Exception {
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance(RuntimeEnvironment.getApplication()).display(view, uri);
        final android.graphics.drawable.Drawable loading = view.getDrawable();
        // The drawable is compared by identity, so the wait ends on the first drawable that
        // differs from the one set at once, whether it is the picture or the failure image.
        waitFor(() -> view.getDrawable() != loading);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsThePictureOrTheFailedImage() throws Exception {
        File pic = new File(Files.createTempDirectory("pic").toFile(), "p.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        assertEquals(40, shownWidth(pic.getPath()));
        int failed = android.graphics.BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                com.welmerex.imobii.client.R.drawable.image_failed).getWidth();
        // Expected to fail, so the width must match the failed drawable decoded above.
        assertEquals(failed, shownWidth(server.baseUrl() + "/upload/none.jpg"));
    }
}
