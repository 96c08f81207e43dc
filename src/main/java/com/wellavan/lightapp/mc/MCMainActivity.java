/*
 * Shows a dashboard grid with three views (day, week and month) that are all fetched by one
 * background request at start-up. onCreate builds the handler, then the views, then starts an
 * MCHttpThread with that handler and a request built from the stored _token preference. When the
 * handler receives message 1 it closes the progress dialog, then either stores the returned map,
 * keyed by view index, and fills the adapter, or shows a toast. The switch labels change the
 * current index and refill the adapter from the stored map, and tapping a grid item opens
 * MCDataDetailActivity with that item and the index.
 */
package com.wellavan.lightapp.mc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.mc.http.MCHttpThread;
import com.wellavan.lightapp.mc.http.event.MCReqGetAllDataEvt;
import com.wellavan.lightapp.mc.http.event.MCRspGetAllDataEvt;
import com.wellavan.lightapp.mc.model.MCData;
import com.wellavan.lightapp.mc.model.MCGridItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MCMainActivity extends Activity implements View.OnClickListener {

    /**
     * 驾驶舱首页
     */
    private final static int SWITCH_DAY = 1;// 日视图
    /**
     * These values are also the keys into dataMap and the index extra sent to the detail screen.
     */
    private final static int SWITCH_WEEK = 2;// 周视图
    private final static int SWITCH_MONTH = 3;// 月视图

    /**
     * Null until a successful response is handled. Each key is a view constant mapped to the list
     * shown for that view.
     */
    private HashMap<Integer, ArrayList<MCData>> dataMap; // 获取的数据结果
    /**
     * Set to SWITCH_DAY in initView. Each switch branch keeps the selected label disabled and
     * white to match it.
     */
    private int index; // 视图切换标志

    LinearLayout ll_tip;
    TextView tv_tip, tv_day, tv_week, tv_month;
    private MCGridItemAdapter adapter;

    /**
     * Created with the no-argument constructor in initHandler on the UI thread, so handleMessage
     * runs on that thread even though the handler is passed to MCHttpThread.
     */
    Handler handler;
    /**
     * Non-null only while a fetch is pending. dismissProgressDialog resets it, so a second dismiss
     * does nothing.
     */
    private CustomDialog progressDialog;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.mc_layout_main);

        // The order matters: the handler must exist before toGetData passes it to the thread, and
        // the adapter and tip views must exist before a response is handled.
        initHandler();

        initView();

        toGetData();

    }

    private void initView() {

        /*** 头部****************************************************************************/
        ImageView img_back = (ImageView) findViewById(R.id.mc_topbar_img_left);
        img_back.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.mc_topbar_tv_center);
        tv_title.setText("管理驾驶舱");

        /*** 切换****************************************************************************/

        // 默认选中日视图
        tv_day = (TextView) findViewById(R.id.mc_switchbar_tv_day);
        tv_day.setOnClickListener(this);

        // 置灰
        tv_day.setEnabled(false);
        tv_day.setTextColor(Color.WHITE);

        index = SWITCH_DAY;

        tv_week = (TextView) findViewById(R.id.mc_switchbar_tv_week);
        tv_week.setOnClickListener(this);

        tv_month = (TextView) findViewById(R.id.mc_switchbar_tv_month);
        tv_month.setOnClickListener(this);

        /*** 中间内容****************************************************************************/
        GridView gridview = (GridView) findViewById(R.id.mc_id_main_gridview);
        // Starts with an empty list, and the real list arrives through setData once the response
        // is handled.
        adapter = new MCGridItemAdapter(MCMainActivity.this, new ArrayList<MCData>(0));
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Looks up the list for the current index, so position is only correct if that
                // list is the one last given to the adapter.
                MCData mcdata = dataMap.get(index).get(position);
                Intent it = new Intent(MCMainActivity.this, MCDataDetailActivity.class);
                it.putExtra("mcdata", mcdata);
                it.putExtra("index", index);
                startActivity(it);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        ll_tip = (LinearLayout) findViewById(R.id.mc_id_main_hintLay);
        tv_tip = (TextView) findViewById(R.id.mc_id_main_hint);

        // The tip bar stays hidden unless a response carries a non-empty tip.
        ll_tip.setVisibility(View.GONE);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 1 must carry the response event in obj, because it is cast without a
                    // check.
                    case 1 :
                        MCRspGetAllDataEvt getAlldataRsp = (MCRspGetAllDataEvt) msg.obj;

                        dismissProgressDialog();
                        // An invalid result is reported as a network problem. A valid result whose
                        // code is not "1" is reported with its errorMsg, or with a generic text
                        // when errorMsg is empty.
                        if (getAlldataRsp.isValidResult()) {
                            if ("1".equals(getAlldataRsp.code)) {

                                // 设置提示内容
                                String tip = getAlldataRsp.tip;
                                if (!"".equals(tip)) {
                                    tv_tip.setText(tip);
                                    ll_tip.setVisibility(View.VISIBLE);
                                }

                                dataMap = getAlldataRsp.dataMap;

                                // If the current view has no entry, the grid keeps its previous
                                // contents. For example, a map holding only keys 1 and 2 leaves
                                // the grid empty while index is 3.
                                if (dataMap.containsKey(index)) {
                                    adapter.setData(dataMap.get(index));
                                }
                            } else {
                                String errorMsg = getAlldataRsp.errorMsg;
                                if ("".equals(errorMsg)) {
                                    errorMsg = "未知,请联系管理员!";
                                }
                                Toast.makeText(MCMainActivity.this, "数据获取失败,原因:" + errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MCMainActivity.this, "数据获取失败,请检查网络设置!", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        };
    }

    private void toGetData() {
        showProgressDialog();
        // The saved _token preference, or an empty string when none is saved, becomes the auth
        // code of the request.
        String auth_code = ActivityUtil.getPreference(this, "_token", "");
        MCReqGetAllDataEvt getAllDataEvt = new MCReqGetAllDataEvt(auth_code);
        // The thread is given the handler. The dialog shown above is closed only in the handler's
        // message-1 branch.
        new MCHttpThread(handler, getAllDataEvt).start();
    }

    private void showProgressDialog() {
        progressDialog = new CustomDialog(this);
        progressDialog.setMessage("");
        progressDialog.show(false);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mc_switchbar_tv_day :
                // Each switch branch does nothing when its view is already selected. Otherwise it
                // sets index, refills the grid if data has arrived, and disables and whitens only
                // the chosen label. For example, tapping week from day sets index to 2 and shows
                // dataMap.get(2).
                if (index != SWITCH_DAY) {
                    index = SWITCH_DAY;
                    if (dataMap != null) {
                        adapter.setData(dataMap.get(index));
                    }
                    tv_day.setEnabled(false);
                    tv_week.setEnabled(true);
                    tv_month.setEnabled(true);
                    tv_day.setTextColor(Color.WHITE);
                    tv_week.setTextColor(Color.BLACK);
                    tv_month.setTextColor(Color.BLACK);
                }
                break;
            case R.id.mc_switchbar_tv_week :
                if (index != SWITCH_WEEK) {
                    index = SWITCH_WEEK;
                    if (dataMap != null) {
                        adapter.setData(dataMap.get(index));
                    }
                    tv_day.setEnabled(true);
                    tv_week.setEnabled(false);
                    tv_month.setEnabled(true);
                    tv_day.setTextColor(Color.BLACK);
                    tv_week.setTextColor(Color.WHITE);
                    tv_month.setTextColor(Color.BLACK);
                }
                break;
            case R.id.mc_switchbar_tv_month :
                if (index != SWITCH_MONTH) {
                    index = SWITCH_MONTH;
                    if (dataMap != null) {
                        adapter.setData(dataMap.get(index));
                    }
                    tv_day.setEnabled(true);
                    tv_week.setEnabled(true);
                    tv_month.setEnabled(false);
                    tv_day.setTextColor(Color.BLACK);
                    tv_week.setTextColor(Color.BLACK);
                    tv_month.setTextColor(Color.WHITE);
                }
                break;
            case R.id.mc_topbar_img_left :
                back();
                break;
        }
    }

    private void back() {
        this.finish();
        // The slide-out animation has to be set right after finish() to take effect for this exit.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the top-bar back image end in back(), so they use the same
        // exit animation.
        super.onBackPressed();
        back();
    }
}
