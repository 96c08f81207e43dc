/*
 * Shows one cockpit item's per-date values as an HTML bar table inside a WebView. onCreate reads
 * the item and the period index, sets up the handler, then starts MCHttpThread with the stored
 * token and the item's type. The handler receives the response as message 2, closes the progress
 * dialog, and either renders the list stored under index or shows a toast. Each bar's width is its
 * value's share of the largest value in that list.
 */
package com.wellavan.lightapp.mc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.mc.http.MCHttpThread;
import com.wellavan.lightapp.mc.http.event.MCReqGetOneDataEvt;
import com.wellavan.lightapp.mc.http.event.MCRspGetOneDataEvt;
import com.wellavan.lightapp.mc.model.MCData;
import com.wellavan.lightapp.mc.model.MCDateValue;

import java.util.ArrayList;

/**
 * 驾驶舱单项数据详情：按日/周/月（index 1/2/3）取该项的每日数值，以柱状表格显示在 WebView 中。
 */
public class MCDataDetailActivity extends Activity implements View.OnClickListener {

	private MCData mcdata;
	private int index;
	private WebView webView;
	private Handler handler;
	private CustomDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.mc_layout_datadetail);

		mcdata = (MCData) getIntent().getSerializableExtra("mcdata");
		// The period defaults to 1 when absent. It is used only as the key into the response's
		// dateValueMap.
		index = getIntent().getIntExtra("index", 1);

		// The handler must exist before toGetData starts the thread that reports to it.
		initHandler();
		initView();
		toGetData();
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.mc_topbar_img_left);
		img_back.setOnClickListener(this);
		ImageView img_right = (ImageView) findViewById(R.id.mc_topbar_img_right);
		img_right.setVisibility(View.GONE);
		TextView tv_title = (TextView) findViewById(R.id.mc_topbar_tv_center);
		tv_title.setText(mcdata.title);

		webView = (WebView) findViewById(R.id.mc_id_datadetail_webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only message 2 is handled; it carries the response, which may be null.
				switch (msg.what) {
					case 2 :
						dismissProgressDialog();
						MCRspGetOneDataEvt rsp = (MCRspGetOneDataEvt) msg.obj;
						if (rsp != null && rsp.isValidResult()) {
							// Code "1" means success. Any other code shows the server's message.
							if ("1".equals(rsp.code)) {
								showData(rsp.dateValueMap.get(index));
							} else {
								String errorMsg = rsp.errorMsg;
								// Only an empty message gets the default text; a null one is
								// concatenated as is.
								if ("".equals(errorMsg)) {
									errorMsg = "未知,请联系管理员!";
								}
								Toast.makeText(MCDataDetailActivity.this, "数据获取失败,原因:" + errorMsg, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(MCDataDetailActivity.this, "数据获取失败,请检查网络设置!", Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
		};
	}

	private void toGetData() {
		showProgressDialog();
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		MCReqGetOneDataEvt evt = new MCReqGetOneDataEvt(auth_code, String.valueOf(mcdata.type));
		new MCHttpThread(handler, evt).start();
	}

	/**
	 * 生成页面：上方为当前值、上期值和趋势，下方每个日期一行，柱长按最大值的比例。
	 */
	private void showData(ArrayList<MCDateValue> values) {
		if (values == null) {
			// A period missing from the response is shown as "no data" rather than failing.
			values = new ArrayList<MCDateValue>(0);
		}
		// max starts at 0, so negative or non-numeric values never become the maximum.
		double max = 0;
		for (MCDateValue v : values) {
			max = Math.max(max, toNumber(v.value));
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset=\"utf-8\"/></head><body style=\"font-size:14px;\">");
		sb.append("<p>").append(escape(mcdata.title)).append("：").append(escape(mcdata.currentdata))
				.append("<br/>").append(escape(mcdata.lastdata))
				.append("<br/>趋势：").append(mcdata.trend).append("%</p>");
		if (values.isEmpty()) {
			sb.append("<p>暂无数据</p>");
		} else {
			sb.append("<table style=\"width:100%;\">");
			for (MCDateValue v : values) {
				// Example: max 80 and value 20 give 25%, and value 80 gives 100%. A non-numeric
				// value gives 0%. When max is 0, every bar is 0 and no division takes place.
				int percent = max > 0 ? (int) Math.round(toNumber(v.value) * 100 / max) : 0;
				sb.append("<tr><td style=\"white-space:nowrap;\">").append(escape(v.date)).append("</td>")
						.append("<td style=\"width:70%;\"><div style=\"background:#3a8ee6;height:12px;width:")
						.append(percent).append("%;\"></div></td>")
						.append("<td>").append(escape(v.value)).append("</td></tr>");
			}
			sb.append("</table>");
		}
		sb.append("</body></html>");
		// With a null base URL, the built page is loaded directly as UTF-8 HTML.
		webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
	}

	private static double toNumber(String value) {
		try {
			// Null or unparsable text counts as 0.
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		// "&" is replaced first so the ampersands introduced by the later replacements are not
		// escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void showProgressDialog() {
		// A new dialog is made for each request.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes a second dismiss call a no-op.
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.mc_topbar_img_left :
				back();
				break;
		}
	}

	private void back() {
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// back() adds the slide-out animation after the default back handling.
		back();
	}
}
