/*
 * Shows a home feed of report items that is cached locally, split into six lists (all, mine,
 * daily, share, visit, subordinate daily) and kept in step with the server. onCreate loads the
 * cache into those lists, builds the message handler, and then either shows the refresh spinner or
 * fetches comments for the cached items. toRefresh and toHistory start a DailyReportHttpThread
 * that posts its response to switchHandler. The handler merges new items into every list, writes
 * them to DailyReportManager, stores the newest and oldest published_time in preferences, and then
 * asks for comments on every item in allItemList. switchHandler is public and static, so any code
 * holding it can post the view-switch, new-item and bottom-bar messages that the handler also
 * handles.
 */
package com.welmerex.dailyreport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetMainListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetMainListUpdateEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentReqInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HomeActivity extends BaseDailyActivityBAK {
	/**
	 * published_time of the first and last entry of allItemList, mirrored into the
	 * HOME_LATEST_TIME and HOME_OLDEST_TIME preferences that toRefresh and toHistory read back.
	 */
	private String homelatTime;
	private String homeoldTime;
	public static Handler switchHandler;
	/**
	 * This instance's own handler, kept so onDestroy can tell whether the static switchHandler
	 * still points at it.
	 */
	private Handler mSwitchHandler;
	/**
	 * Master list, newest first; the category lists hold the same object references, so a field
	 * changed on one item shows in every list that contains it.
	 */
	private ArrayList<MainListItemInfo> allItemList;
	private ArrayList<MainListItemInfo> myItemList;
	// 日报列表
	private ArrayList<MainListItemInfo> dailyItemList;
	// 分享列表
	private ArrayList<MainListItemInfo> shareItemList;
	// 拜访列表
	private ArrayList<MainListItemInfo> visitItemList;
	// 下属日报列表
	private ArrayList<MainListItemInfo> subordinatereportItemList;
	private String userid;
	private ImageView bottombar_homeInfoImg;
	/**
	 * Comments keyed by info_id, appended as responses arrive; the last element's comment_time
	 * becomes latest_time in the next comment request for that item.
	 */
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;
	/**
	 * One of the HOME_ constants, naming the list on screen; it starts at 0 (HOME_ALL), and
	 * toItemClick and onActivityResult both index into the list it selects.
	 */
	private int selectIndex;
	private final int HOME_ALL = 0;
	private final int HOME_MY = 1;
	private final int HOME_DAILY = 2;
	private final int HOME_SHARE = 3;
	private final int HOME_VISIT = 4;
	//下属日报
	private final int HOME_SUBORDINATE_REPORT = 5;
	/**
	 * Row clicked last; rows are one ahead of list indices, so row 1 maps to index 0 in the list
	 * that is shown.
	 */
	private int	mPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDataFromCache();
		// The map must exist before toGetCommentList runs below, since that method reads it for
		// every item.
		commentListHasMap = new HashMap<String, ArrayList<CommentGetInfo>>();
		// Must run before any request, because the HTTP thread is given switchHandler and posts
		// its result there.
		initSwitchHandler();
		// Coming from a push notification, the list shows its refresh instead; otherwise comments
		// are fetched only when the cache held at least one item.
		boolean isfromPush = getIntent().getBooleanExtra("isfromPush", false);
		if (isfromPush) {
			getListView().showRefresh();
		} else {
			if (allItemList.size() > 0) {
				getListView().startGetComment();
				toGetCommentList(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Another HomeActivity may since have replaced the static handler through
		// initSwitchHandler; only a reference to this instance's handler is cleared.
		if (switchHandler == mSwitchHandler) {
			switchHandler = null;
		}
		mSwitchHandler = null;
		super.onDestroy();
	}

	@Override
	public void toRefresh() {
		// The default "" is used when no time has been stored, and also after an empty cache,
		// which saves "" in loadDataFromCache. reqtype 0 makes the handler prepend the results and
		// end with onRefreshComplete.
		String latestTime = ActivityUtil.getPreference(this, DailyUtils.HOME_LATEST_TIME, "");
		ReqGetMainListUpdateEvt mainlistReq = new ReqGetMainListUpdateEvt(latestTime, "1","1");
		mainlistReq.reqtype = 0;
		new DailyReportHttpThread(switchHandler, mainlistReq).start();
	}

	@Override
	protected void toHistory() {
		String oldestTime = ActivityUtil.getPreference(this, DailyUtils.HOME_OLDEST_TIME, "");
		// Unlike toRefresh, this sends "2" and the oldest stored time; reqtype 1 makes the handler
		// append the results and end with onHistoryComplete.
		ReqGetMainListUpdateEvt mainlistReq = new ReqGetMainListUpdateEvt(oldestTime, "2","1");
		mainlistReq.reqtype = 1;
		new DailyReportHttpThread(switchHandler, mainlistReq).start();
	}

	@Override
	protected void toItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read at position - 1 from whichever list selectIndex names, so the detail
		// screen gets the entry the user sees. The result comes back through onActivityResult with
		// request code 0.
		Intent intent = new Intent(this, ReportWithCommentActivity.class);
		// all.listitem
		if (selectIndex == HOME_ALL) {
			intent.putExtra("mainiteminfo", allItemList.get(position - 1));
		} else if (selectIndex == HOME_MY) {
			// my.listitem
			intent.putExtra("mainiteminfo", myItemList.get(position - 1));
		} else if (selectIndex == HOME_DAILY) {
			// mydaily.listitem
			intent.putExtra("mainiteminfo", dailyItemList.get(position - 1));
		} else if (selectIndex == HOME_SHARE) {
			// myshare.listitem
			intent.putExtra("mainiteminfo", shareItemList.get(position - 1));
		} else if (selectIndex == HOME_VISIT) {
			// myvisit.listitem
			intent.putExtra("mainiteminfo", visitItemList.get(position - 1));
		}else if (selectIndex == HOME_SUBORDINATE_REPORT) {
			intent.putExtra("mainiteminfo", subordinatereportItemList.get(position - 1));
		}
		intent.putExtra("data_type", 0);
		// Kept so that onActivityResult can read the same list at mPosition - 1 to find the item
		// that was opened.
		mPosition = position;
		startActivityForResult(intent, 0);
	}

	/**
	 * @category 获取评论列表
	 * @param reqtype
	 *            请求类型
	 */
	private void toGetCommentList(int reqtype) {
		// One entry is built for each item in allItemList, whatever list is on screen. latest_time
		// is the comment_time of the last cached comment for that id, or "" if none is held; for
		// example, an item with three cached comments sends the third one's time. reqtype is
		// passed through so the comment response knows which spinner to close.
		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(1);
		for (int i = 0; i < allItemList.size(); i++) {
			CommentReqInfo commentInfo = new CommentReqInfo();
			commentInfo.info_id = allItemList.get(i).id;
			commentInfo.score = allItemList.get(i).score;
			commentInfo.info_type = allItemList.get(i).info_type;
			ArrayList<CommentGetInfo> commentList = commentListHasMap.get(commentInfo.info_id);
			if (commentList != null && commentList.size() > 0) {
				commentInfo.latest_time = commentList.get(commentList.size() - 1).comment_time;
			} else {
				commentInfo.latest_time = "";
			}
			commentReqList.add(commentInfo);
		}
		ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(commentReqList);
		commentInfoReq.reqtype = reqtype;
		new DailyReportHttpThread(switchHandler, commentInfoReq).start();
	}

	/**
	 * @category 从缓存中加载数据
	 */
	private void loadDataFromCache() {
		// The "0" tag is the same one used by insertMainItem, deleteHistoryMainItem and
		// deleteMainItems in this class, so all of them act on one cached set.
		allItemList = DailyReportManager.getInstance(this).queryAllMaininfo("0");
		userid = ActivityUtil.getPreference(this, DailyUtils.LOGOIN_USERID, "");
		myItemList = new ArrayList<MainListItemInfo>(1);
		dailyItemList = new ArrayList<MainListItemInfo>(1);
		shareItemList = new ArrayList<MainListItemInfo>(1);
		visitItemList = new ArrayList<MainListItemInfo>(1);
		subordinatereportItemList = new ArrayList<MainListItemInfo>(1);
		// An item can land in myItemList and subordinatereportItemList as well as in at most one
		// of daily, share or visit; an info_type other than "1", "2" or "4" goes into no type
		// list. promulgator and super_code must be non-null, since equalsIgnoreCase is called on
		// them.
		for (int i = 0; i < allItemList.size(); i++) {
			MainListItemInfo info = allItemList.get(i);
			// 我发布的
			if (info.promulgator.equalsIgnoreCase(userid)) {
				myItemList.add(info);
			}
			// 下属日报
			if (info.super_code.equalsIgnoreCase(userid)  && "1".equalsIgnoreCase(info.info_type)) {
				subordinatereportItemList.add(info);
			}
			// 日报
			if ("1".equalsIgnoreCase(info.info_type)) {
				dailyItemList.add(info);// 分享
			} else if ("2".equalsIgnoreCase(info.info_type)) {
				shareItemList.add(info);// 拜访
			} else if ("4".equalsIgnoreCase(info.info_type)) {
				visitItemList.add(info);
			}
		}
		// Index 0 is taken as the newest and the last index as the oldest, so the cached order
		// must be newest first; an empty cache saves "" to both preferences.
		int sz = allItemList.size();
		if (sz > 0) {
			homelatTime = allItemList.get(0).published_time;
			homeoldTime = allItemList.get(sz - 1).published_time;
		} else {
			homelatTime = "";
			homeoldTime = "";
		}
		ActivityUtil.savePreference(this, DailyUtils.HOME_LATEST_TIME, homelatTime);
		ActivityUtil.savePreference(this, DailyUtils.HOME_OLDEST_TIME, homeoldTime);
		// Shows the full list, which matches the starting selectIndex of HOME_ALL.
		setData(allItemList);

	}

	public void initSwitchHandler() {
		// Both fields get the same instance, which is the identity onDestroy compares against.
		switchHandler = mSwitchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 首页列表更新结果
				case DailyReportEvent.GETMAINLISTUPDATE_EVENT:
					RspGetMainListUpdateEvt getMainListEvt = (RspGetMainListUpdateEvt) msg.obj;
					if (getMainListEvt.isValidResult()) {
						ArrayList<MainListItemInfo> getMainList = getMainListEvt.getMainInfoList();
						// A successful refresh hides the bottom-bar image, if one has been handed
						// over by message 2001.
						if (getMainListEvt.reqtype == 0) {
							if (bottombar_homeInfoImg != null) {
								bottombar_homeInfoImg.setVisibility(View.GONE);
							}
						}
						if (getMainList.size() > 0) {
							if (getMainListEvt.reqtype == 0) {

								// The ids of every received item go to deleteMainInfo before the
								// items are added again below.
								int sz = getMainList.size();
								ArrayList<String> ids = new ArrayList<String>(sz);
								for (int m = 0; m < sz; m++) {
									ids.add(getMainList.get(m).id);
								}
								deleteMainInfo(ids);
								if (sz == 20) {
									myItemList.clear();
									dailyItemList.clear();
									shareItemList.clear();
									visitItemList.clear();
									subordinatereportItemList.clear();
								}
								// Walking backwards and inserting each item at index 0 keeps the
								// server order: for received A, B, C the inserts run C, B, A, and
								// the list then starts A, B, C. Each item is also written to the
								// cache.
								for (int i = getMainList.size() - 1; i >= 0; i--) {
									MainListItemInfo info = getMainList.get(i);
									// 我发布的
									if (info.promulgator.equalsIgnoreCase(userid)) {
										myItemList.add(0, info);
									}
									// 下属日报
									if (info.super_code.equalsIgnoreCase(userid)  && "1".equalsIgnoreCase(info.info_type)) {
										subordinatereportItemList.add(0, info);
									}
									// 日报
									if ("1".equalsIgnoreCase(info.info_type)) {
										dailyItemList.add(0, info);// 分享
									} else if ("2".equalsIgnoreCase(info.info_type)) {
										shareItemList.add(0, info);// 拜访
									} else if ("4".equalsIgnoreCase(info.info_type)) {
										visitItemList.add(0, info);
									}
									DailyReportManager.getInstance(HomeActivity.this).insertMainItem(getMainList.get(i), "0");
								}
								DailyReportManager.getInstance(HomeActivity.this).deleteHistoryMainItem(20, "0");
								// A batch of exactly 20 items replaces allItemList outright. A
								// smaller batch is put in front of the items already held. The
								// category lists above are cleared first for such a batch and
								// prepended in both cases.
								if (sz == 20) {
									allItemList.clear();
									allItemList.addAll(getMainList);
								} else {
									allItemList.addAll(0, getMainList);
								}

							} else if (getMainListEvt.reqtype == 1) {
								// History pages are appended in received order to the end of each
								// list that matches.
								for (int i = 0; i < getMainList.size(); i++) {
									MainListItemInfo info = getMainList.get(i);
									if (info.promulgator.equalsIgnoreCase(userid)) {
										myItemList.add(info);
									}
									// 下属日报
									if (info.super_code.equalsIgnoreCase(userid) && "1".equalsIgnoreCase(info.info_type)) {
										subordinatereportItemList.add(info);
									}
									if ("1".equalsIgnoreCase(info.info_type)) {
										dailyItemList.add(info);
									} else if ("2".equalsIgnoreCase(info.info_type)) {
										shareItemList.add(info);
									} else if ("4".equalsIgnoreCase(info.info_type)) {
										visitItemList.add(info);
									}
								}
								allItemList.addAll(getMainList);
							}
							// Both edge times are taken again from the merged list and saved, so
							// the next toRefresh or toHistory starts from them.
							int sz = allItemList.size();
							if (sz > 0) {
								homelatTime = allItemList.get(0).published_time;
								homeoldTime = allItemList.get(sz - 1).published_time;
								ActivityUtil.savePreference(HomeActivity.this, DailyUtils.HOME_LATEST_TIME, homelatTime);
								ActivityUtil.savePreference(HomeActivity.this, DailyUtils.HOME_OLDEST_TIME, homeoldTime);
							}
							notifyDataSetChanged();
						}
						// Comments are requested after every valid response, even an empty batch,
						// and that comment response is what closes the spinner; an invalid
						// response closes it directly in the else branch below.
						toGetCommentList(getMainListEvt.reqtype);
					} else {
						if (getMainListEvt.reqtype == 0) {
							getListView().onRefreshComplete("");
						} else if (getMainListEvt.reqtype == 1) {
							getListView().onHistoryComplete();
						}
					}
					break;

				// 调整到我的、我的日报、我的分享界面
				case 1000:
					// The text in msg.obj is compared with string resources to pick a list. Text
					// that matches none keeps the current list, though the refresh is still shown.
					String centerText = (String) msg.obj;
					if (getString(R.string.home_all).equals(centerText)) {
						selectIndex = HOME_ALL;
						setData(allItemList);
					} else if (getString(R.string.home_my).equals(centerText)) {
						selectIndex = HOME_MY;
						setData(myItemList);
					} else if (getString(R.string.alldailyreport).equals(centerText)) {
						selectIndex = HOME_DAILY;
						setData(dailyItemList);
					} else if (getString(R.string.allshare).equals(centerText)) {
						selectIndex = HOME_SHARE;
						setData(shareItemList);
					} else if (getString(R.string.allvisit).equals(centerText)) {
						selectIndex = HOME_VISIT;
						setData(visitItemList);
					}else if(getString(R.string.subordinate_report).equals(centerText)){
						selectIndex = HOME_SUBORDINATE_REPORT;
						setData(subordinatereportItemList);
					}
					getListView().showRefresh();
					break;
				case 30:
					MainListItemInfo newinfo = (MainListItemInfo) msg.obj;
					if (allItemList.size() > 0) {
						// The new item takes the current first entry's published_time, so the
						// newest time held in homelatTime and the preference still matches index
						// 0. With an empty list it keeps its own time.
						newinfo.published_time = allItemList.get(0).published_time;
					}
					allItemList.add(0, newinfo);
					if (newinfo.promulgator.equalsIgnoreCase(userid)) {
						myItemList.add(0, newinfo);
					}
					// 下属日报
					if (newinfo.super_code.equalsIgnoreCase(userid) && "1".equalsIgnoreCase(newinfo.info_type)) {
						subordinatereportItemList.add(0, newinfo);
					}
					if ("1".equalsIgnoreCase(newinfo.info_type)) {
						dailyItemList.add(0, newinfo);
					} else if ("2".equalsIgnoreCase(newinfo.info_type)) {
						shareItemList.add(0, newinfo);
					} else if ("4".equalsIgnoreCase(newinfo.info_type)) {
						visitItemList.add(0, newinfo);
					}
					DailyReportManager.getInstance(HomeActivity.this).insertMainItem(newinfo, "0");
					notifyDataSetChanged();
					break;
				case DailyReportEvent.GETCOMMENTINFO_EVENT:
					RspGetCommentInfoEvt getCommentInfoEvt = (RspGetCommentInfoEvt) msg.obj;
					if (getCommentInfoEvt.isValidResult()) {
						ArrayList<String> delInfoIds = getCommentInfoEvt.getDelMainInfoIds();
						if (delInfoIds != null && delInfoIds.size() > 0) {
							deleteMainInfo(delInfoIds);
						}
						HashMap<String, String> changeScoreList = getCommentInfoEvt.getChangeScoreMap();
						if (changeScoreList != null && changeScoreList.size() > 0) {
							changeScore(changeScoreList);
						}
						HashMap<String, ArrayList<CommentGetInfo>> getCommentListHashMap = getCommentInfoEvt.getCommentInfoList();
						HashMap<String, ArrayList<String>> delcommentHashmap = getCommentInfoEvt.getDelCommentInfoList();
						// For an id already held, new comments are appended and deletions from
						// delcommentHashmap are applied. An id not yet held stores the received
						// list as it is, and deletions are not looked up for it.
						Iterator<Map.Entry<String, ArrayList<CommentGetInfo>>> iter = getCommentListHashMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, ArrayList<CommentGetInfo>> entry = iter.next();
							String key = entry.getKey();
							ArrayList<CommentGetInfo> val = entry.getValue();
							if (commentListHasMap.containsKey(key)) {
								if (val.size() > 0) {
									ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
									mVal.addAll(val);
									commentListHasMap.put(key, mVal);
								}
								ArrayList<String> delCommentIds = delcommentHashmap.get(key);
								if (delCommentIds != null && delCommentIds.size() > 0) {
									ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
									mVal.removeAll(delCommentIds);
									commentListHasMap.put(key, mVal);
								}
							} else {
								commentListHasMap.put(key, val);
							}
						}
						// The whole merged map is handed to the adapter before the list is
						// redrawn.
						getAdapter().setCommentListHasMap(commentListHasMap);
						notifyDataSetChanged();	
					}
					// Runs whether or not the result was valid, so the spinner started by
					// toRefresh, toHistory or onCreate always closes.
					if (getCommentInfoEvt.reqtype == 0) {
						getListView().onRefreshComplete("");
					} else if (getCommentInfoEvt.reqtype == 1) {
						getListView().onHistoryComplete();
					}
					break;
				case 2000:
					getListView().showRefresh();
					break;
				case 2001:
					// Stored so that a later successful refresh can hide this image.
					bottombar_homeInfoImg = (ImageView) msg.obj;
				}
			}
		};
	}

	/**
	 * @category 根据获取到的积分判断是否需要修改积分
	 * @param changeScoreList
	 */
	private void changeScore(HashMap<String, String> changeScoreList) {
		// Only allItemList is walked. The category lists hold the same objects, so they see the
		// new score too, and each change is also written to the cache.
		for (int i = 0; i < allItemList.size(); i++) {
			MainListItemInfo iteminfo = allItemList.get(i);
			if (changeScoreList.containsKey(iteminfo.id)) {
				iteminfo.score = changeScoreList.get(iteminfo.id);
				DailyReportManager.getInstance(this).UpdateMainItemScore(iteminfo.id, iteminfo.score);
			}
		}
	}

	/**
	 * @category 删除日报或分享
	 * @param ids
	 */
	private void deleteMainInfo(ArrayList<String> ids) {
		// Applies the same id list to all six lists and then to the cache under tag "0".
		allItemList.removeAll(ids);
		myItemList.removeAll(ids);
		dailyItemList.removeAll(ids);
		shareItemList.removeAll(ids);
		visitItemList.removeAll(ids);
		subordinatereportItemList.removeAll(ids);
		DailyReportManager.getInstance(this).deleteMainItems(ids, "0");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainListItemInfo maininfo_modify;
		// The branch is chosen by resultCode, not by requestCode.
		switch (resultCode) {
		case DailyUtils.HEADUPDATE:
			getAdapter().clearImageCache();
			notifyDataSetChanged();
			break;
		case RESULT_OK:
			int allIndex =-1;
			int myIndex = -1;
			int dailyIndex = -1;
			int shareIndex = -1;
			int visitIndex = -1;
			int subordinatereportIndex = -1;
			maininfo_modify = null;
			String infoId = data.getStringExtra("info_id");
			String commentCount = data.getStringExtra("comment_time");
			// The extra named comment_time is written to the cache as the item's comment count and
			// to comment_times below.
			DailyReportManager.getInstance(this).UpdateMainItem(infoId, commentCount);
			if (selectIndex == HOME_ALL) {
				// The opened item is read from the list on screen at mPosition - 1, and its index
				// in every other list is found with indexOf. For example, with HOME_DAILY and
				// mPosition 3 it is dailyItemList index 2, and indexes stay -1 for lists that lack
				// it.
				maininfo_modify = allItemList.get(mPosition-1);
				allIndex = mPosition -1;
				myIndex = myItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			}else if(selectIndex == HOME_MY){
				maininfo_modify = myItemList.get(mPosition-1);
				myIndex = mPosition -1;
				allIndex = allItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			}else if(selectIndex == HOME_DAILY){
				maininfo_modify = dailyItemList.get(mPosition-1);
				dailyIndex = mPosition -1;
				allIndex = allItemList.indexOf(maininfo_modify);
				myIndex = myItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			}else if(selectIndex == HOME_SHARE){
				maininfo_modify = shareItemList.get(mPosition-1);
				shareIndex = mPosition -1;
				allIndex = allItemList.indexOf(maininfo_modify);
				myIndex = myItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			}else if(selectIndex == HOME_VISIT){
				maininfo_modify = visitItemList.get(mPosition-1);
				visitIndex = mPosition -1;
				allIndex = allItemList.indexOf(maininfo_modify);
				myIndex = myItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			}else if(selectIndex == HOME_SUBORDINATE_REPORT){
				maininfo_modify = subordinatereportItemList.get(mPosition-1);
				subordinatereportIndex= mPosition -1;
				allIndex = allItemList.indexOf(maininfo_modify);
				myIndex = myItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
			}
			// 修改
			if (maininfo_modify != null) {
				maininfo_modify.comment_times = commentCount;
				// Each list holding the item gets it written back at its own index; a -1 index
				// skips that list.
				if (allIndex > -1) {
					allItemList.set(allIndex, maininfo_modify);
				}
				if (myIndex > -1) {
					myItemList.set(myIndex, maininfo_modify);
				}
				if (dailyIndex > -1) {
					dailyItemList.set(dailyIndex, maininfo_modify);
				}
				if (shareIndex > -1) {
					shareItemList.set(shareIndex, maininfo_modify);
				}
				if (visitIndex > -1) {
					visitItemList.set(visitIndex, maininfo_modify);
				}
				if(subordinatereportIndex >-1){
					subordinatereportItemList.set(subordinatereportIndex, maininfo_modify);
				}
				notifyDataSetChanged();
				// After updating locally, a refresh is started so that newer items and comments
				// are fetched.
				toRefresh();
			}
			break;
		// 监听评论框的状态
		case DailyUtils.RESULT_AT:
			// The text returned under "str" is passed to the adapter's comment box.
			String content = data.getStringExtra("str");
			getAdapter().setCommentAt(content);
			break;
		}
	}
}
