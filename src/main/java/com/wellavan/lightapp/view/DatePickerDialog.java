/*
 * Activity used as a dialog that lets the user pick a date and returns it as a result. It reads
 * optional year, month and day extras to preset the picker. The month in the extras is 1-based and
 * is converted to the 0-based month DatePicker uses, then converted back on return. OK finishes
 * with RESULT_OK and the date; cancel, or a touch-down outside the window, finishes without
 * setting a result.
 */
package com.wellavan.lightapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;

import com.welmerex.imobii.client.R;

public class DatePickerDialog extends Activity {

	private DatePicker datePicker1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datepicker_avtivity);
		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
		int year = getIntent().getIntExtra("year", -1);
		int month = getIntent().getIntExtra("month", -1);
		int day = getIntent().getIntExtra("day", -1);
		// -1 marks a missing extra; all three must be present, or else the picker keeps its own
		// default date.
		if (year != -1 && month != -1 && day != -1) {
			datePicker1.init(year, month - 1, day, null);
		}

	}

	/**
	 * Public with a single View parameter, the signature a layout onClick attribute calls; clicks
	 * from other view ids are ignored.
	 */
	public void SelectTimeOnClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnOk:
			intent.putExtra("year", datePicker1.getYear());
			intent.putExtra("month", datePicker1.getMonth() + 1);
			intent.putExtra("day", datePicker1.getDayOfMonth());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btnCancel:
			finish();
			break;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	     /**
	      * 当手指按下的（ACTION_DOWN）的时候
	      */
	    if (event.getAction() == MotionEvent.ACTION_DOWN){
	    	/**
	         * 点击在窗口范围之外时关闭
	         */
	        if (isOutOfBounds(this,event)){
	        	finish();
	            return true;
	        }
	        
	    }

	    return super.onTouchEvent(event);
	}

	/**
	 * 判断点击的事件是否超出我们的dialog的范围
	 * @param context
	 * @param event
	 * @return
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event){
	    final int x = (int) event.getX();
	    final int y = (int) event.getY();
	    final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
	    final View decorView = context.getWindow().getDecorView();

	    // Coordinates are relative to the window. With a 600-pixel-wide decor view and a slop of
	    // 16, an x of 617 or -17 is outside, while 610 still counts as inside.
	    return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop))
	            || (y > (decorView.getHeight()+slop));
	}
}
