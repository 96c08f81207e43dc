/*
 * Adapts one report item's pictures into grid cells, at most nine. The constructor copies the
 * first nine picture paths into photoList as maps of image_id and path; getView fetches each
 * cell's small picture through AsyncImageLoader, showing a cached drawable at once or a loading
 * placeholder until the callback. Tapping a cell opens CameraPreviewActivity with photoList and
 * the tapped position.
 */
package com.welmerex.dailyreport.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyGridViewAdapter extends BaseAdapter{
	private Context mContext;
	private MainListItemInfo	mMainInfo;
	private AsyncImageLoader asyncImageLoader;// 后台线程加载图片
	private ArrayList<HashMap<String, String>> photoList;//图片对象
	
	
	public DailyGridViewAdapter(Context context,MainListItemInfo mainInfo) {
		this.mContext = context;
		this.mMainInfo=mainInfo;
		asyncImageLoader = new AsyncImageLoader(this.mContext);
		
		// E.g. 12 pictures give 9 cells, 4 give 4; getCount follows photoList, so later pictures
		// are never shown.
		int picSize=mainInfo.pictureinfoList.size();
		if(picSize>9){
			picSize=9;
		}
		
		this.photoList = new ArrayList<HashMap<String, String>>(picSize);
		for(int k = 0; k < picSize; k++){
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("image_id", ""+k);
			hash.put("path", mainInfo.pictureinfoList.get(k).picture_path);
			photoList.add(hash);
		}
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		final ViewGroup parent_ = parent;

		if (convertView== null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.daily_layout_camera_griditem, null);
        	holder = new ViewHolder();
            convertView.setTag(holder);
			
			holder.picImg = (ImageView) convertView.findViewById(R.id.daily_img_griditem);
		}else{
			
        	holder = (ViewHolder)convertView.getTag();
        }
		
		// Safe to index pictureinfoList here because position is below photoList's size, which
		// never exceeds it.
		final String samllPath = mMainInfo.pictureinfoList.get(position).small_picture_path;
		final String img_id=mMainInfo.pictureinfoList.get(position).id;
		if(!"".equalsIgnoreCase(samllPath)){
			// Tagging with the picture id lets the later callback find the view still showing this
			// picture.
			holder.picImg.setTag(img_id);
			Drawable cacheImage = asyncImageLoader.loadDrawable(samllPath,
				new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// Searched through the parent, not the holder: a view recycled to another
						// id no longer matches, so a late image is not put in the wrong cell.
						ImageView imageViewByTag = (ImageView) parent_
								.findViewWithTag(img_id);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
			// Null means not cached yet; the placeholder stays until the callback supplies the
			// drawable.
			if (cacheImage == null) {
				holder.picImg.setImageResource(R.drawable.camera_loading);
			} else {
				holder.picImg.setImageDrawable(cacheImage);
			}
		}else{
			// Clearing the tag keeps a pending callback from matching this recycled view.
			holder.picImg.setTag(null);
			holder.picImg.setImageResource(R.drawable.errorimage);
		}
		
		//点击元素事件
		holder.picImg.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				final Intent intent=new Intent();
				
				Bundle bundle = new Bundle();
				bundle.putString("from", "daily_main");
				intent.putExtra("position", position);
				intent.putExtra("photolist", photoList);
				intent.setClass(mContext,CameraPreviewActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView picImg;
	}
}
