/*
 * Inflates a single row with a text label and a delete image, and forwards taps on the image to a
 * registered AgencyItemInterface. It passes the row itself, so the owner can find the row among
 * its children and remove it.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

public class AgencyItemView extends RelativeLayout {
	private Context mContext;
	private TextView textView;
	private ImageView imgView;
	private AgencyItemInterface mListener;

	public void setText(final String text) {
		textView.setText(text);
	}
	
	public void setDeleteListener(final AgencyItemInterface listener) {
		this.mListener = listener;
	}
	
	/**
	 * Shows the delete image only in edit mode; GONE rather than INVISIBLE means the hidden image
	 * takes no space in the row.
	 */
	public void setEdit(boolean isEdit) {
		if (isEdit) {
			imgView.setVisibility(View.VISIBLE);
		} else {
			imgView.setVisibility(View.GONE);
		}
	}

	public AgencyItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		final LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(
				R.layout.cm_layout_custview_agencyitem, this);

		textView = (TextView) findViewById(R.id.custview_id_agencyitem_inputtext);
		imgView = (ImageView) findViewById(R.id.custview_id_agencyitem_img);
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, taps on the delete image are ignored.
				if (mListener != null) {
					mListener.deleteItem(AgencyItemView.this);
				}
			}
		});
	}
}
