/*
 * Shows the "received" daily reports (database category "1") in a pull-to-refresh list, together
 * with each report's comments. Cached items load first, and the newest and oldest published times
 * are saved as preferences. Refresh and history requests start from those times and run on a
 * DailyReportHttpThread. Replies come back through the static switchHandler. A valid main-list
 * reply updates the list, the database and the saved times, then sends a comment request with the
 * same reqtype; the comment reply merges comments, drops deleted reports, updates scores and ends
 * the matching loading indicator.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetMainListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetMainListUpdateEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentReqInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AtmeActivity extends Activity {

	// 通知ListView刷新的handler
	public static Handler switchHandler;

	// 底部栏上的new标签图标
	private ImageView bottombar_atmeInfoImg;

	/**
	 * Index 0 is taken as the newest item and the last index as the oldest whenever the saved
	 * published times are derived from this list.
	 */
	private ArrayList<MainListItemInfo> atmeinfoList;

	/**
	 * In-memory mirrors of the ATMEINFO_LATEST_TIME and ATMEINFO_OLDEST_TIME preferences,
	 * rewritten together with them.
	 */
	private String infolatTime;
	private String infooldTime;

	// 本地缓存的评论
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;

	private CustomListview listView;
	private CustomAdapter adapter;

	/**
	 * List-view position of the last clicked row; onActivityResult subtracts one from it to find
	 * the item to update.
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_layout_home);

		// Registers this screen in DailyUtils.actList; onDestroy removes it again.
		DailyUtils.actList.add(this);

		// 初始化评论缓存
		commentListHasMap = new HashMap<String, ArrayList<CommentGetInfo>>();

		//从数据库里取本地的"我收到的"数据项
		loadDataFromCache();

		// 初始化listview
		listView = (CustomListview) findViewById(R.id.listView);
		adapter = new CustomAdapter(this, atmeinfoList);
		adapter.listview = listView;
		listView.setAdapter(adapter);

		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 开始刷新
				toRefresh();
			}
		});
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {
			@Override
			public void onHistory() {
				// 开始加载历史
				toHistory();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AtmeActivity.this,
						ReportWithCommentActivity.class);
				// The click position is one past the list index, so position 1 opens atmeinfoList
				// item 0.
				intent.putExtra("mainiteminfo",
						(Serializable) atmeinfoList.get(position - 1));
				intent.putExtra("data_type", 0);
				mPosition = position;
				startActivityForResult(intent, 0);
			}
		});

		// Must run before the refresh or comment request below, because those requests post their
		// replies to switchHandler.
		initSwitchHandler();
		
		boolean isfromPush = getIntent().getBooleanExtra("isfromPush", false);
		// Without push, comments are fetched only when cached items exist, using reqtype 2 so the
		// reply ends the refresh-style indicator started by startGetComment.
		if (isfromPush) {
			// 如果是push而来则自动开始刷新
			listView.showRefresh();
		} else if (atmeinfoList.size() > 0) {
			// 初始化完成，获取评论
			listView.startGetComment();
			toGetCommentList(2);
		}
	}

	/**
	 * 刷新
	 */
	public void toRefresh() {
		// Empty when nothing was cached, because loadDataFromCache saves an empty string in that
		// case.
		String latestTime = ActivityUtil.getPreference(this,
				DailyUtils.ATMEINFO_LATEST_TIME, "");
		ReqGetMainListUpdateEvt mainlistReq = new ReqGetMainListUpdateEvt(
				latestTime, "1",
				"2");
		// reqtype 2 marks a refresh; the handler uses it to choose between prepending or replacing
		// items and which indicator to close.
		mainlistReq.reqtype = 2;
		new DailyReportHttpThread(AtmeActivity.this.switchHandler, mainlistReq)
				.start();
	}

	/**
	 * 历史记录
	 */
	private void toHistory() {
		String oldestTime = ActivityUtil.getPreference(this,
				DailyUtils.ATMEINFO_OLDEST_TIME, "");
		ReqGetMainListUpdateEvt mainlistReq = new ReqGetMainListUpdateEvt(
				oldestTime, "2",
				"2");
		// reqtype 3 marks a history load, whose items are appended at the end of the list.
		mainlistReq.reqtype = 3;
		new DailyReportHttpThread(AtmeActivity.this.switchHandler, mainlistReq)
				.start();
	}

	/**
	 * 拼装查询评论的包并发送
	 */
	private void toGetCommentList(int reqtype) {
		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(
				1);
		// One entry per shown item, in list order; with an empty list the request is still sent
		// with no entries.
		for (int i = 0; i < atmeinfoList.size(); i++) {
			CommentReqInfo commentInfo = new CommentReqInfo();
			commentInfo.info_id = atmeinfoList.get(i).id;
			commentInfo.score = atmeinfoList.get(i).score;
			commentInfo.info_type = atmeinfoList.get(i).info_type;
			ArrayList<CommentGetInfo> commentList = commentListHasMap
					.get(commentInfo.info_id);
			if (null != commentList && commentList.size() > 0) {
				// Only the time of the last cached comment is sent; with cached times t1, t2, t3
				// the entry carries t3, matching the handler, which appends new comments at the
				// end.
				commentInfo.latest_time = commentList.get(commentList.size() - 1).comment_time;
			} else {
				commentInfo.latest_time = "";
			}
			commentReqList.add(commentInfo);
		}
		ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(
				commentReqList);
		// Passing the main-list reqtype on lets the comment reply close the same refresh or
		// history indicator.
		commentInfoReq.reqtype = reqtype;
		new DailyReportHttpThread(AtmeActivity.this.switchHandler,
				commentInfoReq).start();
	}

	/**
	 * 从缓存中获取"我收到的"
	 */
	private void loadDataFromCache() {
		atmeinfoList = DailyReportManager.getInstance(this).queryAllMaininfo(
				"1");
		int infoSz = atmeinfoList.size();
		if (infoSz > 0) {
			infolatTime = atmeinfoList.get(0).published_time;
			infooldTime = atmeinfoList.get(infoSz - 1).published_time;
		} else {
			infolatTime = "";
			infooldTime = "";
		}
		// Both preferences are overwritten on every load, with empty strings when the cache is
		// empty.
		ActivityUtil.savePreference(this, DailyUtils.ATMEINFO_LATEST_TIME,
				infolatTime);
		ActivityUtil.savePreference(this, DailyUtils.ATMEINFO_OLDEST_TIME,
				infooldTime);
	}

	public void initSwitchHandler() {
		switchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Drops the message when this handler is no longer the current one, either
				// replaced by a newer instance or nulled in onDestroy.
				if (switchHandler != this) {
					return;
				}
				switch (msg.what) {
				// 2 http获取主列表回来的事件
				case 2: {
					RspGetMainListUpdateEvt getAtmeinfoListEvt = (RspGetMainListUpdateEvt) msg.obj;
					if (getAtmeinfoListEvt.isValidResult()) {
						ArrayList<MainListItemInfo> getAtmeinfoList = getAtmeinfoListEvt
								.getMainInfoList();
						if (getAtmeinfoListEvt.reqtype == 2
								&& null != bottombar_atmeInfoImg) {
							// 列表获取成功，移除new标签
							bottombar_atmeInfoImg.setVisibility(View.GONE);
						}
						// A valid but empty reply leaves the list untouched but still goes on to
						// request comments.
						if (getAtmeinfoList.size() > 0) {
							if (getAtmeinfoListEvt.reqtype == 2) {
								// Each new item is written to the database first, then
								// deleteHistoryMainItem is called with 20 and category "1".
								for (int i = 0; i < getAtmeinfoList.size(); i++) {
									DailyReportManager.getInstance(
											AtmeActivity.this).insertMainItem(
											getAtmeinfoList.get(i),
											"1");
								}
								DailyReportManager.getInstance(AtmeActivity.this)
										.deleteHistoryMainItem(20,
												"1");
								// For example, 20 returned items replace the whole list, while 5
								// are inserted before the existing ones, keeping newest first.
								if (getAtmeinfoList.size() == 20) {
									// 如果查询到20条，则全部去掉旧的
									atmeinfoList.clear();
									atmeinfoList.addAll(getAtmeinfoList);
								} else {
									atmeinfoList.addAll(0, getAtmeinfoList);
								}
							} else if (getAtmeinfoListEvt.reqtype == 3) {
								atmeinfoList.addAll(getAtmeinfoList);
							}
							// Times are re-read from both ends after the merge and saved, so the
							// next refresh or history request continues from here.
							int sz = atmeinfoList.size();
							if (sz > 0) {
								infolatTime = atmeinfoList.get(0).published_time;
								infooldTime = atmeinfoList.get(sz - 1).published_time;
								ActivityUtil.savePreference(AtmeActivity.this,
										DailyUtils.ATMEINFO_LATEST_TIME,
										infolatTime);
								ActivityUtil
										.savePreference(AtmeActivity.this,
												DailyUtils.ATMEINFO_OLDEST_TIME,
												infooldTime);
							}

							adapter.notifyDataSetChanged();
						}
						
						toGetCommentList(getAtmeinfoListEvt.reqtype);
					} else {
						// On failure no comment request follows, so the indicator has to be closed
						// here.
						if (getAtmeinfoListEvt.reqtype == 2) {
							listView.onRefreshComplete("");
						} else if (getAtmeinfoListEvt.reqtype == 3) {
							listView.onHistoryComplete();
						}
					}
					break;
				}
				case 13: {
					RspGetCommentInfoEvt getCommentInfoEvt = (RspGetCommentInfoEvt) msg.obj;
					if (getCommentInfoEvt.isValidResult()) {
						// 被删除的工作汇报ID
						ArrayList<String> delInfoIds = getCommentInfoEvt
								.getDelMainInfoIds();
						if (delInfoIds != null && delInfoIds.size() > 0) {
							deleteMainInfo(delInfoIds);
						}
						// 积分改变的列表
						HashMap<String, String> changeScoreList = getCommentInfoEvt
								.getChangeScoreMap();
						if (changeScoreList != null && changeScoreList.size() > 0) {
							changeScore(changeScoreList);
						}
						//获取评论信息
						HashMap<String, ArrayList<CommentGetInfo>> getCommentListHashMap = getCommentInfoEvt
								.getCommentInfoList();
						HashMap<String, ArrayList<String>> delcommentHashmap = getCommentInfoEvt
								.getDelCommentInfoList();
						Iterator<Map.Entry<String, ArrayList<CommentGetInfo>>> iter = getCommentListHashMap
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, ArrayList<CommentGetInfo>> entry = iter
									.next();
							String key = entry.getKey();
							ArrayList<CommentGetInfo> val = entry.getValue();
							// For a known report, new comments are appended and then deleted ones
							// removed; for an unknown report the received list is stored as given
							// and deletions are not applied.
							if (commentListHasMap.containsKey(key)) {
								if (val.size() > 0) {
									ArrayList<CommentGetInfo> mVal = commentListHasMap
											.get(key);
									mVal.addAll(val);
									commentListHasMap.put(key, mVal);
								}
								ArrayList<String> delCommentIds = delcommentHashmap.get(key);
								if(null != delCommentIds && delCommentIds.size() > 0) {
									ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
									mVal.removeAll(delCommentIds);
									commentListHasMap.put(key, mVal);
								}
							} else {
								commentListHasMap.put(key, val);
							}
						}
						adapter.setCommentListHasMap(commentListHasMap);
						adapter.notifyDataSetChanged();

					}
					// Runs whether or not the result is valid, so a failed comment request also
					// ends the indicator.
					if (getCommentInfoEvt.reqtype == 2) {
						listView.onRefreshComplete("");
					} else if (getCommentInfoEvt.reqtype == 3) {
						listView.onHistoryComplete();
					}
					break;
				}
				// 主动触发刷新 Refresh
				case 2000: {
					listView.showRefresh();
					break;
				}
				// 获取保存底部按钮引用
				case 2001: {
					bottombar_atmeInfoImg = (ImageView) msg.obj;
					break;
				}
				default:
					break;
				}
			}
		};
	}

	/**
	 * 刷新主列表积分
	 * @param changeScoreList 
	 */
	private void changeScore(HashMap<String, String> changeScoreList) {
		// Each shown item whose id appears in the map gets its new score both in memory and in the
		// database.
		for (int i = 0; i < atmeinfoList.size(); i++) {
			MainListItemInfo iteminfo = atmeinfoList.get(i);
			if(changeScoreList.containsKey(iteminfo.id)) {
				iteminfo.score = changeScoreList.get(iteminfo.id);
				DailyReportManager.getInstance(
						AtmeActivity.this).UpdateMainItemScore(iteminfo.id, iteminfo.score);
			}
		}
	}

	/**
	 * 删除主列表Mainitem
	 * @param ids
	 */
	private void deleteMainInfo(ArrayList<String> ids) {
		//先从mainlist中删除
		atmeinfoList.removeAll(ids);
		//再从缓存中移除
		DailyReportManager.getInstance(this).deleteMainItems(ids, "1");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			// The "comment_time" extra is stored into comment_times, both in the database and in
			// the list item.
			String infoId = data.getStringExtra("info_id");
			String commentCount = data.getStringExtra("comment_time");
			//更新数据库
			DailyReportManager.getInstance(this).UpdateMainItem(
					infoId, commentCount);
			// 更新主列表
			MainListItemInfo maininfo_modify =  atmeinfoList.get(mPosition - 1);
			maininfo_modify.comment_times = commentCount;
			atmeinfoList.set(mPosition - 1, maininfo_modify);
			adapter.notifyDataSetChanged();
			// A refresh follows the local update so the list and comments are fetched again.
			toRefresh();
			break;
		case DailyUtils.RESULT_AT:
			String content = data.getStringExtra("str");
			adapter.setCommentAt(content);
			break;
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
		// Clearing the static handler makes any late HTTP reply fail the identity check in
		// handleMessage and be ignored.
		switchHandler = null;
	}
}
