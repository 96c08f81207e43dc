/*
 * Lets the user pick photos from the device's media store in a grid and copies the chosen files
 * into a per-page folder under the camera data directory. When the copying is done it returns that
 * folder to the caller as the "dir" extra with RESULT_OK. onCreate records the folder key in a
 * "usepath" file and builds rootPath, then setupViews fills the grid from
 * PhotoUpUtils.getColumnData. PhotoAdapter draws each cell with thumbnails from AsyncImageLoader.
 * The selected image ids live in selectId, which is shared by the cell check boxes, the preview
 * screen started for a result, and confirm. confirm copies or scales each selected file on a
 * worker thread, then posts message 2000 to handler, which closes the progress dialog and
 * finishes.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CameraAlbumActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Created in the PhotoAdapter constructor, so it stays null until setupViews has built the
	 * adapter.
	 */
	private AsyncImageLoader asyncImageLoader;
	private PhotoAdapter photoAdapter;
	/**
	 * Grid rows from getColumnData; each map is read for its "path" and "image_id" keys, and the
	 * same list object is shared with the adapter and sent to the preview screen as "photolist".
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private GridView imageGridview;
	private Bitmap mBitmap;
	/**
	 * Selected media store image ids in the order they were picked; confirm copies them in this
	 * order, and the list is replaced wholesale by the one the preview screen returns.
	 */
	private ArrayList<String> selectId = new ArrayList<String>();
	private ImageView img_back, img_right;
	private RelativeLayout review_rl;
	private TextView count_tv, review_tv, confirm_tv;
	/**
	 * Target width for saved copies; 0, which getInt also yields when the extra is absent, means
	 * copy unscaled.
	 */
	private int pwidth;
	/**
	 * Starts as the camera directory plus "/" and onCreate appends the page key and "/files/", so
	 * it always ends with a slash and confirm can append a file name directly.
	 */
	private String rootPath;
	private LinearLayout confirm_ll;
	private int viewId;
	private ProgressDialog progressDialog;
	
    /**
     * Created on the main thread, so the messages sent from confirm's worker thread are handled
     * where the dialog and the activity can be touched.
     */
    private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					progressDialog.dismiss();
					break;

				case 2000:
					progressDialog.dismiss();
					// Puts rootPath into the same intent that started this screen and returns it
					// as the result, so the caller learns which folder received the copies.
					getIntent().putExtra("dir", rootPath);
					setResult(RESULT_OK, getIntent());
					finish();
					break;
				}
			}
		};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.camera_album);
		Bundle bundle = getIntent().getExtras();
		 // getInt returns 0 for a missing key, so pwidth and viewId fall back to 0.
		 pwidth = bundle.getInt("pwidth");
		 rootPath = EventObj.SYSTEM_DIRECTORY_DATA_CAMERA+"/";
		 viewId = bundle.getInt("viewId");
		 // The "usepath" file records the current subfolder: its content is the page's
		 // uniqueIdentifier_ followed by viewId, the same key appended to rootPath below.
		 String filename = rootPath + "usepath";
	        File file = new File(filename);
           if (!file.exists()) {
               try {
                   file.createNewFile();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
           HtmlPage page = Utils.getPageButAlertPage();
           FileUtil.writeFile(filename, page.uniqueIdentifier_ + viewId);
			// For example, identifier "p1" with viewId 3 gives <camera dir>/p13/files/.
			rootPath += page.uniqueIdentifier_ + viewId
					+ "/files/";
			File file1 = new File(rootPath);
    		// mkdirs also creates the missing parents, so confirm has a destination to copy into.
    		if (!file1.exists()) {
    			file1.mkdirs();
    		}
		setupViews();
	}

	/**
	 * 初始化控件
	 */
	private void setupViews() {
		imageGridview = (GridView) findViewById(R.id.gridView);
		list = PhotoUpUtils.getColumnData(this);
		photoAdapter = new PhotoAdapter(getApplicationContext(), list);
		imageGridview.setAdapter(photoAdapter);
		imageGridview.setOnItemClickListener(this);

		TextView topbar_center = (TextView) findViewById(R.id.topbar_tv_center);
		topbar_center.setText(getString(R.string.camera_album_select));
		img_back = (ImageView) findViewById(R.id.topbar_img_left);
		img_back.setOnClickListener(this);
		img_right = (ImageView) findViewById(R.id.topbar_img_right);
		img_right.setVisibility(View.GONE);
		review_tv = (TextView) findViewById(R.id.review_tv);
		confirm_tv = (TextView) findViewById(R.id.confirm_tv);
		review_tv.setOnClickListener(this);
		confirm_ll = (LinearLayout) findViewById(R.id.confirm_ll);
		confirm_ll.setOnClickListener(this);
		// Confirm stays disabled until at least one photo is selected.
		confirm_ll.setEnabled(false);

		review_rl = (RelativeLayout) findViewById(R.id.review_rl);
		count_tv = (TextView) findViewById(R.id.count_tv);

	}

	/**
	 * Tapping the cell opens the preview at that position with the full list and the current
	 * selection; the image_id read here is only logged, and the result arrives in
	 * onActivityResult.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> temp = (HashMap<String, String>) photoAdapter
				.getItem(position);
		String image_id = temp.get("image_id");
		Log.i("selectImageid" + image_id);
		Intent intent = new Intent(this, CameraPreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "album");
		intent.putExtra("position", position);
		intent.putExtra("photolist", list);
		intent.putStringArrayListExtra("selectedList", selectId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * 列表适配器
	 */
	class PhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, String>> photolist;
		private Animation animation;

		/**
		 * Also creates the activity's asyncImageLoader, so building a new adapter starts with an
		 * empty cache.
		 */
		public PhotoAdapter(Context context,

		ArrayList<HashMap<String, String>> list) {
			this.mInflater = LayoutInflater.from(context);
			this.photolist = list;
			 asyncImageLoader = new AsyncImageLoader();
			 animation = AnimationUtils.loadAnimation(context, R.anim.text_pop_anim);
		}

		public int getCount() {
			return photolist.size();
		}
	

		public Object getItem(int position) {
			return photolist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses cells through ViewHolder and tags the image view with its path, so the async
		 * callback can find the cell with findViewWithTag; if the cell has since been rebound to
		 * another path, the lookup misses and the late image is dropped.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.camera_album_item,
						null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.photoImageView);
				holder.cBox = (ImageView) convertView
						.findViewById(R.id.photoCheckBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String path = photolist.get(position).get("path");
			final String imageId = photolist.get(position).get("image_id");
			holder.img.setTag(path);	
			Drawable cachedImage = asyncImageLoader.loadDrawable(path, imageId,
					new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) imageGridview
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// null means the image is not cached yet, so a placeholder shows until the callback
			// fills it.
			if (cachedImage == null) {
				holder.img.setImageResource(R.drawable.camera_loading);
			} else {
				holder.img.setImageDrawable(cachedImage);
			}

			if (selectId.contains(imageId)) {
				holder.cBox.setImageResource(R.drawable.photo_album_selected);
			} else {
				holder.cBox.setImageResource(R.drawable.photo_album_noselect);
			}

			// A fresh listener is attached on every bind and captures this row's imageId; it
			// toggles membership, updates the badge and buttons, then redraws so the check mark
			// changes. For example, picking a third photo makes the badge read "3" and play the
			// pop animation.
			holder.cBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (selectId.contains(imageId)) {
						selectId.remove(imageId);
					} else {
						selectId.add(imageId);
					}
					if (selectId.size() > 0) {
						count_tv.setVisibility(View.VISIBLE);
						review_tv.setEnabled(true);
						confirm_tv.setEnabled(true);
						confirm_ll.setEnabled(true);
						count_tv.setText("" + selectId.size());
						count_tv.startAnimation(animation);
					} else {
						count_tv.setVisibility(View.GONE);
						review_tv.setEnabled(false);
						confirm_tv.setEnabled(false);
						confirm_ll.setEnabled(false);
					}
					PhotoAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			public ImageView img;
			public ImageView cBox;
		}

	}

	/**
	 * Called on the thread that called loadDrawable, through that thread's Handler.
	 */
	interface ImageCallback {
		 void imageLoaded(Drawable imageDrawable,
				String imageUrl);
	}

	/**
	 * Keeps a path-keyed cache of soft references, so the garbage collector may reclaim drawables
	 * under memory pressure; an entry that has been cleared is loaded again.
	 */
	class AsyncImageLoader {
		private HashMap<String, SoftReference<Drawable>> imageCache;

		public AsyncImageLoader() {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}

		/**
		 * Returns a cached drawable at once; otherwise it returns null and loads on a new thread.
		 * The Handler is built on the calling thread, so imageCallback runs there. A failed load
		 * is not cached and delivers a null drawable, which the adapter's callback ignores.
		 */
		public Drawable loadDrawable(final String imageUrl,final String imgID,
				final ImageCallback imageCallback) {
			// Locked because worker threads put into the same map.
			synchronized (imageCache) {
				if (imageCache.containsKey(imageUrl)) {
					SoftReference<Drawable> softReference = imageCache
							.get(imageUrl);
					Drawable drawable = softReference.get();
					if (drawable != null) {
						return drawable;
					}
				}
			}
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			new Thread() {
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl,imgID);
					if (drawable != null) {
						synchronized (imageCache) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(
									drawable));
						}
					}
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			return null;
		}

		/**
		 * Tries the media store micro thumbnail for the id first and decodes the file at path only
		 * when none exists; id must parse as a long.
		 */
		public Drawable loadImageFromUrl(String path,String id) {
			Bitmap bitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			ContentResolver cr = getContentResolver();
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr,
					Long.parseLong(id),
					MediaStore.Images.Thumbnails.MICRO_KIND, opts);
			if (bitmap == null) {
				Log.e("加载原图 path=" + path + " id =" + id);
		
					try {
						// A bounds-only decode fills in the width and height without allocating
						// pixels, so computeSampleSize can pick a downsampling factor for a budget
						// of 10000 before the real decode.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, opts);
						opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1,
								10000);
						opts.inJustDecodeBounds = false;
						
						FileInputStream is = new FileInputStream(path);
						try {
							bitmap=BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);
						} finally {
							is.close();
						}

					} catch (Exception e) {
						Log.e("decode failed path=" + path + " " + e);
					}
			
			}
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(bitmap);
		}
	}

	/**
	 * 释放内存
	 */
	protected void onDestroy() {
		super.onDestroy();
		int count = imageGridview.getChildCount();
		for (int i = 0; i < count; i++) {
			RelativeLayout v = (RelativeLayout) imageGridview.getChildAt(i);
			try {
				ImageView imgView = (ImageView) v.getChildAt(0);
				if (imgView.getDrawable() != null) {
					imgView.getDrawable().setCallback(null);
				}
				ImageView imgView1 = (ImageView) v.getChildAt(1);

				if (imgView1.getDrawable() != null) {
					imgView1.getDrawable().setCallback(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (mBitmap != null) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	/**
	 * Both preview requests use request code 0, so only resultCode decides. RESULT_OK adopts the
	 * returned selection and refreshes the badge, without animation, and the check marks. 100
	 * adopts the selection and confirms at once. Other codes keep the current selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			selectId = data.getStringArrayListExtra("selectedList");
			if (selectId.size() > 0) {
				count_tv.setVisibility(View.VISIBLE);
				review_tv.setEnabled(true);
				confirm_tv.setEnabled(true);
				confirm_ll.setEnabled(true);
				count_tv.setText("" + selectId.size());
			} else {
				count_tv.setVisibility(View.GONE);
				review_tv.setEnabled(false);
				confirm_tv.setEnabled(false);
				confirm_ll.setEnabled(false);
			}
			photoAdapter.notifyDataSetChanged();
			break;
		case 100:
			selectId=data.getStringArrayListExtra("selectedList");
			confirm();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.review_tv:
			reviewSelectView();
			break;
		case R.id.confirm_ll:
			confirm();
			break;
		case R.id.topbar_img_left:
			finish();
			break;
		}
	}

	/**
	 * 预览选中图片
	 */
	private void reviewSelectView() {
		Intent intent = new Intent(CameraAlbumActivity.this,
				CameraPreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "album");
		intent.putExtra("photolist", list);
		intent.putExtra("viewSelect", true);
		intent.putStringArrayListExtra("selectedList", selectId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * 确定
	 */
	public void confirm() {
		if (selectId.size() > 0) { 
			progressDialog = ProgressDialog.show(CameraAlbumActivity.this, 
	                "保存中...", "请稍候...", true, false); 
			new Thread() {
				
				public void run() {				
					long lastTime = 0;
					for (int i = 0; i < selectId.size(); i++) {
						// An id whose path cannot be resolved, or whose file is missing, is
						// skipped, and 2000 is still sent at the end.
						String path=PhotoUpUtils.getPhotoPathById(CameraAlbumActivity.this,selectId.get(i));
						if (path != null) {
				    			File file = new File(path);
				    			if (file.exists()) {
				    			    SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmssSSS");
				    			    // Forcing each timestamp at least 1 ms past the previous one
				    			    // keeps names distinct within one run; two files handled in
				    			    // the same millisecond, say ...123, become ...123 and ...124.
				    			    long now = Math.max(Calendar.getInstance().getTimeInMillis(), lastTime + 1);
				    			    lastTime = now;
				    				String tempDate = sdf.format(new java.util.Date(now));
				    				String s = rootPath;
				    				// The name is the 17-digit time, "_", the last 8 characters of
				    				// getIMEI(), "_ALBUM" and the source extension, e.g. <time>_<8
				    				// chars>_ALBUM.png.
				    				String s1 = tempDate
				    						+ "_"+  Global.getGlobal().getIMEI().substring(Global.getGlobal().getIMEI().length()-8)
				    						+ "_ALBUM"
				    						+ getExtensionName(path);

				        			// pwidth 0 copies the file as is; otherwise it scales to that
				        			// width, and falls back to a plain copy when scaling reports
				        			// failure.
				        			if(pwidth==0){
				        				FileUtil.copyFile(path,s+s1);
				        			}else{
				        				boolean isSuccess=DrawableUtil.scaleAndSaveBitmapByWidth(path, pwidth, s+s1, true);
				        				if(!isSuccess){
				        					FileUtil.copyFile(path,s+s1);
				        				}
				        			}
				    			}
						}

					}
					Log.i("file copy end");
					Message msg = new Message();
                    msg.what = 2000;
                    handler.sendMessage(msg);
					
				}
			}.start();
		} else {
			finish();
		}
	}
	/**
	 * Returns the text from the last dot, dot included; e.g. "a/b.png" gives ".png", while null,
	 * empty, no dot or a trailing dot ("a/b.") give ".jpg".
	 */
	private String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot);
			}
		}
		return ".jpg";
	} 
}
