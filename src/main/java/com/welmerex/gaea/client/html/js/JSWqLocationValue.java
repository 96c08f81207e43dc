/*
 * Gives page scripts a one-shot location request: the script sets onCallback, can pick a provider
 * with setLocType, then calls startPosition. A lazily created WqLocationClient runs with a
 * timeout; its listener stops the client, stores a new WqLocation or null, and runs the callback
 * through the page's script engine. The getters then read the stored fix, returning "-1" or ""
 * when there is none.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.os.Build;

import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSWqLocationValue extends JSCtrlValue {

    private static final long serialVersionUID = 3901183900529000876L;

    /**
     * Taken from the page on the first start and reused after that.
     */
    private Context context_;

    /**
     * Created once, bound to the single listener, and reused by later starts.
     */
    private WqLocationClient locationclient;

    /**
     * Reset to false at each start, so it shows only the latest attempt.
     */
    private boolean isSuccess;
    private WqLocation location;

    /**
     * Either a Function or a String script; any other value is ignored.
     */
    private Object onCallback;
    /**
     * Set only by the onCallback setter; executeCallback finds the window through its parent
     * scope.
     */
    private Scriptable thisObj;
    private LocationListener locationListener;
    public static JSGpsHolder wqlocholder=null;
    public static boolean openGps = false;

    // even for baidu, odd for amap
    private int freshtimes = 0;

    public void jsConstructor() {

    }

    // 设置定位方式：偶数为百度，奇数为高德
    public void jsFunction_setLocType(int type) {
        // Only parity matters: 4 selects setBdOnly, 3 selects setGdOnly, and -1 also selects
        // setGdOnly because -1 % 2 is -1 in Java.
        freshtimes = type;
    }

    // 开始定位
    public void jsFunction_startPosition() {
        startGetLocation();
    }

    // 停止定位
    public void jsFunction_stopPosition() {
        stopGetLocation();
    }

    // 定位完成后回调的函数或脚本
    public Object jsGet_onCallback() {
        return this.onCallback;
    }

    public void jsSet_onCallback(Object fun) {
        this.onCallback = fun;
        // Records this object so the callback is later resolved through its own parent scope.
        this.thisObj = this;
    }

    public boolean jsFunction_isSuccess() {
        return this.isSuccess;
    }

    // 纬度
    public String jsGet_lat() {
        // Returns "-1" when no fix is stored.
        return location != null ? String.valueOf(location.getLatitude()) : "-1";
    }

    // 经度
    public String jsGet_lon() {
        return location != null ? String.valueOf(location.getLongitude())
                : "-1";
    }

    // 坐标类型
    public String jsGet_latlonType() {

        // Always "1", whatever the provider or fix.
        return "1";
    }

    // 位置信息
    public String jsGet_addr() {
        // Returns "" with no fix, but a fix whose address is null gives the text "null" through
        // String.valueOf.
        return location != null ? String.valueOf(location.getAddress()) : "";
    }

    // 位置返回时间 字符串 返回定位时的时间
    public String jsGet_loctime() {
        return location != null ? String.valueOf(location.getLocTime()) : "";
    }

    // 精度，定位半径
    public String jsGet_accuracy() {
        return location != null ? String.valueOf(location.getRadius()) : "-1";
    }

    // 省份
    public String jsGet_province() {
        // Same fallback as addr; a null field becomes "null".
        return location != null ? String.valueOf(location.province) : "";
    }

    public String jsGet_city() {
        return location != null ? String.valueOf(location.city) : "";
    }

    public String jsGet_area() {
        return location != null ? String.valueOf(location.district) : "";
    }

    public String jsGet_street() {
        return location != null ? String.valueOf(location.street) : "";
    }

    // 城市编码
    public String jsGet_cityCode() {
        return location != null ? String.valueOf(location.citycode) : "";
    }

    public String jsGet_os() {
        return "Android " + Build.VERSION.RELEASE;
    }

    // phoneModel - 手机型号
    public String jsGet_phoneModel() {
        return Global.getGlobal().getPhoneModel();
    }

    public String jsGet_isMoni() {
        // Reads the mock-location setting on every access through the application context and
        // returns "1" if it is on, otherwise "0".
        ExmobiApp app = ExmobiApp.getInstance();
        Context mContext = app.getApplicationContext();
        String ismoni;
        if (LocationStateUtil.isMockSettingsON(mContext)) {
            ismoni = "1";
        } else {
            ismoni = "0";
        }
        return ismoni;
    }


    public String jsGet_objName() {
        return "wqlocation";
    }

    @Override
    public String getClassName() {
        return "WqLocation";
    }


    class LocationListener implements WqLocationListener {

        // 当有变化信息时就会调用该函数
        @Override
        public void OnReceivedLocation(WqLocation wqLocation) {
            // Stops the client first so a single fix ends the session, then stores a new
            // WqLocation built from the result.
            stopGetLocation();
            if (wqLocation != null) {
                isSuccess = true;
                location =  new WqLocation(wqLocation);
            } else {
                isSuccess = false;
                location = null;
            }

            executeCallback();
        }

        @Override
        public void onTimeOut() {
            // A timeout is handled exactly like a null result, and the callback still runs.
            stopGetLocation();
            isSuccess = false;
            location = null;
            executeCallback();
        }

    }

    private void startGetLocation() {
        isSuccess = false;
        // Listener and client are created only once, so repeated starts reuse them.
        if (locationListener == null){
            locationListener = new LocationListener();
        }
        if (locationclient == null)
            locationclient = new WqLocationClient(locationListener);

        if (freshtimes%2 == 0){
            locationclient.setBdOnly();
        }else{
            locationclient.setGdOnly();
        }
        // The timeout, 10000, is reapplied on every start.
        locationclient.setTimeout(10000);
        // The context is fetched only on the first start and kept after that.
        if(context_== null){
            context_ = Utils.getPageButAlertPage().context;
        }
        // init and start run on every start, even on a reused client.
        locationclient.init(context_);
        locationclient.start();

    }

    private void stopGetLocation() {
        if (locationclient != null) {
            locationclient.stop();
        }
    }

    private void executeCallback() {
        try{
            // Resolves the page through the parent scope; the callback is skipped when the page or
            // its engine is null, and any exception, including one from an unset this object, is
            // only logged.
            JSWindowValue window = (JSWindowValue)thisObj.getParentScope();
            HtmlPage htmlPage = window.getWindow();
            if (onCallback != null) {
                // A Function runs with no arguments, and a String is parsed as script with false
                // as the second argument.
                if (onCallback instanceof Function) {
                    if (htmlPage != null && htmlPage.js_ != null){
                        htmlPage.js_.callJSFunction((Function)onCallback, new Object[0]);
                    }
                }
                else if (onCallback instanceof String) {
                    if (htmlPage != null && htmlPage.js_ != null){
                        htmlPage.js_.parseScript(String.valueOf(onCallback), false);
                    }
                }
            }
        } catch(Exception e){
            Log.debugLocMessage("WqLocation:JSWqLocation.callBackFun() = " + e.getMessage());
        }
    }

}
