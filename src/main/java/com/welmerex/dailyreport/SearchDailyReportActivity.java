/*
 * Runs a keyword or advanced search over daily reports, shows the hits in a paged list, then
 * fetches and merges comments for every listed report. User actions call search(), which records
 * the active SearchBlog and starts a DailyReportHttpThread. That thread's reply reaches the static
 * switchHandler, whose handleMessage fills mDataItemList and triggers the comment request. The
 * comment reply is then merged into commentListHasMap, which the adapter shares. initSwitchHandler
 * must run before any request starts, since every request thread is handed switchHandler.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetPositionListEvt;
import com.welmerex.dailyreport.http.event.ReqSearchBlogListEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetPositionListEvt;
import com.welmerex.dailyreport.http.event.RspSearchBlogEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentReqInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PositionType;
import com.welmerex.dailyreport.model.SearchBlog;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 搜索查看日报信息列表
 */
public class SearchDailyReportActivity extends Activity {
	/**
	 * Active plain keyword query, kept between searches so paging can rewrite its dateType and
	 * latest_time and send it again.
	 */
	private SearchBlog mCurrentSearchBlog;
	private SearchBlog mCurrentAdvancedSearchBlog;// 保存高级搜索条件
	public static SearchBlog mSearchBlog;// 传入高级搜索条件
	private ArrayList<MainListItemInfo> mDataItemList = new ArrayList<MainListItemInfo>();
	/**
	 * Comments per report id, shared by reference with the adapter in initData; toGetCommentList
	 * reads the newest cached comment from it and the comment reply appends to it.
	 */
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;

	/**
	 * Clicked list position, kept until the report screen returns; it is one ahead of the matching
	 * mDataItemList index.
	 */
	private int mPosition;
	private CustomListview mListView;
	private CustomAdapter adapter;
	private Button mBtnHide;
	private CustomDialog mProgressDialog;
	private Context mContext;

	private EditText mEtSearch;
	private View mViewClear;// 清空
	private View mViewNoResults;// 无搜索结果
	private View mViewTips;// 搜索提示

	private List<PositionType> mPositionList = new ArrayList<PositionType>();

	/**
	 * Chooses which of the two stored queries search() and toHistory() update.
	 */
	private boolean isAdvanced = false;// 是否是高级搜索
	private boolean isAdvancedMore = false;
	/**
	 * True while the pending search is a next-page request (dateType other than "1"), so its reply
	 * is appended instead of replacing the list.
	 */
	private boolean isHistory = false;
	public static final int ADVANCED_SEARCH = 0xA005;

	/**
	 * Holds one map per search, with the keyword under "markString" and a colour under "color";
	 * the adapter receives this same list at construction, and search() rebuilds it each time.
	 */
	private List<HashMap<String, Object>> mMrakStr = new ArrayList<HashMap<String, Object>>();

	private boolean isClearKeyWord = false;

	/**
	 * Static so request threads started here can post replies to it; set by initSwitchHandler and
	 * set to null in onDestroy.
	 */
	public static Handler switchHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.daily_search_dailyreport);

		// initData must run first because initUI hands the adapter it creates to the list view.
		initData();
		initUI();
		initSwitchHandler();
	}

	private void initData() {
		commentListHasMap = new HashMap<String, ArrayList<CommentGetInfo>>();
		adapter = new CustomAdapter(SearchDailyReportActivity.this, mDataItemList, mMrakStr);
		adapter.setCommentListHasMap(commentListHasMap);
	}

	private void initUI() {
		mViewTips = findViewById(R.id.ivTips);
		mViewNoResults = findViewById(R.id.btnNoResult);
		mBtnHide = (Button) findViewById(R.id.btnHide);

		mListView = (CustomListview) findViewById(R.id.listView);
		mListView.setAdapter(adapter);
		// The "more" control stays hidden until a reply carries at least 20 items.
		mListView.hiddenMore();

		mListView.setonHistoryListener(new CustomListview.onHistoryListener() {
			@Override
			public void onHistory() {
				toHistory();
			}
		});

		adapter.listview = mListView;

		// select 搜索文本框
		mEtSearch = (EditText) findViewById(R.id.etSearch);
		mViewClear = findViewById(R.id.ivClear);

		mViewClear.setVisibility(View.GONE);

		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing the keyboard action starts a fresh plain search: dateType "1" means
				// first page, and isAdvanced is cleared so the query is stored in
				// mCurrentSearchBlog rather than the advanced slot.
				if (mCurrentSearchBlog == null)
					mCurrentSearchBlog = new SearchBlog();

				mCurrentSearchBlog.keyWord = mEtSearch.getText().toString().trim();
				mCurrentSearchBlog.dateType = "1";
				isAdvanced = false;
				search(mCurrentSearchBlog);

				return true;
			}
		});

		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field, or leaving only spaces, clears the results and shows the
				// tips view again.
				if (s.toString().trim().length() > 0) {
					mViewClear.setVisibility(View.VISIBLE);
				} else {
					mViewClear.setVisibility(View.GONE);
					noKeyWord();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of mDataItemList indices, so position 3 opens item
				// 2; the check ignores clicks past the last item.
				if (position - 1 < mDataItemList.size()) {
					Intent intent = new Intent(mContext, ReportWithCommentActivity.class);
					intent.putExtra("mainiteminfo", (Serializable) mDataItemList.get(position - 1));
					intent.putExtra("data_type", 0);
					// Remembered so onActivityResult can update the same item when the report
					// screen returns.
					mPosition = position;
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * Loads the next page: the active query switches to dateType "2" with latest_time set to the
	 * published_time of the last listed report, and search() sends it again so the reply is
	 * appended.
	 */
	protected void toHistory() {
		if (isAdvanced) {
			mCurrentAdvancedSearchBlog.dateType = "2";
			mCurrentAdvancedSearchBlog.latest_time = mDataItemList.get(mDataItemList.size() - 1).published_time;
			search(mCurrentAdvancedSearchBlog);
		} else {
			mCurrentSearchBlog.dateType = "2";
			mCurrentSearchBlog.latest_time = mDataItemList.get(mDataItemList.size() - 1).published_time;
			search(mCurrentSearchBlog);
		}
	}

	/**
	 * Reuses one dialog and only calls show when it is not already visible, so overlapping
	 * requests share a single dialog.
	 */
	public void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomDialog(this);
		}
		mProgressDialog.setMessage(message);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show(false);
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Dropped after dismissal, so the next showProgressDialog builds a new dialog.
			mProgressDialog = null;
		}
	}

	// 清空搜索结果
	private void clearResult() {
		if (mEtSearch != null) {
			mEtSearch.setText("");
			noKeyWord();
		}
	}

	// 当关键字为空时候调用 将隐藏no_result
	private void noKeyWord() {
		if (mEtSearch != null) {
			mViewTips.setVisibility(View.VISIBLE);
			mViewNoResults.setVisibility(View.GONE);
			mViewClear.setVisibility(View.GONE);
			// 清空数据
			mDataItemList.clear();
			commentListHasMap.clear();
			mMrakStr.clear();

			mListView.hiddenMore();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends searchBlog as a search request; a null argument becomes a first-page query for the
	 * typed keyword. dateType "1" marks a new search (progress dialog shown, results replace the
	 * list) and any other value marks paging (results appended). The query is stored in the
	 * advanced or plain slot depending on isAdvanced, so toHistory can page it later.
	 */
	protected void search(SearchBlog searchBlog) {
		mViewTips.setVisibility(View.GONE);

		if (searchBlog == null) {
			searchBlog = new SearchBlog();
			searchBlog.dateType = "1";
			searchBlog.keyWord = mEtSearch.getText().toString().trim();
		}

		if ("1".equals(searchBlog.dateType)) {
			isHistory = false;

			showProgressDialog("");
		} else {
			isHistory = true;
		}

		if (isAdvanced) {
			mCurrentAdvancedSearchBlog = searchBlog;
		} else {
			mCurrentSearchBlog = searchBlog;
		}

		ReqSearchBlogListEvt searchBlogListReq = new ReqSearchBlogListEvt(searchBlog);
		new DailyReportHttpThread(switchHandler, searchBlogListReq).start();

		// The reply is handled on this thread's looper, so it cannot be processed before these
		// lines finish, even though the request thread has already started.
		mMrakStr.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("markString", searchBlog.keyWord);
		map.put("color", Color.parseColor("#FE4B05"));
		mMrakStr.add(map);
	}

	// 搜索评论
	public void searchComment() {
		// With no reports there is nothing to request comments for, so the list is only redrawn.
		if (mDataItemList.size() > 0) {
			toGetCommentList(0);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	// 关闭软键盘
	private void hideSoftInput() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Builds one CommentReqInfo per listed report with its id, score and type. latest_time is the
	 * comment_time of the last cached comment for that id, or "" when none is cached: a report
	 * whose cached comments end at time T sends T, while a report with no cached comments sends
	 * "". searchComment always passes 0 as reqtype.
	 */
	private void toGetCommentList(int reqtype) {

		showProgressDialog("");

		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(1);

		for (int i = 0; i < mDataItemList.size(); i++) {// 所有工作日志

			CommentReqInfo commentInfo = new CommentReqInfo();
			commentInfo.info_id = mDataItemList.get(i).id;
			commentInfo.score = mDataItemList.get(i).score;
			commentInfo.info_type = mDataItemList.get(i).info_type;

			ArrayList<CommentGetInfo> commentList = commentListHasMap.get(commentInfo.info_id);

			if ((commentList != null) && (commentList.size() > 0)) {// 上次这条日志有评论列表数据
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

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnAdvance:// 点击高级搜索按钮
			Intent advance = new Intent(mContext, AdvancedSearchDailyReportActivity.class);
			// The position list fetched in onResume goes to the advanced search screen; it can
			// still be empty if that request has not answered.
			advance.putExtra("positionList", (Serializable) mPositionList);
			startActivityForResult(advance, ADVANCED_SEARCH);

			break;
		case R.id.ivClear:
			isClearKeyWord = true;

			clearResult();
			break;
		}

	}

	/**
	 * Sends an empty string as the request argument; the reply fills mPositionList in
	 * handleMessage.
	 */
	private void searchPositionList() {
		ReqGetPositionListEvt getPositionListReq = new ReqGetPositionListEvt("");
		new DailyReportHttpThread(switchHandler, getPositionListReq).start();
	}

	// handler用来接收http请求的结果
	public void initSwitchHandler() {
		switchHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive after onDestroy dropped this handler are ignored.
				if (switchHandler != this) {
					return;
				}

				switch (msg.what) {
				case DailyReportEvent.SEARCH_BLOG_EVENT:// 搜索日报结果
					// An invalid reply is dropped after the dialog closes, leaving the list
					// unchanged.
					dismissProgressDialog();
					RspSearchBlogEvt searchBlogEvt = (RspSearchBlogEvt) msg.obj;
					if (searchBlogEvt.isValidResult()) {

						ArrayList<MainListItemInfo> getMainList = searchBlogEvt.getMainInfoList();

						// A paging reply keeps the existing items and tells the list view the load
						// finished; a new search empties the list first.
						if (isHistory) {
							mListView.onHistoryComplete();
						} else {
							mDataItemList.clear();
						}

						// The no-results view appears only when the list stays empty after this
						// reply, so an empty next page keeps earlier results on screen.
						if (getMainList.size() == 0 && mDataItemList.size() == 0) {
							mViewNoResults.setVisibility(View.VISIBLE);
						} else {
							mViewNoResults.setVisibility(View.GONE);
						}

						// Pages hold 20 items: a reply of 20 or more shows the "more" control,
						// while fewer (say 7) means the end was reached and hides it.
						if (getMainList.size() < 20) {
							mListView.hiddenMore();
						} else {
							mListView.showMore();
						}

						mDataItemList.addAll(mDataItemList.size(), getMainList);

						// Every search reply, including each page, requests comments again for the
						// whole list.
						searchComment();
					}
					break;

				case DailyReportEvent.GETCOMMENTINFO_EVENT:// 评论信息结果
					dismissProgressDialog();
					RspGetCommentInfoEvt getCommentInfoEvt = (RspGetCommentInfoEvt) msg.obj;
					// Reports removed on the server are handled and changed scores applied before
					// the comments are merged.
					if (getCommentInfoEvt.isValidResult()) {

						ArrayList<String> delInfoIds = getCommentInfoEvt.getDelMainInfoIds();
						if (delInfoIds != null) {
							if (delInfoIds.size() > 0) {
								deleteMainInfo(delInfoIds);
							}
						}

						HashMap<String, String> changeScoreList = getCommentInfoEvt.getChangeScoreMap();// 修改的评论信息

						if (changeScoreList != null) {
							if (changeScoreList.size() > 0) {
								changeScore(changeScoreList);
							}
						}

						HashMap<String, ArrayList<CommentGetInfo>> getCommentListHashMap = getCommentInfoEvt.getCommentInfoList();
						HashMap<String, ArrayList<String>> delcommentHashmap = getCommentInfoEvt.getDelCommentInfoList();

						Iterator<Map.Entry<String, ArrayList<CommentGetInfo>>> iter = getCommentListHashMap.entrySet().iterator();

						while (iter.hasNext()) {

							Map.Entry<String, ArrayList<CommentGetInfo>> entry = iter.next();

							String key = entry.getKey();
							ArrayList<CommentGetInfo> val = entry.getValue();

							// A known report gets the new comments appended after its cached ones,
							// then its deleted ids applied; an unknown report stores the received
							// list as is.
							if (commentListHasMap.containsKey(key)) {

								if (val.size() > 0) {
									ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
									mVal.addAll(val);
									commentListHasMap.put(key, mVal);
								}

								ArrayList<String> delCommentIds = delcommentHashmap.get(key);

								if (delCommentIds != null) {

									if (delCommentIds.size() > 0) {

										ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
										mVal.removeAll(delCommentIds);
										commentListHasMap.put(key, mVal);
									}
								}

							} else {
								commentListHasMap.put(key, val);
							}

						}

						adapter.notifyDataSetChanged();

					}
					break;

				case DailyReportEvent.GETPOSITIONLIST_EVENT:// 职位列表结果
					RspGetPositionListEvt getPositionListEvt = (RspGetPositionListEvt) msg.obj;
					if (getPositionListEvt.isValidResult()) {

						// Replaces the cached positions with the list from the reply.
						mPositionList.clear();
						ArrayList<PositionType> getPositionList = getPositionListEvt.getPositionList();
						mPositionList.addAll(0, getPositionList);

					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Updates the score of each listed report whose id is a key of the map, both in memory and
	 * through DailyReportManager.
	 */
	private void changeScore(HashMap<String, String> changeScoreList) {

		for (int i = 0; i < mDataItemList.size(); i++) {

			MainListItemInfo iteminfo = mDataItemList.get(i);

			if (changeScoreList.containsKey(iteminfo.id)) {// 如果包含，则已经更新数据
				iteminfo.score = changeScoreList.get(iteminfo.id);
				DailyReportManager.getInstance(mContext).UpdateMainItemScore(iteminfo.id, iteminfo.score);
			}
		}
	}

	private void deleteMainInfo(ArrayList<String> ids) {
		mDataItemList.removeAll(ids);
		// Deletes the given ids from storage through DailyReportManager with the argument "0".
		DailyReportManager.getInstance(mContext).deleteMainItems(ids, "0");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Switches on the result code first; the request code then tells the advanced search
		// screen (ADVANCED_SEARCH) apart from the report screen (request 0).
		switch (resultCode) {
		case Activity.RESULT_OK:// 高级搜索
			if (requestCode == ADVANCED_SEARCH) {

				// Old results are cleared before the query from the "blog" extra is sent;
				// isAdvanced comes from the returned extra, so search() stores the query in the
				// advanced slot only when that extra is true.
				clearResult();

				mCurrentAdvancedSearchBlog = (SearchBlog) data.getSerializableExtra("blog");

				isAdvanced = data.getBooleanExtra("isAdvanced", false);
				isAdvancedMore = data.getBooleanExtra("isAdvanced", false);

				search(mCurrentAdvancedSearchBlog);
			} else {

				// The report screen returned: its "comment_time" extra is written to storage and
				// to the clicked item, found at mPosition - 1, and then comments are fetched
				// again.
				String infoId = data.getStringExtra("info_id");
				String commentCount = data.getStringExtra("comment_time");// 再获取这个参数的值

				DailyReportManager.getInstance(mContext).UpdateMainItem(infoId, commentCount);

				MainListItemInfo maininfo_modify = mDataItemList.get(mPosition - 1);// 获取list.comment_times

				if (maininfo_modify != null) {
					maininfo_modify.comment_times = commentCount;
					mDataItemList.set(mPosition - 1, maininfo_modify);

					searchComment();
				}
			}
			break;
		// A cancelled advanced search falls back to plain mode.
		case 0:
			if (requestCode == ADVANCED_SEARCH) {
				isAdvanced = false;
			}
			break;
		case DailyUtils.RESULT_AT:
			String content = data.getStringExtra("str");

			adapter.setCommentAt(content);
			break;

		case DailyUtils.HEADUPDATE:

			// Cached images are cleared and the list redrawn, so images are loaded again.
			adapter.clearImageCache();
			adapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Positions are requested on resume whenever the list is still empty, for example after an
		// invalid reply.
		if (mPositionList.size() == 0) {
			searchPositionList();
		}
	}

	@Override
	protected void onDestroy() {
		// Static fields outlive the activity, so they are reset here; once the handler field is
		// null, any reply still reaching the old handler is ignored.
		mSearchBlog = null;
		if (switchHandler != null) {
			switchHandler.removeCallbacksAndMessages(null);
			switchHandler = null;
		}

		super.onDestroy();
	}
}
