/*
 * Shows a bottom popup for one product, where the user edits unit price, quantity and remark, sees
 * a live total, and then adds the product to the cart or toggles it in the collection. The
 * constructor builds the views and listeners once, and the same window is reused for every
 * product. showCartWindow fills the views and tags both buttons with the product, and onClick
 * reads that tag back to call addToCart or collectProduct. The collection button only changes look
 * when collectionSuccess or cancelCollcetionSuccess is called. The context is cast to Activity
 * when showing and to OrderBaseActivity when collecting.
 */
package com.wellavan.lightapp.order;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.data.OrderObserverManager;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.listener.ProductTextWatcher;
import com.wellavan.lightapp.order.model.Product;

import java.text.DecimalFormat;

/*
 * 加入购物车弹框
 */
public class CartWindow implements OnClickListener{
	private TextView mCartWindowProductNameTv;
	private TextView mCartWindowProductFeeTv;
	private EditText mCartWindowProductPriceEt;
	private EditText mCartWindowProductCountEt;
	private TextView mCartWindowProductCodeTv;
	private EditText mCartWindowProductRemarkEt;
	private Button mCartWindowProductCollectionBtn;
	private Button mCartWindowProductCartBtn;
	
	private PopupWindow mCartWindow;
	private View mPopupWindow;
	private View mCartView;
	private Context mContext;
	
	/**
	 * Keeps the context for resources, toasts and the later casts, then builds the popup once;
	 * nothing is shown until showCartWindow is called.
	 */
	public CartWindow(Context mContext) {
		super();
		this.mContext = mContext;
		
		initCartWindow();
	}

	/**
	 * A null product only shows an error toast. If the data list already holds an equal product,
	 * the instance looked up by its id is displayed instead of the one passed in.
	 */
	public void showCartWindow(Product pro) {
		if(pro==null){
			Toast.makeText(mContext,
					R.string.order_product_add_cart_error_msg,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Product product;
		if(OrderProductDataManager.getInstance(mContext).getDatalist().contains(pro)){
			product = OrderProductDataManager.getInstance(mContext).getProduct(pro.getId());
		}else{
			product = pro;
		}
		//已根据当前的数据源来判断商品是否在收藏中
		if(OrderProductDataManager.getInstance(mContext).collectionContains(product)){
			changeCollectionBtnStatus(true);
		}else{
			changeCollectionBtnStatus(false);
		}
		// Price editing is allowed or blocked on each show from the stored preference.
		if(OrderPreferenceUtils.getInstance(mContext).isCanModifyPrice()){
			mCartWindowProductPriceEt.setEnabled(true);
		}else{
			mCartWindowProductPriceEt.setEnabled(false);
		}
		mCartWindowProductNameTv.setText(product.getName());
		mCartWindowProductCodeTv.setText(product.getCode());
		// The pattern always gives two decimals and at least one integer digit, so 0.5 shows as
		// "0.50" and 12 as "12.00".
		mCartWindowProductPriceEt.setText(new DecimalFormat("######0.00").format(product.getPrice()));
		mCartWindowProductPriceEt.setSelection(mCartWindowProductPriceEt.getText().length());
		// The quantity resets to 1 on every show, so the fee written below is simply the unit
		// price.
		mCartWindowProductCountEt.setText("1");
		mCartWindowProductCountEt.setSelection(mCartWindowProductCountEt.getText().length());
		mCartWindowProductRemarkEt.setText(product.getProductRemarks());
		// Setting the fields fires their watchers with a mix of old and new values, so the fee is
		// written directly once both are set.
		mCartWindowProductFeeTv.setText(new DecimalFormat("######0.00").format(product.getPrice()));
		// The buttons carry the product to onClick, which rejects a click while the tag is still
		// null.
		mCartWindowProductCartBtn.setTag(product);
		mCartWindowProductCollectionBtn.setTag(product);
		mCartWindowProductCountEt.setTag(product);
		// The window is anchored to the bottom of the Activity's decor view, so the context must
		// be an Activity.
		mCartWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		
		// The slide-in runs now. About 100 ms after it ends, the view is hidden, shown again and
		// cleared, which leaves it fixed in its final visible state. new Handler() binds to the
		// calling thread's Looper, so this must run on a looper thread such as the main thread.
		if(mCartView!=null){
			final Animation mAnim = AnimationUtils.loadAnimation(mContext, R.anim.cart_window_push_top_in);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mCartView.setVisibility(View.GONE);
					mCartView.setVisibility(View.VISIBLE);
					mCartView.clearAnimation();
				}
			}, mAnim.getDuration()+100);
			mCartView.clearAnimation();
			mCartView.startAnimation(mAnim);
		}
	}
	
	/**
	 * Toggles on current membership and only asks the host activity to change it. The button look
	 * is updated later through the public success callbacks.
	 */
	private void collectProduct(Product product){
		if(OrderProductDataManager.getInstance(mContext).collectionContains(product)){
			//取消收藏
			((OrderBaseActivity)mContext).delCollectionProduct(product);
		}else{
			//收藏
			((OrderBaseActivity)mContext).collectionProduct(product);
		}
		
	}
	
	/**
	 * Checks run in this order: empty quantity, then a quantity not above zero (for example "0"
	 * fails because !(0>0) is true), then an empty price. A price of zero is accepted.
	 */
	private void addToCart(Product product){
		//判断数据是否合法
		if(TextUtils.isEmpty(mCartWindowProductCountEt.getText().toString().trim())){
			Toast.makeText(mContext, R.string.order_product_add_cart_error_msg1, Toast.LENGTH_SHORT).show();
			return ;
		}
		if(!(Double.parseDouble(mCartWindowProductCountEt.getText().toString().trim())>0)){
			Toast.makeText(mContext, "商品数量不能为零！", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(TextUtils.isEmpty(mCartWindowProductPriceEt.getText().toString().trim())){
			Toast.makeText(mContext, "请输入商品单价!", Toast.LENGTH_SHORT).show();
			return;
		}
		Product temp;
		boolean value;
		//判断数据源是否已经含有该商品，若有则设置相应数据，若没有则设置新数据
		if(OrderProductDataManager.getInstance(mContext).contains(product)){
			temp = new Product();
			temp.setId(product.getId());
			temp.setPrice(Double.parseDouble(mCartWindowProductPriceEt.getText().toString()));
			temp.setProductCount(Double.parseDouble(mCartWindowProductCountEt.getText().toString()));
			temp.setProductRemarks(mCartWindowProductRemarkEt.getText().toString());
			value = OrderProductDataManager.getInstance(mContext).addItemToDatalist(temp);
		}else{
			product.setPrice(Double.parseDouble(mCartWindowProductPriceEt.getText().toString()));
			product.setProductCount(Double.parseDouble(mCartWindowProductCountEt.getText().toString()));
			product.setProductRemarks(mCartWindowProductRemarkEt.getText().toString());
			value = OrderProductDataManager.getInstance(mContext).addItemToDatalist(product);
		}
		
		// On success, observers get "addCartSuccess" and the window closes. On failure, it stays
		// open with the user's input.
		if(value){
			Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
			OrderObserverManager.getInstances().dataChange(mContext,"addCartSuccess");
			hideCartWindow();
		}else{
			Toast.makeText(mContext, "添加失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Does nothing unless the window is showing. The dismiss is delayed by the slide-out's
	 * duration so the animation can be seen.
	 */
	private void hideCartWindow(){
		if(mCartWindow!=null&&mCartWindow.isShowing()){
			if(mCartView!=null){
				final Animation mAnim = AnimationUtils.loadAnimation(mContext, R.anim.cart_window_push_top_out);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mCartView.clearAnimation();
						mCartWindow.dismiss();
					}
				},  mAnim.getDuration());
				mCartView.startAnimation(mAnim);
			}else{
				mCartWindow.dismiss();
			}
			
		}
	}
	
	private void initCartWindow(){
		mPopupWindow = LayoutInflater.from(mContext).inflate(R.layout.order_layout_cartwindow, null);
		mCartWindowProductNameTv = (TextView) mPopupWindow.findViewById(R.id.order_cartwindow_productname_tv);
		mCartWindowProductFeeTv = (TextView) mPopupWindow.findViewById(R.id.order_cartwindow_fee_tv);
		mCartWindowProductCodeTv = (TextView) mPopupWindow.findViewById(R.id.order_cartwindow_productcode_tv);
		mCartWindowProductPriceEt = (EditText) mPopupWindow.findViewById(R.id.order_cartwindow_productprice_et);
		mCartWindowProductCountEt = (EditText) mPopupWindow.findViewById(R.id.order_cartwindow_productcount_et);
		mCartWindowProductRemarkEt = (EditText) mPopupWindow.findViewById(R.id.order_cartwindow_productremark_et);
		mCartWindowProductCollectionBtn = (Button) mPopupWindow.findViewById(R.id.order_cartwindow_collection_btn);
		mCartWindowProductCartBtn = (Button) mPopupWindow.findViewById(R.id.order_cartwindow_cart_btn);
		mCartView = mPopupWindow.findViewById(R.id.cart_view);
		mCartWindowProductCollectionBtn.setOnClickListener(this);
		mCartWindowProductCartBtn.setOnClickListener(this);
		// The filtered text replaces the remark only when it differs. Since setText fires this
		// watcher again, the equality check stops the loop. The cursor is moved to the end.
		mCartWindowProductRemarkEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = mCartWindowProductRemarkEt.getText().toString();
				String strFilter = StringUtil.StringFilter(str.toString());
				if (!str.equals(strFilter)) {
					mCartWindowProductRemarkEt.setText(strFilter);
					mCartWindowProductRemarkEt.setSelection(strFilter.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mPopupWindow.findViewById(R.id.ivAddCartClose).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideCartWindow();
			}
		});
		// Taps on the root view outside the inner content also close the window.
		mPopupWindow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideCartWindow();
			}
		});
		
		//商品单价限制两位小数和输入长度
		mCartWindowProductPriceEt.addTextChangedListener(new ProductTextWatcher(999999.99, mCartWindowProductPriceEt, "商品单价的整数位不能大于6位，请核对数据！") {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				//更新合计金额
				if (!getFlag()) {
					if(!TextUtils.isEmpty(s)){
						double proCount;
						if(TextUtils.isEmpty(mCartWindowProductCountEt.getText())){
							proCount = 0;
						}else{
							proCount = Double.parseDouble(mCartWindowProductCountEt.getText().toString());
						}
						double totalfee = proCount*Double.parseDouble(s.toString());
						mCartWindowProductFeeTv.setText(new DecimalFormat("#########0.00").format(totalfee));
					}
				}
			}
		});
		
		//商品数量限制两位小数和输入长度
		mCartWindowProductCountEt.addTextChangedListener(new ProductTextWatcher(999999.99, mCartWindowProductCountEt, "商品数量的整数位不能大于6位，请核对数据！") {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				//更新合计金额
				if (!getFlag()) {
					if(!TextUtils.isEmpty(s)){
						double proPrice;
						if(TextUtils.isEmpty(mCartWindowProductPriceEt.getText())){
							proPrice = 0;
						}else{
							proPrice = Double.parseDouble(mCartWindowProductPriceEt.getText().toString());
						}
						double totalfee = proPrice*Double.parseDouble(s.toString());
						mCartWindowProductFeeTv.setText(new DecimalFormat("#########0.00").format(totalfee));
					}
				}
			}
		});
		
		// The window is full width and wraps its height. It resizes for the soft keyboard and is
		// focusable so the EditTexts receive input. A background drawable is set because
		// PopupWindow only reacts to outside touches when it has one.
		mCartWindow = new PopupWindow(mPopupWindow, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mCartWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mCartWindow.setFocusable(true);
		mCartWindow.setOutsideTouchable(true);
		mCartWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Both buttons share this handler and are told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.order_cartwindow_collection_btn:
			//收藏
			if(v.getTag()==null){
				Toast.makeText(mContext,
						R.string.order_product_add_cart_error_msg,
						Toast.LENGTH_SHORT).show();
				return;
			}
			collectProduct((Product)v.getTag());
			
			break;
		case R.id.order_cartwindow_cart_btn:
			//加入购物车
			if(v.getTag()==null){
				Toast.makeText(mContext,
						R.string.order_product_add_cart_error_msg,
						Toast.LENGTH_SHORT).show();
				return;
			}
			addToCart((Product)v.getTag());
			break;
		}
	}
	
	/**
	 * Public hooks that the host calls after collecting or uncollecting, so the button shows the
	 * new state.
	 */
	public void collectionSuccess(){
		changeCollectionBtnStatus(true);
	}
	
	public void cancelCollcetionSuccess(){
		changeCollectionBtnStatus(false);
	}
	
	/**
	 * true shows the red heart with "已收藏", and false shows the outline heart with "收藏".
	 */
	private void changeCollectionBtnStatus(boolean flag){
		Resources res = mContext.getResources();
		if(flag){
			mCartWindowProductCollectionBtn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.collection_redheart), null, null, null);
			mCartWindowProductCollectionBtn.setText("已收藏");
		}else{
			mCartWindowProductCollectionBtn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.collection_heart), null, null, null);
			mCartWindowProductCollectionBtn.setText("收藏");
		}
	}
	
}
