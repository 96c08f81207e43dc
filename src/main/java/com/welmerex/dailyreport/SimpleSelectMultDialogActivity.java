/*
 * Shows a 200x450dp list of the items from the "list" extra, with a select-all title row on top, a
 * check box per item and a confirm row at the bottom. Item rows use this activity as their click
 * and checked listener. The title row has its own pair of listeners, coordinated with
 * onCheckedChanged through isTitleClick. onCheckedChanged updates mSelectedList and sets the title
 * check box to match whether every item is checked. The confirm row returns mSelectedList to the
 * caller, and a touch that starts outside the window backs out of the activity.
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
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.dailyreport.model.BaseInterface;
import com.welmerex.gaea.client.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleSelectMultDialogActivity extends Activity  implements OnClickListener,OnCheckedChangeListener{
	private List<BaseInterface> list;
	private LinearLayout ll;
	/**
	 * Whether the last ACTION_DOWN fell inside the window; it starts false.
	 */
	private boolean isInDecorView_Down = false;
	private List<BaseInterface> mSelectedList = new ArrayList<BaseInterface>();
	/**
	 * Set only by a tap on the title row, so its checked listener can tell that tap apart from the
	 * programmatic sync done at the end of onCheckedChanged.
	 */
	private boolean isTitleClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getSerializableExtra("list")!=null){
			list = (List<BaseInterface>) getIntent().getSerializableExtra("list");
		}
		init();
	}

	private void init() {
		ScrollView contentView = new ScrollView(this);
		contentView.setHorizontalFadingEdgeEnabled(false);
		
		lp = new LayoutParams(Utils.dip2px(this, 200), Utils.dip2px(this, 50));
		lpDivier = new LayoutParams(Utils.dip2px(this, 200),
				Utils.dip2px(this, 0.4f));
		lpTitleDivier = new LayoutParams(Utils.dip2px(this, 200),
				Utils.dip2px(this, 1));
		lpChild = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lpChild1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ll = new LinearLayout(this);
		ll.setBackgroundColor(Color.WHITE);
		ll.setOrientation(LinearLayout.VERTICAL);
		lpChild.weight = 1;
		if (list != null) {
			// Title row: toggles all item check boxes at once
			ll.addView(initOne("请选择","title",new OnClickListener() {
				@Override
				public void onClick(View v) {
					isTitleClick = true;
                    CheckBox cb = (CheckBox) ((LinearLayout) v).getChildAt(1);
                    cb.setChecked(!cb.isChecked());
				}
			},new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isTitleClick) {
						// The flag is cleared before the loop because each item change calls
						// onCheckedChanged, which sets the title box to the interim all-checked
						// state; with the flag already false, that does not restart this bulk
						// toggle. With three items, checking all of them briefly unchecks the
						// title box after the first item, keeps it unchecked after the second, and
						// checks it again after the third.
						isTitleClick = false;
						for (int i = 0; i < ll.getChildCount(); i++) {
							// Dividers carry no tag and are skipped; "btn_ok" marks the confirm
							// row, which has no check box.
							if (ll.getChildAt(i).getTag() != null
									&& !"title".equals(ll.getChildAt(i).getTag()
											.toString())
									&& !"btn_ok".equals(ll.getChildAt(i)
											.getTag().toString())) {
								CheckBox cbChild = (CheckBox) ((LinearLayout) ll
										.getChildAt(i)).getChildAt(1);
								cbChild.setChecked(isChecked);
							}
						}
					}
				}
			}), lp);
			View divierTitle = new View(this);
			divierTitle.setBackgroundColor(Color.parseColor("#B6B6B6"));
			ll.addView(divierTitle, lpTitleDivier);
			for (int i = 0; i < list.size(); i++) {
				ll.addView(initOne(list.get(i).toString(), list.get(i)), lp);
				View divier = new View(this);
				divier.setBackgroundColor(Color.parseColor("#B6B6B6"));
				ll.addView(divier, lpDivier);
			}
			// The confirm row exists only when the list is non-empty, so list.get(0) in its
			// handler always has an element.
			if(list.size()>0){
				ll.addView(initOne("确定", "btn_ok",false,new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("data", (Serializable) mSelectedList);
						// A non-zero result key on the first item is used as the result code;
						// otherwise RESULT_OK is used.
						if (list.get(0).getResultKey() != 0) {
							setResult(list.get(0).getResultKey(), intent);
						} else {
							setResult(RESULT_OK, intent);
						}
						finish();
					}
				}, null), lp);
			}
		} else {
			Toast.makeText(this, "没有可以选择的信息!", Toast.LENGTH_SHORT).show();
		}
		contentView.addView(ll);
		
		setContentView(contentView, new LayoutParams(
				Utils.dip2px(this, 200), Utils.dip2px(this, 450)));

	}
	StateListDrawable sld;
	LayoutParams lp;
	LayoutParams lpChild;
	LayoutParams lpChild1;
	LayoutParams lpDivier;
	LayoutParams lpTitleDivier;
	/**
	 * All overloads end in the five-argument version. The two taking a BaseInterface use this
	 * activity as both listeners, while the Object ones let the title and confirm rows pass string
	 * tags and their own listeners.
	 */
	private LinearLayout initOne(String text, BaseInterface bi) {
		return initOne(text, bi, this, this);
	}

	private LinearLayout initOne(String text, BaseInterface bi,
			boolean isShowCheckBox) {
		return initOne(text, bi, isShowCheckBox, this, this);
	}

	private LinearLayout initOne(String text, Object bi,
			OnClickListener listener, OnCheckedChangeListener cListener) {
		return initOne(text, bi, true, listener, cListener);
	}

	private LinearLayout initOne(String text, Object bi,
			boolean isShowCheckBox, OnClickListener listener,
			OnCheckedChangeListener cListener) {
		sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Color.parseColor("#EEEEEE")));
		sld.addState(new int[] { -android.R.attr.state_pressed },
				new ColorDrawable(Color.WHITE));

		LinearLayout llChild = new LinearLayout(this);
		llChild.setOrientation(LinearLayout.HORIZONTAL);
		llChild.setBackgroundDrawable(sld);
		llChild.setOnClickListener(listener);
		llChild.setTag(bi);
		TextView tv = new TextView(this);
		// Rows use centred grey 14sp text that fills the width through weight 1, with the check
		// box at its natural width on the right.
		tv.setTextColor(Color.parseColor("#838383"));
		tv.setTextSize(14);
		tv.setSingleLine(true);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		llChild.addView(tv, lpChild);
		if (isShowCheckBox) {
			// Check boxes start unchecked, since no pre-selected ids are read here.
			CheckBox checkBox = new CheckBox(this);
			// Not clickable, so taps land on the row, whose listener toggles the box.
			checkBox.setClickable(false);
			checkBox.setOnCheckedChangeListener(cListener);
			checkBox.setTag(bi);
			llChild.addView(checkBox, lpChild1);
		}
		return llChild;
	}

	@Override
	public void onClick(View v) {
		// Child 1 is the check box; the confirm row has none and uses its own click listener
		// instead.
		CheckBox cb = (CheckBox) ((LinearLayout) v).getChildAt(1);
		cb.setChecked(!cb.isChecked());
	}

	// Closes the dialog when a touch starts outside the window
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only ACTION_DOWN updates the flag, so the move and up events of the same gesture
			// reuse it and also call onBackPressed.
			isInDecorView_Down = Utils.isInView(this.getWindow()
					.getDecorView(), event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			break;

		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		if (!isInDecorView_Down) {
			onBackPressed();
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The tag is the item set in initOne, because only item rows use this listener.
			mSelectedList.add((BaseInterface) buttonView.getTag());
		} else {
			mSelectedList.remove((BaseInterface) buttonView.getTag());
		}
		boolean isCheckAll = true;
		// isCheckAll stays true only if the box in every item row is checked, skipping the title,
		// confirm and divider rows.
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (ll.getChildAt(i).getTag() != null
					&& !"title".equals(ll.getChildAt(i).getTag().toString())
					&& !"btn_ok".equals(ll.getChildAt(i).getTag().toString())) {
				CheckBox cbChild = (CheckBox) ((LinearLayout) ll.getChildAt(i))
						.getChildAt(1);
				if (isCheckAll && cbChild.isChecked()) {
					isCheckAll = true;
				} else {
					isCheckAll = false;
				}
			}
		}

		for (int i = 0; i < ll.getChildCount(); i++) {
			if (ll.getChildAt(i).getTag() != null
					&& "title".equals(ll.getChildAt(i).getTag().toString())) {
				CheckBox cbChild = (CheckBox) ((LinearLayout) ll.getChildAt(i))
						.getChildAt(1);
				// Setting the title box here does not cascade to the items because isTitleClick is
				// false; for example, with two of three items checked, the title box is cleared.
				cbChild.setChecked(isCheckAll);
				break;
			}
		}

	}
}
