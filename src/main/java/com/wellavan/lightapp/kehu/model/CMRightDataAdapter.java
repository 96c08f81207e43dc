/*
 * Adds nothing to CMRightChildDataAdapter and only passes the context and item list to its
 * constructor.
 */
package com.wellavan.lightapp.kehu.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * 筛选界面右侧的两级列表，与 CMRightChildDataAdapter 完全相同。
 */
public class CMRightDataAdapter extends CMRightChildDataAdapter {

	public CMRightDataAdapter(Context context, ArrayList<CMFilterItem> data) {
		super(context, data);
	}
}
