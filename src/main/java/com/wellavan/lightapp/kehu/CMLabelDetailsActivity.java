/*
 * Lets the user mark or correct a customer's position on a Baidu map. It reads a customer id, any
 * earlier "lat,lon" location and a label type from the launching intent, draws the old point, and
 * starts a one-shot device fix that becomes the user's position. Submitting builds a parameter map
 * from the latest fix, a cell record and device details, and sends it on a CMHttpThread. The reply
 * comes back to the handler as message 8, and on success the new location and label state return
 * to the caller through setResult. The isrunning flag keeps one fix in flight at a time, and the
 * listener and the submit code share the location field.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerLocationEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as click listener for the back and submit views and as marker and map click listener for
 * the map; initView wires all of these.
 */
public class CMLabelDetailsActivity extends Activity implements View.OnClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener{
	private Handler handler;
	private MapView mapview;
	private BaiduMap bmap;
	private KaoQinLocationListener locationListener;
	private WqLocationClient locationclient;
	private TextView tv_addr;
	private TextView tv_submit;
	private ImageView freshimg;
	/**
	 * Counts the fixes started so far; its parity picks the location source in startGetLocation,
	 * so each refresh switches source.
	 */
	private int freshtimes = 0;
	/**
	 * Copy of the latest successful fix, null until one arrives; while it is null, tosubmit sends
	 * empty location fields and the navigate button does nothing.
	 */
	private WqLocation location;
	/**
	 * Stays true until the map is first centred on a fix, which happens only when no old marker
	 * exists.
	 */
	private boolean firstloc = true;
	private CustomDialog progressDialog;
	private EditText et_reason;
	private String cmId;
	private String old_location;
	/**
	 * Defaults to 2 when the intent lacks the extra; any other value makes initView draw the old
	 * location and offer a correction step first.
	 */
	private int labelType;
	/**
	 * Marker for the old location; when it is set, each new fix is drawn next to it and the map
	 * zooms to fit both.
	 */
	private OverlayOptions option;
	private RelativeLayout noteslay;
	private RelativeLayout addlay;
	private MyAlertDialog alertDialog;
	/**
	 * Rebuilt on each fix and handed to the OverlayManager through getOverlayOptions.
	 */
	private List<OverlayOptions> overlayOptionsList;
	private WqLocation sourceLocation;
	private InfoWindow mInfoWindow;
	/**
	 * Set when a fix starts and cleared on the UI thread when it ends or times out, so refresh
	 * taps during a fix are ignored.
	 */
	private boolean isrunning =false;
	/**
	 * Kept so that the previous pair of markers can be removed before the next pair is added.
	 */
	private OverlayManager ovManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_labeldetails);
		
		// Launch extras; location is expected as a "lat,lon" string and may be absent.
		cmId = getIntent().getStringExtra("cmId");
		old_location = getIntent().getStringExtra("location");
		labelType = getIntent().getIntExtra("labeltype",2);
		initHandler();
		
		// initMapView must run before initView, because initView draws on bmap and registers its
		// listeners.
		initMapView();	
		initView();
		//检查是否使用了模拟位置
		LocationStateUtil.showMockLocationInfo(this);
		startGetLocation();
	}	
	
	private void initPoiSearch() {
	}
	private void startGetPoi(LatLng lat) {
	}
	
	private void initListView() {
	}
	
	private void initMapView() {
		tv_addr = (TextView)findViewById(R.id.cm_id_labeldetails_location);
		freshimg = (ImageView)findViewById(R.id.cm_id_labeldetails_refresh);
		freshimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGetLocation();
				tv_addr.setText("定位中......");
			}
		});
		mapview = (MapView)findViewById(R.id.cm_id_labeldetails_map);
		bmap = mapview.getMap();
		bmap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// Zoom level 15 holds until a fix or the old marker recentres the map.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		bmap.setMapStatus(msu);
		
		UiSettings mUiSettings= bmap.getUiSettings();
		mUiSettings.setZoomGesturesEnabled(true);
		bmap.setMyLocationEnabled(true);	
		
		// NORMAL mode with direction enabled and the default icon; the dot itself is placed by
		// setMyLocationData in the listener.
		bmap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, 
				true, null));

	}
	
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
				// Message 8 carries the CMRspCustomerLocationEvt from the thread started in
				// tosubmit; any other code is ignored.
				case 8:
					CMRspCustomerLocationEvt locrsp = (CMRspCustomerLocationEvt) msg.obj;
					if(locrsp.isValidResult()){
						// A valid reply with code "1" counts as success; another code shows the
						// server's message, and an invalid result shows a generic failure.
						if("1".equals(locrsp.code)){	
							// The launching intent is reused as the result, so its original extras
							// go back along with the new location values.
							Intent it = getIntent();
							it.putExtra("location",locrsp.location);
							it.putExtra("location_a",locrsp.location_a);									
							//labelType：2表示客户没有标注, 0位置标注成功， 1 申请标注成功 ，需要审批
							if(!"1".equals(locrsp.wait_approv)){
								// When no approval is pending, the new location is also written to
								// the offline store at once.
								OfflineDataManager.getInstance(CMLabelDetailsActivity.this).updateLatLon(cmId,locrsp.location);
								labelType = 0;
							}else{
								labelType = 1;
							}
							it.putExtra("labelType", labelType);
							
							dismissProgressDialog();
							Toast.makeText(CMLabelDetailsActivity.this,getString(R.string.cm_str_submit_success),Toast.LENGTH_SHORT).show();											
							setResult(CMConfig.CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK, it);
							finish();
						}else{
							dismissProgressDialog();	
							Toast.makeText(CMLabelDetailsActivity.this,getString(R.string.cm_str_submit_failreason) + locrsp.message,Toast.LENGTH_LONG).show();	
						}
					}else{
						dismissProgressDialog();
						Toast.makeText(CMLabelDetailsActivity.this,getString(R.string.cm_str_submit_fail),Toast.LENGTH_LONG).show();						
					}				
					// Runs on every reply path and undoes the disable made when submit was tapped.
					tv_submit.setEnabled(true);
					break;	
				default:
					
					break;
				}	
			}
		};		
	}
	
	private void initView() {
		ImageView img_back = (ImageView)findViewById(R.id.cm_topbar_img_left);
		img_back.setOnClickListener(this);
		
		tv_submit = (TextView)findViewById(R.id.cm_topbar_tv_right);

		noteslay = (RelativeLayout)findViewById(R.id.cm_id_biaozhu_note);
		addlay = (RelativeLayout)findViewById(R.id.wq_kehu_map_lay);
		TextView tv_title = (TextView)findViewById(R.id.cm_topbar_tv_center);
		tv_title.setText(getString(R.string.cm_str_maplocation));
		
		// For a customer who already has a label, the button first offers a correction, and the
		// old location is drawn.
		if(labelType != 2)
		{
			tv_submit.setText(getString(R.string.cm_str_locationcorrect));
			if(old_location != null)
			{
				ArrayList<String> splits = new ArrayList<String>();
				// Only an exact pair is used: "30.5,114.3" splits into two parts and yields a
				// marker, while any other part count draws nothing.
				Utils.splitStr(old_location,',',splits);
				if(splits.size() == 2)
				{
					// The stored value is treated as GAODE_GCJ coordinates and converted for the
					// map; d[0] is the latitude and d[1] the longitude.
					double [] d = WqLocationUtil.convertToBaidu(Double.parseDouble(splits.get(0)),Double.parseDouble(splits.get(1)),WqLocation.GAODE_GCJ);
					
					LatLng point = new LatLng(d[0], d[1]);
					BitmapDescriptor bitmap = BitmapDescriptorFactory
						    .fromResource(R.drawable.kehu_biaozhu);
					option =  new MarkerOptions()
				    .position(point)
				    .icon(bitmap);					
					
					mapview.getMap().addOverlay(option);
					//设置中心点
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
					mapview.getMap().animateMapStatus(u);			
				}
			}			
		}
		else
			tv_submit.setText(getString(R.string.cm_str_submit_location));
		tv_submit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		tv_submit.setOnClickListener(this);

		et_reason = (EditText)findViewById(R.id.cm_id_labeldetails_reason);	
		
		// Confirmation shown before resubmitting for a customer who already has a label; button2
		// cancels and re-enables submit, and button1 submits.
		alertDialog = new MyAlertDialog(CMLabelDetailsActivity.this, getString(R.string.tips), 
				getString(R.string.cm_str_submit_tipmessage), MyAlertDialog.TYPE_TWO,
				new MyAlertDialog.MyAlertDialogListener(){
					@Override
					public void onClick(View view){
						switch(view.getId()){
						case R.id.button2:
							alertDialog.dismiss();
							tv_submit.setEnabled(true);
							break;
						case R.id.button1:
							alertDialog.dismiss();
							tosubmit();
							break;
						}					
					}
				}
		);
		
		bmap.setOnMarkerClickListener(this);
		bmap.setOnMapClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.cm_topbar_img_left:
			finish();
			break;
		case R.id.cm_topbar_tv_right:

			// The button text serves as the state: in correction mode the first tap only switches
			// to submit and reveals the reason field and note.
			if(tv_submit.getText().equals(getString(R.string.cm_str_locationcorrect)))
			{
				tv_submit.setText(getString(R.string.cm_str_submit_location));
				et_reason.setVisibility(View.VISIBLE);
				noteslay.setVisibility(View.VISIBLE);
			}
			else
			{
				// Stays disabled until the reply handler or the dialog's cancel re-enables it,
				// which blocks a double submission.
				tv_submit.setEnabled(false);
				if(labelType != 2)
				{
					//弹出提示框
					alertDialog.show();
				}
				else
				{
					tosubmit();
				}	
			}
			break;
		default:
			break;
		}
	}
	
	private void tosubmit()
	{
		showProgressDialog();
		// Token from preferences, an empty string when none is stored.
		String auth_code = ActivityUtil.getPreference(this,"_token", "");
		
		String new_location = "";
        String address = "";
        HashMap<String,String> paramHashmap = new HashMap<String,String>();
        
        if(location!=null){
			// latlon holds the fix's own coordinates, not the values converted for the map; it
			// stays empty when no fix has arrived.
			new_location = String.format("%s,%s",location.getLatitude(),location.getLongitude());
            address = location.getAddress();
            
            paramHashmap.put("locInfo.province",location.province);  //省
            paramHashmap.put("locInfo.city",location.city);
            paramHashmap.put("locInfo.area",location.district);
            paramHashmap.put("locInfo.street",location.street);
            
            paramHashmap.put("locInfo.cityCode",location.citycode);        
		}else{
			paramHashmap.put("locInfo.province","");  //省
            paramHashmap.put("locInfo.city","");
            paramHashmap.put("locInfo.area","");
            paramHashmap.put("locInfo.street","");
            
            paramHashmap.put("locInfo.cityCode","");  
		}
        paramHashmap.put("cmId",cmId);
        paramHashmap.put("latlon",new_location);
        paramHashmap.put("latlon_type","1");
        paramHashmap.put("addr",address);  
        paramHashmap.put("reloc_reason",et_reason.getText().toString());
       
        // Only the first cell with a non-negative id is sent; if the list is non-empty but no cell
        // qualifies, no cell keys are added at all.
        ArrayList<CellIDInfo> cellInfos = CellIDInfoManager.getCellInstance().getCellIDInfo(this);
        if(cellInfos != null && cellInfos.size() > 0)
        {
        	for(int i = 0;i<cellInfos.size();i++){
				CellIDInfo cellidInfo = cellInfos.get(i);
				int cellId = cellidInfo.cellId;
				
				if(cellId>=0){
					paramHashmap.put("locInfo.cellid",""+cellidInfo.cellId);
			        paramHashmap.put("locInfo.mcc",cellidInfo.mobileCountryCode);
			        paramHashmap.put("locInfo.mnc",cellidInfo.mobileNetworkCode);
			        paramHashmap.put("locInfo.lac",""+cellidInfo.locationAreaCode);
			        paramHashmap.put("locInfo.radioType",cellidInfo.radioType);
					break;
				}
        	}  	
        }
        else
        {
        	paramHashmap.put("locInfo.cellid","");
	        paramHashmap.put("locInfo.mcc","");
	        paramHashmap.put("locInfo.mnc","");
	        paramHashmap.put("locInfo.lac","");
	        paramHashmap.put("locInfo.radioType","");
        }
     
        paramHashmap.put("locInfo.os","Android "+Build.VERSION.RELEASE);
        paramHashmap.put("locInfo.phoneModel",Global.getGlobal().getPhoneModel());

        // The request runs on its own thread, and the reply returns through handler as message 8.
        CMReqCustomerLocationEvt locReq = new CMReqCustomerLocationEvt(auth_code,paramHashmap);
		
        CMHttpThread ht = new CMHttpThread(handler, locReq);
        ht.start();
	}
	
	/**
	 * Each call creates a new dialog; dismissProgressDialog nulls the field, so calling it again
	 * does nothing.
	 */
	private void showProgressDialog(){
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	private void dismissProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void startGetLocation()
	{
    	// A fix already in flight makes this call return at once.
    	if(isrunning)
    		return;
    	
		if(locationListener==null)
			locationListener = new KaoQinLocationListener();	
		if(locationclient==null)
			locationclient = new WqLocationClient(locationListener);	
		
		if(freshtimes%2==0)
			locationclient.setBdOnly();
		else
			locationclient.setGdOnly();  //偶数用百度，奇数用高德
    	// After 10000 ms, onTimeOut reports failure and clears isrunning; the same client and
    	// listener are reused and re-initialised on every start.
    	locationclient.setTimeout(10000);	
    	locationclient.init(this);
    	locationclient.start();
    	freshtimes++;
    	isrunning = true;
	}
	
	//停止本地定位
	private void stopGetLocation() 
	{
		// Stops the client but keeps it for the next refresh; onDestroy destroys it.
		if(locationclient != null)
			locationclient.stop();
	
	}
	
	@Override
	protected void onDestroy() {
		if(locationclient!=null)
			locationclient.destroy();
		dismissProgressDialog();
		
		super.onDestroy();
	}

	/**
	 * 监听位置的类
	 */
	class KaoQinLocationListener implements WqLocationListener{

		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			stopGetLocation();
            runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					if (wqLocation != null) {
						Log.i("获取到位置："+wqLocation.toString());	
						String addr = wqLocation.getAddress();
						// A fix without an address gets one looked up from its coordinates; if
						// that lookup is empty as well, the text falls back to "lat,lon".
						if(addr!=null && addr.length()>0)
							tv_addr.setText(addr);
						else
						{
							tv_addr.setText("定位中......");
							String convertAddr = WqLocationUtil.getAddrBylatlng(wqLocation.getLatitude(), wqLocation.getLongitude());
							wqLocation.setAddress(convertAddr);
							if(convertAddr.length()>0)
								addr = wqLocation.getAddress();
							else
								addr = String.format("%s,%s",wqLocation.getLatitude(), wqLocation.getLongitude());
							tv_addr.setText(addr);	
						}
						addlay.requestFocus();
						Log.i("设置位置："+tv_addr.getText().toString());       
						// The fix is converted from its own coordinate type to map coordinates; a
						// radius of zero or less is shown as an accuracy of 500.
						double []d = WqLocationUtil.convertToBaidu(wqLocation.getLatitude(),wqLocation.getLongitude(),wqLocation.getLocType());      	        
						MyLocationData locData = new MyLocationData.Builder().accuracy(
		            			(float) (wqLocation.getRadius()<=0? 500 : wqLocation.getRadius())).
		            			latitude(d[0]).longitude(d[1]).build();

			            bmap.setMyLocationData(locData);
			            LatLng ll = new LatLng(locData.latitude,locData.longitude);
						// With an old marker present, the old point and a transparent marker at
						// the fix are both drawn, and the map zooms to fit them.
						if(option != null){
							overlayOptionsList=  new ArrayList<OverlayOptions>();
							overlayOptionsList.add(option);
							
							BitmapDescriptor bitmap = BitmapDescriptorFactory
								    .fromResource(R.drawable.kehu_biaozhu_transparent);
								OverlayOptions locoption =  new MarkerOptions()
							    .position(ll).icon(bitmap);
							
							overlayOptionsList.add(locoption);
							
							if(overlayOptionsList.size() > 0)
							{
								// The previous overlay is removed so that markers do not pile up
								// on each refresh.
								if(ovManager != null)
									ovManager.removeFromMap();
								ovManager = new OverlayManager(bmap) {
									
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
							}
						}
						else if(firstloc)
						{					
							//设置中心点
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
							bmap.animateMapStatus(u);
							firstloc = false;
						}
						//重新设置这个位置
						location = new WqLocation(wqLocation);	   				
						Log.i("百度坐标："+locData.latitude + "|" + locData.longitude);
					}else
						tv_addr.setText("定位失败,点击刷新重新定位!");
					
					// Cleared for both a fix and a null result, so that refresh can start a new
					// fix.
					isrunning = false;
				}
			});
		}

		@Override
		public void onTimeOut() {
			stopGetLocation();
			runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tv_addr.setText("定位失败,点击刷新重新定位!");
						isrunning = false;
					}
				});
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Shows the customer's name, read from the offline store by cmId, in an info window offset
		// by -30 dp; any tapped marker gets this window.
		LatLng ll = marker.getPosition();
		
		View v =  (View)getLayoutInflater().inflate(R.layout.cm_labeldetail_infowindow,null);  	  					
		TextView cmlabel_infowindow_name = (TextView)v.findViewById(R.id.cmlabel_infowindow_name);
		cmlabel_infowindow_name.setText(((CMCustomerInfo) OfflineDataManager.getInstance(getApplicationContext())
				.queryCustomerByIds(cmId).get(0)).name);
		
		ImageView cmlabel_infowindow_nav = (ImageView)v.findViewById(R.id.cmlabel_infowindow_nav);
		cmlabel_infowindow_nav.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(location == null)
					return;
				// Navigation starts at the stored fix's raw coordinates and ends at the tapped
				// marker.
				LatLng from = new LatLng(location.getLatitude(),location.getLongitude());
		    	LatLng to = marker.getPosition();
		    	startNavi(from,to);
			} 		
		});
		
		mInfoWindow = new InfoWindow(v, ll, Utils.dp2px(getApplicationContext(), -30));
	    
	    bmap.showInfoWindow(mInfoWindow);
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Any tap on the map closes the info window.
		bmap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}
	
	public void startNavi(LatLng from,LatLng to) {

		// 构建 导航参数
		NaviPara para = new NaviPara();
		para.startPoint = from;
		para.startName = "从这里开始";
		para.endPoint = to;
		para.endName = "到这里结束";

		// Tries navigation in the installed map app first and falls back to web navigation when
		// the app does not support it.
		try {

			BaiduMapNavigation.openBaiduMapNavi(para, this);

		} catch (BaiduMapAppNotSupportNaviException e) {
			BaiduMapNavigation.openWebBaiduMapNavi(para, this);

		}
	}
	
}
