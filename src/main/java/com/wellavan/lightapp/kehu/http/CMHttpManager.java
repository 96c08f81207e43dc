/*
 * Sends customer-management requests to the login server as form-encoded HTTP POSTs and turns each
 * reply into a response event. doPostEvent takes a request event, builds the URL from the server
 * address plus the event's command action, adds the session cookie, user agent, gzip and any
 * event-specific headers, and posts the event's command map as the body. buildRspEvent maps the
 * request's command type to the matching response event class, whose parserResponse reads the
 * reply text. Each call creates and shuts down its own HTTP client, while the session cookie is
 * kept in Global and updated from every 200 reply.
 */
package com.wellavan.lightapp.kehu.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerDetailEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerEditEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerSaveEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerShareEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanDeleteEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanListEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanSaveEvt;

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

public class CMHttpManager {
	
	/**
	 * Shared by every client built in doPostEvent. The static block copies the two timeout fields
	 * into it once, at class load, so later assignments to CONNECTION_TIMEOUT or SO_TIMEOUT do not
	 * change params.
	 */
	private static HttpParams params=new BasicHttpParams();
	public static int CONNECTION_TIMEOUT = 5 * 1000;  // 连接超时
	public static int SO_TIMEOUT = 20 * 1000;         // 读取超时
	
	static {
		// HttpConnectionParams使用类来管理网络连接参数
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
	}
	
	/**
	 * 构造函数。
	 */
	private CMHttpManager() {
		super();
	}
	
	/**
	 * 进行一次通信。
	 * @param evt 通信私有的事件对象。
	 * @return 对于通信结果的响应处理事件。
	 */
	@SuppressWarnings("resource")
	public static CMRspEvent doPostEvent(CMReqEvent evt, boolean isUnknownHost) {
		// The returned event has its valid flag set to false on a transport error, a non-200
		// status or a body that fails to decode; otherwise the flag is whatever the event's
		// parserResponse returns. Passing isUnknownHost as true replaces the URL with the backup
		// address from NetworkUtil before posting.
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		BufferedInputStream bis = null;
		// Set only when the gzip decode yields null; it then keeps finally from copying the
		// command tag onto the response.
		boolean isThrowEx = false;
		CMRspEvent rspEvt = null;
		String url = "";
		try {		
			url = String.format("%s%s", Global.getLoginServerUrl(),evt.getCmdAction());	
			if(isUnknownHost) { //域名解析错误时获取备用地址
				Context context = ExmobiApp.getInstance().getApplicationContext();
				url = NetworkUtil.getBackNewurl(context, url);
			}
			HttpPost httpPost = new HttpPost(url);
			Log.e("客户管理接口通信地址="+url);
			// The session cookie is carried by hand in Global rather than by the client; it is
			// sent only when non-empty and is merged with the Set-Cookie value of each 200 reply
			// below.
			if(Global.getGlobal().cusloginCookie_ != null && Global.getGlobal().cusloginCookie_.length() > 0)
				httpPost.addHeader("Cookie", Global.getGlobal().cusloginCookie_);

			String userid = CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext());
			httpPost.addHeader("User-Agent", "waiqin_android_" + userid);
			httpPost.addHeader("Accept-Encoding", "gzip");
			// Event-specific headers are added after the default ones, and addHeader appends, so a
			// header with the same name is sent twice rather than replaced.
			HashMap<String, String> hm = evt.getHeadHashMap();
			if(hm != null){
				Iterator<Map.Entry<String, String>> iter = hm.entrySet().iterator(); 
				Map.Entry<String, String> entry = null;
		        while (iter.hasNext()) { 
		        	entry = iter.next(); 
		            httpPost.addHeader(entry.getKey(), entry.getValue());
		        }
			}
	        
	        ByteArrayOutputStream os = new ByteArrayOutputStream();
			HashMap<String,String> cmdHashMap = evt.getCmdHashMap();
	        Iterator<Map.Entry<String, String>> iter = cmdHashMap.entrySet().iterator(); 
			Map.Entry<String, String> entry = null;
	        while (iter.hasNext()) { 
	        	entry = iter.next(); 
	        	String key = entry.getKey();
	        	String value = entry.getValue();
	        	// Null values are sent as empty. Each value is percent-encoded as a UTF-8 form.
	        	// Example: {a=1, b=null} gives "a=1&b=", in HashMap iteration order.
	        	if(value == null || value.length() == 0) {
	        		value = "";
	        	}

	        	// Only the value is URL-encoded; the key is written as raw UTF-8 bytes.
	        	os.write(key.getBytes("UTF-8"));
				os.write('=');
				os.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));
				// The ampersand goes only between pairs, so there is no trailing separator, and an
				// empty command map gives an empty body.
				if(iter.hasNext()) {
					os.write('&');
				}	            
	        }
			
	        ByteArrayEntity formM = new ByteArrayEntity(os.toByteArray());
	        httpPost.setEntity(formM);
	        httpClient.setCookieStore(null);
	        HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();//获得返回的http状态码
			if (statusCode == HttpStatus.SC_OK) {
				HashMap<String, String> resp_head = Utils.getHttpReponseHead(httpResponse);
				String strcook=resp_head.get("Set-Cookie");
				Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(Global.getGlobal().cusloginCookie_, strcook);
				String contentEncoding = resp_head.get("Content-Encoding");
				ByteArrayOutputStream baos=new ByteArrayOutputStream(1024);
				httpResponse.getEntity().writeTo(baos);
				byte[] strByte = null;
				// The body is gunzipped only when the reply declares gzip, even though gzip is
				// always requested; a null decode result is treated as an invalid response.
				if(contentEncoding != null && contentEncoding.equals("gzip")) {
					strByte = DailyUtils.gzipDecode(baos.toByteArray());
				} else {
					strByte = baos.toByteArray();
				}				
				if(strByte == null) {
					isThrowEx = true;
					rspEvt = buildRspEvent(evt);
					rspEvt.setisValid(false);
				} else {
					String strResult = new String(strByte, "UTF-8");
					Log.i(strResult);
					rspEvt = buildRspEvent(evt);
					boolean declOK=rspEvt.parserResponse(strResult);
					rspEvt.setisValid(declOK);
				}
			} else {			
				// Any status other than 200 is logged and reported to analytics with the user id
				// and URL, and yields an invalid event without reading the body.
				Log.debugMessage("客户管理接口通信状态码错误=" + statusCode + " cmdtype:" + evt.getCmdType());
				MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
						"loginuserId:" + CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + 
						"  url="+ url + 
						"  客户管理接口通信状态码错误=" + statusCode);					
				rspEvt = buildRspEvent(evt);
				rspEvt.setisValid(false);								
			}
		} catch(SocketTimeoutException e) {  //超时错误
			// SocketTimeoutException and UnknownHostException both extend IOException, so they
			// have to be caught before the IOException handler for their own branches to run.
			Log.debugMessage("客户管理接口通信超时错误=" + e.getMessage() + " cmdtype:" + evt.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
					"loginuserId:" + CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + 
					"  url="+ url + 
					"  客户管理接口通信超时错误=" + e.getMessage());					
			rspEvt = buildRspEvent(evt);
			rspEvt.setisValid(false);					
		} catch (UnknownHostException e) { //域名解析错误
			Log.debugMessage("客户管理接口通信位置域名错误=" + e.getMessage() + " cmdtype:" + evt.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
					"loginuserId:" + CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + 
					"  url="+ url + 
					"  客户管理接口通信位置域名错误=" + e.getMessage());					
			rspEvt = buildRspEvent(evt);
			rspEvt.setisValid(false);	
			// Only this failure sets isUnknownHost on the returned event, which tells the caller
			// that the domain lookup failed.
			rspEvt.isUnknownHost = true;
		} catch (IOException e) {  //IO错误
			Log.debugMessage("客户管理接口通信IO错误=" + e.getMessage() + " cmdtype:" + evt.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
					"loginuserId:" + CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + 
					"  url="+ url + 
					"  客户管理接口通信IO错误=" + e.getMessage());					
			rspEvt = buildRspEvent(evt);
			rspEvt.setisValid(false);
		}	
		catch (Exception e) {  //http通信异常
			Log.debugMessage("客户管理接口通信异常=" + e.getMessage() + " cmdtype:" + evt.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
					"loginuserId:" + CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) + 
					"  url="+ url + 
					"  客户管理接口通信异常=" + e.getMessage());		
			rspEvt = buildRspEvent(evt);
			rspEvt.setisValid(false);
		}
		finally {
			try {	
				if(bis != null) {
					try {
						bis.close();
					} catch (Exception e2) {}
				}
				httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
				// Shutting down the connection manager releases this call's connections, since the
				// client is never reused.
				httpClient.getConnectionManager().shutdown();
				if(isThrowEx == false) {
					rspEvt.setCmdTag(evt.getCmdTag());
				}					
			} catch (Exception e) {}
		}
		
		return rspEvt;		
	}
	
	/**
	 * 根据请求事件，构建适合的响应事件。
	 * @param evt 请求事件。
	 * @return 相应的响应事件。
	 * 无法识别的请求类型返回null。
	 */
	public static CMRspEvent buildRspEvent(CMReqEvent evt) {
		// Command types 1 to 9 each map to one response event class, and a new instance is built
		// on every call, so two calls never share an event; any other value returns null.
		switch (evt.getCmdType()) {
		case 1:
			return new CMRspCustomerEditEvt(); // 修改客户基本信息
		case 2:
			return new CMRspCustomerSaveEvt(); // 新增客户
		case 3:
			return new CMRspCustomerDetailEvt(); // 获取客户详细信息
		case 4:
			return new CMRspLinkmanListEvt(); // 获取客户联系人列表
		case 5:
			return new CMRspLinkmanSaveEvt(); // 新增或修改客户联系人
		case 6:
			return new CMRspLinkmanDeleteEvt(); // 删除联系人
		case 7:
			return new CMRspCustomerShareEvt(); // 分享客户
		case 8:
			return new CMRspCustomerLocationEvt(); // 客户列表字段位置信息
		case 9:
			return new CMRspCustomerLocationStatusEvt(); // 上报定位状态
		default:
			return null;
		}
	}
	
}
