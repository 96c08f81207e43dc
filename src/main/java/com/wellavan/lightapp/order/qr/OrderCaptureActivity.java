/*
 * Runs a portrait barcode/QR scanner. A SurfaceView shows the camera preview, and each requested
 * frame is rotated, cropped to the on-screen viewfinder and decoded by zxing on a background
 * HandlerThread. Frames are pulled one at a time with a one-shot preview callback, and a failed
 * decode asks for the next frame from the UI thread, so frames are requested one after another
 * rather than streamed. The camera opens only once the activity is resumed and the surface exists,
 * and it is released in onPause. On success it plays a sound and finishes with RESULT_OK.
 */
package com.wellavan.lightapp.order.qr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.qr.camera.open.OpenCameraInterface;

import java.io.IOException;

/**
 * 扫描商品二维码/条码: 相机竖屏取景,取景框内的画面用 zxing 识别,
 * 识别成功后返回 RESULT_OK, Bundle "qrResult" 中的 "result" 为扫描内容
 */
public class OrderCaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceView order_capture_preview;
	private View order_capture_crop_view;

	private Camera camera;
	/**
	 * Records whether the preview surface currently exists. onResume uses it to choose between
	 * opening the camera at once and waiting for surfaceCreated.
	 */
	private boolean hasSurface = false;

	// 识别在后台线程进行
	private HandlerThread decodeThread;
	/**
	 * Bound to decodeThread's looper, so posted decode work runs off the UI thread, one Runnable
	 * at a time in post order.
	 */
	private Handler decodeHandler;
	/**
	 * One reader is reused for every frame and reset after each attempt. It is only used from
	 * decodeThread.
	 */
	private MultiFormatReader multiFormatReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.order_layout_capture);

		order_capture_preview = (SurfaceView) findViewById(R.id.order_capture_preview);
		order_capture_crop_view = findViewById(R.id.order_capture_crop_view);

		findViewById(R.id.order_capture_topbar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 扫描线在取景框内上下移动
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(2000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		findViewById(R.id.order_capture_scan_line).startAnimation(animation);

		// The decode thread is started here and quit in onDestroy, so it survives pause and resume
		// cycles.
		decodeThread = new HandlerThread("order_capture_decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = order_capture_preview.getHolder();
		// If the surface survived a pause, the camera opens now. Otherwise the activity registers
		// for surfaceCreated, which opens the camera once the surface is ready.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The camera is released before the activity goes to the background. The callback is
		// removed only when no surface exists, which means the activity was still waiting for
		// surfaceCreated.
		closeCamera();
		if (!hasSurface) {
			order_capture_preview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// quit() stops the looper, and Runnables still queued on decodeHandler are dropped.
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; the camera itself is released in onPause.
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		// Calling this while a camera is already open does nothing.
		if (camera != null) {
			return;
		}
		camera = OpenCameraInterface.open();
		// The activity ends without calling setResult, so the caller gets the default cancelled
		// result.
		if (camera == null) {
			// 没有后置摄像头
			finish();
			return;
		}
		// If the preview cannot be attached to the surface, the camera is released and the screen
		// closes.
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			closeCamera();
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// Continuous-picture focus is set only when the device lists it; otherwise the camera
		// keeps its default focus mode.
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// 竖屏显示
		camera.setDisplayOrientation(90);
		// The preview must be running before requestFrame, because the one-shot callback fires on
		// the next preview frame.
		camera.startPreview();
		requestFrame();
	}

	private void closeCamera() {
		if (camera != null) {
			// The one-shot callback is cleared before stopping, so no further frame reaches this
			// activity.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 取下一帧画面来识别
	private void requestFrame() {
		if (camera != null) {
			// A one-shot callback fires for a single frame and then unregisters, so every decode
			// attempt has to call this again to get another frame.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// These are the landscape frame dimensions before rotation.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// 画面旋转为竖屏后宽高互换
		final Rect crop = getCropRect(height, width);
		// The crop rect is computed here on the UI thread because it reads view positions. Only
		// the frame bytes, sizes and rect go to the decode thread.
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				decode(data, width, height, crop);
			}
		});
	}

	/**
	 * 取景框在竖屏画面中的位置(按预览控件与画面的比例换算)
	 */
	private Rect getCropRect(int frameWidth, int frameHeight) {
		// Both positions are in window coordinates, so their difference is the crop view's offset
		// inside the preview.
		int[] previewLocation = new int[2];
		order_capture_preview.getLocationInWindow(previewLocation);
		int[] cropLocation = new int[2];
		order_capture_crop_view.getLocationInWindow(cropLocation);

		int previewWidth = order_capture_preview.getWidth();
		int previewHeight = order_capture_preview.getHeight();
		// View pixels are scaled to frame pixels, multiplying before dividing. Example: a 720x1280
		// preview, a rotated frame 1080 wide, and a crop 120 px from the left give left = 120 *
		// 1080 / 720 = 180; a crop 480 px wide then gives right = 180 + 480 * 1080 / 720 = 900.
		// Integer division rounds each edge down.
		int left = (cropLocation[0] - previewLocation[0]) * frameWidth / previewWidth;
		int top = (cropLocation[1] - previewLocation[1]) * frameHeight / previewHeight;
		int right = left + order_capture_crop_view.getWidth() * frameWidth / previewWidth;
		int bottom = top + order_capture_crop_view.getHeight() * frameHeight / previewHeight;
		return new Rect(left, top, right, bottom);
	}

	/**
	 * 在后台线程识别一帧 YUV 画面,识别不到就取下一帧
	 */
	private void decode(byte[] data, int width, int height, Rect crop) {
		// 相机画面是横向的,顺时针旋转90度成竖屏(只用亮度部分)
		byte[] rotated = new byte[width * height];
		// Only the first width*height bytes (the Y plane) are rotated, and output rows are height
		// wide. Example: with width 4 and height 2, source pixel x=0, y=0 lands at 0*2 + 2 - 0 - 1
		// = 1, the right end of the first output row.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// The rotated image is height wide and width tall, matching the swapped sizes given to
		// getCropRect. The crop has to fit within these bounds for zxing to accept it.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
				crop.left, crop.top, crop.width(), crop.height(), false);
		Result result = null;
		try {
			result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有可识别的码
		} finally {
			// The reader is reset after every attempt, whether it succeeds or fails, so nothing
			// from this frame carries into the next.
			multiFormatReader.reset();
		}

		final String text = result == null ? null : result.getText();
		// The outcome goes back to the UI thread, where the camera is used. No text asks for
		// another frame, and text ends the scan.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (text == null) {
					requestFrame();
				} else {
					handleResult(text);
				}
			}
		});
	}

	private void handleResult(String text) {
		// The sound is optional: if no player can be created, the result is still returned. The
		// player releases itself when playback ends.
		MediaPlayer player = MediaPlayer.create(this, R.raw.qrcode_completed);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}

		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		Intent intent = new Intent();
		intent.putExtra("qrResult", bundle);
		setResult(RESULT_OK, intent);
		// finish() runs right after start(), so the sound plays while the screen closes.
		finish();
	}
}
