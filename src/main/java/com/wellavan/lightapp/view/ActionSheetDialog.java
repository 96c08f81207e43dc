/*
 * Shows a bottom-sheet style menu as a full-screen PopupWindow with a translucent background, with
 * up to three action buttons above a cancel button. The constructor inflates the layout with every
 * action button and separator hidden. It also wires dismissal for the cancel button and for taps
 * above the sheet. addButton then reveals one to three buttons according to the length of the name
 * array, picks backgrounds by position, and routes each click to the matching method of
 * ActionSheetBtnOnClickListener. Nothing in the class shows the popup; the caller does that after
 * configuring it.
 */
package com.wellavan.lightapp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welmerex.imobii.client.R;

public class ActionSheetDialog extends PopupWindow {
	private Button act_btn_1, act_btn_2, act_btn_3, cancle;
	private View mMenuView;
	private View actionsheet_line_one, actionsheet_line_two;
	/**
	 * Read at click time by every button handler, so each addButton call replaces the listener for
	 * all visible buttons.
	 */
	public ActionSheetBtnOnClickListener listener;

	public ActionSheetDialog(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.action_sheet_layout, null);

		act_btn_1 = (Button) mMenuView.findViewById(R.id.btn_1);
		act_btn_2 = (Button) mMenuView.findViewById(R.id.btn_2);
		act_btn_3 = (Button) mMenuView.findViewById(R.id.btn_3);

		actionsheet_line_one = (View) mMenuView
				.findViewById(R.id.actionsheet_line_one);
		actionsheet_line_two = (View) mMenuView
				.findViewById(R.id.actionsheet_line_two);
		cancle = (Button) mMenuView.findViewById(R.id.cancle);
		// Everything starts hidden, so a sheet on which addButton is never called shows only the
		// cancel button.
		act_btn_1.setVisibility(View.GONE);
		act_btn_2.setVisibility(View.GONE);
		act_btn_3.setVisibility(View.GONE);
		actionsheet_line_one.setVisibility(View.GONE);
		actionsheet_line_two.setVisibility(View.GONE);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x33000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// A release higher than the top edge of action_viewgroup dismisses the popup. Every
			// touch is consumed so nothing reaches views behind it.
			public boolean onTouch(View v, MotionEvent event) {

				// y is in mMenuView's coordinates, and anything above the top of action_viewgroup
				// counts as outside the sheet. For example, with the sheet starting at 1400, a
				// release at y 900 dismisses while one at 1500 does not.
				int height = mMenuView.findViewById(R.id.action_viewgroup)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public void addButton(String[] btnNames,
			ActionSheetBtnOnClickListener actionSheetBtnOnClickListener) {
		listener = actionSheetBtnOnClickListener;
		// The array length alone chooses the layout; zero or more than three names fall to default
		// and leave every action button hidden.
		switch (btnNames.length) {
		case 1:
			// A lone button uses the plain background and no separator.
			act_btn_1.setBackgroundResource(R.drawable.actionsheet_btn_bg);
			act_btn_1.setVisibility(View.VISIBLE);
			act_btn_1.setText(btnNames[0]);
			act_btn_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.firstBtnOnClick();
				}
			});
			break;
		case 2:
			// Two buttons get the top and bottom backgrounds with one separator between them.
			actionsheet_line_one.setVisibility(View.VISIBLE);
			act_btn_1.setBackgroundResource(R.drawable.actionsheet_topbtn_bg);
			act_btn_1.setVisibility(View.VISIBLE);
			act_btn_1.setText(btnNames[0]);
			act_btn_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.firstBtnOnClick();
				}
			});
			act_btn_2
					.setBackgroundResource(R.drawable.actionsheet_bottombtn_bg);
			act_btn_2.setVisibility(View.VISIBLE);
			act_btn_2.setText(btnNames[1]);
			act_btn_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.secondBtnOnClick();
				}
			});
			break;
		case 3:
			actionsheet_line_one.setVisibility(View.VISIBLE);
			actionsheet_line_two.setVisibility(View.VISIBLE);
			act_btn_1.setBackgroundResource(R.drawable.actionsheet_topbtn_bg);
			act_btn_1.setVisibility(View.VISIBLE);
			act_btn_1.setText(btnNames[0]);
			act_btn_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.firstBtnOnClick();
				}
			});
			// The middle of three buttons takes the plain background between a top and a bottom
			// one, and both separators are shown.
			act_btn_2.setBackgroundResource(R.drawable.actionsheet_btn_bg);
			act_btn_2.setVisibility(View.VISIBLE);
			act_btn_2.setText(btnNames[1]);
			act_btn_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.secondBtnOnClick();
				}
			});
			act_btn_3
					.setBackgroundResource(R.drawable.actionsheet_bottombtn_bg);
			act_btn_3.setVisibility(View.VISIBLE);
			act_btn_3.setText(btnNames[2]);
			act_btn_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.thirdBtnOnClick();
				}
			});
			break;
		default:
			break;
		}
	}

	public interface ActionSheetBtnOnClickListener {
		void firstBtnOnClick();

		void secondBtnOnClick();

		void thirdBtnOnClick();
	}

}
