/*
 * Sends one push-service request as an HTTP POST and turns the reply into a response event.
 * doPostEvent builds the URL from the login server URL plus the event's action and adds the stored
 * login cookie, a user-agent carrying the login user id, gzip acceptance and the event's own
 * headers. It then form-encodes the event's parameters as the body. On HTTP 200 it merges any
 * Set-Cookie into the global cookie, un-gzips the body if needed, and lets the response object
 * chosen by buildRspEvent parse the UTF-8 text. Failure paths return a response marked invalid,
 * and an unknown host also sets isUnknownHost so a retry can switch address.
 */
package com.wellavan.lightapp.xgpush.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wellavan.lightapp.xgpush.http.event.XGPushRspUpdateMessageStatus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 信鸽推送http管理
 * @类名:XGPushHttpManager
 */
public class XGPushHttpManager {

	/** 设置访问服务器连接默认超时时间，5秒 **/
	public static int CONNECTION_TIMEOUT = 5 * 1000;
	/** 设置访问服务器获取数据默认超时时间，20秒 **/
	public static int SO_TIMEOUT = 20 * 1000;

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private XGPushHttpManager() {

	}

	/**
	 * One parameter set is shared by every client that doPostEvent creates.
	 */
	private static HttpParams params = new BasicHttpParams();
	static {
		// CONNECTION_TIMEOUT and SO_TIMEOUT are read only once, here at class load; assigning
		// those public fields later leaves these params unchanged.
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
	}

	/**
	 * 执行信鸽推送http请求
	 * @param event
	 * @param isUnknownHost
	 * @return
	 */
	public static XGPushRspEvent doPostEvent(XGPushReqEvent event,
			boolean isUnknownHost) {
		String url = ""; // 通信地址
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		XGPushRspEvent responseEvt = null;
		// A new client is made for each call, and the finally block shuts down its connection
		// manager, so no connection outlives the request.
		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		try {
			/* 设置http协议的通信域名地址 */
			url = String.format("%s%s", Global.getLoginServerUrl(),
					event.getCmdAction());
			// 处理未知主机名的情况下，替换通信地址
			if(isUnknownHost){
				Context context = ExmobiApp.getInstance().getApplicationContext();
				// On a retry after an unknown-host failure, the URL is replaced by the one
				// NetworkUtil.getBackNewurl derives from it.
				url = NetworkUtil.getBackNewurl(context, url);
			}
			HttpPost httpRequest = new HttpPost(url);

			Log.e("信鸽推送接口通信地址="+url);
			System.out.println("信鸽推送接口通信地址="+url);

			// The Cookie header is sent only when a cookie is stored; successful replies below
			// merge their Set-Cookie into this same global value.
			if (Global.getGlobal().cusloginCookie_ != null
					&& Global.getGlobal().cusloginCookie_.length() > 0) {
				httpRequest.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
			}

			String userid = CustomLoginGlobal.getGlobal().getLoginUserId(
					ExmobiApp.getInstance().getApplicationContext());
			// The User-Agent is the fixed prefix plus the login user id; for example, user id 42
			// gives waiqin_android_42.
			httpRequest.addHeader("User-Agent", "waiqin_android_"
					+ userid);
			httpRequest.addHeader("Accept-Encoding", "gzip");

			// post方式封装http请求头
			HashMap<String, String> hm = event.getHeadHashMap();
			// Event headers are added after the defaults; addHeader appends rather than replaces,
			// so an event header with a default's name is sent alongside it.
			if (hm != null) {
				Iterator<Map.Entry<String, String>> iter = hm.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> head = iter.next();
					httpRequest.addHeader(head.getKey(), head.getValue());
				}
			}

			// 构造请求报文
			baos = new ByteArrayOutputStream();
			// Body is key=value pairs joined by '&' in HashMap order, e.g. {a="1", b=null} gives
			// "a=1&b=". Values are percent-encoded as a UTF-8 form, so an '&' or '=' inside a
			// value stays part of it.
			HashMap<String, String> cmdHashMap = event.getCmdHashMap();
			Iterator<Map.Entry<String, String>> iter = cmdHashMap.entrySet()
					.iterator();

			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// Null and empty values both become an empty value, so the key is still sent.
				if ((value == null) || (value.length() == 0))
					value = "";
				baos.write(key.getBytes("UTF-8"));
				baos.write('=');
				// Only the value is percent-encoded; the key is written as raw UTF-8 bytes.
				baos.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));

				// '&' is written only between pairs, so there is no trailing separator, and an
				// empty map gives an empty body.
				if (iter.hasNext())
					baos.write('&');
			}

			ByteArrayEntity reqEntity = new ByteArrayEntity(
					baos.toByteArray());
			// 将要传输的内容直接附加到post请求中
			httpRequest.setEntity(reqEntity);

			// With no cookie store, the client adds no cookies of its own, so cookies come only
			// from the Cookie header set above.
			httpclient.setCookieStore(null);
			HttpResponse httpResponse = null;
			httpResponse = httpclient.execute(httpRequest);
			int statuscode = httpResponse.getStatusLine()
					.getStatusCode();

			// Any status other than 200, including other 2xx codes, takes the failure branch.
			if (statuscode == HttpStatus.SC_OK) {
				// 获取Header中的Encoding处理中文乱码和gzip解压缩
				HashMap<String, String> headMap = Utils
						.getHttpReponseHead(httpResponse);
				String url_cookie = headMap.get("Set-Cookie");
				// 合并url_cookie，支持多个Set-Cookie值返回
				Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(
						Global.getGlobal().cusloginCookie_, url_cookie);
				String Encoding = headMap.get("Content-Encoding");// 返回结果是否gzip格式
				boolean isgzip = false;
				// Only an exact "gzip" Content-Encoding triggers decompression; any other value is
				// read as plain bytes.
				if (Encoding != null && Encoding.equals("gzip")) {
					isgzip = true;
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
				httpResponse.getEntity().writeTo(bos);

				byte[] strByte = null;
				if (isgzip) {
					strByte = DailyUtils
							.gzipDecode(bos.toByteArray());
				} else {
					strByte = bos.toByteArray();
				}

				// A null decode result returns early with an invalid response that already carries
				// the caller's tag; the finally block still runs.
				if (strByte == null) {
					responseEvt = buildRspEvent(event);
					responseEvt.setisValid(false);
					responseEvt.setCmdTag(event.getCmdTag());
					return responseEvt;
				}

				String response = new String(strByte, "UTF-8");
				Log.i(response);
				responseEvt = buildRspEvent(event);
				// Validity comes from the subclass parser; the base XGPushRspEvent parser returns
				// false.
				boolean flag = responseEvt.parserResponse(response);
				responseEvt.setisValid(flag);
			} else {
				Log.debugMessage("信鸽推送接口通信状态码错误="
						+ statuscode
						+ " cmdtype:"
						+ event.getCmdType());
				MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"
						+ CustomLoginGlobal.getGlobal()
						.getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url
						+ "  信鸽推送接口通信状态码错误="
						+ statuscode);
				responseEvt = buildRspEvent(event);
				responseEvt.setisValid(false);
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException and UnknownHostException are subclasses of IOException, so
			// their catches must stay above the IOException catch.
			Log.debugMessage("信鸽推送接口通信超时错误="
					+ e.getMessage() + " cmdtype:"
					+ event.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"
					+ CustomLoginGlobal.getGlobal()
					.getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url
					+ "  信鸽推送接口通信超时错误="
					+ e.getMessage());
			responseEvt = buildRspEvent(event);
			responseEvt.setisValid(false);
		} catch(UnknownHostException e){
			Log.debugMessage("信鸽推送接口通信位置域名错误="
					+ e.getMessage() + " cmdtype:"
					+ event.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"
					+ CustomLoginGlobal.getGlobal()
					.getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url
					+ "  信鸽推送接口通信位置域名错误="
					+ e.getMessage());
			responseEvt = buildRspEvent(event);
			responseEvt.setisValid(false);
			// 标记为未知主机
			responseEvt.isUnknownHost = true;
		} catch (IOException e) {
			Log.debugMessage("信鸽推送接口通信IO错误="
					+ e.getMessage() + " cmdtype:"
					+ event.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"
					+ CustomLoginGlobal.getGlobal()
					.getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url
					+ "  信鸽推送接口通信IO错误="
					+ e.getMessage());
			responseEvt = buildRspEvent(event);
			responseEvt.setisValid(false);
		} catch (Exception e) {
			// Any other exception, such as a runtime one from building the request or parsing, is
			// logged, reported and returned as invalid in the same way.
			Log.debugMessage("信鸽推送接口通信异常="
					+ e.getMessage() + " cmdtype:"
					+ event.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"
					+ CustomLoginGlobal.getGlobal()
					.getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url
					+ "  信鸽推送接口通信异常="
					+ e.getMessage());
			responseEvt = buildRspEvent(event);
			responseEvt.setisValid(false);
		} finally {
			try {
				if (bis != null) {
					bis.close();
					bis = null;
				}
			} catch (Exception e1) {
			}
			httpclient.getParams().removeParameter(
					ConnRoutePNames.DEFAULT_PROXY);
			httpclient.getConnectionManager().shutdown();
		}
		// The caller's tag is copied on every path that reaches here, so the originator can route
		// the result.
		responseEvt.setCmdTag(event.getCmdTag());
		return responseEvt;
	}

	/**
	 * 根据不同请求事件委派不同的响应事件
	 *
	 * @param event
	 * @return XGPushRspEvent
	 */
	public static XGPushRspEvent buildRspEvent(XGPushReqEvent event) {
		XGPushRspEvent responseEvt = null;
		// Only XGPUSH_REQ_UPDATEMESSAGESTATUS maps to a response class; any other command type
		// gives null.
		switch (event.getCmdType()) {
		case XGPushReqEvent.XGPUSH_REQ_UPDATEMESSAGESTATUS:
			responseEvt = new XGPushRspUpdateMessageStatus();
			break;
		}
		return responseEvt;
	}

}
