/*
 * Multi-select field that builds one checkbox per '#'-separated option. It reports the texts of
 * the checked boxes joined by '#'. setValue only records which texts should be checked, and
 * setSelectItem applies those texts as it creates the boxes. After that, getValue reads the boxes
 * themselves, so the user's changes show up. The edit flag is stored so that boxes created later
 * get the same enabled state as those already built.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

/**
 * @Description: 多选框。选项与值都以 '#' 分隔，值为勾选项的文字，如 "A#C"。
 * setValue 须在 setSelectItem 之前调用，选项才会显示为已勾选。
 */
public class CheckboxTextView extends CMCustomView {

	private Context mContext;
	/**
	 * Texts wanted as checked, taken from setValue. They are consulted only while setSelectItem
	 * creates boxes.
	 */
	private ArrayList<String> values = new ArrayList<String>();
	private boolean isEdit = true;
	private LinearLayout llayout;
	private TextView textView;
	private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();

	public CheckboxTextView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cm_layout_custview_checkboxview, this);

		llayout = (LinearLayout) findViewById(R.id.custview_id_checkboxview_llayout);
		textView = (TextView) findViewById(R.id.custview_id_checkboxview_label);
	}

	@Override
	public void setValue(String v) {
		// A fresh list ensures selections from an earlier value do not carry over.
		values = new ArrayList<String>();
		Utils.splitStr(v, '#', values);
	}

	@Override
	public String getValue() {
		// Example: boxes A, B and C with A and C checked give "A#C"; no checked box gives "".
		StringBuilder sb = new StringBuilder();
		for (CheckBox checkBox : checkBoxes) {
			if (checkBox.isChecked()) {
				if (sb.length() > 0) {
					sb.append('#');
				}
				sb.append(checkBox.getText());
			}
		}
		return sb.toString();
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
		// Boxes that already exist are updated here; boxes made later read isEdit when they are
		// created.
		for (CheckBox checkBox : checkBoxes) {
			checkBox.setEnabled(isedit);
		}
		if (!isedit) {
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

	/**
	 * 选项以 '#' 分隔，每项一个复选框，项间加分隔线。
	 */
	public void setSelectItem(String selStr) {
		ArrayList<String> segms = new ArrayList<String>();
		Utils.splitStr(selStr, '#', segms);
		for (int i = 0; i < segms.size(); i++) {
			CheckBox checkBox = new CheckBox(mContext);
			checkBox.setText(segms.get(i));
			checkBox.setTextColor(Color.rgb(119, 119, 119));
			checkBox.setPadding(Utils.getRealPixel(25), Utils.getRealPixel(16), 0, Utils.getRealPixel(16));
			checkBox.setButtonDrawable(R.drawable.cm_custview_radiobutton_selector);
			// Example: value "A#C" with options "A#B#C" checks A and C. Matching is by exact text.
			checkBox.setChecked(values.contains(segms.get(i)));
			checkBox.setEnabled(isEdit);
			llayout.addView(checkBox);
			checkBoxes.add(checkBox);
			// Separators go only between options, so three options get two lines.
			if (i != segms.size() - 1) {
				View vlineView = new View(mContext);
				vlineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				vlineView.setBackgroundColor(Color.rgb(232, 232, 232));
				llayout.addView(vlineView);
			}
		}
	}

	@Override
	public void setMustinput(String m) {
		super.setMustinput(m);
		// A required field shows its label in orange.
		if ("1".equals(m)) {
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
}
