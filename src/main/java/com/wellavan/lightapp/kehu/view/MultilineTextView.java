/*
 * Multi-line text field whose value is the edit text's content. Every text change is passed
 * through CMUtil.filterText and written back when the filter altered it. An optional maximum
 * length is set through setMaxlen. Leaving edit mode disables the field, removes focusability and
 * the hint, and turns the label black.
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
 * @Description: 多行文本框
 */
public class MultilineTextView extends CMCustomView {

	private TextView textView;
	private EditText edittextView;
	private boolean isEdit = true;

	public MultilineTextView(Context context, AttributeSet attr) {
		super(context, attr);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cm_layout_custview_multilinetextview, this);

		edittextView = (EditText) findViewById(R.id.custview_id_multitv_inputtext);
		edittextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 与单行文本框相同：去掉引号、& 和反斜杠
				String u = edittextView.getText().toString();
				// When filtering changes nothing, nothing is rewritten, which ends the loop
				// started by setText below.
				String t = CMUtil.filterText(u);
				if (!u.equals(t)) {
					// setText runs this listener again. On that pass the text is already filtered,
					// so it does not recurse further.
					edittextView.setText(t);
					// The cursor is put at the end, because setText would otherwise reset it.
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
		textView = (TextView) findViewById(R.id.custview_id_multitv_label);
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
	public String getLabel() {
		return textView.getText().toString();
	}

	@Override
	public void setMaxlen(String len) {
		// A length that is empty, zero or not a number leaves the field unlimited.
		int l = Utils.parseToInt(len, 0);
		if (l > 0) {
			// setFilters replaces every filter the field had, so this length filter becomes the
			// only one.
			edittextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(l) });
		}
	}

	@Override
	public void setEdit(boolean isedit) {
		isEdit = isedit;
		edittextView.setEnabled(isedit);
		// Removing focusability keeps a read-only field from taking focus or raising the keyboard.
		edittextView.setFocusable(isedit);
		if (!isedit) {
			edittextView.setHint(null);
			textView.setTextColor(Color.rgb(0, 0, 0));
		}
	}

	@Override
	public boolean getEdit() {
		return isEdit;
	}

	@Override
	public void setViewIgnore(boolean viewignore) {
		setVisibility(viewignore ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setMustinput(String m) {
		super.setMustinput(m);
		if ("1".equals(m)) {
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
}
