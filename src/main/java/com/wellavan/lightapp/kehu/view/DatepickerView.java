/*
 * Date field whose value is the text shown, in yyyy-MM-dd form. A tap opens a DatePickerDialog
 * only in edit mode. The dialog starts at the parsed current value, or at today when parsing
 * fails, and the chosen date is formatted back with the same pattern. setValue stores any string
 * unchecked.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @Description: 日历框，值为 yyyy-MM-dd。点击输入框弹出日期选择，默认为已有日期或今天。
 */
public class DatepickerView extends CMCustomView {

	private Context mContext;
	private TextView textView;
	private TextView valuetextView;
	private boolean isEdit = true;
	/**
	 * One formatter serves both parsing the current value and formatting the chosen date, so both
	 * use the same pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public DatepickerView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cm_layout_custview_datepickerview, this);

		textView = (TextView) findViewById(R.id.custview_id_datepicker_label);
		valuetextView = (TextView) findViewById(R.id.custview_id_datepicker_inputtext);
		valuetextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text view is also disabled when not editable, so this check is a second
				// guard.
				if (isEdit) {
					showDatePicker();
				}
			}
		});
	}

	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		try {
			// An empty or badly formed value throws, leaving the calendar at today. The formatter
			// is lenient by default, so an out-of-range day rolls into the next month instead of
			// failing.
			calendar.setTime(format.parse(getValue()));
		} catch (Exception e) {
			// 无值或格式不符时用今天
		}
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				// monthOfYear is zero-based like Calendar.MONTH, so it is passed through
				// unchanged. The time of day stays current but is never formatted.
				c.set(year, monthOfYear, dayOfMonth);
				setValue(format.format(c.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void setValue(String v) {
		valuetextView.setText(v);
	}

	@Override
	public String getValue() {
		return valuetextView.getText().toString();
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
		if (!isedit) {
			// The hint is cleared so a read-only empty field shows nothing.
			valuetextView.setHint(null);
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
