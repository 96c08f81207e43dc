/*
 * Form field for a single line of labelled text whose input is passed through CMUtil.filterText on
 * every change. A TextWatcher set up in the constructor rewrites the EditText whenever the filter
 * alters its content, so text typed or set through setValue is filtered before getValue reads it
 * back. Editability, visibility, maximum length and required-field colouring follow the shared
 * field interface.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.util.CMUtil;

/**
 * @Description: 单行文本框
 * 
 */

public class SingleTextView extends CMCustomView {
	
	private TextView textView;
	private EditText edittextView;
	private boolean isEdit = true;
	
	public SingleTextView(Context context, AttributeSet attr){
		super(context, attr);
		
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
		mInflater.inflate(R.layout.cm_layout_custview_singletextview, this);
		
		edittextView = (EditText)findViewById(R.id.custview_id_singletv_inputtext);
		edittextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String u = edittextView.getText().toString();
				String t = CMUtil.filterText(u.toString());
				// When the filtered text differs it is written back; that setText fires this
				// watcher again, and the cycle ends once filterText returns the text unchanged.
				// The cursor is moved to the end because replacing the text resets the selection.
				if (!u.equals(t)) {
					edittextView.setText(t);
					edittextView.setSelection(t.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		textView = (TextView)findViewById(R.id.custview_id_singletv_label);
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
		int l = Utils.parseToInt(len, 0);
		// A length that does not come out positive leaves the filters untouched; a positive one
		// replaces all existing filters with a single length limit.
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
		// Only the string "1" marks the field as required and turns the label orange.
		if ("1".equals(m)) {
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
	
}
