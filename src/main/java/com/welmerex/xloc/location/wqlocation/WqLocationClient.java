/*
 * Runs one location request against the Baidu LocationClient, the AMap LocationManagerProxy, or
 * both, and reports a single result to a WqLocationListener. Callers choose the providers and GPS
 * use first, then call init, which builds the provider objects that the start methods need, and
 * then call start. An optional Timer reports onTimeOut if nothing has been delivered in time. Both
 * provider listeners share updatetimes and wqlocation: a fix whose radius is in (0, REQUIRE_ACCU]
 * is delivered at once, and otherwise the second callback from either provider ends the request.
 * markStoped lets only the first finisher, fix or timeout, call the listener.
 */
package com.welmerex.xloc.location.wqlocation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellLocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.xloc.location.LocLog;
import com.wellavan.lightapp.loc.LocationStateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class WqLocationClient {
    /**
     * A fix with a radius above 0 and at most this value ends the request on its own, e.g. 40 ends
     * it, while 0 or 400 waits for another callback.
     */
    public static int REQUIRE_ACCU = 150; //定位的精度
	private Timer calltimer;//定时器    
    /**
     * Milliseconds before onTimer fires; 0 or less means no timeout is scheduled.
     */
    private int timeout = 0;
    /**
     * Read only inside initBdListener and initGdListener, so it must be set before init to take
     * effect.
     */
    private boolean opengps = true;
    private WqBdLocationListener bdlistener = null;
    private LocationClient bdclient = null ;
    
    private WqGdLocationListener gdlistener = null;
    private Context context;


    public boolean useBd = false;
    public boolean useGd = false;
    /**
     * True outside a running request. start clears it and markStoped sets it back exactly once,
     * which gates every delivery to wqlistener.
     */
    private boolean stoped = true;
    private WqLocationListener wqlistener = null;
    /**
     * Latest successful fix from either provider; a failing second callback still hands this
     * earlier fix to the listener.
     */
    private WqLocation wqlocation = null;
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Number of provider callbacks since start, shared by both listeners; reaching 2 forces the
     * request to end, whether or not those callbacks succeeded.
     */
    private int updatetimes = 0;
    
    public WqLocationClient(WqLocationListener listener){
        CellLocation.requestLocationUpdate();
        wqlistener = listener;
        updatetimes = 0;
    }
    
    public void setTimeout(int tout){
        timeout = tout;
    }
    
    public void setOpenGps(boolean ogps){
        opengps = ogps;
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
     * useBd and useGd must already be chosen. A provider skipped here leaves bdclient or
     * mLocationManagerProxy unset, and its start method then dereferences that field.
     */
    public void init(Context context) {
        if(useBd){
            initBdListener(context);
        }
        if(useGd){
            initGdListener(context);
        }
        this.context = context;
        updatetimes = 0;
        wqlocation = null;
        stoped = true;
    }
    
    public void start() {
        if(useBd){
            startBd();
        }
        if(useGd){
            startGd();
        }
        
        // The null check keeps a repeated start from scheduling a second timeout while one is
        // pending; stopTimer clears calltimer.
        if(timeout > 0 && calltimer == null){
            calltimer = new Timer(); 
            calltimer.schedule(new TimerCallback(), timeout);
        }
        
        // Clears the count and fix left by a previous request so they do not carry over into this
        // one.
        updatetimes = 0;
        wqlocation = null;
        stoped = false;
    }
    
    public void stop() {
        if(useBd){
            stopBd();
        }
        if(useGd) {
            stopGd();
        }
        // Setting stoped makes a later markStoped return false, so after a caller's stop no fix or
        // timeout reaches the listener.
        stoped = true;
        
        stopTimer();
    }

    private void initGdListener(Context context){
        gdlistener = new WqGdLocationListener();
        
        mLocationManagerProxy = LocationManagerProxy.getInstance(context);
        // GPS use for AMap follows opengps as it was at init time.
        mLocationManagerProxy.setGpsEnable(opengps);
    }
    
    public void startGd() {
        // Uses the "lbs" provider, with updates at most every 3000 ms and only after 10 m of
        // movement; stopGd removes this same gdlistener.
        mLocationManagerProxy.requestLocationData(
                "lbs", 
                3*1000L, 
                10.0F, 
                gdlistener);        
    }
    
    private void stopGd() {
        if( gdlistener != null ) {
            if ( mLocationManagerProxy != null) {
                mLocationManagerProxy.removeUpdates(gdlistener);
            }
        }
    }
    
    /**
     * Releases the AMap proxy and drops the Baidu client reference; init must run again before
     * another start.
     */
    public void  destroy(){
        if (null != mLocationManagerProxy) {
            mLocationManagerProxy.destroy();
            mLocationManagerProxy = null;
        }        
        if (null != bdclient) {
            bdclient = null;
        }        
    }

    private class WqGdLocationListener implements AMapLocationListener{

		@Override
		public void onLocationChanged(AMapLocation location) {
            // A non-null location with error code 0 goes through the checks below; anything else
            // counts as a failed callback in the final else branch.
            if (location != null && location.getAMapException().getErrorCode()==0) {
                LocLog.debugMessage("WqLocation:gaode="+location.toString());
                // A latitude at or below 2.0 is treated as no fix.
                if( location == null || location.getLatitude() <= 2.0 ){
                	LocLog.debugMessage("WqLocation:高德定位失败");
                    updatetimes++;
                    if(updatetimes >= 2){
                        stopTimer();
                        stopGd();
                        stopBd();
                        if(markStoped()){
                            wqlistener.OnReceivedLocation(wqlocation);
                        }
                    }
                }else if( (System.currentTimeMillis() - location.getTime()) > 300000L ){
                    // 使用前先检查高德定位是否有效
                    Date dt = new Date();   
                    // Reached when the fix is more than 300000 ms (5 minutes) older than the
                    // system clock; both times are logged. Unlike the other failure branches, a
                    // second callback here reports null instead of any earlier fix.
                    dt.setTime(location.getTime());
                    LocLog.debugMessage("WqLocation:高德定位无效,高德时间是:"+dt.toLocaleString());
                    dt.setTime(System.currentTimeMillis());
                    LocLog.debugMessage("WqLocation:高德定位无效,系统时间是:"+dt.toLocaleString());
                    updatetimes++;
                	if(updatetimes >= 2){
                	    stopTimer();
                	    stopGd();
                	    stopBd();
                	    if(markStoped()){
                	        wqlistener.OnReceivedLocation(null);
                	    }
                	}
                }
                else{
                    LocLog.debugMessage("WqLocation:高德定位成功");
                    wqlocation = new WqLocation();
                    wqlocation.setLatitude(location.getLatitude());
                    wqlocation.setLongitude(location.getLongitude());
                    // Formats the time in GMT+8 regardless of the device zone, e.g. epoch 0
                    // becomes 1970-01-01 08:00:00.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sf.setTimeZone (TimeZone.getTimeZone("GMT+8"));
                    wqlocation.setLocTime(sf.format(location.getTime()));
                        
                    wqlocation.setAddress(location.getAddress());
                    if( location.hasAccuracy() ){
                        wqlocation.setRadius(location.getAccuracy());
                    }
                    // Only the provider name "gps" marks a satellite fix; any other provider is
                    // recorded as a network fix.
                    if(location.getProvider().equalsIgnoreCase("gps")){
                    	wqlocation.locsource = WqLocation.LOC_SOURCE_GAODE_GPS;
                    }
                    else{
                    	wqlocation.locsource = WqLocation.LOC_SOURCE_GAODE_NET;
                    }
                    wqlocation.province =location.getProvince() ==null?"":location.getProvince();
                    wqlocation.city =location.getCity() ==null?"":location.getCity();
                    wqlocation.citycode =location.getCityCode()==null?"":location.getCityCode();
                    wqlocation.district =location.getDistrict()==null?"":location.getDistrict();
                    wqlocation.street =location.getStreet()==null?"":location.getStreet();
                    
                    wqlocation.loctype = WqLocation.GAODE_GCJ;
                    // Records whether mock locations are enabled in the device settings when this
                    // fix arrives.
                    wqlocation.mokelocation = LocationStateUtil.isMockSettingsON(context);
                    updatetimes++;
                    // Example: a first fix with radius 30 is delivered at once; with radius 400 it
                    // is stored, and the next callback from either provider delivers it or a newer
                    // fix.
                    if( (wqlocation.getRadius() > 0 && wqlocation.getRadius() <= REQUIRE_ACCU) 
                            || updatetimes >= 2 ){
                        stopTimer();
                        stopBd();
                        stopGd();
                        if(markStoped()){
                            wqlistener.OnReceivedLocation(wqlocation);
                        }
                    }
                }
                
            } else {
            	LocLog.debugMessage("WqLocation:高德定位失败");
            	updatetimes++;
            	if(updatetimes >= 2){
            	    stopTimer();
            	    stopBd();
            	    stopGd();
            	    if(markStoped()){
            	        wqlistener.OnReceivedLocation(wqlocation);
            	    }
            	}
            }
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
		public void onLocationChanged(Location location) {}
    }
    
    private void initBdListener(Context context){
        bdclient = new LocationClient( context.getApplicationContext() );
        bdlistener = new WqBdLocationListener();
        // Uses high-accuracy mode when GPS is allowed and battery-saving mode otherwise.
        // Coordinates are requested as gcj02, which is why loctype is BAIDU_GCJ, and the 2000 ms
        // scan span keeps callbacks coming until stopBd.
        LocationClientOption option = new LocationClientOption();
        if(this.opengps)
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); 
        else
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);            
        option.setCoorType("gcj02");
        int span = 2000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        bdclient.setLocOption(option);

    }
    
    public void startBd() {
        // The listener is registered on every start; bdclient must have been created by
        // initBdListener.
        bdclient.registerLocationListener(bdlistener);
        bdclient.start();
    }
    
    private void stopBd() {
        if (bdclient != null) {
            bdclient.stop();
        }
    }
    
    public class WqBdLocationListener implements BDLocationListener{

        @Override
		public void onReceiveLocation(BDLocation location) {
            // A latitude at or below 2.0 counts as a failure. A null location is only logged and,
            // unlike the other failures, does not advance updatetimes.
            if( location != null && location.getLatitude() <= 2.0 ){
                LocLog.debugMessage("WqLocation:百度定位失败："+location.getLocType()+" loc:"+location.toString());
                updatetimes++;
                if(updatetimes >= 2){
                    stopTimer();
                    stopGd();
                    stopBd();
                    if(markStoped()){
                        wqlistener.OnReceivedLocation(wqlocation);
                    }
                }
            }
            else if( location == null ){
                LocLog.debugMessage("WqLocation:百度定位失败");
            }
            else if( location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation && location.getLocType() != BDLocation.TypeOffLineLocation){
                LocLog.debugMessage("WqLocation:百度定位失败："+location.getLocType());
                updatetimes++;
                if(updatetimes >= 2){
                    stopTimer();
                    stopGd();
                    stopBd();
                    if(markStoped()){
                        wqlistener.OnReceivedLocation(wqlocation);
                    }
                }
            }
            else{
                LocLog.debugMessage("WqLocation:百度定位成功");
                wqlocation = new WqLocation();
                wqlocation.setLatitude(location.getLatitude());
                wqlocation.setLongitude(location.getLongitude());
                wqlocation.setLocTime( CusloginUtil.processBaiduTime(location.getTime()) );
                if( location.hasAddr() ){
                    wqlocation.setAddress(location.getAddrStr());
                }
                if( location.hasRadius() ){
                    wqlocation.setRadius(location.getRadius());
                }
                if(location.getLocType() == BDLocation.TypeGpsLocation) {
                	wqlocation.locsource = WqLocation.LOC_SOURCE_BAIDU_GPS;
                }
                else {
                	wqlocation.locsource = WqLocation.LOC_SOURCE_BAIDU_NET;
                }
                wqlocation.loctype = WqLocation.BAIDU_GCJ;

                wqlocation.province =location.getProvince() ==null?"":location.getProvince();
                wqlocation.city =location.getCity() ==null?"":location.getCity();
                wqlocation.citycode =location.getCityCode()==null?"":location.getCityCode();
                wqlocation.district =location.getDistrict()==null?"":location.getDistrict();
                // The street number is appended directly to the street name with no separator.
                wqlocation.street =(location.getStreet()==null?"":location.getStreet())+(location.getStreetNumber()==null?"":location.getStreetNumber());
                wqlocation.mokelocation = LocationStateUtil.isMockSettingsON(context);
                updatetimes++;

                LocLog.debugMessage("WqLocation:baidu="+wqlocation.toString());
                // The same end rule as the AMap path: a radius in (0, 150] or a second callback of
                // any kind stops both providers and delivers.
                if( (wqlocation.getRadius() > 0 && wqlocation.getRadius() <= REQUIRE_ACCU) 
                        || updatetimes >= 2 ){
                    stopTimer();
                    stopGd();
                    stopBd();
                    if(markStoped()){
                        wqlistener.OnReceivedLocation(wqlocation);
                    }
                }
            }
            
        }
    }
    
    
    /*********************************************** 超时回调 ************************************** */
    protected void onTimer(){
        // Runs on the Timer thread. The listener gets onTimeOut instead of a fix, and stoped is
        // set so no fix follows it.
        stopTimer();
        stopBd();
        stopGd();
        // If a fix has already ended the request, markStoped returns false, so the listener never
        // gets both a fix and onTimeOut from this path.
        if(markStoped() && wqlistener != null)wqlistener.onTimeOut();
    }
    
    private class TimerCallback extends TimerTask {
        public TimerCallback() {
        }

        @Override
        public void run() {
            try {
                // Prepares a Looper on the Timer thread before onTimer calls into the provider
                // clients.
                Looper.prepare();
                onTimer();
            } catch (Exception e) {
                LocLog.debugMessage("定位定时器超时回调失败:" + e.toString());
                // Any exception in the timeout path still reports onTimeOut, and it does so
                // without checking markStoped.
                if(wqlistener != null)wqlistener.onTimeOut();
            }
        }
    }
    
    /**
     * Synchronized because both the Timer thread and the provider callbacks call it. Cancelling
     * and nulling the timer lets a later start schedule a fresh one.
     */
    private synchronized void stopTimer(){
        if( calltimer != null ){
            calltimer.cancel();
            calltimer = null;
        }
    }

    /**
     * An atomic test-and-set on stoped: it returns true to exactly one caller per started request,
     * and that caller then notifies the listener.
     */
    private synchronized boolean markStoped(){
        if(stoped) return false;
        stoped = true;
        return true;
    }

}
