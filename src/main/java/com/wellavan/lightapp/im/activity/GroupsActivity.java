/*
 * Lists the user's chat groups and opens ChatActivity in group mode for the tapped row. onResume
 * reloads the list from EMGroupManager on every return, so groups joined or left elsewhere show
 * up. The adapter wraps the same grouplist object that onResume clears and refills, so
 * notifyDataSetChanged is all it needs. When the chat returns RESULT_OK, this screen closes too
 * and passes that result up.
 */
package com.wellavan.lightapp.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.domain.IMConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群聊列表：点击进入该群的聊天界面；聊天界面关闭后（RESULT_OK）本界面也关闭
 */
public class GroupsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * This list object is shared with the adapter. Replace its contents, never the list itself, or
	 * the adapter stops seeing updates.
	 */
	private List<EMGroup> grouplist = new ArrayList<EMGroup>();
	private GroupAdapter groupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_fragment_groups);

		ImageView topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
		topbar_iv_left.setOnClickListener(this);
		TextView topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
		topbar_tv_center.setText("群聊");

		ListView groupListView = (ListView) findViewById(R.id.list);
		groupAdapter = new GroupAdapter(this, grouplist);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId", groupAdapter.getItem(position).getGroupId());
				startActivityForResult(intent, IMConfig.IM_REQUEST_GROUPACTIVITY_CHATACTIVITY);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		grouplist.clear();
		// The list is rebuilt from scratch each time, so no duplicates build up across resumes.
		grouplist.addAll(EMGroupManager.getInstance().getAllGroups());
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChatActivity finishes only through back(), which sets RESULT_OK. So leaving any group
		// chat also closes this list.
		if (requestCode == IMConfig.IM_REQUEST_GROUPACTIVITY_CHATACTIVITY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.im_topbar_iv_left) {
			finish();
			// Reverse slide of the one used when opening a chat.
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}

	/**
	 * 群组行：群头像、群名称
	 */
	private static class GroupAdapter extends ArrayAdapter<EMGroup> {
		private LayoutInflater inflater;

		GroupAdapter(Context context, List<EMGroup> groups) {
			// Resource 0 is passed because getView inflates im_row_group itself and never uses
			// ArrayAdapter's default view.
			super(context, 0, groups);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.im_row_group, parent, false);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getGroupName());
			return convertView;
		}
	}
}
