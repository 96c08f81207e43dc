/*
 * Runs one location session over two providers, a Baidu LocationClient and an AMap
 * LocationManagerProxy, and reports through a single WqLocationListener. Callers pick providers
 * with setBdOnly, setGdOnly or setGdAndBd, optionally call setOpenGps and setTimeout, then call
 * init(context), start(), and later stop() or destroy(). Both provider listeners and the timeout
 * timer share updatetimes, wqlocation and stoped. A session ends on a fix with radius in (0, 300],
 * on the second counted callback, or on timeout. markStoped ensures only one of these paths calls
 * the listener.
 */
package com.wellavan.lightapp.loc;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.CellLocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class WqLocationClient {
	private Context context;
    private LocationManagerProxy mLocationManagerProxy;   
    /**
     * Read only in start(), so it must be set before start to take effect.
     */
    private int timeout = 0;
    /**
     * Read only while init builds the providers: it sets AMap's GPS flag and picks the Baidu mode.
     * Changing it after init has no effect until init runs again.
     */
    private boolean opengps = true;
    private WqBdLocationListener bdlistener = null;
    private LocationClient bdclient =null;
    private WqGdLocationListener gdlistener = null;
    /**
     * These flags decide which providers init, start and stop act on. The AMap listener can also
     * set useBd at runtime to fall back to Baidu.
     */
    public boolean useBd = false;
    public boolean useGd = false;
    /**
     * True when no session is running. markStoped flips it once per session, which is what keeps
     * the listener from being called twice.
     */
    private boolean stoped = true;
    private WqLocationListener wqlistener = null;
    /**
     * The last accepted fix of the session. It stays null if every callback fails, so
     * OnReceivedLocation can be passed null.
     */
    private WqLocation wqlocation = null;
	/**
	 * Counts failed and accepted callbacks from both providers together. It does not count stale
	 * AMap fixes, and it resets in init, start and the Baidu fallback.
	 */
	private int updatetimes = 0;
    
    public WqLocationClient(WqLocationListener listener){
    	CellLocation.requestLocationUpdate(); //请求基站位置更新
        wqlistener = listener;
        updatetimes = 0;
    }
    
    /**
     * Sets the time out in milliseconds; values &lt;= 0 disable the timeout.
     * 
     * @param milliseconds
     *            the new time out
     */
    public void setTimeout(int milliseconds){
    	timeout = milliseconds;
    }
    
    public void setOpenGps(boolean flag){
    	opengps = flag;
    }
    
    public void setGdOnly(){
    	useBd = false;
    	useGd = true;
    }
    
    public void setBdOnly(){
    	useBd = true;
    	useGd = false;
    }
    
    public void setGdAndBd(){
    	useBd = true;
    	useGd = true;
    }
    
    public void setAll(){
    	useBd = true;
    	useGd = true;
    }
  
    /**
     * Must follow the provider and GPS setters, because it builds only the selected providers with
     * the current opengps value. It also resets the session state.
     */
    public void init(Context context){
    	if(useBd)
    		initBdListener(context);
    	if(useGd)
    		initGdListener(context);
    	this.context = context;
    	updatetimes = 0;
    	wqlocation = null;
    	stoped = true;
    }
    
    /**
     * init must run first, because startBd and startGd use the client objects created there.
     */
    public void start(){
    	if(useBd)
    		startBd();
    	if(useGd)
    		startGd();
    	// For example, setTimeout(15000) schedules a single TimerCallback 15 s after start. If a
    	// timer from an earlier session was never stopped, no new one is scheduled.
    	if(timeout > 0 &&  calltimer == null){
			calltimer = new Timer();
			calltimer.schedule(new TimerCallback(), timeout);
		}
    	updatetimes = 0;
    	wqlocation = null;
    	stoped = false;
    }
    
    public void stop(){
    	if(useBd)
    		stopBd();
    	if(useGd)
    		stopGd();
    	// stoped is set before the timer is cancelled, so any callback arriving later fails
    	// markStoped and delivers nothing.
    	stoped = true;
    	stopTimer();
    }

   /**初始化高德定位监听器
    * @param context
    */
   private void initGdListener(Context context){
	    gdlistener = new WqGdLocationListener();
        mLocationManagerProxy = LocationManagerProxy.getInstance(context);
        mLocationManagerProxy.setGpsEnable(opengps); 
	}
	   
	public void startGd(){   
	     // Requests AMap updates every 3000 ms or on 10 m of movement, until removeUpdates is
	     // called in stopGd.
	     mLocationManagerProxy.requestLocationData(
	              "lbs", 3*1000, 10, gdlistener);    
	}  
      
    private void stopGd() {   
        if (  gdlistener!= null && mLocationManagerProxy != null) {
        	mLocationManagerProxy.removeUpdates(gdlistener);
        }
	}

	/**
	 * Releases both SDK objects and nulls them, so init must run again before the next start.
	 */
	public void destroy() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.destroy();
            mLocationManagerProxy = null;
        }
        if(bdclient != null){
        	bdclient.stop();
        	bdclient.unRegisterLocationListener(bdlistener);
        	bdclient = null;
        }
    }
	
	/**
	 * 初始化百度定位监听器
	 * 
	 * @param context
	 */
	private void initBdListener(Context context){
		bdclient = new LocationClient(context.getApplicationContext());
		bdlistener = new WqBdLocationListener();
		LocationClientOption option = new LocationClientOption(); 
		// opengps picks high-accuracy mode when true and battery-saving mode when false.
		if(opengps)
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		else
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("gcj02"); //可选，默认gcj02，设置返回的定位结果坐标系
		int span = 2000;
		// Baidu keeps reporting every 2000 ms until stopBd, so several callbacks can arrive per
		// session.
		option.setScanSpan(span);
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		bdclient.setLocOption(option);
	}
	
	
	public void startBd(){
		// Registering before start ensures the first callback is received.
		bdclient.registerLocationListener(bdlistener); // 可以提前注册
		bdclient.start();
	}
	
	private void stopBd(){
		if(bdclient != null)
			bdclient.stop();
	}

	
	
	/**
	 * 百度定位监听器
	 * 
	 * 
	 */
	public class WqBdLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A latitude of 2 or less counts as a failed fix. On the second counted callback the
			// session ends and delivers wqlocation, which may still be null.
			if (location != null && location.getLatitude()<=2) {
				Log.debugLocMessage("WqLocation:百度定位失败：" +location.getLocType()+" loc:"+location.toString());
				updatetimes++;
				if (updatetimes >= 2) {
					stopTimer(); //停止定位超时定时器		
					stopGd();
					stopBd();
					if (markStoped()) {
						wqlistener.OnReceivedLocation(wqlocation);
					}
				}
			} else if (location == null) {
				Log.debugLocMessage("WqLocation:百度定位失败");
			}else if(location.getLocType()!= BDLocation.TypeGpsLocation && location.getLocType()!=BDLocation.TypeNetWorkLocation && location.getLocType()!= BDLocation.TypeOffLineLocation){
				Log.debugLocMessage("WqLocation:百度定位失败："+location.getLocType());
				updatetimes++;
				if (updatetimes >= 2) {
					stopTimer(); //停止定位超时定时器		
					stopGd();
					stopBd();
					if (markStoped()) {
						wqlistener.OnReceivedLocation(wqlocation);
					}
				}
			}
			else {
				// 位置有效,获取经度,纬度
				Log.debugLocMessage("WqLocation:百度定位成功");
				wqlocation = new WqLocation();
				wqlocation.setLatitude(location.getLatitude());
				wqlocation.setLongitude(location.getLongitude());
				wqlocation.setLocTime(CusloginUtil.processBaiduTime(location.getTime()));
				if(location.hasAddr())
					wqlocation.setAddress(location.getAddrStr()); //地址
				if(location.hasRadius())
					wqlocation.setRadius(location.getRadius());   //精度
				// Every accepted type other than GPS, offline included, is recorded as a network
				// source.
				if (location.getLocType() == BDLocation.TypeGpsLocation)
			    	wqlocation.locsource = WqLocation.LOC_SOURCE_BAIDU_GPS;
			    else    
			    	wqlocation.locsource = WqLocation.LOC_SOURCE_BAIDU_NET;	  
				wqlocation.setLocType(WqLocation.BAIDU_GCJ);
				wqlocation.province=location.getProvince() == null ? "" :location.getProvince();
				wqlocation.city  =location.getCity() == null ? "" :location.getCity();
				wqlocation.citycode =location.getCityCode() == null ? "" :location.getCityCode();
				wqlocation.district = location.getDistrict() == null ? "" :location.getDistrict();
				// Street and street number are joined with no separator, for example "Main St"
				// plus "12" gives "Main St12".
				wqlocation.street  = (location.getStreet() == null ? "" :location.getStreet())+
						              (location.getStreetNumber() == null ? "" :location.getStreetNumber());
				// citycode is then overwritten with "1" when mock location is on and "0"
				// otherwise, replacing the SDK's city code.
				wqlocation.mokelocation = LocationStateUtil.isMockSettingsON(context);
				if(wqlocation.mokelocation)
					wqlocation.citycode="1";
				else
					
					wqlocation.citycode="0";
				 updatetimes++;
			    Log.debugLocMessage("WqLocation:baidu="+wqlocation.toString());
				// For example, a first fix with radius 500 sets updatetimes to 1 and keeps
				// waiting, while a second fix with radius 800 reaches 2 and is delivered anyway. A
				// radius left at -1 never qualifies on accuracy.
				if ( (wqlocation.getRadius() > 0 && wqlocation.getRadius() <= 300) 
						 ||  (updatetimes >= 2) ) {
					/* 精度满足要求或已达到重试次数 */
					stopTimer(); //停止定位超时定时器		
					stopGd();
					stopBd();
					if (markStoped()) {
				        wqlistener.OnReceivedLocation(wqlocation);
					}
			    }
		   }
		}
	}
	
	/**
	 * 高德定位监听器
	 * 
	 * 
	 */
	private class WqGdLocationListener implements  AMapLocationListener {
		/**
		 * The platform Location callbacks are empty; all work happens in the AMapLocation overload
		 * below.
		 */
		@Override
		public void onLocationChanged(Location location) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
				// A null location or a nonzero error code counts as a failure, and the method
				// returns early.
				if(amapLocation == null || amapLocation.getAMapException().getErrorCode() != 0){
					Log.debugLocMessage("WqLocation:高德定位失败");
					updatetimes++;
					if (updatetimes >= 2) {
						stopTimer(); //停止定位超时定时器		
						stopBd();
						stopGd();
						if (markStoped()) {
							wqlistener.OnReceivedLocation(wqlocation);
						}
					}
					return;
				}
				Log.debugLocMessage("WqLocation:gaode="+amapLocation.toString());
				if(amapLocation != null && amapLocation.getLatitude()<=2){
					Log.debugLocMessage("WqLocation:高德定位失败");
					updatetimes++;
					if (updatetimes >= 2) {
						stopTimer(); //停止定位超时定时器		
						stopGd();
						stopBd();
						if (markStoped()) {
							wqlistener.OnReceivedLocation(wqlocation);
						}
					}
				}else{
					//定位时间与当前时间偏差大于5分钟时视为无效
					if ((System.currentTimeMillis() - amapLocation.getTime()) > 60000*5) {
						Log.debugLocMessage("WqLocation:高德定位无效");
						Date dt =new Date();
						dt.setTime(amapLocation.getTime());
						Log.i("高德时间："+dt.toLocaleString());
						dt.setTime(System.currentTimeMillis());
						Log.i("当前时间："+dt.toLocaleString());
						  //如果未使用百度定位，那么切换到百度定位
						  if(!useBd){
							  useBd = true;
							  stopGd();
							  updatetimes = 0;
							  initBdListener(context);
							  startBd();
						  }
					} else{
						// 位置有效,获取经度,纬度
						Log.debugLocMessage("WqLocation:高德定位成功");
						wqlocation = new WqLocation();
						wqlocation.setLatitude(amapLocation.getLatitude());
						wqlocation.setLongitude(amapLocation.getLongitude());
						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The fix time is always formatted in GMT+8, whatever the device's time
						// zone.
						sf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						wqlocation.setLocTime(sf.format(amapLocation.getTime()));
						wqlocation.setAddress(amapLocation.getAddress());//地址信息
						if(amapLocation.hasAccuracy())
							wqlocation.setRadius(amapLocation.getAccuracy());
						  // A provider named "gps", in any case, marks a GPS source; anything else
						  // counts as network.
						  if (amapLocation.getProvider().equalsIgnoreCase("gps")) 
							      wqlocation.locsource = WqLocation.LOC_SOURCE_GAODE_GPS;
						  else 
							      wqlocation.locsource = WqLocation.LOC_SOURCE_GAODE_NET;
					      wqlocation.setLocType(WqLocation.GAODE_GCJ);
					      wqlocation.province=amapLocation.getProvince()==null ? "" :amapLocation.getProvince();
						  wqlocation.city  =amapLocation.getCity()==null ? "" :amapLocation.getCity();
						  wqlocation.citycode =amapLocation.getCityCode() == null ? "" :amapLocation.getCityCode();
						  wqlocation.district = amapLocation.getDistrict() == null ? "" :amapLocation.getDistrict();
						  wqlocation.street  = amapLocation.getStreet() == null ? "" :amapLocation.getStreet();
						  
						  wqlocation.mokelocation = LocationStateUtil.isMockSettingsON(context);
						  if(wqlocation.mokelocation)
								 wqlocation.citycode="1";
							 else
								wqlocation.citycode="0";
						  updatetimes++;
						  if ( (wqlocation.getRadius() > 0 && wqlocation.getRadius() <= 300)  
								  ||  (updatetimes >= 2) ) {
							/* 精度满足要求或已达到重试次数 */
							stopTimer(); //停止定位超时定时器		
							stopBd();
							stopGd();
							if (markStoped()) {
						        wqlistener.OnReceivedLocation(wqlocation);
							}
					   }
				   }
				}
		}
	}

	/**
	 * 超时定时器
	 * 
	 */
	private Timer calltimer;

	/**
	 * Runs on the Timer's thread. If onTimer throws, onTimeOut is still called, but without the
	 * markStoped check.
	 */
	private class TimerCallback extends TimerTask {  
		@Override
		public void run() {
			try {
				Log.debugLocMessage("WqLocation:定位定时器超时");
				onTimer();
			} catch (Exception e) {		
				Log.debugLocMessage("WqLocation:定位定时器超时回调失败:"+e.toString());
				if(wqlistener != null)
				  wqlistener.onTimeOut();
			}
		}
	}
	
	/**
	 * Stops both providers and reports a timeout only if no result was delivered first.
	 */
	protected void onTimer() { 
		stopTimer();
		stopBd();
		stopGd();
		if(markStoped() && wqlistener != null)
		  wqlistener.onTimeOut();
	}
	
	/**
	 * Synchronized because it is called from the timer thread and from both SDK callbacks.
	 */
	private synchronized void stopTimer() {
		if (calltimer != null) {
			calltimer.cancel();
			calltimer = null;
		}
	}

	/**
	 * Acts as a compare-and-set: only the first caller after start gets true.
	 */
	private synchronized boolean markStoped() {
		if (stoped)
			return false;
		stoped = true;
		return true;
	}

	public void onResume() {
     
	}
	
	/**
	 * True before the first start and after a delivery, a timeout or stop.
	 */
	public boolean isStop() {
		return this.stoped;
	}

}
