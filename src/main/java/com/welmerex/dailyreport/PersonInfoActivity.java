/*
 * Lists one publisher's posts and keeps them in step with the server. onCreate reads the extras,
 * builds the views and the Handler, then calls showRefresh on the list. toRefresh and toHistory
 * start request threads whose list responses (message 10) are merged into infoList, move the
 * latestTime/oldestTime cursors and run checkHead. After every valid list response a comment query
 * follows with the same reqtype, and its response (message 13) merges comments, applies score
 * changes and ends the matching spinner. Request threads report only through the Handler created
 * in onCreate, so merging happens on that thread.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetPersionalInfoListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalInfoListUpdateEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentReqInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.dailyreport.view.CustomAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 某人发布的信息列表（按日期分栏）。extras：useid、name、smallpath、updatetime（头像更新时间）。
 * 列表中此人的头像更新时间与 updatetime 不同时重新下载头像，并以结果码 1000 通知调用方清除图片缓存。
 */
public class PersonInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Publisher whose posts are listed; sent with every list request and passed on to
	 * PersonDetailActivity.
	 */
	private String userId;
	private String userName;
	private String smallPath;
	/**
	 * Head update time known to the caller; checkHead replaces it with the top item's value when
	 * the two differ.
	 */
	private String updateTime;
	/**
	 * Set by the first checkHead call that sees a non-empty list, so the head is compared at most
	 * once per activity instance.
	 */
	private boolean isHeadChecked;

	private ImageView headImg;
	private CustomListview listView;
	private CustomAdapter adapter;
	private ArrayList<MainListItemInfo> infoList;
	/**
	 * Comments per info id, appended in arrival order; the last entry's comment_time is what
	 * toGetCommentList sends as latest_time.
	 */
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * published_time of infoList's first item, sent by toRefresh; empty until the first non-empty
	 * list response.
	 */
	private String latestTime = "";
	/**
	 * published_time of infoList's last item, sent by toHistory; empty until the first non-empty
	 * list response.
	 */
	private String oldestTime = "";
	/**
	 * Row of the item opened for comments, header row included, so onActivityResult can update
	 * that item's comment count.
	 */
	private int mPosition;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_layout_personinfo);
		// Registered in the shared activity list and removed again in onDestroy.
		DailyUtils.actList.add(this);

		userId = getIntent().getStringExtra("useid");
		userName = getIntent().getStringExtra("name");
		smallPath = getIntent().getStringExtra("smallpath");
		updateTime = getIntent().getStringExtra("updatetime");
		infoList = new ArrayList<MainListItemInfo>();
		commentListHasMap = new HashMap<String, ArrayList<CommentGetInfo>>();
		asyncImageLoader = new AsyncImageLoader(this);

		initView();
		// The handler has to be assigned before toRefresh or toHistory run, because each request
		// thread receives it at construction.
		initHandler();
		listView.showRefresh();
	}

	private void initView() {
		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_img_left);
		topbar_left.setOnClickListener(this);
		TextView topbar_center = (TextView) findViewById(R.id.topbar_tv_center);
		topbar_center.setText(R.string.personinfo);
		ImageView topbar_right = (ImageView) findViewById(R.id.topbar_img_right);
		topbar_right.setVisibility(View.INVISIBLE);

		headImg = (ImageView) findViewById(R.id.detail_img_head);
		headImg.setOnClickListener(this);
		TextView nameTv = (TextView) findViewById(R.id.detail_tv_name);
		nameTv.setText(userName);
		// Starts from the caller's small path with reload off; checkHead may reload it later with
		// a newer path.
		loadHead(smallPath, false);

		listView = (CustomListview) findViewById(R.id.daily_listView);
		adapter = new CustomAdapter(this, infoList);
		adapter.listview = listView;
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				toRefresh();
			}
		});
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {
			@Override
			public void onHistory() {
				toHistory();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表第0行是下拉刷新的头部
				if (position < 1 || position > infoList.size()) {
					return;
				}
				Intent intent = new Intent(PersonInfoActivity.this,
						ReportWithCommentActivity.class);
				// Row 0 is the header, so position - 1 indexes infoList; tapping row 3 opens
				// infoList.get(2).
				intent.putExtra("mainiteminfo", infoList.get(position - 1));
				intent.putExtra("data_type", 0);
				mPosition = position;
				// Request code 0; onActivityResult dispatches only on the result code.
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Shows a default image for a null or empty path; otherwise shows whatever the loader returns
	 * at once, or a loading image until the callback sets the drawable. isReload is passed
	 * straight to the loader, and only checkHead passes true.
	 */
	private void loadHead(String path, boolean isReload) {
		if (path == null || "".equals(path)) {
			headImg.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
			return;
		}
		Drawable cachedImage = asyncImageLoader.loadDrawable(path, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				headImg.setImageDrawable(imageDrawable);
			}
		}, isReload);
		if (cachedImage == null) {
			headImg.setImageResource(R.drawable.camera_loading);
		} else {
			headImg.setImageDrawable(cachedImage);
		}
	}

	/**
	 * 列表中最新一项带有此人当前的头像更新时间；与传入的不同时重新下载头像并返回 1000。
	 */
	private void checkHead() {
		// Returns before setting the flag on an empty list, so a later non-empty response is still
		// checked.
		if (isHeadChecked || infoList.size() == 0) {
			return;
		}
		isHeadChecked = true;
		MainListItemInfo newest = infoList.get(0);
		// A null time on the item leaves the head alone, while a null updateTime extra against a
		// non-null item time counts as a change.
		if (newest.promu_pic_upd_time != null && !newest.promu_pic_upd_time.equals(updateTime)) {
			updateTime = newest.promu_pic_upd_time;
			smallPath = newest.small_promu_pic_path;
			loadHead(smallPath, true);
			// The result code stays set, so the caller receives it whenever this activity
			// finishes.
			setResult(DailyUtils.HEADUPDATE);
		}
	}

	/**
	 * Direction "1" with the newest known time; the handler reads reqtype 0 from the response to
	 * put results in front and end the pull-to-refresh.
	 */
	public void toRefresh() {
		ReqGetPersionalInfoListUpdateEvt req = new ReqGetPersionalInfoListUpdateEvt(
				userId, latestTime, "1");
		req.reqtype = 0;
		new DailyReportHttpThread(handler, req).start();
	}

	/**
	 * Direction "2" with the oldest shown time; reqtype 1 makes the handler append results and end
	 * the history load.
	 */
	private void toHistory() {
		ReqGetPersionalInfoListUpdateEvt req = new ReqGetPersionalInfoListUpdateEvt(
				userId, oldestTime, "2");
		req.reqtype = 1;
		new DailyReportHttpThread(handler, req).start();
	}

	/**
	 * Builds one CommentReqInfo per infoList entry, in list order, from the item's id, score and
	 * type. Each also carries the comment_time of the last stored comment, or an empty string when
	 * none is stored. reqtype is forwarded so the comment response can end the right spinner.
	 */
	private void toGetCommentList(int reqtype) {
		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(1);
		for (int i = 0; i < infoList.size(); i++) {
			CommentReqInfo commentInfo = new CommentReqInfo();
			commentInfo.info_id = infoList.get(i).id;
			commentInfo.score = infoList.get(i).score;
			commentInfo.info_type = infoList.get(i).info_type;
			ArrayList<CommentGetInfo> commentList = commentListHasMap.get(commentInfo.info_id);
			if (commentList != null && commentList.size() > 0) {
				// The last stored comment is taken as the newest: stored comments at times t1 then
				// t2 send t2.
				commentInfo.latest_time = commentList.get(commentList.size() - 1).comment_time;
			} else {
				commentInfo.latest_time = "";
			}
			commentReqList.add(commentInfo);
		}
		ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(commentReqList);
		commentInfoReq.reqtype = reqtype;
		new DailyReportHttpThread(handler, commentInfoReq).start();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// List response for toRefresh (reqtype 0) or toHistory (reqtype 1).
				case 10: {
					RspGetPersionalInfoListUpdateEvt rspEvt = (RspGetPersionalInfoListUpdateEvt) msg.obj;
					if (rspEvt.isValidResult()) {
						ArrayList<MainListItemInfo> getList = rspEvt.getMainInfoList();
						if (getList.size() > 0) {
							if (rspEvt.reqtype == 0) {
								// Entries equal to ones in the new page are removed first, so the
								// merged list holds the fresh copies.
								infoList.removeAll(getList);
								// 满20条时与旧数据之间可能有断档，整个替换
								if (getList.size() == 20) {
									infoList.clear();
									infoList.addAll(getList);
								} else {
									// Fewer than 20 new items go in front of the old ones; 5 new
									// items end up at indexes 0 to 4.
									infoList.addAll(0, getList);
								}
							} else {
								// History pages are appended after the oldest item.
								infoList.addAll(getList);
							}
							// Both cursors are recomputed from the merged list's two ends, so the
							// next refresh and history load start from the current top and bottom.
							latestTime = infoList.get(0).published_time;
							oldestTime = infoList.get(infoList.size() - 1).published_time;
							checkHead();
							adapter.notifyDataSetChanged();
						}
						// 评论查询结束后再结束刷新/加载历史
						toGetCommentList(rspEvt.reqtype);
					} else {
						// An invalid response sends no comment query, so the spinner is ended here
						// instead.
						if (rspEvt.reqtype == 0) {
							listView.onRefreshComplete("");
						} else {
							listView.onHistoryComplete();
						}
					}
					break;
				}
				// Comment response; it ends the spinner whether or not the result is valid.
				case 13: {
					RspGetCommentInfoEvt getCommentInfoEvt = (RspGetCommentInfoEvt) msg.obj;
					if (getCommentInfoEvt.isValidResult()) {
						ArrayList<String> delInfoIds = getCommentInfoEvt.getDelMainInfoIds();
						if (delInfoIds.size() > 0) {
							infoList.removeAll(delInfoIds);
						}
						HashMap<String, String> changeScoreMap = getCommentInfoEvt.getChangeScoreMap();
						for (int i = 0; i < infoList.size(); i++) {
							MainListItemInfo iteminfo = infoList.get(i);
							// Changed scores are written to the shown item and to the local cache,
							// both keyed by info id.
							if (changeScoreMap.containsKey(iteminfo.id)) {
								iteminfo.score = changeScoreMap.get(iteminfo.id);
								DailyReportManager.getInstance(PersonInfoActivity.this)
										.UpdateMainItemScore(iteminfo.id, iteminfo.score);
							}
						}
						HashMap<String, ArrayList<CommentGetInfo>> getCommentListHashMap = getCommentInfoEvt
								.getCommentInfoList();
						HashMap<String, ArrayList<String>> delcommentHashmap = getCommentInfoEvt
								.getDelCommentInfoList();
						Iterator<Map.Entry<String, ArrayList<CommentGetInfo>>> iter = getCommentListHashMap
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, ArrayList<CommentGetInfo>> entry = iter.next();
							String key = entry.getKey();
							ArrayList<CommentGetInfo> val = entry.getValue();
							ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
							if (mVal == null) {
								// An info id with no stored comments takes the received list as
								// its stored list.
								commentListHasMap.put(key, val);
								continue;
							}
							// New comments go after the stored ones, keeping the last entry as the
							// newest for the next query.
							mVal.addAll(val);
							ArrayList<String> delCommentIds = delcommentHashmap.get(key);
							if (delCommentIds != null) {
								mVal.removeAll(delCommentIds);
							}
						}
						// The adapter is handed the whole map each time before it redraws.
						adapter.setCommentListHasMap(commentListHasMap);
						adapter.notifyDataSetChanged();
					}
					// The reqtype carried over from the list request picks which spinner ends.
					if (getCommentInfoEvt.reqtype == 0) {
						listView.onRefreshComplete("");
					} else {
						listView.onHistoryComplete();
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_img_left:
			finish();
			break;
		// Opens the person's details with the current smallPath, which checkHead may have
		// replaced.
		case R.id.detail_img_head:
			Intent it = new Intent(this, PersonDetailActivity.class);
			it.putExtra("userid", userId);
			it.putExtra("name", userName);
			it.putExtra("smallpath", smallPath);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			// The count arrives under the "comment_time" key and is written to the cache, then to
			// the item at mPosition.
			String infoId = data.getStringExtra("info_id");
			String commentCount = data.getStringExtra("comment_time");
			DailyReportManager.getInstance(this).UpdateMainItem(infoId, commentCount);
			// The bounds check skips the item update if mPosition no longer falls inside infoList.
			if (mPosition >= 1 && mPosition <= infoList.size()) {
				infoList.get(mPosition - 1).comment_times = commentCount;
			}
			adapter.notifyDataSetChanged();
			// A refresh follows, and after it a comment query that picks up the new comments.
			toRefresh();
			break;
		case DailyUtils.RESULT_AT:
			adapter.setCommentAt(data.getStringExtra("str"));
			break;
		// A screen opened from here reported a new head picture, so the adapter drops its cached
		// images and redraws.
		case DailyUtils.HEADUPDATE:
			adapter.clearImageCache();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DailyUtils.actList.remove(this);
	}
}
