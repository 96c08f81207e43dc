/*
 * Form field for a labelled number entry: it inflates a layout holding a label TextView and an
 * EditText, and reads and writes the value straight from the EditText text. The inherited field
 * interface covers editability, visibility, maximum length and the colour of a required field's
 * label.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

/**
 * @Description: 数字文本框
 * 
 */

public class NumberTextView extends CMCustomView {
	
	private TextView textView;
	private EditText edittextView;
	/**
	 * Kept so getEdit reports the last state passed to setEdit; it starts as editable.
	 */
	private boolean isEdit = true;
	
	public NumberTextView(Context context, AttributeSet attr){
		super(context, attr);
		
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
		mInflater.inflate(R.layout.cm_layout_custview_numbertextview, this);
		
		edittextView = (EditText)findViewById(R.id.custview_id_numbertv_inputtext);
		textView = (TextView)findViewById(R.id.custview_id_numbertv_label);
	}
	
	@Override
	public void setValue(String v) {
		edittextView.setText(v);
	}
	
	@Override
	public String getValue() {
		return edittextView.getText().toString();
	}
	
	@Override
	public void setLabel(String label) {
		textView.setText(label);
	}
	@Override
	public String getLabel(){
		return textView.getText().toString();
	}
	
	@Override
	public void setMaxlen(String len) {
		// Only a positive length installs a filter, and that filter replaces every existing one on
		// the input: "11" limits input to 11 characters, while "0" leaves the filters as they are.
		int l = Utils.parseToInt(len, 0);
		if (l > 0) {
			InputFilter lf = new InputFilter.LengthFilter(l);
			edittextView.setFilters(new InputFilter[] { lf });
		}
	}
	
	@Override
	public void setEdit(boolean isedit) {
		isEdit = isedit;
		edittextView.setEnabled(isedit);
		edittextView.setFocusable(isedit);
		// Read-only mode drops the hint and lets a long stored value wrap so it shows in full;
		// re-enabling does not restore the hint or the label colour.
		if (!isedit) {
			edittextView.setHint(null);
			edittextView.setSingleLine(false);
			textView.setTextColor(Color.rgb(0, 0, 0));
		} else {
			edittextView.setSingleLine(true);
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
	
	@Override
	public void setMustinput(String m) {
		super.setMustinput(m);
		if ("1".equals(m)) {
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
	
}
