/*
 * Shows the items of the serialized "list" extra as a dialog-like column of buttons and returns
 * the one tapped. init builds one button per item, tagged with that item, with thin dividers
 * between them. onClick sends the tag back under "data", using the item's getResultKey() as the
 * result code, or RESULT_OK when that key is 0. A touch gesture that starts outside the window's
 * decor view closes the screen through onBackPressed.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welmerex.dailyreport.model.BaseInterface;
import com.welmerex.gaea.client.util.Utils;

import java.util.List;

/**
 * 下拉列表,使用对话框的样式的activity
 */
public class SimpleSelectActivity extends Activity implements View.OnClickListener{

	private List<BaseInterface> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, list stays null and init shows a toast over an empty layout.
		if (getIntent().getSerializableExtra("list") != null) {
			list = (List<BaseInterface>) getIntent().getSerializableExtra("list");
		}
		init();
	}

	private void init() {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(Color.WHITE));
		sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#EEEEEE")));
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(Color.WHITE);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dip2px(this, 200), Utils.dip2px(this, 50));
		LinearLayout.LayoutParams lpDivier = new LinearLayout.LayoutParams(Utils.dip2px(this, 200),  Utils.dip2px(this, 0.4f));
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Button tv = new Button(this);
				tv.setTextColor(Color.parseColor("#838383"));
				// Each button gets its own mutated copy of the state drawable, so pressed states
				// are not shared between buttons.
				tv.setBackgroundDrawable(sld.getConstantState().newDrawable().mutate());
				tv.setTextSize(14);
				tv.setGravity(Gravity.CENTER);
				tv.setOnClickListener(this);
				tv.setText(list.get(i).toString());
				tv.setTag(list.get(i));
				ll.addView(tv, lp);
				// Dividers go only between buttons: three items give two dividers.
				if (i != list.size()-1) {
					View divier = new View(this);
					divier.setBackgroundColor(Color.parseColor("#B6B6B6"));
					ll.addView(divier, lpDivier);
				}
			}
		} else {
			Toast.makeText(this, "没有可以选择的信息!", Toast.LENGTH_SHORT).show();
		}
		setContentView(ll);
	}

	@Override
	public void onClick(View v) { 
		Intent data = new Intent();
		data.putExtra("data", (BaseInterface)v.getTag());
		if (((BaseInterface) v.getTag()).getResultKey() != 0) {
			setResult(((BaseInterface) v.getTag()).getResultKey(), data);
		}else{
			setResult(RESULT_OK, data);
		}
		finish();
	}

	/**
	 * Set on each ACTION_DOWN and kept for the rest of that gesture.
	 */
	private boolean isInDecorView_Down = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isInDecorView_Down = Utils.isInView(getWindow().getDecorView(),event.getX(), event.getY());
				break;
		}
		// Every event of a gesture that began outside the decor view calls onBackPressed.
		if(!isInDecorView_Down)
			onBackPressed();
		return super.onTouchEvent(event);
	}
}
