/*
 * Binds a list of CommentGetInfo records to list rows, one row per comment, and reuses inflated
 * rows through a holder stored in each row's tag. Each row shows the commenter's avatar loaded
 * asynchronously, a colored line naming commenter and commented person, a relative time, the
 * client the comment came from, and both comment texts. Tapping the avatar starts
 * PersonInfoActivity for a result; tapping the comment icon opens one popup comment window shared
 * by every row. The public listview field must be assigned before any image load completes,
 * because the load callback searches it for the row by tag. When the popup reports a finished
 * comment, a CommentActivity host is told to refresh.
 */
package com.welmerex.dailyreport.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.dailyreport.CommentActivity;
import com.welmerex.dailyreport.PersonInfoActivity;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CommentAdapter extends BaseAdapter{
	private Context mcontext;
	private ArrayList<CommentGetInfo> mdata;
	private SimpleDateFormat sdf;
	private PopupCommentView popcommentView;
	private CommentEndListener commentEndListener;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Assigned from outside; the image callback dereferences it, so it must not be null when a
	 * load finishes.
	 */
	public CustomListview listview;
	public CommentAdapter(Context context,ArrayList<CommentGetInfo> data){
		mcontext = context;
		mdata = data;
		commentEndListener = new CommentEndListener();
		// One popup instance serves all rows; the row's record is passed in each time it is shown.
		popcommentView = new PopupCommentView(context, commentEndListener);
		asyncImageLoader = new AsyncImageLoader(mcontext);
		// Must match the 19-character comment_time strings parsed in getView.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.daily_comment_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.headImg = (ImageView) convertView.findViewById(R.id.imageView_item);
			holder.daily_comment_img_comment = (ImageView) convertView.findViewById(R.id.daily_comment_img_comment);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tweet_time);
			holder.fromTv = (TextView) convertView.findViewById(R.id.tweet_from);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tvCommentContent);
			holder.commentContentTv = (TextView)convertView.findViewById(R.id.tvItemSubContent);
		}else{
			holder  = (ViewHolder) convertView.getTag();
		}
		String path = mdata.get(position).small_commentators_pic_path;
		final String commentId = mdata.get(position).id;
		if(!"".equalsIgnoreCase(path)){
			// Tagging the avatar with the comment id lets the callback find the view still showing
			// this comment; if the row was recycled for another comment, the tag changed, the
			// lookup fails and the late image is dropped.
			holder.headImg.setTag(commentId);
			Drawable cachedImage = asyncImageLoader.loadDrawable(path, new ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView)listview.findViewWithTag(commentId);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// A null result means the image is not cached yet, so a placeholder stays until the
			// callback sets the real drawable.
			if(cachedImage==null){
				holder.headImg.setImageResource(R.drawable.camera_loading);
			}else{
				holder.headImg.setImageDrawable(cachedImage);
			}
		}else{
			// Clearing the tag keeps a pending load for a previous comment from painting over this
			// recycled row.
			holder.headImg.setTag(null);
			holder.headImg.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
		}
		// Listeners are attached again on every bind so they use this call's position, not the one
		// the row was first built for.
		holder.headImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mcontext,PersonInfoActivity.class);
				it.putExtra("useid", mdata.get(position).commentators);
				it.putExtra("name", mdata.get(position).commentators_name);
				it.putExtra("smallpath",mdata.get(position).small_commentators_pic_path);
				it.putExtra("updatetime", mdata.get(position).commentators_pic_upd_time);
				((Activity)mcontext).startActivityForResult(it, 0);
			}
		});
		holder.daily_comment_img_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popcommentView.showCommentWindow(v, mdata.get(position));
			}
		});
		String commentname = mdata.get(position).commentators_name;
		String commentedname = mdata.get(position).commented_name;
		String commentedType = "";
		// Type codes 1 to 4 pick a label; any other code leaves the label empty.
		if("1".equalsIgnoreCase(mdata.get(position).commented_info_type)){
			commentedType = mcontext.getString(R.string.dailyreport);
		}else if("2".equalsIgnoreCase(mdata.get(position).commented_info_type)){
			commentedType = mcontext.getString(R.string.share);
		}else if("3".equalsIgnoreCase(mdata.get(position).commented_info_type)){
			commentedType = mcontext.getString(R.string.daily_comment);
		}else if("4".equalsIgnoreCase(mdata.get(position).commented_info_type)){
			commentedType = mcontext.getString(R.string.visit);
		}
		String string = String.format(
				mcontext.getString(R.string.comment_info),
				commentname, commentedname,commentedType);
		SpannableStringBuilder style = new SpannableStringBuilder(string);
		// The second span assumes the formatted text starts with the commenter's name followed by
		// two characters before the commented name, e.g. commenter "Ann" and commented "Bob" color
		// 0–3 and 5–8.
		style.setSpan(new ForegroundColorSpan(Color.rgb(41, 70, 121)), 0, commentname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.rgb(41, 70, 121)), commentname.length()+2, commentname.length()+2+commentedname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.nameTv.setText(style);
	
		String serverTime = mdata.get(position).comment_time;
		if(null != serverTime)
			serverTime = serverTime.trim();
		// Only a 19-character value matching the "yyyy-MM-dd HH:mm:ss" pattern is parsed. Other
		// lengths leave the time text empty.
		holder.timeTv.setText("");
		if(null != serverTime && serverTime.length() == 19)
		{
			Date serverDate = null;
			String result = "";
			try
			{
				// A parse failure is swallowed and leaves the time text empty; otherwise
				// DailyUtils.format compares now (c1) with the comment time (c2).
				serverDate = sdf.parse(serverTime);
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				c2.setTime(serverDate);
				
				result = DailyUtils.format(c1, c2);
			}
			catch (Exception e)
			{
			}
			holder.timeTv.setText(result);
		}
		// A missing or unparsable terminal_type becomes 0, which shows no source.
		int fromtype = Utils.parseToInt(mdata.get(position).terminal_type, 0);
		// Reset first so a recycled row does not keep an earlier row's source text.
		holder.fromTv.setText("");
		if(fromtype == 1){
			holder.fromTv.setText(mcontext.getText(R.string.come_iphone));
		}else if(fromtype == 2){
			holder.fromTv.setText(mcontext.getText(R.string.come_android));
		}else if(fromtype == 3){
			holder.fromTv.setText(mcontext.getText(R.string.come_web));
		}
		
		holder.contentTv.setText(mdata.get(position).comment_content);
		// The commented person's name is prefixed to the quoted content before link formatting.
		String commented_contentWithname = commentedname+":"+mdata.get(position).commented_content;
		DailyUtils.setLinkContent(mcontext, holder.commentContentTv, commented_contentWithname, null, true);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public int getCount() {
		return mdata.size();
	}
	class ViewHolder{
		ImageView headImg;
		ImageView daily_comment_img_comment;
		TextView nameTv;
		TextView timeTv;
		TextView fromTv;
		TextView contentTv;
		TextView commentContentTv;
	}
	
	public void clearImageCache() {
		asyncImageLoader.clearImageCache();
	}
	
	/**
	 * Keeps the given list itself, not a copy, then redraws the rows.
	 */
	public void setData(ArrayList<CommentGetInfo> data) {
		mdata = data;
		notifyDataSetChanged();
	}
	
	class CommentEndListener implements PopupCommentInterface{

		@Override
		public void onCommentEnd(int score) {
			// Other hosts get no refresh when a popup comment ends.
			if (mcontext instanceof CommentActivity) {
				((CommentActivity)mcontext).showRefresh();
			}
		}
		
	}
	
	/**
	 * Passed straight to the shared popup, so it applies to every later popup shown from any row.
	 */
	public void setCommentAt(String commentAt) {
		popcommentView.setCommentAt(commentAt);
	}
}
