/*
 * Shows one product received in the intent extra "product", lets the user edit price, quantity and
 * remarks, and keeps the total fee in step as either number changes. If OrderProductDataManager
 * already holds the product, its stored instance replaces the deserialized one. onCreate builds
 * the views, attaches listeners and registers as an observer; onResume then calls initData, which
 * fills the editable fields only once. The collection button sends add or delete requests through
 * OrderBaseActivity, and its icon changes when update() receives the resulting mark. back() always
 * returns RESULT_OK with isAddCart so the caller can refresh.
 */
package com.wellavan.lightapp.order;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.util.ImageLoader;
import com.welmerex.imobii.client.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.wellavan.lightapp.order.data.OrderObserverManager;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.listener.ProductTextWatcher;
import com.wellavan.lightapp.order.model.OrderObserable;
import com.wellavan.lightapp.order.model.Product;

import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 产品详情页
 */
public class OrderProductDetailActivity extends OrderBaseActivity implements
        View.OnClickListener, Observer {
    private ImageView order_topbar_img_left;
    private TextView order_topbar_tv_center;

    private TextView mProductDetailProductNameTv;// 商品名称
    private TextView mProductDetailProductCodeTv;// 商品编号
    private TextView mProductDetailProductPkgNameTv;// 商品包装
    private EditText mProductDetailProductPriceEt;// 商品单价
    private EditText mProductDetailProductCountEt;// 商品数量
    private EditText mProductDetailProductRemarkEt;// 商品备注
    private TextView mProductDetailProductFeeTv;// 商品金额
    private Button mProductDetailProductCollectionBtn;// 商品收藏按钮
    private Button mProductDetailProductCartBtn;// 商品加入购物车按钮
    private ImageView mProductDetailProductIv;// 商品图片

    /**
     * Taken from the intent and replaced in onCreate by the manager's stored instance, looked up
     * by id, when the manager already contains it.
     */
    private Product mProduct;

    /**
     * Reported to the caller by back(); a failed add after a successful one sets it back to false.
     */
    private boolean isAddCart = false;// 记录是否商品是否加入购物车

    /**
     * Stops onResume from overwriting the user's edits with the product's original values.
     */
    private boolean isDataInited = false;// 价格、数量、备注和金额只在首次显示时填充

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_layout_productdetail);
        mProduct = (Product) getIntent().getSerializableExtra("product");
        // getProduct is looked up by the id of the deserialized product, so the two objects only
        // need to share an id.
        if(OrderProductDataManager.getInstance(this).contains(mProduct)){
            mProduct = OrderProductDataManager.getInstance(this).getProduct(mProduct.getId());
        }
        
        initView();
        registListener();
        // Registered after initView so that update() can reach the collection button.
        OrderObserverManager.getInstances().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Price, quantity, remarks and fee are filled only the first time,
        // so edits made before leaving the screen are kept.
        initData();
    }

    private void initData() {
        // The price field can be edited only when the stored preference allows price changes.
        if(OrderPreferenceUtils.getInstance(mContext).isCanModifyPrice()){
            mProductDetailProductPriceEt.setEnabled(true);  
        }else{
            mProductDetailProductPriceEt.setEnabled(false);
        }
        mProductDetailProductNameTv.setText(mProduct.getName());
        mProductDetailProductCodeTv.setText(mProduct.getCode());
        mProductDetailProductPkgNameTv.setText(mProduct.getPkgName());
        if (!isDataInited) {
            isDataInited = true;
            // The pattern always gives at least one integer digit and two decimals, for example
            // 0.5 becomes "0.50".
            mProductDetailProductPriceEt.setText(new DecimalFormat("######0.00")
                    .format(mProduct.getPrice()));
            // The text watchers are already attached by registListener in onCreate, so these
            // setText calls fire them. With price 12.5, the price watcher sees an empty count and
            // computes 0.00; setting the count to "1" then computes 12.50. The explicit fee line
            // below sets the same value.
            mProductDetailProductCountEt.setText("1");
            mProductDetailProductRemarkEt.setText(mProduct.getProductRemarks());
            mProductDetailProductFeeTv.setText(new DecimalFormat("######0.00")
                    .format(mProduct.getPrice()));
        }

        // A null or empty picture name shows the built-in no-picture drawable and skips the
        // loader.
        if (mProduct.getProductPic() == null || "".equals(mProduct.getProductPic())) {
            mProductDetailProductIv.setImageResource(R.drawable.order_product_no_pic);
        } else {
            // 加载商品图片
            String images_url = CustomLoginGlobal.getGlobal()
                    .getImageViewUrl(mContext);
            // The image URL is the configured image base URL, a slash, and the product's picture
            // name.
            String path = images_url + "/" + mProduct.getProductPic();
            ImageLoader.getInstance(mContext).display(mProductDetailProductIv, path, new BitmapLoadCallBack<View>() {

                @Override
                public void onLoadCompleted(View v, String arg1, Bitmap bm, BitmapDisplayConfig arg3,
                        BitmapLoadFrom arg4) {
                    ((ImageView) v)
                            .setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ((ImageView) v).setImageBitmap(bm);
                }

                // On failure only the scale type changes; the drawable is left as the loader set
                // it.
                @Override
                public void onLoadFailed(View v, String arg1, Drawable arg2) {
                    ((ImageView) v)
                            .setScaleType(ImageView.ScaleType.CENTER);
                }
            });
        }

        // The collection state is checked again on every resume, so the button matches the
        // manager's current collection list.
        if (OrderProductDataManager.getInstance(this).collectionContains(
                mProduct)) {
            changeCollectionBtnStatus(true);
        } else {
            changeCollectionBtnStatus(false);
        }
    }

    private void initView() {
        order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);

        order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
        order_topbar_tv_center.setText(
                getResources().getString(R.string.order_product_detail));

        mProductDetailProductNameTv = (TextView) findViewById(R.id.order_cartwindow_productname_tv);
        mProductDetailProductFeeTv = (TextView) findViewById(R.id.order_cartwindow_fee_tv);
        mProductDetailProductCodeTv = (TextView) findViewById(R.id.order_cartwindow_productcode_tv);
        mProductDetailProductPkgNameTv = (TextView) findViewById(R.id.order_cartwindow_product_pkg_tv);

        mProductDetailProductPriceEt = (EditText) findViewById(R.id.order_cartwindow_productprice_et);
        mProductDetailProductCountEt = (EditText) findViewById(R.id.order_cartwindow_productcount_et);
        mProductDetailProductRemarkEt = (EditText) findViewById(R.id.order_cartwindow_productremark_et);

        mProductDetailProductCollectionBtn = (Button) findViewById(R.id.order_cartwindow_collection_btn);
        mProductDetailProductCartBtn = (Button) findViewById(R.id.order_cartwindow_cart_btn);
        
        mProductDetailProductIv = (ImageView) findViewById(R.id.ivDetail);
    }

    private void registListener() {
        order_topbar_img_left.setOnClickListener(this);
        mProductDetailProductCollectionBtn.setOnClickListener(this);
        mProductDetailProductCartBtn.setOnClickListener(this);

        // Each watcher gets a limit of 999999.99 and the message to show when it is exceeded. The
        // fee is recomputed only when the base watcher's flag is clear and the field is not empty.
        // For example, count 3 and price 2.50 give "7.50".
        mProductDetailProductPriceEt
                .addTextChangedListener(new ProductTextWatcher(999999.99,
                        mProductDetailProductPriceEt, "商品单价不能超过999999.99") {

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        if (!getFlag()
                                && !TextUtils.isEmpty(s)) {
                            double proCount = 0;
                            // An empty quantity counts as 0, so the fee shows 0.00 until a
                            // quantity is entered.
                            if (TextUtils.isEmpty(mProductDetailProductCountEt
                                    .getText())) {
                                proCount = 0;
                            } else {
                                proCount = Double
                                        .parseDouble(mProductDetailProductCountEt
                                                .getText().toString());
                            }

                            double totalfee = proCount
                                    * Double.parseDouble(s.toString());

                            mProductDetailProductFeeTv
                                    .setText(new DecimalFormat("#########0.00")
                                            .format(totalfee));
                        }

                    }
                });

        mProductDetailProductCountEt
                .addTextChangedListener(new ProductTextWatcher( 999999.99,
                        mProductDetailProductCountEt, "商品数量不能超过999999.99") {

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);

                        if (!getFlag()
                                && !TextUtils.isEmpty(s)) {
                            double proPrice = 0;
                            // Mirrors the price watcher: an empty price counts as 0 and the fee is
                            // price times the new quantity.
                            if (TextUtils.isEmpty(mProductDetailProductPriceEt
                                    .getText())) {
                                proPrice = 0;
                            } else {
                                proPrice = Double
                                        .parseDouble(mProductDetailProductPriceEt
                                                .getText().toString());
                            }

                            double totalfee = proPrice
                                    * Double.parseDouble(s.toString());
                            mProductDetailProductFeeTv
                                    .setText(new DecimalFormat("#########0.00")
                                            .format(totalfee));
                        }
                    }
                });
    }

    /**
     * 添加商品到购物车
     * 
     * @param product
     */
    private void addToCart(Product product) {
        // Input is checked in order: quantity present, quantity greater than zero, price present.
        // The first failure shows a toast and stops. The negated comparison also rejects a
        // quantity that parses as NaN.
        boolean isSuccess = false;

        if (TextUtils.isEmpty(mProductDetailProductCountEt.getText().toString()
                .trim())) {
            showToast(R.string.order_product_add_cart_error_msg1);
            return;
        }
        if (!(Double.parseDouble(mProductDetailProductCountEt.getText()
                .toString().trim()) > 0)) {
            Toast.makeText(mContext, "商品数量不能为零！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(mProductDetailProductPriceEt.getText().toString()
                .trim())) {
            Toast.makeText(mContext, "请输入商品单价!", Toast.LENGTH_SHORT).show();
            return;
        }

        // For a product already held by the manager, a new Product carrying only the id, price,
        // count and remarks is passed to addItemToDatalist. Otherwise the passed product itself is
        // updated and added.
        if (OrderProductDataManager.getInstance(this).contains(product)) {
            // 修改购物车中数据
            Product newProduct = new Product();
            newProduct.setId(product.getId());
            newProduct.setPrice(Double
                    .parseDouble(mProductDetailProductPriceEt
                            .getText().toString()));
            newProduct.setProductCount(Double
                    .parseDouble(mProductDetailProductCountEt
                            .getText().toString()));
            newProduct.setProductRemarks(mProductDetailProductRemarkEt
                    .getText().toString());
            isSuccess = OrderProductDataManager.getInstance(this)
                    .addItemToDatalist(newProduct);
        } else {

            // 添加商品到购物车
            product.setPrice(Double
                    .parseDouble(mProductDetailProductPriceEt.getText()
                            .toString()));
            product.setProductCount(Double
                    .parseDouble(mProductDetailProductCountEt
                            .getText().toString()));
            product.setProductRemarks(mProductDetailProductRemarkEt
                    .getText().toString());

            isSuccess = OrderProductDataManager.getInstance(this)
                    .addItemToDatalist(product);
        }
        // 购物车数据修改成功，通知观察者更新
        if (isSuccess) {// 购物车数据修改成功
            isAddCart = true;
            OrderObserverManager.getInstances().dataChange(mContext,
                    "addCartSuccess");
            cartViewState();
            showToast("加入购物车成功!");
        } else {// 购物车数据修改失败
            isAddCart = false;
            showToast("加入购物车失败!");
        }
    }

    /**
     * 添加或取消商品收藏
     * 
     * @param mProduct
     */
    private void collectProduct(Product mProduct) {
        // Only the request is sent here; the button icon changes later, when update() receives the
        // addSuccess or delSuccess mark.
        if (OrderProductDataManager.getInstance(this)
                .collectionContains(mProduct)) {
            // 取消收藏
            ((OrderBaseActivity) mContext).delCollectionProduct(mProduct);
        } else {
            // 添加收藏
            ((OrderBaseActivity) mContext).collectionProduct(mProduct);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_cartwindow_collection_btn:// 收藏或取消收藏
                collectProduct(mProduct);
                break;

            case R.id.order_cartwindow_cart_btn:// 添加到购物车
                addToCart(mProduct);
                break;

            case R.id.order_topbar_img_left:
                back();
                break;

            default:
                break;
        }
    }

    /**
     * 修改收藏按钮状态
     * 
     * @param flag
     *            是否已收藏
     */
    private void changeCollectionBtnStatus(boolean flag) {
        // Each state sets the icon and the label together, so the button never shows a mismatched
        // pair.
        Resources resources = mContext.getResources();
        if (flag) { // 设置成已收藏图标
            mProductDetailProductCollectionBtn.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.collection_redheart), null,
                    null, null);
            mProductDetailProductCollectionBtn.setText("已收藏");
        } else { // 设置成未收藏图标
            mProductDetailProductCollectionBtn.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.collection_heart), null,
                    null, null);
            mProductDetailProductCollectionBtn.setText("收藏");
        }
    }

    /**
     * Always returns RESULT_OK, so the caller relies on the isAddCart extra to decide whether to
     * refresh.
     */
    private void back() {
        Intent data = new Intent();
        data.putExtra("isAddCart", isAddCart);
        setResult(RESULT_OK, data);

        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        // 屏幕返回按钮被按下
        back();
    }

    @Override
    protected void onDestroy() {
        OrderObserverManager.getInstances().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Marks are handled only when the payload is an instance of this activity type; the
        // getCollectionSuccess branch takes no action.
        if (data != null && data instanceof OrderProductDetailActivity) {
            OrderObserable o = (OrderObserable) observable;
            if ("addSuccess".equals(o.getMark())) {
                changeCollectionBtnStatus(true);
            } else if ("delSuccess".equals(o.getMark())) {
                changeCollectionBtnStatus(false);
            } else if ("getCollectionSuccess".equals(o.getMark())) {

            } else if ("addCartSuccess".equals(o.getMark())) {
                cartViewState();
            }
        }
    }
}
