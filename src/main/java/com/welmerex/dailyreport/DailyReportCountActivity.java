/*
 * Shows a weekly table of daily-report counts per person, fetched page by page and filtered by
 * report scope, week, and a chosen set of people, departments and positions. Every query goes
 * through sendCountReq, which maps the scope label to a code and starts a DailyReportHttpThread
 * that posts its reply to a Handler. Page-1 queries first install a fresh handler, so replies to
 * older queries are ignored. The handler fills infoList, advances pageIndex and releases the week
 * buttons, and CalendarAdapter renders infoList as one row per person with a tappable count for
 * each weekday. The current range is kept in hiddenDate as start~end and the scope in
 * topbar_centerTv's text, and every later query is rebuilt from those two views.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetStatisticsListEvt;
import com.welmerex.dailyreport.http.event.RspGetStatisticsListEvt;
import com.welmerex.dailyreport.model.StatisticsInfo;
import com.welmerex.dailyreport.model.WeekInfo;
import com.welmerex.dailyreport.util.CalendarUtil;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.directory.DirectorySelectMultiModeActivity;
import com.wellavan.lightapp.kehu.model.CMCustomerPopupAdapter;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;

import java.util.ArrayList;

public class DailyReportCountActivity extends Activity {
	private CustomListview countListView;
	private TextView hiddenDate;
	private TextView showDate;
	private TextView preweek;
	private TextView nextweek;
	private LinearLayout topbar_centerLL;
	private TextView topbar_centerTv;
	private PopupWindow popupWindow;
	private ListView lv_group;
	private View ivRefresh;
	private View ivSearch;
	private CalendarAdapter adapter;
	/**
	 * Rows rendered by CalendarAdapter; a page-1 reply replaces them and a later page's reply
	 * appends to them.
	 */
	private ArrayList<StatisticsInfo> infoList;
	/**
	 * Next page to request: reset to 1 before each new query and incremented after each successful
	 * reply, so once page 1 has arrived it is 2.
	 */
	private int pageIndex = 1;
	/**
	 * Page count parsed from the latest successful reply; 0 until the first one arrives.
	 */
	private int totalPage;
	/**
	 * The only handler whose messages are applied; sendCountReq replaces it on every page-1 query.
	 */
	private Handler handler;
	/**
	 * Filter ids sent with every query, empty when nothing was chosen; user ids are the
	 * comma-joined list built in onActivityResult.
	 */
	private String mSelectedUserIds = "";
	private String mSelectedDepIds = "";
	private String mSelectedPositionIds = "";
	/** 选择部门的请求标识 */
	public final static int SELECT_DEPARTMENT = 40962;

	/**
	 * Non-null only while the week-change dialog is up; dismissProgressDialog sets it back to null
	 * so the next week change creates a new one.
	 */
	private CustomDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_daily_report_count);

		DailyUtils.actList.add(this);

		initial();
		initHandler();
		// First load asks for page 1 of the current week with the 全部 scope and no filters; as a
		// page-1 query it replaces the handler that initHandler just created.
		sendCountReq("全部",CalendarUtil.getCurrentMonday(), CalendarUtil.getCurrentSunday(),"1", mSelectedDepIds, mSelectedPositionIds, mSelectedUserIds,handler);
	}

	private void initial() {
		ImageView topbar_arrowImg = (ImageView) findViewById(R.id.topbar_img_arrow);
		topbar_arrowImg.setVisibility(View.VISIBLE);
		topbar_centerLL = (LinearLayout) findViewById(R.id.topbar_ll_center);
		topbar_centerTv = (TextView) findViewById(R.id.topbar_tv_center);
		topbar_centerTv.setText("全部");
		// The popup offers only the two scopes other than the one shown; a label outside the three
		// known ones gives an empty list.
		topbar_centerLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				String str = topbar_centerTv.getText().toString();
				if (str.equals("全部")) {
					list.add("我的日报");
					list.add("直属下级日报");
				} else if (str.equals("我的日报")) {
					list.add("全部");
					list.add("直属下级日报");
				} else if (str.equals("直属下级日报")) {
					list.add("全部");
					list.add("我的日报");
				}
				showWindow(v, list);			
			}
		});

		ImageView topbar_right = (ImageView) findViewById(R.id.topbar_img_right);
		topbar_right.setVisibility(View.GONE);

		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_img_left);
		topbar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		infoList = new ArrayList<StatisticsInfo>();
		adapter = new CalendarAdapter();
		countListView = (CustomListview) findViewById(R.id.reportListView);
		countListView.setAdapter(adapter);
		// Pull-to-refresh reloads page 1 with the current scope, range and filters.
		countListView.setonRefreshListener(new CustomListview.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh();
					}
				});
		countListView.setonHistoryListener(new CustomListview.onHistoryListener() {

					@Override
					public void onHistory() {
						// Example: with totalPage 3, replies to pages 1, 2 and 3 leave pageIndex
						// at 2, 3 and 4, so the next pull sees 4 > 3 and only ends the loading
						// state; before any reply totalPage is 0 and a pull does the same.
						if (pageIndex <= totalPage) {
							String type = topbar_centerTv.getText().toString();
							String[] dateParam = hiddenDate.getText().toString()
									.split("~");
							String page = String.valueOf(pageIndex);
							if (handler != null) {
								sendCountReq(type,dateParam[0], dateParam[1],page,
										mSelectedDepIds, mSelectedPositionIds, mSelectedUserIds,handler);
							}
						} else {
							countListView.onHistoryComplete();
						}
					}
				});

		preweek = (TextView) findViewById(R.id.lastweekTextView);
		preweek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both week buttons stay unclickable until a message reaches the current handler,
				// so the range cannot be moved again while a week query is pending.
				v.setClickable(false);
				nextweek.setClickable(false);
				showProgressDialog();
				displayPreWeekDate();
			}
		});
		nextweek = (TextView) findViewById(R.id.nextweekTextView);
		nextweek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				preweek.setClickable(false);
				showProgressDialog();
				displayNextWeekDate();
			}
		});
		// Never added to the layout; it only stores the range as start~end, which refresh, paging,
		// scope changes and the picker result split on "~" to rebuild a query.
		hiddenDate = new TextView(this);
		hiddenDate.setVisibility(View.GONE);
		showDate = (TextView) findViewById(R.id.dateTextView);
		String dateStr = CalendarUtil.getCurrentMonday() + "~"
				+ CalendarUtil.getCurrentSunday();
		hiddenDate.setText(dateStr);
		// Drops the first five characters of each date and turns dashes into dots; for dates
		// written as a four-digit year, month and day joined by dashes, this shows only
		// month.day-month.day.
		showDate.setText(dateStr.substring(5, dateStr.indexOf("~")).replace("-",
				".")
				+ "-"
				+ dateStr.substring(dateStr.indexOf("~") + 6).replace("-", "."));

		ivRefresh = findViewById(R.id.topbar_img_refresh);
		ivRefresh.setVisibility(View.VISIBLE);
		ivRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		ivSearch = findViewById(R.id.topbar_img_search);
		ivSearch.setVisibility(View.VISIBLE);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	/**
	 * Opens the people picker under request code SELECT_DEPARTMENT; the result is handled in
	 * onActivityResult.
	 */
	protected void search() {
		// 打开选择人员页面
		Intent selectPublisher = new Intent(this,DirectorySelectMultiModeActivity.class);
		selectPublisher.putExtra("title", "通讯录");

		// Previously chosen user ids go to the picker inside jsonStr; with none chosen the extra
		// is left out.
		if (!TextUtils.isEmpty(mSelectedUserIds))
			selectPublisher.putExtra("jsonStr", "{\"aclType\":\"1\",\"empIds\":\""
							+ mSelectedUserIds + "\"}");

		// type=1多选部门员工类型
		selectPublisher.putExtra("type", 1);
		startActivityForResult(selectPublisher, SELECT_DEPARTMENT);
	}
	
	
	/**
	 * 查看前一周日历
	 */
	private void displayPreWeekDate() {
		// The range comes from CalendarUtil's previous-week calls, and the shown range is updated
		// right after the request is started.
		String type = topbar_centerTv.getText().toString();
		String startDate = CalendarUtil.getPreviousMonday();
		String endDate = CalendarUtil.getPreviousSunday();
		// Resetting to page 1 makes the reply replace the list instead of appending to it.
		pageIndex = 1;
		sendCountReq(type,startDate, endDate, "1", mSelectedDepIds, mSelectedPositionIds, mSelectedUserIds,handler);
		
		String dateStr = startDate + "~" + endDate;
		hiddenDate.setText(dateStr);
		showDate.setText(dateStr.substring(5, dateStr.indexOf("~")).replace("-",".")
						+ "-"+ dateStr.substring(dateStr.indexOf("~") + 6).replace("-", "."));
	}

	/**
	 * 显示下一周日历详细信息
	 */
	private void displayNextWeekDate() {
		// Same steps as displayPreWeekDate, using CalendarUtil's next-week calls.
		String type = topbar_centerTv.getText().toString();
		String startDate = CalendarUtil.getNextMonday();
		String endDate = CalendarUtil.getNextSunday();
		pageIndex = 1;
		sendCountReq(type, startDate, endDate,  "1",mSelectedDepIds,
				mSelectedPositionIds, mSelectedUserIds,handler);
		String dateStr = startDate + "~" + endDate;
		hiddenDate.setText(dateStr);
		showDate.setText(dateStr.substring(5, dateStr.indexOf("~")).replace(
				"-", ".")
				+ "-"
				+ dateStr.substring(dateStr.indexOf("~") + 6).replace("-", "."));

	}

	private void exit() {
		this.finish();
	}

	/**
	 * Creates a new Handler and stores it in the field; threads already started with the previous
	 * one still post to it, but the identity check below drops those messages.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Replies that reach a handler replaced by a newer query are dropped.
				if (this != handler) {
					return;
				}
				if (msg != null) {
					// Only a successful statistics-list message carries a list. Any other arg1
					// just ends the pending refresh or history pull.
					if (msg.arg1 == DailyReportHttpThread.SUCC_OPERATE) {
						if (msg.what == DailyReportEvent.GETSTATISTICSLIST_EVENT) {
							RspGetStatisticsListEvt rspEvt = (RspGetStatisticsListEvt) msg.obj;
							// Page 1 replaces the rows, re-shows the load-more footer and ends the
							// refresh; later pages append and end the history pull.
							if (pageIndex == 1) {
								infoList.clear();
								infoList.addAll(rspEvt.getStaList());
								countListView.showMore();
								countListView.onRefreshComplete("");
							} else {
								infoList.addAll(rspEvt.getStaList());
								countListView.onHistoryComplete();
							}
							String totalPageStr = rspEvt.getTotalpage();
							totalPage = Integer.parseInt(totalPageStr);
							// Reaching or passing the last page hides the load-more footer, so the
							// list stops offering more rows.
							if (pageIndex >= totalPage) {
								countListView.hiddenMore();
							}
							pageIndex++;
						}
					} else {
						if (pageIndex == 1) {
							countListView.onRefreshComplete("");
						} else {
							countListView.onHistoryComplete();
						}
					}
				}
				// These run for every message that reaches the current handler, success or
				// failure, which is what re-enables the week buttons and closes the dialog opened
				// by a week change.
				adapter.notifyDataSetChanged();
				preweek.setClickable(true);
				nextweek.setClickable(true);
				dismissProgressDialog();
			}
		};
	}

	/**
	 * Shows the scope choices in a popup under the title; the popup and its ListView are built
	 * once and reused, only the adapter and click listener being replaced on each call.
	 */
	private void showWindow(View parent,final ArrayList<String> list) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.cm_popup_list, null);
			lv_group = (ListView) view.findViewById(R.id.cm_lvPopup);
			// Width is two fifths of the screen, dividing before multiplying: a 1080-pixel screen
			// gives 1080 / 5 * 2 = 432.
			popupWindow = new PopupWindow(view,
					Global.getGlobal().getScreenWidth() / 5 * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this,
				list, false);
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The x offset centres the popup under the title: with a 600-pixel title and a 432-pixel
		// popup it is (600 - 432) / 2 = 84.
		popupWindow.showAsDropDown(parent, (parent.getWidth() - Global.getGlobal().getScreenWidth()/ 5 * 2) / 2, 0);

		
		// Rebound on every call so the click reads the list built for this opening.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String centerText = list.get(position);
				topbar_centerTv.setText(centerText);
				String[] dateParam = hiddenDate.getText().toString().split("~");
				pageIndex = 1;
				// Picking a scope clears the people, department and position filters, so the new
				// scope's query starts unfiltered.
				mSelectedDepIds = "";
				mSelectedPositionIds = "";
				mSelectedUserIds = "";
				sendCountReq(centerText, dateParam[0], dateParam[1],"1",
						mSelectedDepIds, mSelectedPositionIds, mSelectedUserIds,handler);

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Reloads page 1 with the scope, range and filters currently shown.
	 */
	private void refresh() {
		Toast.makeText(this, "正在刷新...", Toast.LENGTH_SHORT).show();
		String type = topbar_centerTv.getText().toString();
		String[] dateParam = hiddenDate.getText().toString().split("~");
		pageIndex = 1;
		if (handler != null) {
			sendCountReq(type, dateParam[0], dateParam[1], "1", mSelectedDepIds,
					mSelectedPositionIds, mSelectedUserIds,handler);
		}
	}

	private void sendCountReq(String type, String startDate, String endDate,
			String page, String depIds, String positionIds, String userIds,Handler handler) {
		
		// Maps the scope label to the request code: 全部 to "0", 我的日报 to "1", 直属下级日报 to "2"; any
		// other label sends an empty string.
		String typeParam = "";
		if(type.equals("全部")){
			typeParam = "0";
		}else if(type.equals("我的日报")){
			typeParam = "1";
		}else if(type.equals("直属下级日报")){
			typeParam = "2";
		}
		
		// Paging requests pass the current field handler and keep it, so their replies are still
		// applied.
		if ("1".equals(page)) {
			// A new query gets its own handler, so replies to earlier queries are ignored.
			initHandler();
			// The parameter shadows the field, so this points it at the new handler; the thread
			// then posts to that one and not to the handler passed in.
			handler = this.handler;
		}
		ReqGetStatisticsListEvt reqEvt = new ReqGetStatisticsListEvt(typeParam,
				startDate, endDate, page, depIds, positionIds, userIds);
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler,
				reqEvt);
		httpThread.start();
	}

	/**
	 * Binds each StatisticsInfo in infoList to a row holding the person's name, weekly total and
	 * one count cell per weekday.
	 */
	private class CalendarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row gets its views looked up once and cached in a ViewHolder tag; a recycled
			// row reuses the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(DailyReportCountActivity.this).inflate(R.layout.daily_listview_item_calendar,null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.monday = (TextView) convertView.findViewById(R.id.monday).findViewById(R.id.upTextView);
				holder.monday_num = (TextView) convertView.findViewById(R.id.monday).findViewById(R.id.downTextView);
				holder.tuesday = (TextView) convertView.findViewById(R.id.tuesday).findViewById(R.id.upTextView);
				holder.tuesday_num = (TextView) convertView.findViewById(R.id.tuesday).findViewById(R.id.downTextView);
				holder.wensday = (TextView) convertView.findViewById(R.id.wenseday).findViewById(R.id.upTextView);
				holder.wensday_num = (TextView) convertView.findViewById(R.id.wenseday).findViewById(R.id.downTextView);
				holder.thursday = (TextView) convertView.findViewById(R.id.thursday).findViewById(R.id.upTextView);
				holder.thursday_num = (TextView) convertView.findViewById(R.id.thursday).findViewById(R.id.downTextView);
				holder.friday = (TextView) convertView.findViewById(R.id.friday).findViewById(R.id.upTextView);
				holder.friday_num = (TextView) convertView.findViewById(R.id.friday).findViewById(R.id.downTextView);
				holder.satday = (TextView) convertView.findViewById(R.id.satday).findViewById(R.id.upTextView);
				holder.satday_num = (TextView) convertView.findViewById(R.id.satday).findViewById(R.id.downTextView);
				holder.sunday = (TextView) convertView.findViewById(R.id.sunday).findViewById(R.id.upTextView);
				holder.sunday_num = (TextView) convertView.findViewById(R.id.sunday).findViewById(R.id.downTextView);
				holder.number = (TextView) convertView.findViewById(R.id.numberTextView);
				holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final StatisticsInfo info = infoList.get(position);
			holder.monday.setText("周一");
			// Final copy for the click listeners; each tap reads the count the cell currently
			// shows, so only a count above zero opens ReportListActivity.
			final ViewHolder holderRef = holder;
			// Listeners are replaced on every bind, so a recycled row always opens the person and
			// dates of the position it now shows.
			holder.monday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(holderRef.monday_num.getText().toString()) > 0) {
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "1"));
						startActivity(intent);
					}
				}
			});
			holder.tuesday.setText("周二");
			holder.tuesday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(holderRef.tuesday_num.getText().toString()) > 0) {
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "2"));
						startActivity(intent);
					}
				}
			});
			holder.wensday.setText("周三");
			holder.wensday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(holderRef.wensday_num.getText().toString()) > 0) {
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "3"));
						startActivity(intent);
					}
				}
			});
			holder.thursday.setText("周四");
			holder.thursday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(holderRef.thursday_num.getText().toString()) > 0) {
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "4"));
						startActivity(intent);
					}
				}
			});
			holder.friday.setText("周五");
			holder.friday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(holderRef.friday_num.getText().toString()) > 0) {
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "5"));
						startActivity(intent);
					}
				}
			});
			holder.satday.setText("周六");
			holder.satday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(holderRef.satday_num.getText().toString()) > 0) {
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "6"));
						startActivity(intent);
					}
				}
			});
			holder.sunday.setText("周日");
			holder.sunday_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(holderRef.sunday_num.getText().toString()) > 0) {
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						// Sunday is week code "0", while Monday to Saturday are "1" to "6".
						intent.putExtra("DATE", getDate(info, "0"));
						startActivity(intent);
					}
				}
			});

			holder.name.setText(info.username);
			// Tapping the name opens the whole week for that person, from Monday's date (code "1")
			// to Sunday's (code "0"), and only when the total is above zero.
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.parseInt(info.total) > 0) {
						Intent intent = new Intent(DailyReportCountActivity.this,ReportListActivity.class);
						intent.putExtra("ID", info.user_id);
						intent.putExtra("DATE", getDate(info, "1"));
						intent.putExtra("ENDDATE", getDate(info, "0"));
						startActivity(intent);
					}
				}
			});
			holder.number.setText(info.total);

			displayReportNum(info, holder);
			return convertView;
		}

		/**
		 * Returns the date of the first weekinfo entry whose week code matches day, or an empty
		 * string when none matches.
		 */
		private String getDate(StatisticsInfo info, String day) {
			String date = "";
			ArrayList<WeekInfo> list = info.weeklist;
			for (int i = 0; i < list.size(); i++) {
				WeekInfo weekInfo = list.get(i);
				if (weekInfo.week.equals(day)) {
					date = weekInfo.date;
					break;
				}
			}

			return date;
		}

		/**
		 * Writes each weekinfo total into the cell for its week code ("1" Monday to "6" Saturday,
		 * "0" Sunday), coloring "0" with #666666 and any other value with #1BAA54; entries with
		 * any other code are ignored.
		 */
		private void displayReportNum(StatisticsInfo info, ViewHolder holder) {
			ArrayList<WeekInfo> list = info.weeklist;
			for (int i = 0; i < list.size(); i++) {
				WeekInfo weekInfo = list.get(i);
				if (weekInfo.week.equals("1")) {
					holder.monday_num.setText(weekInfo.total);
					if (weekInfo.total.equals("0")) {
						holder.monday_num.setTextColor(Color.parseColor("#666666"));
					} else {
						holder.monday_num.setTextColor(Color.parseColor("#1BAA54"));
					}
				}

				else if (weekInfo.week.equals("2")) {
					holder.tuesday_num.setText(weekInfo.total);
					if (weekInfo.total.equals("0")) {
						holder.tuesday_num.setTextColor(Color.parseColor("#666666"));
					} else {
						holder.tuesday_num.setTextColor(Color.parseColor("#1BAA54"));
					}
				}

				else if (info.weeklist.get(i).week.equals("3")) {
					holder.wensday_num.setText(weekInfo.total);
					if (weekInfo.total.equals("0")) {
						holder.wensday_num.setTextColor(Color.parseColor("#666666"));
					} else {
						holder.wensday_num.setTextColor(Color.parseColor("#1BAA54"));
					}
				}

				else if (info.weeklist.get(i).week.equals("4")) {
					holder.thursday_num.setText(weekInfo.total);
					if (weekInfo.total.equals("0")) {
						holder.thursday_num.setTextColor(Color.parseColor("#666666"));
					} else {
						holder.thursday_num.setTextColor(Color.parseColor("#1BAA54"));
					}
				}

				else if (info.weeklist.get(i).week.equals("5")) {
					holder.friday_num.setText(weekInfo.total);
					if (weekInfo.total.equals("0")) {
						holder.friday_num.setTextColor(Color.parseColor("#666666"));
					} else {
						holder.friday_num.setTextColor(Color.parseColor("#1BAA54"));
					}
				}

				else if (info.weeklist.get(i).week.equals("6")) {
					holder.satday_num.setText(weekInfo.total);
					if (weekInfo.total.equals("0")) {
						holder.satday_num.setTextColor(Color.parseColor("#666666"));
					} else {
						holder.satday_num.setTextColor(Color.parseColor("#1BAA54"));
					}
				}

				else if (info.weeklist.get(i).week.equals("0")) {
					holder.sunday_num.setText(weekInfo.total);
					if (weekInfo.total.equals("0")) {
						holder.sunday_num.setTextColor(Color.parseColor("#666666"));
					} else {
						holder.sunday_num.setTextColor(Color.parseColor("#1BAA54"));
					}
				}

			}
		}
	}

	/**
	 * Caches one row's views: a label and a count for each weekday, plus the total and the name.
	 */
	private class ViewHolder {
		public TextView monday;
		public TextView monday_num;
		public TextView tuesday;
		public TextView tuesday_num;
		public TextView wensday;
		public TextView wensday_num;
		public TextView thursday;
		public TextView thursday_num;
		public TextView friday;
		public TextView friday_num;
		public TextView satday;
		public TextView satday_num;
		public TextView sunday;
		public TextView sunday_num;
		public TextView number;
		public TextView name;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes out the entry that onCreate added to DailyUtils.actList.
		DailyUtils.actList.remove(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for SELECT_DEPARTMENT changes anything; other results keep the current
		// filters and issue no query.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == SELECT_DEPARTMENT) {
				// 选择人员
				ArrayList<EmpInfo> selectempInfos = (ArrayList<EmpInfo>) data.getExtras()
						.getSerializable("emps");
				if (selectempInfos != null) {
					String selectPersonListId = "";
					// Joins the picked ids with commas and trims the final one: ids a and b build
					// "a,b," and end as "a,b"; an empty selection gives an empty string.
					for (int i = 0; i < selectempInfos.size(); i++) {
						selectPersonListId += selectempInfos.get(i).id + ",";
					}
					if (selectPersonListId.endsWith(","))
						selectPersonListId = selectPersonListId.substring(0,
								selectPersonListId.lastIndexOf(","));
					mSelectedUserIds = selectPersonListId;
				}

				// 选择职位
				if (data.getStringExtra("selectPositionIds") != null)
					mSelectedPositionIds = data
							.getStringExtra("selectPositionIds");

				// 选择部门
				if (data.getStringExtra("selectDepIds") != null)
					mSelectedDepIds = data.getStringExtra("selectDepIds");
				
				String type = topbar_centerTv.getText().toString();
				String[] dateParam = hiddenDate.getText().toString().split("~");
				// The new filters take effect with a page-1 query for the current scope and range.
				pageIndex = 1;
				sendCountReq(type,dateParam[0], dateParam[1],  "1",mSelectedDepIds,
						mSelectedPositionIds, mSelectedUserIds,handler);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Creates the dialog only when none is open, so repeated week changes before a reply do not
	 * stack dialogs.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
			progressDialog.show(false);
		}
	}

	/**
	 * Clears the field after dismissing so that showProgressDialog will create a new dialog next
	 * time.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
