/*
 * Sends visit commands to the login server as UTF-8 form posts and turns each reply into a typed
 * response event chosen by the request's command type. The reply is read in full, gzip-decoded
 * when the server says so, parsed as JSON, and tagged with the request's cmdTag. Each outcome
 * returns an event: a 200 reply that parses is marked valid, and other statuses, timeouts, unknown
 * hosts, I/O errors and other exceptions are marked invalid. Those failures are also logged and
 * reported to MobclickAgent. The session cookie lives in Global: every request sends it, and every
 * 200 reply merges its Set-Cookie into it.
 */
package com.wellavan.lightapp.visit.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wellavan.lightapp.visit.http.event.VisitRspCheckVisitStatusEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspGetPhotoParameterEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspPlanListEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspSaveEvt;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds static methods only; the private constructor below stops it being instantiated.
 */
public class VisitHttpManager {

    /**
     * These params are shared by every call. The static block copies the two timeout values into
     * them once, at class load, so reassigning CONNECTION_TIMEOUT or SO_TIMEOUT later leaves
     * params unchanged.
     */
    private static HttpParams params = new BasicHttpParams();
    public static int CONNECTION_TIMEOUT = 5000;
    public static int SO_TIMEOUT = 20000;
    static {
        // The values are milliseconds: 5000 to connect and 20000 to wait on a socket read.
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
    }

    private VisitHttpManager() {

    }

    /**
     * 向服务器发送请求
     * 
     * @param reqEvent
     *            发送请求消息包
     * @param isUnknownHost
     *            是否需要去掉域名
     * @return response 消息回调结果包
     */
    public static VisitRspEvent doPostEvent(VisitReqEvent reqEvent, boolean isUnknownHost) {
        // Each call builds its own client over the shared params; the finally block shuts it down,
        // so clients are never reused across calls.
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        VisitRspEvent response = null;

        boolean bChunked = false;
        BufferedInputStream bis = null;
        String url = "";
        try {
            // The base URL and action are joined with no separator, so a base "B" and action "/a"
            // give "B/a"; the action must carry its own leading slash if one is needed.
            url = String.format("%s%s", Global.getLoginServerUrl(), reqEvent.getCmdAction());
            // 判断是否适用http地址，域名地址，若适用域名地址则去掉域名
            if(isUnknownHost){
                Context context = ExmobiApp.getInstance().getApplicationContext();
                // The rewritten value replaces url entirely, so the log line and any error report
                // below show the rewritten address.
                url = NetworkUtil.getBackNewurl(context, url);
            }
            HttpPost httppost = new HttpPost(url);
            Log.e("客户拜访接口通信地址=" + url);
            // The Cookie header is added only when a non-empty cookie has been stored by an
            // earlier 200 reply.
            if(Global.getGlobal().cusloginCookie_!=null&&Global.getGlobal().cusloginCookie_.length()>0){
            	httppost.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
            }
            String loginUserId = CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext());
            httppost.addHeader("User-Agent", "waiqin_android_"+loginUserId);
            // Advertising gzip is paired with the manual decode further down, since the body is
            // read as raw bytes.
            httppost.addHeader("Accept-Encoding", "gzip");
            
            HashMap<String, String> headHashMap = reqEvent.getHeadHashMap();
            
            // The request's own headers go in after the defaults, and addHeader appends rather
            // than replaces, so a repeated name such as Cookie is sent twice.
            if (headHashMap != null) {
                Iterator<Entry<String, String>> iter = headHashMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    httppost.addHeader(entry.getKey(), entry.getValue());
                }
            }
            
            // 构建请求cmd包
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            HashMap<String, String> cmdHashMap = reqEvent.getCmdHashMap();

            // cmdHashMap must not be null; a null map throws here and ends in the generic
            // Exception branch.
            Iterator<Entry<String, String>> iter = cmdHashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                
                // A null value is sent as an empty string, so its key still appears in the form
                // body.
                if (value == null || value.length() == 0)
                    value = "";
                nvps.add(new BasicNameValuePair(key, value));
            }

                httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

            // With no cookie store, cookie state is carried only through Global, by the header
            // added above and the merge below.
            httpClient.setCookieStore(null);
            HttpResponse resp = httpClient.execute(httppost);
            int code = resp.getStatusLine().getStatusCode();
            // Only status 200 is parsed; any other code, including other 2xx codes, goes to the
            // failure branch.
            if (code == HttpStatus.SC_OK) {
                	HashMap<String, String> rspHeadHashMap =Utils.getHttpReponseHead(resp);
                	String cookie =rspHeadHashMap.get("Set-Cookie");
            		// The cookie is merged before the body is read, so it is kept even if decoding
            		// or parsing then fails.
            		Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(Global.getGlobal().cusloginCookie_, cookie);
                	String encoding = rspHeadHashMap.get("Content-Encoding");
                	byte[] bs ;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                    // The whole body is buffered in memory before decoding.
                    resp.getEntity().writeTo(bos);
                    // The match is exact and case-sensitive; any other Content-Encoding value
                    // leaves the bytes as received.
                    if(encoding!=null&&encoding.equals("gzip")){
                    	bs = DailyUtils.gzipDecode(bos.toByteArray());
                    }else{
                    	bs = bos.toByteArray();
                    }
                    // 解码失败时返回的响应不带 cmdTag
                    if (bs == null) {
                        response = (VisitRspEvent) buildRspEvent(reqEvent);
                        response.setisValid(false);
                        return response;
                    }
                    
                    // The bytes are decoded as UTF-8 whatever charset the server declares.
                    String responseJSON = new String(bs, "UTF-8");
                    Log.i(responseJSON);
                    response = (VisitRspEvent)buildRspEvent(reqEvent);
                    // The parser's boolean becomes the event's validity, so a 200 reply can still
                    // yield an invalid event.
                    boolean bRet = response.parserResponse(responseJSON);
                    if (bRet)
                        response.setisValid(true);
                    else
                        response.setisValid(false);
                    // Copying cmdTag lets the caller match this event to the request that produced
                    // it.
                    response.setCmdTag(reqEvent.getCmdTag());
                    return response;
            } else {
            	// A bad status is logged with the command type and reported with the user id, the
            	// final url and the code.
            	Log.debugMessage("客户拜访接口通信状态码错误=" + code+" cmdtype:"+reqEvent.getCmdType());
            	MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url=" + url +"  客户拜访接口通信状态码错误=" + code);
            	response = (VisitRspEvent) buildRspEvent(reqEvent);
            	response.setisValid(false);
            	response.setCmdTag(reqEvent.getCmdTag());
            	return response;
            }
        } catch (SocketTimeoutException e) {
        	Log.debugMessage("客户拜访接口通信超时错误=" +e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
        	MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url=" + url +"  客户拜访接口通信超时错误=" + e.getMessage());
            response = (VisitRspEvent) buildRspEvent(reqEvent);
            response.setisValid(false);
            response.setCmdTag(reqEvent.getCmdTag());
            return response;
        } catch(UnknownHostException e){
        	Log.debugMessage("客户拜访接口通信位置域名错误="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
            MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url=" + url +"  客户拜访接口通信位置域名错误=" + e.getMessage());
        	response = (VisitRspEvent) buildRspEvent(reqEvent);
            response.setisValid(false);
            // Only this branch sets isUnknownHost, so callers can tell a failed host lookup apart
            // from other failures.
            response.isUnknownHost = true;
            response.setCmdTag(reqEvent.getCmdTag());
        	return response;
        }catch (IOException e) {
        	Log.debugMessage("客户拜访接口通信IO错误="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
            MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url=" + url +"  客户拜访接口通信IO错误=" + e.getMessage());
            response = (VisitRspEvent) buildRspEvent(reqEvent);
            response.setisValid(false);
            response.setCmdTag(reqEvent.getCmdTag());
            return response;
        } catch (Exception ex) {
        	Log.debugMessage("客户拜访接口通信异常="+ex.getMessage()+" cmdtype:"+reqEvent.getCmdType());
            MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url=" + url +"  客户拜访接口通信异常=" + ex.getMessage());
            response = (VisitRspEvent) buildRspEvent(reqEvent);
            response.setisValid(false);
            response.setCmdTag(reqEvent.getCmdTag());
            return response;
        } finally {
            if (bChunked){
            	try {
                	bis.close();
            	}
            	catch (Exception e)
            	{
            		
            	}
            }
            // The finally block runs after every return above: it removes any default proxy
            // parameter and shuts down the client's connection manager.
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 请求事件内部析数据生成响应事件包
     * 
     * @param request
     *            响应封装请求事件包
     * @return response 返回响应事件包
     */
    public static VisitRspEvent buildRspEvent(VisitReqEvent request) {
        // The request's cmdType picks the response class; for example, 2 yields a VisitRspSaveEvt.
        // Values outside 1 to 4 return null.
        VisitRspEvent response = null;
        int cmdType = request.getCmdType();
        switch (cmdType) {
        case 1:
        	response = new VisitRspPlanListEvt();
            break;
        case 2:
        	response = new VisitRspSaveEvt();
            break;
        case 3:
        	response = new VisitRspCheckVisitStatusEvt();
            break;
        case 4:
        	response = new VisitRspGetPhotoParameterEvt();
        	break;
        }
        return response;
    }
}
