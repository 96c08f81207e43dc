/*
 * Customer-type field that reuses the parent picker's layout and picks its value in a dialog on
 * the same screen. Each tap reads the type list from the offline store, preselects the entry whose
 * id equals the current value, and on a choice stores the id as value and the name as display
 * value. Tapping the icon while a name is shown clears the field instead.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.view.ListSelectDialog;

import java.util.ArrayList;

/**
 * @Description: 客户类别选择框。外观与上级客户选择框相同；在本界面弹出离线库中的客户类别列表，
 * 选中后值为类别 id、显示值为类别名称。
 */
public class CustomertypepickerView extends SupercmpickerView {

	public CustomertypepickerView(Context context, AttributeSet attr) {
		super(context, attr);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 已有值时右侧图标为删除
				if (v.getId() == R.id.custview_id_supercmpicker_img && getDisplayValue().length() > 0) {
					setValue("");
					setDisplayValue("");
				} else {
					selectType();
				}
			}
		};
		findViewById(R.id.custview_id_supercmpicker_inputtext).setOnClickListener(listener);
		findViewById(R.id.custview_id_supercmpicker_img).setOnClickListener(listener);
	}

	private void selectType() {
		// The list is read again on every tap; an empty or missing list shows no dialog.
		final ArrayList<CMFilterItem> types = OfflineDataManager.getInstance(getContext()).queryCustomerTypeNotall();
		if (types == null || types.size() == 0) {
			return;
		}
		CharSequence[] names = new CharSequence[types.size()];
		// -1 leaves no entry preselected when the current value matches no id.
		int checked = -1;
		for (int i = 0; i < types.size(); i++) {
			names[i] = types.get(i).name;
			// Entries with a null id never match. If several ids match, the last one is
			// preselected.
			if (types.get(i).id != null && types.get(i).id.equals(getValue())) {
				checked = i;
			}
		}
		final ListSelectDialog dialog = new ListSelectDialog(getContext());
		dialog.setTitle(getLabel());
		dialog.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				// which is the position in names, and the same position in types because both were
				// filled in one loop.
				setValue(types.get(which).id);
				setDisplayValue(types.get(which).name);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
