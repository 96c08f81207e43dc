/*
 * Lets the user check a location on a map and hand it back. On start it either shows a location
 * passed in the addr_ extras or begins locating; a map tap replaces the current pick and the
 * refresh button locates again. Every candidate goes through showLocation, which makes it the
 * current location, marks and centers it, and looks up an address in the background when it has
 * none. Locating switches WqLocationClient between setBdOnly and setGdOnly using locationtimes, so
 * a first failure retries once in the other mode.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;

/**
 * 在地图上查看当前位置，可重新定位或点地图改选位置；“确定”把所选位置交回调用方。
 * 调用方以 RequestCode 为请求码启动，结果码同为 RequestCode，data 中带 latt、lntt、addr、loctime、loctype。
 */
public class KaoQinMapActivity extends Activity implements View.OnClickListener {
	/**
	 * Used as the result code when the user confirms, so a caller compares resultCode with this
	 * same value; leaving without confirming returns RESULT_CANCELED with no data.
	 */
	public static int RequestCode = 3000;

	private MapView mapView;
	private BaiduMap bmap;
	private TextView addrText;
	/**
	 * The location currently on the map and returned on confirm; null until one is received or
	 * picked, and compared by identity in the address callback.
	 */
	private WqLocation location;

	private WqLocationClient locationclient;
	private MapLocationListener locationListener;
	/** 定位次数，偶数次用百度，奇数次用高德 */
	private int locationtimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.wq_kaoqin_map);

		TextView back = (TextView) findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.wq_kaoqin_info);
		title.setText("当前位置");
		TextView right = (TextView) findViewById(R.id.wq_kaoqin_right);
		right.setText("确定");
		right.setOnClickListener(this);
		ImageView refresh = (ImageView) findViewById(R.id.wq_kaoqin_map_refresh);
		refresh.setOnClickListener(this);
		addrText = (TextView) findViewById(R.id.wq_kaoqin_map_addr);

		mapView = (MapView) findViewById(R.id.wq_kaoqin_baidu_map);
		bmap = mapView.getMap();
		bmap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Starts at zoom level 16; showLocation later only recenters, so the zoom is kept unless
		// the user changes it.
		bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		bmap.getUiSettings().setZoomGesturesEnabled(true);
		mapView.showScaleControl(true);
		bmap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				pickPoint(point);
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});

		Intent it = getIntent();
		// A caller-supplied location suppresses locating; missing extras fall back to 0, null or
		// -1, and the refresh button can still start a fresh fix.
		if (it.hasExtra("addr_lat")) {
			WqLocation loc = new WqLocation();
			loc.setLatitude(it.getDoubleExtra("addr_lat", 0));
			loc.setLongitude(it.getDoubleExtra("addr_lgt", 0));
			loc.setAddress(it.getStringExtra("addr_addr"));
			loc.setLocTime(it.getStringExtra("addr_time"));
			loc.setLocType(it.getIntExtra("addr_type", 0));
			loc.setRadius(it.getDoubleExtra("addr_radius", -1));
			showLocation(loc);
		} else {
			startGetLocation();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wq_kaoqin_back:
			back();
			break;
		case R.id.wq_kaoqin_right:
			// Confirm needs a shown location; loctime goes through getTimeOf, so a missing or
			// unreadable time is replaced with the current time.
			if (location == null) {
				Toast.makeText(this, "还没有获取到位置", Toast.LENGTH_SHORT).show();
			} else {
				Intent data = new Intent();
				data.putExtra("latt", location.getLatitude());
				data.putExtra("lntt", location.getLongitude());
				data.putExtra("addr", location.getAddress());
				data.putExtra("loctime", KaoQinUtil.getTimeOf(location));
				data.putExtra("loctype", location.getLocType());
				setResult(RequestCode, data);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;
		case R.id.wq_kaoqin_map_refresh:
			// An attempt still running is left alone, so repeated taps start no parallel locating;
			// resetting locationtimes to 0 restarts the two-try cycle with setBdOnly.
			if (locationclient == null || locationclient.isStop()) {
				locationtimes = 0;
				startGetLocation();
			}
			break;
		}
	}

	/**
	 * 用户在地图上点选的位置（百度坐标）转为 gcj02 保存
	 */
	private void pickPoint(LatLng point) {
		// As read here, the conversion takes longitude first and returns latitude at index 0 and
		// longitude at index 1; tagging the pick BAIDU_GCJ tells showLocation which conversion to
		// apply when drawing it.
		double[] gcj = WqLocationUtil.convertBaidu09ToGcj(point.longitude, point.latitude);
		WqLocation loc = new WqLocation();
		loc.setLatitude(gcj[0]);
		loc.setLongitude(gcj[1]);
		loc.setLocType(WqLocation.BAIDU_GCJ);
		loc.setLocTime(KaoQinUtil.now());
		showLocation(loc);
	}

	/**
	 * 在地图上标出位置并居中；没有地址时在后台反查
	 */
	private void showLocation(final WqLocation loc) {
		location = loc;
		// The stored location keeps its own coordinates; convertToBaidu picks a conversion from
		// the loc type only for drawing and returns latitude, then longitude.
		double[] bd = WqLocationUtil.convertToBaidu(loc.getLatitude(), loc.getLongitude(), loc.getLocType());
		LatLng p = new LatLng(bd[0], bd[1]);
		// Clearing first removes the previous marker, so only the current pick is ever drawn.
		bmap.clear();
		bmap.addOverlay(new MarkerOptions().position(p)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.wq_kaoqin_biaozhu)));
		bmap.animateMapStatus(MapStatusUpdateFactory.newLatLng(p));
		// Locations passed in with an address, or whose lookup already finished, skip the
		// background lookup.
		if (loc.getAddress() != null && loc.getAddress().length() > 0) {
			addrText.setText(loc.getAddress());
			return;
		}
		addrText.setText("正在获取地址...");
		// The lookup runs on a worker thread and the result is applied on the UI thread; the
		// address is stored on loc even if the user has picked another point meanwhile, and an
		// empty result shows "latitude,longitude" instead.
		new Thread() {
			@Override
			public void run() {
				final String addr = WqLocationUtil.getAddrBylatlng(loc.getLatitude(), loc.getLongitude());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loc.setAddress(addr);
						// 期间又选了别的位置时不再显示
						if (loc == location) {
							addrText.setText(addr.length() > 0 ? addr : loc.getLatitude() + "," + loc.getLongitude());
						}
					}
				});
			}
		}.start();
	}

	private void startGetLocation() {
		// Listener and client are created once and reused; each call reselects the mode from the
		// parity of locationtimes and runs init and start again with a 10000 ms timeout.
		if (locationListener == null) {
			locationListener = new MapLocationListener();
		}
		if (locationclient == null) {
			locationclient = new WqLocationClient(locationListener);
		}
		if (locationtimes % 2 == 0) {
			locationclient.setBdOnly();
		} else {
			locationclient.setGdOnly();
		}
		locationclient.setTimeout(10000);
		locationclient.init(this);
		locationclient.start();
		locationtimes++;
		addrText.setText("定位中...");
	}

	/**
	 * Called from both callbacks before their UI work, so isStop is true again by the time the
	 * refresh button checks it.
	 */
	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}
	}

	/**
	 * 一种方式失败时换另一种再试一次，仍失败则提示
	 */
	private void onLocationFail() {
		// Trace: the first attempt leaves locationtimes at 1, so a failure starts a second attempt
		// with setGdOnly and the count becomes 2; a second failure sees an even count and shows
		// the retry hint.
		if (locationtimes % 2 == 1) {
			startGetLocation();
		} else {
			addrText.setText("定位失败，请点击刷新重试");
		}
	}

	class MapLocationListener implements WqLocationListener {
		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			// A null location is handled like a timeout; a received one is copied with the
			// WqLocation copy constructor before it becomes the current location.
			stopGetLocation();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (wqLocation != null) {
						showLocation(new WqLocation(wqLocation));
					} else {
						onLocationFail();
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
					onLocationFail();
				}
			});
		}
	}

	/**
	 * Cancel, back button and back gesture all end here with RESULT_CANCELED and the same
	 * slide-out animation as confirm.
	 */
	private void back() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * MapView must get the activity's resume, pause and destroy calls; onDestroy also destroys the
	 * location client before the map.
	 */
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (locationclient != null) {
			locationclient.destroy();
		}
		mapView.onDestroy();
		super.onDestroy();
	}
}
