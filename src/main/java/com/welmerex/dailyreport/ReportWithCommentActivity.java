/*
 * Shows one post as a list header with its comments as rows below, and keeps both in step with the
 * server. The header is filled from an intent extra: either a full post, or only a comment whose
 * post arrives with the first server response. Each refresh starts a DailyReportHttpThread that
 * posts a detail response to the handler, which appends new comments, drops deleted ones, updates
 * the score and records the oldest and newest comment times for the next request. The comment
 * popup reports back through CommentEndListener, and leaving hands the caller the comment count
 * when comments or the score changed.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.ReqGetInfoDetailEvt;
import com.welmerex.dailyreport.http.event.RspGetInfoDetailEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.DetailInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.dailyreport.view.CustomListview.OnRefreshListener;
import com.welmerex.dailyreport.view.DailyGridViewAdapter;
import com.welmerex.dailyreport.view.PopupCommentInterface;
import com.welmerex.dailyreport.view.PopupCommentView;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.view.CustomGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles clicks for the top bar, the header avatar and the header comment button through one
 * switch on view id.
 */
public class ReportWithCommentActivity extends Activity implements
		OnClickListener {

	private TextView topbar_center;
	private CustomListview commentListView;

	/**
	 * 主装点赞布局 中内容
	 */
	private ImageView headImg, commentImg;
	private TextView nameTv, fromTv, contentTv, typeTv, locationTv, timeTv;
	private RelativeLayout locationRelayout;
	private RatingBar scoreRatingBar;
	private CustomGridView gridview;
	/** 主装点赞布局 end **/

	private AsyncImageLoader asyncImageLoader;
	private PopupCommentView popcommentView;

	/**
	 * Read from the intent in onCreate.
	 */
	private boolean isFromStatistics; // 是否从日报中的统计分页进入.

	/**
	 * 数据显示类型
	 */
	private int dataType;
	/**
	 * Both start empty and are sent with every refresh request; the handler sets them from the
	 * first and last entries of commentList.
	 */
	private String latestTime = "", oldestTime = "";
	/**
	 * Compared with the data_type extra; the default of -1 matches neither, so initView leaves the
	 * header unfilled.
	 */
	private final int TYPE_MAININFO = 0, TYPE_COMMENT = 1;

	private ArrayList<CommentGetInfo> commentList;
	private CommentAdapter commentAdapter;

	/**
	 * Stays null in comment mode until the first valid detail response fills it, so the header
	 * comment button does nothing until then.
	 */
	private MainListItemInfo mMaininfo;
	private CommentGetInfo mCommentinfo;

	private String info_id;

	/** 标识主装信息是否已加载 */
	private boolean isCommentAdd;

	/**
	 * Set when a server or popup score is written to the local store, so executeBack returns a
	 * result even if no comment was added.
	 */
	private boolean isScoreChange;

	/**
	 * Created in onCreate on the UI thread, so the HTTP thread's responses are handled there.
	 */
	private Handler handler;

	/**
	 * Built once on first use by showCopyWindow and reused afterwards.
	 */
	private PopupWindow popupWindow;
	private LinearLayout copyLine;
	private TextView copyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_report_with_comment);
		DailyUtils.actList.add(this);

		// The listener must exist before PopupCommentView is built, because it is passed to its
		// constructor.
		commentEndListener = new CommentEndListener();
		popcommentView = new PopupCommentView(this, commentEndListener);
		asyncImageLoader = new AsyncImageLoader(this);
		isFromStatistics = getIntent().getBooleanExtra("isFromStatistics",
				false);

		isCommentAdd = false;
		isAddComment = false;
		isScoreChange = false;

		// sdf and dataType are set before initView, which branches on dataType and, in post mode,
		// parses the published time with sdf.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dataType = getIntent().getIntExtra("data_type", -1);

		initView();
		// The handler is created before any refresh, since toRefresh hands it to the HTTP thread.
		iniHandler();
		showRefresh();
	}

	private void initView() {
		// topbar
		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_img_left);
		topbar_left.setOnClickListener(this);
		topbar_center = (TextView) findViewById(R.id.topbar_tv_center);
		ImageView topbar_right = (ImageView) findViewById(R.id.topbar_img_right);
		topbar_right.setImageResource(R.drawable.daily_topbar_right_refresh);
		topbar_right.setOnClickListener(this);
		/** 第一个headItem copy listview上的item **/
		LinearLayout topItem = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.daily_listview_copy_item, null);
		// 获取HeaderView,给例头赋值,
		commentList = new ArrayList<CommentGetInfo>(0);
		commentAdapter = new CommentAdapter(commentList);
		commentListView = (CustomListview) findViewById(R.id.commentListView);
		// The inflated post layout becomes the list's first row; the comment adapter supplies only
		// the rows after it.
		commentListView.addHeaderView(topItem);
		commentListView.setAdapter(commentAdapter);
		commentListView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				toRefresh();
			}
		});
		commentListView.hiddenMore();

		// 定位header里各控件
		headImg = (ImageView) topItem.findViewById(R.id.imageView_item);
		headImg.setOnClickListener(this);
		nameTv = (TextView) topItem.findViewById(R.id.tvItemName);
		fromTv = (TextView) topItem.findViewById(R.id.tweet_form);
		timeTv = (TextView) topItem.findViewById(R.id.tvItemDate);
		commentImg = (ImageView) topItem.findViewById(R.id.id_img_comment);
		commentImg.setOnClickListener(this);
		locationTv = (TextView) topItem.findViewById(R.id.tv_location_text);
		contentTv = (TextView) topItem.findViewById(R.id.tvItemContent);
		contentTv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				showCopyWindow();
				// Returning false leaves the long press unconsumed, so other handlers on the text
				// can still react.
				return false;
			}
		});
		typeTv = (TextView) topItem.findViewById(R.id.tweet_redirect);
		scoreRatingBar = (RatingBar) topItem.findViewById(R.id.score_ratingBar);
		scoreRatingBar.setIsIndicator(true);
		locationRelayout = (RelativeLayout) topItem.findViewById(R.id.ll_location);
		gridview = (CustomGridView) topItem.findViewById(R.id.gridview_main_weibo_image);

		// Post mode: startCommentCount keeps the count the caller already knew (0 if unparseable),
		// which executeBack compares against later.
		if (dataType == TYPE_MAININFO) {
			mMaininfo = (MainListItemInfo) getIntent().getSerializableExtra(
					"mainiteminfo");
			startCommentCount = Utils.parseToInt(mMaininfo.comment_times, 0);
			addInfoDeatail(mMaininfo);

		} else if (dataType == TYPE_COMMENT) {
			mCommentinfo = (CommentGetInfo) getIntent().getSerializableExtra(
					"commentiteminfo");
			info_id = mCommentinfo.info_id;

			nameTv.setText(mCommentinfo.commented_name);

			String info_type = getType(mCommentinfo.commented_info_type);
			typeTv.setText(info_type);
			topbar_center.setText(info_type);

			DailyUtils.setLinkContent(ReportWithCommentActivity.this,
					contentTv, mCommentinfo.commented_content, null, false);
			gridview.setVisibility(View.GONE);
			locationRelayout.setVisibility(View.GONE);
		}
	}

	private void showCopyWindow() {
		if(popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 引入窗口配置文件
			View view = inflater.inflate(R.layout.daily_popup_copy, null);
			copyLine = (LinearLayout) view.findViewById(R.id.id_daily_ll_copy);
			copyTv = (TextView) view.findViewById(R.id.id_daily_tv_copy);
			// 创建PopupWindow对象
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// Focus, outside touch and a background drawable are set on every show, although the
		// window itself is created only once.
		popupWindow.setFocusable(true);// 需要获取焦点才能关闭窗口
		popupWindow.setOutsideTouchable(true);// 设置点击窗口外边窗口消失
		// 设置允许在外点击消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		popupWindow.showAtLocation(contentTv, Gravity.CENTER, 0, 0);
		// Listeners are attached again on each show; tapping the backdrop only dismisses, tapping
		// the copy text also puts the post text on the clipboard.
		copyLine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		copyTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(contentTv.getText().toString());
				if(popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * Maps the terminal code "1", "2" or "3" to a source label and anything else to an empty
	 * string; str must not be null since equals is called on it.
	 */
	private String getFrom(String str) {
		return str.equals("1") ? "来自iPhone" : str.equals("2") ? "来自Android"
				: str.equals("3") ? "来自Web" : "";
	}

	/**
	 * Maps the info type codes "1" to "4" to a label shown in both the header and the top bar;
	 * other codes give an empty string.
	 */
	private String getType(String str) {
		return str.equals("1") ? "日报" : str.equals("2") ? "分享" : str
				.equals("3") ? "评论" : str.equals("4") ? "拜访" : "";
	}

	private void iniHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Only message 4, a detail response, is handled; reqtype 0 marks a refresh and 1 a
				// history load.
				case 4:
					/** 刷新 获取详情 */
					Object obj = msg.obj;
					RspGetInfoDetailEvt rspEvt = (RspGetInfoDetailEvt) obj;
					if (rspEvt.isValidResult()) {
						DetailInfo detail = rspEvt.getDetailInfo();
						if (detail != null) {

							// A status of "0" only shows a toast; the rest is skipped, but the
							// list's loading state is still ended below.
							if ("0".equals(detail.status)) {
								Toast.makeText(ReportWithCommentActivity.this,
										"此信息已被删除!", Toast.LENGTH_SHORT).show();
							} else {
								/** 输入评论块动态加载主装信息 ,判断之前没有加 */
								if (dataType == TYPE_COMMENT && !isCommentAdd) {
									mMaininfo = detail.maininfo;
									addInfoDeatail(detail.maininfo);
									isCommentAdd = true;
								} else if (dataType == TYPE_MAININFO && detail.maininfo != null) {
									// In post mode a positive server score for a type "1" or "4"
									// post is shown and saved to the local store, which also flags
									// isScoreChange for executeBack.
									int score = Utils.parseToInt(detail.maininfo.score, 0);
									if (score > 0 && ("1".equals(detail.maininfo.info_type) || "4".equals(detail.maininfo.info_type))) {
										scoreRatingBar.setRating(score);
										DailyReportManager.getInstance(ReportWithCommentActivity.this).UpdateMainItemScore(detail.maininfo.id, String.valueOf(score));
										isScoreChange = true;
										scoreRatingBar.setVisibility(View.VISIBLE);
									}
								}
								
								/** 删除服务器返回的已删除评论 */
								if (detail.delCommentidList.size() > 0) {
									deleteCommentInfo(detail.delCommentidList);
								}

								/** 刷新请求时加入新评论，并更新最新、最早评论时间 */
								if (detail.commentGetlist.size() > 0) {
									// Only refresh responses append; the times are then taken from
									// both ends, e.g. for comments at times t1, t2, t3 oldestTime
									// is t1 and latestTime is t3.
									if (rspEvt.reqtype == 0) {
										commentList.addAll(detail.commentGetlist);
									}
									int sz = commentList.size();
									if (sz > 0) {
										latestTime = commentList.get(sz - 1).comment_time;
										oldestTime = commentList.get(0).comment_time;
									} 
								}
								/** 刷新listview */
								if (detail.delCommentidList.size() > 0
										|| detail.commentGetlist.size() > 0) {
									commentAdapter.notifyDataSetChanged();
								}
							}
						}
					}

					// Runs whether or not the response was valid, so the list's refresh or history
					// indicator always stops.
					if (rspEvt.reqtype == 0) {
						commentListView.onRefreshComplete("");
					} else if (rspEvt.reqtype == 1) {
						commentListView.onHistoryComplete();
					}
					break;
				}
			}

		};

	}

	/** 删除评论 **/
	private void deleteCommentInfo(ArrayList<String> delCommentid) {
		// Updates the shown list and deletes the same ids from the local store; the caller
		// notifies the adapter afterwards.
		commentList.removeAll(delCommentid);
		DailyReportManager.getInstance(ReportWithCommentActivity.this)
				.deleteCommentItems(delCommentid);
	}

	private void showRefresh() {
		commentListView.showRefresh();
	}

	/**
	 * Builds a fresh request and thread on each call, marked reqtype 0 so the handler appends the
	 * returned comments.
	 */
	private void toRefresh() {
		ReqGetInfoDetailEvt reqEvt = new ReqGetInfoDetailEvt(info_id,
				latestTime, oldestTime, "1");
		reqEvt.reqtype = 0;
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler,
				reqEvt);
		httpThread.start();
	}

	private SimpleDateFormat sdf;

	private void addInfoDeatail(MainListItemInfo maininfo) {
		info_id = maininfo.id;
		nameTv.setText(maininfo.promu_name);

		// The pattern yyyy-MM-dd HH:mm:ss is 19 characters, so only strings of that length are
		// parsed; a parse failure leaves ftime empty and clears the time text.
		String ptime = maininfo.published_time.trim();
		if (ptime != null && ptime.length() == 19) {
			String ftime = "";
			try {
				Date date = sdf.parse(ptime);
				// cm holds the current time and cur the published time; both go to
				// DailyUtils.format to build the shown text.
				Calendar cm = Calendar.getInstance();
				Calendar cur = Calendar.getInstance();
				cur.setTime(date);
				ftime = DailyUtils.format(cm, cur);
			} catch (Exception e) {
			}
			timeTv.setText(ftime);
		}

		fromTv.setText(getFrom(maininfo.terminal_type));
		
		DailyUtils.setLinkContent(ReportWithCommentActivity.this,
				contentTv, maininfo.content, null, false);

		String locationAddress = maininfo.location_a;
		// An empty location hides the location row; any other value shows it.
		if ("".equalsIgnoreCase(locationAddress)) {
			locationRelayout.setVisibility(View.GONE);
		}else {
			locationRelayout.setVisibility(View.VISIBLE);
			locationTv.setText(locationAddress);
		}

		// 加载头像
		String path = maininfo.small_promu_pic_path;
		if (!"".equalsIgnoreCase(path)) {
			// A non-null return is shown at once; otherwise a placeholder is shown and the
			// callback replaces it when the image arrives.
			Drawable cacheImage = asyncImageLoader.loadDrawable(path,
					new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							headImg.setImageDrawable(imageDrawable);
						}
					});
			if (cacheImage == null) {
				headImg.setImageResource(R.drawable.camera_loading);
			} else {
				headImg.setImageDrawable(cacheImage);
			}
		}

		String info_type = getType(maininfo.info_type);
		typeTv.setText(info_type);
		
		int score = Utils.parseToInt(maininfo.score, 0);
		// The rating is shown only for a positive score on type "1" or "4" posts; a missing or
		// unparseable score parses to 0 and hides it.
		if (score > 0 && ("1".equals(maininfo.info_type) || "4".equals(maininfo.info_type))) {
			scoreRatingBar.setRating(score);
			scoreRatingBar.setVisibility(View.VISIBLE);
		} else {
			scoreRatingBar.setVisibility(View.GONE);
		}
		topbar_center.setText(info_type);

		// The image grid gets a new adapter each time the header is filled and is hidden when the
		// post has no pictures.
		if (maininfo.pictureinfoList.size() > 0) {
			gridview.setVisibility(View.VISIBLE);
			DailyGridViewAdapter gridviewAdapter = new DailyGridViewAdapter(
					this, maininfo);
			gridview.setAdapter(gridviewAdapter);
		} else {
			gridview.setVisibility(View.GONE);
		}

	}

	/**
	 * The avatar opens the person page for the post's publisher when mMaininfo is known, otherwise
	 * for the commenter in mCommentinfo.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_item :
			Intent it = new Intent(this, PersonInfoActivity.class);
			
			if (mMaininfo != null) {
				it.putExtra("useid", mMaininfo.promulgator);
				it.putExtra("name", mMaininfo.promu_name);
				it.putExtra("smallpath", mMaininfo.small_promu_pic_path);
				it.putExtra("updatetime", mMaininfo.promu_pic_upd_time);
			} else if (mCommentinfo != null) {
				it.putExtra("useid", mCommentinfo.commentators);
				it.putExtra("name", mCommentinfo.commentators_name);
				it.putExtra("smallpath", mCommentinfo.small_commentators_pic_path);
				it.putExtra("updatetime", mCommentinfo.commentators_pic_upd_time);
			}
			startActivityForResult(it, 0);
			break;
		case R.id.id_img_comment:
			if (mMaininfo != null) {
				popcommentView.showCommentWindow(v, mMaininfo);
			}
			break;
		case R.id.topbar_img_left :
			executeBack();
			break;
		// The refresh button goes through the list's refresh display, the same path as onCreate
		// and the end of a comment.
		case R.id.topbar_img_right :
			commentListView.showRefresh();
			break;
		}
	}

	/**
	 * Back runs executeBack, which finishes the activity; false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			executeBack();
			break;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatch is on resultCode, not requestCode; RESULT_AT passes the picked text to the
		// comment popup and HEADUPDATE drops cached images and redraws the rows.
		switch (resultCode) {
		case DailyUtils.RESULT_AT :
			String content = data.getStringExtra("str");
			popcommentView.setCommentAt(content);
			break;
		case DailyUtils.HEADUPDATE : {
			commentAdapter.clearImageCache();
			commentAdapter.notifyDataSetChanged();
			break;
		}
		}
	}

	/**
	 * 判断返回的是否是发生过对主装评价事件,或是点赞
	 */
	private boolean isAddComment;
	private CommentEndListener commentEndListener;
	private int startCommentCount;

	/**
	 * Returns the current comment count when a comment or score change happened; otherwise, in
	 * post mode, only when the list grew, e.g. a start count of 3 and 5 loaded comments returns
	 * "5".
	 */
	private void executeBack() {
		if (isAddComment || isScoreChange) {
			Intent it = new Intent();
			it.putExtra("info_id", info_id);
			it.putExtra("comment_time", commentList.size() + "");
			setResult(Activity.RESULT_OK, it);
		} else if (dataType == TYPE_MAININFO) {
			if (commentList != null && commentList.size() > startCommentCount) {
				Intent it = new Intent();
				it.putExtra("info_id", info_id);
				it.putExtra("comment_time", commentList.size() + "");
				setResult(Activity.RESULT_OK, it);
			}
		}

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add to DailyUtils.actList in onCreate.
		DailyUtils.actList.remove(this);
	}
	
	/** 评论frame结束的回调接口实现,传递给评论frame的对象 */
	class CommentEndListener implements PopupCommentInterface {

		@Override
		public void onCommentEnd(final int score) {
        	if (score  > 0) {
        		scoreRatingBar.setRating(score);
        		if (mMaininfo != null && "1".equals(mMaininfo.info_type)) {
        			DailyReportManager.getInstance(ReportWithCommentActivity.this).UpdateMainItemScore(mMaininfo.id, String.valueOf(score));
        			isScoreChange = true;
        		}
        		scoreRatingBar.setVisibility(View.VISIBLE);
        	}
			showRefresh();
			isAddComment = true;
		}
	}

	
	private class CommentAdapter extends BaseAdapter {
		private ArrayList<CommentGetInfo> mdata;

		public CommentAdapter(ArrayList<CommentGetInfo> data) {
			mdata = data;
		}

		@Override
		public int getCount() {
			return mdata.size();
		}

		@Override
		public Object getItem(int position) {
			return mdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The holder is kept in the row's tag so recycled rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ReportWithCommentActivity.this)
						.inflate(R.layout.daily_listview_item_comment, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.contentTextView = (TextView) convertView.findViewById(R.id.tvItemContent);				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 设置评论人姓名
			String content = mdata.get(position).comment_content;
			String commentname = mdata.get(position).commentators_name;
			String commentedname = mdata.get(position).commented_name;

			SpannableStringBuilder styleText;
			// For type "3" the offsets assume comment_two_say puts the commenter first and exactly
			// two characters before the second name; with names of 3 and 2 characters the colored
			// spans are 0 to 3 and 5 to 7.
			if ("3".equals(mdata.get(position).commented_info_type)) {
				content = String.format(
						getString(R.string.comment_two_say),
						commentname, commentedname).concat(content);

				styleText = new SpannableStringBuilder(content);
				styleText.setSpan(
						new ForegroundColorSpan(Color.rgb(41, 70, 121)), 0,
						commentname.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				styleText.setSpan(
						new ForegroundColorSpan(Color.rgb(41, 70, 121)),
						commentname.length() + 2,
						commentname.length() + 2 + commentedname.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				content = String.format(getString(R.string.comment_one_say),
						commentname).concat(content);

				styleText = new SpannableStringBuilder(content);
				styleText.setSpan(
						new ForegroundColorSpan(Color.rgb(41, 70, 121)), 0,
						commentname.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			holder.contentTextView.setText(styleText);
			
			// Reassigned on each bind so a recycled row opens the popup for the comment now at its
			// position.
			holder.contentTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popcommentView.showCommentWindow(v, mdata.get(position));
				}
			});

			return convertView;
		}

		/**
		 * Clears the activity-wide loader's cache, which the header avatar shares.
		 */
		public void clearImageCache() {
			asyncImageLoader.clearImageCache();
		}
	}
	
	private class ViewHolder{

		TextView contentTextView;
	}
}
