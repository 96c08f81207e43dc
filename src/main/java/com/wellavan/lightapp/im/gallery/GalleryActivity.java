/*
 * Shows every image in external storage as a grid and gathers the user's picks for return to the
 * caller. Tapping a cell opens GalleryReviewActivity on the whole list at that position, and the
 * review button opens it on the selected items only. A result either replaces the list outright or
 * merges selection flags back by photo ID. With the send result code it replaces the list and
 * finishes at once. The static photoSelectSize decides whether the count badge shows and the
 * review and confirm controls are enabled, and sendPics hands the selected items back through
 * setResult.
 */
package com.wellavan.lightapp.im.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.domain.IMConfig;
import com.wellavan.lightapp.im.gallery.model.GalleryGridViewAdapter;
import com.wellavan.lightapp.im.gallery.model.PhotoItem;

import java.util.ArrayList;

public class GalleryActivity extends Activity implements View.OnClickListener{
	//最多可选择的图片数量
	public static final int photoSelectMaxSize = 9;
	/**
	 * Static, so it outlives any single instance; this class only resets and reads it, and each
	 * review result shows whatever value it holds at that moment.
	 */
	public static int photoSelectSize;
	
	private ImageView im_topbar_iv_left;
	private TextView im_topbar_tv_center;
	private TextView im_topbar_tv_right;
	
	private GridView im_gallery_gridview;
	
	private RelativeLayout im_gallery_review_rl;
	/**
	 * Static, so these views are shared by all instances; onDestroy clears them only when they
	 * still belong to the instance being destroyed.
	 */
	public static TextView im_gallery_review_tv;
	public static TextView im_gallery_confirm_tv;
	public static LinearLayout im_gallery_confirm_ll;
	public static TextView im_gallery_count_tv;
	
	private static final String[] STORE_IMAGES  = {  
		MediaStore.Images.Media.DATA,  
		MediaStore.Images.ImageColumns._ID  		
	}; 
	
	private ArrayList<PhotoItem> photoItems;
	
	private GalleryGridViewAdapter gridViewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.im_gallery_layout_galleryactivity);
		// Reset on each creation because the static count would otherwise carry over from an
		// earlier visit.
		photoSelectSize = 0;
		initView();
	}

	private void initView(){
		im_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
		im_topbar_iv_left.setOnClickListener(this);
		im_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
		im_topbar_tv_center.setText(getResources().getString(R.string.im_gallery_title));
		im_topbar_tv_right = (TextView) findViewById(R.id.im_topbar_tv_right);
		im_topbar_tv_right.setVisibility(View.GONE);
		
		im_gallery_gridview = (GridView) findViewById(R.id.im_gallery_gridview);
		photoItems = getPhotoList();
		gridViewAdapter = new GalleryGridViewAdapter(GalleryActivity.this, photoItems);
		im_gallery_gridview.setAdapter(gridViewAdapter);
		
		im_gallery_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(GalleryActivity.this, GalleryReviewActivity.class);
				// The full list travels with the intent; the review screen returns a list under
				// the same key, which onActivityResult puts in place of this one.
				intent.putExtra("photoItems", photoItems);
				intent.putExtra("position", position);
				startActivityForResult(intent, IMConfig.IM_REQUEST_CODE_GALLERYACTIVITY_GALLERYREVIEWACTIVITY);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		im_gallery_review_tv = (TextView) findViewById(R.id.im_gallery_review_tv);
		im_gallery_confirm_tv = (TextView) findViewById(R.id.im_gallery_confirm_tv);
		im_gallery_review_tv.setOnClickListener(this);
		// Both controls start disabled since nothing is selected yet; onActivityResult enables
		// them once photoSelectSize is above zero.
		im_gallery_review_tv.setEnabled(false);
		im_gallery_confirm_ll = (LinearLayout) findViewById(R.id.im_gallery_confirm_ll);
		im_gallery_confirm_ll.setOnClickListener(this);
		im_gallery_confirm_ll.setEnabled(false);
		im_gallery_count_tv = (TextView) findViewById(R.id.im_gallery_count_tv);
		im_gallery_review_rl = (RelativeLayout) findViewById(R.id.im_gallery_review_rl);
	}	
	
	 //返回外部存储中的所有图片，按拍摄时间倒序排列
	private ArrayList<PhotoItem> getPhotoList() {  
		ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>(); 
    	PhotoItem photoItem = null;
		// No ordering direction is given, so rows come oldest DATE_TAKEN first; inserting each at
		// index 0 reverses that, leaving the newest photo at the front.
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				STORE_IMAGES, null, MediaStore.Images.Media.DATE_TAKEN);
		String path;
		String id;
		while ((cursor).moveToNext()) {
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			// Index 1 is the _ID column, the second entry of STORE_IMAGES.
			id = cursor.getString(1);
			photoItem = new PhotoItem(id, path);
			photoItems.add(0, photoItem);
		}
		cursor.close();
		return photoItems; 
	}  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_topbar_iv_left:
			back();
			break;
			
		case R.id.im_gallery_review_tv:
			ArrayList<PhotoItem> selectPhotoItems = new ArrayList<PhotoItem>();
			for(int i=0; i<photoItems.size(); i++){
				if(photoItems.get(i).isSelect()){
					selectPhotoItems.add(photoItems.get(i));
				}
			}
			Intent intent = new Intent(GalleryActivity.this, GalleryReviewActivity.class);
			// Only the selected items go to the review screen, starting at the first, so its
			// result holds just that subset and is merged back by ID.
			intent.putExtra("photoItems", selectPhotoItems);
			intent.putExtra("position", 0);
			startActivityForResult(intent, IMConfig.IM_REQUEST_CODE_GALLERYACTIVITY_GALLERYREVIEWACTIVITY_SELECT);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;

		case R.id.im_gallery_confirm_ll:
			sendPics();
			break;
			
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(resultCode == RESULT_OK){
			if(requestCode == IMConfig.IM_REQUEST_CODE_GALLERYACTIVITY_GALLERYREVIEWACTIVITY){
				// Clearing and refilling keeps the same list object that was handed to the
				// adapter, so notifyDataSetChanged redraws from the new contents.
				photoItems.clear();
				//更新图库数据源
				photoItems.addAll((ArrayList<PhotoItem>)data.getSerializableExtra("photoItems"));
				gridViewAdapter.notifyDataSetChanged();
				//设置选择数量
				if(photoSelectSize>0){
					im_gallery_count_tv.setVisibility(View.VISIBLE);
					im_gallery_count_tv.setText(photoSelectSize+"");
					im_gallery_review_tv.setEnabled(true);
					im_gallery_confirm_tv.setEnabled(true);
					im_gallery_confirm_ll.setEnabled(true);
				}else{
					im_gallery_count_tv.setVisibility(View.GONE);	
					im_gallery_review_tv.setEnabled(false);
					im_gallery_confirm_tv.setEnabled(false);
					im_gallery_confirm_ll.setEnabled(false);
				}
				
			}else if(requestCode == IMConfig.IM_REQUEST_CODE_GALLERYACTIVITY_GALLERYREVIEWACTIVITY_SELECT){
				ArrayList<PhotoItem> select = (ArrayList<PhotoItem>)data.getSerializableExtra("photoItems");
				//更新图库数据源
				for(int i=0; i<photoItems.size(); i++){
					for(int j=0; j<select.size(); j++){
						photoItems.get(i).setSelect(false);
						photoItems.get(i).setOriginal(false);
						if(photoItems.get(i).getPhotoID().equals(select.get(j).getPhotoID())){
							if(select.get(j).isSelect()){
								photoItems.get(i).setSelect(true);
								if(select.get(j).isOriginal()){
									photoItems.get(i).setOriginal(true);
								}else{
									photoItems.get(i).setOriginal(false);
								}
								break;
							}
						}
						
					}
				}
				gridViewAdapter.notifyDataSetChanged();
				//设置选择数量
				if(photoSelectSize>0){
					im_gallery_review_tv.setEnabled(true);
					im_gallery_confirm_tv.setEnabled(true);
					im_gallery_confirm_ll.setEnabled(true);
					im_gallery_count_tv.setVisibility(View.VISIBLE);
					im_gallery_count_tv.setText(photoSelectSize+"");
				}else{
					im_gallery_review_tv.setEnabled(false);
					im_gallery_confirm_tv.setEnabled(false);
					im_gallery_confirm_ll.setEnabled(false);
					im_gallery_count_tv.setVisibility(View.GONE);	
				}
			}
		}else{
			// Any result other than RESULT_OK lands here; only the send code is handled, and a
			// plain cancel leaves the list untouched.
			switch (resultCode) {
			//接收图库浏览界面传回的结果
			case IMConfig.IM_RESULT_CODE_GALLERYREVIEWACTIVITY_GALLERYACTIVITY_SEND:
				photoItems.clear();
				photoItems.addAll((ArrayList<PhotoItem>)data.getSerializableExtra("photoItems"));
				sendPics();
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Returns only the selected items, in list order, and finishes; an empty selection still
	 * returns RESULT_OK with an empty list.
	 */
	private void sendPics(){
		ArrayList<PhotoItem> selectPhotoItems = new ArrayList<PhotoItem>();
		for(int i=0; i<photoItems.size(); i++){
			if(photoItems.get(i).isSelect()){
				selectPhotoItems.add(photoItems.get(i));
			}
		}
		Intent intent = new Intent();
		intent.putExtra("photoItems", selectPhotoItems);
		setResult(RESULT_OK, intent);
		back();
	}
	
	private void back(){
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another instance may have reassigned the static views since; comparing the context makes
		// sure only this instance's views are dropped.
		if (im_gallery_count_tv != null && im_gallery_count_tv.getContext() == this) {
			im_gallery_review_tv = null;
			im_gallery_confirm_tv = null;
			im_gallery_confirm_ll = null;
			im_gallery_count_tv = null;
		}
	}
}
