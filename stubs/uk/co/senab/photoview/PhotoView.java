/*
 * Unlike the library's PhotoView, this one never zooms and only reports single taps.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/** Stand-in for the PhotoView library's image view: an ImageView that reports single taps. */
public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener == null) {
					return false;
				}
				// These are fractions of the view here, while the library measures against the
				// shown image.
				photoTapListener.onPhotoTap(PhotoView.this, e.getX() / Math.max(1, getWidth()),
						e.getY() / Math.max(1, getHeight()));
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		super.onTouchEvent(event);
		return true;
	}
}
