/*
 * Shows two comment lists, received and sent, in one list view, and switches between them on
 * message 1000. Every fetch runs on a DailyReportHttpThread that answers through the static
 * switchHandler. Each request carries a reqtype that comes back in the response, and the handler
 * uses it to pick the list to merge into and the indicator to close. After each merge, the first
 * and last comment_time become the anchors that the next refresh or history request sends.
 * Received anchors are kept in preferences and sent anchors in fields.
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

import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.ReqGetCommentListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentListUpdateEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CommentAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

/**
 * 评论页：我收到的 / 我发出的评论列表，下拉刷新取新评论，"更多"取历史。
 * 评论不做本地缓存，打开时即刷新。收到的评论的最新、最早时间存在偏好里
 * （COMMENT_LATEST_TIME 也是主界面定时查询消息状态时发送的时间）。
 */
public class CommentActivity extends Activity {

	// 通知ListView刷新的handler
	public static Handler switchHandler;

	/** reqtype：收到的刷新/历史，发出的刷新/历史 */
	private static final int RECEIVE_REFRESH = 0;
	/**
	 * The handler decodes these values twice: 0 and 2 mean refresh, 2 and 3 mean the sent list.
	 */
	private static final int RECEIVE_HISTORY = 1;
	private static final int SEND_REFRESH = 2;
	private static final int SEND_HISTORY = 3;

	// 底部栏上的new标签图标
	private ImageView bottombar_commentInfoImg;

	/**
	 * Both lists are kept newest first. isSend picks which one the adapter shows and which one a
	 * click reads.
	 */
	private ArrayList<CommentGetInfo> receiveList;
	private ArrayList<CommentGetInfo> sendList;
	private boolean isSend;
	/**
	 * The sent anchors live only in memory, so the first sent refresh of each activity instance
	 * sends an empty time.
	 */
	private String sendLatestTime = "";
	private String sendOldestTime = "";

	private CustomListview listView;
	private CommentAdapter adapter;
	// 本页创建的handler，销毁时据此判断静态引用是否仍属于本页
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_layout_home);
		DailyUtils.actList.add(this);

		receiveList = new ArrayList<CommentGetInfo>();
		sendList = new ArrayList<CommentGetInfo>();
		// 列表从空开始，时间也从空开始
		ActivityUtil.savePreference(this, DailyUtils.COMMENT_LATEST_TIME, "");
		ActivityUtil.savePreference(this, DailyUtils.COMMENT_OLDEST_TIME, "");

		listView = (CustomListview) findViewById(R.id.listView);
		adapter = new CommentAdapter(this, receiveList);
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
				ArrayList<CommentGetInfo> list = isSend ? sendList : receiveList;
				// 列表第0行是下拉刷新的头部
				if (position < 1 || position > list.size()) {
					return;
				}
				Intent intent = new Intent(CommentActivity.this,
						ReportWithCommentActivity.class);
				intent.putExtra("commentiteminfo", list.get(position - 1));
				intent.putExtra("data_type", 1);
				startActivityForResult(intent, 0);
			}
		});

		// The handler is created before showRefresh, because toRefresh hands switchHandler to the
		// request thread.
		initSwitchHandler();
		// 评论没有本地缓存，无论是否从 push（isfromPush）进入都直接刷新
		listView.showRefresh();
	}

	public void showRefresh() {
		listView.showRefresh();
	}

	private void toRefresh() {
		ReqGetCommentListUpdateEvt req;
		if (isSend) {
			req = new ReqGetCommentListUpdateEvt(sendLatestTime, "1", "2");
			req.reqtype = SEND_REFRESH;
		} else {
			// The received anchor is read from preferences on every request, since the handler
			// rewrites it after each merge.
			String latestTime = ActivityUtil.getPreference(this, DailyUtils.COMMENT_LATEST_TIME, "");
			req = new ReqGetCommentListUpdateEvt(latestTime, "1", "1");
			req.reqtype = RECEIVE_REFRESH;
		}
		// The static field is read when the request starts, so the reply goes to whichever handler
		// it holds at that moment.
		new DailyReportHttpThread(switchHandler, req).start();
	}

	private void toHistory() {
		ReqGetCommentListUpdateEvt req;
		if (isSend) {
			req = new ReqGetCommentListUpdateEvt(sendOldestTime, "2", "2");
			req.reqtype = SEND_HISTORY;
		} else {
			String oldestTime = ActivityUtil.getPreference(this, DailyUtils.COMMENT_OLDEST_TIME, "");
			req = new ReqGetCommentListUpdateEvt(oldestTime, "2", "1");
			req.reqtype = RECEIVE_HISTORY;
		}
		new DailyReportHttpThread(switchHandler, req).start();
	}

	public void initSwitchHandler() {
		switchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 3: {
					RspGetCommentListUpdateEvt rspEvt = (RspGetCommentListUpdateEvt) msg.obj;
					int reqtype = rspEvt.reqtype;
					boolean isRefresh = reqtype == RECEIVE_REFRESH || reqtype == SEND_REFRESH;
					// An invalid result merges nothing, but control still falls through to close
					// the indicator below.
					if (rspEvt.isValidResult()) {
						boolean send = reqtype == SEND_REFRESH || reqtype == SEND_HISTORY;
						ArrayList<CommentGetInfo> list = send ? sendList : receiveList;
						ArrayList<CommentGetInfo> getList = rspEvt.getCommentList();
						if (reqtype == RECEIVE_REFRESH && bottombar_commentInfoImg != null) {
							// 收到的评论刷新成功，移除new标签
							bottombar_commentInfoImg.setVisibility(View.GONE);
						}
						if (getList.size() > 0) {
							if (isRefresh) {
								// Entries equal to incoming ones are removed first, so a comment
								// the server sends again is not listed twice.
								list.removeAll(getList);
								// 满20条时与旧数据之间可能有断档，整个替换
								if (getList.size() == 20) {
									list.clear();
									list.addAll(getList);
								} else {
									list.addAll(0, getList);
								}
							} else {
								// History items are appended at the end without removing repeats.
								list.addAll(getList);
							}
							// getList was not empty, so list holds at least one entry and both
							// indices are valid.
							String latestTime = list.get(0).comment_time;
							String oldestTime = list.get(list.size() - 1).comment_time;
							if (send) {
								sendLatestTime = latestTime;
								sendOldestTime = oldestTime;
							} else {
								ActivityUtil.savePreference(CommentActivity.this,
										DailyUtils.COMMENT_LATEST_TIME, latestTime);
								ActivityUtil.savePreference(CommentActivity.this,
										DailyUtils.COMMENT_OLDEST_TIME, oldestTime);
							}
							adapter.notifyDataSetChanged();
						}
					}
					if (isRefresh) {
						listView.onRefreshComplete("");
					} else {
						listView.onHistoryComplete();
					}
					break;
				}
				// 切换收到的/发出的
				case 1000: {
					String centerText = (String) msg.obj;
					// Any text other than the sent label selects the received list.
					isSend = getString(R.string.comment_send).equals(centerText);
					// The adapter is pointed at the chosen list first, so the refresh that follows
					// fills the list being shown.
					adapter.setData(isSend ? sendList : receiveList);
					listView.showRefresh();
					break;
				}
				// 主动触发刷新
				case 2000:
					listView.showRefresh();
					break;
				// 获取保存底部按钮引用
				case 2001:
					bottombar_commentInfoImg = (ImageView) msg.obj;
					break;
				default:
					break;
				}
			}
		};
		// onDestroy uses this reference to tell whether the static field still belongs to this
		// instance.
		ownHandler = switchHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// The branch is chosen by resultCode; RESULT_AT passes the text from extra "str" to the
		// adapter.
		case DailyUtils.RESULT_AT:
			String content = data.getStringExtra("str");
			adapter.setCommentAt(content);
			break;
		case DailyUtils.HEADUPDATE:
			// The adapter's image cache is cleared before redrawing, so rows load the updated
			// pictures.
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
		if (ownHandler != null) {
			// Pending messages are dropped so that late replies are not handled after destruction.
			// The static field is cleared only if it still holds this instance's handler, which
			// leaves a newer instance's handler in place.
			ownHandler.removeCallbacksAndMessages(null);
			if (switchHandler == ownHandler) {
				switchHandler = null;
			}
		}
	}
}
