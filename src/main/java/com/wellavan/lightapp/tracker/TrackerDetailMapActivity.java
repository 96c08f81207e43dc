/*
 * Draws a day's tracked points on a Baidu map as time-labelled markers joined by a track line.
 * onCreate takes the chosen index, name and date from the Intent. initMapView then sets up the map
 * and the three polyline styles, and centres on the chosen item when an index was given. It starts
 * a background thread running drawMap, which walks LocAllDataManager, adds a marker for each
 * parsable point through makerLocItem, links each marker to the previous one through lastP and
 * drawLine, and finally redraws the chosen item highlighted. The index and isPointCenter fields
 * are shared with that thread, so drawMap centres the map only when initMapView did not. The
 * MapView is passed the activity's pause, resume and destroy calls.
 */
package com.wellavan.lightapp.tracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.tracker.model.LocAllDataManager;
import com.wellavan.lightapp.tracker.model.LocListItem;

import java.util.ArrayList;
import java.util.List;

public class TrackerDetailMapActivity extends Activity {
	private ImageView topbar_left;
	private TextView topbar_center;
	private TextView topbar_right;

	private MapView mapView;
	private BaiduMap bmap;
	
	private Paint painter = new Paint();
    private Graphic grap = null;
    private LocAllDataManager dManager;
    
    /**
     * Stays -1 when no locindex extra was given; drawMap then replaces it with the first item that
     * has coordinate text.
     */
    private int index = -1;
    private String date = "";
    private String name = "";
    
    /**
     * Three styles are stacked for every segment: po1 is the widest and is added first, po2 goes
     * on top of it, and po3 adds the texture last. The same three objects are reused, with their
     * points replaced before each addOverlay call.
     */
    private PolylineOptions po1;
    private PolylineOptions po2;
    private PolylineOptions po3;
    /**
     * Becomes true once the map has been animated to the chosen item, either by initMapView or by
     * drawMap.
     */
    private boolean isPointCenter = false;
    //上一个点
	private LatLng lastP = null;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        this.index = it.getIntExtra("locindex", -1);
        this.name = it.getStringExtra("locname");
        this.date = it.getStringExtra("locdata");
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.tracker_detail_map);
        initView();
        initMapView();
    }
    

	private void initView() {
		this.topbar_left = (ImageView)findViewById(R.id.tracker_topbar_left);
		this.topbar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		this.topbar_center = (TextView)findViewById(R.id.tracker_topbar_center);
		this.topbar_center.setText(name + date +"的详情地图");
		this.topbar_right = (TextView)findViewById(R.id.tracker_topbar_right);
		topbar_right.setText(R.string.tracker_listinfo);
		topbar_right.setVisibility(View.GONE);
	}
	
	
	
	/**
	 * 初始化地图相关
	 */
	private void initMapView(){
		mapView = (MapView)findViewById(R.id.tracker_baidu_map);
	    bmap = mapView.getMap();
	    bmap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	    // Zoom 14 is set once here; the later animateMapStatus calls move only the centre.
	    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
	    bmap.setMapStatus(msu);
	    bmap.getUiSettings().setZoomGesturesEnabled(true);
	    bmap.setMyLocationEnabled(false);
	    mapView.showScaleControl(true);
        
        //单一颜色的轨迹线
        po1 = new PolylineOptions();
		po1.width(13);
		po1.color(Color.parseColor("#486a00"));
		po2 = new PolylineOptions();
		po2.width(12);
		po2.color(Color.parseColor("#91d473"));
				
		po3 = new PolylineOptions();
		po3.width(12);
		//纹理资源
		po3.customTexture(BitmapDescriptorFactory.fromResource(R.drawable.tracker_gl));
		
        grap = new Graphic();
        dManager = LocAllDataManager.getInstance();
        // Coordinates are stored as latitude,longitude text, so "31.2,121.4" splits into two
        // parts. Any other part count, or a parse or conversion failure, leaves the map uncentred
        // here, and drawMap tries again.
        if(index >= 0) {
			ArrayList<String> splitLatlon = new ArrayList<String>();
	        Utils.splitStr(dManager.getItem(index).latlon, ',', splitLatlon);
	        if(splitLatlon.size() == 2) {
	        	try {
	        		LatLng point = new LatLng(Double.parseDouble(splitLatlon.get(0)), Double.parseDouble(splitLatlon.get(1)));
			        // The parsed point goes through WqLocationUtil.convertToBaidu before use; the
			        // returned array holds latitude first, then longitude.
			        double[] d = WqLocationUtil.convertToBaidu(point.latitude,point.longitude,2);
					LatLng point1 = new LatLng(d[0],d[1]);
			        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point1);
			        bmap.animateMapStatus(u);
			        isPointCenter = true;
	        	} catch(Exception e) {
	        	}
			}
        }
        
        // drawMap runs on this new thread, not on the UI thread, and adds every marker and line
        // from there.
        new Thread() {
			@Override
			public void run() {
				super.run();
				drawMap();
			}
		}.start();
     }
	
	//地图上画出所有点
	private void drawMap() {
		
		int sz = dManager.getCount();
        for(int i=0; i<sz; i++) {
        	LocListItem item = dManager.getItem(i);
        	// Items without coordinate text are skipped. If no index was passed in, the first item
        	// with text becomes the chosen one, even if that text later fails to parse.
        	if (item.latlon !=null && item.latlon.length() > 0){
        		makerLocItem(item, i, false);
	            if (index == -1) {
	            	index = i;
	            }
        	}
        }
        // The chosen point is drawn again with zIndex 1000 and the highlighted background.
        // Ordinary markers use their position (0..sz-1) as zIndex, so it sits above them while
        // there are fewer than 1000 items. lastP is cleared first so the redraw adds no line.
        if (index == -1) return;
        LocListItem item = dManager.getItem(index);
        lastP = null;
    	makerLocItem(item, 1000, true);
        // Centres only when initMapView did not, for example when the screen was opened without an
        // index or that item failed to parse.
        if(!isPointCenter) {
        	ArrayList<String> splitLatlon = new ArrayList<String>();
 	        Utils.splitStr(item.latlon, ',', splitLatlon);
 	        if(splitLatlon.size() == 2) {
 	        	try {
 	        		LatLng point = new LatLng(Double.parseDouble(splitLatlon.get(0)), Double.parseDouble(splitLatlon.get(1)));
 			        double[] d = WqLocationUtil.convertToBaidu(point.latitude,point.longitude,2);
 					LatLng point1 = new LatLng(d[0],d[1]);
 			        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point1);
 			        bmap.animateMapStatus(u);
 			        isPointCenter = true;
 	        	} catch(Exception e) {
 	        	}
 			}
        }
	}
	
	
	//画出标记点
	private void makerLocItem(LocListItem locitem, int position, boolean highlight) {
		painter.setAntiAlias(true);
    	painter.setTextSize(Utils.getAnScreenHeightNum(16));
    	painter.setTypeface(null);
    	painter.setColor(Color.BLACK);
        //画坐标点
    	ArrayList<String> splitLatlon = new ArrayList<String>();
        Utils.splitStr(locitem.latlon, ',', splitLatlon);
        
        int size = splitLatlon.size();
        try {
        	// Only a two-part split is drawn; any other count returns silently and leaves lastP as
        	// it was.
        	if(size  == 2) {
	        	LatLng point = new LatLng(Double.parseDouble(splitLatlon.get(0)), Double.parseDouble(splitLatlon.get(1)));
	        	LatLng point1 = null;
	        	// The conversion has its own catch, so a failure returns before any view is
	        	// inflated. lastP keeps the previous point, and the next good point links straight
	        	// to it.
	        	try {
	        		double[] d = WqLocationUtil.convertToBaidu(point.latitude,point.longitude,2);
					point1 = new LatLng(d[0],d[1]);
	        	}catch(OutOfMemoryError e){
	        		Log.e("drawMap  OutOfMemoryError!");
	        		return;
	        	}catch(Exception e){
	        		return;
	        	} 
				View view = LayoutInflater.from(TrackerDetailMapActivity.this).inflate(R.layout.tracker_view_marker, null);
				TextView tv = (TextView) view.findViewById(R.id.tracker_view_tv_marker);
				tv.setText(locitem.time);
				if(highlight)
					tv.setBackgroundResource(R.drawable.tracker_mark_time_bg_s);
				else 
					tv.setBackgroundResource(R.drawable.tracker_mark_time_bg);
				
				// The inflated view holding the time text is turned into the marker's bitmap icon,
				// and the time is also set as the marker title.
				BitmapDescriptor bdC  = BitmapDescriptorFactory.fromView(view);
				OverlayOptions item = new MarkerOptions().position(point1).icon(bdC).draggable(false).title(locitem.time).zIndex(position);
				bmap.addOverlay(item);
				// The first good point only seeds lastP. Each later one draws a segment from the
				// previous point to itself and then takes its place: points A, B and C give
				// segments A-B and B-C.
				if (lastP == null) {
					lastP = new LatLng(point1.latitude,point1.longitude);
				} else {
					drawLine(lastP, point1);
					lastP = new LatLng(point1.latitude,point1.longitude);
				}
        	}
        } catch(OutOfMemoryError e){
    		Log.e("drawMap  OutOfMemoryError!");
    		return;
    	}catch(Exception e){
    		return;
    	} 
	}
	
	//画出轨迹线
	private void drawLine(LatLng p, LatLng p2) {
		// Each segment is a two-point list added in three styles, so a track of n good points adds
		// 3*(n-1) polylines.
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(p);
		points.add(p2);
		po1.points(points);
		po2.points(points);
		po3.points(points);
		bmap.addOverlay(po1);
		bmap.addOverlay(po2);
		bmap.addOverlay(po3);
	}

	
	private void back(){
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	public void onBackPressed() {
		back();
	}
	
	
	@Override
	protected void onPause() {
		// The Baidu MapView needs the activity's lifecycle calls passed on; pause and resume are
		// forwarded here and destroy below.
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
		super.onDestroy();
	}
}
