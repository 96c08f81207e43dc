/*
 * Collects and submits one order from the current cart. A customer arrives in the launching
 * intent, and the screen fills an Order with customer, optional supplier, delivery date, remark,
 * both amounts, cart products, photos and a location fix. The request is sent on an
 * OrderHttpThread, and its reply comes back through the Handler built in initHandler. Submitting
 * goes through several steps: the top-bar button runs orderSubmit to validate, a confirm dialog's
 * button1 fills the order and calls sendOrderSaveReq, and the handler then shows success or
 * re-enables submitting. One location request starts in onCreate and is stopped on its first
 * result, on timeout or in onDestroy.
 */
package com.wellavan.lightapp.order;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.html.customview.MyDateDialog;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kehu.CMAllSelectAgencyActivity;
import com.wellavan.lightapp.kehu.OfflineCmSelectActivity;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.database.OrderManager;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqSaveOrder;
import com.wellavan.lightapp.order.http.event.OrderRspSaveOrder;
import com.wellavan.lightapp.order.model.Order;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.util.OrderActivityManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class OrderInfoActivity extends OrderBaseActivity implements View.OnClickListener, MyAlertDialog.MyAlertDialogListener {

    // 导向按钮
    private ImageView order_topbar_img_left;
    private TextView order_topbar_tv_center;
    private TextView order_topbar_submit;
    // 客户信息
    private LinearLayout order_info_customer_ll;
    private ImageView order_info_customer_iv;
    private TextView order_info_customer_tv;
    // 供应商信息
    private LinearLayout order_orderinfo_supplier_ll;
    private TextView order_info_supplier_tv;
    // 要求送货时间
    private LinearLayout order_info_require_date_ll;
    private TextView order_info_require_date_tv;
    // 备注信息
    private LinearLayout order_info_remark_ll;
    private EditText order_info_remark_et;
    // 拍照
    private CameraTextView order_info_ctv;
    // 订单总金额
    private TextView order_info_price_tv;
    // 折扣后总金额
    private EditText order_info_discount_price_et;
    // 购物车
    private LinearLayout order_info_list_ll;
    private TextView order_info_list_tv;
    private MyDateDialog dateDialog;
    private MyDateSetListener mMyDateSetListener;
    /**
     * Shared order being built for the whole life of the screen: filled by initData, picker
     * results in onActivityResult, the location callbacks and finally the confirm click.
     */
    private Order order;
    /**
     * Comes from the intent and may be null; if it is null, it is created when a customer is
     * picked so that updateCartCustomer has something to save.
     */
    private CMCustomerInfo cmCustomerInfo;
    /**
     * Single-button dialog reused for every validation message; its button (button3) comes back to
     * onClick, which dismisses it and re-enables submit.
     */
    private MyAlertDialog alertDialog;
    /**
     * Two-button confirm dialog: button1 sends the order and button2 cancels, both handled in
     * onClick.
     */
    private MyAlertDialog submitAlertDialog;
    private Handler handler;
    /**
     * Counts calls to startGetLocation; its parity picks which location source the client is
     * limited to.
     */
    private int freshtimes = 0;
    private KaoQinLocationListener locationListener;
    private WqLocationClient locationclient;
    /**
     * Copy of the last received fix, kept after the order's location fields are filled from it.
     */
    private WqLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_layout_orderinfo);
        hideCart();
        // getData must run before initData and initView, because both read cmCustomerInfo to
        // preset the order and the customer label.
        getData();
        initHandler();
        initData();
        // initView reads the cart's total and count into the views, and registListener needs the
        // views it finds, so this order matters.
        initView();
        registListener();
        LocationStateUtil.showMockLocationInfo(this);
        // Location is requested as soon as the screen opens so a fix is likely ready by the time
        // the order is sent.
        startGetLocation();
    }

    /**
     * 初始化所有Handler对象
     */
    private void initHandler() {
        // Created on the main thread in onCreate, so this Handler runs there; it is passed to
        // OrderHttpThread in sendOrderSaveReq, and replies are told apart by msg.what.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // 保存订单返回
                    case OrderReqEvent.ORDER_REQ_SAVE_ORDER:
                        // The cast relies on every message with this what carrying an
                        // OrderRspSaveOrder.
                        OrderRspSaveOrder rsp = (OrderRspSaveOrder) msg.obj;
                        // Three outcomes: a valid reply with code "1" is success; a valid reply
                        // with any other code shows the server's errorMsg; an invalid reply shows
                        // the generic network error. Both failure paths close the progress dialog
                        // and re-enable submit.
                        if (rsp.isValidResult()) {
                            if (rsp.code != null && "1".equals(rsp.code)) {
                                //开启拍照上传提交
                                if (order_info_ctv != null && order_info_ctv.getPicSize() > 0) {
                                    CMCameraUploadInfo uploadinfo = new CMCameraUploadInfo();
                                    uploadinfo.url = rsp.uploadUrl;
                                    uploadinfo.tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(OrderInfoActivity.this);
                                    uploadinfo.uploadDir = rsp.uploadDir;
                                    order_info_ctv.insertUploadData(uploadinfo);
                                    // The upload service is started only after the upload info has
                                    // been handed to the camera view.
                                    Intent i = new Intent("android.intent.action.RUN");
                                    i.setClass(OrderInfoActivity.this, UpLoadService.class);
                                    startService(i);
                                }
                                dismissProgressDialog();
                                final Dialog dialog = new Dialog(OrderInfoActivity.this, R.style.CustomAlertDialog);
                                dialog.setContentView(R.layout.order_succeed_dialog);
                                TextView order_succeed_order_code_tv = (TextView) dialog.findViewById(R.id.order_succeed_order_code_tv);
                                TextView order_succeed_order_price_tv = (TextView) dialog.findViewById(R.id.order_succeed_order_price_tv);
                                Button order_succeed_continue_reportorder_btn = (Button) dialog.findViewById(R.id.order_succeed_continue_reportorder_btn);
                                Button order_succeed_view_order_btn = (Button) dialog.findViewById(R.id.order_succeed_view_order_btn);
                                //初始化dialog上数据
                                order_succeed_order_code_tv.setText(String.format(getString(R.string.order_succeed_info_ordercode), rsp.orderNo));
                                // Formats the discounted amount with the default locale's
                                // NumberFormat, at most two decimals, then strips grouping commas;
                                // for example, 12345.678 becomes "12,345.68" and then "12345.68".
                                DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
                                df.setMaximumFractionDigits(2);
                                String samount = df.format(order.getDiscountAmount()).replace(",", "");
                                order_succeed_order_price_tv.setText(String.format(getString(R.string.order_succeed_info_orderprice), samount));
                                // Both success buttons clear the cart and finish every managed
                                // activity but the top one; they differ only in the
                                // IS_FOR_OREDR_REPORT flag set before closing.
                                order_succeed_continue_reportorder_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // 返回订货首页，开始新的订货
                                        OrderPreferenceUtils.IS_FOR_OREDR_REPORT = true;
                                        // In single-customer mode the cart is cleared but its
                                        // customer is kept for the next order.
                                        if (OrderConstant.IS_SINGLE_CUSTOMER)
                                            OrderProductDataManager.getInstance(OrderInfoActivity.this).clearCartDataWithOutCustomer();
                                        else
                                            OrderProductDataManager.getInstance(OrderInfoActivity.this).clearCartData();
                                        OrderActivityManager.getAppManager().finishExcepTop();
                                    }
                                });
                                order_succeed_view_order_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // 进入我的订单页面
                                        OrderPreferenceUtils.IS_FOR_OREDR_REPORT = false;
                                        if (OrderConstant.IS_SINGLE_CUSTOMER)
                                            OrderProductDataManager.getInstance(OrderInfoActivity.this).clearCartDataWithOutCustomer();
                                        else
                                            OrderProductDataManager.getInstance(OrderInfoActivity.this).clearCartData();
                                        OrderActivityManager.getAppManager().finishExcepTop();
                                    }
                                });
                                dialog.show();
                            } else {
                                dismissProgressDialog();
                                order_topbar_submit.setEnabled(true);
                                Toast.makeText(OrderInfoActivity.this, rsp.errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            dismissProgressDialog();
                            order_topbar_submit.setEnabled(true);
                            Toast.makeText(OrderInfoActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Starts a fresh order carrying the intent's customer, if any. Both alert dialogs use this
     * activity as their listener, so their buttons arrive in onClick.
     */
    private void initData() {
        order = new Order();
        if (cmCustomerInfo != null) {
            order.setCmId(cmCustomerInfo.id);
            order.setCmName(cmCustomerInfo.name);
        }
        mMyDateSetListener = new MyDateSetListener();
        // The picker opens on today's date; Calendar.MONTH is zero-based, which is what the date
        // dialog expects as well.
        dateDialog = new MyDateDialog(mContext, mMyDateSetListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        alertDialog = new MyAlertDialog(this, getString(R.string.tips), MyAlertDialog.TYPE_ONE, this);
        submitAlertDialog = new MyAlertDialog(this, getString(R.string.tips), getString(R.string.order_report_tip),
                MyAlertDialog.TYPE_TWO, this);
    }

    private void getData() {
        Intent intent = getIntent();
        // Null when the launching intent has no "customer" extra; the screen then starts with an
        // empty customer label.
        cmCustomerInfo = (CMCustomerInfo) intent.getSerializableExtra("customer");
    }

    private void initView() {
        order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
        order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
        order_topbar_tv_center.setText(getResources().getString(R.string.order_info));
        order_topbar_submit = (TextView) findViewById(R.id.order_topbar_submit);
        order_topbar_submit.setVisibility(View.VISIBLE);
        order_info_customer_ll = (LinearLayout) findViewById(R.id.order_info_customer_ll);
        order_info_customer_iv = (ImageView) findViewById(R.id.order_info_customer_iv);
        order_info_customer_tv = (TextView) findViewById(R.id.order_info_customer_tv);
        // In single-customer mode the row's arrow is hidden, and registListener also leaves the
        // row without a click listener, so the customer cannot be changed.
        if (OrderConstant.IS_SINGLE_CUSTOMER)
            order_info_customer_iv.setVisibility(View.GONE);
        if (cmCustomerInfo != null) {
            order_info_customer_tv.setText(cmCustomerInfo.name);
        }
        order_orderinfo_supplier_ll = (LinearLayout) findViewById(R.id.order_orderinfo_supplier_ll);
        order_info_supplier_tv = (TextView) findViewById(R.id.order_info_supplier_tv);
        // The supplier row is made visible only in supplier mode; its click handler also requires
        // a customer to be chosen first.
        if (OrderPreferenceUtils.getInstance(this).hasSupplier())
            order_orderinfo_supplier_ll.setVisibility(View.VISIBLE);
        order_info_require_date_ll = (LinearLayout) findViewById(R.id.order_info_require_date_ll);
        order_info_require_date_tv = (TextView) findViewById(R.id.order_info_require_date_tv);
        order_info_remark_ll = (LinearLayout) findViewById(R.id.order_info_remark_ll);
        order_info_remark_et = (EditText) findViewById(R.id.order_info_remark_et);
        // Each edit replaces the remark with StringUtil.StringFilter's output and moves the cursor
        // to the end. setText fires this watcher again, and the loop stops once the filter returns
        // the text unchanged.
        order_info_remark_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String editable = order_info_remark_et.getText().toString();
                String str = StringUtil.StringFilter(editable.toString());
                if (!editable.equals(str)) {
                    order_info_remark_et.setText(str);
                    order_info_remark_et.setSelection(str.length());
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
        order_info_ctv = (CameraTextView) findViewById(R.id.order_info_ctv);
        order_info_ctv.setLabel(getString(R.string.order_pic));
        order_info_ctv.setLabelColor(getResources().getColor(R.color.order_gary_dark));
        // The same limit is checked again in orderSubmit, where a higher picture count blocks
        // submitting.
        order_info_ctv.setMaxPic(OrderConstant.DEFAULT_PIC_SIZE);
        order_info_ctv.setAllowSelect(OrderConstant.DEFAULT_PIC_MODE);
        order_info_ctv.setPwidth(OrderConstant.DEFAULT_PIC_WIDTH);
        order_info_price_tv = (TextView) findViewById(R.id.order_info_price_tv);
        // The total label and the editable discount field both start at the cart's total fee; only
        // the discount field can be edited.
        order_info_price_tv.setText(OrderProductDataManager.getInstance(this).getTotalFee());
        order_info_discount_price_et = (EditText) findViewById(R.id.order_info_discount_price_et);
        // Utils.setPricePoint is applied to the discount field before it is filled with the cart
        // total.
        Utils.setPricePoint(order_info_discount_price_et);
        order_info_discount_price_et.setText(OrderProductDataManager.getInstance(this).getTotalFee());
        order_info_list_ll = (LinearLayout) findViewById(R.id.order_info_list_ll);
        order_info_list_tv = (TextView) findViewById(R.id.order_info_list_tv);
        // Shows how many products the cart holds; onActivityResult refreshes it after the cart
        // screen returns.
        order_info_list_tv.setText(String.valueOf(OrderProductDataManager.getInstance(this).getProductCount()));
    }

    private void registListener() {
        order_topbar_img_left.setOnClickListener(this);
        // The customer row only gets a listener when more than one customer is allowed.
        if (!OrderConstant.IS_SINGLE_CUSTOMER)
            order_info_customer_ll.setOnClickListener(this);
        order_orderinfo_supplier_ll.setOnClickListener(this);
        order_info_require_date_ll.setOnClickListener(this);
        order_info_list_ll.setOnClickListener(this);
        order_topbar_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles this screen's views and also the dialog buttons button1, button2 and button3,
        // since both MyAlertDialogs report to this listener.
        switch (v.getId()) {
            // Cancel on the confirm dialog: nothing is sent, and submit is usable again.
            case R.id.button2:
                submitAlertDialog.dismiss();
                order_topbar_submit.setEnabled(true);
                break;
            // Confirm on the submit dialog: copies the form into the order, then sends it.
            case R.id.button1:
                //订货提交
                if (order_info_require_date_tv.getText().toString().equals(getString(R.string.cm_str_hint_customselectvalue))) {
                    order.setConsignmentDate("");
                } else {
                    order.setConsignmentDate(order_info_require_date_tv.getText().toString());
                }
                order.setOrderRemark(order_info_remark_et.getText().toString());
                // The label always holds the cart's total fee text; orderSubmit has already
                // rejected an empty one.
                order.setOrderAmount(Double.valueOf(order_info_price_tv.getText().toString()));
                // An empty discount field becomes 0.00; orderSubmit normally blocks that case
                // before the confirm dialog appears.
                if ("".equals(order_info_discount_price_et.getText().toString().trim()))
                    order.setDiscountAmount(0.00);
                else
                    order.setDiscountAmount(Double.parseDouble(order_info_discount_price_et.getText().toString()));
                // The order takes the cart's current product list as it stands at confirm time.
                order.setProducts(OrderProductDataManager.getInstance(this).getDatalist());
                sendOrderSaveReq();
                submitAlertDialog.dismiss();
                // Submit is re-enabled right after the request thread starts, not when the reply
                // arrives.
                order_topbar_submit.setEnabled(true);
                break;
            case R.id.button3:
                alertDialog.dismiss();
                order_topbar_submit.setEnabled(true);
                break;
            // Opens the customer picker; superTradeType is "3" in supplier mode and "1" otherwise.
            // The choice comes back in onActivityResult.
            case R.id.order_info_customer_ll:
                Intent customerIntent = new Intent(OrderInfoActivity.this, OfflineCmSelectActivity.class);
                if (OrderPreferenceUtils.getInstance(this).hasSupplier()) {
                    customerIntent.putExtra("superTradeType", "3");
                } else {
                    customerIntent.putExtra("superTradeType", "1");
                }
                startActivityForResult(customerIntent, OrderConstant.ORDERINFOACTIVITY_SELECT_CUSTOMER_REQUESRCODE);
                break;
            case R.id.order_orderinfo_supplier_ll:
                // A supplier can only be chosen after a customer, because the supplier list is
                // looked up by the order's customer id.
                if ("".equals(order_info_customer_tv.getText().toString().trim())) {
                    alertDialog.setMessage(getString(R.string.order_customer_not_be_null));
                    alertDialog.show();
                } else {
                    Intent supplierIntent = new Intent(OrderInfoActivity.this, CMAllSelectAgencyActivity.class);
                    List<String> ids = new ArrayList<String>();
                    // Joins the customer's agency ids into one comma list, for example
                    // ["a","b","c"] gives "a,b,c"; a null or empty result leaves an empty string.
                    ids = OfflineDataManager.getInstance(this).queryAgency(order.getCmId());
                    String sids = "";
                    if (ids != null && ids.size() > 0) {
                        for (int i = 0; i < ids.size(); i++) {
                            if (i == 0)
                                sids = ids.get(i);
                            else
                                sids = sids + "," + ids.get(i);
                        }
                    }
                    // Falls back to "{}" if building the JSON throws; the picker receives it as
                    // "jsonStr" with selectAgency set to true.
                    String jsonStr = "{}";
                    try {
                        JSONObject json = new JSONObject();
                        json.put("customerIds", sids);
                        jsonStr = json.toString();
                    } catch (Exception e) {
                    }
                    supplierIntent.putExtra("jsonStr", jsonStr);
                    supplierIntent.putExtra("selectAgency", true);
                    startActivityForResult(supplierIntent, OrderConstant.ORDERINFOACTIVITY_SELECT_SUPPLIER_REQUESRCODE);
                }
                break;
            case R.id.order_info_require_date_ll:
                // Ignores taps while the picker is already open, and points the listener at the
                // date label before showing it so onDateSet has a view to write to.
                if (dateDialog != null && !dateDialog.isShowing()) {
                    mMyDateSetListener.setCallView(order_info_require_date_tv);
                    dateDialog.show();
                }
                break;
            case R.id.order_info_list_ll:
                Intent intent = new Intent(OrderInfoActivity.this, OrderCartActivity.class);
                intent.putExtra("isFromProductList", true);
                startActivityForResult(intent, OrderConstant.ORDERINFOACTIVITY_ORDERCARTACTIVITY_REQUESRCODE);
                break;
            case R.id.order_topbar_img_left:
                back();
                break;
            // Submit is disabled before validating to stop repeat taps. Each validation failure
            // shows alertDialog, whose button3 re-enables it, and both confirm-dialog buttons
            // re-enable it too.
            case R.id.order_topbar_submit:
                order_topbar_submit.setEnabled(false);
                orderSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交订货
     */
    private void orderSubmit() {
        if ("".equals(order_info_customer_tv.getText().toString().trim())) {
            alertDialog.setMessage(getString(R.string.order_customer_not_be_null));
            alertDialog.show();
        } else if ("".equals(order_info_price_tv.getText().toString().trim())) {
            alertDialog.setMessage(getString(R.string.order_cart_order_price_not_be_null));
            alertDialog.show();
        } else if ("".equals(order_info_discount_price_et.getText().toString().trim())) {
            alertDialog.setMessage(getString(R.string.order_cart_discount_price_not_be_null));
            alertDialog.show();
        } else if (OrderProductDataManager.getInstance(this).getProductCount() == 0) {
            alertDialog.setMessage(getString(R.string.order_cart_not_be_null));
            alertDialog.show();
        } else if (order_info_ctv.getPicSize() > OrderConstant.DEFAULT_PIC_SIZE) {
            alertDialog.setMessage(getString(R.string.order_confirm_pic_size_toomuch));
            alertDialog.show();
        } else if (Double.valueOf(order_info_price_tv.getText().toString()) > 99999999.99d) {
            alertDialog.setMessage(getString(R.string.order_product_all_price_tip));
            alertDialog.show();
        } else if (Double.valueOf(order_info_discount_price_et.getText().toString()) > 99999999.99d) {
            alertDialog.setMessage(getString(R.string.order_product_discount_price_tip));
            alertDialog.show();
        } else {
            submitAlertDialog.show();
        }
    }

    /**
     * Shows a progress dialog that only the handler closes. The request carries the "_token"
     * preference (an empty string when unset), the filled order and the literal "1", and it runs
     * on a new OrderHttpThread.
     */
    private void sendOrderSaveReq() {
        showProgressDialog(getString(R.string.order_report_loading));
        String auth_code = ActivityUtil.getPreference(this, "_token", "");
        OrderReqSaveOrder req = new OrderReqSaveOrder(auth_code, order, "1");
        OrderHttpThread thread = new OrderHttpThread(handler, req);
        thread.start();
    }

    /**
     * 关闭当前页面
     */
    private void back() {
        // The slide animation is applied right after finish so that leaving by the top bar or by
        // the back key looks the same.
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case -1:
                switch (requestCode) {
                    case OrderConstant.ORDERINFOACTIVITY_ORDERCARTACTIVITY_REQUESRCODE:
                        break;
                    case CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA: {// 选择照片返回
                        // Assumes the camera result carries extras with a "dir" entry; the order's
                        // picture names are then rebuilt from the camera view.
                        String photoDir = data.getExtras().getString("dir");
                        if (order_info_ctv != null) {
                            order_info_ctv.setPhotos(photoDir);
                            order.setPictures(order_info_ctv.getPicName());
                        }
                    }
                    break;
                    case OrderConstant.ORDERINFOACTIVITY_SELECT_CUSTOMER_REQUESRCODE: {
                        String cmid = data.getStringExtra("cmid");
                        String cname = data.getStringExtra("name");
                        // An empty id means nothing was picked, so the current customer is kept.
                        if (!"".equals(cmid)) {
                            // 选了其他客户则重置已选中的供应商
                            if (!order.getCmId().equals(cmid)) {
                                order_info_supplier_tv.setText(getString(R.string.cm_str_hint_customselectvalue));
                                order.setDealer("");
                                order.setDealerName("");
                            }
                            order_info_customer_tv.setText(cname);
                            order.setCmId(cmid);
                            order.setCmName(cname);
                            if (cmCustomerInfo == null)
                                cmCustomerInfo = new CMCustomerInfo();
                            cmCustomerInfo.id = cmid;
                            cmCustomerInfo.name = cname;
                            // Saves the new customer onto the stored cart so other cart screens
                            // see the same customer.
                            OrderManager.getInstance(mContext).updateCartCustomer(cmCustomerInfo);
                        }
                    }
                    return;
                    case OrderConstant.ORDERINFOACTIVITY_SELECT_SUPPLIER_REQUESRCODE: {
                        String sid = data.getStringExtra("selectAgencyId");
                        String sname = data.getStringExtra("selectAgencyIdName");
                        // An empty supplier id leaves the current supplier unchanged.
                        if (!"".equals(sid)) {
                            order_info_supplier_tv.setText(sname);
                            order.setDealer(sid);
                            order.setDealerName(sname);
                        }
                    }
                    return;
                    default:
                        return;
                }
                // Only when the cart total changed are both the total and the discount field reset
                // to it, which discards any edited discount; an unchanged total keeps the user's
                // discount.
                order_info_list_tv.setText(String.valueOf(OrderProductDataManager.getInstance(this).getProductCount()));
                if (!order_info_price_tv.getText().toString().equals(OrderProductDataManager.getInstance(this).getTotalFee())) {
                    order_info_price_tv.setText(OrderProductDataManager.getInstance(this).getTotalFee());
                    order_info_discount_price_et.setText(OrderProductDataManager.getInstance(this).getTotalFee());
                }
                break;
            case 100:
                // Photos removed elsewhere come back as names; the view drops them and the order's
                // picture list is rebuilt from what remains.
                ArrayList<String> removeList = data.getStringArrayListExtra("removeList");
                if (removeList != null && removeList.size() > 0) {
                    order_info_ctv.removeList(removeList);
                    order.setPictures(order_info_ctv.getPicName());
                }
                break;
        }
    }

    /**
     * Writes the picked date into whichever TextView setCallView last set; it must be set before
     * the dialog is shown, or onDateSet has no view.
     */
    private class MyDateSetListener implements DatePickerDialog.OnDateSetListener {
        private TextView tv;

        public void setCallView(TextView tv) {
            this.tv = tv;
        }

        // 实现当用户设置完值之后，所应当执行的动作
        public void onDateSet(DatePicker dp, int year, int month, int day) {
            // DatePicker months are zero-based, so 1 is added, and month and day are zero-padded:
            // month 2 and day 5 give year-03-05.
            String monthStr = "" + (month + 1);
            if (monthStr.length() < 2) {
                monthStr = "0" + monthStr;
            }
            String dayStr = "" + day;
            if (dayStr.length() < 2) {
                dayStr = "0" + dayStr;
            }
            tv.setText(year + "-" + monthStr + "-" + dayStr);
        }
    }

    /**
     * The listener and client are created once and then reused. An even freshtimes calls setBdOnly
     * and an odd one calls setGdOnly, so the first call from onCreate, at zero, uses setBdOnly.
     * The timeout is set before init and start.
     */
    private void startGetLocation() {
        if (locationListener == null) {
            locationListener = new KaoQinLocationListener();
        }
        if (locationclient == null) {
            locationclient = new WqLocationClient(locationListener);
        }
        if (freshtimes % 2 == 0) {
            locationclient.setBdOnly();
        } else {
            locationclient.setGdOnly();
        }
        locationclient.setTimeout(10000);
        locationclient.init(this);
        locationclient.start();
        freshtimes++;
    }

    /**
     * Safe to call more than once; it does nothing if the client was never created.
     */
    private void stopGetLocation() {
        if (locationclient != null) {
            locationclient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending location request before the activity is torn down.
        stopGetLocation();
        super.onDestroy();
    }

    /**
     * Each callback stops the client first, so only one result is used, then updates the order
     * through runOnUiThread so order fields and toasts are changed on the main thread.
     */
    class KaoQinLocationListener implements WqLocationListener {
        @Override
        public void OnReceivedLocation(final WqLocation wqLocation) {//定位回调接口
            stopGetLocation();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (wqLocation != null) {
                        double lat = wqLocation.getLatitude();
                        double lng = wqLocation.getLongitude();
                        int loctype = wqLocation.getLocType();
                        WqLocationUtil.convertToBaidu(lat, lng, loctype);// 经纬度转换为百度坐标系
                        // The fix is copied into location, and the order gets its address plus a
                        // "lat,lng" string such as "30.5,114.3".
                        location = new WqLocation(wqLocation);
                        order.setLocationA(location.getAddress());
                        order.setLocationC(String.format("%s,%s", location.getLatitude(), location.getLongitude()));

                    } else {
                        // A null fix clears both location fields, so the order goes out with empty
                        // location text.
                        showToast("定位失败!");
                        order.setLocationA("");
                        order.setLocationC("");
                    }
                }
            });
        }

        @Override
        public void onTimeOut() {
            stopGetLocation();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("定位失败!");
                    order.setLocationA("");
                    order.setLocationC("");
                }
            });
        }
    }
}
