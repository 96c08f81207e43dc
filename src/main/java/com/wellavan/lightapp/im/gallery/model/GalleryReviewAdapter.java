/*
 * Pager adapter for the full-screen review. Each page inflates a zoomable PhotoView, loads the
 * photo from its local path through the shared image loader in Constants, and shows a spinner
 * while loading. Tapping a photo flips the static bar flag of GalleryReviewActivity and hides or
 * shows its top and bottom bars, so those static views must be set while pages are shown.
 */
package com.wellavan.lightapp.im.gallery.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welmerex.imobii.client.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wellavan.lightapp.im.gallery.GalleryReviewActivity;
import com.wellavan.lightapp.im.gallery.util.Constants;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryReviewAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<PhotoItem> photoItems;

    private LayoutInflater inflater;

    public GalleryReviewAdapter(Context context, ArrayList<PhotoItem> photoItems) {
        this.context = context;
        this.photoItems = photoItems;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return photoItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        View imageLayout = inflater.inflate(
                R.layout.im_gallery_galleryreview_pager_item, view, false);
        assert imageLayout != null;
        PhotoView imageView = (PhotoView) imageLayout
                .findViewById(R.id.im_gallery_galleryreview_pager_item_iv);
        final ProgressBar spinner = (ProgressBar) imageLayout
                .findViewById(R.id.im_gallery_galleryreview_pager_item_pb);
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                // Hide both bars when they are shown and show them when they are hidden, keeping
                // the static flag in step with their visibility.
                if (GalleryReviewActivity.BARVISIABLE) {
                    GalleryReviewActivity.im_gallery_topbar.setVisibility(View.GONE);
                    GalleryReviewActivity.im_galleryreview_rl.setVisibility(View.GONE);
                    GalleryReviewActivity.BARVISIABLE = false;
                } else {
                    GalleryReviewActivity.im_gallery_topbar.setVisibility(View.VISIBLE);
                    GalleryReviewActivity.im_galleryreview_rl.setVisibility(View.VISIBLE);
                    GalleryReviewActivity.BARVISIABLE = true;
                }

            }
        });
        Constants.imageLoader.displayImage("file://"
                + photoItems.get(position).getPath(), imageView,
                Constants.image_display_options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });
        // The page view itself is the key object returned to the pager, which is why
        // isViewFromObject compares the view with it.
        view.addView(imageLayout, 0);
        return imageLayout;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, since that view is the object the pager
        // hands back.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
