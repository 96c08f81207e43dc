/*
 * Sends one attendance request as a form-encoded HTTP POST and turns the reply into a typed
 * response event. doPostEvent builds the URL from the login server address and the request's
 * action, adds the shared login cookie and any request headers, then sends the command map as the
 * body. On a 200 reply it stores any new cookies, gunzips the body when needed and lets the event
 * parse it. Every failure still yields an event marked invalid. buildRspEvent picks the event
 * subclass from the request's command type.
 */
package com.wellavan.lightapp.kaoqin.http;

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
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class KQHttpManager {
	/** 连接超时 */
	public static int CONNECTION_TIMEOUT = 5000;
	/** 读取超时 */
	public static int SO_TIMEOUT = 20000;
	/**
	 * Shared by every client that doPostEvent creates. The static block copies the timeout fields
	 * into it once, when the class loads, so later assignments to CONNECTION_TIMEOUT or SO_TIMEOUT
	 * do not reach these params.
	 */
	private static HttpParams params = new BasicHttpParams();
	static{
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);  
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);  
		HttpConnectionParams.setSocketBufferSize(params, 8192);
	}
	
	private KQHttpManager() {
	}
	
	
	/**
	 * Each call creates its own client and shuts it down in the finally block, so calls share no
	 * connections, only these params and the global cookie. The isSecondInvoke flag only changes
	 * the target URL. The returned event always carries the request's cmd tag.
	 */
	public static KQRspEvent doPostEvent(KQReqEvent reqEvent,boolean isSecondInvoke) {
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		KQRspEvent rspEvent =null;
		BufferedInputStream inputStream = null;
		String path ="";
		try {
			path =String.format("%s%s", Global.getLoginServerUrl(),reqEvent.getCmdAction());
			if(isSecondInvoke){
				Context mContext = ExmobiApp.getInstance().getApplicationContext();
				// The URL built from the login server is passed through NetworkUtil.getBackNewurl,
				// and its result replaces path, which the error reports also use.
				path = NetworkUtil.getBackNewurl(mContext,path);
			}
			HttpPost httpPost = new HttpPost(path);
			Log.e("考勤通信地址="+path);
			if ( Global.getGlobal().cusloginCookie_ != null && Global.getGlobal().cusloginCookie_.length() > 0 ) {
				httpPost.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
			}
			String userid = CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext());
			httpPost.addHeader("User-Agent", "waiqin_android_" + userid);
			httpPost.addHeader("Accept-Encoding", "gzip");
			// 设置HTTP头
			HashMap<String, String> reqHeads = reqEvent.getHeadHashMap();
			// These headers are added after the defaults. Because addHeader appends, a map entry
			// such as User-Agent sends a second header and does not replace the first.
			if ( reqHeads != null ) {
				Iterator<Map.Entry<String, String>> it = reqHeads.entrySet().iterator();
				while ( it.hasNext() ) {
					Map.Entry<String, String> en = it.next();
					httpPost.addHeader(en.getKey(), en.getValue());
				}
			}
			
			//post消息体
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The body is key=value pairs joined by '&' in HashMap iteration order, each value
			// percent-encoded as a UTF-8 form, for example
			// "a=1&b=" for a=1 and b=null. A null map ends in the generic catch as an invalid
			// response.
			HashMap<String,String> cmdstrlist =reqEvent.getCmdHashMap();
			Iterator<Map.Entry<String, String>> it = cmdstrlist.entrySet()
						.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> en = it.next();
				String key = en.getKey();
				String val = en.getValue();
				if (val == null || val.length() == 0) {
					val = "";
				}
				bos.write(key.getBytes("UTF-8"));
				bos.write('=');
				bos.write(URLEncoder.encode(val, "UTF-8").getBytes("UTF-8"));
				if (it.hasNext()) {
					bos.write('&');
				}
			}
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bos.toByteArray());
			httpPost.setEntity(byteArrayEntity);
			
			//执行请求
			httpClient.setCookieStore(null);
			HttpResponse response = httpClient.execute(httpPost);
			int statuscode = response.getStatusLine().getStatusCode();
			// Only status 200 is parsed. Any other code, including other 2xx codes, is reported as
			// an error and gives an invalid event.
			if(statuscode==200){
				HashMap<String, String> headers = Utils.getHttpReponseHead(response);
				String cookie = headers.get("Set-Cookie");
				// Merges the reply's Set-Cookie with the stored cookie so that later requests send
				// both.
				Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(Global.getGlobal().cusloginCookie_, cookie);
				String enType =  headers.get("Content-Encoding");
				bos = new ByteArrayOutputStream(1024);
				HttpEntity entity = response.getEntity();
				entity.writeTo(bos);
				byte[] strByte = null;
				// This is an exact, case-sensitive match. A reply labelled "GZIP" would be passed
				// to the parser undecoded.
				if (enType != null && enType.equals("gzip")) {
					byte[] gzData = bos.toByteArray();
					strByte = DailyUtils.gzipDecode(gzData);
				}else{
					strByte =bos.toByteArray();
				}
				if (strByte == null) {
					rspEvent =buildRspEvent(reqEvent);
					rspEvent.setisValid(false);
					rspEvent.setCmdTag(reqEvent.getCmdTag());
					return rspEvent;
				}
				
				String responseInfo = new String(strByte, "UTF-8");
				Log.i(responseInfo);
				rspEvent =buildRspEvent(reqEvent);
				boolean validResponse = rspEvent.parserResponse(responseInfo);
				rspEvent.setisValid(validResponse);
			}else{
				Log.debugMessage("考勤接口通信状态码错误=" + statuscode+" cmdtype:"+reqEvent.getCmdType());
				MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url="
						+ path + "  考勤接口通信状态码错误="+ statuscode );
				
				rspEvent =buildRspEvent(reqEvent);
				rspEvent.setisValid(false);
			}
		}
		catch(SocketTimeoutException e){
			Log.debugMessage("考勤接口通信超时错误=" + e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url="
					+ path + "  考勤接口通信超时错误=" + e.getMessage() );
			rspEvent =buildRspEvent(reqEvent);
			rspEvent.setisValid(false);
		}
		catch(UnknownHostException e){
			Log.debugMessage("考勤接口通信位置域名错误=" + e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url="
					+ path + "  考勤接口通信位置域名错误=" + e.getMessage() );
			rspEvent =buildRspEvent(reqEvent);
			rspEvent.setisValid(false);
			// Only this branch sets isUnknownHost, so callers can tell a failed DNS lookup from
			// other failures.
			rspEvent.isUnknownHost =true;
		}
		catch(IOException e){
			Log.debugMessage("考勤接口通信IO错误=" + e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url="+ path + "  考勤接口通信IO错误=" + e.getMessage() );
			rspEvent =buildRspEvent(reqEvent);
			rspEvent.setisValid(false);
		}
		catch (Exception e) {
			Log.debugMessage("考勤接口通信异常=" + e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + "  url="
					+ path + "  考勤接口通信异常=" + e.getMessage() );
			rspEvent =  buildRspEvent(reqEvent);
			rspEvent.setisValid(false);
		}finally{
			if (inputStream != null){
				try {
					inputStream.close();
				}
				catch (Exception e) {
				}
			}
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			// Shutting down the per-call connection manager releases its sockets, whether the call
			// succeeded, returned early or threw.
			httpClient.getConnectionManager().shutdown();
		}
		rspEvent.setCmdTag(reqEvent.getCmdTag());
		return rspEvent;
	}
	

	
	/**
	 * Returns a new, empty event of the subclass that can parse the reply for the request's
	 * command type. The caller sets its validity and tag.
	 */
	public static KQRspEvent buildRspEvent(KQReqEvent reqEvent) {
		KQRspEvent rspEvent = null;
		switch (reqEvent.getCmdType()) {
		case KQReqEvent.KQ_REQ_PARAM:
			rspEvent = new KQRspParamEvt();
			break;
		case KQReqEvent.KQ_REQ_SAVE:
			rspEvent = new KQRspResultSaveEvt();
			break;
		case 3:
			rspEvent = new KQRspGetTimeEvt();
			break;
		case KQReqEvent.KQ_REQ_TG_PARAM:
		    rspEvent = new KQRspTgParamEvt();
		    break;
		case KQReqEvent.KQ_REQ_TG_SAVE:
		    rspEvent = new KQRspTgResultSaveEvt();
		    break;
		case KQReqEvent.KQ_REQ_TG_TIME:
		    rspEvent = new KQRspTgGetTimeEvt();
		    break;
		}
		return rspEvent;
	}
	

}
