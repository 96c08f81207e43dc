/*
 * Lists products page by page for adding to an order cart. It shows the cart's customer at the top
 * and offers shortcuts to search, QR scan, categories, favourites, recent orders and order
 * copying. Pages of 20 are requested on a background OrderHttpThread using the shared
 * mSearchProduct paging state. Replies come back through InnerHandler, which finishes the
 * pull-to-refresh or load-more footer, fills mDataList and redraws the adapter. The first load
 * happens in onResume whenever the list is empty, and the customer is reread from the cart on each
 * resume. Cart changes reported by OrderObserverManager redraw the list, and leaving with a
 * non-empty cart asks for confirmation first.
 */
package com.wellavan.lightapp.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.OfflineCmSelectOrderActivity;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.order.adapter.OrderSelectProductListViewAdapter;
import com.wellavan.lightapp.order.data.OrderObserverManager;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.database.OrderManager;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqGetProducts;
import com.wellavan.lightapp.order.http.event.OrderRspGetProducts;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.OrderObserable;
import com.wellavan.lightapp.order.model.Product;
import com.wellavan.lightapp.order.model.SearchProduct;
import com.wellavan.lightapp.order.qr.OrderCaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OrderSelectProductActivity extends OrderBaseActivity implements View.OnClickListener, Observer, MyAlertDialog.MyAlertDialogListener {
    /**
     * Holds the paging request state (rows and page, both stored as strings) shared by
     * requestData, rollbackPage and InnerHandler. Its page decides whether a reply replaces the
     * list or extends it.
     */
    private SearchProduct mSearchProduct = new SearchProduct();
    /**
     * Whether rows show product pictures. It is loaded from preferences in getData and written
     * back each time the mode button is toggled.
     */
    private boolean mPicMode = true;
    /**
     * Backing list handed to mAdapter in initData. It is only changed in place, never reassigned,
     * and an empty list is what makes onResume start a load.
     */
    private List<Product> mDataList;
    private OrderSelectProductActivity.InnerHandler handler;
    private OrderSelectProductListViewAdapter mAdapter;
    /**
     * Id and name of the cart's customer. A null or empty cmid makes copyOrder refuse to open the
     * order list.
     */
    private String cmid;
    private String cname;
    private MyAlertDialog alertDialog;
    private Button order_selectproduct_listview_mode_btn;
    private Button order_selectproduct_qr_btn;
    private CustomListview order_selectproduct_lv;
    private TextView order_selectproduct_customer_name_tv;
    private TextView order_selectproduct_count;
    private LinearLayout order_selectproduct_customer_ll;
    private FrameLayout order_selectproduct_cover_fl;
    private LinearLayout order_selectproduct_product_type_ll;
    private LinearLayout order_selectproduct_product_collection_ll;
    private LinearLayout order_selectproduct_recent_order_ll;
    private LinearLayout order_selectproduct_copy_order_ll;
    private TextView order_selectproduct_et;
    private View mViewNodata;
    private ImageView order_topbar_img_left;
    private TextView order_topbar_tv_center;
    /**
     * Created on the first cart tap in a list row and reused afterwards. update() checks it for
     * null because notifications can arrive before any such tap.
     */
    private CartWindow mCartWindow;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_layout_selectproduct);
        // The order of these calls matters. The handler must exist before any request, and getData
        // must fill cname and mPicMode before initData builds the adapter and initView shows them.
        // Listeners can only be attached once initView has found the views.
        this.initHandler();
        this.getData();
        this.initData();
        this.initView();
        this.registListener();
        // Registered here and removed in onDestroy, so notifications reach update() for the whole
        // life of the activity.
        OrderObserverManager.getInstances().addObserver(this);
    }

    protected void onResume() {
        super.onResume();
        // No request is made in onCreate, so this is the first load. It also retries on every
        // resume while the list is still empty, for example after a failed first request or a
        // first page with no products.
        if (this.mDataList.size() == 0) {
            this.showProgressDialog();
            this.requestData(true);
        }

        // Redraws the current rows on every return to the screen.
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }

        // The customer is reread from the cart so a change made elsewhere shows up on return. When
        // the cart has no customer, the previous cmid and cname are kept.
        ArrayList<CMCustomerInfo> cs = OrderManager.getInstance(this.mContext).queryCartCustomer();
        if (cs.size() > 0) {
            CMCustomerInfo customerInfo = (CMCustomerInfo)cs.get(0);
            this.cmid = customerInfo.id;
            this.cname = customerInfo.name;
            if (this.order_selectproduct_customer_name_tv != null) {
                this.order_selectproduct_customer_name_tv.setText(this.cname);
            }
        }

    }

    private void initData() {
        this.mDataList = new ArrayList();
        // mDataList is passed here and later changed only in place, with clear and addAll followed
        // by notifyDataSetChanged.
        this.mAdapter = new OrderSelectProductListViewAdapter(this.mContext, this.mDataList);
        this.mAdapter.hasImage(this.mPicMode);
        this.mAdapter.setCartOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OrderSelectProductActivity.this.mCartWindow == null) {
                    OrderSelectProductActivity.this.mCartWindow = new CartWindow(OrderSelectProductActivity.this.mContext);
                }

                // The clicked view's tag carries the Product; a view without a tag passes null to
                // showCartWindow.
                OrderSelectProductActivity.this.mCartWindow.showCartWindow(v.getTag() == null ? null : (Product)v.getTag());
            }
        });
    }

    private void initHandler() {
        this.handler = new OrderSelectProductActivity.InnerHandler(this);
    }

    /**
     * Reads the first cart customer, if any, and the saved picture mode before the views are
     * built. With no cart customer, cmid and cname stay null.
     */
    private void getData() {
        ArrayList<CMCustomerInfo> cs = OrderManager.getInstance(this.mContext).queryCartCustomer();
        if (cs.size() > 0) {
            CMCustomerInfo customerInfo = (CMCustomerInfo)cs.get(0);
            this.cmid = customerInfo.id;
            this.cname = customerInfo.name;
        }

        this.mPicMode = OrderPreferenceUtils.getInstance(this.mContext).getPicMode();
    }

    private void requestData(boolean isRefresh) {
        // Every request asks for 20 rows. InnerHandler compares the reply size with this same 20
        // to decide whether more pages may exist.
        this.mSearchProduct.setRows("20");
        if (isRefresh) {
            this.mSearchProduct.setPage("1");
        } else {
            // Loading more advances the page by one, e.g. "2" becomes "3". The advance happens
            // before the reply arrives, so rollbackPage must undo it when the request fails.
            this.mSearchProduct.setPage("" + (Integer.parseInt(this.mSearchProduct.getPage()) + 1));
        }

        // The stored token is read on each request, with an empty string when none is saved.
        String auth_code = ActivityUtil.getPreference(this, "_token", "");
        OrderReqGetProducts getProductEvt = new OrderReqGetProducts(auth_code, this.mSearchProduct);
        (new OrderHttpThread(this.handler, getProductEvt)).start();
    }

    /**
     * Undoes one page advance after a failed reply, never going below "1". From "3" it goes back
     * to "2", while "1" stays "1", so a failed refresh is not turned into page "0".
     */
    private void rollbackPage() {
        if (!"1".equals(this.mSearchProduct.getPage())) {
            this.mSearchProduct.setPage("" + (Integer.parseInt(this.mSearchProduct.getPage()) - 1));
        }
    }

    private void initView() {
        this.order_topbar_img_left = (ImageView)this.findViewById(R.id.order_topbar_img_left);
        this.order_topbar_tv_center = (TextView)this.findViewById(R.id.order_topbar_tv_center);
        this.order_topbar_tv_center.setText(this.getResources().getString(R.string.add_product));
        this.order_selectproduct_cover_fl = (FrameLayout)this.findViewById(R.id.order_selectproduct_cover_fl);
        // The cover layer is a first-visit overlay; it stays hidden once a tap on it has cleared
        // the preference flag.
        if (OrderPreferenceUtils.getInstance(this).isFirstOrderSelectProduct()) {
            this.order_selectproduct_cover_fl.setVisibility(View.VISIBLE);
        } else {
            this.order_selectproduct_cover_fl.setVisibility(View.GONE);
        }

        this.order_selectproduct_customer_ll = (LinearLayout)this.findViewById(R.id.order_selectproduct_customer_ll);
        this.order_selectproduct_customer_name_tv = (TextView)this.findViewById(R.id.order_selectproduct_customer_name_tv);
        this.order_selectproduct_customer_name_tv.setText(this.cname);
        this.order_selectproduct_et = (TextView)this.findViewById(R.id.order_selectproduct_et);
        this.order_selectproduct_qr_btn = (Button)this.findViewById(R.id.order_selectproduct_qr_btn);
        this.order_selectproduct_product_type_ll = (LinearLayout)this.findViewById(R.id.order_selectproduct_product_type_ll);
        this.order_selectproduct_product_collection_ll = (LinearLayout)this.findViewById(R.id.order_selectproduct_product_collection_ll);
        this.order_selectproduct_recent_order_ll = (LinearLayout)this.findViewById(R.id.order_selectproduct_recent_order_ll);
        this.order_selectproduct_copy_order_ll = (LinearLayout)this.findViewById(R.id.order_selectproduct_copy_order_ll);
        this.mViewNodata = this.findViewById(R.id.tv_nodata);
        this.order_selectproduct_count = (TextView)this.findViewById(R.id.order_selectproduct_count);
        this.order_selectproduct_listview_mode_btn = (Button)this.findViewById(R.id.order_selectproduct_listview_mode_btn);
        this.order_selectproduct_lv = (CustomListview)this.findViewById(R.id.order_selectproduct_lv);
        this.order_selectproduct_lv.setAdapter(this.mAdapter);
        // The load-more footer starts hidden and is shown only after a full page of 20 arrives.
        this.order_selectproduct_lv.hiddenMore();
        // Sets the mode button's tag and icon from mPicMode. modeSelect later reads that tag, so
        // it must be set before the first toggle.
        this.initModeSelect(this.mPicMode);
        // Built once and reused by back(), which sets its message each time before showing it.
        this.alertDialog = new MyAlertDialog(this, this.getString(R.string.tips), MyAlertDialog.TYPE_TWO, this);
    }

    private void registListener() {
        this.order_topbar_img_left.setOnClickListener(this);
        this.order_selectproduct_customer_ll.setOnClickListener(this);
        this.order_selectproduct_qr_btn.setOnClickListener(this);
        this.order_selectproduct_product_type_ll.setOnClickListener(this);
        this.order_selectproduct_product_collection_ll.setOnClickListener(this);
        this.order_selectproduct_recent_order_ll.setOnClickListener(this);
        this.order_selectproduct_copy_order_ll.setOnClickListener(this);
        this.order_selectproduct_listview_mode_btn.setOnClickListener(this);
        this.order_selectproduct_et.setOnClickListener(this);
        this.order_selectproduct_cover_fl.setOnClickListener(this);
        this.order_selectproduct_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not treated as a product row, and adapter indexes are one less
                // than list positions. A tap on position 3 opens adapter item 2, and positions
                // past the last item are ignored.
                if (position - 1 < OrderSelectProductActivity.this.mAdapter.getCount() && position != 0) {
                    Intent productDetail = new Intent(OrderSelectProductActivity.this.mContext, OrderProductDetailActivity.class);
                    productDetail.putExtra("product", OrderSelectProductActivity.this.mAdapter.getItem(position - 1));
                    // The detail screen's answer is handled under ORDER_PRODUCT_DETAIL in
                    // onActivityResult.
                    OrderSelectProductActivity.this.startActivityForResult(productDetail, OrderConstant.ORDER_PRODUCT_DETAIL);
                }

            }
        });
        this.order_selectproduct_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh reloads from page "1", which replaces the list on success.
                OrderSelectProductActivity.this.requestData(true);
            }
        });
        this.order_selectproduct_lv.setonHistoryListener(new CustomListview.onHistoryListener() {
            public void onHistory() {
                // Load-more requests the next page, which is appended on success.
                OrderSelectProductActivity.this.requestData(false);
            }
        });
    }

    /**
     * One click handler serves every registered view. Several cases also accept icon ids such as
     * ivProductType, which lead to the same action as their layout.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            // button2 only closes alertDialog. button1 confirms leaving: the cart data is cleared,
            // the result code for the order main screen is set and the screen closes with a slide
            // animation.
            case R.id.button2:
                this.alertDialog.dismiss();
                break;
            case R.id.button1:
                OrderProductDataManager.getInstance(this).clearCartData();
                this.setResult(OrderConstant.ORDERSELECTPRODUCT_ORDERMAINACTIVITY_RESULTCODE);
                this.finish();
                this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case R.id.order_selectproduct_customer_ll:
                Intent intent = new Intent(this, OfflineCmSelectOrderActivity.class);
                // superTradeType is "3" when a supplier is set in preferences and "1" otherwise.
                // The customer picker's answer returns through onActivityResult.
                if (OrderPreferenceUtils.getInstance(this).hasSupplier()) {
                    intent.putExtra("superTradeType", "3");
                } else {
                    intent.putExtra("superTradeType", "1");
                }

                this.startActivityForResult(intent, OrderConstant.ORDER_SELECT_CUSTOMER_REQUESRCODE);
                break;
            case R.id.order_selectproduct_product_type_ll:
            case R.id.ivProductType:
                this.productType();
                break;
            case R.id.order_selectproduct_product_collection_ll:
            case R.id.ivProductCollection:
                this.productCollection();
                break;
            case R.id.order_selectproduct_recent_order_ll:
            case R.id.ivProductList:
                this.recentOrder();
                break;
            case R.id.order_selectproduct_copy_order_ll:
            case R.id.ivProductCopy:
                this.copyOrder();
                break;
            case R.id.order_selectproduct_qr_btn:
                Intent qrintent = new Intent(this, OrderCaptureActivity.class);
                this.startActivityForResult(qrintent, OrderConstant.ORDER_QR_REQUESRCODE);
                break;
            case R.id.order_selectproduct_listview_mode_btn:
                this.modeSelect();
                break;
            case R.id.order_selectproduct_et:
                // Tapping the search field opens the search screen with no preset text.
                this.productSearch("");
                break;
            case R.id.order_selectproduct_cover_fl:
                this.order_selectproduct_cover_fl.setVisibility(View.GONE);
                // Hiding the overlay also clears the first-visit flag, so the overlay is not shown
                // on later visits.
                OrderPreferenceUtils.getInstance(this).setFirstOrderSelectProduct(false);
                break;
            case R.id.order_topbar_img_left:
                this.back();
        }

    }

    /**
     * Opens the search screen, passing search only when it is non-empty, so a QR result prefills
     * it while a tap on the search field does not. camera is always set to true.
     */
    private void productSearch(String search) {
        Intent searchIntent = new Intent(this, OrderProductSearchActivity.class);
        if (!TextUtils.isEmpty(search)) {
            searchIntent.putExtra("search", search);
        }

        searchIntent.putExtra("camera", true);
        this.startActivity(searchIntent);
        this.overridePendingTransition(R.anim.slide_down_in, android.R.anim.fade_out);
    }

    /**
     * The tag strings "has_pic" and "no_pic" are the only state modeSelect reads to know the
     * current mode.
     */
    private void initModeSelect(boolean mode) {
        if (mode) {
            this.order_selectproduct_listview_mode_btn.setTag("has_pic");
            this.order_selectproduct_listview_mode_btn.setBackgroundResource(R.drawable.list_icon);
        } else {
            this.order_selectproduct_listview_mode_btn.setTag("no_pic");
            this.order_selectproduct_listview_mode_btn.setBackgroundResource(R.drawable.list_no_pic_icon);
        }

    }

    /**
     * Toggles between picture and text rows: it flips the button tag and icon, saves the new mode
     * to preferences and tells the adapter. The list is then redrawn once, whichever branch ran.
     */
    private void modeSelect() {
        if ("has_pic".equals(this.order_selectproduct_listview_mode_btn.getTag().toString())) {
            this.order_selectproduct_listview_mode_btn.setTag("no_pic");
            this.order_selectproduct_listview_mode_btn.setBackgroundResource(R.drawable.list_no_pic_icon);
            this.mPicMode = false;
            OrderPreferenceUtils.getInstance(this.mContext).setPicMode(this.mPicMode);
            this.mAdapter.hasImage(this.mPicMode);
        } else {
            this.order_selectproduct_listview_mode_btn.setTag("has_pic");
            this.order_selectproduct_listview_mode_btn.setBackgroundResource(R.drawable.list_icon);
            this.mPicMode = true;
            OrderPreferenceUtils.getInstance(this.mContext).setPicMode(this.mPicMode);
            this.mAdapter.hasImage(this.mPicMode);
        }

        this.mAdapter.notifyDataSetChanged();
    }

    private void copyOrder() {
        // A customer is needed to copy an order; with none chosen, a long toast is shown instead.
        if (this.cmid != null && !"".equals(this.cmid)) {
            Intent intent = new Intent(this, OrderListActivity.class);
            intent.putExtra("isOrderCopy", true);
            intent.putExtra("cmid", this.cmid);
            intent.putExtra("cname", this.cname);
            this.startActivity(intent);
        } else {
            Toast.makeText(this, "请先选择客户", Toast.LENGTH_LONG).show();
        }

    }

    private void recentOrder() {
        Intent recentOrder = new Intent(this.mContext, OrderRecentlyActivity.class);
        this.startActivity(recentOrder);
    }

    private void productCollection() {
        Intent productCollection = new Intent(this.mContext, OrderProductCollectionActivity.class);
        this.startActivity(productCollection);
    }

    private void productType() {
        Intent productType = new Intent(this.mContext, OrderProductTypeSelectActivity.class);
        this.startActivity(productType);
    }

    private void back() {
        // With any product in the cart, leaving needs confirmation through alertDialog. With an
        // empty cart, the screen closes at once with the same result code button1 would set.
        if (OrderProductDataManager.getInstance(this).getProductCount() > 0) {
            this.alertDialog.setMessage(this.getString(R.string.order_selectproduct_tip));
            this.alertDialog.show();
        } else {
            this.setResult(OrderConstant.ORDERSELECTPRODUCT_ORDERMAINACTIVITY_RESULTCODE);
            this.finish();
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

    }

    /**
     * The system back key follows the same path as the top bar back icon.
     */
    public void onBackPressed() {
        this.back();
    }

    protected void onDestroy() {
        OrderObserverManager.getInstances().deleteObserver(this);
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled child screens change nothing here.
        if (resultCode == -1) {
            switch(requestCode) {
            case OrderConstant.ORDER_SELECT_CUSTOMER_REQUESRCODE:
                CMCustomerInfo customerInfo = new CMCustomerInfo();
                customerInfo.id = data.getStringExtra("cmid");
                customerInfo.name = data.getStringExtra("name");
                customerInfo.code = data.getStringExtra("code");
                // A reply without a customer id is ignored. Otherwise cmid and cname are set
                // before the cart update, so they hold the new customer even when storing fails,
                // while the label keeps the old name.
                if (!TextUtils.isEmpty(customerInfo.id)) {
                    this.cmid = customerInfo.id;
                    this.cname = customerInfo.name;
                    if (!OrderManager.getInstance(this.mContext).updateCartCustomer(customerInfo)) {
                        this.showToast("选择客户失败!");
                    } else {
                        this.order_selectproduct_customer_name_tv.setText(this.cname);
                    }
                }
                break;
            case OrderConstant.ORDER_QR_REQUESRCODE:
                // The QR screen returns its text as result inside the qrResult bundle, and that
                // text becomes the search query.
                Bundle bundle = data.getBundleExtra("qrResult");
                String orderCode = bundle.getString("result");
                this.productSearch(orderCode);
                break;
            case OrderConstant.ORDER_PRODUCT_DETAIL:
                // The list is redrawn only when the detail screen reports that something was added
                // to the cart.
                if (data != null && data.getBooleanExtra("isAddCart", false)) {
                    this.mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Acts only on notifications whose data is an OrderSelectProductActivity, and the observable's
     * mark picks the reaction. addSuccess and delSuccess update an open cart window, and
     * addCartSuccess redraws the list and calls cartViewState. Any other mark, including
     * getCollectionSuccess, is ignored.
     */
    public void update(Observable observable, Object data) {
        if (data != null && data instanceof OrderSelectProductActivity) {
            OrderObserable o = (OrderObserable)observable;
            if ("addSuccess".equals(o.getMark())) {
                if (this.mCartWindow != null) {
                    this.mCartWindow.collectionSuccess();
                }
            } else if ("delSuccess".equals(o.getMark())) {
                if (this.mCartWindow != null) {
                    this.mCartWindow.cancelCollcetionSuccess();
                }
            } else if (!"getCollectionSuccess".equals(o.getMark()) && "addCartSuccess".equals(o.getMark())) {
                this.mAdapter.notifyDataSetChanged();
                this.cartViewState();
            }
        }

    }

    /**
     * Receives HTTP replies on the thread it was created on and holds the activity only weakly, so
     * a pending reply does not keep a closed activity in memory. Replies arriving after the
     * activity is collected are dropped.
     */
    static class InnerHandler extends Handler {
        private WeakReference<OrderSelectProductActivity> wr;

        public InnerHandler(OrderSelectProductActivity activity) {
            this.wr = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            OrderSelectProductActivity activity = (OrderSelectProductActivity)this.wr.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch(msg.what) {
                    default:
                        break;
                    case OrderReqEvent.ORDER_REQ_GET_PRODUCTS:
                        activity.dismissProgressDialog();
                        // The page field is rewritten on every request, so a response is read
                        // against the page of the latest request: only when that is "1" is the
                        // pull-to-refresh finished and, on success, the list cleared; otherwise the
                        // load-more footer is finished.
                        if ("1".equals(activity.mSearchProduct.getPage())) {
                            activity.order_selectproduct_lv.onRefreshComplete("");
                        } else {
                            activity.order_selectproduct_lv.onHistoryComplete();
                        }

                        OrderRspGetProducts getProductEvt = (OrderRspGetProducts)msg.obj;
                        if (getProductEvt.isValidResult()) {
                            if ("1".equals(getProductEvt.code)) {
                                // Exactly 20 products, the requested row count, means another page
                                // may exist, so the load-more footer is shown; fewer hides it.
                                if (getProductEvt.products.size() == 20) {
                                    activity.order_selectproduct_lv.showMore();
                                } else {
                                    activity.order_selectproduct_lv.hiddenMore();
                                }
    
                                // The empty view appears only when the first page itself has no
                                // products. An empty later page keeps the existing rows visible.
                                if (getProductEvt.products.size() == 0 && "1".equals(activity.mSearchProduct.getPage())) {
                                    activity.mViewNodata.setVisibility(View.VISIBLE);
                                } else {
                                    activity.mViewNodata.setVisibility(View.GONE);
                                }
    
                                // total from the reply is shown as the product count, independent
                                // of how many rows have been loaded.
                                activity.order_selectproduct_count.setText("" + getProductEvt.total);
                                if ("1".equals(activity.mSearchProduct.getPage())) {
                                    activity.mDataList.clear();
                                }
                                // Appending at the current size keeps earlier pages. After a
                                // refresh the list holds just page 1, and each load-more adds its
                                // products after them.
                                activity.mDataList.addAll(activity.mDataList.size(), getProductEvt.products);
                                activity.mAdapter.notifyDataSetChanged();
                            } else {
                                String errorMsg = getProductEvt.errorMsg;
                                // An empty server message is replaced by a generic text before the
                                // toast.
                                if ("".equals(errorMsg)) {
                                    errorMsg = "未知,请联系管理员!";
                                }
                                // Both failure paths undo the page advance, so the next load-more
                                // asks for the same page again.
                                activity.rollbackPage();
                                activity.showToast("数据获取失败,原因:"+errorMsg);
                            }
                        } else {
                            // A reply that fails isValidResult is reported as a network problem
                            // rather than with a server message.
                            activity.rollbackPage();
                            activity.showToast("数据获取失败,请检查网络设置!");
                        }
                }
            }

        }
    }
}
