/*
 * Bottom pop-up for cancelling an order with a typed reason. The constructor inflates the layout
 * and configures the PopupWindow once. showOrderCancleWindow stores the order and slides the inner
 * view in; the close icon or a tap on the background slides it out and then dismisses. The confirm
 * button checks that the reason is at most 50 characters, fills the order with the login user id,
 * current time, status "2" and the reason, dismisses, and passes the same order object to the
 * listener. The context must be an Activity, and the listener must be set before confirm.
 */
package com.wellavan.lightapp.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.model.Order;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderCancleWindow implements View.OnClickListener {

	private Context mContext;
	private PopupWindow orderCancleWindow;
	private OrderCancleWindowConfirmOnClick cancleWindowConfirmOnClick;
	private View mCartView;
	private ImageView order_canclewindow_close_iv;
	private Button order_canclewindow_btn;
	private EditText order_canclewindow_et;

	/**
	 * Set by showOrderCancleWindow and changed in place on confirm, so show must come before any
	 * confirm click.
	 */
	private Order order;

	public interface OrderCancleWindowConfirmOnClick {
		public void onOrderCancleWindowBtnClick(Order order);
	}

	public OrderCancleWindow(Context context) {
		this.mContext = context;
		initWindow();
	}

	public void showOrderCancleWindow(Order order) {
		this.order = order;
		orderCancleWindow.showAtLocation(
				((Activity) mContext).getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		// When the layout has no cart_view, the window appears without animation.
		if (mCartView != null) {
			Animation show = AnimationUtils.loadAnimation(mContext,
					R.anim.cart_window_push_top_in);

			// After the animation duration plus 100 ms (a 300 ms animation runs this at 400 ms),
			// the view is toggled and its animation cleared so it rests in its final visible
			// state.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					mCartView.setVisibility(View.GONE);
					mCartView.setVisibility(View.VISIBLE);
					mCartView.clearAnimation();
				}
			}, show.getDuration() + 100);

			mCartView.clearAnimation();
			mCartView.startAnimation(show);
		}
	}

	/* 带动画隐藏取消窗口 */
	private void hideWindow() {
		if (orderCancleWindow != null && orderCancleWindow.isShowing()) {
			if (mCartView != null) {
				Animation hide = AnimationUtils.loadAnimation(mContext,
						R.anim.cart_window_push_top_out);
				// The delay matches the hide animation, so the slide-out plays fully before the
				// window is dismissed.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						mCartView.clearAnimation();
						orderCancleWindow.dismiss();
					}
				}, hide.getDuration());
				mCartView.startAnimation(hide);

			} else {
				orderCancleWindow.dismiss();
			}
		}
	}

	public void setOrderCancleWindowConfirmOnClickListener(
			OrderCancleWindowConfirmOnClick cancleWindowConfirmOnClick) {
		this.cancleWindowConfirmOnClick = cancleWindowConfirmOnClick;
	}

	private void initWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.order_layout_ordercanclewindow, null);
		order_canclewindow_et = (EditText) contentView
				.findViewById(R.id.order_canclewindow_et);
		order_canclewindow_close_iv = (ImageView) contentView
				.findViewById(R.id.order_canclewindow_close_iv);
		order_canclewindow_btn = (Button) contentView
				.findViewById(R.id.order_canclewindow_btn);
		order_canclewindow_btn.setOnClickListener(this);
		mCartView = contentView.findViewById(R.id.cart_view);

		order_canclewindow_close_iv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideWindow();
					}
				});

		// A tap on the root content, outside any child that takes the click itself, closes the
		// window like the close icon.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideWindow();
			}
		});

		// 过滤取消原因输入内容
		order_canclewindow_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The whole field is filtered, not just the new characters. When the filter
				// changes the text, setText triggers this listener once more; the filtered text
				// then passes unchanged, so it does not loop. The cursor is moved to the end.
				String content = order_canclewindow_et.getText()
						.toString();

				String result = StringUtil
						.StringFilter(content.toString());

				if (!content.equals(result)) {
					order_canclewindow_et.setText(result);
					order_canclewindow_et.setSelection(result.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		orderCancleWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		orderCancleWindow.setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Focus lets the EditText get the keyboard, and the resize mode keeps the window above it.
		orderCancleWindow.setFocusable(true);
		// 点击外部关闭窗口
		orderCancleWindow.setOutsideTouchable(true);
		// 窗口背景透明
		orderCancleWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.order_canclewindow_btn:
			// A reason of 51 characters is rejected and 50 is accepted; on rejection the order is
			// left unchanged and the window stays open.
			if(order_canclewindow_et.getText().toString().length()>50){
				Toast.makeText(mContext, String.format(mContext.getString(R.string.order_cancle_remark), 50), Toast.LENGTH_SHORT).show();
				return;
			}
			//修改人
			String confirmId = CustomLoginGlobal.getGlobal()
					.getLoginUserId(mContext);
			order.setConfirmEmpId(confirmId);
			//修改时间
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm", Locale.getDefault());
			// The pattern gives minute precision, using the device's default locale.
			String confirmTime = simpleDateFormat.format(new Date());
			order.setConfirmTime(confirmTime);
			//状态 2 取消
			order.setOrderStatus("2");
			//取消原因
			order.setCancelReason(order_canclewindow_et.getText()
					.toString());
			// The window is dismissed without the slide-out animation before the listener runs.
			orderCancleWindow.dismiss();
			cancleWindowConfirmOnClick.onOrderCancleWindowBtnClick(order);
			break;

		default:
			break;
		}
	}

}
