/*
 * Form field for picking a parent customer: a label, a clickable text showing the chosen name, and
 * an icon that either opens the picker or clears the choice. The stored value and the displayed
 * name are kept apart and are set through setValue and setDisplayValue; setDisplayValue also flips
 * the isDelete flag and the icon, which decide what an icon tap does. Opening the picker starts
 * OfflineCmSelectActivity for a result from the host Activity and tags this view with its code so
 * the request can be paired with it.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.CMAddCustomerActivity;
import com.wellavan.lightapp.kehu.CMCustomerBasicInfoEditActivity;
import com.wellavan.lightapp.kehu.OfflineCmSelectActivity;
import com.wellavan.lightapp.kehu.model.CMConfig;

import java.util.HashMap;

/**
 * @Description: 上级客户选择框
 * 
 */
public class SupercmpickerView extends CMCustomView {

	private Context mContext;
	/**
	 * Held apart from the shown text; only setValue changes it, so showing a name through
	 * setDisplayValue alone leaves it as it was.
	 */
	private String mValue = "";
	private TextView textView;
	private TextView valuetextView;
	private ImageView imgView;
	/**
	 * True while a name is shown; an icon tap then clears both value and display instead of
	 * opening the picker.
	 */
	private boolean isDelete = false;
	private boolean isEdit = true;

	public SupercmpickerView(Context context, AttributeSet attr) {
		super(context, attr);

		mContext = context;
		
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.cm_layout_custview_supercmpickerview, this);

		valuetextView = (TextView)findViewById(R.id.custview_id_supercmpicker_inputtext);
		valuetextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				selectSuperCustomer();
			}
		});

		imgView = (ImageView)findViewById(R.id.custview_id_supercmpicker_img);
		imgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!isDelete) {
					selectSuperCustomer();
				} else {
					setValue("");
					setDisplayValue("");
				}
			}
		});
		
		textView = (TextView)findViewById(R.id.custview_id_supercmpicker_label);
	}

	@Override
	public void setValue(String v) {
		mValue = v;
	}

	@Override
	public String getValue() {
		return mValue;
	}

	@Override
	public void setDisplayValue(String v) {
		// Null or empty input shows the hint text in a lighter grey with the select icon; any
		// other text is shown with the delete icon.
		if (v != null && v.length() > 0) {
			isDelete = true;
			imgView.setImageResource(R.drawable.cm_customview_right_delete);
			valuetextView.setText(v);
			valuetextView.setTextColor(Color.rgb(119, 119, 119));
		} else {
			isDelete = false;
			imgView.setImageResource(R.drawable.cm_customview_right_select);
			valuetextView.setText(mContext.getString(R.string.cm_str_hint_customselectvalue));
			valuetextView.setTextColor(Color.rgb(187, 187, 187));
		}
	}

	@Override
	public String getDisplayValue() {
		String displayvalue = valuetextView.getText().toString();
		// The hint text counts as no selection, so a field showing the hint reports an empty
		// string.
		if (mContext.getString(R.string.cm_str_hint_customselectvalue).equals(displayvalue)) {
			displayvalue = "";
		}
		return displayvalue;
	}
	
	@Override
	public void setLabel(String label) {
		textView.setText(label);
	}

	@Override
	public String getLabel() {
		return textView.getText().toString();
	}
	
	@Override
	public void setEdit(boolean isedit) {
		isEdit = isedit;
		valuetextView.setEnabled(isedit);
		valuetextView.setFocusable(isedit);
		// Read-only mode blanks a hint left on screen and hides the icon, so neither picking nor
		// clearing can be reached; passing true later does not show the icon again.
		if (!isedit) {
			String displayvalue = valuetextView.getText().toString();
			if (mContext.getString(R.string.cm_str_hint_customselectvalue).equals(displayvalue)) {
				valuetextView.setText(null);
			}
			imgView.setVisibility(View.GONE);
			textView.setTextColor(Color.rgb(0, 0, 0));
		}
	}

	@Override
	public boolean getEdit() {
		return isEdit;
	}
	
	@Override
	public void setViewIgnore(boolean viewignore) {
		if (viewignore) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	private void selectSuperCustomer() {

		// Does nothing unless the view was created with an Activity context, since the result has
		// to come back through startActivityForResult.
		if (mContext instanceof Activity) {

			String tag = "SupercmpickerView" + getCode();
			setTag(tag);

			Intent intent = new Intent(mContext, OfflineCmSelectActivity.class);

			// The host's tradeType, when present, is forwarded as superTradeType; other hosts send
			// none.
			if (mContext instanceof CMCustomerBasicInfoEditActivity) {

				HashMap<String, String> jsonHashmap = ((CMCustomerBasicInfoEditActivity) mContext).jsonHashmap;
				if (jsonHashmap != null && jsonHashmap.get("tradeType") != null) {
					intent.putExtra("superTradeType", jsonHashmap.get("tradeType"));
				}
			} else if (mContext instanceof CMAddCustomerActivity) {

				HashMap<String, String> jsonHashmap = ((CMAddCustomerActivity) mContext).jsonHashmap;
				if (jsonHashmap != null && jsonHashmap.get("tradeType") != null) {
					intent.putExtra("superTradeType", jsonHashmap.get("tradeType"));
				}
			}

			intent.putExtra("jsonStr", "{}");
			intent.putExtra("code", tag);

			((Activity) mContext).startActivityForResult(intent, CMConfig.CM_REQUEST_CUSTOMVIEW_SUPERCMPICKER);
		}
	}
	
	@Override
	public void setMustinput(String m) {
		super.setMustinput(m);
		if ("1".equals(m)) {
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}

}
