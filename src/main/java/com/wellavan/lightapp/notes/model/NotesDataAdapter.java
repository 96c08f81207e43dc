/*
 * Binds a list of NoteItem objects to list rows, one row per note, reusing inflated rows through a
 * ViewHolder kept in each row's tag. getView fills the title, a meta line with greyed separators,
 * an optional remote picture loaded by BitmapUtils, the decoded body text, an attachment count and
 * a read marker. Tapping the unread marker stores the row position in mPosition and starts a
 * NotesHttpThread that reports to the supplied Handler. setReadStatusEnd later marks the note at
 * that same position read, saves it through NotesDataManager and refreshes the list.
 */
package com.wellavan.lightapp.notes.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.wellavan.lightapp.notes.http.NotesHttpThread;
import com.wellavan.lightapp.notes.http.event.NotesReqSetReadStatusEvt;

import java.util.ArrayList;
import java.util.HashMap;

public class NotesDataAdapter extends BaseAdapter	{
	private Context mContext;
	/**
	 * Backing list shared with the caller; getCount, getItem and getView read it directly, so
	 * changes to it show only after notifyDataSetChanged.
	 */
	private ArrayList<NoteItem> mNoteitemList;
	private Handler mhandler;
	/**
	 * Position of the last tapped unread marker; setReadStatusEnd acts on whatever was stored
	 * last, so a second tap before it runs moves its target.
	 */
	private int mPosition;
	/**
	 * Ids marked read by setReadStatusEnd, each stored as both key and value.
	 */
	public HashMap<String, String> readedids = new HashMap<String, String>();
	private BitmapUtils bitmapUtils;

	
	public NotesDataAdapter(Context cox,ArrayList<NoteItem> noteitemList,Handler handler)	{
		this.mContext = cox;
		this.mNoteitemList = noteitemList;
		this.mhandler = handler;
		// One image loader shared by every row, caching under EventObj.IMG_CACHEDIR.
		bitmapUtils = new BitmapUtils(cox, EventObj.IMG_CACHEDIR);
	}
	
	@Override
	public int getCount() {
		return mNoteitemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNoteitemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the note's id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// New rows are inflated once and their child views looked up into a holder; recycled rows
		// reuse that holder, so every branch below sets each view's state explicitly or the
		// previous row's state would remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notes_main_listview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.topImg = (ImageView) convertView.findViewById(R.id.notes_id_listitem_top);
			holder.titleTv = (TextView) convertView.findViewById(R.id.notes_id_listitem_title);
			holder.paramTv = (TextView) convertView.findViewById(R.id.notes_id_listitem_param);
			holder.picImg = (ImageView) convertView.findViewById(R.id.notes_id_listitem_img);
			holder.contentTv = (TextView) convertView.findViewById(R.id.notes_id_listitem_content);
			holder.accessoryTv = (TextView) convertView.findViewById(R.id.notes_id_listitem_accessory);
			holder.readTv = (TextView) convertView.findViewById(R.id.notes_id_listitem_isread);
			holder.topReaded = (ImageView) convertView.findViewById(R.id.notes_id_listitem_top_readed);
			holder.line_img = (TextView) convertView.findViewById(R.id.notes_id_listitem_line_img);
			holder.line_content = (TextView) convertView.findViewById(R.id.notes_id_listitem_line_content);
			holder.line_accessory = (TextView) convertView.findViewById(R.id.notes_id_listitem_line_accessory);
			holder.img_rl = (RelativeLayout) convertView.findViewById(R.id.notes_id_listitem_img_rl);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.notes_id_listitem_pb);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (mNoteitemList.get(position).topstatus) {
			holder.topImg.setVisibility(View.VISIBLE);
		} else {
			holder.topImg.setVisibility(View.GONE);
		}
		holder.titleTv.setText(mNoteitemList.get(position).title);
		
		// The meta line is type, publish time and manager, each pair separated by two spaces, a
		// pipe and two spaces.
		String param = String.format("%s  |  %s  |  %s", mNoteitemList.get(position).type,
				mNoteitemList.get(position).publishtime, mNoteitemList.get(position).manager);
		SpannableString ss = new SpannableString(param);
		// With type length L the first pipe sits at index L+2, so only that one character is
		// greyed; for a type of length 3 it is index 5.
		ss.setSpan(new ForegroundColorSpan(Color.rgb(232, 232, 232)), mNoteitemList.get(position).type.length() + 2,
				mNoteitemList.get(position).type.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second pipe follows the publish time at index L+7+P for publish-time length P; with
		// L=3 and P=10 that is index 20.
		ss.setSpan(new ForegroundColorSpan(Color.rgb(232, 232, 232)), mNoteitemList.get(position).type.length() + 7
				+ mNoteitemList.get(position).publishtime.length(), mNoteitemList.get(position).type.length() + 8
				+ mNoteitemList.get(position).publishtime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.paramTv.setText(ss);
		
		final String imgurl = mNoteitemList.get(position).imgurl;
		// An empty URL hides the picture area and shows the content divider instead; any other
		// value is loaded from the global image base URL plus "/" plus that URL.
		if (!"".equalsIgnoreCase(imgurl)) {
			holder.line_img.setVisibility(View.VISIBLE);
			holder.img_rl.setVisibility(View.VISIBLE);
			holder.picImg.setVisibility(View.VISIBLE);
			holder.line_content.setVisibility(View.GONE);
			// Final copy so the load callbacks can reach this row's views.
			final ViewHolder _holder = holder;
			
			// After a load completes the picture is made non-clickable, and after a failure
			// clickable again, so taps retry loading only while the image has not loaded.
			holder.picImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bitmapUtils.display(_holder.picImg, CustomLoginGlobal.getGlobal().getImageViewUrl(mContext) + "/" + imgurl, new BitmapLoadCallBack<View>(){
						@Override
						public void onLoading(View container, String uri,
								BitmapDisplayConfig config, long total,
								long current) {
							_holder.pb.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onPreLoad(View container, String uri,
								BitmapDisplayConfig config) {
							_holder.pb.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadCompleted(View container, String uri,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							_holder.pb.setVisibility(View.GONE);
							_holder.picImg.setClickable(false);
							_holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
							_holder.picImg.setImageBitmap(bitmap);
						}
						@Override
						public void onLoadFailed(View iv, String uri,
								Drawable drawable) {
							_holder.pb.setVisibility(View.GONE);
							_holder.picImg.setImageResource(R.drawable.notes_mainlist_pic_error);
							_holder.picImg.setClickable(true);
						}
					});
				}
			});

			// Initial load for this row; the progress bar shows during pre-load and loading and
			// hides on either outcome, with an error drawable shown on failure.
			bitmapUtils.display(holder.picImg, CustomLoginGlobal.getGlobal().getImageViewUrl(mContext) + "/" + imgurl, new BitmapLoadCallBack<View>(){
				
				@Override
				public void onPreLoad(View container, String uri,
						BitmapDisplayConfig config) {
					_holder.pb.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoading(View container, String uri,
						BitmapDisplayConfig config, long total, long current) {
					_holder.pb.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					_holder.pb.setVisibility(View.GONE);
					_holder.picImg.setClickable(false);
					_holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
					_holder.picImg.setImageBitmap(bitmap);
				}
				
				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
					_holder.pb.setVisibility(View.GONE);
					_holder.picImg.setImageResource(R.drawable.notes_mainlist_pic_error);
					_holder.picImg.setClickable(true);
				}
				
			});
		} else {
			// Clickable is cleared too, since a recycled row may still carry a picture listener.
			holder.line_img.setVisibility(View.GONE);
			holder.picImg.setClickable(false);
			holder.picImg.setVisibility(View.GONE);
			holder.img_rl.setVisibility(View.GONE);
			holder.line_content.setVisibility(View.VISIBLE);
		}
		// The body is stored base64-encoded and decoded only for display.
		holder.contentTv.setText(Utils.base64Decode(mNoteitemList.get(position).notes));
		
		int filesize = mNoteitemList.get(position).files;
		// A positive attachment count is formatted into the notes_string_accessorysize string;
		// zero or less hides the label.
		if (filesize > 0) {
			String accessory = String.format(mContext.getString(R.string.notes_string_accessorysize), filesize);
			holder.accessoryTv.setText(accessory);
			holder.accessoryTv.setVisibility(View.VISIBLE);
		} else {
			holder.accessoryTv.setVisibility(View.GONE);
		}
		
		// Read notes get a black title and the read icon; unread ones get an orange title and a
		// tappable marker. The marker's listener is set only when unread, and on read rows the
		// marker is hidden, so a listener left from recycling cannot be tapped.
		if (mNoteitemList.get(position).status) {
			holder.readTv.setVisibility(View.GONE);
			holder.topReaded.setVisibility(View.VISIBLE);
			holder.titleTv.setTextColor(Color.BLACK);
		} else {
			holder.titleTv.setTextColor(Color.rgb(252,151, 88));
			holder.readTv.setVisibility(View.VISIBLE);
			holder.topReaded.setVisibility(View.GONE);
			holder.readTv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					// Stores the position for setReadStatusEnd before sending the request for that
					// note's id.
					mPosition = position;
					toSetReadStatus(mNoteitemList.get(mPosition).id);
				}
				
			});
		}
		
		// Runs after both labels are set because it reads their visibility: the bottom divider
		// shows when either the read marker or the attachment label is visible.
		if (holder.readTv.getVisibility() == View.VISIBLE || holder.accessoryTv.getVisibility() == View.VISIBLE) {
			holder.line_accessory.setVisibility(View.VISIBLE);
		}	else {
			holder.line_accessory.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Builds a request holding the note id and the "_token" preference (empty if absent) and runs
	 * it on a new NotesHttpThread that reports to the adapter's Handler.
	 */
	private void toSetReadStatus(String id) {
		//发送请求
		HashMap<String, String> jsonhashmap = new HashMap<String, String>();
		jsonhashmap.put("id", id);
		String auth_code = ActivityUtil.getPreference(mContext, "_token", "");
		NotesReqSetReadStatusEvt getDataListEvt = new NotesReqSetReadStatusEvt(auth_code,jsonhashmap);
		NotesHttpThread msgThread = new NotesHttpThread(mhandler,getDataListEvt);
		msgThread.start();
	}
	
	//将已读的通知状态更新，并保存数据库
	public void setReadStatusEnd() {
		// Updates the in-memory item first so the saved row and the redrawn list both show it
		// read.
		mNoteitemList.get(mPosition).status = true;
		readedids.put(mNoteitemList.get(mPosition).id, mNoteitemList.get(mPosition).id);
		NotesDataManager.getInstance().setReadStatus(mNoteitemList.get(mPosition));
		notifyDataSetChanged();
	}
	
	/**
	 * Child views of one row, kept in the row's tag so findViewById runs only at inflation.
	 */
	private class ViewHolder {
		ImageView topImg;
		TextView titleTv;
		TextView paramTv;
		ImageView picImg;
		TextView contentTv;
		TextView accessoryTv;
		TextView readTv;
		ImageView topReaded;
		TextView line_img;
		TextView line_content;
		TextView line_accessory;
		RelativeLayout img_rl;
		ProgressBar pb;
	}
}
