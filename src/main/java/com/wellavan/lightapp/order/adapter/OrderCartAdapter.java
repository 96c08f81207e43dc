/*
 * Shows each cart product as an editable row (unit price, quantity, remark) and keeps the Product
 * objects, the stored cart and the displayed totals in step with what the user types. Edits are
 * checked when a field loses focus, usually because the keyboard's Done action clears it. Accepted
 * values are written to the Product, saved through OrderManager.updateCart, and then the row
 * subtotal and the whole-list total are refreshed. Three index/selection pairs remember which
 * row's field was last touched and where its cursor was, so a redraw can give focus back. The
 * isSubmit flag, set through setSubmit, changes how a failed check is handled.
 */
package com.wellavan.lightapp.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.database.OrderManager;
import com.wellavan.lightapp.order.listener.CartInfoChangeListener;
import com.wellavan.lightapp.order.model.Product;

import java.text.DecimalFormat;
import java.util.List;

public class OrderCartAdapter extends BaseAdapter {
	/**
	 * 是否显示顶部分割线，默认显示，如果不显示，调用setIsShowTopDivier(boolean flag)设置
	 */
	private boolean isShowTopDivier = true;

	/**
	 * 用于监听订单信息的变化，要实时在订单主界面显示消息必须重新设置该监听
	 */
	private CartInfoChangeListener mListener;

	/**
	 * Receives the whole-list total as a two-decimal string after price or quantity focus changes
	 * and after delete clicks; it is null-checked before each call.
	 */
	private TotalPriceChangeListener totalPriceChangeListener;

	/**
	 * 从订单主界面点击“提交订单”按钮的标志,默认不是
	 */
	private boolean isSubmit = false;

	private Context mContext;

	private List<Product> list;

	/**
	 * Touch (ACTION_UP) sets the index and focus changes set the selection; the next getView for
	 * that position restores focus and cursor and resets both to -1, so each value is used by one
	 * redraw only. The C and R pairs do the same for quantity and remark.
	 */
	private int indexP = -1;
	private int selectionP = -1;

	private int indexC = -1;
	private int selectionC = -1;

	private int indexR = -1;
	private int selectionR = -1;

	/**
	 * The delete onClick calls this without a null check, so it has to be set before any delete
	 * icon can be tapped.
	 */
	private OrderCartAdapterDeleteBtnOnClickListener listener;

	/**
	 * 输入框软键盘监听
	 */
	private OnEditorActionListener mEditorAL = new OnEditorActionListener() {

		// Clearing focus on Done is what fires the focus-change listeners that validate and save;
		// returning true consumes every editor action, not only Done.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 目的是输入框失去焦点。才会触发焦点改变监听。
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				v.clearFocus();
				// The cast means the adapter must be built with an Activity as its context.
				Utils.hideSip((Activity) mContext);
				break;
			default:
				break;
			}
			return true;
		}
	};

	public OrderCartAdapter(Context context, List<Product> list) {
		mContext = context;
		this.list = list;
	}

	public void setCartInfoChangeListener(CartInfoChangeListener listener) {
		this.mListener = listener;
	}

	public void setTotalPriceChangeListener(TotalPriceChangeListener totalPriceChangeListener) {
		this.totalPriceChangeListener = totalPriceChangeListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setIsShowTopDivier(boolean flag) {
		isShowTopDivier = flag;
	}

	@Override
	public Product getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holderRef;
		// Views are looked up and setPricePoint applied only when a row is first inflated;
		// recycled rows reuse the holder kept in the tag.
		if (convertView == null) {
			holderRef = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.order_cart_listview_item, null);
			holderRef.headDivier = convertView.findViewById(R.id.headDivier);
			holderRef.productName = (TextView) convertView.findViewById(R.id.order_cart_title_tv);
			holderRef.productCode = (TextView) convertView.findViewById(R.id.order_cart_barcode_tv);
			holderRef.pkgName = (TextView) convertView.findViewById(R.id.order_cart_pkg_tv);
			holderRef.productPrice = (EditText) convertView.findViewById(R.id.order_cart_price_et);
			holderRef.productCount = (EditText) convertView.findViewById(R.id.order_cart_confirmcount_et);
			holderRef.totalFee = (TextView) convertView.findViewById(R.id.order_cart_confirmprice_tv);
			holderRef.remark = (EditText) convertView.findViewById(R.id.order_cart_remark_et);
			holderRef.deleteProduct = (ImageView) convertView.findViewById(R.id.ivDelete);
			holderRef.order_cart_product_delete_tv = (TextView) convertView.findViewById(R.id.order_cart_product_delete_tv);
			Utils.setPricePoint(holderRef.productPrice);
			Utils.setPricePoint(holderRef.productCount);
			convertView.setTag(holderRef);
		} else {
			holderRef = (ViewHolder) convertView.getTag();
		}

		/**
		 * 由于第一个item顶部会显示一条分割线，此处隐藏该分割线，调用时一定要慎重
		 */
		if (isShowTopDivier) {
			holderRef.headDivier.setVisibility(View.VISIBLE);
			// With the flag on, only the first row hides its divider; with it off, every row hides
			// it.
			if (position == 0) {
				holderRef.headDivier.setVisibility(View.GONE);
			} else {
				holderRef.headDivier.setVisibility(View.VISIBLE);
			}
		} else {
			holderRef.headDivier.setVisibility(View.GONE);
		}

		final Product product = list.get(position);
		// 把产品数据设置到删除组件上
		holderRef.deleteProduct.setTag(product);
		holderRef.productName.setText(product.getName());
		holderRef.productCode.setText(product.getCode());
		holderRef.pkgName.setText(product.getPkgName());
		holderRef.productPrice.setOnEditorActionListener(mEditorAL);
		// 数字格式化
		holderRef.productPrice.setText(new DecimalFormat("#########0.00").format(product.getPrice()));
		// addTextChangedListener adds another watcher on each call, so the holder flag keeps a
		// recycled row from collecting one watcher per redraw.
		if (!holderRef.remarkWatcherAdded) {
		holderRef.remarkWatcherAdded = true;
		holderRef.remark.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When StringFilter changes the text, the filtered text is put back and the cursor
				// is moved to its end so typing continues after the last character.
				String text = holderRef.remark.getText().toString();
				String filtered = StringUtil.StringFilter(text.toString());
				if (!text.equals(filtered)) {
					holderRef.remark.setText(filtered);
					holderRef.remark.setSelection(filtered.length());
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		}

		// Restores focus and cursor to the price field of the row the user touched last, after a
		// redraw such as notifyDataSetChanged.
		if (indexP == position) {
			if (selectionP != -1) {
				holderRef.productPrice.setSelection(selectionP);
				selectionP = -1;
			}
			indexP = -1;
			holderRef.productPrice.requestFocus(View.FOCUS_RIGHT);
			holderRef.productPrice.setCursorVisible(false);
			holderRef.productPrice.setCursorVisible(true);
		}

		// Returning false lets the EditText handle the touch normally; the listener only records
		// the row.
		holderRef.productPrice.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					indexP = position;
				}
					break;
				default:
					break;
				}
				return false;
			}
		});

		holderRef.productPrice.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cursor position is recorded on both gaining and losing focus.
				selectionP = holderRef.productPrice.getSelectionStart();
				if (!hasFocus) {
					Product p = (Product) holderRef.deleteProduct.getTag();
					// Text that cannot be parsed, such as "" or "abc", leaves price at 0.0 and so
					// falls into the not-positive branch below.
					double price = 0.0;
					try {
						price = Double.parseDouble(holderRef.productPrice.getText().toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (price <= 0.0) {
						Toast.makeText(mContext, "单价不能低于0!", Toast.LENGTH_SHORT).show();
						// Without a submit in progress, the old price is put back and nothing is
						// saved; during a submit, the flag is cleared and execution goes on to the
						// next check and the save.
						if (!isSubmit) {
							holderRef.productPrice.setText(new DecimalFormat("#########0.00").format(p.getPrice()));
							return;
						} else {
							isSubmit = false;
						}
					}
					// The limit allows six integer digits: 999999.99 passes, 1000000 is rejected.
					if (price > 999999.99) {// 整数位大于6位，不合规定
						Toast.makeText(mContext, "商品单价的整数位不能大于6位，请核对数据！", Toast.LENGTH_SHORT).show();
						if (!isSubmit) {
							holderRef.productPrice.setText(new DecimalFormat("#########0.00").format(p.getPrice()));
							return;
						} else {
							isSubmit = false;
						}
					}
					p.setPrice(price);
					OrderManager.getInstance(mContext).updateCart(p);
					holderRef.totalFee.setText(
							"￥" + new DecimalFormat("#########0.00").format(p.getPrice() * p.getProductCount()));
					notifyListener();
				}
				// 计算总金额
				double totalPrice = 0.0;
				for (int i = 0; i < list.size(); i++) {
					totalPrice += list.get(i).getPrice() * list.get(i).getProductCount();
				}
				if (totalPriceChangeListener != null) {
					totalPriceChangeListener
							.totalPriceChanger(new DecimalFormat("#########0.00").format(totalPrice));
				}
			}
		});

		// The price field is editable only when the preference allows it; a disabled field also
		// gets a transparent background.
		if (OrderPreferenceUtils.getInstance(mContext).isCanModifyPrice()) {
			holderRef.productPrice.setEnabled(true);
		} else {
			holderRef.productPrice.setEnabled(false);
			holderRef.productPrice.setBackgroundResource(R.color.transparent);
		}

		// A whole quantity is shown without decimals: 3.0 shows "3", while 2.5 shows "2.5".
		double count = product.getProductCount();
		int intCount = (int) count;
		if (intCount == count) {
			holderRef.productCount.setText(intCount + "");
		} else {
			holderRef.productCount.setText(count + "");
		}

		if (indexC == position) {
			if (selectionC != -1) {
				holderRef.productCount.setSelection(selectionC);
				selectionC = -1;
			}
			indexC = -1;
			holderRef.productCount.requestFocus(View.FOCUS_RIGHT);
			holderRef.productCount.setCursorVisible(false);
			holderRef.productCount.setCursorVisible(true);
		}

		holderRef.productCount.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					indexC = position;
				}
					break;
				default:
					break;
				}
				return false;
			}
		});

		holderRef.productCount.setOnEditorActionListener(mEditorAL);
		holderRef.productCount.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				selectionC = holderRef.productCount.getSelectionStart();
				Product p = (Product) holderRef.deleteProduct.getTag();
				// This empty-or-"0" check runs whether focus is gained or lost, before the
				// hasFocus test.
				if (TextUtils.isEmpty(holderRef.productCount.getText().toString())
						|| "0".equals(holderRef.productCount.getText().toString())) {
					Toast.makeText(mContext, "数量不能低于0!", Toast.LENGTH_SHORT).show();
					if (!isSubmit) {
						// The restored value uses the two-decimal pattern, so a quantity of 3
						// comes back as "3.00" rather than the "3" shown by getView.
						holderRef.productCount.setText(new DecimalFormat("#########0.00").format(p.getProductCount()));
						return;
					} else {
						isSubmit = false;
					}
				}
				if (!hasFocus) {
					try {
						double count = Double.parseDouble(holderRef.productCount.getText().toString());
						// "0" was already handled by the check above.
						if (count <= 0 && !"0".equals(holderRef.productCount.getText().toString())) {
							Toast.makeText(mContext, "数量不能低于0!", Toast.LENGTH_SHORT).show();
							if (!isSubmit) {
								holderRef.productCount
										.setText(new DecimalFormat("#########0.00").format(p.getProductCount()));
								return;
							} else {
								isSubmit = false;
							}
						}
						if (count > 999999.99) {// 整数位大于6位，不合规定
							Toast.makeText(mContext, "商品数量的整数位不能大于6位，请核对数据！", Toast.LENGTH_SHORT).show();
							if (!isSubmit) {
								holderRef.productCount
										.setText(new DecimalFormat("#########0.00").format(p.getProductCount()));
								return;
							} else {
								isSubmit = false;
							}
						}
						p.setProductCount(count);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						holderRef.productCount.setText(new DecimalFormat("#########0.00").format(p.getProductCount()));
						return;
					}
					OrderManager.getInstance(mContext).updateCart(p);
					holderRef.totalFee.setText(
							"￥" + new DecimalFormat("#########0.00").format(p.getPrice() * p.getProductCount()));
					notifyListener();
				}
				// 计算总金额
				double totalPrice = 0.0;
				for (int i = 0; i < list.size(); i++) {
					totalPrice += list.get(i).getPrice() * list.get(i).getProductCount();
				}
				if (totalPriceChangeListener != null) {
					totalPriceChangeListener
							.totalPriceChanger(new DecimalFormat("#########0.00").format(totalPrice));
				}
			}
		});

		// 设置产品实体的备注
		holderRef.remark.setText(product.getProductRemarks());

		if (indexR == position) {
			if (selectionR != -1) {
				holderRef.remark.setSelection(selectionR);
				selectionR = -1;
			}
			indexR = -1;
			holderRef.remark.requestFocus(View.FOCUS_RIGHT);
			holderRef.remark.setCursorVisible(false);
			holderRef.remark.setCursorVisible(true);
		}

		holderRef.remark.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					indexR = position;
				}
					break;
				default:
					break;
				}
				return false;
			}
		});

		holderRef.remark.setOnEditorActionListener(mEditorAL);
		holderRef.remark.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				selectionR = holderRef.remark.getSelectionStart();
				// The remark is saved only on focus loss, without checks, and no totals or
				// listener are updated.
				if (!hasFocus) {
					Product p = (Product) holderRef.deleteProduct.getTag();
					p.setProductRemarks(holderRef.remark.getText().toString());
					OrderManager.getInstance(mContext).updateCart(p);
				}
			}
		});

		// The total is recomputed after the delete listener returns, so it reflects whatever that
		// listener did to the list.
		holderRef.deleteProduct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Product p = (Product) holderRef.deleteProduct.getTag();
				listener.orderCartAdapterDeleteBtnOnClick(p);
				// 计算总金额
				double totalPrice = 0.0;
				for (int i = 0; i < list.size(); i++) {
					totalPrice += list.get(i).getPrice() * list.get(i).getProductCount();
				}
				if (totalPriceChangeListener != null) {
					totalPriceChangeListener
							.totalPriceChanger(new DecimalFormat("#########0.00").format(totalPrice));
				}
			}
		});

		// Row subtotal is price times quantity, e.g. 2.5 × 4 shows "￥10.00".
		holderRef.totalFee
				.setText("￥" + new DecimalFormat("#########0.00").format(product.getPrice() * product.getProductCount()));

		// A status of "0" marks the product as deleted and shows the deleted label; any other
		// status hides it.
		if ("0".equals(product.getStatus()))
			holderRef.order_cart_product_delete_tv.setVisibility(View.VISIBLE);
		else
			holderRef.order_cart_product_delete_tv.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Called after an accepted price or quantity change is saved.
	 */
	public void notifyListener() {
		if (mListener != null) {
			mListener.change();
		}
	}

	/**
	 * Changes how the next failed price or quantity check is handled; each check that fails during
	 * a submit clears it again.
	 */
	public void setSubmit(boolean flag) {
		isSubmit = flag;
	}

	/**
	 * Replaces the list reference and redraws; the saved focus indices are not reset.
	 */
	public void updateData(List<Product> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 删除按钮点击事件监听
	 */
	public interface OrderCartAdapterDeleteBtnOnClickListener {
		void orderCartAdapterDeleteBtnOnClick(Product p);
	}

	public interface TotalPriceChangeListener {
		void totalPriceChanger(String totalPrice);
	}

	public void setOrderCartAdapterDeleteBtnOnClickListener(OrderCartAdapterDeleteBtnOnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * True when any product has status "0"; an empty list gives false.
	 */
	public boolean hasDeleteProduct() {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			if ("0".equals(list.get(i).getStatus())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 判断购物车中的产品信息是否合法
	 */
	public boolean isProductInfoLegal() {
		// Every product needs quantity and price above 0 and not above 999999.99; e.g. a price of
		// 0 or a quantity of 1000000 makes it false, and an empty list gives true.
		boolean flag = true;
		for (int i = 0; i < list.size(); i++) {
			/**
			 * 验证规则：订货数量和单价的整数位都不大于6位，并且都大于0
			 */
			if (list.get(i).getProductCount() > 999999.99 || list.get(i).getPrice() > 999999.99
					|| list.get(i).getProductCount() <= 0 || list.get(i).getPrice() <= 0) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	static class ViewHolder {
		View headDivier;

		TextView productName;

		TextView productCode;

		TextView pkgName;

		// 单价
		EditText productPrice;
		// 数量
		EditText productCount;
		// 总计
		TextView totalFee;
		// 备注
		EditText remark;

		/**
		 * Set once the remark filter watcher is attached to this row's EditText.
		 */
		boolean remarkWatcherAdded;

		ImageView deleteProduct;
		// 该产品被删除的标志
		TextView order_cart_product_delete_tv;
	}
}
