/*
 * Previews a single camera photo passed in under "cameraFile" and lets the user choose whether to
 * send it as the original. onCreate builds the image loader options and reads the file before
 * initView, because initView loads the image with both. Tapping the original toggle flips
 * isOriginal and, when switching on, shows the file size in MB. The send button returns the file
 * and the flag with RESULT_OK, while back leaves without setting a result.
 */
package com.wellavan.lightapp.im.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class GalleryCameraReviewActivity extends Activity implements View.OnClickListener{
	
	private ImageView im_topbar_iv_left;
	private TextView im_topbar_tv_center;
	
	private TextView im_gallerycamerareview_tv_realimg;
	private ImageView im_gallerycamerareview_iv_realimg;
	private PhotoView im_gallerycamerareview_iv;
	private ProgressBar im_gallerycamerareview_pb;
	private Button im_gallerycamerareview_btn;
	private File cameraFile;
	/**
	 * Starts false, so sending without touching the toggle returns isOriginal false.
	 */
	private boolean isOriginal = false;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.im_gallery_layout_gallerycamerareviewyactivity);
		initDisplayImageOptions();
		getData();
		initView();
	}
	
	private void getData() {
		// No null check here; initView dereferences cameraFile, so callers must always pass this
		// extra.
		cameraFile = (File) getIntent().getSerializableExtra("cameraFile");
	}

	private void initDisplayImageOptions(){
		// Memory caching is off, and decoding samples down by powers of two into RGB_565, which
		// uses two bytes per pixel instead of four and so lowers the memory a full-size camera
		// photo takes.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.camera_loading)
			.showImageOnFail(R.drawable.camera_loading)
			.resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.cacheInMemory(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	}
	
	private void initView(){
		im_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
		im_topbar_iv_left.setOnClickListener(this);
		im_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
		im_topbar_tv_center.setText(getResources().getString(R.string.im_gallery_review));
		
		im_gallerycamerareview_tv_realimg= (TextView) findViewById(R.id.im_gallerycamerareview_tv_realimg);
		im_gallerycamerareview_iv_realimg = (ImageView) findViewById(R.id.im_gallerycamerareview_iv_realimg);
		im_gallerycamerareview_iv_realimg.setOnClickListener(this);
		im_gallerycamerareview_iv = (PhotoView) findViewById(R.id.im_gallerycamerareview_iv);
		im_gallerycamerareview_pb = (ProgressBar) findViewById(R.id.im_gallerycamerareview_pb);
		im_gallerycamerareview_btn = (Button) findViewById(R.id.im_gallerycamerareview_btn);
		im_gallerycamerareview_btn.setOnClickListener(this);

		imageLoader.displayImage("file://" + cameraFile.getAbsolutePath(), im_gallerycamerareview_iv, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				im_gallerycamerareview_pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Every failure type, known or not, falls through to the empty-photo drawable.
				switch (failReason.getType()) {
					case UNKNOWN:
					default:
						im_gallerycamerareview_iv.setImageResource(R.drawable.im_empty_photo);
						break;
				}
				im_gallerycamerareview_pb.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				im_gallerycamerareview_pb.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * Size comes from available() on a freshly opened stream and is turned into MB truncated to
	 * two decimals. For example, 3,000,000 bytes gives 2.861 MB, which times 100 is 286.1 and
	 * casts to 286, so 2.86. A path that is not a regular file, or an I/O error, gives 0.0.
	 */
	private double calculatePicSize(String  path){
		File file = new File(path); 
		FileInputStream in = null;
		double fileSize = 0;
		if (file.isFile()) {
			try {
				in = new FileInputStream(file);
				fileSize = in.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		fileSize = fileSize/1024/1024;
		return (int)(fileSize*100)/100.00;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_topbar_iv_left:
			back();
			break;
			
		case R.id.im_gallerycamerareview_iv_realimg:
			// Turning the toggle on recomputes the size each time; turning it off restores the
			// plain label.
			if(isOriginal){
				im_gallerycamerareview_iv_realimg.setImageResource(R.drawable.check_cancel);
				im_gallerycamerareview_tv_realimg.setText("原图");
				isOriginal = false;
			}else{
				im_gallerycamerareview_iv_realimg.setImageResource(R.drawable.check_ok);
				im_gallerycamerareview_tv_realimg.setText("原图:"+"("+calculatePicSize(cameraFile.getPath())+"MB)");
				isOriginal = true;
			}
			break;
			
		case R.id.im_gallerycamerareview_btn:
			Intent intent = new Intent();
			// The same File comes back under the key it arrived with, plus the flag, so the caller
			// reads both from one intent.
			intent.putExtra("cameraFile", cameraFile);
			intent.putExtra("isOriginal", isOriginal);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;
			
		default:
			break;
		}
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
}
