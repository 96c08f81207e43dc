/*
 * Dialog that lists choices either as a single-choice radio list or as a multi-choice checkbox
 * list, with optional OK and cancel buttons, and reports through the standard DialogInterface
 * listener types. The constructor sets the content view and finds the views at once, so the
 * setters can be used before show. Each set...ChoiceItems call stores the items and the listener
 * in fields and installs a new SelectListAdapter. The adapter reads those fields each time it
 * builds a row. Whether multiListener is set decides which kind of icon the adapter draws.
 */
package com.wellavan.lightapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

public class ListSelectDialog extends Dialog implements View.OnTouchListener {
	Context context;
	private TextView tipView;
	private TextView okButton;
	private TextView cancelButton;
	public LinearLayout butlay;
	private ListView list;
	private CharSequence[] items;
	private String title_;
	private DialogInterface.OnMultiChoiceClickListener multiListener;
	private DialogInterface.OnClickListener singleListener;
	/**
	 * Index drawn as selected in single-choice mode; item clicks do not change it, so the radio
	 * mark stays on the row it started on.
	 */
	private int checkedindex;
	/**
	 * This is the caller's array, toggled in place by clicks, so the caller reads the current
	 * choices from it.
	 */
	private boolean[] checkedItems;

	public ListSelectDialog(Context context) {
		super(context, R.style.CustomAlertDialog);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_list_layout);

		initView();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		tipView = (TextView) findViewById(R.id.zl_strmainmenu);
		okButton = (TextView) findViewById(R.id.button1);
		cancelButton = (TextView) findViewById(R.id.button2);
		okButton.setOnTouchListener(this);
		cancelButton.setOnTouchListener(this);
		butlay = (LinearLayout) findViewById(R.id.select_list_layout);
		list = (ListView) findViewById(R.id.selectlistView);
	}

	public void setTitle(String title) {
		title_ = title;
		tipView.getPaint().setFakeBoldText(true);
		tipView.setText(title_);
	}

	/**
	 * Darkens the OK and cancel buttons while pressed and restores the lighter color on release or
	 * cancel. Returning false leaves the event to the normal click handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			v.setBackgroundColor(Color.rgb(230, 230, 230));
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			v.setBackgroundColor(Color.rgb(247, 247, 247));
			break;
		}
		}
		return false;
	}

	public void show() {
		super.show();
	}

	public void setSingleChoiceItems(CharSequence[] items, int checkedItem,
			OnClickListener listener) {
		this.items = items;
		checkedindex = checkedItem;
		singleListener = listener;
		list.setAdapter(new SelectListAdapter(context));
		// Single choice hides the button row; a tap only reports its position, and closing the
		// dialog is left to the listener.
		butlay.setVisibility(View.GONE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				singleListener.onClick(ListSelectDialog.this, position);
			}
		});

	}

	public void setMultiChoiceItems(CharSequence[] items,
			final boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listener) {
		this.items = items;
		this.checkedItems = checkedItems;
		this.multiListener = listener;
		list.setAdapter(new SelectListAdapter(context));
		// The button row stays visible in this mode, so OK and cancel remain available.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The flag flips before the listener runs, so the listener gets the new state. The
				// clicked row's icon is then set directly instead of redrawing the list.
				checkedItems[position] = !checkedItems[position];
				multiListener.onClick(ListSelectDialog.this, position,
						checkedItems[position]);

				if (checkedItems[position]) {
					((ImageView) view.findViewById(R.id.alertlisticon))
							.setImageResource(R.drawable.cuslogin_checkbox_select);
				} else {
					((ImageView) view.findViewById(R.id.alertlisticon))
							.setImageResource(R.drawable.cuslogin_checkbox_selected);
				}
			}
		});
	}

	public void setNegativeButton(CharSequence text, final OnClickListener listener) {
		cancelButton.setText(text);
		// With a null listener only the text changes, and the button keeps whatever click behavior
		// it already had.
		if(listener != null){
			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener receives null for the dialog and -1 for the position; unlike
					// the positive button, this does not dismiss.
					listener.onClick(null, -1);
				}
			});
		}
	}

	public void setPositiveButton(CharSequence text, final OnClickListener listener) {
		okButton.setText(text);
		if (listener != null) {
			okButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onClick(null, -1);
					// Dismisses after the listener has run, so the listener still sees the dialog
					// open.
					dismiss();
				}
			});
		}
	}

	class ViewHolder {
		TextView text;
		ImageView icon;
	}

	public class SelectListAdapter extends BaseAdapter {
		private Context mContext;

		public SelectListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return items[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder tag, so findViewById runs once per inflated
		 * row. In multi-choice mode checkedItems must be at least as long as items.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.alert_list_layout_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.text = (TextView) convertView
						.findViewById(R.id.alertlisttitle);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.alertlisticon);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(items[position]);
			// When multiListener is set, checkedItems picks the checkbox icon; otherwise only the
			// row equal to checkedindex gets the radio-on icon.
			if (multiListener != null) {
				if (checkedItems[position]) {
					holder.icon.setImageResource(R.drawable.cuslogin_checkbox_select);
				} else {
					holder.icon.setImageResource(R.drawable.cuslogin_checkbox_selected);
				}
			} else {
				if (checkedindex == position) {
					holder.icon.setImageResource(R.drawable.cm_radio_on);

				} else {
					holder.icon.setImageResource(R.drawable.cm_radio_off);

				}
			}

			return convertView;
		}

	}
}
