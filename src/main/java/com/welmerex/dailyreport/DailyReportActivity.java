/*
 * Hosts the four daily-report screens (home, mentions, comments, statistics) as tabs, each run by
 * its own activity from an Intent that carries the launching intent's isfromPush flag. onCreate
 * runs a fixed sequence: wipe stored data if the session user changed, build the intents, add the
 * tabs, bind views, pick the starting tab, then start a Timer that polls update status about once
 * a minute. The custom bottom bar, top-bar title and popups are kept in step by the four *Click
 * methods. Child tabs learn of reselections, first visits and filter choices through Messages
 * posted to their static switchHandler fields. The is*Deliver flags and isPause are the shared
 * state that gates those messages and the polling.
 */
package com.welmerex.dailyreport;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.ReqGetUpdateStatusEvt;
import com.welmerex.dailyreport.http.event.RspGetUpdateStatusEvt;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.UpdateStatus;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMCustomerPopupAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面，包含首页、Atme、评论、统计四个界面
 */
public class DailyReportActivity extends TabActivity implements
		View.OnClickListener {
	/**
	 * Tags given to addTab and compared with getCurrentTabTag() in every click handler, so both
	 * sides must use these same constants.
	 */
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_ATME = "tab_tag_atme";
	private static final String TAB_TAG_COMMENT = "tab_tag_comment";
	private static final String TAB_TAG_STATISTICS = "tab_tag_statistics";

	/**
	 * Built in prepareIntent, which must run before setupIntent hands them to the tabs.
	 */
	private TabHost mTabHost;
	private Intent mHomeIntent;
	private Intent mAtmeIntent;
	private Intent mCommentIntent;
	private Intent mStatisticsIntent;
	// 首页文字标签
	private TextView mTvHomeLabel;
	// Atme文字标签
	private TextView mTvAtmeLabel;
	// 评论文字标签
	private TextView mTvCommemtLabel;
	// 统计文字标签
	private TextView mTvStatisticsLabel;

	/**
	 * Hidden only while the statistics tab is selected; the other tab handlers make it visible
	 * again.
	 */
	private FrameLayout topbarFrame;
	private ImageView topbar_leftImg;
	private LinearLayout topbar_centerLL;
	private TextView topbar_centerShowTv;
	private ImageView topbar_arrowImg;
	private ImageView topbar_rightImg;
	private ImageView topbar_searchImg;
	private ImageView bottombar_leftImg;
	private ImageView bottombar_centerImg;
	private ImageView bottombar_rightImg;
	private ImageView bottombar_statisticsImg;
	private ImageView bottombar_homeInfoImg;
	private ImageView bottombar_atmeInfoImg;
	private ImageView bottombar_commentInfoImg;
	private ImageView bottombar_statisticsInfoImg;
	/**
	 * Each flag turns true once its tab has been sent message code 2001 with its badge view;
	 * initData presets the flag of the starting tab so the first click on that tab does not send
	 * it again.
	 */
	private boolean isHomeDeliver;
	private boolean isAtmeDeliver;
	private boolean isCommentDeliver;
	private boolean isStatisticsDeliver;
	/**
	 * Created once on the first showWindow call and reused; lv_group is the list inside it.
	 */
	private PopupWindow popupWindow;
	private ListView lv_group;
	private PopupWindow popupAddWindow;
	private ListView lv_add_group;
	/**
	 * Maps "home", "atme", "comment" and "statistics" to the title shown in the top bar when that
	 * tab is selected; popup choices overwrite the home and comment entries, so returning to those
	 * tabs restores the last choice.
	 */
	private HashMap<String, String> centerTextMap;
	/**
	 * Static, so the last valid status from the poll outlives this instance and can be read from
	 * other classes.
	 */
	public static UpdateStatus latestStatus;
	/**
	 * Created in requestStatus and cancelled in onDestroy.
	 */
	public Timer timer;
	public TimerTask task;
	/**
	 * Created inside onCreate on the main thread, so handleMessage runs there and may change
	 * views.
	 */
	private Handler handler;
	/**
	 * True between onStop and onResume; the timer keeps firing but sends no request while this is
	 * set.
	 */
	private boolean isPause;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_dailyreport);
		// Registered in the shared activity list; onDestroy removes it again.
		DailyUtils.actList.add(this);
		isPause = false;
		// Order matters: the tab host must have its tabs before initData selects one, the views
		// must be bound before initData and the poll handler touch them, and the poll starts last.
		clearData();    // 防止用户切换登陆
		prepareIntent();
		setupIntent();
		initView();
		initData();
		requestStatus();   // 定时请求消息状态
	}

	/**
	 * 防止用户切换登陆
	 */
	private void clearData() {
		// User id saved the last time a different session user was detected.
		String useid = ActivityUtil.getPreference(this, DailyUtils.LOGOIN_USERID, "");
		// If module 0 is not a WinManagerModule instance, nothing is cleared at all.
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule((short) 0);
		if (wmm != null) {
			Window win = wmm.getActiveWindow();
			String sessionid = win.stringSession_.get("session_user_id");
			// A different session user (compared ignoring case) drops the table and resets the
			// three latest-time values sent by the poll, then records the new id. A null session
			// id falls into the else branch instead.
			if (sessionid != null && !sessionid.equalsIgnoreCase(useid) ) {
				// 切换登陆，清除表及存储最新时间
				DailyReportManager.getInstance(this).deleteTable();
				ActivityUtil.savePreference(this, DailyUtils.HOME_LATEST_TIME, "");
				ActivityUtil.savePreference(this, DailyUtils.ATMEINFO_LATEST_TIME, "");
				ActivityUtil.savePreference(this, DailyUtils.COMMENT_LATEST_TIME, "");
				ActivityUtil.savePreference(this, DailyUtils.LOGOIN_USERID, sessionid);
			}else{
				// 清除缓存头像
				DailyReportManager.getInstance(this).updateHeadPath();
				ArrayList<String> headpathList = DailyReportManager.getInstance(this).getAllHeadPath();
				
				String dir = EventObj.IMG_CACHEDIR;
				for(int i = 0; i < headpathList.size(); i++){
					String keyurl = Utils.md5(headpathList.get(i));
					String path = dir+keyurl;
					File dstFile = new File(path);
					if (dstFile.exists()) {
						dstFile.delete();
					}
				}
			}
		}
	}

	private void prepareIntent() {
		// Defaults to false when the launching intent lacks the extra, and is forwarded unchanged
		// to every tab.
		boolean isfromPush = getIntent().getBooleanExtra("isfromPush", false);

		mHomeIntent = new Intent(this, HomeActivity.class);
		mHomeIntent.putExtra("isfromPush", isfromPush);
		mAtmeIntent = new Intent(this, AtmeActivity.class);
		mAtmeIntent.putExtra("isfromPush", isfromPush);
		mCommentIntent = new Intent(this, CommentActivity.class);
		mCommentIntent.putExtra("isfromPush", isfromPush);
		mStatisticsIntent = new Intent(this, DailyReportCountActivity.class);
		mStatisticsIntent.putExtra("isfromPush", isfromPush);
	}

	private void setupIntent() {
		// Tabs are added in the order home, atme, comment, statistics, so home is the one shown
		// when nothing else is selected.
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.daily_home,
				R.drawable.daily_home_icon_2, mHomeIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_ATME, R.string.daily_atme,
				R.drawable.daily_atme_icon_2, mAtmeIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_COMMENT,
				R.string.daily_comment, R.drawable.daily_comment_icon_2,
				mCommentIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_STATISTICS,
				R.string.daily_statistics, R.drawable.daily_statistic_icon_2,
				mStatisticsIntent));
	}
	
	/**
	 * 定时查询消息状态
	 */
	private void requestStatus(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 1 is handled as the reply of the HTTP thread started below, with an
				// RspGetUpdateStatusEvt as obj. Only a valid result replaces latestStatus, and
				// only the value "1" in home, mention or comment shows that tab's badge; this
				// handler never hides a badge and never touches the statistics badge.
				case 1:
					RspGetUpdateStatusEvt updatestatusEvt = (RspGetUpdateStatusEvt) msg.obj;
					if (updatestatusEvt.isValidResult()) {
						latestStatus = updatestatusEvt.getUpdateStatus();
						if ("1".equals(latestStatus.home)) {
							bottombar_homeInfoImg.setVisibility(View.VISIBLE);
						}
						if ("1".equals(latestStatus.mention)) {
							bottombar_atmeInfoImg.setVisibility(View.VISIBLE);
						}
						if ("1".equals(latestStatus.comment)) {
							bottombar_commentInfoImg.setVisibility(View.VISIBLE);
						}
					}
					break;

				default:
					break;
				}
			}
		};
		
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// The three stored times go out with each request; clearData resets them when the
				// user changes. Every run starts a new thread whose reply comes back through
				// handler.
				if (!isPause) {
					String homeTime = ActivityUtil.getPreference(DailyReportActivity.this,
							DailyUtils.HOME_LATEST_TIME, "");
					String atmeInfoTime = ActivityUtil.getPreference(DailyReportActivity.this,
							DailyUtils.ATMEINFO_LATEST_TIME, "");
					String commentTime = ActivityUtil.getPreference(DailyReportActivity.this,
							DailyUtils.COMMENT_LATEST_TIME, "");
					ReqGetUpdateStatusEvt getUpdateStatus = new ReqGetUpdateStatusEvt(
							homeTime, atmeInfoTime, commentTime);
					new DailyReportHttpThread(handler, getUpdateStatus).start();
				}
			}
		};
		// schedule with a period is fixed-delay, so a late run pushes the later ones back; on time
		// the requests go out about 2 s, 62 s and 122 s after onCreate.
		timer.schedule(task, 2000L, 60000L); // 2秒后启动，每分钟查询一次
	}
	
	/**
	 * Indicator text comes from a string resource and its icon from a drawable; the tab's content
	 * is the given activity Intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	private void initView() {
		// Each tab has an icon and a text label, and onClick sends both ids to the same handler.
		mTvHomeLabel = (TextView) findViewById(R.id.radio_home_label);
		mTvHomeLabel.setOnClickListener(this);
		mTvAtmeLabel = (TextView) findViewById(R.id.radio_atme_label);
		mTvAtmeLabel.setOnClickListener(this);
		mTvCommemtLabel = (TextView) findViewById(R.id.radio_comment_label);
		mTvCommemtLabel.setOnClickListener(this);
		mTvStatisticsLabel = (TextView) findViewById(R.id.radio_statistics_label);
		mTvStatisticsLabel.setOnClickListener(this);

		topbarFrame = (FrameLayout) findViewById(R.id.main_tab_banner);
		topbar_leftImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_left);
		topbar_leftImg.setOnClickListener(this);
		topbar_centerLL = (LinearLayout) topbarFrame
				.findViewById(R.id.topbar_ll_center);
		topbar_centerLL.setOnClickListener(this);
		topbar_centerShowTv = (TextView) topbarFrame
				.findViewById(R.id.topbar_tv_center);
		topbar_arrowImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_arrow);
		topbar_arrowImg.setVisibility(View.VISIBLE);
		topbar_rightImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_right);
		topbar_rightImg.setOnClickListener(this);
		topbar_searchImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_search);
		topbar_searchImg.setOnClickListener(this);
		topbar_searchImg.setVisibility(View.VISIBLE);

		bottombar_leftImg = (ImageView) this.findViewById(R.id.radio_home);
		bottombar_leftImg.setOnClickListener(this);
		bottombar_centerImg = (ImageView) this.findViewById(R.id.radio_atme);
		bottombar_centerImg.setOnClickListener(this);
		bottombar_rightImg = (ImageView) this.findViewById(R.id.radio_comment);
		bottombar_rightImg.setOnClickListener(this);
		bottombar_statisticsImg = (ImageView) this
				.findViewById(R.id.radio_statistics);
		bottombar_statisticsImg.setOnClickListener(this);
		// The badge views get no click listener; they are shown by the poll handler and passed as
		// msg.obj to the child tabs.
		bottombar_homeInfoImg = (ImageView) this
				.findViewById(R.id.radio_info_home);
		bottombar_atmeInfoImg = (ImageView) this
				.findViewById(R.id.radio_info_atme);
		bottombar_commentInfoImg = (ImageView) this
				.findViewById(R.id.radio_info_comment);
		bottombar_statisticsInfoImg = (ImageView) this
				.findViewById(R.id.radio_info_statistics);
	}

	private void initData() {
		centerTextMap = new HashMap<String, String>();
		centerTextMap.put("home", this.getResources().getString(R.string.home_all));
		centerTextMap.put("atme", this.getResources().getString(R.string.atme_news));
		centerTextMap.put("comment", this.getResources().getString(R.string.comment_receive));
		centerTextMap.put("statistics", this.getResources().getString(R.string.daily_statistics));
		// Only "2" opens on the comments tab; any other value, or no extra, leaves home selected
		// and sends the home badge to HomeActivity.
		String refreshIndex = getIntent().getStringExtra("refreshIndex");
		if ("2".equals(refreshIndex)) {
			mTabHost.setCurrentTabByTag(TAB_TAG_COMMENT);
			Message msg = new Message();
			msg.what = 2001;
			msg.obj = bottombar_commentInfoImg;
			// Sent right after switching tabs, with the comment badge view as obj, as commentClick
			// does on a first visit; the flags and bar colours below match what commentClick would
			// set.
			CommentActivity.switchHandler.sendMessage(msg);

			isHomeDeliver = false;
			isAtmeDeliver = false;
			isCommentDeliver = true;
			isStatisticsDeliver = false;

			bottombar_leftImg.setImageResource(R.drawable.daily_home_icon_2);
			bottombar_centerImg.setImageResource(R.drawable.daily_atme_icon_2);
			bottombar_rightImg
					.setImageResource(R.drawable.daily_comment_icon_1);
			bottombar_statisticsImg
					.setImageResource(R.drawable.daily_statistic_icon_2);

			mTvHomeLabel.setTextColor(Color.parseColor("#888888"));
			mTvAtmeLabel.setTextColor(Color.parseColor("#888888"));
			mTvCommemtLabel.setTextColor(Color.parseColor("#F68121"));
			mTvStatisticsLabel.setTextColor(Color.parseColor("#888888"));

			topbar_centerShowTv.setText(centerTextMap.get("comment"));
			topbar_arrowImg.setVisibility(View.VISIBLE);
			topbar_rightImg.setVisibility(View.GONE);
		} else {
			Message msg = new Message();
			msg.what = 2001;
			msg.obj = bottombar_homeInfoImg;
			HomeActivity.switchHandler.sendMessage(msg);

			isHomeDeliver = true;
			isAtmeDeliver = false;
			isCommentDeliver = false;
			isStatisticsDeliver = false;
		}
	}

	/**
	 * 首页点中显示的选项框
	 * 
	 * @param parent
	 */
	private void showWindow(View parent, final ArrayList<String> list) {
		// Built once; the width is two fifths of the screen in integer steps, e.g. 1080 / 5 * 2 =
		// 432 and 1078 / 5 * 2 = 430.
		if (popupWindow == null) {
			// 加载弹出框的布局
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.cm_popup_list, null);

			lv_group = (ListView) view.findViewById(R.id.cm_lvPopup);

			// 创建一个PopuWidow对象
			popupWindow = new PopupWindow(view,
					Global.getGlobal().getScreenWidth() / 5 * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		System.out.println("lsit.tostring" + list.toString());

		// A new adapter is made on every call, so the list reflects the options computed for the
		// current title.
		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this,
				list, false);
		lv_group.setAdapter(groupAdapter);
		// Focusable, outside-touchable and with a background set, the popup closes on the back key
		// and on taps outside it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 相对于parent水平居中显示
		int xPos = (parent.getWidth() - Global.getGlobal().getScreenWidth()
				/ 5 * 2) / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);
		// 监听菜单的touch事件
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen text becomes the title and goes as code 1000 to the home or comments
				// tab, whichever is selected; other tabs only get the new title.
				String centerText = list.get(position);
				topbar_centerShowTv.setText(centerText);
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = centerText;

				if (mTabHost.getCurrentTabTag().equals(TAB_TAG_HOME)) {
					centerTextMap.put("home", centerText);
					HomeActivity.switchHandler.sendMessage(msg);
				} else if (mTabHost.getCurrentTabTag().equals(TAB_TAG_COMMENT)) {
					centerTextMap.put("comment", centerText);
					CommentActivity.switchHandler.sendMessage(msg);
				}

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 首页点中加号显示的选项
	 * 
	 * @param parent
	 */
	private void showAddWindow(View parent, final ArrayList<String> list) {
		// Separate from popupWindow, and likewise built once and reused.
		if (popupAddWindow == null) {
			// 加载弹出框的布局
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.cm_add_popup_list, null, true);
			lv_add_group = (ListView) view.findViewById(R.id.cm_addlvPopup);
			// 创建一个PopuWidow对象
			popupAddWindow = new PopupWindow(view, Global.getGlobal()
					.getScreenWidth() / 5 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this,
				list, true);
		lv_add_group.setAdapter(groupAdapter);
		// 设置完这个才能响应back按键
		popupAddWindow.setFocusable(true);
		popupAddWindow.setOutsideTouchable(true);
		popupAddWindow.setBackgroundDrawable(new BitmapDrawable());
		// 与parent右侧对齐显示
		int xPos = parent.getWidth()
				- Global.getGlobal().getScreenWidth() / 5 * 2;
		popupAddWindow.showAsDropDown(parent, xPos, 0);
		// 监听菜单的touch事件
		lv_add_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupAddWindow != null) {
					popupAddWindow.dismiss();
				}
				Intent intent = new Intent(DailyReportActivity.this,
						NewDailyReportActivity.class);
				// The item position (0 for the first item, 1 for the second) tells the new-report
				// screen what to create; its result comes back through onActivityResult with
				// request code 0.
				intent.putExtra("newtype", position);
				startActivityForResult(intent, 0);

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Icon and label ids fall through to the same handler for each tab.
		switch (v.getId()) {
		case R.id.radio_home:
			homeClick();
			break;
		case R.id.radio_home_label:
			homeClick();
			break;
		case R.id.radio_atme:
			atmeClick();
			break;
		case R.id.radio_atme_label:
			atmeClick();
			break;
		case R.id.radio_comment:
			commentClick();
			break;
		case R.id.radio_comment_label:
			commentClick();
			break;
		case R.id.radio_statistics:
			statisticsClick();
			break;
		case R.id.radio_statistics_label:
			statisticsClick();
			break;

		case R.id.topbar_img_left:
			finish();
			break;
		// On home, the list holds the home filters minus the one shown. For example, a title of
		// alldailyreport gives home_all, home_my, allshare, allvisit and subordinate_report. An
		// unmatched title gives every filter except home_all. On comments, it offers the single
		// option not shown, and on other tabs nothing opens.
		case R.id.topbar_ll_center:
			if (mTabHost.getCurrentTabTag().equals(TAB_TAG_HOME)) {
				ArrayList<String> list = new ArrayList<String>();

				if (topbar_centerShowTv.getText().equals(
						getString(R.string.home_all))) {
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				} else if (topbar_centerShowTv.getText().equals(
						getString(R.string.home_my))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				} else if (topbar_centerShowTv.getText().equals(
						getString(R.string.alldailyreport))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				} else if (topbar_centerShowTv.getText().equals(
						getString(R.string.allshare))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				} else if (topbar_centerShowTv.getText().equals(
						getString(R.string.allvisit))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.subordinate_report));
				}else if (topbar_centerShowTv.getText().equals(
						getString(R.string.subordinate_report))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
				}else {
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				}

				this.showWindow(v, list);
			} else if (mTabHost.getCurrentTabTag().equals(TAB_TAG_COMMENT)) {
				ArrayList<String> list = new ArrayList<String>();
				if (topbar_centerShowTv.getText().equals(
						getString(R.string.comment_receive))) {
					list.add(getString(R.string.comment_send));
				} else {
					list.add(getString(R.string.comment_receive));
				}
				this.showWindow(v, list);
			}

			break;
		case R.id.topbar_img_search:
			search();
			break;
		// The add menu opens only on home, the one tab where homeClick makes this button visible.
		case R.id.topbar_img_right:
			if (mTabHost.getCurrentTabTag().equals(TAB_TAG_HOME)) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(getString(R.string.home_senddailyreport));
				list.add(getString(R.string.home_sendshare));
				this.showAddWindow(v, list);
			}

			break;
		default:
			break;
		}

	}

	private void statisticsClick() {
		// Does nothing when statistics is already selected, and unlike the other tabs it hides the
		// top bar and sends no message.
		if (!mTabHost.getCurrentTabTag().equals(TAB_TAG_STATISTICS)) {
			topbarFrame.setVisibility(View.GONE);
			mTabHost.setCurrentTabByTag(TAB_TAG_STATISTICS);
			bottombar_leftImg.setImageResource(R.drawable.daily_home_icon_2);
			bottombar_centerImg.setImageResource(R.drawable.daily_atme_icon_2);
			bottombar_rightImg
					.setImageResource(R.drawable.daily_comment_icon_2);
			bottombar_statisticsImg
					.setImageResource(R.drawable.daily_statistic_icon_1);

			mTvHomeLabel.setTextColor(Color.parseColor("#888888"));
			mTvAtmeLabel.setTextColor(Color.parseColor("#888888"));
			mTvCommemtLabel.setTextColor(Color.parseColor("#888888"));
			mTvStatisticsLabel.setTextColor(Color.parseColor("#F68121"));

			topbar_centerShowTv.setText(centerTextMap.get("statistics"));
			topbar_arrowImg.setVisibility(View.GONE);
			topbar_rightImg.setVisibility(View.GONE);
			if (!isStatisticsDeliver) {
				
				isStatisticsDeliver = true;
			}
		}
	}

	private void commentClick() {
		// Reselecting the current tab sends code 2000 with no obj.
		if (mTabHost.getCurrentTabTag().equals(TAB_TAG_COMMENT)) {
			Message msg =  new Message();
			msg.what = 2000;
			CommentActivity.switchHandler.sendMessage(msg);
		} else {
			// Shown again because statisticsClick may have hidden it.
			topbarFrame.setVisibility(View.VISIBLE);
			mTabHost.setCurrentTabByTag(TAB_TAG_COMMENT);
			bottombar_leftImg.setImageResource(R.drawable.daily_home_icon_2);
			bottombar_centerImg.setImageResource(R.drawable.daily_atme_icon_2);
			bottombar_rightImg
					.setImageResource(R.drawable.daily_comment_icon_1);
			bottombar_statisticsImg
					.setImageResource(R.drawable.daily_statistic_icon_2);

			mTvHomeLabel.setTextColor(Color.parseColor("#888888"));
			mTvAtmeLabel.setTextColor(Color.parseColor("#888888"));
			mTvCommemtLabel.setTextColor(Color.parseColor("#F68121"));
			mTvStatisticsLabel.setTextColor(Color.parseColor("#888888"));

			topbar_centerShowTv.setText(centerTextMap.get("comment"));
			topbar_arrowImg.setVisibility(View.VISIBLE);
			topbar_rightImg.setVisibility(View.GONE);
			// Sent only on the first visit; later switches only repaint the bars.
			if (!isCommentDeliver) {
				Message msg = new Message();
				msg.what = 2001;
				msg.obj = bottombar_commentInfoImg;
				CommentActivity.switchHandler.sendMessage(msg);
				
				isCommentDeliver = true;
			}
		}
	}

	private void atmeClick() {
		// Reselecting sends code 2000 with no obj, like the comments tab.
		if (mTabHost.getCurrentTabTag().equals(TAB_TAG_ATME)) {
			Message msg = new Message();
			msg.what = 2000;
			AtmeActivity.switchHandler.sendMessage(msg);
		} else {
			topbarFrame.setVisibility(View.VISIBLE);
			mTabHost.setCurrentTabByTag(TAB_TAG_ATME);
			bottombar_leftImg.setImageResource(R.drawable.daily_home_icon_2);
			bottombar_centerImg.setImageResource(R.drawable.daily_atme_icon_1);
			bottombar_rightImg
					.setImageResource(R.drawable.daily_comment_icon_2);
			bottombar_statisticsImg
					.setImageResource(R.drawable.daily_statistic_icon_2);

			mTvHomeLabel.setTextColor(Color.parseColor("#888888"));
			mTvAtmeLabel.setTextColor(Color.parseColor("#F68121"));
			mTvCommemtLabel.setTextColor(Color.parseColor("#888888"));
			mTvStatisticsLabel.setTextColor(Color.parseColor("#888888"));

			topbar_centerShowTv.setText(centerTextMap.get("atme"));
			topbar_rightImg.setVisibility(View.GONE);
			// The arrow is hidden because onClick opens no filter popup for this tab.
			topbar_arrowImg.setVisibility(View.GONE);
			if (!isAtmeDeliver) {
				Message msg = new Message();
				msg.what = 2001;
				msg.obj = bottombar_atmeInfoImg;
				AtmeActivity.switchHandler.sendMessage(msg);
				
				isAtmeDeliver = true;
			}
		}
	}

	private void homeClick() {
		// Unlike the other tabs, a reselection also passes the home badge view as obj with code
		// 2000.
		if (mTabHost.getCurrentTabTag().equals(TAB_TAG_HOME)) {
			Message msg =  new Message();
			msg.what = 2000;
			msg.obj = bottombar_homeInfoImg;
			HomeActivity.switchHandler.sendMessage(msg);
		} else {
			topbarFrame.setVisibility(View.VISIBLE);
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			bottombar_leftImg.setImageResource(R.drawable.daily_home_icon_1);
			bottombar_centerImg.setImageResource(R.drawable.daily_atme_icon_2);
			bottombar_rightImg
					.setImageResource(R.drawable.daily_comment_icon_2);
			bottombar_statisticsImg
					.setImageResource(R.drawable.daily_statistic_icon_2);

			mTvHomeLabel.setTextColor(Color.parseColor("#F68121"));
			mTvAtmeLabel.setTextColor(Color.parseColor("#888888"));
			mTvCommemtLabel.setTextColor(Color.parseColor("#888888"));
			mTvStatisticsLabel.setTextColor(Color.parseColor("#888888"));

			topbar_centerShowTv.setText(centerTextMap.get("home"));
			topbar_arrowImg.setVisibility(View.VISIBLE);
			// Home is the only tab that shows the add button.
			topbar_rightImg.setVisibility(View.VISIBLE);
			if (!isHomeDeliver) {
				Message msg = new Message();
				msg.what = 2001;
				msg.obj = bottombar_homeInfoImg;
				HomeActivity.switchHandler.sendMessage(msg);
				
				isHomeDeliver = true;
			}
		}

	}

	private void search() {
		// Started without a result, so nothing returns to onActivityResult from search.
		Intent intent = new Intent();
		intent.setClass(this, SearchDailyReportActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode. Only RESULT_NEWINFO is handled: its "newinfo"
		// item goes as code 30 to the home tab, and data must be non-null in that case.
		switch (resultCode) {
		case DailyUtils.RESULT_NEWINFO:
			MainListItemInfo maininfo = (MainListItemInfo) data
					.getSerializableExtra("newinfo");
			Message msg = new Message();
			msg.what = 30;
			msg.obj = maininfo;
			HomeActivity.switchHandler.sendMessage(msg);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Polling resumes at the next timer tick, not immediately.
		isPause = false;
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Set in onStop rather than onPause, so polling continues while the screen is only partly
		// covered.
		isPause = true;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
		DailyUtils.actList.remove(this);
		// Cancels the task and stops the timer thread so no further polls start after this
		// activity is gone.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}
}
