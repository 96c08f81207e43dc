/*
 * A form widget that shows photos as a grid of thumbnails and lets the user add, preview and
 * delete them. The photos come from two sources: remote entries parsed from a comma-separated
 * value, and image files found in a local camera directory. setPicUrl should run before setValue
 * so remote names get their prefix. setValue and setPhotos rebuild photoPaths, which the inner
 * adapter copies into its own list along with a "noimage" add-placeholder. removeList and the
 * delete buttons then edit netPhotos, photoPaths and that adapter list together. getValue
 * serializes the photos back to a string, and the insertUpload methods queue every file in the
 * directory for upload.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.html.view.FileWrapper;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.welmerex.upload.model.UptaskConfig;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;
import com.wellavan.lightapp.view.ActionSheetDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照控件展示
 */
public class CameraTextView extends CMCustomView {
	/**
	 * Shows the selected/remaining counts; setHintText is the only place that writes its text.
	 */
	private TextView hintTextView;
	private TextView textView;
	private MyGridViewAdapter adapter;
	private CustomGridView gridView;
	private ArrayList<String> netPhotos = new ArrayList<String>(); // 网络图片列表
	/**
	 * Upper bound used by the hint text and by the placeholder rules. A value of 1 or less also
	 * puts the camera into single mode.
	 */
	private int mMaxPic = 1; // 本地获取的最大图片上限
	/**
	 * Passed as "pwidth" to both the camera and album activities.
	 */
	private int mPwidth = 1024; // 本地获取的图片最大宽度
	private boolean allowSelect = false; // 是否允许选取相册
	private Context mContext;
	/**
	 * Assigned only by setPhotos when it gets a non-empty path. Every directory listing in this
	 * class reads it, and null means there are no local photos.
	 */
	private String photoDir; // 相机目录
	private String picUrl;
	private ActionSheetDialog actionSheet;
	/**
	 * Sentinel stored in the adapter list in place of a path. Any entry equal to it is drawn and
	 * handled as the add button.
	 */
	private String noImage = "noimage"; // 添加图片（+号）占位项的标识
	/**
	 * When false, the placeholder is removed and delete buttons are hidden.
	 */
	private boolean isEdit = true; // 是否是编辑
	private CMAsyncImageLoader asyncImageLoader; // 图片加载

	/**
	 * Formats the taskaddtime of queued upload items.
	 */
	SimpleDateFormat sf;
	Calendar mCalendar;

	/**
	 * Digits of the minute, second and millisecond at construction, joined without padding. For
	 * example, 5 min, 7 s and 42 ms give "5742". It is parsed to an int and sent as "viewId".
	 */
	private String createtime;
	// 相机目录中已有的本地图片文件名
	private ArrayList<String> localPhotoList;
	/**
	 * Local image paths followed by the remote entries, rebuilt by setPhotos. The adapter keeps
	 * its own copy.
	 */
	private ArrayList<String> photoPaths; // 展示图片

	public CameraTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The grid, hint and label are looked up from this inflated layout, so the lookups must
		// come after it.
		inflater.inflate(R.layout.cm_layout_custview_cameraview, this);
		photoPaths = new ArrayList<String>();
		asyncImageLoader = new CMAsyncImageLoader(mContext);
		gridView = (CustomGridView) findViewById(R.id.custview_id_cameraview_grid);
		// The adapter starts out holding only the placeholder.
		adapter = new MyGridViewAdapter();
		gridView.setAdapter(adapter);
		hintTextView = (TextView) findViewById(R.id.custview_id_cameraview_hinttext);
		textView = (TextView) findViewById(R.id.custview_id_cameraview_label);
		
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		mCalendar = Calendar.getInstance();
		createtime = String.format("%s%s%s", String.valueOf(mCalendar.get(Calendar.MINUTE)),
				String.valueOf(mCalendar.get(Calendar.SECOND)), String.valueOf(mCalendar.get(Calendar.MILLISECOND)));
		localPhotoList = new ArrayList<String>();
	}

	/*
	 * (non-Javadoc) 覆盖父类方法
	 * 
	 * @see com.wellavan.lightapp.kehu.view.CMCustomView#setValue(java.lang.String)
	 */
	@Override
	public void setValue(String value) {
		// Replaces netPhotos, then calls setPhotos with the current photoDir so local files stay
		// in the combined list. If photoDir is null, only the remote entries are shown.
		netPhotos = new ArrayList<String>();
		Utils.splitStr(value, ',', netPhotos);
		if (picUrl != null && picUrl.startsWith("http://")) {
			for (int i = 0; picUrl != null && i < netPhotos.size(); i++) {
				netPhotos.set(i, picUrl + netPhotos.get(i));
			}
		}
		setPhotos(photoDir);
	}

	/*
	 * (non-Javadoc) 覆盖父类方法
	 * 
	 * @see com.wellavan.lightapp.kehu.view.CMCustomView#getValue()
	 */
	@Override
	public String getValue() {
		// Builds the remote names with picUrl stripped, then each file in photoDir as
		// "cm/<userid>/<name>", all joined by commas. For example:
		// "a.jpg,cm/<userid>/x_CAMERA.jpg". With no photos it returns "".
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < netPhotos.size(); i++) {
			String netPhoto = netPhotos.get(i);
			sb.append(picUrl != null && netPhoto.startsWith(picUrl) ? netPhoto.substring(picUrl.length()) : netPhoto);
			sb.append(",");
		}

		if (photoDir != null) {
			File file = new File(photoDir);
			// listFiles returns null when the path is not a readable directory, so the loop
			// condition guards against that. Unlike setPhotos, this listing is not filtered.
			File[] files = file.listFiles();
			String userid = CustomLoginGlobal.getGlobal().getLoginUserId(mContext);

			for (int i = 0; files != null && i < files.length; i++) {
				sb.append("cm/").append(userid).append("/");
				sb.append(files[i].getName());

				sb.append(",");
			}
		}
		String val = sb.toString();
		if (val.endsWith(",")) {
			val = val.substring(0, val.length() - 1);
		}
		return val;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.wellavan.lightapp.kehu.view.CMCustomView#setLabel(java.lang.String
	 * )
	 */
	@Override
	public void setLabel(String label) {
		textView.setText(label);
	}

	public void setLabelColor(int colorInt) {
		textView.setTextColor(colorInt);
	}

	/*
	 * (non-Javadoc) 覆盖父类方法
	 * 
	 * @see com.wellavan.lightapp.kehu.view.CMCustomView#getLabel()
	 */
	@Override
	public String getLabel() {
		return textView.getText().toString();
	}

	/*
	 * (non-Javadoc) 覆盖父类方法
	 * 
	 * @see
	 * com.wellavan.lightapp.kehu.view.CMCustomView#setEdit(boolean)
	 */
	@Override
	public void setEdit(boolean isedit) {
		this.isEdit = isedit;
		// Turning editing off removes the placeholder, sets the label to black and hides the hint.
		// Turning it back on re-adds nothing until setList runs again.
		if (!isedit) {
			textView.setTextColor(Color.rgb(0, 0, 0));
			hintTextView.setVisibility(View.GONE);

			adapter.removeNoImage();
		}
	}

	/*
	 * (non-Javadoc) 覆盖父类方法
	 * 
	 * @see com.wellavan.lightapp.kehu.view.CMCustomView#getEdit()
	 */
	@Override
	public boolean getEdit() {
		return this.isEdit;
	}

	/*
	 * (non-Javadoc) 覆盖父类方法
	 * 
	 * @see
	 * com.wellavan.lightapp.kehu.view.CMCustomView#setViewIgnore(boolean)
	 */
	@Override
	public void setViewIgnore(boolean viewignore) {
		if (viewignore) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置图片总数
	 * 
	 * @param maxpic
	 */
	public void setMaxPic(int maxpic) {
		// Resets the hint to zero selected whatever photos are shown; the next setList corrects
		// it.
		mMaxPic = maxpic;
		setHintText(0);
	}

	/**
	 * 获取图片总数（已选图片+可选图片）
	 * @return 图片总数
	 */
	public int getMaxPic(){
		return mMaxPic;
	}
	
	/**
	 * 设置宽度
	 * 
	 * @param pwidth
	 */
	public void setPwidth(int pwidth) {
		mPwidth = pwidth;
	}
	
	public int getPwidth() {
		return mPwidth;
	}
	
	/**
	 * 设置是否允许选取相册
	 * 
	 * @param allow
	 */
	public void setAllowSelect(boolean allow) {
		allowSelect = allow;
	}

	public boolean getAllowSelect() {
		return allowSelect;
	}

	/**
	 * Comma-joined bare names of every file in photoDir, without the "cm/<userid>/" prefix that
	 * getValue adds.
	 */
	public String getPicName() {
		StringBuffer sb = new StringBuffer("");

		if (photoDir != null) {
			File file = new File(photoDir);
			File[] files = file.listFiles();

			for (int i = 0; files != null && i < files.length; i++) {
				sb.append(files[i].getName());
				sb.append(",");
			}
		}

		String val = sb.toString();
		if (val.endsWith(",")) {
			val = val.substring(0, val.length() - 1);
		}

		return val;
	}

	/**
	 * 获得得图片数量=网络图片+缓存图片
	 * @return
	 */
	public int getPicSize() {
		// Counts every file in photoDir, including ones that setPhotos filtered out of the grid.
		int netphotoSize = netPhotos.size();
		int localSize = 0;
		if (photoDir != null) {
			File file = new File(photoDir);
			File[] files = file.listFiles();
			
			if (files != null) {
				localSize = files.length;
			} else {
				localSize = 0;
			}
		}
		return netphotoSize + localSize;
	}

	/**
	 * 删除list中的图片
	 * 
	 * @param list
	 *            删除图片list
	 */
	public void removeList(ArrayList<String> list) {
		/*删除序号大于总个数的图片时不显示+号*/
		int num;
		// Count expected after removal, excluding the placeholder. It is taken from the sizes
		// before anything is removed. For example, 4 adapter entries including the placeholder,
		// minus 1 removed, gives 2.
		if(adapter.containsNoImage()){
			num = adapter.mList.size() - list.size() - 1;
		} else {
			num = adapter.mList.size() - list.size();
		}
		
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String path = list.get(i);
				// Remote entries leave netPhotos only. Local paths are deleted from disk and
				// dropped from photoPaths, whether or not the delete succeeded.
				if (path.startsWith("http://")) {
					netPhotos.remove(path);
				} else {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
						photoPaths.remove(path);
					} else {
						photoPaths.remove(path);
					}
				}
				adapter.mList.remove(path);
			}
			setHintText(num);
			// If the placeholder is present, it is removed only when num exceeds the maximum. If
			// it is absent, it is added back when num is below the maximum.
			if(adapter.containsNoImage()){
				if(num > getMaxPic()){
					adapter.removeNoImage();
				} else if(!adapter.containsNoImage()){
					adapter.addNoImage();
				}
			} else {
				if(num >= getMaxPic()){
					adapter.removeNoImage();
				} else if(!adapter.containsNoImage()){
					adapter.addNoImage();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Offers camera or album in an action sheet, and each button dismisses the sheet. mContext
	 * must be an Activity because of the cast.
	 */
	private void cameraClick() {
		actionSheet = new ActionSheetDialog(mContext);
		actionSheet.addButton(new String[] { "直接拍照获取", "从相册中选取" }, new ActionSheetDialog.ActionSheetBtnOnClickListener() {
			@Override
			public void thirdBtnOnClick() {
			}

			@Override
			public void secondBtnOnClick() {
				toOpenAlbum();
				actionSheet.dismiss();
			}

			@Override
			public void firstBtnOnClick() {
				toStartCamera();
				actionSheet.dismiss();
			}
		});
		actionSheet.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 打开相机
	 */
	private void toStartCamera() {
		// Snapshot of the file names already in the directory, sent to the camera activity as
		// "localPhotoList".
		localPhotoList.clear();
		if (photoDir != null) {
			File file = new File(photoDir);
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					localPhotoList.add(files[i].getName());
				}
			}
		}

		// Without mounted external storage, it only shows a toast and does not open the camera.
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			String RES_SDCARD_NOTEXIST = StringUtil.getResourceString("res_sdcard_notexist", mContext);
			Toast.makeText(mContext, RES_SDCARD_NOTEXIST, Toast.LENGTH_LONG).show();
		} else {
			// The result goes to the host Activity under CM_REQUEST_CUSTOMVIEW_CAMERA.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("pwidth", mPwidth);
			bundle.putInt("viewId", Integer.parseInt(createtime));
			bundle.putStringArrayList("localPhotoList", localPhotoList);
			bundle.putBoolean("singleMode", getMaxPic() <= 1);
			ActivityUtil.getMemoryInfo(mContext, true);
			intent.setClass(mContext, ContinueCameraActivity.class);
			intent.putExtras(bundle);
			((Activity) mContext).startActivityForResult(intent, CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA);
		}
	}

	/**
	 * 打开相册
	 */
	private void toOpenAlbum() {
		// Uses the same request code as the camera. "nums" is the full maximum, not the number of
		// slots remaining.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("pwidth", mPwidth);
		bundle.putInt("nums", mMaxPic);
		bundle.putInt("viewId", Integer.parseInt(createtime));
		intent.setClass(mContext, CameraAlbumActivity.class);
		intent.putExtras(bundle);
		((Activity) mContext).startActivityForResult(intent, CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA);
	}

	/**
	 * 拍照及相册控件上传
	 * 
	 * @param uploadinfo
	 */
	public void insertUploadData(CMCameraUploadInfo uploadinfo) {
		// Overwrites the shared upload URL setting, then builds a single JSON params string used
		// by every item. If building the JSON fails, params stays "". Each file in photoDir
		// becomes one task row, and nothing is queued when photoDir is null.
		if (photoDir != null) {
			File file = new File(photoDir);
			File[] files = file.listFiles();
			// 存入上传库中
			UptaskConfig config = UptaskConfig.loadSetting(mContext);
			config.url = uploadinfo.url;
			config.saveSetting(mContext);
			String params = "";
			try {
				JSONObject json = new JSONObject();
				json.put("uploadDir", uploadinfo.uploadDir);
				json.put("uploadHandler", uploadinfo.uploadHandler);
				json.put("tenantId", uploadinfo.tenantid);
				json.put("cmId", uploadinfo.cmid);
				json.put("code", uploadinfo.code);
				params = json.toString();

			} catch (JSONException e) {

			}
			for (int i = 0; files != null && i < files.length; i++) {
				UpTaskDetailItem uptaskitem = new UpTaskDetailItem();
				uptaskitem.filename = files[i].getName();
				uptaskitem.filepath = files[i].getAbsolutePath();
				uptaskitem.filesize = files[i].length();
				// Each queued item gets the time at which it is added to the queue.
				uptaskitem.taskaddtime = sf.format(Calendar.getInstance().getTime());
				uptaskitem.params = params;
				UploadDbManager.getInstance(mContext).insertTaskItem(uptaskitem);
			}
		}
	}

	/**
	 * 拍照控件上传，并拷贝图片到缩略图缓存
	 * 
	 * @param uploadinfo
	 */
	public void insertUploadDataAndCopy(CMCameraUploadInfo uploadinfo) {
		// Same queueing as insertUploadData. It also copies each file into the temp data
		// directory, under a name derived from the file's remote small-image key.
		if (photoDir != null) {
			File file = new File(photoDir);
			File[] files = file.listFiles();
			String userid = CustomLoginGlobal.getGlobal().getLoginUserId(mContext);
			String destRoot = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/";
			// 存入上传库中
			UptaskConfig config = UptaskConfig.loadSetting(mContext);
			config.url = uploadinfo.url;
			config.saveSetting(mContext);
			String params = "";
			try {
				JSONObject json = new JSONObject();
				json.put("uploadDir", uploadinfo.uploadDir);
				json.put("uploadHandler", uploadinfo.uploadHandler);
				json.put("tenantId", uploadinfo.tenantid);
				json.put("cmId", uploadinfo.cmid);
				json.put("code", uploadinfo.code);

				params = json.toString();

			} catch (JSONException e) {

			}
			for (int i = 0; files != null && i < files.length; i++) {
				UpTaskDetailItem uptaskitem = new UpTaskDetailItem();
				uptaskitem.filename = files[i].getName();
				uptaskitem.filepath = files[i].getAbsolutePath();
				uptaskitem.filesize = files[i].length();
				uptaskitem.taskaddtime = sf.format(Calendar.getInstance().getTime());
				uptaskitem.params = params;
				UploadDbManager.getInstance(mContext).insertTaskItem(uptaskitem);
				// For a file named x_CAMERA.jpg, the key is
				// picUrl+"cm/<userid>/x_CAMERA_small.jpg": "_small" is inserted before the last
				// dot. The MD5 of that key becomes the copy's file name.
				StringBuffer sb = new StringBuffer();
				sb.append(picUrl);
				sb.append("cm/").append(userid).append("/");
				sb.append(uptaskitem.filename);
				int pos = sb.toString().lastIndexOf('.');
				sb.insert(pos, "_small");
				String destPath = destRoot + Utils.md5(sb.toString()); // 拷贝
				FileUtil.copyFile(uptaskitem.filepath, destPath);
			}
		}
	}

	/**
	 * 设置相机使用的临时目录
	 * 
	 * @param path
	 */
	public void setPhotos(String path) {
		// A null or empty path keeps the previous photoDir, but only remote entries are listed.
		// Only file names containing "_CAMERA" or "_ALBUM" are accepted.
		photoPaths = new ArrayList<String>();
		if (path != null && path.length() > 0) {
			photoDir = path;

			File file = new File(path);
			if (file.exists() && file.isDirectory()) {
				File[] files = file.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return (filename.contains("_CAMERA") || filename.contains("_ALBUM"));
					}
				});

				// Wraps the files so Arrays.sort can use FileWrapper's ordering, then unwraps them
				// back into files in sorted order.
				FileWrapper[] fileWrappers = new FileWrapper[files.length];
				for (int i = 0; i < files.length; i++) {
					fileWrappers[i] = new FileWrapper(files[i]);
				}
				Arrays.sort(fileWrappers);

				for (int i = 0; i < files.length; i++) {
					files[i] = fileWrappers[i].getFile();
				}
				for (int i = 0; i < files.length; i++) {
					String filePath = files[i].getAbsolutePath();
					// The lowercase suffix check has no dot, so any name ending in "jpg" or "png"
					// passes.
					if (filePath.toLowerCase().endsWith("jpg") || filePath.toLowerCase().endsWith("png")) {
						photoPaths.add(filePath); // 只处理jpg，png结尾的文件
					}
				}
			}
		}
		// Remote entries always follow the local ones in grid order.
		photoPaths.addAll(netPhotos);
		adapter.setList(photoPaths);
	}

	/**
	 * 初始化图片路径
	 * 
	 * @param pic_url
	 *            图片路径前缀
	 */
	public void setPicUrl(String pic_url) {
		// Must be set before setValue for the prefix to be applied.
		this.picUrl = pic_url;
	}

	/**
	 * 设置提示语
	 * 
	 * @param selectSize
	 *            已选图片个数
	 */
	private void setHintText(int selectSize) {
		// Formats the resource text with the count, then colours two ranges orange. The count's
		// span starts at index 3. The second span starts 4 characters (over the limit) or 7
		// characters (otherwise) after the count and ends one character before the end. Changing
		// the resource text would shift these offsets.
		String hintText;
		SpannableStringBuilder styleText;
		// The second argument is the excess or the remainder. For example, 5 selected with a
		// maximum of 3 gives 2 over, and 1 selected with a maximum of 3 gives 2 left.
		if (selectSize > mMaxPic) {
			hintText = String.format(mContext.getString(R.string.cm_str_customview_camerahint_error), selectSize, selectSize - mMaxPic);
			styleText = new SpannableStringBuilder(hintText);
			styleText.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0xb2, 0x41)), 3, 3 + String.valueOf(selectSize).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置已选图片个数显示颜色
			styleText.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0xb2, 0x41)), 3 + String.valueOf(selectSize).length() + 4, hintText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置超出图片个数显示颜色
			hintTextView.setText(styleText);
		} else {
			hintText = String.format(mContext.getString(R.string.cm_str_customview_camerahint), selectSize, mMaxPic - selectSize);
			styleText = new SpannableStringBuilder(hintText);
			styleText.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0xb2, 0x41)), 3, 3 + String.valueOf(selectSize).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			styleText.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0xb2, 0x41)), 3 + String.valueOf(selectSize).length() + 7, hintText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			hintTextView.setText(styleText);
		}
	}

	@Override
	public void setMustinput(String mustinput) {
		super.setMustinput(mustinput);
		// "1" marks the field as required and gives the label an orange colour.
		if ("1".equals(mustinput)) {
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}

	/**
	 * Cached in the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView picImg;
		ImageView delImg;
	}

	/**
	 * mList is this adapter's own copy of photoPaths plus an optional placeholder. removeList and
	 * the delete handler edit it directly, alongside netPhotos and photoPaths.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private ArrayList<String> mList;

		MyGridViewAdapter() {
			mList = new ArrayList<String>();
			addNoImage(); // 初始显示+号
		}

		public void addNoImage() {
			mList.add(noImage);
		}

		public void removeNoImage() {
			// Removes a single occurrence of the placeholder.
			if (adapter.containsNoImage()) {
				mList.remove(noImage);
			}
		}

		public boolean containsNoImage() {
			return mList.contains(noImage);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.cm_layout_custview_cameraview_griditem, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.picImg = (ImageView) convertView.findViewById(R.id.custview_id_cameraview_img);
				holder.delImg = (ImageView) convertView.findViewById(R.id.custview_id_cameraview_delimg);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The placeholder shows the add icon and has no delete button.
			if (mList.get(position).equals(noImage)) {
				holder.delImg.setVisibility(View.GONE);
				holder.picImg.setImageResource(R.drawable.cm_custview_camera_add);
			} else {
				holder.delImg.setVisibility(View.VISIBLE); // 非最后一个图片显示删除按钮
				final String samllPath = mList.get(position);
				// The async callback finds its target by this tag, so a view recycled for another
				// position is not overwritten.
				final String tagid = "smalltag" + position;
				if (samllPath != null && !"".equalsIgnoreCase(samllPath)) {
					holder.picImg.setTag(tagid);
					Drawable cachedImage = asyncImageLoader.loadDrawable(samllPath, new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(tagid);
							if (imageViewByTag != null) {
								if (imageDrawable == null) {
									imageViewByTag.setImageResource(R.drawable.cm_custview_camera_geterror);
								} else {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						}
					});

					// A null result means the image is not cached yet. The loading image shows
					// until the callback replaces it.
					if (cachedImage == null) {
						holder.picImg.setImageResource(R.drawable.camera_loading);
					} else {
						holder.picImg.setImageDrawable(cachedImage);
					}

				} else {
					holder.picImg.setImageResource(R.drawable.cm_custview_camera_geterror);
				}
			}
			if (!isEdit) {
				holder.delImg.setVisibility(View.GONE);
			}
			holder.picImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On every tap, before opening the camera, album or preview, it sets the
					// global save name and this view's tag to "CameraTextView" plus getCode().
					String code = "CameraTextView" + getCode();
					Global.cameraSaveFileName = code;
					CameraTextView.this.setTag(code);
					// The add button opens the action sheet when album selection is allowed, and
					// goes straight to the camera otherwise.
					if (mList.get(position).equals(noImage)) {
						if (allowSelect) {
							cameraClick();
						} else {
							toStartCamera();
						}
					} else {
						String path = mList.get(position);
						File file = new File(path);
						// Preview opens only for an existing local file or an http entry. image_id
						// is the entry's index in mList, with the placeholder skipped. The request
						// code is 203.
						if (file.exists() || path.startsWith("http://")) {
							ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							ArrayList<String> idList = new ArrayList<String>();
							for (int i = 0; i < mList.size(); i++) {
								HashMap<String, String> hash = new HashMap<String, String>();
								if (!mList.get(i).equals(noImage)) {
									hash.put("image_id", "" + i);
									hash.put("path", mList.get(i));
									idList.add("" + i);
									list.add(hash);
								}
							}
							Intent intent = new Intent(mContext, CameraPreviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from", "cm_cameratext");
							intent.putExtra("position", position);
							intent.putExtra("photolist", list);
							intent.putExtra("idList", idList);
							intent.putExtra("isedit", isEdit);
							intent.putExtras(bundle);
							((Activity) mContext).startActivityForResult(intent, 203);
						}
					}
				}
			});
			holder.delImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting a remote entry only drops it from netPhotos. If a local file exists
					// but cannot be deleted, nothing changes. A file already missing is just
					// dropped from the lists.
					String path = mList.get(position);
					boolean issuccess = true;
					if (path.startsWith("http://")) {
						netPhotos.remove(path);
					} else {
						File file = new File(path);
						if (file.exists()) {
							issuccess = file.delete();
							if (issuccess) {
								photoPaths.remove(path);
							}
						} else {
							photoPaths.remove(path);
						}
					}
					if (issuccess) {
						mList.remove(path);
						// The hint count excludes the placeholder. For example, with a maximum of
						// 3 and three photos and no placeholder, deleting one leaves 2, and the
						// placeholder is appended.
						if (adapter.containsNoImage()) {
							setHintText(mList.size() - 1);
						} else {
							setHintText(mList.size());
							if (mList.size() < getMaxPic() && !adapter.containsNoImage()) {
								adapter.addNoImage();
							}
						}
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		/**
		 * Copies the list and sets the hint to its size. In edit mode it appends the placeholder,
		 * then removes it again if the total exceeds the maximum. For example, with a maximum of
		 * 3, three photos plus the placeholder make 4, so it is removed, while two photos plus the
		 * placeholder make 3, so it stays.
		 */
		public void setList(ArrayList<String> list) {
			this.mList.clear();
			this.mList.addAll(list);
			setHintText(list.size());
			if (isEdit) {
				this.mList.add(noImage);
			}
			if(mList.size() > getMaxPic()){
				adapter.removeNoImage();
			} else if(isEdit && !adapter.containsNoImage()){
				adapter.addNoImage();
			}
			notifyDataSetChanged();
		}

	}

}
