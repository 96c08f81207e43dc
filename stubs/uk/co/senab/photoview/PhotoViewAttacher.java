package uk.co.senab.photoview;

import android.view.View;

/** Stand-in for the PhotoView library's attacher; only its tap listener type is used. */
public class PhotoViewAttacher {

	/** Told of a single tap on the photo; x and y are fractions (0..1) of the view's width and height. */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
