/*
 * Shows the JPG and PNG photos of one directory as a horizontal thumbnail gallery, with a line of
 * text beneath giving how many are selected and how many more fit or how many are over the limit.
 * setPhotos lists the directory, keeps names containing "_CAMERA" or "_ALBUM", sorts them through
 * FileWrapper and collects the image paths into photoPaths. It then starts an AsyncLoadedImage
 * that decodes a downsampled bitmap per path in the background and appends each one to
 * ImageAdapter on the UI thread. photoPaths and the adapter's photos list are kept index-aligned,
 * and notifyDataChange refreshes visibility, text and gallery after every change. Tapping a
 * thumbnail opens CameraPreviewActivity, and its delete icon removes the file and both list
 * entries.
 */
package com.welmerex.dailyreport.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.view.FileWrapper;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;
import com.welmerex.imobii.client.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CustomEmbedUploadView extends FrameLayout{

	private ArrayList<String> photoPaths = new ArrayList<String>();
	private String rootPath;
	private Gallery gallery;
	/**
	 * Limit used only for the count text, not to cap the list; e.g. 11 paths with limit 9 reads as
	 * 2 over.
	 */
	private int maxsize;
	private ImageAdapter imageAdapter;
	private TextView infoText;
	private Context context_;
	int showingIndex=-1;
	public CustomEmbedUploadView(Context context, AttributeSet attrs) {
		super(context,attrs);
		context_=context;
		maxsize=9;
		// photoPaths is always empty at this point, so the view starts hidden until setPhotos
		// finds photos.
		if(photoPaths==null||photoPaths.size()==0){
			    setVisibility(GONE);
		}
		gallery=new CustomGallery(context);
		LayoutParams galleryParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The bottom margin leaves room for infoText, which sits at the bottom centre of the same
		// frame.
		galleryParams.setMargins(0, 0, 0, Utils.getAnScreenHeightNum(25));
		gallery.setLayoutParams(galleryParams);
		imageAdapter=new ImageAdapter(context);
		gallery.setSpacing(3);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The preview opens only if the tapped file still exists; it receives every path,
				// numbered from 0, plus the tapped position.
				File file = new File(photoPaths.get(position));
				if (file.exists()) {
					ArrayList<HashMap<String, String>> photoList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < photoPaths.size(); i++) {
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("image_id", "" + i);
						hash.put("path", photoPaths.get(i));
						photoList.add(hash);
					}

					Intent intent = new Intent(context_, CameraPreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "embed");
					intent.putExtra("position", position);
					intent.putExtra("photolist", photoList);
					intent.putExtras(bundle);
					context_.startActivity(intent);
				}
			}
		});
		infoText=new TextView(context);
		LayoutParams infoParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		infoParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		infoParams.bottomMargin=Utils.getAnScreenHeightNum(5);
		infoText.setLayoutParams(infoParams);
		addView(gallery);
		addView(infoText);
	}
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * With 4 paths the text gives 4 selected and 5 more allowed; with 11 it gives 11 selected and
	 * 2 over.
	 */
	public void setVisable(boolean isShow){
		if(isShow){
			setVisibility(VISIBLE);
			if(photoPaths.size()>maxsize)
			     infoText.setText("已选取"+photoPaths.size()+"张"+"，超出"+(photoPaths.size()-maxsize)+"张");
			else
				infoText.setText("已选取"+photoPaths.size()+"张"+"，还可选取"+(maxsize-photoPaths.size())+"张");
		}else{
			setVisibility(GONE);
		}
	}
	public void setPhotos(String path) {
		showingIndex=-1;
		rootPath = path;
		File f = new File(path);
		// A fresh list rather than clear(): a task still running holds the old list, and its
		// identity check in onProgressUpdate then drops its late thumbnails.
		photoPaths = new ArrayList<String>();
		imageAdapter.clearPhoto();
		// Run before listing, so old thumbnails vanish and the view hides even when the path is
		// missing or not a directory.
		this.notifyDataChange();
		if (f.exists() && f.isDirectory()) {
			File[] files = f.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.contains("_CAMERA")
							|| filename.contains("_ALBUM"))
						return true;
					else
						return false;

				}
			});
			FileWrapper[] wrapFiles = new FileWrapper[files.length];

			for (int i = 0; i < files.length; i++) {
				wrapFiles[i] = new FileWrapper(files[i]);
			}
			// Order comes from FileWrapper's comparison; files is then rewritten in that order.
			Arrays.sort(wrapFiles);

			for (int i = 0; i < files.length; i++) {
				files[i] = wrapFiles[i].getFile();
			}

			for (int i = 0; i < files.length; i++) {

				String filePath = files[i].getAbsolutePath();

				// Checked on the lower-cased path, so "a.JPG" and "b.png" pass; a directory with
				// no match leaves the view hidden.
				if (filePath.toLowerCase().endsWith("jpg") || filePath.toLowerCase().endsWith("png")) {
					photoPaths.add(filePath);
				}
			}

		}
		// The new task captures the list built above when it is constructed.
		new AsyncLoadedImage().execute();
	}
	
	/**
	 * Refreshes once per thumbnail, so the gallery fills in as decoding proceeds.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			imageAdapter.addPhoto(image);
			notifyDataChange();
		}
	}
	/**
	 * Visibility follows photoPaths, not decoded thumbnails, so the view shows as soon as paths
	 * exist.
	 */
	private void notifyDataChange(){
		if(photoPaths!=null&&photoPaths.size()>0){
			setVisable(true);
		}else{
			setVisable(false);
		}
		imageAdapter.notifyDataSetChanged();
	}
	private static class LoadedImage {
		Bitmap mBitmap;
		LoadedImage(Bitmap bitmap) {
			mBitmap = bitmap;
		}
		public Bitmap getBitmap() {
			return mBitmap;
		}
	}
	/**
	 * Decodes each path off the UI thread; onProgressUpdate runs on the UI thread, so adapter
	 * changes happen only there. A task works on the list that setPhotos built for it; once a later
	 * setPhotos has replaced that list, its thumbnails are dropped.
	 */
	class AsyncLoadedImage extends AsyncTask<Object, LoadedImage, Object> {
		private final ArrayList<String> paths = photoPaths;

		@Override
		protected Object doInBackground(Object... params) {
			if (paths.size() > 0) {
				for (int i = 0; i < paths.size(); i++) {

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// First pass reads only the image bounds, with no pixels allocated, to pick
					// the sample size.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(paths.get(i), opts);
					opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1, 10000);
					opts.inJustDecodeBounds = false;

					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeFile(paths.get(i), opts);
					} catch (OutOfMemoryError e) {

						try {
							// On OutOfMemoryError the decode is retried once with a coarser
							// sample, e.g. 4 becomes 6; a second failure is only logged and that
							// image gets an empty thumbnail.
							opts.inSampleSize += 2;
							bitmap = BitmapFactory.decodeFile(paths.get(i), opts);

						} catch (OutOfMemoryError e1) {
							Log.e("内存溢出!");
						}

					}

					// Published even when undecodable, so thumbnail positions stay those of
					// photoPaths.
					publishProgress(new LoadedImage(bitmap));
				}
			}

			return null;
		}

		@Override
		public void onProgressUpdate(LoadedImage... value) {
			// Identity, not equality: a later setPhotos always installs a new list, so an outdated
			// task stops adding here.
			if (paths == photoPaths) {
				addImage(value);
			}

		}



		@Override
		protected void onPostExecute(Object result) {

		}
	}
	/**
	 * Holds the thumbnails, one per path decoded so far (an undecodable file has a null bitmap).
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Filled in photoPaths order by the loading task; entry i belongs to path i.
		 */
		private ArrayList<LoadedImage> photos=new ArrayList<LoadedImage>();
		public ImageAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}
		public void clearPhoto(){
			photos.clear();
		}
		public void addPhoto(LoadedImage photo){
			photos.add(photo);
		}
		public void removePhoto(int index){
			   if(photos.size()>0){
				   photos.remove(index);
			   }
		}
		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.embedupload_item, null);
				// Each item is a third of the screen width less a margin, so three thumbnails span
				// the screen.
				Gallery.LayoutParams lps = new Gallery.LayoutParams((Global.screenWidth_-Utils.getAnScreenWidthNum(20))/3,
						Gallery.LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(lps);
				holder.imageView = (ImageView) convertView.findViewById(R.id.embedImageView);
				holder.delImgView=(ImageView) convertView.findViewById(R.id.embedDeleteView);
				holder.delImgView.setImageResource(R.drawable.camera_delete);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A null bitmap from a failed decode leaves the image empty.
			holder.imageView.setImageBitmap(photos.get(position).getBitmap());
			// Set on every bind, so a recycled view deletes the position it currently shows.
			holder.delImgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					File file = new File(photoPaths.get(position));
					if (file.exists()) {
						// Both lists change only if the file is really deleted; a missing or
						// undeletable file changes nothing.
						boolean isSuccess = file.delete();
						if (isSuccess) {
							// Removing from both at once keeps thumbnails aligned with their
							// paths.
							photoPaths.remove(position);
							photos.remove(position);
							notifyDataChange();
						}
					}
					
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			public ImageView imageView;
			public ImageView delImgView;
		}
	}
}
