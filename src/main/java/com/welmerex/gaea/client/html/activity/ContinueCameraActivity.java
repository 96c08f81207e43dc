/*
 * Runs a portrait-locked camera screen that previews one camera, takes JPEG pictures into a folder
 * named for the calling page and view, and hands that folder back to the caller. onCreate builds
 * the folder path, wires the controls and finds the camera indexes; the surface callbacks then
 * open the camera, start the preview and release it. A shutter tap goes to the single-mode or
 * multi-mode picture callback, which decodes, rotates and downsamples the JPEG into photoBitmap,
 * and savePhoto writes it as a file whose name contains _CAMERA. An orientation listener keeps
 * currentOrientation and showingOrientation, which rotate the icons and also the captured
 * pictures. Use-photo and the preview result code 100 return rootPath as the dir extra; cancel and
 * back delete this session's pictures first, and onDestroy runs clear to release the camera and
 * bitmaps.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.FileWrapper;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.ThumbnailUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 拍照界面Acitivty
 *
 */
public class ContinueCameraActivity extends Activity implements
		SurfaceHolder.Callback, OnClickListener, OnTouchListener {

	/**
	 * Preview surface; its holder gets this activity as callback in onCreate, so surfaceCreated,
	 * surfaceChanged and surfaceDestroyed drive the camera's open, preview and release.
	 */
	SurfaceView surfaceView_;
	SurfaceHolder surfaceHolder_;
	/**
	 * Hidden together with photo_seekBar_rl while a single-mode picture waits for use or retake,
	 * and shown again by retake.
	 */
	private RelativeLayout camera_widget;
	private ImageView switchCamera; // 翻转按钮
	private ImageView tackPhoto; // 拍照
	private TextView usePhoto;
	private ImageView switchFlash;

	private TextView cancle;
	private TextView retake;

	private SeekBar photo_seekBar;
	private ImageButton photo_seekBar_add;
	private ImageButton photo_seekBar_sub;
	private RelativeLayout photo_seekBar_rl;
	
	/**
	 * Disabled while a picture is being taken or the preview screen is on top, and enabled again
	 * afterwards; clear disables it and sets it to null, which is why later code checks for null.
	 */
	private MyOrientationEventListener orientationListener;

	ImageView imageview_;
	private Camera camera;
	/**
	 * Start as the screen's long and short side; openCamera overwrites them with the chosen
	 * preview size, which then becomes the target for the next openCamera after a camera switch.
	 */
	private int videoSizeW = 0; // 视频分辨率宽
	private int videoSizeH = 0; // 视频分辨率高
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Maximum picture width from the pwidth extra; 0 means no limit, which skips downsampling in
	 * the callbacks, scaling in savePhoto and the width cap in openCamera.
	 */
	private int pwidth;
	private ArrayList<String> localPhotoList; // 本地相册中的图片
	/**
	 * Paths saved in multi mode; an entry can be null when savePhoto fails. delete removes these
	 * files on cancel or back.
	 */
	private ArrayList<String> takePhotoList; // 本业务中拍摄的图片
	private int viewId;

	/**
	 * True once a thumbnail has been shown; while false, rotateImage keeps imageview_ hidden.
	 */
	private boolean isHaveCapture;

	private String rootPath;

	/**
	 * Snapped to 0, 90, 180 or 270 (360 on API 11 to 13) by the orientation listener; icons are
	 * rotated by its negative so they stay upright while the activity stays portrait.
	 */
	private int currentOrientation = 0; // 当前的方向。
	private int showingOrientation = 0; // 显示的图片的方向。为了减少创建方向图片的次数。使用该变量。

	private int frontIndex = -1; // 前置摄像头编号 没有找到时为-1
	private int backIndex = -1; // 后置摄像头编号 没有找到时为-1
	private boolean isfront = false; // 是否为前置摄像头
	/**
	 * Passed to openCamera; a negative value makes it call Camera.open() with no id.
	 */
	private int camIdx = -1; // -1 表示不指定摄像头

	/**
	 * String constants for facing and flash state; the flash button cycles AUTO, ON, OFF and back
	 * to AUTO, and FRONT selects mirroring in the picture callbacks.
	 */
	private static class CameraType {
		public static final String FRONT = "FRONT";
		public static final String BACK = "BACK";
		public static final String FLSAH_ON = "ON";
		public static final String FLSAH_OFF = "OFF";
		public static final String FLSAH_AUTO = "AUTO";
	}

	private String cameraType = CameraType.BACK; // 当前的摄像头
	private String flashType = CameraType.FLSAH_AUTO; // 闪光灯

	/**
	 * Created lazily and set to null on dismiss, so each multi-mode save gets a fresh dialog.
	 */
	private CustomDialog progressDialog;
	
	/**
	 * From the singleMode extra; true takes one picture and waits for use or retake, false keeps
	 * shooting and collects a thumbnail of the latest picture.
	 */
	private boolean singleMode = false;
	/**
	 * Path of the current single-mode picture, or empty when none was saved; retake, cancel and
	 * back delete the file it names.
	 */
	private String singleModePicPath = "";
	
	private boolean isHaveTakePhoto = false;

	/**
	 * From the useBigPicsize preference; it selects which picture-size rule openCamera applies and
	 * whether the single-mode decode is forced to at least a sample size of 2.
	 */
	private boolean isUseBigSize;// 是否使用大尺寸。

	/**
	 * Reads extras, prepares the storage folder and controls, and finds camera indexes; the camera
	 * itself is opened later in surfaceCreated, once the surface exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏toolbar
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);// 隐藏statusBar
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.camera_continue);

		isUseBigSize = ActivityUtil.getPreference(this,
				"useBigPicsize", false);
		// getExtras() is used without a null check, so the activity must be started with extras
		// carrying pwidth, viewId and singleMode.
		Bundle extras = getIntent().getExtras();
		pwidth = extras.getInt("pwidth"); // 图片的最大宽度
		localPhotoList = new ArrayList<String>(); // 文件名字列表
		takePhotoList = new ArrayList<String>();

		// 拍照前已有的照片
		if (extras.getStringArrayList("localPhotoList") != null) {
			localPhotoList.addAll(extras.getStringArrayList("localPhotoList"));
		}

		isHaveCapture = false;
		// rootPath first names the shared camera directory, where the usepath marker file lives;
		// further down it is extended to the page-specific files folder.
		rootPath = EventObj.SYSTEM_DIRECTORY_DATA_CAMERA + "/";
		viewId = extras.getInt("viewId");
		singleMode = extras.getBoolean("singleMode");
		// 记录从那个页面开启系统相机的
		{
			String usepath = rootPath + "usepath";
			File usePathfile = new File(usepath);
			if (!usePathfile.exists()) {
				try {
					usePathfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			HtmlPage page = Utils.getPageButAlertPage();
			// The marker holds uniqueIdentifier_ followed by viewId, the same string used as the
			// folder name on the next line.
			FileUtil.writeFile(usepath, page.uniqueIdentifier_ + viewId);
			// For an identifier P and viewId 3 this gives the camera directory followed by
			// P3/files/.
			rootPath += (page.uniqueIdentifier_ + viewId + "/" + "files" + "/");
			File dirFie = new File(rootPath);
			if (!dirFie.exists()) {
				dirFie.mkdirs();
			}
		}
				
		// 设置拍照界面强制竖屏
		ContinueCameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// photo_seekBar
		photo_seekBar_sub = (ImageButton) this
				.findViewById(R.id.photo_seekBar_sub);
		photo_seekBar_sub.setOnClickListener(this);
		photo_seekBar_add = (ImageButton) this
				.findViewById(R.id.photo_seekBar_add);
		photo_seekBar_add.setOnClickListener(this);
		photo_seekBar = (SeekBar) this.findViewById(R.id.photo_seekBar);
		photo_seekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						// Zoom changes are dropped while no camera is open.
						if (camera != null) {
							Camera.Parameters parameters = camera
									.getParameters();
							if (parameters != null) {
								int maxZoom = camera.getParameters()
										.getMaxZoom();
								// Maps progress to a zoom step as (progress + 1) / 100 of maxZoom,
								// truncated and capped; with maxZoom 30, progress 49 gives 15 and
								// progress 100 gives 30.3, capped to 30.
								double percentage = (progress + 1) / 100.0;
								double paramsZoomf = maxZoom * percentage;
								Camera.Parameters paramsZoom = camera
										.getParameters();
								paramsZoom.setZoom(Math.min((int) paramsZoomf, maxZoom));
								camera.setParameters(paramsZoom);
							}
						}
					}
				});
		// Both detectors are fed from onTouch; the scale detector moves the zoom bar and the
		// gesture detector handles tap-to-focus.
		mScaleGestureDetector = new ScaleGestureDetector(
				getApplicationContext(), new myScaleGestureListener());
		gestureDetector = new GestureDetector(getApplicationContext(),
				new myGestureListener());

		// surfaceView
		surfaceView_ = (SurfaceView) findViewById(R.id.cameraSurfaceView);
		surfaceView_.setBackgroundColor(0);
		surfaceView_.setOnTouchListener(this);
		surfaceHolder_ = surfaceView_.getHolder();
		surfaceHolder_.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS is the type camera preview needs on older Android versions;
		// newer ones set it automatically.
		surfaceHolder_.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder_.setKeepScreenOn(true);

		// 控制
		camera_widget = (RelativeLayout) findViewById(R.id.camera_widget);
		photo_seekBar_rl = (RelativeLayout) findViewById(R.id.photo_seekBar_rl);

		// 翻转按钮
		switchCamera = (ImageView) this.findViewById(R.id.cameraswitch);
		switchCamera.setOnClickListener(this);

		// 闪光灯按钮
		switchFlash = (ImageView) this.findViewById(R.id.flashswitch);
		switchFlash.setOnClickListener(this);

		// 拍照
		tackPhoto = (ImageView) this.findViewById(R.id.takePhoto);
		tackPhoto.setOnClickListener(this);
		
		// 确定照片
		usePhoto = (TextView) this.findViewById(R.id.usePhoto);
		usePhoto.setOnClickListener(this);
		
		// 取消
		cancle = (TextView) this.findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		
		// 重拍
		retake = (TextView) this.findViewById(R.id.retake);
		retake.setOnClickListener(this);
		
		// 获取上一张图片
		imageview_ = (ImageView) this.findViewById(R.id.current_picture);
		imageview_.setOnClickListener(this);

		// Size
		videoSizeW = Math.max(Global.screenWidth_, Global.screenHeight_);
		videoSizeH = Math.min(Global.screenWidth_, Global.screenHeight_);

		// 方向监听
		orientationListener = new MyOrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL);
		// Without orientation data, currentOrientation stays 0 and icons and pictures are never
		// turned to match the device.
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		} else {
			Log.e("can't detect orientation");
		}

		// Fills frontIndex and backIndex; isfront starts false, so camIdx becomes backIndex, or -1
		// when no back camera was found, which opens the default camera.
		findFrontCamera();
		// 如果没找到前置摄像头，则不显示切换摄像头按钮。表示不能切换。
		if (frontIndex < 0) {
			isfront = false;
			switchCamera.setVisibility(View.GONE);
		}
		camIdx = isfront ? frontIndex : backIndex;
		if (isfront) {
			cameraType = CameraType.FRONT;
		}
	}

	/**
	 * Dispatches all control clicks; cancel and use end by releasing the camera in clear before
	 * finish.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			// Cancel discards this session's pictures, releases camera and bitmaps, and finishes
			// without setting a result.
			delete();
			clear();
			this.finish();
			break;
		case R.id.current_picture:
			// Opens the preview screen with every _CAMERA file in the folder except names in
			// localPhotoList; image_id holds the index in the sorted file list, so ids can skip
			// numbers where local files were left out.
			File viewdir = new File(rootPath);
			if (viewdir.exists()) {
				File[] filelist = viewdir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return filename.contains("_CAMERA");
					}
				});
				if (filelist.length > 0) {
					FileWrapper[] filewrappers = new FileWrapper[filelist.length];
					for (int i = 0; i < filelist.length; i++) {
						filewrappers[i] = new FileWrapper(filelist[i]);
					}

					// FileWrapper's ordering decides which file is last, and the preview starts at
					// the last entry.
					Arrays.sort(filewrappers);

					for (int i = 0; i < filelist.length; i++) {
						filelist[i] = filewrappers[i].getFile();
					}

					// Orientation updates pause while the preview screen is on top;
					// onActivityResult enables them again.
					if (orientationListener != null) {
						orientationListener.disable();
					}
					ArrayList<HashMap<String, String>> photoList = new ArrayList<HashMap<String, String>>();
					ArrayList<String> selectedList = new ArrayList<String>();
					for (int i = 0; i < filelist.length; i++) {
						if (!localPhotoList.contains(filelist[i].getName())) {
							HashMap<String, String> infoMap = new HashMap<String, String>();
							infoMap.put("image_id", ""
									+ i);
							infoMap.put("path", filelist[i]
									.getAbsolutePath());
							photoList.add(infoMap);
							selectedList.add(i + "");
						}
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("from", "camera");
					// position is the last index of photoList, or -1 when every file was in
					// localPhotoList.
					intent.putExtra("position", photoList.size() - 1);
					intent.putExtra("photolist", photoList);
					intent.putExtra("idList", selectedList);
					intent.setClass(this, CameraPreviewActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			} 
			break;
		case R.id.cameraswitch:
			// 切换摄像头
			if(cameraType.equals(CameraType.BACK)){
				camIdx = frontIndex;
				cameraType = CameraType.FRONT;
				switchFlash.setVisibility(View.GONE);
			}else{
				camIdx = backIndex;
				cameraType = CameraType.BACK;
				switchFlash.setVisibility(View.VISIBLE);
			}
			
			// The old camera must be released before another can be opened, and openCamera only
			// opens one when camera is null.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			
			openCamera(camIdx, flashType);
			
			if (camera != null) {
				try{
					// Preview is rotated 90 because the activity is locked to portrait; an error
					// here is ignored and leaves the preview stopped.
					camera.setDisplayOrientation(90);
					camera.startPreview();
					setAutoFocus();
				}catch (Exception e) {
				}
			}
			
			
			break;
		case R.id.flashswitch:
			// 闪光灯 开启
			Resources res1 = getResources();
			Matrix matrix = new Matrix();
			matrix.postRotate(-currentOrientation);
			if (flashType.equals(CameraType.FLSAH_AUTO)) {
				flashType = CameraType.FLSAH_ON;					
				rotatebitmap = BitmapFactory.decodeResource(res1,
						R.drawable.photo_flash_switch_on);
				int width = rotatebitmap.getWidth();
				int height = rotatebitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0,
						width, height, matrix, true);
				this.switchFlash.setImageBitmap(rotatebitmap);
			} else if (flashType.equals(CameraType.FLSAH_ON)) {
				flashType = CameraType.FLSAH_OFF;
				rotatebitmap = BitmapFactory.decodeResource(res1,
						R.drawable.photo_flash_switch_off);
				int width = rotatebitmap.getWidth();
				int height = rotatebitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0,
						width, height, matrix, true);
				this.switchFlash.setImageBitmap(rotatebitmap);
			} else if (flashType.equals(CameraType.FLSAH_OFF)) {
				flashType = CameraType.FLSAH_AUTO;
				rotatebitmap = BitmapFactory.decodeResource(res1,
						R.drawable.photo_flash_switch_auto);
				int width = rotatebitmap.getWidth();
				int height = rotatebitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0,
						width, height, matrix, true);
				this.switchFlash.setImageBitmap(rotatebitmap);
			}else{
				flashType = CameraType.FLSAH_AUTO;
				rotatebitmap = BitmapFactory.decodeResource(res1,
						R.drawable.photo_flash_switch_auto);
				int width = rotatebitmap.getWidth();
				int height = rotatebitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0,
						width, height, matrix, true);
				this.switchFlash.setImageBitmap(rotatebitmap);
			}
			// With a camera open, openCamera skips opening, reattaches the surface and reapplies
			// all parameters, now with the new flash mode.
			openCamera(camIdx, flashType);
			break;
		case R.id.takePhoto:
			// 拍照
			if (camera != null) {
				isHaveTakePhoto = true;
				if(singleMode){
					takePhotoSingleMode();
				}else{
					takePhotoMultiMode();
				}
			}
			break;
		case R.id.photo_seekBar_sub:
			// Steps zoom by 10 within 0 to 100; setProgress fires onProgressChanged, which applies
			// the zoom.
			int progressSub = photo_seekBar.getProgress();
			progressSub -= 10;
			if (progressSub < 0)
				progressSub = 0;
			if (progressSub > 100)
				progressSub = 100;
			photo_seekBar.setProgress(progressSub);
			break;
		case R.id.photo_seekBar_add:
			int progressAdd = photo_seekBar.getProgress();
			progressAdd += 10;
			if (progressAdd < 0)
				progressAdd = 0;
			if (progressAdd > 100)
				progressAdd = 100;
			photo_seekBar.setProgress(progressAdd);
			break;
		// Sets RESULT_OK with the folder path, then releases and finishes; the saved files are
		// kept.
		case R.id.usePhoto:
			cameraBack();
			clear();
			this.finish();
			break;
		case R.id.retake:
			// Deletes the rejected single-mode file and restores the shooting controls; the
			// preview, which stops after takePicture, is restarted here.
			if(singleModePicPath.length() > 0){
				File tempFile = new File(singleModePicPath);
				tempFile.delete();
			}
			
			photo_seekBar_rl.setVisibility(View.VISIBLE);
			camera_widget.setVisibility(View.VISIBLE);			
			retake.setVisibility(View.GONE);
			tackPhoto.setVisibility(View.VISIBLE);
			usePhoto.setVisibility(View.GONE);
			cancle.setVisibility(View.VISIBLE);
			
			try {
				camera.startPreview();
			} catch (Exception e) {
			}
			tackPhoto.setEnabled(true);
      if (orientationListener != null && orientationListener.canDetectOrientation()) {
          orientationListener.enable();
      }
            
			break;
		default:
			break;
		}
	}

	/**
	 * Removes only files from this session: the single-mode path, or each non-empty takePhotoList
	 * path that still exists; photos listed in localPhotoList are untouched.
	 */
	private void delete() {
		if(singleMode){
			//单拍时，删除已保存的图片
			if(singleModePicPath.length() > 0){
				File tempFile = new File(singleModePicPath);
				tempFile.delete();
			}
		}else{
			for (int i = 0; i < takePhotoList.size(); i++) {
				String path = takePhotoList.get(i);
				if (path != null && path.length() > 0) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}	
		}	
	}

	/**
	 * 打开摄像头 及 设置摄像头参数
	 * 
	 * @param camereaId
	 *            摄像头的id
	 * @param strCamerType
	 *            闪光灯类型
	 */
	void openCamera(int camereaId, String strCamerType) {

		// 打开摄像头
		try {
			// Opens only when no camera is held, so later calls just reattach the surface and
			// reapply parameters.
			if (camera == null) {
				if (camereaId >= 0) {
					// 反射方式 接受一个参数的方法
					Class objCamera = Class.forName("android.hardware.Camera");
					Method[] methods = objCamera.getDeclaredMethods();
					for (Method method : methods) {
						String strMethod = method.getName();
						Class<?>[] classes = method.getParameterTypes();
						// Uses the declared "open" that takes one parameter and passes the
						// camera id; the method is static, so the first invoke argument is not
						// used as a receiver.
						if (!strMethod.equals("open") || classes.length != 1)
							continue;
						// 打开制定id的摄像头
						camera = (Camera) method.invoke(objCamera, camereaId);
						break;
					}

				} else {
					// 打开第一个摄像头
					camera = Camera.open();
				}
			}
			// mSurfaceHolder is set in surfaceCreated before its call here.
			camera.setPreviewDisplay(mSurfaceHolder);
		} catch (java.io.IOException exception) {
			Log.e("openCamera IOException =" + exception.getMessage());
			exception.printStackTrace();
			// An IOException comes from setPreviewDisplay after a camera was obtained, so that
			// camera is released before returning.
			camera.release();
			camera = null;
			return;
		} catch (Exception exception) {
			// Any other failure, such as the open call throwing, leaves camera as it was and shows
			// a hint to allow the camera permission.
			Log.e("openCamera exception =" + exception.getMessage());
			exception.printStackTrace();
			Toast.makeText(this, "系统拍摄功能被限制，请在安全软件中开放本软件拍照权限！", Toast.LENGTH_LONG)
					.show();
			return;
		}

		// 设置摄像头参数
		Camera.Parameters parameters = camera.getParameters();

		// 选择合适的预览尺寸
		List<Camera.Size> vSizes = parameters.getSupportedPreviewSizes();
		// Chooses the supported preview size nearest the current target; if none is returned, the
		// previous videoSizeW and videoSizeH are used.
		Camera.Size optimalSize = getOptimalPreviewSize(vSizes, videoSizeW,
				videoSizeH);
		if (null != optimalSize) {
			videoSizeW = optimalSize.width;
			videoSizeH = optimalSize.height;
		}
		parameters.setPreviewSize(videoSizeW, videoSizeH);
		// For the model value checked here the picture size is simply the preview size; every
		// other model picks from the supported picture sizes below.
		String model = Global.getGlobal().getPhoneModel();
		if("5855".equals(model)){
			parameters.setPictureSize(videoSizeW, videoSizeH);
		}else{


		List<Size> picSizes = parameters.getSupportedPictureSizes();
		if (picSizes != null) {
			int size = picSizes.size();
            if (size > 0) {
                // 对拍照的分辨率进行排序，从小到大
                Collections.sort(picSizes, new Comparator<Size>() {

                    @Override
                    public int compare(Size first, Size second) {
                        if (first.width > second.width || (first.width == second.width && first.height > second.height)) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
                if (!isUseBigSize) {// 是否使用大尺寸的图片。
                    // 如果预览尺寸和拍照尺寸一致，那么就用该尺寸作为照片的尺寸。
                    boolean findSame = false;
                    for (Size size1 : picSizes) {
                        if (size1.width == videoSizeW && size1.height == videoSizeH) {
                            parameters.setPictureSize(videoSizeW, videoSizeH);
                            findSame = true;
                            break;
                        }
                    }
                    // 如果没有找到与预览尺寸相同的拍照尺寸，那么使用支持的最大尺寸。
                    if (!findSame) {
                        // size - 1 is the largest entry after the ascending sort.
                        Size size1 = picSizes.get(size - 1);
                        int wid = size1.width;
                        int hei = size1.height;
                        Log.d("wid=" + wid + "&& hei=" + hei + "pwidth=" + pwidth);
                        parameters.setPictureSize(wid, hei);

                    }
                } else {
                    // With a width limit, walks from the largest size down and takes the first
                    // whose width is strictly below pwidth; widths 640, 1280 and 1920 with pwidth
                    // 1500 pick 1280. If every width is at or above pwidth, the picture size stays
                    // at the camera's default.
                    if (pwidth != 0) {
                        for (int i = size - 1; i >= 0; i--) {
                            Size size1 = picSizes.get(i);
                            if (size1.width < pwidth) {
                                int wid = size1.width;
                                int hei = size1.height;
                                Log.d("wid=" + wid + "&& hei=" + hei + "pwidth=" + pwidth);
                                parameters.setPictureSize(wid, hei);
                                break;
                            }
                        }

                    } else {
                        Size size1 = picSizes.get(size - 1);
                        int wid = size1.width;
                        int hei = size1.height;
                        Log.d("wid=" + wid + "&& hei=" + hei + "pwidth=" + pwidth);
                        parameters.setPictureSize(wid, hei);

                    }
                }

			}else{
				Log.debugMessage("getSupportedPictureSizes size为0");
				parameters.setPictureSize(videoSizeW, videoSizeH);
			}
		}else{
			Log.debugMessage("getSupportedPictureSizes 为空");
			parameters.setPictureSize(videoSizeW, videoSizeH);
		}
		}
		// Requests maximum JPEG quality from the camera; savePhoto later re-encodes the decoded
		// bitmap at 85.
		parameters.set("jpeg-quality", 100);

		// 闪光灯的处理。
		List<String> flashModes = parameters.getSupportedFlashModes(); // 首先判断是否支持闪光灯功能
		// AUTO or ON is applied only when listed as supported; otherwise the camera keeps its
		// current flash mode.
		if (flashModes != null
				&& flashModes.contains(Parameters.FLASH_MODE_AUTO)
				&& strCamerType.equals(CameraType.FLSAH_AUTO)) {
			parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
		} else if (flashModes != null
				&& flashModes.contains(Parameters.FLASH_MODE_ON)
				&& strCamerType.equals(CameraType.FLSAH_ON)) {
			parameters.setFlashMode(Parameters.FLASH_MODE_ON);
		}
		// OFF is checked on its own; since strCamerType holds one value, at most one mode is set
		// per call.
		if (flashModes != null
				&& flashModes.contains(Parameters.FLASH_MODE_OFF)
				&& strCamerType.equals(CameraType.FLSAH_OFF)) {
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
		}
		camera.setParameters(parameters);

	}

	/**
	 * Writes photoBitmap as JPEG into rootPath and returns the path, or null when the picture
	 * format is not JPEG, external storage is not mounted, or writing fails, the last also showing
	 * a toast.
	 */
	private String savePhoto() {
		String pathName = null;
		Camera.Parameters ps = camera.getParameters();
		if (ps.getPictureFormat() == PixelFormat.JPEG) {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");  
		        String tempDate=sdf.format(Calendar.getInstance().getTime());  
		           
				// Name is a timestamp to the millisecond, an underscore, the last 8 IMEI
				// characters, then _CAMERA.jpg; the _CAMERA part is what the folder listings
				// filter on.
				pathName = rootPath + tempDate 
						+ "_"
						+ Global.getGlobal().getIMEI()
								.substring(
										Global.getGlobal().getIMEI().length() - 8)
						+ "_CAMERA" + ".jpg";
				boolean ret = true;
				// Only bitmaps wider than pwidth are scaled down to pwidth, with 0 passed as the
				// height argument; both paths encode at quality 85.
				if (pwidth != 0 && pwidth < photoBitmap.getWidth()) {
					ret = DrawableUtil.scaleAndSaveBitmap(photoBitmap, pathName, pwidth, 0, 85);
				} else {
					ret = DrawableUtil.saveBitmap(photoBitmap, 85, pathName);
				}
				if (ret) {
					return pathName;
				} else {
					Toast.makeText(this,"数据保存失败，请原谅", Toast.LENGTH_LONG).show();
				}
			}
		}
		return null;
	}

	/**
	 * Runs after surfaceCreated and on each size change; starts the preview in portrait rotation
	 * and requests one focus.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("surfaceChanged----------------------");
        if (camera != null) {
            try {
                camera.setDisplayOrientation(90);
                camera.startPreview();
                setAutoFocus();
            } catch (Exception e) {
                Log.e("surfaceChanged exception =" + e.getMessage());
            }
        }
	}
	
	/**
	 * The holder must be stored before openCamera, which attaches the preview to it.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("surfaceCreated--------------------------");
		mSurfaceHolder = holder;
		// 打开当前选择的摄像头
		openCamera(camIdx, flashType);
	}

	/**
	 * Releases the camera whenever the surface goes away, so coming back reopens it through
	 * surfaceCreated; camera is set to null even if release throws.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("surfaceDestroyed------------------------");
		if (null != camera) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
			}
		}
		camera = null;	
	}

	/**
	 * RESULT_OK from the preview screen either refreshes the thumbnail (isrefresh with
	 * selectedListNum above 0) or resets to the no-picture state; result code 100 means use the
	 * pictures and finish. Any result enables orientation updates again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// 从相册预览返回
		case RESULT_OK:
			// data is read without a null check, so the preview screen must return an intent with
			// RESULT_OK.
			boolean isrefresh = data.getBooleanExtra("isrefresh", false);
			if (isrefresh) {
				int selectedListNum = data.getIntExtra("selectedListNum", 0);
				if (selectedListNum > 0) {
					showLastphoto();
					isHaveTakePhoto = true;
				} else {
					isHaveTakePhoto = false;
					imageview_.setVisibility(View.GONE);

					cancle.setVisibility(View.VISIBLE);
					usePhoto.setVisibility(View.GONE);
				}
			} else {
				imageview_.setVisibility(View.GONE);

				cancle.setVisibility(View.VISIBLE);
				usePhoto.setVisibility(View.GONE);

				isHaveTakePhoto = false;
				isHaveCapture = false;
			}

			break;
		// 来自相册预览使用照片
		case 100:
			cameraBack();
			clear();
			this.finish();
			break;
		}
		if (orientationListener != null) {
			orientationListener.enable();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Disables the shutter and orientation updates and shows a saving dialog until
	 * multiJpegCallback restores them; if takePicture throws, the dialog and shutter are restored
	 * here.
	 */
	public void takePhotoMultiMode() {
		if (camera != null) {
			try {
				tackPhoto.setEnabled(false);
				if (orientationListener != null) {
					orientationListener.disable();
				}
				showProgressDialogWithMessage("保存中...");
				camera.takePicture(null, null, multiJpegCallback);
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialog();
				tackPhoto.setEnabled(true);
			}
		}
	}
	
	/**
	 * Unlike multi mode no dialog is shown; singleJpegCallback restores the controls or switches
	 * to use and retake.
	 */
	public void takePhotoSingleMode() {
		if (camera != null) {
			try {
				tackPhoto.setEnabled(false);
				if (orientationListener != null) {
					orientationListener.disable();
				}
				camera.takePicture(null, null, singleJpegCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the JPEG bytes into photoBitmap, rotated for the device orientation, then either
	 * saves it and shows the use and retake controls, or restarts the preview when decoding
	 * produced nothing.
	 */
	private PictureCallback singleJpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Options opts = new Options();
			Matrix matrix = new Matrix();
			if (data != null) {
				matrix.reset();
				// Back camera: rotate by showingOrientation + 90, so 90 gives 180. Front camera:
				// rotate by 270 - showingOrientation, then mirror horizontally.
				if (cameraType.equals(CameraType.FRONT)) {
					matrix.postRotate(-showingOrientation + 270);
					matrix.postScale(-1, 1);
				} else {
					matrix.postRotate(showingOrientation + 90);
				}

				try {
					// Sample size is the short side divided by pwidth; 3264 by 2448 with pwidth
					// 800 gives 3. In single mode a result of 1 or less becomes 2 unless big sizes
					// are allowed.
					if (pwidth != 0) {
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length,
								opts);
						int widthRatio = Math.min(opts.outWidth,
								opts.outHeight) / pwidth;
						opts.inSampleSize = widthRatio;
						if (opts.inSampleSize <= 1 && !isUseBigSize) {
							opts.inSampleSize = 2;
						}
						opts.inJustDecodeBounds = false;
					}

					photoBitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, opts);
					if (photoBitmap != null) {
						photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
								photoBitmap.getWidth(), photoBitmap.getHeight(),
								matrix, true);
					}
				} catch (OutOfMemoryError e) {
					try {
						// Each out-of-memory retry raises the sample size by 2, so 3 becomes 5 and
						// then 7, or with pwidth 0 it goes 2 then 4; a third failure leaves
						// photoBitmap null.
						opts.inSampleSize += 2;
						photoBitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, opts);
						if (photoBitmap != null) {
							photoBitmap = Bitmap.createBitmap(photoBitmap, 0,
									0, photoBitmap.getWidth(),
									photoBitmap.getHeight(), matrix, true);
						}
					} catch (OutOfMemoryError e1) {
						try {
							opts.inSampleSize += 2;
							photoBitmap = BitmapFactory.decodeByteArray(data,
									0, data.length, opts);
							if (photoBitmap != null) {
								photoBitmap = Bitmap.createBitmap(photoBitmap,
										0, 0, photoBitmap.getWidth(),
										photoBitmap.getHeight(), matrix, true);
							}
						} catch (OutOfMemoryError e3) {
							photoBitmap = null;
						} catch (Exception e4) {
						}
					} catch (Exception e1) {
					}
				} catch (Exception e) {
				}
			}
			// The preview stays stopped here until retake or exit.
			if(photoBitmap != null){
				//将照片进行存储
				camera_widget.setVisibility(View.GONE);
				photo_seekBar_rl.setVisibility(View.GONE);

				tackPhoto.setVisibility(View.GONE);
				cancle.setVisibility(View.GONE);
				retake.setVisibility(View.VISIBLE);
				usePhoto.setVisibility(View.VISIBLE);
				
				String savedPath = savePhoto();
				// Stores an empty string rather than null so the length checks in retake and
				// delete work.
				singleModePicPath = savedPath != null ? savedPath : "";
			} else {
				// Decoding failed, so the shutter, preview and orientation updates are restored
				// for another try.
				tackPhoto.setEnabled(true);
				try {
					camera.startPreview();
				} catch (Exception e) {
				}
				if (orientationListener != null && orientationListener.canDetectOrientation()) {
					orientationListener.enable();
				}
			}
		}
	};

	/**
	 * Uses the same decode and rotation as single mode, except a sample size of 1 or less stays 1;
	 * afterwards it closes the dialog, restarts the preview and enables the shutter and
	 * orientation updates whether or not a picture was saved.
	 */
	private PictureCallback multiJpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Options opts = new Options();
			Matrix matrix = new Matrix();
			if (data != null) {
				matrix.reset();
				if (cameraType.equals(CameraType.FRONT)) {
					matrix.postRotate(-showingOrientation + 270);
					matrix.postScale(-1, 1);
				} else {
					matrix.postRotate(showingOrientation + 90);
				}

				try {
					if (pwidth != 0) {
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length,
								opts);
						int widthRatio = Math.min(opts.outWidth,
								opts.outHeight) / pwidth;
						opts.inSampleSize = widthRatio;
						if (opts.inSampleSize <= 1 && !isUseBigSize) {
							opts.inSampleSize = 1;
						}
						opts.inJustDecodeBounds = false;
					}

					photoBitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, opts);
					if (photoBitmap != null) {
						photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
								photoBitmap.getWidth(), photoBitmap.getHeight(),
								matrix, true);
					}
				} catch (OutOfMemoryError e) {
					try {
						opts.inSampleSize += 2;
						photoBitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, opts);
						if (photoBitmap != null) {
							photoBitmap = Bitmap.createBitmap(photoBitmap, 0,
									0, photoBitmap.getWidth(),
									photoBitmap.getHeight(), matrix, true);
						}
					} catch (OutOfMemoryError e1) {
						try {
							opts.inSampleSize += 2;
							photoBitmap = BitmapFactory.decodeByteArray(data,
									0, data.length, opts);
							if (photoBitmap != null) {
								photoBitmap = Bitmap.createBitmap(photoBitmap,
										0, 0, photoBitmap.getWidth(),
										photoBitmap.getHeight(), matrix, true);
							}
						} catch (OutOfMemoryError e3) {
							photoBitmap = null;
						} catch (Exception e4) {
						}
					} catch (Exception e1) {
					}
				} catch (Exception e) {
				}
			}

			// 拍照结束之后，准备一系列的数据
			if (photoBitmap != null) {
				// The thumbnail is 100 by 100, rotated by -currentOrientation like the control
				// icons.
				rotatebitmap = ThumbnailUtils
						.extractThumbnail(photoBitmap, 100, 100);
				Matrix matrix11 = new Matrix();
				matrix11.postRotate(-currentOrientation);
				rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0,
						rotatebitmap.getWidth(), rotatebitmap.getHeight(),
						matrix11, true);

				cancle.setVisibility(View.GONE);
				usePhoto.setVisibility(View.VISIBLE);
				imageview_.setVisibility(View.VISIBLE);
				imageview_.setImageBitmap(rotatebitmap);
				imageview_.setScaleType(ScaleType.CENTER_CROP);
				imageview_.setPadding(8, 8, 8, 8);

				isHaveCapture = true;
				String fileName = savePhoto();
				// savePhoto may return null, which is still added; delete skips null entries.
				takePhotoList.add(fileName);
			}
			dismissProgressDialog();
			try {
				camera.startPreview();
			} catch (Exception e) {
			}
			tackPhoto.setEnabled(true);
			if (orientationListener != null) {
				if (orientationListener.canDetectOrientation()) {
					orientationListener.enable();
				}
			}
			
		}

	};

	/**
	 * Releases camera, orientation listener and bitmaps; it can run more than once, because each
	 * field is checked and then set to null, and onDestroy runs it again after cancel or use.
	 */
	private void clear() {
		if (null != camera) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
			}
		}
		camera = null;

		if (orientationListener != null) {
			orientationListener.disable();
		}
		orientationListener = null;

		// The image views are cleared before recycling so none of them draws a recycled bitmap;
		// only the bitmap held last in rotatebitmap is recycled.
		if(rotatebitmap != null) {
			imageview_.setImageDrawable(null);
			switchCamera.setImageDrawable(null);
			switchFlash.setImageDrawable(null);
			rotatebitmap.recycle();
		}
		rotatebitmap = null;

        if(photoBitmap != null) {
        	photoBitmap.recycle();
        }
        photoBitmap = null;
	}

	// 选择宽高比与目标最接近、高度差最小的预览尺寸
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w,
			int h) {
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		// With no size list the result is null, and openCamera keeps the current target size.
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = h;
		// 适配尺寸
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		// 如果符合规则的预览尺寸为空
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		return optimalSize;
	}

	/**
	 * Returns the caller's own intent with the dir extra added, so the extras it was started with
	 * go back as well.
	 */
	private void cameraBack() {
		getIntent().putExtra("dir", rootPath);
		setResult(RESULT_OK, getIntent());
	}

	/**
	 * Same as cancel: this session's pictures are deleted and the camera released before the
	 * default back handling finishes the activity.
	 */
	public void onBackPressed() {
		delete();
		clear();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Releases the camera and bitmaps on every destroy, whichever path led there.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
	}

	/**
	 * Shows a thumbnail of the last _CAMERA file in FileWrapper order, after the preview screen
	 * reports a selection; isHaveCapture becomes true once any file exists, even if decoding
	 * fails.
	 */
	private void showLastphoto() {

		File viewdir = new File(rootPath);
		if (viewdir.exists()) {
			File[] filelist = viewdir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.contains("_CAMERA");
				}
			});
			if (filelist.length > 0) {
				FileWrapper[] filewrappers = new FileWrapper[filelist.length];
				for (int i = 0; i < filelist.length; i++) {
					filewrappers[i] = new FileWrapper(filelist[i]);
				}

				Arrays.sort(filewrappers);

				for (int i = 0; i < filelist.length; i++) {
					filelist[i] = filewrappers[i].getFile();
				}
				String path = filelist[filelist.length - 1].getAbsolutePath();
				Options opts = new Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				// Bounds are read first, then PhotoUpUtils picks a sample size from them with the
				// arguments -1 and 10000.
				opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1,
						10000);
				opts.inJustDecodeBounds = false;
				try {
					// The stream is closed in finally whether or not decoding succeeds; a failure
					// leaves photoBitmap as it was.
					FileInputStream fis = new FileInputStream(path);
					try {
						photoBitmap = BitmapFactory.decodeFileDescriptor(
								fis.getFD(), null, opts);
					} finally {
						fis.close();
					}
				} catch (Exception e3) {
				}
				rotatebitmap = ThumbnailUtils
						.extractThumbnail(photoBitmap, 100, 100);
				Matrix matrix2 = new Matrix();
				matrix2.postRotate(-currentOrientation);
				if (rotatebitmap != null) {
					rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0,
							rotatebitmap.getWidth(), rotatebitmap.getHeight(),
							matrix2, true);

					cancle.setVisibility(View.GONE);
					usePhoto.setVisibility(View.VISIBLE);
					imageview_.setVisibility(View.VISIBLE);

					imageview_.setImageBitmap(rotatebitmap);
					imageview_.setScaleType(ScaleType.CENTER_CROP);
					imageview_.setPadding(8, 8, 8, 8);
				}

				isHaveCapture = true;
			}
		}
	}

	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector gestureDetector; // 控制拍照时点击聚焦的。
	private Bitmap photoBitmap; // 拍照返回的
	/**
	 * Shared scratch bitmap for rotated icons and the thumbnail; clear recycles whichever bitmap
	 * it holds last.
	 */
	private Bitmap rotatebitmap;

	/**
	 * Turns pinch gestures into seek bar steps, which zoom through onProgressChanged.
	 */
	public class myScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {
		// 当触屏的时候两个手指按下的时候会触发这个函数

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		// 当触屏的时候两个手指滑动的时候会触发这个函数
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = detector.getScaleFactor();// 获得缩放倍数
			int progress = photo_seekBar.getProgress();
			// Spreading by 1.05 adds (int) 2.1 = 2; pinching by 0.95 subtracts (int) 2.85 = 2; a
			// factor of exactly 1 subtracts 3.
			if (scale > 1.0f) {
				progress += (int) (2 * scale);
			} else {
				progress -= (int) (3 * scale);
			}
			if (progress < 0)
				progress = 0;
			if (progress > 100)
				progress = 100;
			photo_seekBar.setProgress(progress);
			// Returning false tells the detector the event was not handled, so the scale factor
			// keeps accumulating from the last handled event.
			return false;
		}

		// 当触屏的时候两个手指松开的时候会触发这个函数
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	/**
	 * Only single taps do anything: they request autofocus, and the other callbacks return false.
	 */
	public class myGestureListener implements OnGestureListener {

		// 当手指第一次触及屏幕时就会触发这个函数
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		// 当用户手指在屏幕上迅速移动，并松开的时候（类似于投掷飞镖时的手势）会触发这个函数。
		// e1：按下的时候的事件
		// e2:松开时的事件
		// velocityX:X轴上的移动速度，像素/秒
		// velocityY:Y轴上的移动速度，像素/秒
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		// 动作手势长按屏幕时触发的函数
		@Override
		public void onLongPress(MotionEvent e) {
		}

		// 在屏幕上拖动时触发的函数
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		// 用于手指在屏幕上按下的时候,短时间会触发这个函数
		@Override
		public void onShowPress(MotionEvent e) {
		}

		// 用于手指抬起时，同时没有发生拖动跟长按屏幕的时候，单击会触发onSingleTapUp事件，双击会触发onDoubleTap事件
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Focus is requested only with an open camera; any error from the request is ignored.
			if (camera != null) {
				try {
					setAutoFocus();
				} catch (Exception e1) {
				}
			}
			return false;
		}

	}

	/**
	 * Feeds every touch to both detectors and consumes it, so the surface gets no other touch
	 * handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		mScaleGestureDetector.onTouchEvent(event);
		return true;
	}

	// 对焦
	private void setAutoFocus() {
		// Requests one autofocus with no callback, only when auto focus is listed as supported; it
		// does not change the focus mode. Callers must hold a non-null camera.
		Camera.Parameters parameters = camera.getParameters();
		// 首先判断是否支持对焦功能。
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (null != focusModes
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			camera.autoFocus(null);
		}
	}

	/**
	 * Snaps sensor degrees to quarter turns and redraws the icons only when the snapped value
	 * changes.
	 */
	private class MyOrientationEventListener extends OrientationEventListener {
		// rate 为传感器采样速率

		public MyOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (ORIENTATION_UNKNOWN == orientation) {
				return;
			}

			// For example 100 degrees gives 90 and 320 gives 0.
			if (orientation >= 315 || orientation < 45) {
				currentOrientation = 0;
			} else if (orientation >= 45 && orientation < 135) {
				currentOrientation = 90;
			} else if (orientation >= 135 && orientation < 225) {
				currentOrientation = 180;
			} else if (orientation >= 225 && orientation < 315) {
				currentOrientation = 270;
			}
			// API 11-13 上将 0 度记为 360 度
			if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 14
					&& currentOrientation == 0) {
				currentOrientation = 360;
			}

			// showingOrientation is updated after rotateImage, and the picture callbacks use it to
			// rotate the captured picture.
			if (showingOrientation != currentOrientation) {
				rotateImage();
				// 重新设置
				showingOrientation = currentOrientation;
			}

		}

		/**
		 * Redraws the camera-switch and flash icons rotated by -currentOrientation, and the
		 * thumbnail from photoBitmap when a picture was taken this session; any exception is
		 * logged.
		 */
		private void rotateImage() {
			try {
				Resources res1 = getResources();
				Matrix matrix = new Matrix();
				matrix.postRotate(-currentOrientation);

				rotatebitmap = BitmapFactory.decodeResource(res1,
						R.drawable.photo_camera_switch);
				int width = rotatebitmap.getWidth();
				int height = rotatebitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width,
						height, matrix, true);
				switchCamera.setImageBitmap(rotatebitmap);
				if (flashType.equals(CameraType.FLSAH_AUTO)) {
					rotatebitmap = BitmapFactory.decodeResource(res1,
							R.drawable.photo_flash_switch_auto);
				} else if (flashType.equals(CameraType.FLSAH_ON)) {
					rotatebitmap = BitmapFactory.decodeResource(res1,
							R.drawable.photo_flash_switch_on);
				} else if (flashType.equals(CameraType.FLSAH_OFF)) {
					rotatebitmap = BitmapFactory.decodeResource(res1,
							R.drawable.photo_flash_switch_off);
				}else{
					rotatebitmap = BitmapFactory.decodeResource(res1,
						R.drawable.photo_flash_switch_auto);
				}
				width = rotatebitmap.getWidth();
				height = rotatebitmap.getHeight();
				rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width,
						height, matrix, true);
				switchFlash.setImageBitmap(rotatebitmap);

				// Without a capture the thumbnail stays hidden; with one it is rebuilt only when
				// isHaveTakePhoto is set.
				if (!isHaveCapture) {
					imageview_.setVisibility(View.GONE);
				} else {
					if (isHaveTakePhoto) {
						imageview_.setVisibility(View.VISIBLE);
						rotatebitmap = ThumbnailUtils.extractThumbnail(
								photoBitmap, 100, 100);
						width = rotatebitmap.getWidth();
						height = rotatebitmap.getHeight();
						rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0,
								width, height, matrix, true);
						imageview_.setImageBitmap(rotatebitmap);
					}
				}
			} catch (Exception e) {
				Log.e("旋转图片异常=" + e.getMessage());
			}
		}
	}

	/**
	 * 查找前置及后置摄像头的编号，使用反射方法
	 */
	private void findFrontCamera() {
		// obj stays 0 when the method is missing or fails, so Count falls back to 0 and neither
		// index is set.
		Object obj = 0;

		int Count = 0;

		// getNumberOfCameras and getCameraInfo need API 9; older versions leave both indexes at
		// -1.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			try {
				Method[] ms = Camera.class.getMethods();
				for (Method m : ms) {
					String methodname = m.getName();
					if (!methodname.equals("getNumberOfCameras") || m.getParameterTypes().length != 0) {
						continue;
					}
					try {
						// The method is static, so the object given as receiver is ignored.
						obj = m.invoke(m);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			} catch (SecurityException e1) {
				e1.printStackTrace();
			}
			// Converts the reflected count with 0 as the fallback value.
			Count = Utils.parseObjToInt(obj, 0);
			// 判断是否有前、后置摄像头
			try {

				Class objClass = null;

				objClass = Class.forName("android.hardware.Camera");
				// 反射 创建对象
				for (int camIndex = 0; camIndex < Count; ++camIndex) {
					Method[] ms1 = Camera.class.getMethods();
					for (Method m1 : ms1) {
						String methodname1 = m1.getName();
						if (!methodname1.equals("getCameraInfo") || m1.getParameterTypes().length != 2) {
							continue;
						}

						Object cameraInfo = Class.forName(
								"android.hardware.Camera$CameraInfo")
								.getConstructor().newInstance();
						m1.invoke(objClass, camIndex, cameraInfo);

						Class objClass1 = cameraInfo.getClass();
						objClass = Class.forName("android.hardware.Camera$CameraInfo");
						// 获得 CAMERA_FACING_FRONT 的值
						int frontValue = objClass
								.getField("CAMERA_FACING_FRONT")
								.getInt(null);
						Field filed = objClass1.getField("facing");
						int faceValue = filed.getInt(cameraInfo);
						// 根据反射出来的值进行判断
						if (faceValue == frontValue) {
							frontIndex = camIndex;
						}
						int backValue = (Integer) objClass
								.getField("CAMERA_FACING_BACK").get(null);
						if (faceValue == backValue) {
							backIndex = camIndex;
						}
					}

				}

			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 显示提醒 对话框
	 * 
	 * @param message
	 */
	private void showProgressDialogWithMessage(String message) {
		// One dialog is reused while it exists; show is skipped if it is already visible, and only
		// the message is updated.
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}

	/**
	 * The reference is dropped after dismiss, so the next save creates a new dialog.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
