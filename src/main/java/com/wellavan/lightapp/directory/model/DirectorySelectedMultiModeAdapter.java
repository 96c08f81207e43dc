/*
 * Adapter for the bottom row of picked people in multi-select mode; all behaviour is inherited
 * unchanged from GroupPickContactListSelectListAdapter.
 */
package com.wellavan.lightapp.directory.model;

import android.content.Context;

import com.wellavan.lightapp.im.contactlist.model.GroupPickContactListSelectListAdapter;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;

import java.util.ArrayList;

/**
 * 多选人员界面底部“已选人员”横向列表的适配器：与拉人入群的已选列表相同（姓名加头像）
 */
public class DirectorySelectedMultiModeAdapter extends GroupPickContactListSelectListAdapter {

	public DirectorySelectedMultiModeAdapter(Context context, ArrayList<EmpInfo> list) {
		super(context, list);
	}
}
