/*
 * Presents a customer search screen over locally stored offline data, where several customers can
 * be ticked and the selection returned to the caller. Query parameters, the starting selection and
 * a mode string arrive in the launching intent. Each search or "more" request fills paramHashMap,
 * queries OfflineDataManager on the calling thread and posts the page to the handler, which
 * appends it to dataList, re-applies ticks from selectCustomerInfos and updates the views.
 * Pull-to-refresh asks the server whether offline data changed, downloads it if so and reruns the
 * search. In "customerlabel" mode the adapter also receives a list of ids, either passed in or
 * requested over HTTP.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfoMultiModeAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CMSearchingMultiModeActivity extends Activity implements View.OnClickListener{

	private EditText searchEt;
	private LinearLayout ll_nodata;
	private Button cancelBut;
	private Button customer_id_search_select_btn;
	private CustomListview listView;
	/**
	 * Rows shown by the adapter; each page of results is appended here, and only search() clears
	 * it.
	 */
	private ArrayList<CMCustomerInfo> dataList;
	private CMCustomerInfoMultiModeAdapter adapter;
	/**
	 * Query parameters taken from the intent and changed in place for every query (page, keyword,
	 * mode), so a key set by one query stays for the next unless it is overwritten.
	 */
	private HashMap<String, String> paramHashMap;
	private HashMap<String, String> jsonHashMap;
	private String currentShort;
	private String type;
	/**
	 * The running selection: seeded from the intent, edited by item clicks and returned on
	 * confirm. Rows whose id matches an entry are shown ticked.
	 */
	private ArrayList<CMCustomerInfo> selectCustomerInfos;
	
	private static final int LOCALDATA_GET_END = 10;
	private Handler handler;
	/**
	 * One-based page number, reset to 1 by search() and raised by one on each history ("more")
	 * pull.
	 */
	private int curpage = 1;
	private String selectcCmid;
	/**
	 * Result code sent along with the selection when the confirm button is pressed.
	 */
	public static final int CMSEARCHINGMULTIMODE_RESULTCODE = 10;
	
	/**
	 * Ids handed to the adapter in "customerlabel" mode; they come from the intent or from message
	 * 9, and onActivityResult can add to them.
	 */
	private ArrayList<String> noapproveids;

	/**
	 * Set when a child screen reports a change, so back() returns a modified result to the caller.
	 */
	private boolean ismodify = false;
	
	private CustomDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.customer_searching);
		paramHashMap = (HashMap<String, String>) getIntent().getSerializableExtra("intentHashMap");
		jsonHashMap  = (HashMap<String, String>) getIntent().getSerializableExtra("jsonHashMap");
		currentShort = getIntent().getStringExtra("shortcutKey");
		type = getIntent().getStringExtra("type");
		selectCustomerInfos = (ArrayList<CMCustomerInfo>) getIntent().getSerializableExtra("selectCustomerInfos");
		
		// initView must run before the block below, because that block uses the adapter it
		// creates.
		initHandler();
		initView();
		// In "customerlabel" mode (case-insensitive) ids passed by the caller are used directly;
		// otherwise they are requested and applied when message 9 arrives.
		if(type != null && ("customerlabel").equalsIgnoreCase(type)){
			noapproveids = (ArrayList<String>)getIntent().getSerializableExtra("noapproveids");
			if(noapproveids != null){
				adapter.setIds(noapproveids);
				adapter.notifyDataSetChanged();
			}else{
				sendReqLocStatus();
			}
			
		}
	}

	/**
	 * The handler is bound to the thread that creates it, the UI thread in onCreate, so every
	 * reply it handles (local pages, cache check, download, location status) updates the views
	 * there.
	 */
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA_GET_END:
					@SuppressWarnings("unchecked")
					ArrayList<CMCustomerInfo> results = (ArrayList<CMCustomerInfo>) msg.obj;
					if (results != null) {
						// A page of fewer than 10 rows means there are no further pages: 7 rows
						// hides the "more" footer, while 10 rows shows it unless history loading
						// is already on display.
						if (results.size() < 10) {
							listView.hiddenMore();
						} else {
							if (!listView.getIsHistoryShow()) {
								listView.showMore();
							}
						}
						// Ticks are derived again from the current selection before appending, so
						// rows chosen on earlier pages or in earlier searches reappear checked.
						dataList.addAll(filterFunction(results));
						if (dataList.size() == 0) {
							ll_nodata.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							customer_id_search_select_btn.setVisibility(View.GONE);
						} else {
							ll_nodata.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							customer_id_search_select_btn.setVisibility(View.VISIBLE);
							customer_id_search_select_btn.setText("确定(" + selectCustomerInfos.size() + ")");
						}
						adapter.notifyDataSetChanged();
					}
					// Ends the history loading state even when the query returned null.
					listView.onHistoryComplete();
					break;
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT: {
	                RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
	                // Only a valid reply that reports an update starts a download; in every case
	                // the pull-to-refresh indicator is cleared.
	                if (cacheCheckEvt.isValidResult()) {
	                    // 检测到离线数据有更新，去下载离线数据
	                    if (cacheCheckEvt.isHaveUpdate()) {
	                        showGetOfflineDialog();

	                        // The download replies to this same handler with
	                        // GET_CUSTOM_CACHEGETDATA_EVENT.
	                        CMUtil.getOfflineData(CMSearchingMultiModeActivity.this, handler);
	                    }
	                }
	                listView.onRefreshComplete("");
	                break;
	            }
	            
	            case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT: {
	                RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;
	                dismissProgressDialog();
	                if (cacheGetdataEvt.isValidResult()) {
	                    // After a good download the flags "dept", "emp" and "cm" are stored as
	                    // false, and the current keyword is searched again against the new data.
	                    ActivityUtil.savePreference(CMSearchingMultiModeActivity.this, "dept", false);
	                    ActivityUtil.savePreference(CMSearchingMultiModeActivity.this, "emp", false);
	                    ActivityUtil.savePreference(CMSearchingMultiModeActivity.this, "cm", false);
	    	            
	    	            search();
	                } else {
	                	String message = cacheGetdataEvt.message;
	    				// A null or empty server message is replaced with a generic
	    				// network-failure text before the toast is shown.
	    				if (message == null || message.length() == 0)
	    					message = "网络连接失败,请重试!";
	                    Toast.makeText(CMSearchingMultiModeActivity.this, "数据获取失败，原因：" + message, Toast.LENGTH_LONG).show();
	                }
	                break;
	            }
				// Message 9 is read as a CMRspCustomerLocationStatusEvt; a valid one replaces the
				// adapter's ids.
				case 9:{
					CMRspCustomerLocationStatusEvt statisRsp = (CMRspCustomerLocationStatusEvt) msg.obj;
					if (statisRsp.isValidResult()) {
						noapproveids = statisRsp.getNoapproveids();
						adapter.setIds(noapproveids);
						adapter.notifyDataSetChanged();
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		searchEt = (EditText) findViewById(R.id.customer_id_et_searchtext);
		// Focuses the search box and asks for the soft keyboard as soon as the screen opens.
		showInput(searchEt);
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				// The keyboard's search action and IME_NULL, which a hardware Enter key produces,
				// both run the search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					search();
					return true;
				}
				return false;
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			// Remembers whether the box was empty after the last change, so the button label is
			// rewritten only when emptiness flips; onClick later reads that label to choose
			// between search and close.
			private boolean isnull = true;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (TextUtils.isEmpty(arg0)) {
					if (!isnull) {
						cancelBut.setText(R.string.customer_str_cancel);
						isnull = true;
					}
				} else {
					if (isnull) {
						cancelBut.setText(R.string.customer_str_search);
						isnull = false;
					}
				}
			}
		});

		cancelBut = (Button) findViewById(R.id.customer_id_but_cancel);
		cancelBut.setOnClickListener(this);

		ll_nodata = (LinearLayout) findViewById(R.id.customer_id_search_nodata);
		listView = (CustomListview) findViewById(R.id.customer_id_search_listView);
		customer_id_search_select_btn = (Button) findViewById(R.id.customer_id_search_select_btn);
		customer_id_search_select_btn.setOnClickListener(this);
		
		dataList = new ArrayList<CMCustomerInfo>(1);
		// The third argument puts the adapter into "customerlabel" mode, using the same check as
		// onCreate.
		adapter = new CMCustomerInfoMultiModeAdapter(this, dataList, (type != null && ("customerlabel").equalsIgnoreCase(type)));
		listView.setAdapter(adapter);

		listView.hiddenMore();
		// Pull-to-refresh checks the server for newer offline data instead of querying the local
		// store again.
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				sendCacheCheck();
			}
		});
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {

			@Override
			public void onHistory() {
				// curpage is advanced before the query, and the new page is appended to the rows
				// already shown.
				curpage++;
				toGetLocalData(curpage);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list position is offset by one, so tapping position 3 refers to dataList
				// index 2.
				if (arg2 - 1 < dataList.size()) {
					int postion = arg2 - 1;
					CMCustomerInfo userinfo = dataList.get(postion);
					CMCustomerInfo edituserinfo = new CMCustomerInfo();
					// A ticked row is unticked and the selection entries with its id are removed;
					// an unticked row is ticked and appended to the selection. The row object
					// itself is changed in place.
					if (userinfo.check) {
						edituserinfo = userinfo;
						edituserinfo.check = false;
						dataList.set(postion, edituserinfo);
						adapter.notifyDataSetChanged();
						
						for(int i=0; i < selectCustomerInfos.size(); i++){
							if(selectCustomerInfos.get(i).id.equals(userinfo.id)){
								selectCustomerInfos.remove(i);
							}
						}
						customer_id_search_select_btn.setText("确定(" + selectCustomerInfos.size() + ")");
					} else {
						edituserinfo = userinfo;
						edituserinfo.check = true;
						dataList.set(postion, edituserinfo);
						selectCustomerInfos.add(userinfo);
						adapter.notifyDataSetChanged();
					}
					
					customer_id_search_select_btn.setText("确定(" + selectCustomerInfos.size() + ")");
				}
			}
		});
	}
	
	private void sendCacheCheck() {
	      // The reply reaches the handler as GET_CUSTOM_CACHECHECK_EVENT.
	      CMUtil.sendCacheCheck(this, handler);
	}
	
	private void showGetOfflineDialog() {
        if (progressDialog == null)
            progressDialog = new CustomDialog(this);

        progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
        // An existing dialog is reused with its message refreshed, and it is shown only if it is
        // not already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show(false);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the reference makes the next download build a new dialog.
            progressDialog = null;
        }
    }
    
    private void sendReqLocStatus(){
        // Sends the stored "_token" preference, or an empty string if none is stored, on a
        // CMHttpThread that reports back to the handler.
        String auth_code = ActivityUtil.getPreference(this, "_token", "");
        CMReqCustomerLocationStatusEvt statusReq = new CMReqCustomerLocationStatusEvt(auth_code);
		new CMHttpThread(handler, statusReq).start();
    }
	
    
	/**
	 * Queries the local store synchronously on the calling thread, then posts the rows, so the
	 * list is only ever updated inside handleMessage.
	 */
	private void toGetLocalData(final int pageNo) {
		
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));
		paramHashMap.put("shortcutKey", currentShort);
		paramHashMap.put("model_type", type);
		// In "offlinecmselect" mode the query also carries approvaled=true.
		if (type != null && ("offlinecmselect").equalsIgnoreCase(type)) {
			paramHashMap.put("approvaled", "true");
		}
		
		ArrayList<CMCustomerInfo> results = OfflineDataManager.getInstance(this).queryCustomerData(
				paramHashMap);
		Message msg = new Message();
		msg.what = LOCALDATA_GET_END;
		msg.obj = results;
		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() finishes the activity, and the key event is still passed on to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not on the request code.
		switch (resultCode) {
		case CMConfig.CM_RESULT_CUSTOMERDETAIL_MODIFY_BACK:
			ismodify = true;
			search();
			break;
		case CMConfig.CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK:
			ismodify = true;
			// labelType defaults to 2; only a value of 1 adds selectcCmid to noapproveids, and
			// only if it is not already there.
			int labeltype = data.getIntExtra("labelType", 2);
			if(labeltype == 1 && !noapproveids.contains(selectcCmid)){
				noapproveids.add(selectcCmid);
			}
			search();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_id_but_cancel:
			// The current label, set by the text watcher, decides what happens: the search label
			// runs the search; otherwise the keyboard is hidden and the screen closes.
			if (getString(R.string.customer_str_search).equals(cancelBut.getText().toString())) {
				search();
			} else {
				hideInput();
				back();
			}
			break;
		case R.id.customer_id_search_select_btn:
			back(selectCustomerInfos);
			break;
		default:
			break;
		}
	}

	private void search() {
		String text = searchEt.getText().toString().trim();
		// Blank or whitespace-only text does nothing. Otherwise the keyword is stored, paging
		// restarts at 1 and the rows are cleared before the query, because the handler appends.
		if (text.length() > 0) {
			paramHashMap.put("queryStr", text);
			curpage = 1;
			dataList.clear();
			toGetLocalData(curpage);
			hideInput();
		}
	}

	private void back() {
		// With no change reported by a child screen, the activity finishes without setting a
		// result; in "customerlabel" mode the current ids are returned with the result.
		if (ismodify) {
			if (type != null && type.equalsIgnoreCase("customerlabel") ) {
				Intent it = new Intent();
				it.putExtra("noapproveids", noapproveids);
				setResult(CMConfig.CM_RESULT_SEARCH_MODIFY_BACK, it);
			} else {
				setResult(CMConfig.CM_RESULT_SEARCH_MODIFY_BACK);
			}
		}
		finish();
		overridePendingTransition(android.R.anim.fade_in,R.anim.slide_down_out);
	}

	private void showInput(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		showInputEx();
	}

	private void showInputEx() {
		// The keyboard request runs 100 ms later, on a handler for the current thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEt, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	private void hideInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// When no view has focus there is no window token to hide the keyboard from, so nothing is
		// done.
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Marks each row checked when its non-null id equals any selected id and unchecked otherwise:
	 * with selected ids A and B, rows A and C end up checked and unchecked. With a null or empty
	 * selection, rows keep the flags they came with. Changes and returns the same list.
	 */
	private ArrayList<CMCustomerInfo> filterFunction(ArrayList<CMCustomerInfo> customerInfo) {
		if(selectCustomerInfos != null && selectCustomerInfos.size() > 0){
			for(int i=0; i < customerInfo.size(); i++){
				for(int j=0; j < selectCustomerInfos.size(); j++){
					if(customerInfo.get(i).id != null && customerInfo.get(i).id.equals(selectCustomerInfos.get(j).id)){
						customerInfo.get(i).check = true;
						break;
					}else{
						customerInfo.get(i).check = false;
					}
				}
			}
		}
		return customerInfo;
	}
	
	private void back(ArrayList<CMCustomerInfo> selectempInfos) {
		Intent intentdata = new Intent();
		// Uses the same "selectCustomerInfos" key that onCreate reads, so the caller can pass the
		// selection back in unchanged.
		intentdata.putExtra("selectCustomerInfos", selectempInfos);
		setResult(CMSEARCHINGMULTIMODE_RESULTCODE, intentdata);
		finish();
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}
}
