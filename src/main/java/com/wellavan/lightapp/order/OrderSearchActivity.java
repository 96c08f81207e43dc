/*
 * Screen for editing an order search filter and returning it to the screen that opened it. Startup
 * reads an OrderSearchCondition from the launching intent, or starts a blank one, and fills the
 * fields from it, looking up customer, supplier and submitter names in the offline store.
 * Customer, supplier and submitter pickers send ids back through onActivityResult, which writes
 * them straight into the shared condition. A shared date listener writes dates only into text
 * views. The search button copies the order number and both date texts into the condition and
 * returns it with RESULT_OK.
 */
package com.wellavan.lightapp.order;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.html.customview.MyDateDialog;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.directory.DirectorySelectSingleModeActivity;
import com.wellavan.lightapp.kehu.OfflineCmSelectActivity;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.OrderSearchCondition;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchActivity extends OrderBaseActivity implements
		View.OnClickListener {

	private OrderSearchCondition condition;

	private ImageView order_topbar_img_left;
	private TextView order_topbar_tv_center;

	private LinearLayout order_topbar_ll_center, order_search_cname_ll,
			order_search_order_date_start_ll, order_search_order_date_end_ll,
			order_search_supplier_ll, order_search_submit_ll,
			order_search_code_ll;

	private TextView order_search_cname_tv, order_search_order_date_start_tv,
			order_search_order_date_end_tv, order_search_supplier_tv,
			order_search_submit_tv;

	private EditText order_search_ordercode_et;
	private Button order_search_btn, order_search_reset_btn;

	// 时间选择器对象
	private MyDateDialog dateDialog;

	// 时间选择后的回调
	private MyDateSetListener mMyDateSetListener;

	/**
	 * When true, the customer row is hidden and reset keeps the customer id, so the customer
	 * chosen by the caller stays fixed.
	 */
	private boolean isFromOrderList = false;

	/**
	 * The order of calls matters: getData must run before initView, which reads condition and
	 * isFromOrderList. initView must run before registerListener, because the views are null until
	 * they are found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout_ordersearch);
		hideCart();
		getData();
		initData();
		initView();
		registerListener();
	}

	private void initData() {
		mMyDateSetListener = new MyDateSetListener();
		// One dialog, opening on today's date, is built once and reused for both the start and the
		// end date.
		dateDialog = new MyDateDialog(mContext, mMyDateSetListener, Calendar
				.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(
				Calendar.MONTH), Calendar.getInstance().get(
				Calendar.DAY_OF_MONTH));
	}

	// 获取数据
	private void getData() {
		// With no "condition" extra, a blank condition is used, so the getters in initView and the
		// setters elsewhere always have an object to work on.
		condition = (OrderSearchCondition) getIntent().getSerializableExtra(
				"condition");
		if (condition == null) {
			condition = new OrderSearchCondition();
		}

		isFromOrderList = getIntent().getBooleanExtra("isFromOrderList", false);
	}

	private void registerListener() {
		order_topbar_img_left.setOnClickListener(this);
		order_search_cname_ll.setOnClickListener(this);
		order_search_code_ll.setOnClickListener(this);
		order_search_order_date_start_ll.setOnClickListener(this);
		order_search_order_date_end_ll.setOnClickListener(this);
		order_search_supplier_ll.setOnClickListener(this);
		order_search_submit_ll.setOnClickListener(this);
		order_search_btn.setOnClickListener(this);
		order_search_reset_btn.setOnClickListener(this);
	}

	private void initView() {

		order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
		order_topbar_tv_center.setText(getResources().getString(
				R.string.order_search));

		order_search_cname_ll = (LinearLayout) findViewById(R.id.order_search_cname_ll);
		if (isFromOrderList) {
			order_search_cname_ll.setVisibility(View.GONE);
		}
		order_search_code_ll = (LinearLayout) findViewById(R.id.order_search_code_ll);
		order_search_order_date_start_ll = (LinearLayout) findViewById(R.id.order_search_order_date_start_ll);
		order_search_order_date_end_ll = (LinearLayout) findViewById(R.id.order_search_order_date_end_ll);
		order_search_supplier_ll = (LinearLayout) findViewById(R.id.order_search_supplier_ll);
		order_search_submit_ll = (LinearLayout) findViewById(R.id.order_search_submit_ll);
		// The supplier row is made visible only when the preferences report a supplier; otherwise
		// it keeps the visibility set in the layout.
		if (OrderPreferenceUtils.getInstance(this).hasSupplier()) {
			order_search_supplier_ll.setVisibility(View.VISIBLE);
		}

		order_search_cname_tv = (TextView) findViewById(R.id.order_search_cname_tv);
		order_search_ordercode_et = (EditText) findViewById(R.id.order_search_ordercode_et);
		order_search_order_date_start_tv = (TextView) findViewById(R.id.order_search_order_date_start_tv);
		order_search_order_date_end_tv = (TextView) findViewById(R.id.order_search_order_date_end_tv);
		order_search_supplier_tv = (TextView) findViewById(R.id.order_search_supplier_tv);
		order_search_submit_tv = (TextView) findViewById(R.id.order_search_submit_tv);

		order_search_btn = (Button) findViewById(R.id.order_search_btn);
		order_search_reset_btn = (Button) findViewById(R.id.order_search_reset_btn);

		// 设置条件
		if (OfflineDataManager.getInstance(this).queryCustomerByIds(
				condition.getCmId()) != null
				&& OfflineDataManager.getInstance(this).queryCustomerByIds(
						condition.getCmId()).size() > 0) {
			// The customer lookup by cmId can run up to three times here, and only the first
			// match's name is shown; with no match the text stays empty.
			order_search_cname_tv.setText(((CMCustomerInfo) OfflineDataManager.getInstance(this)
					.queryCustomerByIds(condition.getCmId()).get(0)).name);
		}
		// The order number is shown only when it is non-empty, while both dates are copied as
		// stored, including empty or null values.
		if (condition.getOrderNo() != null && !"".equals(condition.getOrderNo())) {
			order_search_ordercode_et.setText(String.valueOf(condition
					.getOrderNo()));
		}
		order_search_order_date_start_tv
				.setText(condition.getOrderDateBegin());
		order_search_order_date_end_tv.setText(condition.getOrderDateEnd());
		if (OfflineDataManager.getInstance(this).queryCustomerByIds(
				condition.getDealer()) != null
				&& OfflineDataManager.getInstance(this).queryCustomerByIds(
						condition.getDealer()).size() > 0) {
			order_search_supplier_tv.setText(((CMCustomerInfo) OfflineDataManager.getInstance(
					this).queryCustomerByIds(condition.getDealer()).get(0)).name);
		}
		// The submitter is looked up as an employee by id, and its name is shown only when a
		// record is found.
		if (OfflineDataManager.getInstance(this).queryEmpById(
				condition.getSubmit()) != null) {
			order_search_submit_tv.setText(OfflineDataManager.getInstance(this)
					.queryEmpById(condition.getSubmit()).name);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		// Each picker row starts its screen with its own request code, and onActivityResult uses
		// that code alone to decide which field the returned id fills.
		switch (v.getId()) {
		case R.id.order_topbar_img_left:
			back();
			break;
		case R.id.order_search_cname_ll:
			i = new Intent(this, OfflineCmSelectActivity.class);
			startActivityForResult(i, OrderConstant.ORDERSEARCHACTIVITY_SELECT_CUSTOMER_REQUESRCODE);
			break;
		case R.id.order_search_order_date_start_ll:
			// Both date rows share one dialog, and setCallView picks which text view receives the
			// date. The isShowing check stops a second tap from retargeting the listener while the
			// dialog is open.
			if (dateDialog != null && !dateDialog.isShowing()) {
				mMyDateSetListener.setCallView(order_search_order_date_start_tv);
				dateDialog.show();
			}
			break;
		case R.id.order_search_order_date_end_ll:
			if (dateDialog != null && !dateDialog.isShowing()) {
				mMyDateSetListener.setCallView(order_search_order_date_end_tv);
				dateDialog.show();
			}
			break;
		case R.id.order_search_submit_ll:
			Intent submitIntent = new Intent(this,
					DirectorySelectSingleModeActivity.class);

			JSONObject jsonobj = new JSONObject();
			try {
				// The directory picker gets a JSON string extra "jsonStr" whose aclType is "0"
				// when Global.isCanViewAll is set and "2" otherwise.
				if (Global.isCanViewAll)
					jsonobj.put("aclType", "0");
				else
					jsonobj.put("aclType", "2");

				submitIntent.putExtra("jsonStr", jsonobj.toString());
				startActivityForResult(submitIntent, OrderConstant.ORDERSEARCHACTIVITY_DIRECTORYSELECTSINGLEMODE_REQUESRCODE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.order_search_supplier_ll:
			Intent supplierIntent = new Intent(this,
					OfflineCmSelectActivity.class);
			// Suppliers come from the same picker as customers, told apart by superTradeType "2".
			// Both return "cmid" and "name", so the request code is what routes the result.
			supplierIntent.putExtra("superTradeType", "2");
			startActivityForResult(supplierIntent, OrderConstant.ORDERSEARCHACTIVITY_SELECT_SUPPLIER_REQUESRCODE);
			break;
		case R.id.order_search_reset_btn:
			orderReset();
			break;
		case R.id.order_search_btn:
			orderSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the visible fields and the condition but does not return; the cleared condition is
	 * sent only when search is pressed. The customer id is kept when launched from the order list.
	 */
	private void orderReset() {
		order_search_cname_tv.setText("");
		order_search_ordercode_et.setText("");
		order_search_order_date_start_tv.setText("");
		order_search_order_date_end_tv.setText("");
		order_search_supplier_tv.setText("");
		order_search_submit_tv.setText("");
		if (!isFromOrderList) {
			condition.setCmId("");
		}
		condition.setDealer("");
		condition.setOrderDateBegin("");
		condition.setOrderDateEnd("");
		condition.setOrderNo("");
		condition.setSubmit("");
	}

	private void orderSearch() {
		Intent intent = new Intent();

		// Only the order number and dates are read from the views here, because customer, supplier
		// and submitter ids were already stored in the condition by onActivityResult or cleared by
		// reset. Empty fields give empty strings.
		condition.setOrderNo(order_search_ordercode_et.getText().toString());
		condition.setOrderDateBegin(order_search_order_date_start_tv.getText()
				.toString());
		condition.setOrderDateEnd(order_search_order_date_end_tv.getText()
				.toString());

		// Passed as a Serializable extra under "condition", the same key getData reads, so the
		// caller can feed it back into this screen.
		intent.putExtra("condition", condition);
		setResult(RESULT_OK, intent);
		back();
	}

	/**
	 * Finishes with a slide animation; when reached without setResult, as from the top-bar back
	 * icon or the back key, the caller receives RESULT_CANCELED.
	 */
	private void back() {
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: a returned intent with a non-empty id updates both the label
		// and the condition, while null data or an empty id leaves the field unchanged.
		if (requestCode == OrderConstant.ORDERSEARCHACTIVITY_SELECT_CUSTOMER_REQUESRCODE) {
			if (data != null) {
				String cmid = data.getStringExtra("cmid");
				String cname = data.getStringExtra("name");
				if (cmid != null && !"".equals(cmid)) {
					order_search_cname_tv.setText(cname);
					condition.setCmId(cmid);
				}
			}
		} else if (requestCode == OrderConstant.ORDERSEARCHACTIVITY_SELECT_SUPPLIER_REQUESRCODE) {
			if (data != null) {
				String id = data.getStringExtra("cmid");
				String name = data.getStringExtra("name");
				if (id != null && !"".equals(id)) {
					order_search_supplier_tv.setText(name);
					condition.setDealer(id);
				}
			}
		} else if (requestCode == OrderConstant.ORDERSEARCHACTIVITY_DIRECTORYSELECTSINGLEMODE_REQUESRCODE) {
			if (data != null) {
				String id = data.getStringExtra("empid");
				String name = data.getStringExtra("empname");
				if (id != null && !"".equals(id)) {
					order_search_submit_tv.setText(name);
					condition.setSubmit(id);
				}
			}
		}
	}

	/**
	 * 供时间选择器使用
	 * 
	 */
	private class MyDateSetListener implements DatePickerDialog.OnDateSetListener {

		/**
		 * Target view, set by setCallView just before the dialog is shown and overwritten on each
		 * show.
		 */
		private TextView tv;

		public void setCallView(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onDateSet(DatePicker view, int year, final int monthOfYear,
				final int dayOfMonth) {

			// DatePicker months are zero-based, so one is added, and month and day are zero-padded
			// to two digits; for example monthOfYear 2 and dayOfMonth 5 give "03" and "05", so the
			// text becomes year-03-05.
			String month = (monthOfYear + 1) + "";
			if (month.length() < 2) {
				month = "0" + month;
			}
			String day = dayOfMonth + "";
			if (day.length() < 2) {
				day = "0" + day;
			}

			tv.setText(year + "-" + month + "-" + day);
		}

	}
}
