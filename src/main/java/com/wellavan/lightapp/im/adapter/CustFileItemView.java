/*
 * A custom view for one step in the file picker's path bar. The constructor inflates a label and
 * an arrow icon into this layout. The caller sets the text, stores the step's index with
 * setPosition for later lookup, and hides the arrow, for example on the last step.
 */
package com.wellavan.lightapp.im.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

/**
 * 文件选择顶部路径栏中的一节：目录名加右侧箭头，记录自己在路径中的序号
 */
public class CustFileItemView extends LinearLayout {
	private TextView label;
	private ImageView icon;
	/**
	 * Holds whatever index the caller assigns; it starts at 0.
	 */
	private int position;

	public CustFileItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with attachToRoot true, so the label and icon become children of this view.
		LayoutInflater.from(context).inflate(R.layout.im_layout_custview_filetextview, this, true);
		label = (TextView) findViewById(R.id.im_custview_id_label);
		icon = (ImageView) findViewById(R.id.im_custview_id_icon);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setIconVisible(boolean visible) {
		// GONE removes the arrow's space as well.
		icon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
