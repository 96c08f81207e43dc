/*
 * Area field that reuses the parent picker's layout and chooses its value in another screen.
 * Tapping the text, or the icon while nothing is chosen, starts CMCustViewAreaActivity for a
 * result. Tapping the icon while a name is shown clears both the value and the display value
 * instead.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.CMCustViewAreaActivity;
import com.wellavan.lightapp.kehu.model.CMConfig;

/**
 * @Description: 区域选择框。外观与上级客户选择框相同；选择时打开 CMCustViewAreaActivity（请求码 201），
 * 宿主按结果中的 code（即本控件的 tag）找到本控件再 setValue(areaId) / setDisplayValue(name)。
 */
public class CustomerareapickerView extends SupercmpickerView {

	public CustomerareapickerView(Context context, AttributeSet attr) {
		super(context, attr);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 已有值时右侧图标为删除
				if (v.getId() == R.id.custview_id_supercmpicker_img && getDisplayValue().length() > 0) {
					// Both id and name are cleared, so the icon goes back to its select role.
					setValue("");
					setDisplayValue("");
				} else {
					selectArea();
				}
			}
		};
		findViewById(R.id.custview_id_supercmpicker_inputtext).setOnClickListener(listener);
		findViewById(R.id.custview_id_supercmpicker_img).setOnClickListener(listener);
	}

	private void selectArea() {
		// From a context that is not an Activity, the tap does nothing.
		if (getContext() instanceof Activity) {
			// Example: code "area" gives the tag "CustomerareapickerView" + "area". The tag is set
			// before launching so the same string sent as "code" can find this view again.
			String tag = "CustomerareapickerView" + getCode();
			setTag(tag);
			Intent intent = new Intent(getContext(), CMCustViewAreaActivity.class);
			intent.putExtra("code", tag);
			((Activity) getContext()).startActivityForResult(intent, CMConfig.CM_REQUEST_CUSTOMVIEW_AREAPICKER);
		}
	}
}
