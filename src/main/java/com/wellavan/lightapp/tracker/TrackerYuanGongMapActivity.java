/*
 * Puts location records from the shared LocListDataManager on a Baidu map, one labelled marker per
 * record, and shows a popup with the record's time and address when a marker is tapped. onCreate
 * sets up the top bar and map, then starts a thread that runs drawPoint, which picks the records
 * and hands each to makerLocItem to build and add its marker. Each marker's z-index is the
 * record's index in the data manager, and the click listener passes that index to showPopWindow to
 * look the record up again. The MapView is driven by the activity's pause, resume and destroy
 * callbacks.
 */
package com.wellavan.lightapp.tracker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.tracker.model.LocInfoItem;
import com.wellavan.lightapp.tracker.model.LocListDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackerYuanGongMapActivity extends Activity {

	private ImageView topbar_left;
	private TextView topbar_center;
	private TextView topbar_right;


	private InfoWindow mInfoWindow;
	private MapView mapView;
	private BaiduMap bmap;
	private LocListDataManager dManager;
	private Paint painter = new Paint();
	private Graphic grap = null;
	/**
	 * Baidu-coordinate position of the first marker added; it is only set when a marker is also
	 * added to overlayOptionsList.
	 */
	private LatLng firstpoint = null;
	/**
	 * Options of every marker built in this pass, served to the OverlayManager so the map can zoom
	 * to fit them.
	 */
	private List<OverlayOptions> overlayOptionsList;
	/**
	 * Only the keys are used: with filtering on, a record is shown when its id is a key here.
	 */
	private HashMap<String, String> searchHashmap = null;

	private boolean needfilter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.tracker_yuangong_map);
		initView();
		initMapView();
	}

	private void initView() {
		topbar_left = (ImageView) findViewById(R.id.tracker_topbar_left);
		topbar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		topbar_center = (TextView) findViewById(R.id.tracker_topbar_center);
		topbar_center.setText(R.string.tracker_yuangong_map);
		topbar_right = (TextView) findViewById(R.id.tracker_topbar_right);
		topbar_right.setText(R.string.tracker_listinfo);
		topbar_right.setVisibility(View.GONE);
	}

	private void initMapView() {
		mapView = (MapView) findViewById(R.id.tracker_baidu_map);
		bmap = mapView.getMap();
		bmap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Starting zoom, replaced by zoomToSpan once any marker exists.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(10);
		bmap.setMapStatus(msu);

		bmap.getUiSettings().setZoomGesturesEnabled(true);

		bmap.setMyLocationEnabled(false);
		// A tap on empty map closes the open popup; POI taps return false and are not handled
		// here.
		bmap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			@Override
			public void onMapClick(LatLng point) {
				bmap.hideInfoWindow();
			}
		});
		mapView.showScaleControl(true);
		
		// Marker building runs on its own thread, started once the map is configured.
		new Thread()
		{
			@Override
			public void run() {
				super.run();
				drawPoint();
			}
		}.start();
	}

	private void drawPoint() {
		overlayOptionsList = new ArrayList<OverlayOptions>();
		grap = new Graphic();
		dManager = LocListDataManager.getInstance();
		//过滤结果
		needfilter = getIntent().getBooleanExtra("needfilter",
				false);

		// A missing extra becomes an empty map, so filtering with no search result shows nothing.
		searchHashmap = (HashMap<String, String>) getIntent()
				.getSerializableExtra("searchresult");

		if (searchHashmap == null) {
			searchHashmap = new HashMap<String, String>();
		}

		int sz = dManager.getCount();
		for (int i = 0; i < sz; i++) {
			LocInfoItem item = dManager.getItem(i);
			// Records with a null or empty loctime are always skipped; i stays the data-manager
			// index so the popup can find the record later.
			if (item.loctime != null && item.loctime.length() > 0) {
				if (!needfilter
						|| (needfilter && searchHashmap.containsKey(item.id))) {
					makerLocItem(item, i);
				}
			}
		}

		if (overlayOptionsList.size() > 0) {
			// The subclass only supplies the list built above; its own marker-click handler
			// returns false.
			OverlayManager ovManager = new OverlayManager(bmap) {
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
			// Fits the camera to the bounds of the added overlays.
			ovManager.zoomToSpan();
		} else {
			if (firstpoint != null) {
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(firstpoint);
				bmap.animateMapStatus(u);
			}
		}
	}

	/**
	 * Skips the record silently when locll does not split into exactly two parts or a parse or
	 * conversion throws.
	 */
	private void makerLocItem(LocInfoItem locitem, int position) {
		painter.setAntiAlias(true);
		painter.setTextSize(Utils.getAnScreenHeightNum(16));
		painter.setTypeface(null);
		painter.setColor(Color.BLACK);

		ArrayList<String> splitLatlon = new ArrayList<String>();
		Utils.splitStr(locitem.locll, ',', splitLatlon);

		//处理有效经纬度
		if (splitLatlon.size() == 2) {
			try {
				// locll is read as "latitude,longitude" and converted to Baidu coordinates,
				// latitude first in the returned array.
				LatLng point = new LatLng(
						Double.parseDouble(splitLatlon.get(0)),
						Double.parseDouble(splitLatlon.get(1)));
				double[] d = WqLocationUtil.convertToBaidu(point.latitude,
						point.longitude, 2);
				LatLng point1 = new LatLng(d[0], d[1]);

				int fontwidth = grap.getFontWidth(locitem.name, painter);
				int fontheight = grap.getFontHeight(locitem.name, painter,
						fontwidth);
				// The label bitmap is fontheight plus 30 scaled units tall and fontwidth plus
				// twice 50 scaled units wide; if getAnScreenHeightNum returned its input, a 60×16
				// name gives a 160×46 bitmap.
				final int rectHei = fontheight
						+ Utils.getAnScreenHeightNum(30);
				int offsetwidth = Utils.getAnScreenHeightNum(50);
				RectF rectf = new RectF(
						0f,
						0f,
						fontwidth
								+ Utils.getAnScreenHeightNum(50)
								+ offsetwidth, rectHei);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.tracker_mark_bg);
				BitmapDescriptor bdC = BitmapDescriptorFactory
						.fromBitmap(createNineBitmap(bitmap, rectf,
								locitem.name, fontheight, offsetwidth));
				// 创建标注点
				OverlayOptions item = (new MarkerOptions())
						.position(point1)
						.icon(bdC)
						.draggable(false)
						.title(locitem.name)
						.zIndex(position);
				bmap.addOverlay(item);

				overlayOptionsList.add(item);
				if (firstpoint == null) {
					firstpoint = new LatLng(point1.latitude, point1.longitude);
				}

				// The map keeps one marker listener, so each call replaces the previous one and
				// the rectHei captured is that of the most recently added marker.
				bmap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						int index = marker.getZIndex();
						showPopWindow(marker, index, rectHei);
						return true;
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the popup for the record at index, showing its loctime and addr with the event line
	 * hidden; the cancel icon closes it.
	 */
	private boolean showPopWindow(Marker marker, int index, int height) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.tracker_map_popwindow, null);
		TextView tv_time = (TextView) view.findViewById(R.id.tracker_id_time);
		TextView tv_event = (TextView) view.findViewById(R.id.tracker_id_event);
		TextView tv_loc = (TextView) view.findViewById(R.id.tracker_id_loc);
		ImageView img_cancel = (ImageView) view
				.findViewById(R.id.tracker_id_popview_cancel);

		img_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bmap.hideInfoWindow();
			}
		});

		LocInfoItem item = dManager.getItem(index);
		//内容
		tv_time.setText(item.loctime);
		tv_event.setVisibility(View.GONE);
		tv_loc.setText(item.addr);

		LatLng ll = marker.getPosition();
		// Shifted on the y axis by the marker bitmap's height so the popup sits clear of the
		// label.
		mInfoWindow = new InfoWindow(view, ll, -height);
		bmap.showInfoWindow(mInfoWindow);
		return false;
	}

	/**
	 * Draws a label bitmap: a transparent canvas the size of rectf, the nine-patch stretched over
	 * everything except a left strip offsetwidth wide, then the text over it.
	 */
	private Bitmap createNineBitmap(Bitmap src, RectF rectf, String text,
			int fonthei, int offsetwidth) {
		Bitmap newb = Bitmap.createBitmap((int) rectf.width(),
				(int) rectf.height(), Bitmap.Config.ARGB_8888); // 创建一个和rectf长度宽度一样的位图
		Canvas canvas = new Canvas(newb);

		RectF newRectf = new RectF(rectf.left + offsetwidth, rectf.top,
				rectf.right, rectf.bottom);

		try {
			NinePatch np = new NinePatch(src, src.getNinePatchChunk(), null);
			np.draw(canvas, newRectf);
		} catch (Exception ex) {
			Log.e(".9图片解析异常" + ex.getMessage());
		}

		// Text starts 40 scaled units right of the strip; its baseline is fonthei plus 10 scaled
		// units down, e.g. x 90 and y 26 when units are unscaled, fonthei is 16 and offsetwidth is
		// 50.
		canvas.drawText(text,
				Utils.getAnScreenHeightNum(40) + offsetwidth,
				fonthei + Utils.getAnScreenHeightNum(10), painter);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newb;
	}

	private void back() {
		// Returns RESULT_OK to the caller, then plays the slide-out transition.
		setResult(Activity.RESULT_OK);
		finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the top-bar back icon.
		back();
	}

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
		super.onDestroy();
	}

}
