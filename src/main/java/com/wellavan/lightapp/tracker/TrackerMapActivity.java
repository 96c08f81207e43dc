/*
 * Shows one user's track for a single day on a Baidu map and lets the viewer step between days or
 * ask for that user's current position. onCreate reads the user and date from the Intent, then
 * startGetDetail runs an HTTP thread whose reply reaches the main-thread handler. There,
 * toDrawTracker turns the returned LocDayDetail into step markers, route polylines and, when
 * enabled, work markers. Asking for the current position either runs a local location client, when
 * the viewed user is the logged-in user, or asks the server and then polls every 5 seconds until a
 * position arrives. Marker z-indexes encode which list a tapped marker came from, and
 * onMarkerClick reads them back to fill the info window.
 */
package com.wellavan.lightapp.tracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.xloc.location.CellIDInfo;
import com.welmerex.xloc.location.CellIDInfoManager;
import com.wellavan.lightapp.im.activity.AlertDialog;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.tracker.http.TarckerReqLocation;
import com.wellavan.lightapp.tracker.http.TarckerReqMapAll;
import com.wellavan.lightapp.tracker.http.TarckerReqReportLoc;
import com.wellavan.lightapp.tracker.http.TarckerReqSecondLocation;
import com.wellavan.lightapp.tracker.http.TrackerHttpThread;
import com.wellavan.lightapp.tracker.http.TrackerRspLocation;
import com.wellavan.lightapp.tracker.http.TrackerRspMapAll;
import com.wellavan.lightapp.tracker.http.TrackerRspSecondLocation;
import com.wellavan.lightapp.tracker.model.LocDayDetail;
import com.wellavan.lightapp.tracker.model.LocHistoryDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轨迹地图展示界面
 *
 */
public class TrackerMapActivity extends Activity implements View.OnClickListener, BaiduMap.OnMarkerClickListener {
	/**
	 * Both values are subtracted from the parsed tenant id and user id before the position is
	 * reported in LocationListener.
	 */
	private static final Long LBS_RANDOM_USERID = 607755569884L;		// LBS上报定位的userid偏移量
	private static final Long LBS_RANDOM_TANENTID = 606616565465L;	// LBS上报定位的tenantid偏移量
	/**
	 * Runs on the main thread. TrackerHttpThread objects receive it, and each what code is cast to
	 * a matching response type in handleMessage.
	 */
	private Handler handler;
	private MapView mapView;
	private TextView topbar_center;
	private TextView topbar_right;
	private ImageView topbar_left;
	private TextView tracker_center;
	private TextView tv_marker;
	private ImageView mu1;
	private ImageView mu2;
	private ImageView mu3;
	private ImageView mu4;

	private BaiduMap bmap = null;
	private String nowdate;
	private String uname = "";
	private String uid = "";
	private String udate = "";

	private CustomDialog progressDialog;
	private LocDayDetail mlocdaydetail;

	/**
	 * The same four option objects are built once in initMapView and reused for every line step;
	 * toDrawTracker only swaps their points before each addOverlay.
	 */
	private PolylineOptions po1;		// 深绿色轨迹线
	private PolylineOptions po2;		// 浅绿色轨迹线
	private PolylineOptions po3;		// 纹理轨迹线
	private PolylineOptions po4;		// 纹理轨迹线（status为6）
	/**
	 * Built fresh on every toDrawTracker call and filled only with markers, so an empty list means
	 * no marker was drawn and the map centers on the day's latlng instead.
	 */
	private List<OverlayOptions> overlayOptionsList;

	private Timer callbacktimer;
	private Calendar calendar;
	private SimpleDateFormat formatter;

	private ImageView img_help;
	private LinearLayout ll_data;
	private ImageView img_data;
	private boolean isShow = false;
	private boolean getLoc = false;	// 是否获取地理位置：true-发起了请求

	private long timeinterval = 5 * 1000;	// 轮询时间间隔: 5s
	private int currentCount = 0;			// 轮询次数计算
	/**
	 * currentCount is reset to 0 by startGetYuangongLocation, so each new request gets the full 20
	 * polls.
	 */
	private int totalCount = 20;			// 总轮询次数20次=100秒

	private WqLocation location;
	private WqLocationClient locationclient;
	private LocationListener locationListener;

	/**
	 * TIME_QUICKLOC and ADDR_QUICKLOC are written when a position arrives and are read back by
	 * onMarkerClick for the marker with zIndex ZINDX_QUICKLOC.
	 */
	private InfoWindow mInfoWindow;		// 标点信息框
	private Overlay quickLocOverlay = null;
	private String TIME_QUICKLOC;
	private String ADDR_QUICKLOC;

	/**
	 * Height of the bubble bitmap last built in markLocation; onMarkerClick uses it as the info
	 * window's upward offset.
	 */
	private int rectHei;
	private Paint painter = new Paint();
	private Graphic grap = null;
	/**
	 * Z-index encoding used by onMarkerClick: a step marker uses its steps index i, a work marker
	 * uses 1000 + its works index, and the position marker uses 2000. Decoding relies on step
	 * indexes staying below 1000 and work indexes below 1000.
	 */
	private int ZINDX_WORKOFFSET = 1000; 	// work点的zindx值从此开始往后
	private int ZINDX_QUICKLOC = 2000; 		// 最新定位图标的zindx值

	/**
	 * Even values make startGetLocation use setBdOnly and odd values use setGdOnly. It is
	 * incremented on each call, so repeated requests alternate between the two.
	 */
	private int freshtimes = 0;		// 轮换定位方式的数字标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The date has to be settled before setContentView and initView because initView shows
		// udate and compares it with nowdate. initHandler must run before startGetDetail, since
		// the HTTP thread is handed the handler.
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);

		Intent it=getIntent();
		uid = it.getStringExtra("userid");
		uname = it.getStringExtra("username");
		udate = it.getStringExtra("userdate");

		calendar = Calendar.getInstance();
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		calendar.setTime(date);
		nowdate = formatter.format(date);
		// A missing or empty date means today. Otherwise only the first ten characters are kept,
		// the yyyy-MM-dd part, which calculateDate then reads by fixed positions.
		if(udate == null || udate.length() == 0){
			udate = nowdate;
		}else{
			udate = udate.substring(0,10);
		}

		setContentView(R.layout.tracker_map_main);
		initView();
		initMapView();
		initHandler();

		startGetDetail(udate, uid);
	}

	/**
	 * Binds the top bar, the help icon, the work-point checkbox row and the four bottom menu items
	 * to onClick.
	 */
	private void initView(){
		topbar_left = (ImageView) findViewById(R.id.tracker_topbar_left);
		topbar_left.setOnClickListener(this);
		topbar_center = (TextView) findViewById(R.id.tracker_topbar_center);
		topbar_center.setText(uname+getResources().getString(R.string.tracker_map_title));
		topbar_right = (TextView) findViewById(R.id.tracker_topbar_right);
		topbar_right.setText(R.string.tracker_listinfo);
		topbar_right.setOnClickListener(this);

		img_help = (ImageView) findViewById(R.id.tracker_id_map_help);
		img_help.setOnClickListener(this);

		tracker_center = (TextView) findViewById(R.id.tracker_map_notes);
		tracker_center.setText(udate);

		ll_data = (LinearLayout) findViewById(R.id.tracker_id_ll_data);
		img_data = (ImageView) findViewById(R.id.tracker_id_img_data);
		ll_data.setOnClickListener(this);

		mu1 = (ImageView)findViewById(R.id.map_id_menu_item0);
		mu2 = (ImageView)findViewById(R.id.map_id_menu_item1);
		mu3 = (ImageView)findViewById(R.id.map_id_menu_item2);
		// mu3 moves one day forward, so it starts disabled when the shown day is already today.
		if(nowdate.equals(udate)){
			mu3.setEnabled(false);
		}
		mu4 = (ImageView)findViewById(R.id.map_id_menu_item3);
		mu1.setOnClickListener(this);
		mu2.setOnClickListener(this);
		mu3.setOnClickListener(this);
		mu4.setOnClickListener(this);

		// Registers with the shared LocHistoryDataManager so that onFinish, called from elsewhere,
		// closes this screen.
		LocHistoryDataManager.getInstance().setOnFinishListener(finishListener);
	}

	/**
	 * Sets up the map: a tap on empty map hides any open info window, the start zoom is 12, zoom
	 * gestures are on and the zoom buttons are hidden.
	 */
	private void initMapView() {
		mapView=(MapView) findViewById(R.id.tracker_baidu_map);
		bmap = mapView.getMap();
		bmap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			@Override
			public void onMapClick(LatLng arg0) {
				bmap.hideInfoWindow();
			}
		});

		//设置地图类型
		bmap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12);
		bmap.setMapStatus(msu);
		bmap.getUiSettings().setZoomGesturesEnabled(true);
		//隐藏百度地图定位显示
		bmap.setMyLocationEnabled(false);

		mapView.showScaleControl(true);
		mapView.showZoomControls(false);

		// po1, po2 and po3 are drawn on top of one another: a 13-wide dark green line, a 12-wide
		// light green line and a 12-wide texture. Together they give a bordered route. po4 is a
		// single 13-wide texture used for status 6 segments.
		po1 = new PolylineOptions();
		po1.width(13);
		po1.color(Color.parseColor("#486a00"));
		po2 = new PolylineOptions();
		po2.width(12);
		po2.color(Color.parseColor("#91d473"));
		po3 = new PolylineOptions();
		po3.width(12);
		po3.customTexture(BitmapDescriptorFactory.fromResource(R.drawable.tracker_gl));
		po4 = new PolylineOptions();
		po4.width(13);
		po4.customTexture(BitmapDescriptorFactory.fromResource(R.drawable.tracker_gl_p));

		grap = new Graphic();
	}

	/**
	 * Each of what 2, 5 and 6 dismisses the progress dialog and shows AlertDialog on failure.
	 * Cases 5 and 6 do nothing once getLoc is false, so late replies after a finished or cancelled
	 * request are dropped.
	 */
	private void initHandler(){
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
					case 2:	// 获取轨迹响应
						dismissProgressDialog();
						TrackerRspMapAll loclistEvt = (TrackerRspMapAll) msg.obj;
						// An invalid result and a valid result with a non-empty errorMsg both end
						// in the same alert. Only a valid result with no errorMsg is stored and
						// drawn.
						if(loclistEvt.isValidResult()){
							if(loclistEvt.getErrorMsg()!=null && loclistEvt.getErrorMsg().length()>0){
								Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
								intent.putExtra("title", "提示");
								intent.putExtra("msg", "获取轨迹数据失败：" + loclistEvt.getErrorMsg());
								startActivity(intent);
							}else{
								mlocdaydetail = loclistEvt.getLocDayDetail();
								toDrawTracker();
							}
						}else{
							Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
							intent.putExtra("title", "提示");
							intent.putExtra("msg", "获取轨迹数据失败：" + loclistEvt.getErrorMsg());
							startActivity(intent);
						}
						break;
					// The server answers a position request in one of two ways: with latlnt,
					// meaning a position is already known, or with no latlnt, meaning the request
					// was sent and the position must be polled for.
					case 5:	// 立即定位响应
						if(!getLoc) break;
						dismissProgressDialog();
						TrackerRspLocation locEvt = (TrackerRspLocation) msg.obj;
						if(locEvt.isValidResult()){
							if(locEvt.getErrorMsg()!=null && locEvt.getErrorMsg().length()>0){
								Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
								intent.putExtra("title", "提示");
								intent.putExtra("msg", locEvt.getErrorMsg());
								startActivity(intent);

								getLoc = false;
							}else{
								// A position ends the request: getLoc is cleared and the marker is
								// drawn. An empty latlnt starts the first 5-second poll instead.
								if(locEvt.latlnt!=null && locEvt.latlnt.length()>0){
									getLoc = false;
									TIME_QUICKLOC = locEvt.loctime;
									ADDR_QUICKLOC = locEvt.getAddress();
									markLocation(locEvt.latlnt);
								}else{
									startTimer();

									Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
									intent.putExtra("title", "提示");
									intent.putExtra("msg", "立即定位请求已发出，请等待2分钟内返回位置信息!");
									startActivity(intent);
								}
							}
						}else{
							Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
							intent.putExtra("title", "提示");
							intent.putExtra("msg", "立即定位失败，请稍后重试!");
							startActivity(intent);

							getLoc = false;
						}
						break;
					// Each poll reply counts toward totalCount whatever it contains. A stored
					// position or any error stops the timer and clears getLoc.
					case 6:	// 5s定时轮询响应
						if(!getLoc) break;
						currentCount++;
						dismissProgressDialog();
						TrackerRspSecondLocation sevt = (TrackerRspSecondLocation) msg.obj;
						if(sevt.isValidResult()){
							if(sevt.getErrorMsg()!=null && sevt.getErrorMsg().length()>0){
								Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
								intent.putExtra("title", "提示");
								intent.putExtra("msg", sevt.getErrorMsg());
								startActivity(intent);

								getLoc = false;
								stopTimer();
							}else{
								if(sevt.latlnt!=null && sevt.latlnt.length()>0){
									getLoc = false;
									TIME_QUICKLOC = sevt.loctime;
									ADDR_QUICKLOC = sevt.getAddress();
									markLocation(sevt.latlnt);
									stopTimer();
								}else{
									// The timer is one-shot, so another poll is scheduled only
									// while fewer than 20 replies have come in. After the 20th
									// empty reply, roughly 100 seconds in, the request gives up
									// with an alert.
									if(currentCount < totalCount){
										startTimer();
									}else{
										getLoc = false;
										stopTimer();

										Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
										intent.putExtra("title", "提示");
										intent.putExtra("msg", "立即定位失败，请稍后重试!");
										startActivity(intent);
									}
								}
							}
						}else{
							Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
							intent.putExtra("title", "提示");
							intent.putExtra("msg", "立即定位失败，请稍后重试!");
							startActivity(intent);

							getLoc = false;
							stopTimer();
						}
						break;
				}
				super.handleMessage(msg);
			};
		};

	}

	/**
	 * Returns RESULT_OK to the caller and plays the slide-out animation. It is used for both the
	 * back key and the top-left button.
	 */
	private void back() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	public void onBackPressed() {
		back();
	}

	/**
	 * A new dialog is created only when none is showing. dismissProgressDialog nulls the field, so
	 * the next request always gets a fresh dialog.
	 */
	private void showProgressDialog(){
		if(progressDialog==null || (progressDialog!=null && !progressDialog.isShowing())){
			progressDialog=new CustomDialog(this);
			progressDialog.setMessage("");
			progressDialog.show(false);
		}
	}
	private void dismissProgressDialog(){
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Closes this activity when called. It is handed to LocHistoryDataManager in initView and also
	 * exposed through getFinishListener.
	 */
	public TrackerHistoryActivity.onFinishListener finishListener = new TrackerHistoryActivity.onFinishListener() {

		@Override
		public void onFinish() {
			finish();
		}
	};

	public TrackerHistoryActivity.onFinishListener getFinishListener(){
		return finishListener;
	}

	/**
	 * startTrackerHistory and startTrackerAll pass on the same three extras that this screen was
	 * started with, using the current, possibly shifted, udate.
	 */
	private void startTrackerHistory(){
		Intent it = new Intent(this, TrackerHistoryActivity.class);
		it.putExtra("userdate", udate);
		it.putExtra("userid", uid);
		it.putExtra("username", uname);
		startActivity(it);
	}
	private void startTrackerAll(){
		Intent it = new Intent(this, TrackerAllActivity.class);
		it.putExtra("userdate", udate);
		it.putExtra("userid", uid);
		it.putExtra("username", uname);
		startActivity(it);
	}
	/**
	 * Sends the day and user id with the saved _token. The reply arrives in the handler as what 2,
	 * and the progress dialog stays up until then.
	 */
	private void startGetDetail(String date, String uuid) {
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
			showProgressDialog();
			HashMap<String, String> hm=new HashMap<String, String>(3);
		    hm.put("qdate", date);
		    hm.put("uid", uuid);

			TarckerReqMapAll kqevent = new TarckerReqMapAll(auth_code, hm);
			TrackerHttpThread httpthead = new TrackerHttpThread(handler, kqevent);
			httpthead.start();
	}
	/**
	 * 获取到的定位，进行坐标转换并标注在地图上
	 * @param latlnt
	 */
	private void markLocation(String latlnt){
		painter.setAntiAlias(true);
		painter.setTextSize(Utils.getAnScreenHeightNum(16));
		painter.setTypeface(null);
		painter.setColor(Color.BLACK);
		ArrayList<String>splitLatlon=new ArrayList<String>();
		Utils.splitStr(latlnt, ',', splitLatlon);
		if(splitLatlon.size()==2){
			try{
				LatLng point = new LatLng(Double.parseDouble(splitLatlon.get(0)), Double.parseDouble(splitLatlon.get(1)));
				double[] d = WqLocationUtil.convertToBaidu(point.latitude, point.longitude, 2);
				LatLng point1 = new LatLng(d[0], d[1]);

				int fontwidth = grap.getFontWidth(uname, painter);
				int fontheight = grap.getFontHeight(uname, painter, fontwidth);
				// The bubble is 30 scaled units taller than the name text. rectHei keeps this
				// height so onMarkerClick can lift the info window above it.
				rectHei = Utils.getAnScreenHeightNum(30) + fontheight;
				int offsetwidth = Utils.getAnScreenHeightNum(50);
				// Width = 50 scaled units + text width + a 50-unit offsetwidth. For a 60 px name
				// where 50 units come to 50 px, the bitmap is 160 px wide, and its left 50 px stay
				// empty for createNineBitmap.
				RectF rectf = new RectF(0, 0, Utils.getAnScreenHeightNum(50) + fontwidth + offsetwidth, rectHei);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tracker_mark_bg);
				BitmapDescriptor bdC = BitmapDescriptorFactory.fromBitmap(createNineBitmap(bitmap, rectf, uname, fontheight, offsetwidth));
				OverlayOptions item = new MarkerOptions().position(point1).icon(bdC).draggable(false)
						.title(uname)
						.zIndex(ZINDX_QUICKLOC);
				quickLocOverlay = bmap.addOverlay(item);

				// The listener is set again on every marker add; setting it is idempotent here
				// since it is always this activity.
				bmap.setOnMarkerClickListener(this);

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point1);
				bmap.animateMapStatus(u);
			}catch(Exception e){}
		}
	}
	/**
	 * Allocates a transparent ARGB bitmap the size of rectf. It stretches the nine-patch source
	 * over everything right of offsetwidth, then draws text starting 40 scaled width units past
	 * offsetwidth with its baseline 10 scaled units below fonthei. If the nine-patch cannot be
	 * built, the error is logged and only the text is drawn.
	 */
	private Bitmap createNineBitmap(Bitmap src, RectF rectf, String text, int fonthei, int offsetwidth){
		Bitmap newb = Bitmap.createBitmap( (int)rectf.width(), (int)rectf.height(), Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( newb );
		RectF newRectf = new RectF(rectf.left+offsetwidth, rectf.top, rectf.right, rectf.bottom);
		try{
			NinePatch np = new NinePatch(src, src.getNinePatchChunk(), null);
			np.draw(canvas, newRectf);
		}catch(Exception ex){
			Log.e(".9图片解析异常"+ex.getMessage());
		}
		canvas.drawText(text, Utils.getAnScreenWidthNum(40)+offsetwidth, Utils.getAnScreenHeightNum(10)+fonthei, painter);
		canvas.save( Canvas.ALL_SAVE_FLAG );
		canvas.restore();
		return newb;
	}
	/**
	 * Draws the cached mlocdaydetail, so the work-point toggle can redraw without a new request.
	 * It sets the title, draws steps, draws work points when isShow is set, and finally fits the
	 * view to the markers or centers on the day's latlng.
	 */
	private void toDrawTracker(){
		if(mlocdaydetail == null)
			return;
		overlayOptionsList = new ArrayList<OverlayOptions>();

		// 绘制title，轨迹总长度
		tracker_center.setText(udate);
		// The title shows the distance when one is given, else the error text. When neither is
		// present, the bare date set just above remains.
		if(mlocdaydetail.distance != null && mlocdaydetail.distance.length() != 0){
			tracker_center.setText(udate + " 轨迹总长"+mlocdaydetail.distance+"公里");
		}else{
			if(mlocdaydetail.error != null && mlocdaydetail.error.length() > 0){
				tracker_center.setText(udate + " " + mlocdaydetail.error);
			}
		}

		// 绘制步骤标点和轨迹线
		if(mlocdaydetail.steps!=null && mlocdaydetail.steps.size()>0){
			for(int i=0; i<mlocdaydetail.steps.size(); i++){
				LocDayDetail.StepDetail tempStepDetail = mlocdaydetail.steps.get(i);
				// Type "1" steps become markers. Because zIndex is i, the step index,
				// onMarkerClick can find the step again with steps.get(zIndex).
				if("1".equals(tempStepDetail.type)){	// 打点
					if(tempStepDetail.mdetail == null)	continue;
					ArrayList<String>splitLatlon=new ArrayList<String>();
					Utils.splitStr(tempStepDetail.mdetail.latlon, ',', splitLatlon);
					if(splitLatlon.size()==2){
						try{
							LatLng p = new LatLng(Double.parseDouble(splitLatlon.get(0)), Double.parseDouble(splitLatlon.get(1)));
							double[] d = WqLocationUtil.convertToBaidu(p.latitude, p.longitude, 2);
							LatLng p1 = new LatLng(d[0], d[1]);

							MarkerOptions markerOptions = null;
							tv_marker = new TextView(this);
							markerOptions = new MarkerOptions().position(p1).zIndex(i).draggable(true);
							// Status 1 and 2 are start and end icons anchored at their center.
							// Status 3 and 4 share the stop icon with the default anchor. Any
							// other status gets a circle showing the step's func text.
							if("1".equals(tempStepDetail.status)){
								tv_marker.setBackgroundResource(R.drawable.tracker_mark_start);
								markerOptions.anchor(0.5f,0.5f);
							}else if("2".equals(tempStepDetail.status)){
								tv_marker.setBackgroundResource(R.drawable.tracker_mark_end);
								markerOptions.anchor(0.5f,0.5f);
							}else if("3".equals(tempStepDetail.status) || "4".equals(tempStepDetail.status)){
								tv_marker.setBackgroundResource(R.drawable.tracker_mark_stop);
							}else{
								tv_marker.setBackgroundResource(R.drawable.tracker_mark_circle_bg);
								tv_marker.setText(tempStepDetail.func);
								tv_marker.setPadding(0, Utils.getAnScreenHeightNum(7), 0, 0);
								tv_marker.setGravity(Gravity.CENTER_HORIZONTAL);
							}
							tv_marker.setTextColor(Color.rgb(236,95,65));
							tv_marker.setTextSize(10);

							// The marker icon is a bitmap snapshot of tv_marker. The field keeps
							// pointing at the last view built, which onMarkerClick later uses for
							// its height.
							OverlayOptions ooA = markerOptions.icon(BitmapDescriptorFactory.fromView(tv_marker));
							bmap.addOverlay(ooA);

							overlayOptionsList.add(ooA);
							bmap.setOnMarkerClickListener(this);
						}catch(Exception e){}
					}
				}else if("2".equals(tempStepDetail.type)){	// 画线
					// Type "2" steps become lines and need at least two points. Points that fail
					// to split or parse are skipped, so a line may end up with fewer points than
					// lines holds.
					if(tempStepDetail.lines!=null && tempStepDetail.lines.size()>1){
						List<LatLng> points = new ArrayList<LatLng>();

						for(int j=0; j<tempStepDetail.lines.size(); j++){
							LocDayDetail.MarkDetail tempMarkDetail = tempStepDetail.lines.get(j);
							ArrayList<String>splitLatlon=new ArrayList<String>();
							Utils.splitStr(tempMarkDetail.latlon, ',', splitLatlon);
							if(splitLatlon.size()==2){
								try{
									LatLng p = new LatLng(Double.parseDouble(splitLatlon.get(0)), Double.parseDouble(splitLatlon.get(1)));
									double[] d = WqLocationUtil.convertToBaidu(p.latitude, p.longitude, 2);
									LatLng p1 = new LatLng(d[0], d[1]);
									points.add(p1);
								}catch(Exception e){}
							}
						}
						// Status 6 gets only the single textured po4. Every other status gets the
						// three stacked lines, added bottom to top.
						if("6".equals(tempStepDetail.status)){	// status为6的纹理轨迹
							po4.points(points);
							bmap.addOverlay(po4);
						}else{
							po1.points(points);
							po2.points(points);
							po3.points(points);
							bmap.addOverlay(po1);
							bmap.addOverlay(po2);
							bmap.addOverlay(po3);
						}
					}
				}
			}
		}

		// 绘制work点（checkbox是否打开）
		if(mlocdaydetail.works!=null && mlocdaydetail.works.size()>0 && isShow){
			for(int i=0; i<mlocdaydetail.works.size(); i++){
				LocDayDetail.MarkDetail tempMarkDetail = mlocdaydetail.works.get(i);
				if(tempMarkDetail==null)	continue;
				ArrayList<String>splitLatlon=new ArrayList<String>();
				Utils.splitStr(tempMarkDetail.latlon, ',', splitLatlon);
				int size = splitLatlon.size();
				try{
				if(size==2){
					LatLng p = new LatLng(Double.parseDouble(splitLatlon.get(0)), Double.parseDouble(splitLatlon.get(1)));
					double[] d = WqLocationUtil.convertToBaidu(p.latitude, p.longitude, 2);
					LatLng p1 = new LatLng(d[0], d[1]);

					tv_marker = new TextView(this);
					tv_marker.setBackgroundResource(R.drawable.tracker_mark_circle_bg);
					// Labels are cut to two characters: a func of "ABCD" shows "AB". A null or
					// short func is shown as it is.
					if(tempMarkDetail.func !=null && tempMarkDetail.func.length()>2){
						tv_marker.setText(tempMarkDetail.func.substring(0, 2));
					}else{
						tv_marker.setText(tempMarkDetail.func);
					}
					tv_marker.setTextColor(Color.rgb(236,95,65));
					tv_marker.setTextSize(10);
					tv_marker.setPadding(0, Utils.getAnScreenHeightNum(7), 0, 0);
					tv_marker.setGravity(Gravity.CENTER_HORIZONTAL);
					OverlayOptions ooA = new MarkerOptions().position(p1)
							.icon(BitmapDescriptorFactory.fromView(tv_marker)).
							zIndex(ZINDX_WORKOFFSET+i).draggable(true);
					bmap.addOverlay(ooA);

					overlayOptionsList.add(ooA);
					bmap.setOnMarkerClickListener(this);
				}
				}catch(Exception e){}
			}
		}

		// zoomToSpan仅在标点时使用
		if(overlayOptionsList.size()>0){
			OverlayManager ovManager = new OverlayManager(bmap){
				@Override
				public boolean onMarkerClick(Marker arg0) {
					return false;
				}
				@Override
				public List<OverlayOptions> getOverlayOptions() {
					return overlayOptionsList;
				}
			};
			ovManager.addToMap();
			ovManager.zoomToSpan();
		}else if(mlocdaydetail.latlng!=null && mlocdaydetail.latlng.length()>0){	// 没有标点时，将该地点移到地图中心点
			ArrayList<String>splitLatlon=new ArrayList<String>();
			Utils.splitStr(mlocdaydetail.latlng, ',', splitLatlon);
			if(splitLatlon.size()==2){
				try{
					LatLng p = new LatLng(Double.parseDouble(splitLatlon.get(0)), Double.parseDouble(splitLatlon.get(1)));
					double[] d = WqLocationUtil.convertToBaidu(p.latitude, p.longitude, 2);
					LatLng p1 = new LatLng(d[0], d[1]);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p1);
					bmap.animateMapStatus(u);
				}catch(Exception e){}
			}
		}
	}
	/**
	 * onPause, onResume and onDestroy pass their lifecycle calls on to the MapView.
	 */
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// Clearing getLoc makes any poll reply still in flight be ignored by the handler, and
		// stopTimer cancels the pending poll.
		getLoc = false;
		stopTimer();
		super.onDestroy();
	}
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.tracker_topbar_left:
				back();
				break;
			case R.id.tracker_topbar_right:
				startTrackerAll();
				break;

			case R.id.map_id_menu_item0:
				startTrackerHistory();
				break;
			// Previous day: enabling mu3 is always valid because the new day is before the shown
			// one. The cached detail is dropped and the map is cleared before reloading.
			case R.id.map_id_menu_item1:
				mlocdaydetail = null;
				mu3.setEnabled(true);
				udate = calculateDate(udate, -1);
				tracker_center.setText(udate);
				bmap.clear();
				startGetDetail(udate, uid);
				break;
			// Next day: when already on today, the button is disabled and nothing else happens.
			// After moving forward it is disabled again if the new day is today, so the shown day
			// never passes today.
			case R.id.map_id_menu_item2:	// 后一天
				if(udate.equals(nowdate)){
					mu3.setEnabled(false);
					return;
				}
				mlocdaydetail = null;
				udate = calculateDate(udate, 1);
				if(udate.equals(nowdate)){
					mu3.setEnabled(false);
				}
				tracker_center.setText(udate);
				bmap.clear();
				startGetDetail(udate, uid);
				break;
			case R.id.map_id_menu_item3:	// 立即定位
				startGetYuangongLocation();
				break;

			case R.id.tracker_id_map_help:
				Intent intent1=new Intent(this, AlertDialog.class);
				intent1.putExtra("title", "提示");
				intent1.putExtra("msg", "乘坐高速交通工具产生的公里数不计入里程");
				startActivity(intent1);
				break;
			// Toggles work-point display and redraws from the cached detail. This happens without
			// a server call, and all overlays, including the position marker, are cleared first.
			case R.id.tracker_id_ll_data:
				if(!isShow){
					isShow = true;
					img_data.setImageResource(R.drawable.cm_checkbox_on);
				}else{
					isShow = false;
					img_data.setImageResource(R.drawable.cm_checkbox_off);
				}
				bmap.clear();
				toDrawTracker();
				break;
			default:
				break;
		}
	}

	/**
	 * Only one position request may run at a time, and getLoc is the guard. A new request resets
	 * the poll count and removes the previous position marker and its info window.
	 */
	private void startGetYuangongLocation(){
		if(getLoc){
			Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
			intent.putExtra("title", "提示");
			intent.putExtra("msg", "请等待立即定位返回结果后再试!");
			startActivity(intent);
			return;
		}
		getLoc = true;
		currentCount = 0;
		location = null;

		if(quickLocOverlay!=null){
			quickLocOverlay.remove();
			quickLocOverlay = null;
			bmap.hideInfoWindow();
		}

		showProgressDialog();

		String loginuserid = CustomLoginGlobal.getGlobal().getLoginUserId(this);
		// For the logged-in user's own track, the device's location is used through
		// startGetLocation. For anyone else, the server is asked and replies as what 5.
		if(loginuserid.equals(uid)){
			LocationStateUtil.showMockLocationInfo(this);
			startGetLocation();
		}else{
			String auth_code = ActivityUtil.getPreference(this, "_token", "");
			HashMap<String, String> hm=new HashMap<String, String>(1);
		    hm.put("uid", uid);
			TarckerReqLocation kqevent = new TarckerReqLocation(auth_code, hm);
			TrackerHttpThread httpthead = new TrackerHttpThread(handler, kqevent);
			httpthead.start();
		}
	}
	/**
	 * Called from the Timer thread by TimerCallback. It only builds and starts an HTTP thread, and
	 * the reply comes back to the main-thread handler as what 6.
	 */
	private void startGetSecondLocation() {
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		HashMap<String, String> hm=new HashMap<String, String>(1);
	    hm.put("uid", uid);

		TarckerReqSecondLocation kqevent = new TarckerReqSecondLocation(auth_code, hm);
		TrackerHttpThread httpthead = new TrackerHttpThread(handler, kqevent);
		httpthead.start();
	}
	/**
	 * Reads year, month and day from fixed positions of a yyyy-MM-dd string. The month is reduced
	 * by one because Calendar months start at 0. Calendar.add then handles month and year
	 * rollover, so the first of a month minus one day gives the last day of the month before.
	 */
	private String calculateDate(String date, int offset){
		calendar.set(Integer.parseInt(date.substring(0,4)), Integer.parseInt(date.substring(5,7))-1, Integer.parseInt(date.substring(8,10)));
		calendar.add(Calendar.DATE, offset);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Schedules a single run after timeinterval (5 s). Polling repeats only because each what 6
	 * reply calls this again while under totalCount.
	 */
	private void startTimer(){
		if(callbacktimer == null){
			callbacktimer = new Timer();
		}
		callbacktimer.schedule(new TimerCallback(), timeinterval);
	}
	/**
	 * Cancelling discards the Timer, and the field is nulled so that startTimer creates a new one
	 * next time.
	 */
	private void stopTimer(){
		if(callbacktimer != null){
			callbacktimer.cancel();
			callbacktimer = null;
		}
	}
	/**
	 * Timer task for one poll. Any exception from starting the request is caught so the Timer
	 * thread is not ended by it.
	 */
	private class TimerCallback extends TimerTask{
		public TimerCallback(){}
		@Override
		public void run() {
			try {
				startGetSecondLocation();
			} catch (Exception e) {}
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		View view = LayoutInflater.from(this).inflate(R.layout.tracker_map_popwindow, null);
		TextView tv_time = (TextView) view.findViewById(R.id.tracker_id_time);
		TextView tv_event = (TextView) view.findViewById(R.id.tracker_id_event);
		TextView tv_loc = (TextView) view.findViewById(R.id.tracker_id_loc);
		ImageView img_cancel = (ImageView) view.findViewById(R.id.tracker_id_popview_cancel);
		img_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bmap.hideInfoWindow();
			}
		});

		// The position marker shows its stored time and address with no event line and is
		// re-centered. Its offset is the bubble height from markLocation.
		if(marker.getZIndex() == ZINDX_QUICKLOC){		// 定位点
			tv_time.setText(TIME_QUICKLOC);
			tv_event.setVisibility(View.GONE);
			tv_loc.setText(ADDR_QUICKLOC);

			LatLng ll = marker.getPosition();
			mInfoWindow = new InfoWindow(view, ll, -rectHei);
			bmap.showInfoWindow(mInfoWindow);

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			bmap.animateMapStatus(u);
		}else if(marker.getZIndex() >= ZINDX_WORKOFFSET){	// work点
			LocDayDetail.MarkDetail markdetail = mlocdaydetail.works.get(marker.getZIndex() - ZINDX_WORKOFFSET);
			if(markdetail != null){
				tv_event.setVisibility(View.VISIBLE);
				if(markdetail.locinfo != null){
					tv_time.setText(markdetail.locinfo.when);
					tv_event.setText(markdetail.func);
					tv_loc.setText(markdetail.locinfo.where);
				}

				LatLng ll = marker.getPosition();
				mInfoWindow = new InfoWindow(view, ll, -tv_marker.getHeight());
				bmap.showInfoWindow(mInfoWindow);
			}
		}else{	// step点
			LocDayDetail.StepDetail stepdetail = mlocdaydetail.steps.get(marker.getZIndex());
			if(stepdetail != null){
				tv_event.setVisibility(View.VISIBLE);
				if(stepdetail.mdetail.locinfo != null){
					tv_time.setText(stepdetail.mdetail.locinfo.when);

					// Every FuncDetail becomes a "[stamp] func" line. The final newline is
					// trimmed, so two entries give "[a] x\n[b] y".
					if(stepdetail.mdetail.funcs!=null && stepdetail.mdetail.funcs.size() > 0){
						StringBuffer sb = new StringBuffer();
						for(int k=0; k<stepdetail.mdetail.funcs.size(); k++){
							LocDayDetail.FuncDetail funcdetail = stepdetail.mdetail.funcs.get(k);
							sb.append("[");
							sb.append(funcdetail.stamp);
							sb.append("] ");
							sb.append(funcdetail.func);
							sb.append("\n");
						}
						tv_event.setText(sb.substring(0, sb.length()-1));
					}else{
						// Without funcs, the point's own func is shown. Failing that, the step's
						// func is shown with the stay prefix.
						if(stepdetail.mdetail.func != null && !"".equalsIgnoreCase(stepdetail.mdetail.func)){
							tv_event.setText(stepdetail.mdetail.func);
						}else if(stepdetail.func != null && !"".equalsIgnoreCase(stepdetail.func)){
							tv_event.setText("停留" + stepdetail.func);
						}
					}

					tv_loc.setText(stepdetail.mdetail.locinfo.where);
				}
				LatLng ll = marker.getPosition();
				// Start and end icons are anchored at their center, so the window is lifted by
				// half the view height; other icons are lifted by the full height.
				if("1".equals(stepdetail.status)||"2".equals(stepdetail.status)){
					mInfoWindow = new InfoWindow(view, ll, -tv_marker.getHeight()/2);
				}else{
					mInfoWindow = new InfoWindow(view, ll, -tv_marker.getHeight());
				}
				bmap.showInfoWindow(mInfoWindow);
			}
		}
		return false;
	}

	/**
	 * Reuses one listener and one client across requests and switches provider on alternate calls
	 * through freshtimes. The 10000 ms timeout leads to onTimeOut when no position comes in.
	 */
	private void startGetLocation(){
		if(locationListener == null){
			locationListener = new LocationListener();
		}
		if(locationclient == null){
			locationclient = new WqLocationClient(locationListener);
		}

		if(freshtimes % 2 == 0){
			locationclient.setBdOnly();
		}else{
			locationclient.setGdOnly();
		}
		locationclient.setTimeout(10000);
		locationclient.init(this);
		locationclient.start();

		freshtimes++;
	}

	private void stopGetLocation(){
		if(locationclient != null){
			locationclient.stop();
		}
	}

	/**
	 * Callbacks from WqLocationClient. Each stops the client first, and all dialog, map and
	 * request work is posted with runOnUiThread.
	 */
	class LocationListener implements WqLocationListener{
		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			stopGetLocation();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					getLoc = false;

					if(wqLocation!=null){
						Log.i("获取到位置："+wqLocation.toString());
						// A new WqLocation is built from the received one, and the field keeps it
						// as the current position.
						location = new WqLocation(wqLocation);

						TIME_QUICKLOC = location.getLocTime();
						ADDR_QUICKLOC = location.getAddress();
						// Builds the same "lat,lon" format that markLocation splits, and the same
						// string is sent as locRst.latlon.
						String latlon = String.format("%s,%s", location.getLatitude(), location.getLongitude());
						markLocation(latlon);

						// 上报定位信息
						String auth_code = ActivityUtil.getPreference(TrackerMapActivity.this, "_token", "");
						HashMap<String, String> hm=new HashMap<String, String>(3);
						// An unparseable tenant id becomes 0 before the offset is subtracted. The
						// user id on the next lines is handled the same way.
						String offsettenantid = String.valueOf(Utils.parseToLong(CustomLoginGlobal.getGlobal().getLoginTenantId(TrackerMapActivity.this), 0l) - LBS_RANDOM_TANENTID);
						hm.put("tenantId", offsettenantid);					// 自己登陆的tenantID-偏移量
						hm.put("locRst.status", "1");
						hm.put("locRst.dataSource", "2");
						String offsetuid = String.valueOf(Utils.parseToLong(uid, 0l) - LBS_RANDOM_USERID);
						hm.put("locRst.userId", offsetuid);
						hm.put("locRst.messageId", "");
						hm.put("locRst.locationType", "2");
						hm.put("locRst.accuracy", String.valueOf(location.getRadius()));
						hm.put("locRst.latlon", latlon);

						// Only the first cell entry is used. Its codes are joined with "$", and
						// the cell id is appended after the trailing separator. An empty or
						// missing list sends an empty cellid.
						ArrayList<CellIDInfo> cellID=CellIDInfoManager.getCellInstance().getCellIDInfo(TrackerMapActivity.this);
						if(cellID==null || cellID.size()==0){
							hm.put("locRst.cellid","");
						}else{
							String cellid=String.valueOf(cellID.get(0).cellId);
							String bssid = cellID.get(0).mobileCountryCode+"$"+cellID.get(0).mobileNetworkCode+"$"
									+cellID.get(0).locationAreaCode+"$"+cellID.get(0).CdmaLatitude+"$"+cellID.get(0).CdmaLongitude+"$";
							if(bssid!=null && bssid.length()>0){
								hm.put("locRst.cellid",bssid+cellid);
							}else{
								hm.put("locRst.cellid",cellid);
							}
						}
						hm.put("locRst.radiotype","gcj");
						hm.put("locRst.address",location.getLocAddress());
						// gpsOpen reports whether the GPS provider is enabled at report time;
						// netOpen is always sent as "1".
						LocationManager s_locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
						if(s_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
							hm.put("locRst.gpsOpen","1");
						}else{
							hm.put("locRst.gpsOpen","0");
						}
						hm.put("locRst.netOpen","1");
						hm.put("locRst.esn", Global.getGlobal().getIMEI());
						hm.put("locRst.imsi", Global.getGlobal().getIMSI());

						// The report is sent on its own thread with the same handler. Nothing here
						// waits for its result, because getLoc is already cleared.
						TarckerReqReportLoc kqevent = new TarckerReqReportLoc(auth_code, hm);
						TrackerHttpThread httpthead = new TrackerHttpThread(handler, kqevent);
						httpthead.start();
					}else{
						getLoc = false;
						Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
						intent.putExtra("title", "提示");
						intent.putExtra("msg", "立即定位失败，请稍后重试!");
						startActivity(intent);
					}
				}
			});
		}
		@Override
		public void onTimeOut() {
			stopGetLocation();
			runOnUiThread(new Runnable() {
				public void run() {
					dismissProgressDialog();
					getLoc = false;

					Intent intent=new Intent(TrackerMapActivity.this, AlertDialog.class);
					intent.putExtra("title", "提示");
					intent.putExtra("msg", "立即定位失败，请稍后重试!");
					startActivity(intent);
				}
			});
		}
	}
}
