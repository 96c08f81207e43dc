/*
 * Checks the description line of the photo preview. The screen is built from two Photo items whose
 * paths point at the test server, one with a description and one with null. The line reads
 * index/total, then three spaces and the description, and a null description leaves only the index
 * part. Paging the view pager must rewrite the line.
 */
package com.wellavan.lightapp.view.photopreview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class PhotoPreviewTest extends AppTestBase {

    @Test
    public void previewCountsThePhotosAndShowsEachOnesDescription() throws Exception {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        for (String[] p : new String[][] {{"1", "门头照"}, {"2", null}}) {
            Photo photo = new Photo();
            photo.setPhotoId(p[0]);
            photo.setPhotoPath(server.baseUrl() + "/images/none/" + p[0] + ".jpg");
            photo.setPhotoDescription(p[1]);
            photos.add(photo);
        }
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class).putExtra("photoItems", photos);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, it).setup().get();
        TextView desc = (TextView) preview.findViewById(R.id.photopreview_description);
        // The first photo shows its position, 1 of 2, followed by 门头照.
        assertEquals("1/2   门头照", desc.getText().toString());
        PhotoPreviewViewPager pager = (PhotoPreviewViewPager) preview.findViewById(R.id.photopreview_viewpager);
        // Moving the pager to the second photo must update the text at once; its null description
        // leaves just 2/2.
        pager.setCurrentItem(1);
        assertEquals("2/2", desc.getText().toString());
    }
}
