/*
 * Binds report items to list rows. Each row shows the author's avatar, or inside
 * PersonInfoActivity a day and month column, then the type, score, linked content, relative time,
 * source terminal, location, picture grid and inline comments. getView reuses rows through a
 * ViewHolder kept as the view's tag. Avatar loads and score updates find their row again by
 * searching the public listview field for a view tag, so that field must be set before either
 * comes back. Tapping the comment icon stores the row in mPosition and opens a PopupCommentView.
 * When it closes, CommentEndListener saves any score for that row and asks the hosting activity to
 * reload.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.dailyreport.AtmeActivity;
import com.welmerex.dailyreport.HomeActivity;
import com.welmerex.dailyreport.PersonInfoActivity;
import com.welmerex.dailyreport.ReportListActivity;
import com.welmerex.dailyreport.SearchDailyReportActivity;
import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.view.CustomGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomAdapter extends BaseAdapter {
	private ArrayList<MainListItemInfo> mdata;
	private Context mContext;
	/**
	 * Search terms passed to DailyUtils to mark the name and content text; null when the
	 * two-argument constructor is used.
	 */
	private List<HashMap<String, Object>> mSelectedString;
	private AsyncImageLoader asyncImageLoader;
	private PopupCommentView popcommentView;
	/**
	 * Row whose comment icon was tapped last; CommentEndListener reads it, so only the most
	 * recently opened popup's row gets the score.
	 */
	private int mPosition;
	/**
	 * Comments per item, keyed by the item id; starts empty until setCommentListHasMap supplies a
	 * map.
	 */
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;
	private CommentEndListener commentEndListener;
	/**
	 * Must be assigned by the owner before rows bind, because image callbacks and score updates
	 * call findViewWithTag on it.
	 */
	public CustomListview listview;
	/**
	 * Scratch reference reused on every bind for the current item's comments.
	 */
	private ArrayList<CommentGetInfo> commentGetList;
	/**
	 * Matches the 19-character published_time strings that getView checks by length before
	 * parsing.
	 */
	private SimpleDateFormat sdf;
	private boolean isPersonInfo = false;
	/**
	 * Only created for PersonInfoActivity; its margins are rewritten per row and then copied into
	 * a fresh LayoutParams.
	 */
	private LinearLayout.LayoutParams lp;

	public CustomAdapter(Context context, ArrayList<MainListItemInfo> data) {
		init(context, data, null);
	}

	public CustomAdapter(Context context, ArrayList<MainListItemInfo> data,
			List<HashMap<String, Object>> selectedString) {
		init(context, data, selectedString);
	}

	/**
	 * Both constructors end here; with isPersonInfo the row shows a date column and divider
	 * instead of an avatar and name.
	 */
	private void init(Context context, ArrayList<MainListItemInfo> data,
			List<HashMap<String, Object>> selectedString) {
		mContext = context;
		mSelectedString = selectedString;
		commentEndListener = new CommentEndListener();
		if (mContext instanceof PersonInfoActivity) {
			isPersonInfo = true;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		}else{
			isPersonInfo = false;
		}
		mdata = data;
		popcommentView = new PopupCommentView(context, commentEndListener);
		commentListHasMap = new HashMap<String, ArrayList<CommentGetInfo>>();
		asyncImageLoader = new AsyncImageLoader(mContext);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
        final ViewHolder holder;
		// A new row is inflated and its child views are looked up once; a reused row gets them
		// back from its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.daily_listview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.lineView = convertView.findViewById(R.id.id_view_divider);
			holder.headImg = (ImageView) convertView.findViewById(R.id.imageView_item);
			holder.dayTv = (TextView) convertView.findViewById(R.id.tv_item_day);
			holder.monthTv = (TextView) convertView.findViewById(R.id.tv_item_month);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.typeTv = (TextView) convertView.findViewById(R.id.tweet_redirect);
			holder.scoreRatbar = (RatingBar) convertView.findViewById(R.id.score_ratingBar);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tvItemContent);
			holder.gridview = (CustomGridView) convertView.findViewById(R.id.gridview_main_weibo_image);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tvItemDate);
			holder.fromTv = (TextView) convertView.findViewById(R.id.tweet_form);
			holder.commentImg = (ImageView) convertView.findViewById(R.id.id_img_comment);
			holder.commentImg.setVisibility(View.VISIBLE);
			holder.locationRelayout = (RelativeLayout) convertView.findViewById(R.id.ll_location);
			holder.locationTv = (TextView) convertView.findViewById(R.id.tv_location_text);
			holder.commentListLinelayout = (LinearLayout) convertView.findViewById(R.id.ll_commentlist);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// id and published_time must be non-null, since trim is called on the time directly.
		final String infoid = mdata.get(position).id;
		String publishedTime = mdata.get(position).published_time.trim();
		
		if(!isPersonInfo){
			holder.lineView.setVisibility(View.GONE);
			holder.headImg.setVisibility(View.VISIBLE);
			holder.dayTv.setVisibility(View.GONE);
			holder.monthTv.setVisibility(View.GONE);
			String path = mdata.get(position).small_promu_pic_path;
			// A non-empty path tags the avatar with the item id, so the async callback can find
			// this row even after it is reused.
			if (!"".equalsIgnoreCase(path)) {
				holder.headImg.setTag(infoid);
				Drawable cachedImage = asyncImageLoader.loadDrawable(path,
						new ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// Searches by id rather than using holder.headImg, so a row that
								// now shows another item is not overwritten; a null result means
								// the row is no longer on screen.
								ImageView imageViewByTag = (ImageView) listview
										.findViewWithTag(infoid);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				// A null return means the image is not cached yet; the placeholder stays until the
				// callback replaces it.
				if (cachedImage == null) {
					holder.headImg
							.setImageResource(R.drawable.camera_loading);
				} else {
					holder.headImg.setImageDrawable(cachedImage);
				}
			} else {
				// The tag is cleared so a pending load for this row's previous item finds no
				// matching view.
				holder.headImg.setTag(null);
				holder.headImg
						.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
			}

			holder.headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!(mContext instanceof PersonInfoActivity)) {
						Intent it = new Intent(mContext,
								PersonInfoActivity.class);
						it.putExtra("useid",
								mdata.get(position).promulgator);
						it.putExtra("name",
								mdata.get(position).promu_name);
						it.putExtra("smallpath",
								mdata.get(position).small_promu_pic_path);
						// From ReportListActivity the update time extra is a fixed timestamp;
						// otherwise the item's own avatar update time is passed.
						if(mContext instanceof ReportListActivity){
							it.putExtra("updatetime",
									"1970-01-01 08:00:00");
						}else{
							it.putExtra("updatetime",
									mdata.get(position).promu_pic_upd_time);
						}
						((Activity) mContext).startActivityForResult(it, 0);
					}

				}
			});
			holder.nameTv.setVisibility(View.VISIBLE);
			holder.nameTv.setText(DailyUtils.markTexts(
					mdata.get(position).promu_name, mSelectedString));
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
			holder.headImg.setVisibility(View.GONE);

			// Times of 19 characters are split by position: characters 0 to 10 are the date, 5 to
			// 7 the month and 8 to 10 the day.
			if (publishedTime != null && publishedTime.length() == 19) {
				if (position > 0) {
					String lastitemTime = mdata.get(position - 1).published_time
							.trim();
					if (lastitemTime != null && lastitemTime.length() == 19) {
						// When two rows have the same first ten characters, the second row hides
						// its date (INVISIBLE keeps the column width) and indents its divider by
						// 85 real pixels.
						if (publishedTime.substring(0, 10).equals(
								lastitemTime.substring(0, 10))) {
							holder.dayTv.setVisibility(View.INVISIBLE);
							holder.monthTv.setVisibility(View.INVISIBLE);
							// lp is created only for PersonInfoActivity, which is the only case
							// that reaches this branch. Each row gets its own copy of these
							// LayoutParams.
							lp.setMargins(Utils.getRealPixel(85), 0, 0, 0);
							holder.lineView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp));
							holder.dayTv.setText("20");
							holder.monthTv.setText("11月");
						} else {
							holder.dayTv.setVisibility(View.VISIBLE);
							holder.monthTv.setVisibility(View.VISIBLE);
							lp.setMargins(0, 0, 0, 0);
							holder.lineView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp));
							holder.dayTv.setText(publishedTime.substring(8, 10));
							holder.monthTv
									.setText(publishedTime.substring(5, 7).concat("月"));
						}
					} else {
						holder.dayTv.setVisibility(View.INVISIBLE);
						holder.monthTv.setVisibility(View.INVISIBLE);
						lp.setMargins(0, 0, 0, 0);
						holder.lineView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp));
						holder.dayTv.setText("20");
						holder.monthTv.setText("11月");
					}
				} else {
					holder.dayTv.setVisibility(View.VISIBLE);
					holder.monthTv.setVisibility(View.VISIBLE);
					// The first row always shows its date and has no divider above it.
					holder.lineView.setVisibility(View.GONE);
					holder.dayTv.setText(publishedTime.substring(8, 10));
					holder.monthTv
							.setText(publishedTime.substring(5, 7).concat("月"));
				}
			} else {
				holder.dayTv.setVisibility(View.INVISIBLE);
				holder.monthTv.setVisibility(View.INVISIBLE);
				lp.setMargins(0, 0, 0, 0);
				holder.lineView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp));
				holder.dayTv.setText("20");
				holder.monthTv.setText("11月");
			}

			holder.nameTv.setVisibility(View.INVISIBLE);
		}
		// A reused row may carry an older item's tag, so the tag is cleared before it can be set
		// again.
		holder.scoreRatbar.setTag(null);
		if ("1".equalsIgnoreCase(mdata.get(position).info_type)
				|| "4".equalsIgnoreCase(mdata.get(position).info_type)) {
			int score = Utils.parseToInt(mdata.get(position).score, 0);
			if (score > 0) {
				holder.scoreRatbar.setVisibility(View.VISIBLE);
				holder.scoreRatbar.setIsIndicator(true);
				holder.scoreRatbar.setRating(score);
			}else {
				holder.scoreRatbar.setVisibility(View.GONE);
				// Only unrated rows of type 1 or 4 are tagged, using "scoreRatbar" plus id plus
				// position. CommentEndListener rebuilds this same string to show the new score.
				holder.scoreRatbar.setTag("scoreRatbar"+ mdata.get(position).id+position);
			}
			if ("4".equalsIgnoreCase(mdata.get(position).info_type)) {
				holder.typeTv.setText(mContext.getString(R.string.visit));
			} else {
				holder.typeTv.setText(mContext.getString(R.string.dailyreport));
			}
		} else if ("2".equalsIgnoreCase(mdata.get(position).info_type)) {
			holder.scoreRatbar.setVisibility(View.GONE);
			holder.typeTv.setText(mContext.getString(R.string.share));
		}

		DailyUtils.setLinkContent(mContext, holder.contentTv,
				mdata.get(position).content, mSelectedString, false);

		
		holder.timeTv.setText("");
		if (publishedTime != null && publishedTime.length() == 19) {
			String nextPublishedTime = "";
			String formatStr = "";
			// The last row has no next item, so the comparison string stays empty and the time is
			// always formatted.
			if (position + 1 < mdata.size()) {
				nextPublishedTime = mdata.get(position + 1).published_time
						.trim();
			}
			// When the next row has an identical timestamp, the fixed text replaces the relative
			// format.
			if (publishedTime.equals(nextPublishedTime)) {
				formatStr = "刚刚";
			} else {
				try {

					Date date = sdf.parse(publishedTime);
					Calendar nowCalendar = Calendar.getInstance();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					// The formatted text comes from comparing now with the parsed time; if parsing
					// fails, formatStr stays empty and the time view is blank.
					formatStr = DailyUtils.format(nowCalendar, calendar);
				} catch (Exception e) {

				}

			}
			holder.timeTv.setText(formatStr);
		}
		// Only codes 1, 2 and 3 set the source text; any other code leaves it empty.
		int fromtype = Utils.parseToInt(mdata.get(position).terminal_type, 0);
		holder.fromTv.setText("");
		if (fromtype == 1) {
			holder.fromTv.setText(mContext.getText(R.string.come_iphone));
		} else if (fromtype == 2) {
			holder.fromTv.setText(mContext.getText(R.string.come_android));
		} else if (fromtype == 3) {
			holder.fromTv.setText(mContext.getText(R.string.come_web));
		}
		holder.commentImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored before the popup opens, because the popup's end callback receives only a
				// score, not a position.
				mPosition = position;
				popcommentView.showCommentWindow(v,
						mdata.get(position));

			}
		});

		String locationStr = mdata.get(position).location_a;
		if (!"".equalsIgnoreCase(locationStr)) {
			holder.locationRelayout.setVisibility(View.VISIBLE);
			holder.locationTv.setText(locationStr);
		} else {
			holder.locationRelayout.setVisibility(View.GONE);
		}

		// A new grid adapter is built on each bind, so the grid always reflects this item's
		// pictures.
		if (mdata.get(position).pictureinfoList.size() > 0) {
			holder.gridview.setVisibility(View.VISIBLE);
			DailyGridViewAdapter gridviewAdapter = new DailyGridViewAdapter(
					mContext, mdata.get(position));
			holder.gridview.setAdapter(gridviewAdapter);
		} else {
			holder.gridview.setVisibility(View.GONE);
		}

		// Reused rows still hold the comment views of their previous item, so they are removed
		// before rebuilding.
		holder.commentListLinelayout.removeAllViews();
		commentGetList = commentListHasMap.get(infoid);
		if (commentGetList != null && commentGetList.size() > 0) {
			for (int i = 0; i < commentGetList.size(); i++) {
				final TextView commentText = new TextView(mContext);
				commentText
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				final CommentGetInfo commentGetInfo = (CommentGetInfo) commentGetList
						.get(i);
				String content = commentGetInfo.comment_content;
				String commentname = commentGetInfo.commentators_name;
				String commentedname = commentGetInfo.commented_name;
				SpannableStringBuilder styleText;
				// Type "3" comments name both the commenter and the person commented on. The
				// colored spans assume the format string starts with the commenter's name and puts
				// exactly two characters before the second name. For example, names of lengths 2
				// and 3 are colored over [0,2) and [4,7).
				if("3".equals(commentGetInfo.commented_info_type)){
					String infoText = String.format(
							mContext.getString(R.string.comment_two_say), commentname,
							commentedname);
					content = infoText.concat(content);
					styleText = new SpannableStringBuilder(content);
					styleText.setSpan(new ForegroundColorSpan(Color.rgb(41, 70,
							121)), 0, commentname.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					styleText.setSpan(new ForegroundColorSpan(Color.rgb(41, 70,
							121)), commentname.length() + 2,
							commentname.length() + 2 + commentedname.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				} else {
					String infoText = String.format(
							mContext.getString(R.string.comment_one_say), commentname);
					content = infoText.concat(content);
					styleText = new SpannableStringBuilder(content);
					styleText.setSpan(new ForegroundColorSpan(Color.rgb(41, 70,
							121)), 0, commentname.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				commentText.setText(styleText);
				commentText.setTextColor(Color.BLACK);
				commentText.setTextSize(14);
				// Returns false so the click listener still fires; the touch only changes the
				// background on press and clears it on release or cancel.
				commentText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						System.out.println("action=" + event.getAction());
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							commentText.setBackgroundColor(Color.rgb(215, 226,
									238));
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							commentText.setBackgroundColor(Color.TRANSPARENT);
							break;
						}
						return false;
					}
				});
				commentText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Replying to a comment passes the comment itself instead of the list item
						// and does not change mPosition.
						popcommentView.showCommentWindow(v, commentGetInfo);
					}
				});

				holder.commentListLinelayout.addView(commentText);
			}

			holder.commentListLinelayout.setVisibility(View.VISIBLE);
		} else {
			holder.commentListLinelayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Forwards to the loader so cached avatars can be released by the owner.
	 */
	public void clearImageCache() {
		asyncImageLoader.clearImageCache();
	}

	/**
	 * Ids are just positions, so they change when the data changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return mdata.get(position);
	}

	public int getCount() {
		return mdata.size();
	}

	/**
	 * Replaces the list reference and redraws; comments keyed by id survive if the new items share
	 * ids.
	 */
	public void setData(ArrayList<MainListItemInfo> data) {
		mdata = data;
		this.notifyDataSetChanged();
	}

	/**
	 * The map is swapped without notifyDataSetChanged; visible rows show the new comments only on
	 * their next bind.
	 */
	public void setCommentListHasMap(
			HashMap<String, ArrayList<CommentGetInfo>> commentlistHashmap) {
		commentListHasMap = commentlistHashmap;
	}

	/**
	 * Passes the text through to the popup, which owns the comment input.
	 */
	public void setCommentAt(String atStr) {
		popcommentView.setCommentAt(atStr);
	}

	class CommentEndListener implements PopupCommentInterface {

		@Override
		public void onCommentEnd(int score) {
			// A positive score updates the in-memory item, the database row and, if it is on
			// screen, the tagged rating bar. A zero score skips all three.
			if (score > 0) {
				mdata.get(mPosition).score = String.valueOf(score);
				DailyReportManager.getInstance(mContext).UpdateMainItemScore(
						mdata.get(mPosition).id, String.valueOf(score));
				RatingBar scoreRatbar = (RatingBar) listview
						.findViewWithTag("scoreRatbar" + mdata.get(mPosition).id + mPosition);
				// the tagged rating bar is only present for unrated, visible rows
				if (scoreRatbar != null) {
					scoreRatbar.setVisibility(View.VISIBLE);
					scoreRatbar.setRating(score);
				}
			}
			
			// A reload is requested whether or not a score was given; each known activity type has
			// its own reload method, and other contexts get none.
			if (mContext instanceof HomeActivity) {
				((HomeActivity) mContext).toRefresh();
			} else if (mContext instanceof AtmeActivity) {
				((AtmeActivity) mContext).toRefresh();
			} else if (mContext instanceof PersonInfoActivity) {
				((PersonInfoActivity) mContext).toRefresh();
			} else if (mContext instanceof ReportListActivity) {
				((ReportListActivity) mContext).sendReq();
			} else if (mContext instanceof SearchDailyReportActivity) {
				((SearchDailyReportActivity) mContext).searchComment();
			}

		}
	}
	/**
	 * Holds one row's child views so reuse avoids repeated findViewById lookups.
	 */
	class ViewHolder{
		View lineView;
		ImageView headImg;
		TextView monthTv;
		TextView dayTv;
		TextView nameTv;
		TextView typeTv;
		RatingBar scoreRatbar;
		TextView contentTv;
		CustomGridView gridview;
		TextView timeTv;
		TextView fromTv;
		ImageView commentImg;
		RelativeLayout locationRelayout;
		TextView locationTv;
		LinearLayout commentListLinelayout;
	}
	
}
