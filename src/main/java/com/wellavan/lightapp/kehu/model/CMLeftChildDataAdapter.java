/*
 * Reuses CMLeftDataAdapter's row drawing and selection highlight but reads from a list of
 * CMFilterItem and shows each item's name.
 */
package com.wellavan.lightapp.kehu.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * 二级筛选界面左侧列表，显示各项的 name；外观与 CMLeftDataAdapter 相同。
 */
public class CMLeftChildDataAdapter extends CMLeftDataAdapter {
	private ArrayList<CMFilterItem> mitems;

	public CMLeftChildDataAdapter(Context context, ArrayList<CMFilterItem> data) {
		// The parent gets a null string list, so getCount, getItem and getText, the only parent
		// methods that read that list, are all overridden here.
		super(context, null);
		this.mitems = data;
	}

	@Override
	public int getCount() {
		return mitems.size();
	}

	@Override
	public Object getItem(int position) {
		return mitems.get(position);
	}

	@Override
	protected String getText(int position) {
		return mitems.get(position).name;
	}
}
