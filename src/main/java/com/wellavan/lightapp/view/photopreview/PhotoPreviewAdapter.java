/*
 * Supplies one zoomable page per photo to the preview ViewPager. Each page is inflated, and its
 * image is loaded asynchronously by the shared ImageLoader while a spinner shows; the page's view
 * itself is returned as the page key. Tapping a photo toggles the preview screen's top and caption
 * bars through PhotoPreviewActivity's static fields, so that activity must be alive and must have
 * set them.
 */
package com.wellavan.lightapp.view.photopreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welmerex.imobii.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Photo> photoItems;
    private LayoutInflater inflater;
    /**
     * Process-wide Universal Image Loader singleton; it must be configured before the first page
     * is built.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public PhotoPreviewAdapter(Context context, ArrayList<Photo> photoItems, DisplayImageOptions options) {
        this.context = context;
        this.photoItems = photoItems;
        this.options = options;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated with attachToRoot false because the pager container adds it below, at index 0.
        View imageLayout = inflater.inflate(R.layout.photopreview_pager_item, view, false);
        assert imageLayout != null;
        Photo photo = photoItems.get(position);
        PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.photopreview_pager_item_iv);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.photopreview_pager_item_pb);

        // 点击图片切换顶部和底部栏的显示
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
		        // flag true means the bars are showing, so one tap hides both and the next tap
		        // shows them again.
		        if(PhotoPreviewActivity.flag){
		            PhotoPreviewActivity.photopreview_top_rl.setVisibility(View.GONE);
		            PhotoPreviewActivity.photopreview_description_rl.setVisibility(View.GONE);
		            PhotoPreviewActivity.flag = false;
		        }else{
		            PhotoPreviewActivity.photopreview_top_rl.setVisibility(View.VISIBLE);
		            PhotoPreviewActivity.photopreview_description_rl.setVisibility(View.VISIBLE);
		            PhotoPreviewActivity.flag = true;
		        }
			}
		});

        // Loads the photo's path into the PhotoView with the passed options. The listener shows
        // the spinner when loading starts and hides it on failure or on success.
        imageLoader.displayImage(photo.getPhotoPath(), imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
            }
        });

        view.addView(imageLayout, 0);
        // The returned layout is the key that isViewFromObject compares and destroyItem removes.
        return imageLayout;
    }

    @Override
    public int getCount() {
        return photoItems.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
