/*
 * Single-select staff list adapter that adds nothing to DirectoryListAdapter, so the list renders
 * exactly as the directory list does.
 */
package com.wellavan.lightapp.directory.model;

import android.content.Context;

import com.wellavan.lightapp.kehu.share.model.EmpInfo;

import java.util.ArrayList;

/**
 * 单选人员列表的适配器：与通讯录列表（DirectoryListAdapter）相同
 */
public class DirectorySelectSingleModeListAdapter extends DirectoryListAdapter {

	public DirectorySelectSingleModeListAdapter(Context context, ArrayList<EmpInfo> list) {
		super(context, list);
	}
}
