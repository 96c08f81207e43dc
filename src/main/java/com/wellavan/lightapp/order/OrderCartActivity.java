/*
 * Shows the shopping cart of the ordering flow and lets the user edit, delete and submit its
 * products. onCreate picks one of two layouts from the product count in OrderProductDataManager.
 * With products, it binds the views (initView), builds the adapter over the manager's product list
 * (initData) and wires the listeners; with none, it shows a page that leads to product selection.
 * The cart customer is read back from OrderManager on create, on resume and on submit, and is
 * changed through OfflineCmSelectOrderActivity. Static OrderConstant flags steer single-customer
 * mode and whether product selection should open next.
 */
package com.wellavan.lightapp.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.OfflineCmSelectOrderActivity;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.order.adapter.OrderCartAdapter;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.database.OrderManager;
import com.wellavan.lightapp.order.listener.CartInfoChangeListener;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.Product;
import com.wellavan.lightapp.order.util.OrderActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：购物车
 *
 */
public class OrderCartActivity extends OrderBaseActivity implements
    View.OnClickListener, MyAlertDialog.MyAlertDialogListener,
    OrderCartAdapter.OrderCartAdapterDeleteBtnOnClickListener {

    private ImageView order_topbar_img_left;

    private TextView order_topbar_tv_center;

    /**
     * Shows the first customer saved for the cart; it is filled in initData, onResume, on submit
     * and after a customer is picked.
     */
    private TextView order_cart_customer_name_tv;

    private TextView order_cart_product_count;

    private TextView order_cart_product_price;

    private ListView order_cart_product_lv;

    /* 数据集合 */
    private List<Product> mDataList;

    /* 购物车产品列表适配器 */
    private OrderCartAdapter mAdapter;

    /* 删除提示框 */
    private MyAlertDialog alertDialog;

    /* 选中要删除的Item */
    private Product deleteProduct;

    /**
     * True when the launching intent asks for product-list mode: the top bar then says product
     * list, the customer row and add button are hidden, and submit only validates and returns
     * instead of placing an order.
     */
    private boolean isFromProductList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The count is read once here, and setContentView is not called again, so the chosen
        // layout stays for the life of this activity.
        if (OrderProductDataManager.getInstance(this).getProductCount() > 0) {

            // 带有商品时显示购物车页面
            setContentView(R.layout.order_layout_cart);

            // Read before initView, which uses it to choose the top-bar texts and what to hide.
            isFromProductList = getIntent().getBooleanExtra("isFromProductList", false);
            hideCart();

            // initView must run before initData, since initData fills the list view and customer
            // name view that initView looks up.
            initView();
            initData();
            registListener();
        } else {

            // Only the empty-cart path schedules killOtherActivity, one second after creation, on
            // a Handler of the thread running onCreate.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    killOtherActivity();
                }
            }, 1000);

            // 无商品时显示选择商品页面
            setContentView(R.layout.order_layout_cart_no_product);

            hideCart();

            // initView is never called in this layout, so the other view fields stay null;
            // changeCartInfo and onResume check for that.
            order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
            order_topbar_tv_center.setText(getResources().getString(R.string.order_cart));

            findViewById(R.id.btnSelectProduct).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The static flag is set to true before any of the branches below leave this
                    // screen; back() clears it again.
                    OrderConstant.IS_TO_SELECTPRODUCR = true;
                    if (OrderConstant.IS_SINGLE_CUSTOMER) {
                        // If OrderActivityManager reports a single-customer selection screen
                        // already open, this screen finishes with RESULT_OK to return to it;
                        // otherwise a new one is started and this screen is finished either way.
                        if (OrderActivityManager.getAppManager().hasActivity(
                            OrderSelectProductSingleCustomerModeActivity.class)) {
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(android.R.anim.fade_in,
                                R.anim.slide_down_out);
                        } else {
                            Intent intent = new Intent(OrderCartActivity.this,
                                OrderSelectProductSingleCustomerModeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        if (OrderActivityManager.getAppManager().hasActivity(
                            OrderSelectProductActivity.class)) {
                            back();
                        } else {
                            Intent intent = new Intent(OrderCartActivity.this,
                                OrderSelectProductActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            });

            findViewById(R.id.order_topbar_img_left).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    back();

                }
            });
        }

    }

    private void initData() {

        mDataList = OrderProductDataManager.getInstance(OrderCartActivity.this).getDatalist();
        mAdapter = new OrderCartAdapter(mContext, mDataList);
        // Whenever the adapter signals a change, the count and total labels are recomputed from
        // the data manager.
        mAdapter.setCartInfoChangeListener(new CartInfoChangeListener() {

            @Override
            public void change() {
                changeCartInfo();
            }
        });

        mAdapter.setOrderCartAdapterDeleteBtnOnClickListener(this);
        order_cart_product_lv.setAdapter(mAdapter);
        // A cache color hint of 0 is transparent, so the list keeps its own background while
        // scrolling.
        order_cart_product_lv.setCacheColorHint(0);

        // 读取购物车里保存过的客户信息
        ArrayList<CMCustomerInfo> cs = OrderManager.getInstance(mContext)
            .queryCartCustomer();

        // Only the first saved cart customer is shown; an empty result leaves the name view as the
        // layout set it.
        if (cs.size() > 0) {
            CMCustomerInfo customerInfo = cs.get(0);
            order_cart_customer_name_tv.setText(customerInfo.name);
        }

        changeCartInfo();
    }

    /**
     * Both labels come from the data manager, not the adapter. The null checks cover the
     * empty-cart layout, where initView never ran but onResume still calls this.
     */
    private void changeCartInfo() {

        if (order_cart_product_count != null) {
            order_cart_product_count.setText((OrderProductDataManager
                .getInstance(OrderCartActivity.this).getProductCount())
                + "");
        }

        if (order_cart_product_price != null) {
            order_cart_product_price.setText((OrderProductDataManager.getInstance(
                OrderCartActivity.this).getTotalFee())
                + "");
        }
    }

    private void initView() {

        order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
        order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
        order_cart_customer_name_tv = (TextView) findViewById(R.id.order_cart_customer_name_tv);
        order_cart_product_count = (TextView) findViewById(R.id.order_cart_product_count);
        order_cart_product_price = (TextView) findViewById(R.id.order_cart_product_price);
        order_cart_product_lv = (ListView) findViewById(R.id.order_cart_product_lv);
        // The submit button is shown in both modes; only its label and the surrounding rows
        // differ.
        findViewById(R.id.order_topbar_submit).setVisibility(View.VISIBLE);
        if (!isFromProductList) {
            ((TextView) findViewById(R.id.order_topbar_submit)).setText("下单");
            order_topbar_tv_center.setText(getResources().getString(R.string.order_cart));
        } else {
            order_topbar_tv_center.setText(getResources().getString(R.string.order_product_list));
            ((TextView) findViewById(R.id.order_topbar_submit))
                .setText(getString(R.string.order_detail_confirm));
            findViewById(R.id.order_cart_customer_ll).setVisibility(View.GONE);
            findViewById(R.id.headDivier).setVisibility(View.GONE);
            findViewById(R.id.addProduct).setVisibility(View.GONE);
        }

        // One dialog is built up front and reused for every delete, with this activity as its
        // listener.
        alertDialog = new MyAlertDialog(this, getString(R.string.tips),
            getString(R.string.order_cart_delete_tip), MyAlertDialog.TYPE_TWO, this);

        // In single-customer mode the arrow on the customer row is hidden, matching onClick, which
        // ignores taps on that row in this mode.
        if (OrderConstant.IS_SINGLE_CUSTOMER) {
            ((ImageView) findViewById(R.id.order_cart_customer_right_iv)).setVisibility(View.GONE);
        }
    }

    private void registListener() {
        // Only the back arrow and the submit button are registered here.
        order_topbar_img_left.setOnClickListener(this);
        findViewById(R.id.order_topbar_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // button2 closes the delete dialog without changing anything.
            case R.id.button2:
                alertDialog.dismiss();
                break;
            // button1 confirms the delete of the product stored by
            // orderCartAdapterDeleteBtnOnClick; on success the adapter is told to notify its
            // change listener and redraw. The dialog is dismissed whether or not the delete
            // worked.
            case R.id.button1:
                if (deleteProduct != null) {
                    if (OrderProductDataManager
                        .getInstance(mContext)
                        .deletItemInDatalistWithId(deleteProduct.getId())) {
                        mAdapter.notifyListener();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToast("删除失败!");
                    }
                }

                alertDialog.dismiss();
                break;
            case R.id.order_cart_customer_ll:
                if (!OrderConstant.IS_SINGLE_CUSTOMER) {
                    // 选择客户
                    Intent intent = new Intent(mContext, OfflineCmSelectOrderActivity.class);
                    // The picker receives superTradeType "3" when preferences hold a supplier and
                    // "1" otherwise; its answer comes back in onActivityResult under the same
                    // request code.
                    if(OrderPreferenceUtils.getInstance(OrderCartActivity.this).hasSupplier()){
                        intent.putExtra("superTradeType", "3");
                    } else {
                        intent.putExtra("superTradeType", "1");
                    }
                    startActivityForResult(intent, OrderConstant.ORDER_SELECT_CUSTOMER_REQUESRCODE);
                }
                break;
            case R.id.addProduct:
                // Same routing as the select-product button on the empty-cart page, except that
                // the flag is set only in single-customer mode.
                if (OrderConstant.IS_SINGLE_CUSTOMER) {
                    OrderConstant.IS_TO_SELECTPRODUCR = true;
                    if (OrderActivityManager.getAppManager().hasActivity(
                        OrderSelectProductSingleCustomerModeActivity.class)) {
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_down_out);
                    } else {
                        Intent intent = new Intent(this,
                            OrderSelectProductSingleCustomerModeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (OrderActivityManager.getAppManager().hasActivity(
                        OrderSelectProductActivity.class)) {
                        back();
                    } else {
                        Intent intent = new Intent(this, OrderSelectProductActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            case R.id.order_topbar_img_left:
                back();
                break;

            case R.id.order_topbar_submit:

                // The adapter's submit flag is set before any check and is left set whichever
                // branch follows.
                mAdapter.setSubmit(true);

                ((EditText) findViewById(R.id.etProduct)).requestFocus();

                // Product-list mode only validates: with no deleted products and legal values it
                // returns RESULT_OK through back().
                if (isFromProductList) {
                    if (mAdapter.hasDeleteProduct()) {
                        showToast("商品清单中有已删除的商品!");
                    } else if (!mAdapter.isProductInfoLegal()) {
                        showToast("商品清单中商品的数量或价格最小不能小于0，最大整数位不能大于6位，请核对数据！");
                    } else {
                        back();
                    }
                } else {
                    // 提交订单
                    if (OrderProductDataManager.getInstance(mContext)
                        .getProductCount() == 0) {
                        // First of three checks run in order, and only the first failure is shown:
                        // an empty cart, then deleted products, then an illegal quantity or price.
                        showToast("购物车中还没有商品!");
                    } else if (mAdapter.hasDeleteProduct()) {
                        showToast("购物车中有已删除的商品!");
                    } else if (!mAdapter.isProductInfoLegal()) {

                        showToast("商品清单中商品的数量或价格整数位不能大于6位，请核对数据！");
                    } else {

                        // 查询本次下单是否已经选择客户！

                        // 读取购物车里保存过的客户信息
                        ArrayList<CMCustomerInfo> cs = OrderManager.getInstance(mContext)
                            .queryCartCustomer();

                        // A customer must be saved for the cart. The first one is passed as the
                        // "customer" extra to OrderInfoActivity, and this screen stays open
                        // beneath it.
                        if (cs.size() > 0) {
                            Intent intent = new Intent(this, OrderInfoActivity.class);
                                CMCustomerInfo customerInfo = cs.get(0);
                                order_cart_customer_name_tv.setText(customerInfo.name);
                                intent.putExtra("customer", customerInfo);

                            startActivity(intent);
                        } else {
                            showToast("请选择客户");
                        }
                    }
                }

            default:
                break;
        }
    }

    /**
     * Used for every exit: it clears the select-product flag, returns RESULT_OK and sets the fade
     * and slide-down animation, which has to follow finish() to take effect.
     */
    private void back() {
        OrderConstant.IS_TO_SELECTPRODUCR = false;

        setResult(RESULT_OK);
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_down_out);
    }

    @Override
    protected void onResume() {
        // Coming back from another screen redraws the list and re-reads the cart customer and
        // totals, since these may have changed there. The null checks cover the empty-cart layout.
        super.onResume();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // 读取购物车里保存过的客户信息
        ArrayList<CMCustomerInfo> cs = OrderManager.getInstance(mContext)
            .queryCartCustomer();

        if (cs.size() > 0) {
            CMCustomerInfo customerInfo = cs.get(0);
            if (order_cart_customer_name_tv != null) {
                order_cart_customer_name_tv.setText(customerInfo.name);
            }
        }
        
        changeCartInfo();
    }

    @Override
    public void onBackPressed() {
        // System back goes through back(), so it also returns RESULT_OK.
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case OrderConstant.ORDER_SELECT_CUSTOMER_REQUESRCODE:// 选择客户
                    CMCustomerInfo customerInfo = new CMCustomerInfo();
                    customerInfo.id = data.getStringExtra("cmid");
                    customerInfo.name = data.getStringExtra("name");
                    customerInfo.code = data.getStringExtra("code");
                    // An empty or missing cmid leaves the saved customer unchanged and shows no
                    // message. Otherwise the customer is written to the cart store first, and the
                    // name is shown only if that write succeeded.
                    if (!TextUtils.isEmpty(customerInfo.id)) {
                        if (OrderManager.getInstance(mContext).updateCartCustomer(customerInfo)) {
                            order_cart_customer_name_tv.setText(customerInfo.name);
                        } else {
                            showToast("选择客户失败!");
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void orderCartAdapterDeleteBtnOnClick(Product product) {
        // The product is only stored here; nothing is removed until button1 of the dialog reaches
        // onClick.
        alertDialog.show();
        deleteProduct = product;
    }

}
