/*
 * Shows a visit-detail screen without the default title bar: the top bar's centre shows the
 * visit-details title and its right item is hidden. initView then binds the views for customer,
 * location, arrival, leave and visit times, order report and summary.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

public class CMVisitDetailsActivity extends Activity{
	
	/**
	 * Top-bar views, looked up by the same customer_topbar ids that CMVisitRecordActivity uses.
	 */
	private TextView topBar_tv_left;
	private TextView topBar_tv_center;
	private TextView topBar_tv_right;
	
	private TextView cm_visitdetails_tv_customer;
	private TextView cm_visitdetails_tv_location;
	private TextView cm_visitdetails_tv_cometime;
	private TextView cm_visitdetails_tv_leavetime;
	private TextView cm_visitdetails_tv_visittime;
	private TextView cm_visitdetails_tv_orderreport;
	private TextView cm_visitdetails_tv_visitsummary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_visitdetails);
		initView();
	}
	
	/**
	 * Must run after setContentView, because each lookup searches the inflated
	 * cm_layout_visitdetails layout.
	 */
	private void initView(){
		
		topBar_tv_left = (TextView)findViewById(R.id.customer_topbar_tv_left);
		topBar_tv_center = (TextView)findViewById(R.id.customer_topbar_tv_center);
		topBar_tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
		
		topBar_tv_center.setText(R.string.cm_str_visitdetails);
		topBar_tv_right.setVisibility(View.GONE);
		
		cm_visitdetails_tv_customer = (TextView)findViewById(R.id.cm_visitdetails_tv_customer);
		cm_visitdetails_tv_location = (TextView)findViewById(R.id.cm_visitdetails_tv_location);
		cm_visitdetails_tv_cometime = (TextView)findViewById(R.id.cm_visitdetails_tv_cometime);
		cm_visitdetails_tv_leavetime = (TextView)findViewById(R.id.cm_visitdetails_tv_leavetime);
		cm_visitdetails_tv_visittime = (TextView)findViewById(R.id.cm_visitdetails_tv_visittime);
		cm_visitdetails_tv_orderreport = (TextView)findViewById(R.id.cm_visitdetails_tv_orderreport);
		cm_visitdetails_tv_visitsummary = (TextView)findViewById(R.id.cm_visitdetails_tv_visitsummary);
	}
	
}
