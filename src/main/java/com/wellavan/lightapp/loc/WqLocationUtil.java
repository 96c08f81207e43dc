/*
 * Converts map coordinates between the Gcj and Baidu09 forms, either with a closed-form formula or
 * with the Baidu map SDK's CoordinateConverter, and measures the straight-line distance between
 * two points after converting both. It also makes two blocking HTTP GET calls: one asks the Baidu
 * geocoder for an address, and the other asks the login server for its time. The methods share no
 * state except the constant x_pi, and caulDistance relies on convertToBaidu. Both HTTP methods set
 * the same timeouts, read the body line by line and return an empty string on any failure.
 */
package com.wellavan.lightapp.loc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class WqLocationUtil {
    /**
     * Pi scaled by 3000/180, used as the frequency of the small sine and cosine corrections in
     * both formula conversions.
     */
    private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * Adds a small sine correction to the radius and a cosine correction to the angle of the point
     * in polar form, then adds fixed offsets. Latitude is returned at index 0 and longitude at
     * index 1, the reverse of the argument order.
     */
    public static double[] convertGcjToBaidu09(double gg_lon, double gg_lat) {
        double[] d = new double[2];
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        d[1] = bd_lon;
        d[0] = bd_lat;
        return d;
    }

    /**
     * Undoes convertGcjToBaidu09 in the opposite order: the offsets are removed first, then the
     * corrections are subtracted. The corrections are computed from the already shifted point, so
     * a round trip is approximate. The output order is the same, latitude first.
     */
    public static double[] convertBaidu09ToGcj(double bd_lon, double bd_lat) {
        double[] d = new double[2];
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        d[1] = gg_lon;
        d[0] = gg_lat;
        return d;
    }

    /**
     * Type 1 marks the input as GPS, and any other value as COMMON. Unlike the formula methods,
     * the arguments are latitude first, and the result holds latitude at index 0 and longitude at
     * index 1.
     */
    public static double[] convertToBaidu(double latitude, double longitude, int type) {

        double[] d = new double[2];

        LatLng pt = new LatLng(latitude, longitude);
        CoordinateConverter ct = new CoordinateConverter();
        ct.coord(pt);
        if (type == 1) {
            ct.from(CoordinateConverter.CoordType.GPS);
        } else {
            ct.from(CoordinateConverter.CoordType.COMMON);
        }
        LatLng convertpt = ct.convert();

        d[0] = convertpt.latitude;
        d[1] = convertpt.longitude;

        return d;
    }
    
    /**
     * 计算两个经纬度坐标点之间的直线距离
     * 
     * @param type1   点1的坐标类型  0,普通坐标，与百度坐标一样  1,GPS坐标
     * @param type    点2的坐标类型
     */
    public static double caulDistance(double latitude, double longitude,int type1,double slat,double slong,int type){
        
        DistanceUtil disutil = new DistanceUtil();
        // Both points go through convertToBaidu so the distance is taken in one coordinate system,
        // and type1 and type follow the same rule of 1 or anything else.
        double[] p1 = convertToBaidu(latitude,longitude,type1);
        LatLng pt1 = new LatLng(p1[0],p1[1]);
        
        double[] p2 = convertToBaidu(slat,slong,type);
        LatLng pt2 = new LatLng(p2[0],p2[1]);
        
        Log.i("坐标是："+pt1.latitude+":"+pt1.longitude+";"+pt2.latitude+":"+pt2.longitude);
        return disutil.getDistance(pt1, pt2);
        
    }
    
    /**
     * 经纬度反向解析为地址
     */
    public static String getAddrBylatlng(double lat,double lng){
        
        // Stays empty unless a 200 response whose body contains formatted_address is parsed. Any
        // exception is caught below and leaves it empty, including a missing meta-data bundle or
        // key.
        String address = "";
       
        DefaultHttpClient httpClient = null;
        BufferedReader reader = null;

        try {
            // 百度地图 key 取自应用 meta-data
            Context context = ExmobiApp.getInstance().getApplicationContext();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String baidukey = appInfo.metaData.getString("com.baidu.lbsapi.API_KEY");
            // The %s format writes each double in Double's default text form, latitude before
            // longitude.
            String requesturl = "http://api.map.baidu.com/geocoder?output=json&location=" + String.format("%s,%s", lat, lng) + "&key=" + baidukey;
            httpClient = new DefaultHttpClient();

            HttpParams httpParams = new BasicHttpParams();
            // Allows 5 s to connect and 20 s for each read, and the calling thread blocks while
            // the call runs.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
            httpClient.setParams(httpParams);

            HttpGet httpget = new HttpGet(requesturl);
            HttpResponse respone = httpClient.execute(httpget);

            if (respone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = respone.getEntity();
                reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                // The lines are joined without their line breaks, which JSON parsing does not
                // need.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String result = sb.toString();
                // The substring test skips parsing when the key is absent. A body that contains
                // the text but has no result object still throws, and the catch below handles
                // that.
                if (result != null && result.contains("formatted_address")) {
                    JSONObject jsObject = new JSONObject(result);
                    JSONObject jso = jsObject.getJSONObject("result");
                    address = jso.getString("formatted_address");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            // Both cleanups run on success and on failure. Shutting down the connection manager
            // releases the client's connections.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return address;
    }
    
    /**
     * 获取服务器时间
     */
    public static String getServerTime(){
        
        // Returns the response body as raw text without parsing it, or an empty string on a
        // non-200 status or any exception.
        String time = "";
       
        DefaultHttpClient httpClient = null;
        BufferedReader reader = null;

        try {
            // The path is appended to the login server address held by Global.
            String requesturl = Global.getLoginServerUrl()+"/client/getSystemTime.action";
            Log.i("获取服务器时间URL:"+requesturl);
            
            httpClient = new DefaultHttpClient();

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
            httpClient.setParams(httpParams);

            HttpGet httpget = new HttpGet(requesturl);
            HttpResponse respone = httpClient.execute(httpget);

            if (respone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = respone.getEntity();
                reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                time = sb.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return time;
    }
}
