/*
 * Shows one note in a WebView loaded with the stored token as an auth-code header and, when opened
 * from the list with attachments, fetches and lists them in a toggled bottom panel. Intent extras
 * noteitem, openurl, fromList and readpage decide the title bar and behavior. Links on the same
 * host as the first page open a new instance of this activity with fromList false; links to other
 * hosts load in place. Background threads post results back through the Handler, which updates the
 * file list, download progress and the result code.
 */
package com.wellavan.lightapp.notes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.notes.http.NotesHttpThread;
import com.wellavan.lightapp.notes.http.event.NotesReqGetAccessoryListEvt;
import com.wellavan.lightapp.notes.http.event.NotesReqSetReadStatusEvt;
import com.wellavan.lightapp.notes.http.event.NotesRspGetAccessoryListEvt;
import com.wellavan.lightapp.notes.http.event.NotesRspSetReadStatusEvt;
import com.wellavan.lightapp.notes.model.FileDataAdapter;
import com.wellavan.lightapp.notes.model.FileItem;
import com.wellavan.lightapp.notes.model.NoteItem;
import com.wellavan.lightapp.notes.model.NotesConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class NotesDetailActivity extends Activity implements View.OnClickListener{
	private ImageView topbar_left;
	/**
	 * True when launched from the note list; gates the read-status call, the attachment panel and
	 * the detail title.
	 */
	private boolean fromList;
	private CustomDialog progressDialog;
	private NoteItem noteItem;
	private TextView accessoryTv;
	private ImageView accessoryviewImg;
	private CustomListview listView;
	private ArrayList<FileItem> mFileitemList ;
	/**
	 * Whether the attachment list is currently expanded; flipped by each tap on the toggle icon.
	 */
	private boolean isopen = false;
	private FileDataAdapter fileAdapter;
	private Handler handler;
	private WebView webView;
	private String openUrl;
	/**
	 * Host of the first loaded page; links are compared against it to decide whether to open a new
	 * detail screen.
	 */
	private String pageHost;
	/**
	 * Set by the launching instance when the link matched the findRead path; selects the read-list
	 * title when not fromList.
	 */
	private boolean readpage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.notes_layout_detail);
		noteItem = (NoteItem) getIntent().getSerializableExtra("noteitem");
		openUrl = getIntent().getStringExtra("openurl");
		// Defaults to true, so an intent without this extra is treated as a launch from the list.
		fromList = getIntent().getBooleanExtra("fromList", true);
		readpage = getIntent().getBooleanExtra("readpage", false);

		// Order matters: initView hands handler to FileDataAdapter and starts requests that post
		// to it, so it must exist first.
		initHandler();
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		FrameLayout fl_topbar = (FrameLayout) findViewById(R.id.notes_id_detail_topbar);
		
		topbar_left = (ImageView) findViewById(R.id.notes_topbar_img_left);
		topbar_left.setOnClickListener(this);
		TextView topbar_center = (TextView) findViewById(R.id.notes_topbar_tv_center);
		
		// From the list the title is the detail label; from a link it is the read label on
		// findRead pages, and otherwise the whole top bar is hidden.
		if(fromList){
			topbar_center.setText(R.string.notes_string_detail);
		}else{
			if(readpage){
				topbar_center.setText(R.string.notes_string_readed);
			}else{
				fl_topbar.setVisibility(View.GONE);
			}
		}
		ImageView topbar_right = (ImageView) findViewById(R.id.notes_topbar_img_right);
		topbar_right.setVisibility(View.GONE);
		
		// The dialog shown here is closed only when page progress reaches 100.
		showProgressDialog();
		webView = (WebView) findViewById(R.id.notes_id_detail_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		
		webView.setWebChromeClient(new WebChromeClient() {
			 @Override
             public void onProgressChanged(WebView view, int progress) {
				 setProgress(progress*1000);
                 if (progress == 100) {
                     dismissProgressDialog();
                 }
             }
		});
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to other hosts, or any link when pageHost is null, return false so the
				// WebView loads them itself.
				if (!isPageHost(url)) {
					return false;
				}
				// The child gets an empty NoteItem; with fromList false it skips both the
				// read-status call and the attachment panel.
				NoteItem noteitem = new NoteItem();
				
				Intent it = new Intent(NotesDetailActivity.this, NotesDetailActivity.class);
				if(url.contains("/app/bbs/v2/web/findRead.action?bbsId=")){
					it.putExtra("readpage", true);
				}else{
					it.putExtra("readpage", false);
				}
					
				it.putExtra("noteitem", noteitem);
				it.putExtra("openurl", url);
				it.putExtra("fromList", false);
				
				startActivity(it);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Only an unread note opened from the list asks the server to mark it read; the
				// check repeats on each onPageFinished call.
				if(!noteItem.status){
					if(fromList){
						toSetReadStatus();
					}
				}
			}
			
		});
		HashMap<String, String> headers = new HashMap<String, String>();
		String auth_code= ActivityUtil.getPreference(NotesDetailActivity.this, "_token", "");
		
		headers.put("auth-code", auth_code);
		// pageHost comes from the converted URL, the same one that is loaded, so later link checks
		// compare against the real host; a null URL leaves pageHost null and turns off in-app
		// navigation.
		String pageUrl = CusloginUtil.convertOpenUrl(openUrl);
		pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
		webView.loadUrl(pageUrl, headers);
		
		accessoryTv = (TextView) findViewById(R.id.notes_id_detail_accessory);
		// The count line is set even when the bottom bar stays hidden.
		String accessory = String.format(getString(R.string.notes_string_accessorysize), noteItem.files);
		accessoryTv.setText(accessory);
		accessoryviewImg = (ImageView) findViewById(R.id.notes_id_detail_accessoryview);
		
		RelativeLayout rel_bottombar = (RelativeLayout) findViewById(R.id.notes_id_detail_bottombar);
		
		// The list, adapter and request are created only in this branch, so listView, fileAdapter
		// and mFileitemList stay null otherwise, and the toggle listener is attached only here.
		if(noteItem.files > 0 && fromList){
			rel_bottombar.setVisibility(View.VISIBLE);
			accessoryviewImg.setOnClickListener(this);
			mFileitemList = new ArrayList<FileItem>();
			listView = (CustomListview) findViewById(R.id.notes_id_detail_listView);
			fileAdapter = new FileDataAdapter(this, mFileitemList, handler);
			listView.setAdapter(fileAdapter);
			listView.hiddenMore();
			
			toGetAccessoryList();
		}else{
			rel_bottombar.setVisibility(View.GONE);
		}
	}
	
	private boolean isPageHost(String url){
		if (url == null || pageHost == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		// Hosts differing only in letter case match; a URL without a host never matches.
		return host != null && host.equalsIgnoreCase(pageHost);
	}
	
	//置换已读未读状态
	private void toSetReadStatus(){
		HashMap<String, String> jsonhashmap = new HashMap<String, String>();
        jsonhashmap.put("id", noteItem.id);
        
        String auth_code= ActivityUtil.getPreference(NotesDetailActivity.this, "_token", "");
        NotesReqSetReadStatusEvt getDataListEvt = new NotesReqSetReadStatusEvt(auth_code, jsonhashmap);
		new NotesHttpThread(handler, getDataListEvt).start();
	}
	
	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Attachment list reply: the adapter is given the server's list, which also
				// replaces mFileitemList so later progress messages index the new list.
				case 2:
					NotesRspGetAccessoryListEvt getAccessoryListRsp = (NotesRspGetAccessoryListEvt) msg.obj;
					if(getAccessoryListRsp.isValidResult()){
						if("1".equals(getAccessoryListRsp.code)){
							mFileitemList = getAccessoryListRsp.getFileItems();
							fileAdapter.setFileItemList(mFileitemList);
						}else{
							Toast.makeText(NotesDetailActivity.this, "附件列表获取失败："+getAccessoryListRsp.errorMsg, Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(NotesDetailActivity.this, "附件列表获取失败", Toast.LENGTH_LONG).show();
					}
					break;
				// Download progress for one row: arg1 is the row index and arg2 the progress
				// value, written into that item and redrawn.
				case 40:
					int position = msg.arg1;
					int progress = msg.arg2;
					mFileitemList.get(position).progress = progress;
					fileAdapter.notifyDataSetChanged();
					break;
                // Read-status reply: success sets RESULT_CODE_SETSTATUS for the launching screen;
                // failures only show a toast.
                case 3:
                	NotesRspSetReadStatusEvt setReadStatusRsp = (NotesRspSetReadStatusEvt) msg.obj;
                	
                	if(setReadStatusRsp.isValidResult()){
                		if("1".equals(setReadStatusRsp.code)){
                			setResult(NotesConfig.RESULT_CODE_SETSTATUS);
                		}else{
                			Toast.makeText(NotesDetailActivity.this, "状态置换失败:"+setReadStatusRsp.errorMsg, Toast.LENGTH_LONG).show();
                		}
                	}else{
                		Toast.makeText(NotesDetailActivity.this, "状态置换失败", Toast.LENGTH_LONG).show();
                	}
				
                    break;
				}
			}
			
		};
	}
	
	//获取附件列表
	private void toGetAccessoryList(){
		HashMap<String, String> jsonhashmap = new HashMap<String, String>();
		jsonhashmap.put("id", noteItem.id);
		
		String auth_code= ActivityUtil.getPreference(NotesDetailActivity.this, "_token", "");
		NotesReqGetAccessoryListEvt getAccessoryListEvt = new NotesReqGetAccessoryListEvt(auth_code, jsonhashmap);
		new NotesHttpThread(handler, getAccessoryListEvt).start();
	}
	
	private void showProgressDialog(){
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	
	private void dismissProgressDialog(){
		// The null check and reset make repeated calls harmless, since progress can report 100
		// more than once.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void back(){
		this.finish();
		// The reverse slide pairs with the animation used when opening a linked page.
		overridePendingTransition(R.anim.slide_left_in , R.anim.slide_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		back();
	}
	
	 @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.notes_topbar_img_left:
			back();
			break;
        case R.id.notes_id_detail_accessoryview:
        	// Each tap toggles isopen and swaps the icon and list visibility together.
        	if(!isopen){
        		isopen = true;
        		accessoryviewImg.setImageResource(R.drawable.notes_accessory_toclose);
        		listView.setVisibility(View.VISIBLE);
        	}else{
        		isopen = false;
        		accessoryviewImg.setImageResource(R.drawable.notes_accessory_toopen);
        		listView.setVisibility(View.GONE);
        	}
			break;
        }
    }
}
