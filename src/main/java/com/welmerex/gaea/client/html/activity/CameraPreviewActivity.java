/*
 * Shows the photos passed in the launching intent as a full-screen swipeable pager, lets the user
 * toggle which ones are selected, and hands the outcome back as the activity result. onCreate
 * reads the "from" mode string and the extras, then a background thread builds imageList from the
 * path maps. A main-thread Handler then installs the ImageAdapter, jumps to the start position and
 * dismisses the progress dialog. Each page change updates the counter and select icon and, after a
 * half-second settle delay, runs addImage, which frees decoded bitmaps away from the current page
 * and decodes its neighbours through ImageManager's static cache. back() and confirm() build the
 * same result but with different result codes, and in camera mode they first delete the files of
 * unselected photos.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.custom.login.http.CustomLoginHttpManager;
import com.welmerex.dailyreport.http.DailyReportHttpManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wellavan.lightapp.im.gallery.util.Constants;
import com.wellavan.lightapp.view.photopreview.PhotoPreviewViewPager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * setupViews registers this activity as the pager's page-change listener, which drives
 * onPageSelected; onItemSelected repeats the same page logic.
 */
public class CameraPreviewActivity extends Activity implements AdapterView.OnItemSelectedListener,ViewPager.OnPageChangeListener{
	/**
	 * Result code set by confirm(), while back() uses RESULT_OK, so the caller can tell the two
	 * exits apart.
	 */
	public static final int CONFIRM_RESULTCODE = 100;
	/**
	 * String flags kept in ImageMessage.isNull: ISTRUE means no decoded bitmap is held, ISFALSE
	 * means the image field holds one.
	 */
	public static String ISFALSE="ISFALSE";
	public static String ISTRUE="ISTRUE";
	/**
	 * Mode read from the "from" extra. It is static so ImageManager's static getImage can read it,
	 * which also means the most recently created instance sets it for all.
	 */
	private static String fromPage;
	/**
	 * Static bar views, shown and hidden by photo taps in ImageAdapter.
	 */
	public static FrameLayout gallery_topbar ,gallery_bottom ;
	/**
	 * Ids of the currently selected photos, changed in place by the select icon and returned to
	 * the caller; set only in the album, camera and cm_cameratext modes.
	 */
	private ArrayList<String> selectedList;
	private static String EMBED="embed";
	private static String ALBUM="album";
	private static String CAMERA="camera";
	private static String DAILY_MAIN="daily_main";
	private static String CMCAMERATEXT="cm_cameratext";
	/**
	 * Read only in cm_cameratext mode, where it defaults to true if the extra is absent; false
	 * makes the preview read-only.
	 */
	private boolean isEdit;
	private TextView confirm;
	/**
	 * When true, only photos whose ids are already in selectedList are shown.
	 */
	private boolean viewSelect;
	private ImageView selectImage,backImage;
	/**
	 * Each map supplies an "image_id" and a "path" key; the order of the maps is the page order.
	 */
	ArrayList<HashMap<String,String>> pathList;
	public static boolean barvisibility = true;
    /**
     * True while the top and bottom bars are visible; each photo tap flips it.
     */
    private boolean BARVISIABLE=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_preview);
		// A missing extras bundle throws here and is swallowed, leaving fromPage with its previous
		// static value.
		try{
			fromPage=this.getIntent().getExtras().getString("from");
		}catch(Exception e){
			
		}
		// The mode decides which extra fills selectedList; in any other mode selectedList stays
		// null.
		if(ALBUM.equals(fromPage)){
			selectedList = getIntent().getStringArrayListExtra("selectedList");//从拍照页面还是从查看已选的点进来的
			viewSelect = getIntent().getBooleanExtra("viewSelect",false);
		}
		if(CAMERA.equals(fromPage)){
			selectedList = getIntent().getStringArrayListExtra("idList");
		}
		if(CMCAMERATEXT.equals(fromPage)){
			selectedList = getIntent().getStringArrayListExtra("idList");
			isEdit=getIntent().getBooleanExtra("isedit",true);
		}
		//传入的初始位置
		selectedPosition = getIntent().getIntExtra("position", 0);
		//拿到所有的图片数据
		pathList = (ArrayList<HashMap<String,String>>)getIntent().getSerializableExtra("photolist");
		// Views must be looked up before the handler below runs, because it uses gallery,
		// gallery_total and selectImage.
		setupViews();
		// Shows dialog 0 built by onCreateDialog; the handler removes it once the list is ready.
		showDialog(0);
		// Created on the main thread, so handleMessage runs on the UI thread after the loader
		// thread below posts its message.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				imageAdapter = new ImageAdapter(CameraPreviewActivity.this);
				gallery.setAdapter(imageAdapter);
				if(selectedPosition>=0){
					gallery.setCurrentItem(selectedPosition);
				}
				// Integer addition happens before string concatenation, so start position 2 of 5
				// photos shows "3/5".
				gallery_total.setText(selectedPosition+1+"/"+imageList.size());
				if(selectedList!=null&&!imageList.isEmpty()){
					//第一次进来时刷新选中状态
					if(selectedList.contains(imageList.get(gallery.getCurrentItem()).id)){
						selectImage.setImageResource(R.drawable.photo_album_selected);
					}else{
						selectImage.setImageResource(R.drawable.photo_album_noselect);
					}
				}
				// dismissDialog throws IllegalArgumentException when no dialog with that id was
				// shown, and that case is ignored here.
				try{
					dismissDialog(0);
					removeDialog(0);
				}catch(IllegalArgumentException e){
				}
			}

		};
		// Builds the list off the UI thread, assigns the imageList field, then signals the
		// handler.
		new Thread() {
			@Override
			public void run() {
				if (viewSelect) {
					imageList = getSelectedImageMessage();
				}else{
					imageList = getAllImageMessage();
				}
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	private void setupViews() {
		gallery_topbar = (FrameLayout)findViewById(R.id.gallery_topbar);
		gallery_bottom = (FrameLayout)findViewById(R.id.gallery_bottom);
		selectImage=(ImageView) findViewById(R.id.selectimage);
		// In album mode a tap toggles the current page's id in selectedList and swaps the icon to
		// match.
		if(ALBUM.equals(fromPage)){
			selectImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						if(selectedList.contains(imageList.get(toShowIndex).id)){//已经被选中
							selectedList.remove(imageList.get(toShowIndex).id);
							selectImage.setImageResource(R.drawable.photo_album_noselect);
						}else{
							selectedList.add(imageList.get(toShowIndex).id);
							selectImage.setImageResource(R.drawable.photo_album_selected);
						}
				}
			});
		}else{
			if (CAMERA.equals(fromPage)) {
				selectImage.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Taps are ignored when toShowIndex lies beyond the photos passed in.
						if(pathList!=null&&pathList.size()>toShowIndex){
							if(selectedList.contains(imageList.get(toShowIndex).id)){
								selectedList.remove(imageList.get(toShowIndex).id);
								selectImage.setImageResource(R.drawable.photo_album_noselect);
							}else{
								selectedList.add(imageList.get(toShowIndex).id);
								selectImage.setImageResource(R.drawable.photo_album_selected);
							}
						}
					}
				});
			}else if (CMCAMERATEXT.equals(fromPage)) {
				if(isEdit){
					selectImage.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if(pathList!=null&&pathList.size()>toShowIndex){
								if(selectedList.contains(imageList.get(toShowIndex).id)){
									selectedList.remove(imageList.get(toShowIndex).id);
									selectImage.setImageResource(R.drawable.photo_album_noselect);
								}else{
									selectedList.add(imageList.get(toShowIndex).id);
									selectImage.setImageResource(R.drawable.photo_album_selected);
								}
							}
						}
					});
				}else{
					selectImage.setVisibility(View.GONE);
					gallery_bottom.setVisibility(View.GONE);
				}
			}else if (EMBED.equals(fromPage)) {
				selectImage.setVisibility(View.GONE);
				gallery_bottom.setVisibility(View.GONE);
			}else if (DAILY_MAIN.equals(fromPage)) {
				selectImage.setVisibility(View.GONE);
				gallery_bottom.setVisibility(View.GONE);
			}
		}
		backImage=(ImageView) findViewById(R.id.preview_back);
		backImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
		
		// Registering this activity as the listener is what routes page changes to onPageSelected.
		gallery = (PhotoPreviewViewPager) findViewById(R.id.viewpager);
		gallery.setOnPageChangeListener(this);
		gallery_total =(TextView) findViewById(R.id.gallery_total);
	}
	/**
	 * Works on a window of the current page and its two neighbours, taken around toShowIndex,
	 * which both callers also pass as index. For 5 photos, toShowIndex 0 gives 0..1 and
	 * toShowIndex 4 gives 3..4. Bitmaps outside the window are freed first, then each index in the
	 * window is decoded on a 3-thread pool. shutdown lets queued tasks finish but accepts no new
	 * ones.
	 */
	public void addImage(final int index) {
		int start = toShowIndex-1;
		int end = toShowIndex+1;
		if(start<0)
			start=0;
		if(end>=imageList.size())
			end=imageList.size()-1;
		imageList = ImageManager.clearImage(imageList,start, end);
		ExecutorService pool = Executors.newFixedThreadPool(3);
		for(int i=start;i<=end;i++){
			Thread t1 = new MyThread(i);
			pool.execute(t1);
		}
		pool.shutdown();
	}
	/**
	 * MyThread runs on pool threads, so the adapter is notified through the UI thread.
	 */
	private void refreshAdapter(){
		runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				imageAdapter.notifyDataSetChanged();
			}});
	}

	/**
	 * One ImageMessage per path map, each marked ISTRUE because no bitmap is decoded yet; a null
	 * pathList gives an empty list.
	 */
	public ArrayList<ImageMessage> getAllImageMessage(){
		ArrayList<ImageMessage> imageList = new ArrayList<ImageMessage>();
        for(int i=0;pathList!=null&&i<pathList.size();i++){
			ImageMessage im = new ImageMessage();
			im.setId(pathList.get(i).get("image_id"));
			im.setPath(pathList.get(i).get("path"));
			im.setIsNull(ISTRUE);
			imageList.add(im);
		}		
		return imageList;		
	}
	
	/**
	 * Keeps pathList order and drops photos whose id is not in selectedList, so it needs
	 * selectedList set, as album mode does.
	 */
	public ArrayList<ImageMessage> getSelectedImageMessage(){
		ArrayList<ImageMessage> imageList = new ArrayList<ImageMessage>();
        for(int i=0;pathList!=null&&i<pathList.size();i++){
        	ImageMessage im = new ImageMessage();			
			if(selectedList.contains(pathList.get(i).get("image_id"))){
				im.setId(pathList.get(i).get("image_id"));
				im.setPath(pathList.get(i).get("path"));
				im.setIsNull(ISTRUE);
				imageList.add(im);
			}
        }
		return imageList;		
	}	

	
	/**
	 * Per-photo record. It does not override equals or hashCode, so loadingMap keys by object
	 * identity, and MyThread and clearImage also lock on each instance.
	 */
	class ImageMessage implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;
		public String path;
		public String isNull;
		public Bitmap image;
		public String getIsNull() {
			return isNull;
		}
		public void setIsNull(String isNull) {
			this.isNull = isNull;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public Bitmap getImage() {
			return image;
		}
		public void setImage(Bitmap image) {
			this.image = image;
		}
		public long getSerialVersionUID() {
			return serialVersionUID;
		}		
	}
	
	/**
	 * Milliseconds a page must stay selected before its neighbourhood is loaded.
	 */
	private static final int TIME_OUT_DISPLAY = 500;
	private Handler mHandler;
	/**
	 * Replaced as a whole by the loader thread and read by the adapter, pool threads and
	 * onDestroy.
	 */
	ArrayList<ImageMessage> imageList = new ArrayList<ImageMessage>();
	/**
	 * Marks messages being decoded so two pool tasks never decode the same photo at once.
	 */
	private final ConcurrentHashMap<ImageMessage,Boolean> loadingMap = new ConcurrentHashMap<ImageMessage,Boolean>();
	/**
	 * Page whose neighbourhood was last loaded; MyThread keeps a decoded bitmap only within one
	 * page of it.
	 */
	int showingIndex=0;
	private int toShowIndex=0;
	private PhotoPreviewViewPager gallery;
	private TextView gallery_total;
	ImageAdapter imageAdapter;
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在扫描中...，请稍候！");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		return dialog;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(position>=0){

			toShowIndex = position;
			final android.os.Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(showingIndex!=toShowIndex){
						showingIndex = toShowIndex;
						//load and remove
						if(imageList!=null&&toShowIndex<imageList.size()){
							addImage(toShowIndex);
						}
					}
				}
			};
			Thread checkChange = new Thread() {//开新线程用
				@Override
				public void run() {
					int myIndex = toShowIndex;
					try {
						sleep(TIME_OUT_DISPLAY);
						if (myIndex == toShowIndex) {
							handler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			checkChange.start();
			gallery_total.setText(toShowIndex+1+"/"+imageList.size());
			if(ALBUM.equals(fromPage)){
				if(selectedList.contains(imageList.get(toShowIndex).id)){
					selectImage.setImageResource(R.drawable.photo_album_selected);
				}else{
					selectImage.setImageResource(R.drawable.photo_album_noselect);
				}
			}else if(CAMERA.equals(fromPage)){
				if(selectedList.contains(imageList.get(toShowIndex).id)){
					selectImage.setImageResource(R.drawable.photo_album_selected);
				}else{
					selectImage.setImageResource(R.drawable.photo_album_noselect);
				}
			}else if(CMCAMERATEXT.equals(fromPage)){
				if(selectedList.contains(imageList.get(toShowIndex).id)){
					selectImage.setImageResource(R.drawable.photo_album_selected);
				}else{
					selectImage.setImageResource(R.drawable.photo_album_noselect);
				}
			}
		}
	}
	private int selectedPosition = 0;	
	
	/**
	 * Decodes the bitmap for one index of imageList; submitted to the pool as a Runnable.
	 */
	class MyThread extends Thread {
		int index;
		public MyThread(int index){
			this.index = index;
		}
		public void run() {
			if(imageList!=null){
				ImageMessage mess = imageList.get(index);
				// Proceeds only if the photo has no bitmap yet and putIfAbsent returns null,
				// meaning this task is the first to claim it.
				if(mess!=null&&mess.getIsNull().equals(ISTRUE)&&loadingMap.putIfAbsent(mess, Boolean.TRUE)==null){
					Bitmap bitmap = ImageManager.getImage(mess.getPath());
					// Same lock that clearImage takes, so the check-and-store here cannot
					// interleave with clearing. If the user moved on during decoding, the result
					// is freed instead: index 3 with showingIndex now 6 gives |3-6| = 3 > 1.
					synchronized(mess){
						if(mess.getIsNull().equals(ISTRUE)&&Math.abs(index-showingIndex)<=1){
							mess.setImage(bitmap);
							mess.setIsNull(ISFALSE);
						}else{
							ImageManager.clearBitmap(mess.getPath());
						}
					}
					// Releases the claim so a later pass can decode this photo again after it is
					// cleared.
					loadingMap.remove(mess);
				}
				refreshAdapter();
			}
		}
	}
	/**
	 * Static bitmap cache keyed by the path string from imageList, shared by every instance of the
	 * activity.
	 */
	static class ImageManager{
		static int index = 0;
		public static ConcurrentHashMap<String,Bitmap> imageMap = new ConcurrentHashMap<String,Bitmap>();	
		public static String ISFALSE="ISFALSE";
		public static String ISTRUE="ISTRUE";
		/**
		 * Case-insensitive extension check: "a.JPG" gives "jpg" and true. A name with no dot
		 * compares the whole lowercased name.
		 */
		public static boolean getImageFile(String fName) {
			boolean re;
			String end = fName.substring(fName.lastIndexOf(".") + 1,
					fName.length()).toLowerCase();
			if (end.equals("jpg") || end.equals("gif")
					|| end.equals("png") || end.equals("jpeg")
					|| end.equals("bmp")) {
				re = true;
			} else {
				re = false;
			}
			return re;
		}
		public static Bitmap getImage(String fileName){
			File file = null;
			if(DAILY_MAIN.equals(fromPage)){
				String path = EventObj.IMG_CACHEDIR;
				String keyurl = Utils.md5(fileName);
				String tempPath = path + keyurl;
				file = new File(tempPath);
				if(!file.exists()){
					boolean issuccess = DailyReportHttpManager.getImageFromUrl(fileName, keyurl, tempPath);
					if(!issuccess){
						return null;
					}
				}
			} else if(CMCAMERATEXT.equals(fromPage)) {
				String desPath = fileName;
				if (desPath.startsWith("http://")) {
					//下载
					desPath = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/" +  Utils.md5(fileName);
					File dstFile = new File(desPath);
					if (!dstFile.exists()) {
						boolean issuccess = CustomLoginHttpManager.getImageFromUrl(fileName, desPath);
						if(!issuccess){
							return null;
						}
					}
				}
				file = new File(desPath);
			} else {
				file = new File(fileName);
			}
			Bitmap bitmap = null;
			try {
				// Decodes to fit the screen size and caches it under the original fileName, so
				// clearBitmap(getPath()) finds the entry; any exception yields null.
				bitmap = PhotoUpUtils.getBitmapByPath(file.getAbsolutePath(), Global.screenWidth_, Global.screenHeight_);
				addImage(fileName,bitmap);
			} catch (Exception e) {
				bitmap = null;
			}
			return bitmap;
		}
		/**
		 * Replaces any earlier bitmap under the same key without recycling it.
		 */
		public static void addImage(String uri,Bitmap bitmap){
			imageMap.put(uri.toString(), bitmap);
		}
		
		/**
		 * Recycles and drops the cached bitmap; does nothing if the path is not cached.
		 */
		private static void clearBitmap(String uri){
			if(imageMap.get(uri) != null){
				System.out.println("remove image:"+uri);
				imageMap.get(uri).recycle();
				imageMap.remove(uri);
			}
		}
		/**
		 * Acts only when the window lies inside the list. Every item outside start..end that holds
		 * a bitmap is reset to ISTRUE and its bitmap freed, so with 6 items and window 2..4 items
		 * 0, 1 and 5 are cleared. Returns the same list instance.
		 */
		public static ArrayList<ImageMessage> clearImage(ArrayList<ImageMessage> imageList,int start,int end){
			if(start>=0&&end<imageList.size()){
				for(int i=0;i<start;i++){
					synchronized(imageList.get(i)){
					if(imageList.get(i).getIsNull().equals(ISFALSE)){
						imageList.get(i).setIsNull(ISTRUE);
						clearBitmap(imageList.get(i).getPath().toString());
						imageList.get(i).setImage(null);
					}
					}
				}
				for(int i=end+1;i<imageList.size();i++){
					synchronized(imageList.get(i)){
					if(imageList.get(i).getIsNull().equals(ISFALSE)){
						imageList.get(i).setIsNull(ISTRUE);
						clearBitmap(imageList.get(i).getPath().toString());
						imageList.get(i).setImage(null);
					}
					}
				}
			}
			return imageList;
		}
	}
	/**
	 * Frees the cached bitmap of each listed photo, then empties and nulls both lists, so pool
	 * tasks that check imageList afterwards do nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < imageList.size(); i++) {
			try {
				ImageManager.clearBitmap(imageList.get(i).getPath());
			} catch (ArrayIndexOutOfBoundsException ex){}
		}
		if (pathList != null) {
			pathList.clear();
			pathList = null;
		}
		if (imageList != null) {
			imageList.clear();
			imageList = null;
		}
	}
	
	/**
	 * Sends the back key through back() so a result is set before finishing, and reports the key
	 * as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	/**
	 * Reuses the launching intent as the result. Album mode returns selectedList. Camera mode
	 * deletes the files of unselected photos and reports how many stay selected. cm_cameratext
	 * mode returns the unselected paths as "removeList". Other modes finish without setting a
	 * result.
	 */
	private void back(){
		if(ALBUM.equals(fromPage)){
			Intent intent = getIntent();
			intent.putStringArrayListExtra("selectedList", selectedList);
			setResult (RESULT_OK, intent);
		}else if(CAMERA.equals(fromPage)){
			for(int i=0;i<pathList.size();i++){
				if(!selectedList.contains(pathList.get(i).get("image_id"))){//没有被选中
					String path = pathList.get(i).get("path");
					if (path != null && path.length() > 0) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
			Intent intent = getIntent();
			intent.putExtra("isrefresh", true);
			intent.putExtra("selectedListNum", selectedList.size());
			setResult (RESULT_OK, intent);
		}else if(CMCAMERATEXT.equals(fromPage)) {
			Intent intent = getIntent();
			ArrayList<String> removeList = new ArrayList<String>();
			for (int i = 0; i < pathList.size(); i++) {
				if (!selectedList.contains(pathList.get(i).get("image_id"))) {//没有被选中
					String path = pathList.get(i).get("path");
					removeList.add(path);
				}
			}
			intent.putExtra("removeList", removeList);
			setResult (RESULT_OK, intent);
		}
		CameraPreviewActivity.this.finish();
	}
	/**
	 * Same per-mode handling as back(), but with CONFIRM_RESULTCODE.
	 */
	private void confirm(){
		if(ALBUM.equals(fromPage)){
			Intent intent = getIntent();
			intent.putStringArrayListExtra("selectedList", selectedList);
			setResult (CONFIRM_RESULTCODE, intent);
		}else if(CAMERA.equals(fromPage)){
			for(int i=0;i<pathList.size();i++){
				if(!selectedList.contains(pathList.get(i).get("image_id"))){//没有被选中
					String path = pathList.get(i).get("path");
					if (path != null && path.length() > 0) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
			Intent intent = getIntent();
			intent.putExtra("isrefresh", true);
			intent.putExtra("selectedListNum", selectedList.size());
			setResult (CONFIRM_RESULTCODE, intent);
		}else if(CMCAMERATEXT.equals(fromPage)) {
			Intent intent = getIntent();
			ArrayList<String> removeList = new ArrayList<String>();
			for (int i = 0; i < pathList.size(); i++) {
				if (!selectedList.contains(pathList.get(i).get("image_id"))) {//没有被选中
					String path = pathList.get(i).get("path");
					removeList.add(path);
				}
			}
			intent.putExtra("removeList", removeList);
			setResult (CONFIRM_RESULTCODE, intent);
		}
		CameraPreviewActivity.this.finish();
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Builds pager pages straight from the activity's imageList; the images shown come from the
	 * shared image loader, not from ImageMessage.image.
	 */
	public class ImageAdapter extends PagerAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		
		
		public ImageAdapter(Context c){
			this.mContext = c;
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			// A null list, as after onDestroy, reports zero pages.
			return imageList != null ? imageList.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching, then added at position 0 below, so the layout becomes
			// the page key.
			View imageLayout = inflater.inflate(R.layout.camerapreview_pager_item, view, false);
			assert imageLayout != null;
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.camerapreview_pager_item_iv);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.camerapreview_pager_item_pb);
			// Each tap toggles the top bar. The bottom bar is toggled in album and camera modes
			// and in editable cm_cameratext mode, and stays hidden in the modes where setupViews
			// hid it.
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					/**
					 * 单击的屏幕处理
					 */
		        	if(BARVISIABLE){
		        		gallery_topbar.setVisibility(View.GONE);
						if(EMBED.equals(fromPage) || CMCAMERATEXT.equals(fromPage) || DAILY_MAIN.equals(fromPage)){
							if(CMCAMERATEXT.equals(fromPage) && isEdit){
								gallery_bottom.setVisibility(View.GONE);
							}
						}else{
							gallery_bottom.setVisibility(View.GONE);
						}
		        		BARVISIABLE=false;
				        }else{
				        	gallery_topbar.setVisibility(View.VISIBLE);
				        	if(EMBED.equals(fromPage) || CMCAMERATEXT.equals(fromPage) || DAILY_MAIN.equals(fromPage)){
				        		if(CMCAMERATEXT.equals(fromPage) && isEdit){
				        			gallery_bottom.setVisibility(View.VISIBLE);
				        		}
				        	}else{
				        		gallery_bottom.setVisibility(View.VISIBLE);
				        	}
				        	BARVISIABLE=true;
				        }
					
				}
			});
			Constants.imageLoader.displayImage((imageList.get(position).getPath().startsWith("http://"))?imageList.get(position).getPath():"file://" + imageList.get(position).getPath(), imageView, Constants.image_display_options, new SimpleImageLoadingListener() {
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
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity of the view and the key
			// object decides the match.
			return view.equals(object);
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	/**
	 * Debounces page changes. Each change starts a thread that sleeps 500 ms and signals only if
	 * the page is unchanged. When swiping 3 to 4 to 5 quickly, the thread for 4 sees 5 and stays
	 * silent, while the thread for 5 fires and loads around 5.
	 */
	@Override
	public void onPageSelected(int position) {
		if(position>=0){
			toShowIndex = position;
			// Built on the UI thread, so addImage starts from the main thread.
			final android.os.Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Because showingIndex starts at 0, settling on page 0 runs no load until
					// another page has been shown.
					if(showingIndex!=toShowIndex){
						showingIndex = toShowIndex;
						//load and remove
						if(imageList!=null&&toShowIndex<imageList.size()){
							addImage(toShowIndex);
						}
					}
				}
			};
			Thread checkChange = new Thread() {//开新线程用
				@Override
				public void run() {
					int myIndex = toShowIndex;
					try {
						sleep(TIME_OUT_DISPLAY);
						if (myIndex == toShowIndex) {
							handler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			checkChange.start();
			// Updates the counter at once, without waiting for the debounce, for example "6/9" for
			// position 5 of 9.
			gallery_total.setText(toShowIndex+1+"/"+imageList.size());
			if(ALBUM.equals(fromPage)){
				if(selectedList.contains(imageList.get(toShowIndex).id)){
					selectImage.setImageResource(R.drawable.photo_album_selected);
				}else{
					selectImage.setImageResource(R.drawable.photo_album_noselect);
				}
			}else if(CAMERA.equals(fromPage)){
				if(selectedList.contains(imageList.get(toShowIndex).id)){
					selectImage.setImageResource(R.drawable.photo_album_selected);
				}else{
					selectImage.setImageResource(R.drawable.photo_album_noselect);
				}
			}else if(CMCAMERATEXT.equals(fromPage)){
				if(selectedList.contains(imageList.get(toShowIndex).id)){
					selectImage.setImageResource(R.drawable.photo_album_selected);
				}else{
					selectImage.setImageResource(R.drawable.photo_album_noselect);
				}
			}			
		}
	}
}
