/*
 * Sends one tracker request as a form-encoded HTTP POST and turns the reply into a typed response
 * event. doPostEvent builds the URL from the login server address and the request's action, then
 * adds the shared login cookie, a user-agent carrying the login user id and the request's own
 * headers, and posts the request's parameters. A 200 reply has its Set-Cookie merged back into the
 * global cookie, is gunzipped when marked gzip, and is handed to the event that buildRspEvent
 * picks by command type. Any other outcome yields an event marked invalid and is reported to
 * analytics, and the per-call client is shut down in finally.
 */
package com.wellavan.lightapp.tracker.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrackerHttpManager {
    /**
     * Shared by every client that doPostEvent creates; it is filled once in the static block
     * below.
     */
    private static HttpParams params = new BasicHttpParams();

    /**
     * Both timeouts are in milliseconds and are copied into params only once, when the class
     * loads, so assigning these fields later does not change clients made afterwards.
     */
    public static int CONNECTION_TIMEOUT = 5000; // 5秒
    public static int SO_TIMEOUT = 20000; // 20秒

    static {
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
    }

    /**
     * Private constructor, since only the static methods are used.
     */
    private TrackerHttpManager() {

    }

    /**
     * Runs one blocking POST for evt, so it should not run on the UI thread. Timeouts, unknown
     * hosts, other I/O errors and other exceptions are caught, and each gives an invalid event
     * from buildRspEvent carrying evt's tag. When UnknownUrl is true, the URL built from the
     * server address is replaced by the one NetworkUtil.getBackNewurl returns. TrackerHttpThread
     * passes true on its retry after a host lookup failed.
     */
    public static TrackerRspEvent doPostEvent(TrackerReqEvent evt, boolean UnknownUrl) {

        // A fresh client per call, so the shutdown in finally releases only this call's
        // connections.
        DefaultHttpClient httpClient = new DefaultHttpClient(params);

        TrackerRspEvent responseEvt = null;
        String url = "";
        HttpResponse response = null;

        // read data
        BufferedInputStream bis = null;

        try {

            // 如果本地地址解析有问题，切换到备用地址
            if (UnknownUrl) {
                Context con = ExmobiApp.getInstance()
                        .getApplicationContext();
                // This is plain concatenation with no separator added, so with the default empty
                // action the URL is the server address itself.
                url = String.format("%s%s", Global.getLoginServerUrl(),
                        evt.getCmdAction());
                url = NetworkUtil
                        .getBackNewurl(con, url);
            } else {
                url = String.format("%s%s", Global.getLoginServerUrl(),
                        evt.getCmdAction());
            }

            // Post 方式
            HttpPost postMethod = new HttpPost(url);
            Log.e("位置跟踪通信地址=" + url);
            // add cookie
            if (Global.getGlobal().cusloginCookie_ != null
                    && Global.getGlobal().cusloginCookie_.length() > 0) {
                // The global cookie is shared across requests and is updated after each 200 reply
                // below.
                postMethod.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
            }

            String loginuserId = CustomLoginGlobal.getGlobal().getLoginUserId(
                    ExmobiApp.getInstance().getApplicationContext());
            postMethod.addHeader("User-Agent", "waiqin_android_" + loginuserId);

            // Because gzip is requested, the reply's Content-Encoding is checked and the body
            // decoded below.
            postMethod.addHeader("Accept-Encoding", "gzip");
            /* add head begin */
            HashMap<String, String> hm = evt.getHeadHashMap();
            if (hm != null) {
                Set<Map.Entry<String, String>> set = hm.entrySet();
                Iterator<Map.Entry<String, String>> iter = set.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    // addHeader appends rather than replaces, so an event header with the same
                    // name as one set above is sent as a second header.
                    postMethod.addHeader(entry.getKey(), entry.getValue());
                }
            }
            /* Post 参数 begin */
            ByteArrayOutputStream httpBody = new ByteArrayOutputStream();
            // The body is key=value pairs joined by '&', each value percent-encoded as a UTF-8
            // form, in HashMap iteration order. For example, {a=1, b=2} gives "a=1&b=2" or "b=2&a=1". A null value
            // is sent as an empty string, and an empty map gives an empty body.
            HashMap<String, String> chm = evt.getCmdHashMap();
            // get post paras
            Set<Map.Entry<String, String>> cmdSet = chm.entrySet();
            Iterator<Map.Entry<String, String>> cmdIter = cmdSet.iterator();
            while (cmdIter.hasNext()) {
                Map.Entry<String, String> entry = cmdIter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null || value.length() == 0) {
                    value = "";
                }

                // Keys are written as raw UTF-8 bytes; only values go through URLEncoder.
                httpBody.write(key.getBytes("UTF-8"));
                httpBody.write('=');
                // URLEncoder turns a space into '+', so "a b" is sent as "a+b".
                httpBody.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));
                // Writing '&' only when another entry follows keeps the body free of a trailing
                // separator.
                if (cmdIter.hasNext()) {
                    httpBody.write('&');
                }
            }
            ByteArrayEntity reqEntity = new ByteArrayEntity(
                    httpBody.toByteArray());
            postMethod.setEntity(reqEntity);
            /* Post 请求参数 end */
            httpClient.setCookieStore(null);
            // requst execute
            response = httpClient.execute(postMethod);
            int statuscode = response.getStatusLine().getStatusCode();
            // Only status 200 is parsed; any other status, including other 2xx codes, is reported
            // and gives an invalid event.
            if (statuscode == HttpURLConnection.HTTP_OK) {
                HashMap<String, String> rspHead = Utils
                        .getHttpReponseHead(response);
                // Set-Cookie is merged into the global cookie before the body is read, so the new
                // cookie is kept even when decoding or parsing fails afterwards.
                String una = rspHead.get("Set-Cookie");

                // 合并cookie
                Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(
                        Global.getGlobal().cusloginCookie_, una);
                String encoding = rspHead.get("Content-Encoding");
                byte strByte[] = null;

                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                // The whole body is buffered in memory before any decoding.
                response.getEntity().writeTo(bos);
                // The match is exact and case-sensitive, so only the value "gzip" triggers
                // decoding.
                if (encoding != null && encoding.equals("gzip")) {
                    strByte = DailyUtils.gzipDecode(bos.toByteArray());

                } else {
                    strByte = bos.toByteArray();
                }

                // Only gzipDecode can yield null here, since toByteArray never does; the event is
                // then marked invalid without any parse.
                if (strByte == null) {
                    // 解压错误
                    responseEvt = buildRspEvent(evt);
                    responseEvt.setisValid(false);
                    responseEvt.setCmdTag(evt.getCmdTag());
                    return responseEvt;
                }

                // The body is decoded as UTF-8 whatever charset the reply declares.
                String rspTrackeInfo = new String(strByte, "UTF-8");
                Log.i(rspTrackeInfo);
                responseEvt = buildRspEvent(evt);
                // The event's own parser decides validity; for example, TrackerRspDayAll returns
                // false on malformed JSON, and TrackerHttpThread then retries.
                boolean bset = responseEvt.parserResponse(rspTrackeInfo);
                responseEvt.setisValid(bset);
                responseEvt.setCmdTag(evt.getCmdTag());
                return responseEvt;

            } else {
                // The report carries the user id, URL and status code.
                MobclickAgent
                        .reportError(
                                ExmobiApp.getInstance()
                                        .getApplicationContext(),
                                "loginuserId:"
                                        + CustomLoginGlobal
                                                .getGlobal()
                                                .getLoginUserId(
                                                        ExmobiApp
                                                                .getInstance()
                                                                .getApplicationContext())
                                        + "  url=" + url
                                        + "  客户位置接口通信状态码错误="
                                        + statuscode);

                responseEvt = buildRspEvent(evt);
                responseEvt.setisValid(false);
                responseEvt.setCmdTag(evt.getCmdTag());
                return responseEvt;
            }

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and UnknownHostException are IOException subclasses, so they
            // must be caught before the IOException clause for their own handling to run, and Java
            // rejects the reverse order.
            MobclickAgent.reportError(ExmobiApp.getInstance()
                            .getApplicationContext(),
                    "loginuserId:"
                            + CustomLoginGlobal
                            .getGlobal()
                            .getLoginUserId(
                                    ExmobiApp
                                            .getInstance()
                                            .getApplicationContext())
                            + "  url=" + url
                            + "  客户位置接口通信超时错误="
                            + e.getMessage());

            responseEvt = buildRspEvent(evt);
            responseEvt.setisValid(false);
            responseEvt.setCmdTag(evt.getCmdTag());
            return responseEvt;
        } catch (UnknownHostException e) {
            MobclickAgent
                    .reportError(
                            ExmobiApp.getInstance().getApplicationContext(),
                            "loginuserId:"
                                    + CustomLoginGlobal
                                    .getGlobal()
                                    .getLoginUserId(
                                            ExmobiApp
                                                    .getInstance()
                                                    .getApplicationContext())
                                    + "  url=" + url
                                    + "  客户位置接口通信位置域名错误="
                                    + e.getMessage());

            responseEvt = buildRspEvent(evt);
            responseEvt.setisValid(false);
            // TrackerHttpThread reads this flag to decide whether its retry passes UnknownUrl as
            // true.
            responseEvt.isUnknownHost = true;
            responseEvt.setCmdTag(evt.getCmdTag());
            return responseEvt;
        } catch (IOException e) {
            MobclickAgent
                    .reportError(
                            ExmobiApp.getInstance().getApplicationContext(),
                            "loginuserId:"
                                    + CustomLoginGlobal
                                    .getGlobal()
                                    .getLoginUserId(
                                            ExmobiApp
                                                    .getInstance()
                                                    .getApplicationContext())
                                    + "  url=" + url
                                    + "  客户位置接口通信IO错误="
                                    + e.getMessage());

            responseEvt = buildRspEvent(evt);
            responseEvt.setisValid(false);
            responseEvt.setCmdTag(evt.getCmdTag());
            return responseEvt;
        } catch (Exception e) {
            // Runtime exceptions thrown while building the request or parsing the reply also end
            // here as an invalid event.
            MobclickAgent
                    .reportError(
                            ExmobiApp.getInstance().getApplicationContext(),
                            "loginuserId:"
                                    + CustomLoginGlobal
                                    .getGlobal()
                                    .getLoginUserId(
                                            ExmobiApp
                                                    .getInstance()
                                                    .getApplicationContext())
                                    + "  url=" + url
                                    + "  客户位置接口通信异常="
                                    + e.getMessage());

            responseEvt = buildRspEvent(evt);
            responseEvt.setisValid(false);
            responseEvt.setCmdTag(evt.getCmdTag());
            return responseEvt;
        } finally {

            // 关闭任何打开的链接
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ex) {
                }
                bis = null;
            }

            // 清除代理设置
            httpClient.getParams()
                    .removeParameter("http.route.default-proxy");
            // finally runs on every return path, including the early returns inside try and the
            // catch blocks, so each call's client is always shut down.
            httpClient.getConnectionManager().shutdown();

        }

    }

    /**
     * Maps a request's command type to a fresh, empty response object; for example,
     * TRACKER_REQ_HIS (3) gives a TrackerRspHistoryLocEvt. A type outside the seven constants
     * matches no case and returns null.
     */
    public static TrackerRspEvent buildRspEvent(TrackerReqEvent evt) {
        TrackerRspEvent rsp = null;
        switch (evt.getCmdType()) {
            case TrackerReqEvent.TRACKER_REQ_LIST:
                rsp = new TrackerRspEmpLocListEvt();
                break;
            case TrackerReqEvent.TRACKER_REQ_LOC:
                rsp = new TrackerRspMapAll();
                break;
            case TrackerReqEvent.TRACKER_REQ_HIS:
                rsp = new TrackerRspHistoryLocEvt();
                break;
            case TrackerReqEvent.TRACKER_REQ_ALL:
                rsp = new TrackerRspDayAll();
                break;
            case TrackerReqEvent.TRACKER_REQ_LOCATION:
                rsp = new TrackerRspLocation();
                break;
            case TrackerReqEvent.TRACKER_REQ_SECOND_LOCATION:
                rsp=new TrackerRspSecondLocation();
                break;
            case TrackerReqEvent.TRACKER_REQ_UPLOAD_LOCATION:
                rsp=new TrackerRspReportLoc();
                break;
        }
        return rsp;
    }
}
