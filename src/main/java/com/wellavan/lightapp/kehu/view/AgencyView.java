/*
 * Customer multi-select form field that keeps selected ids and names as two parallel lists.
 * Callers exchange them as comma-joined strings through setValue/getValue and
 * setDisplayValue/getDisplayValue, or fill both together with setData. showView rebuilds the
 * visible part: up to three removable AgencyItemView rows, a "more" link when the list is longer,
 * and a picker row whose text and icon depend on edit mode. Tapping the picker or "more" starts an
 * activity for result with the current ids as JSON, and a row's delete callback removes the
 * matching entry from both lists and redraws.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.CMAllSelectAgencyActivity;
import com.wellavan.lightapp.kehu.OfflineCmSelectMultiModeActivity;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class AgencyView extends CMCustomView implements AgencyItemInterface {
	private Context mContext;
	private RelativeLayout relay_select;
	private TextView valuetextView;
	private ImageView imgView;
	private TextView textView;
	private LinearLayout lay_more;
	private LinearLayout lay_content;
	/**
	 * Selected customer ids; index i matches index i of mDislpayValues, which deleteItem relies
	 * on.
	 */
	private ArrayList<String> mValues;
	private ArrayList<String> mDislpayValues;
	/**
	 * Read by showView and passed to the full-list activity; starts true, so a new field is
	 * editable.
	 */
	private boolean isEdit = true;

	public AgencyView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		final LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.cm_layout_custview_agencyview, this);

		relay_select = (RelativeLayout) findViewById(R.id.custview_id_agencypicker_relselect);

		valuetextView = (TextView) findViewById(R.id.custview_id_agencypicker_inputtext);
		valuetextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectAgency();
			}
		});

		imgView = (ImageView) findViewById(R.id.custview_id_agencypicker_img);
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectAgency();
			}
		});

		textView = (TextView) findViewById(R.id.custview_id_agencypicker_label);
		
		lay_more = (LinearLayout) findViewById(R.id.custview_id_agencypicker_more);
		lay_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAllSelectAgency();
			}
		});

		lay_content = (LinearLayout) findViewById(R.id.custview_id_agencypicker_content);
	}

	@Override
	public void setValue(final String code) {
		// Replaces the ids without redrawing, unlike setDisplayValue, so what is shown follows
		// only the names list.
		mValues = new ArrayList<String>();
		Utils.splitStr(code, ',', mValues);
	}

	@Override
	public String getValue() {
		StringBuffer sBuffer = new StringBuffer();
		// A null list yields an empty string. Example: ids [a, b] build "a,b," and the trailing
		// comma is dropped, giving "a,b".
		for (int i = 0; mValues != null && i < mValues.size(); i++) {
			sBuffer.append(mValues.get(i));
			sBuffer.append(",");
		}
		String result = sBuffer.toString();
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	@Override
	public void setDisplayValue(final String dispValue) {
		mDislpayValues = new ArrayList<String>();
		Utils.splitStr(dispValue, ',', mDislpayValues);
		// Redraws from the new names; showView needs this list to be non-null.
		showView();
	}

	@Override
	public String getDisplayValue() {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; mDislpayValues != null && i < mDislpayValues.size(); i++) {
			sBuffer.append(mDislpayValues.get(i));
			sBuffer.append(",");
		}
		String result = sBuffer.toString();
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	@Override
	public void setLabel(final String label) {
		textView.setText(label);
	}

	@Override
	public String getLabel() {
		return textView.getText().toString();
	}

	@Override
	public void setEdit(boolean isedit) {
		this.isEdit = isedit;
		// Only the picker text view changes here; the rows and picker layout take the new mode on
		// the next showView.
		valuetextView.setEnabled(isedit);
		valuetextView.setFocusable(isedit);
	}

	@Override
	public boolean getEdit() {
		return isEdit;
	}

	@Override
	public void setViewIgnore(final boolean viewignore) {
		if (viewignore) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}
	}

	private void selectAgency() {
		// Starting an activity for result needs an Activity, so with any other context the tap
		// does nothing.
		if (mContext instanceof Activity) {
			// The same string becomes this view's tag and the "code" extra, tying the returned
			// result to this field.
			String code = "AgencyView" + this.getCode();
			setTag(code);
			Intent it = new Intent(mContext,
					OfflineCmSelectMultiModeActivity.class);
			it.putExtra("superTradeType", "2");
			String jsonStr = "{}";
			// If building the JSON fails, the extra stays "{}".
			try {
				JSONObject json = new JSONObject();
				json.put("customerIds", getValue());
				jsonStr = json.toString();
			} catch (Exception e) {
			}
			it.putExtra("jsonStr", jsonStr);
			it.putExtra("code", code);

			((Activity) mContext).startActivityForResult(it, CMConfig.CM_REQUEST_CUSTOMVIEW_AGENCYPICKER);
			((Activity) mContext).overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	private void showAllSelectAgency() {
		if (mContext instanceof Activity) {
			String code = "AgencyView" + this.getCode();
			setTag(code);
			Intent it = new Intent(mContext, CMAllSelectAgencyActivity.class);
			String jsonStr = "{}";
			try {
				JSONObject json = new JSONObject();
				json.put("customerIds", getValue());
				jsonStr = json.toString();
			} catch (Exception e) {
			}
			it.putExtra("jsonStr", jsonStr);
			it.putExtra("code", code);
			// Unlike the picker intent, this one also carries the edit flag; both use the same
			// request code.
			it.putExtra("isedit", isEdit);

			((Activity) mContext).startActivityForResult(it, CMConfig.CM_REQUEST_CUSTOMVIEW_AGENCYPICKER);
			((Activity) mContext).overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
	
	@Override
	public void setMustinput(final String mustinput) {
		super.setMustinput(mustinput);
		// Any other value leaves the label colour unchanged; in read-only mode showView later
		// resets it to black.
		if ("1".equals(mustinput)) {
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
	
	public void setData(ArrayList<CMCustomerInfo> selectCustomerInfos) {
		int sz = selectCustomerInfos.size();
		// Both lists are rebuilt from the same objects, so ids and names stay index-aligned.
		mValues = new ArrayList<String>(sz);
		mDislpayValues = new ArrayList<String>(sz);
		for (int i = 0; i < sz; i++) {
			CMCustomerInfo tempCustomers = selectCustomerInfos.get(i);
			mValues.add(i, tempCustomers.id);
			mDislpayValues.add(i, tempCustomers.name);
		}

		showView();
	}
	
	public void showView() {
		lay_content.removeAllViews();
		// Example: five names give rows for the first three plus the "more" link; three or fewer
		// give all rows and hide the link.
		int sz = mDislpayValues.size();
		if (sz > 0) {
			if (sz > 3) {
				lay_more.setVisibility(View.VISIBLE);
				sz = 3;
			} else {
				lay_more.setVisibility(View.GONE);
			}
			for (int i = 0; i < sz; i++) {
				AgencyItemView agencyItem = new AgencyItemView(mContext, null);
				agencyItem.setText(mDislpayValues.get(i));
				agencyItem.setEdit(isEdit);
				agencyItem.setDeleteListener(AgencyView.this);
				lay_content.addView(agencyItem);
			}
			// With items present, the picker row only offers adding more, so its icon is hidden;
			// in read-only mode the row is removed from view entirely.
			if (isEdit) {
				valuetextView.setText(mContext.getString(R.string.cm_str_hint_customaddvalue));
				imgView.setVisibility(View.GONE);
				relay_select.setVisibility(View.VISIBLE);
			} else {
				relay_select.setVisibility(View.GONE);
				textView.setTextColor(Color.rgb(0, 0, 0));
			}
		} else {
			// With no items, the picker row stays visible even in read-only mode, with its text
			// cleared.
			lay_more.setVisibility(View.GONE);
			relay_select.setVisibility(View.VISIBLE);
			if (isEdit) {
				valuetextView.setText(mContext.getString(R.string.cm_str_hint_customselectvalue));
				imgView.setVisibility(View.VISIBLE);
			} else {
				valuetextView.setText(null);
				imgView.setVisibility(View.GONE);
				textView.setTextColor(Color.rgb(0, 0, 0));
			}
		}
	}

	@Override
	public void deleteItem(View v) {
		// Rows are added in list order from index 0, so a row's child index equals its list index
		// even when only three of a longer list are shown.
		int position = lay_content.indexOfChild(v);
		mValues.remove(position);
		mDislpayValues.remove(position);
		// Rebuilding re-creates every row, so row indices stay in step with the lists after the
		// removal.
		showView();
	}

}
