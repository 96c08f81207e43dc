/*
 * Form field that shows a label above a radio group whose options come from a '#'-separated
 * string. The selected value is held in a String field: the group's change listener copies the
 * checked button's text into it, and setValue only overwrites it without checking any button.
 * Preselection happens in setSelectItem, which checks the button whose text matches the stored
 * value, so setValue must run before setSelectItem for the choice to show.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

/**
 * @Description: 单选文本框
 * 
 */
public class RadioTextView extends CMCustomView {

	private Context mContext;
	/**
	 * Starts empty, so getValue returns an empty string until a button is checked or setValue is
	 * called.
	 */
	private String value = "";
	private boolean isEdit = true;
	private RadioGroup radioGroup;
	private TextView textView;
	
	public RadioTextView(Context context, AttributeSet attr) {
		super(context, attr);

		mContext = context;
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cm_layout_custview_radiobuttonview, this);

		radioGroup = (RadioGroup) findViewById(R.id.custview_id_radionview_radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// -1 arrives when the group is cleared; the last chosen text is then kept.
				if (checkedId != -1) {
					RadioButton radioBtn = (RadioButton)group.findViewById(checkedId);
					value = radioBtn.getText().toString();
				}
			}
		});
		
		textView = (TextView) findViewById(R.id.custview_id_radionview_label);
	}

	@Override
	public void setValue(String v) {
		value = v;
	}

	@Override
	public String getValue() {
		return value;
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
		// Also loops over divider views. Buttons added later by setSelectItem take the same state.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setEnabled(isedit);
		}
		if (!isedit) {
			textView.setTextColor(Color.rgb(0, 0, 0));
		}
	}
	
	@Override
	public boolean getEdit(){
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

	/**
	 * Appends buttons without removing earlier ones and puts a 1-pixel light divider between
	 * neighbours; "A#B#C" gives three buttons and two dividers, five children in all.
	 */
	public void setSelectItem(String selStr) {
		ArrayList<String> segms = new ArrayList<String>();
		Utils.splitStr(selStr, '#', segms);
		for (int i = 0; i < segms.size(); i++) {
			RadioButton radiobutton = new RadioButton(mContext);
			radiobutton.setText(segms.get(i));
			radiobutton.setTextColor(Color.rgb(119, 119, 119));
			radiobutton.setPadding(Utils.getRealPixel(25), Utils.getRealPixel(16), 0,
					Utils.getRealPixel(16));
			radiobutton.setButtonDrawable(R.drawable.cm_custview_radiobutton_selector);
			radiobutton.setEnabled(isEdit);
			radioGroup.addView(radiobutton);
			// The match against the stored value ignores case; checking the button after it has
			// joined the group fires the group listener, so value becomes the button's own text,
			// and "yes" turns into "Yes".
			if (segms.get(i).equalsIgnoreCase(value)) {
				radiobutton.setChecked(true);
			}
			// divider line between items
			if (i != segms.size() - 1) {
				View vlineView = new View(mContext);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				vlineView.setLayoutParams(lParams);
				vlineView.setBackgroundColor(Color.rgb(232, 232, 232));
				radioGroup.addView(vlineView);
			}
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
