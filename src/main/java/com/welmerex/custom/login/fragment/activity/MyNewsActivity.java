/*
 * Lists stored push messages and keeps that list in step with a "PUSH_MESSAGE" broadcast. Any
 * sender of that broadcast, including freshPushCount here, reaches the receiver, which calls
 * loadNews. Its worker thread fetches from Services.docMng and posts message 5001, and the handler
 * then swaps the rows into dataItems and redraws the adapter. Tapping a row records its index and
 * opens it, and the next onStart deletes that message and broadcasts again. The clear button
 * confirms through a dialog, deletes every message and broadcasts so the list reloads.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;

public class MyNewsActivity extends Activity {

	/**
	 * Rows served by MyNewsAdapter; the handler, onStart, the item click and the adapter all read
	 * or change it on the main thread.
	 */
	private ArrayList<DocInfo> dataItems = new ArrayList<DocInfo>();

	private ListView dataList = null;
	private MyNewsAdapter dataAdapter = null;
	private TextView tv_clear = null;
	/**
	 * Container shown only while dataItems holds rows; getCount switches it.
	 */
	private View mynews_view_listbg;
	private MyAlertDialog clearAlertDialog;
	/**
	 * Position of the row last opened, or -1 when no deletion is pending; set by the item click
	 * and consumed by onStart.
	 */
	private int clickIndex = -1;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Message 5001 means loadNews has finished; its list, when there is one, replaces the rows
	 * here on the main thread before the list is redrawn.
	 */
	private Handler customLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 5001) {
				if (msg.obj != null) {
					dataItems.clear();
					dataItems.addAll((ArrayList<DocInfo>) msg.obj);
				}
				dataAdapter.notifyDataSetChanged();

			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityUtil.setNoTitle(this);

		setContentView(R.layout.cuslogin_layout_mynews);

		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs when the activity starts again after a message was opened. The message is removed
		// from storage first, and it leaves the list only on success, so the list and storage
		// agree. The broadcast then makes the receiver reload. The index goes back to -1 either
		// way, so a later start does not delete again.
		if (clickIndex >= 0) {
			DocInfo docitem = dataItems.get(clickIndex);
			boolean issuccess = deleteSelectPushinfo(docitem.docId);
			if (issuccess) {// 删除成功后，删除item
				dataItems.remove(clickIndex);
				dataAdapter.notifyDataSetChanged();
				freshPushCount();
			}
			clickIndex = -1;
		}

	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
		title.setText("我的消息");

		ImageView iv_right = (ImageView) findViewById(R.id.cuslogin_header_image2);
		iv_right.setVisibility(View.GONE);

		tv_clear = (TextView) findViewById(R.id.cuslogin_header_righttv);
		tv_clear.setVisibility(View.VISIBLE);
		tv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAlertDialog.setMessage("您确定要清空吗？");
				clearAlertDialog.show();
			}
		});

		mynews_view_listbg = findViewById(R.id.mynews_view);

		dataList = (ListView) findViewById(R.id.mynews_list);
		dataAdapter = new MyNewsAdapter(this);
		dataList.setAdapter(dataAdapter);
		dataList.setDivider(null);
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The position indexes dataItems directly, because the adapter serves that list as
				// it is.
				clickIndex = position;
				DocInfo docitem = dataItems.get(position);
				view.setEnabled(false);
				CusloginUtil.processOpenPushMenu(docitem, MyNewsActivity.this);
				view.setEnabled(true);

			}
		});

		// The receiver must be registered before freshPushCount runs at the end of initView. That
		// broadcast is what starts the first loadNews, so without the receiver in place the list
		// would start empty.
		clearPushnotify();

		registerBoradcastReceiver();

		initAlertDialog();

		freshPushCount();
	}

	private void clearPushnotify() {
		NotificationManager manage = (NotificationManager) MyNewsActivity.this
				.getSystemService(NOTIFICATION_SERVICE);
		// Removes the status-bar notification that was posted under the id R.drawable.xpush_logo.
		manage.cancel(R.drawable.xpush_logo);
	}

	private void initAlertDialog() {
		clearAlertDialog = new MyAlertDialog(
				this,
				getString(R.string.tips),
				MyAlertDialog.TYPE_TWO,
				new MyAlertDialog.MyAlertDialogListener() {

					@Override
					public void onClick(View view) {
						// button1 confirms: every message is deleted and the broadcast reloads the
						// list. button2 only closes the dialog.
						switch (view.getId()) {
						case R.id.button2:
							clearAlertDialog.dismiss();
							break;
						case R.id.button1:
							clearAlertDialog.dismiss();
							deletePushInfos();
							freshPushCount();
							break;
						}
					}
				});
	}

	protected void onDestroy() {
		// Unregistering here means no later broadcast starts a new loadNews for a closing
		// activity.
		unregisterBoradcastReceiver();

		super.onDestroy();

	}

	/**
	 * Fetches on a worker thread. Message 5001 is sent even when the fetch throws, with no list, so
	 * the adapter still refreshes with whatever dataItems holds.
	 */
	private void loadNews() {
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {

					ArrayList<DocInfo> pushInfoList = Services.docMng
							.getPushInfoList();

					msg.obj = pushInfoList;

				} catch (Exception e) {
				}
				msg.what = 5001;
				customLoginHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Returns true only when deleteAllMessage reports 0; the dialog handler refreshes without
	 * checking it.
	 */
	public boolean deletePushInfos() {
		int res = Services.docMng.deleteAllMessage();

		if (res == 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The id is passed as its decimal string, so 42 becomes "42".
	 */
	public boolean deleteSelectPushinfo(long docid) {
		return Services.docMng.deleteMessagebyDocId(String.valueOf(docid));
	}

	/**
	 * Sends the action this activity listens for, so each call also reloads the list here; errors
	 * from sending are swallowed.
	 */
	private void freshPushCount() {
		try {
			Intent mIntent = new Intent("PUSH_MESSAGE");
			sendBroadcast(mIntent);
		} catch (Exception e) {
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("sssss");
	};

	public void registerBoradcastReceiver() {
		try {
			// 注册接收消息广播
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("PUSH_MESSAGE");
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		} catch (Exception e) {
		}

	}

	/**
	 * Errors are swallowed, so a receiver whose registration failed does not make onDestroy throw.
	 */
	public void unregisterBoradcastReceiver() {
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter carries only this action, so every delivered broadcast reaches loadNews.
			if (intent.getAction().equals("PUSH_MESSAGE")) {
				loadNews();
			}
		}
	};

	class MyNewsAdapter extends BaseAdapter {
		private Context mContext;

		public MyNewsAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// getCount also shows or hides mynews_view_listbg, so every adapter refresh updates
			// the empty state. For example, after the last message is deleted the size is 0 and
			// the container is hidden.
			int size = dataItems.size();
			if (size == 0) {
				mynews_view_listbg.setVisibility(View.GONE);
			} else {
				mynews_view_listbg.setVisibility(View.VISIBLE);
			}
			return dataItems.size();
		}

		@Override
		public Object getItem(int position) {
			return dataItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views are looked up once into a MyNewsHolder kept as
			// the tag; recycled rows read them back from the tag.
			MyNewsHolder holder = null;
			if (convertView == null) {
				holder = new MyNewsHolder();
				convertView = LinearLayout.inflate(mContext,
						R.layout.cuslogin_layout_mynews_item, null);
				holder.mynews_item_Relative2 = (RelativeLayout) convertView
						.findViewById(R.id.mynews_item_Relative2);
				holder.mynews_item_TextView1 = (TextView) convertView
						.findViewById(R.id.mynews_item_TextView1);
				holder.mynews_item_TextView2 = (TextView) convertView
						.findViewById(R.id.mynews_item_TextView2);
				convertView.setTag(holder);
			} else {
				holder = (MyNewsHolder) convertView.getTag();
			}
			// A position outside the current list leaves the recycled row's old text in place
			// instead of throwing.
			if (position >= 0 && position < dataItems.size()) {
				DocInfo docitem = dataItems.get(position);
				if (holder != null && holder.mynews_item_TextView1 != null) {
					// The first text shows the message's updated value, and the second its title.
					holder.mynews_item_TextView1.setText(docitem.updated);
				}
				if (holder != null && holder.mynews_item_TextView2 != null) {
					holder.mynews_item_TextView2.setText(docitem.title);
				}
			}
			return convertView;
		}

	}

	private class MyNewsHolder {
		public RelativeLayout mynews_item_Relative2 = null;
		public TextView mynews_item_TextView1 = null;
		public TextView mynews_item_TextView2 = null;
	}

}
