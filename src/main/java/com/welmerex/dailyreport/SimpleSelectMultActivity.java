/*
 * Shows a full-screen, scrollable list of the items passed in the intent, each row with a check
 * box, and returns the checked items to the caller. onCreate reads the extras and calls init,
 * which wires the confirm button and builds one row per item through the initOne overloads.
 * Tapping a row toggles its check box, and onCheckedChanged then updates mSelectedList and
 * relabels the confirm button. Items whose id is in the "selected" extra start checked, and that
 * goes through the same listener, so they are counted too.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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
import com.welmerex.imobii.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleSelectMultActivity extends Activity  implements OnClickListener,OnCheckedChangeListener{
	private List<BaseInterface> list;
	private LinearLayout ll;
	/**
	 * Ids to show pre-checked, read from the "selected" extra and matched with contains against
	 * each item's getId().
	 */
	private List<String> mSelected;
	/**
	 * Items currently checked, in the order they were checked; sent back as the "data" extra.
	 */
	private List<BaseInterface> mSelectedList = new ArrayList<BaseInterface>();
	private Button mBtnOk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simple_select_mult_activity);
		// Both extras fall back to empty lists, so init and the listeners can use them without
		// null checks.
		if(getIntent().getSerializableExtra("selected")!=null){
			mSelected = (List<String>) getIntent().getSerializableExtra("selected");
		}
		if(mSelected==null){
			mSelected = new ArrayList<String>();
		}
		if(getIntent().getSerializableExtra("list")!=null){
			list = (List<BaseInterface>) getIntent().getSerializableExtra("list");
		}
		if(list==null){
			list = new ArrayList<BaseInterface>();
		}
		setHeadTitleContent(getIntent().getStringExtra("title"));
		init();
	}

	private void setHeadTitleContent(String content) {
		TextView mTvHeadTitle = (TextView) findViewById(R.id.cuslogin_header_title);
		if (mTvHeadTitle != null) {
			mTvHeadTitle.setText(content);
		}
	}

	/**
	 * Finishes on the header's left view without calling setResult, so the caller gets
	 * RESULT_CANCELED; other ids do nothing.
	 */
	public void HeadOnClick(View v) {
		switch (v.getId()) {
		case R.id.cuslogin_header_left: {
			finish();
		}
			break;

		default:
			break;
		}
	}
	private void init() {
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("data", (Serializable) mSelectedList);
				// A non-zero result key on the first item becomes the result code; with an empty
				// list or a key of 0, RESULT_OK is used.
				if (!list.isEmpty() && list.get(0).getResultKey() != 0) {
					setResult(list.get(0).getResultKey(), intent);
				} else {
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		ScrollView contentView = new ScrollView(this);
		contentView.setHorizontalFadingEdgeEnabled(false);
		
		// These params are built once and shared by every row: 50dp rows, 0.4dp dividers, a text
		// view that takes the spare width through weight 1, and a 20dp square check box.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50));
		lpDivier = new LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dip2px(this, 0.4f));
		lpTitleDivier = new LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dip2px(this, 1));
		lpChildTextView = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lpChildCheckBox = new LayoutParams(Utils.dip2px(this, 20),
				Utils.dip2px(this, 20));
		ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		lpChildTextView.weight = 1;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ll.addView(initOne(list.get(i).toString(), list.get(i)), lp);
				View divier = new View(this);
				divier.setBackgroundColor(Color.parseColor("#B6B6B6"));
				ll.addView(divier, lpDivier);
			}
		} else {
			Toast.makeText(this, "没有可以选择的信息!", Toast.LENGTH_SHORT).show();
		}
		contentView.addView(ll);
		
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.container);
		contentLayout.addView(contentView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

	}
	StateListDrawable sld;
	LayoutParams lp;
	LayoutParams lpChildTextView;
	LayoutParams lpChildCheckBox;
	LayoutParams lpDivier;
	LayoutParams lpTitleDivier;
	/**
	 * All overloads end in the five-argument version; the shorter ones default to showing the
	 * check box and to this activity as both listeners.
	 */
	private LinearLayout initOne(String text, BaseInterface bi) {
		return initOne(text, bi, this, this);
	}

	private LinearLayout initOne(String text, BaseInterface bi,
			boolean isShowCheckBox) {
		return initOne(text, bi, isShowCheckBox, this, this);
	}

	private LinearLayout initOne(String text, BaseInterface bi,
			OnClickListener listener, OnCheckedChangeListener cListener) {
		return initOne(text, bi, true, listener, cListener);
	}

	private LinearLayout initOne(String text, BaseInterface bi,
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
		llChild.setPadding(Utils.dip2px(this, 20), 0, Utils.dip2px(this, 20), 0);
		// The row and its check box are both tagged with the item, so onCheckedChanged can read it
		// from the check box.
		llChild.setTag(bi);
		TextView tv = new TextView(this);
		tv.setTextColor(Color.parseColor("#1a1a1a"));
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTextSize(17);
		tv.setSingleLine(true);
		tv.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		tv.setText(text);
		llChild.addView(tv, lpChildTextView);
		if (isShowCheckBox) {
			CheckBox checkBox = new CheckBox(this, null,R.attr.dailyCheckboxStyle);
			// The check box ignores direct taps; the row's click listener toggles it instead, so
			// the whole row is the hit area.
			checkBox.setClickable(false);
			checkBox.setBackgroundColor(Color.TRANSPARENT);
			checkBox.setOnCheckedChangeListener(cListener);
			checkBox.setTag(bi);
			// The checked listener is already set, so this pre-check calls onCheckedChanged, which
			// adds the item to mSelectedList and updates the button; ll and mBtnOk are assigned in
			// init before any row is built.
			if (mSelected.contains(bi.getId())) {
				checkBox.setChecked(true);
			}
			llChild.addView(checkBox, lpChildCheckBox);
		}
		return llChild;
	}

	@Override
	public void onClick(View v) {
		// Child 0 is the text view and child 1 the check box, so this works only for rows built
		// with the check box shown.
		CheckBox cb = (CheckBox) ((LinearLayout) v).getChildAt(1);
		cb.setChecked(!cb.isChecked());
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mSelectedList.add((BaseInterface) buttonView.getTag());
		} else {
			// remove drops the first element equal to the tag, as decided by BaseInterface's
			// equals.
			mSelectedList.remove((BaseInterface) buttonView.getTag());
		}
		boolean isCheckAll = true;
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (ll.getChildAt(i).getTag() != null) {
				CheckBox cbChild = (CheckBox) ((LinearLayout) ll.getChildAt(i))
						.getChildAt(1);
				if (isCheckAll && cbChild.isChecked()) {
					isCheckAll = true;
				} else {
					isCheckAll = false;
				}
			}
		}

		// With nothing checked, the button shows the plain label in grey; otherwise it appends the
		// count on the active background, so three checked items give a label ending in "(3)".
		if (mSelectedList.size() == 0) {
			mBtnOk.setText("确定");
			mBtnOk.setTextColor(Color.parseColor("#999999"));
			mBtnOk.setBackgroundResource(R.drawable.daily_btn_no_data);
		} else {
			mBtnOk.setText("确定(" + mSelectedList.size() + ")");
			mBtnOk.setTextColor(Color.WHITE);
			mBtnOk.setBackgroundResource(R.drawable.daily_btn_ok);
		}
	}
}
