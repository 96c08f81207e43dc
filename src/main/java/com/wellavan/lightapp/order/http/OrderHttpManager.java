/*
 * Sends one order request to the server as an HTTP POST and turns the reply into a typed response
 * event. doPostEvent builds the URL from the login server address and the request's action. It
 * adds the shared session cookie, a User-Agent carrying the user id and the request's own headers,
 * and form-encodes the request's parameters as the body. It then decodes the reply, which may be
 * gzipped, as JSON and hands it to the response object chosen by buildRspEvent. A non-200 status,
 * timeout, unknown host, I/O error or other exception is logged, reported to analytics and
 * returned as an event marked invalid rather than thrown. The session cookie lives in shared
 * global state: each call sends it, and a successful reply merges any Set-Cookie back into it.
 */
package com.wellavan.lightapp.order.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wellavan.lightapp.order.http.event.OrderReqAddCollectionProduct;
import com.wellavan.lightapp.order.http.event.OrderReqDelCollectionProduct;
import com.wellavan.lightapp.order.http.event.OrderReqGetProductTypeEvt;
import com.wellavan.lightapp.order.http.event.OrderReqGetProducts;
import com.wellavan.lightapp.order.http.event.OrderRspAddCollectionProduct;
import com.wellavan.lightapp.order.http.event.OrderRspCancleOrder;
import com.wellavan.lightapp.order.http.event.OrderRspConfirmOrder;
import com.wellavan.lightapp.order.http.event.OrderRspDelCollectionProduct;
import com.wellavan.lightapp.order.http.event.OrderRspGetCatalogProducts;
import com.wellavan.lightapp.order.http.event.OrderRspGetLatelyProducts;
import com.wellavan.lightapp.order.http.event.OrderRspGetOrderParams;
import com.wellavan.lightapp.order.http.event.OrderRspGetOrderSecuritys;
import com.wellavan.lightapp.order.http.event.OrderRspGetOrders;
import com.wellavan.lightapp.order.http.event.OrderRspGetProductTypeEvt;
import com.wellavan.lightapp.order.http.event.OrderRspGetProducts;
import com.wellavan.lightapp.order.http.event.OrderRspSaveOrder;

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
import org.apache.http.protocol.HTTP;

public class OrderHttpManager {

	/**
	 * Shared by every DefaultHttpClient that doPostEvent creates; the static block below copies
	 * the two timeouts into it once at class load, so changing CONNECTION_TIMEOUT or SO_TIMEOUT
	 * afterwards does not affect requests.
	 */
	private static HttpParams params = new BasicHttpParams();
	/**
	 * Milliseconds: 5 s to connect, and 20 s of socket silence before a read gives up with
	 * SocketTimeoutException.
	 */
	public static int CONNECTION_TIMEOUT = 5000;
	public static int SO_TIMEOUT = 20000;

	private OrderHttpManager() {
	}
	
	static {
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
	}

	/**
	 * 根据请求事件配置输入信息，发送HTTP POST请求，并返回HTTP响应封装为OrderRspEvent 对象
	 * 
	 * @param query
	 * @param is_backurl 是否改用备用地址
	 * @return
	 */
	public static OrderRspEvent doPostEvent(OrderReqEvent query,  boolean is_backurl) {
		OrderRspEvent registerRspEvent = null;
		// A new client is built for each call, and the finally block shuts down its connection
		// manager, so no connection outlives the call.
		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		BufferedInputStream bis = null;
		String urlStr = "";
		try {
			try{
				// Plain concatenation with no separator: a server address ending in a slash plus
				// the action "save.do" gives ".../save.do", and an empty action posts to the
				// server address itself.
				urlStr = String.format("%s%s",Global.getLoginServerUrl(), query.getCmdAction());
				if(is_backurl){
					Context context = ExmobiApp.getInstance().getApplicationContext();
					// OrderHttpThread passes true only when retrying after an unknown-host
					// failure, and NetworkUtil.getBackNewurl then rewrites the URL.
					urlStr = NetworkUtil.getBackNewurl(context, urlStr);
				}
				HttpPost postMethod = new HttpPost(urlStr);
				Log.e("订单上报接口通信地址="+urlStr);
	        	// The session cookie is sent only when one is stored and non-empty; it holds the
	        	// value merged from earlier successful replies.
	        	if(null != Global.getGlobal().cusloginCookie_){
	    			if (Global.getGlobal().cusloginCookie_.length() > 0){
		        		postMethod.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
	    			}
	        	}
	        	String userid = CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext());
	        	postMethod.addHeader("User-Agent", "waiqin_android_"+userid);
	            postMethod.addHeader("Accept-Encoding", "gzip");
				// Request-specific headers are added after the defaults, and addHeader appends
				// rather than replaces, so a User-Agent key here yields a second header.
				HashMap<String, String> hm = query.getHeadHashMap();
				if(hm != null){
					Iterator<Map.Entry<String, String>> iter = hm.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey();
						String val = entry.getValue();
		            	postMethod.addHeader(key, val);
					}
				}
				// The body is form-style text of key=value pairs joined by '&', each value
				// percent-encoded as a UTF-8 form. For example, {a=1, b=null} becomes "a=1&b=",
				// with pair order following HashMap iteration. An empty map sends an empty body.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				{
					HashMap<String, String> hashmap = query.getCmdHashMap();
					
					boolean prefixAnd;
					Iterator<Map.Entry<String, String>> iter = hashmap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey();
						String val = entry.getValue();
						// Null values become empty strings, but keys are written without encoding,
						// so a key must already be form-safe.
						if (val == null || val.length() == 0){
							val = "";
						}
						bos.write(key.getBytes("UTF-8"));
			        	bos.write('=');
			            bos.write(URLEncoder.encode(val, "UTF-8").getBytes("UTF-8"));
			            // The '&' goes only between pairs, never after the last one.
			            prefixAnd = iter.hasNext();
			            if (prefixAnd) bos.write('&');
					}
					
				}
				
	            ByteArrayEntity reqEntity = new ByteArrayEntity(bos.toByteArray());
	            postMethod.setEntity(reqEntity);
	            // With no cookie store the client keeps no cookies itself; the session travels
	            // only through the shared cusloginCookie_ field.
	            httpclient.setCookieStore(null);
	            HttpResponse rsp = httpclient.execute(postMethod);
	            final int statusCode = rsp.getStatusLine().getStatusCode();
	            // Only 200 counts as success; any other status, including other 2xx codes, is
	            // logged, reported and returned as an invalid event.
	            if (HttpStatus.SC_OK == statusCode) {
	            	String cookie = null;
					HashMap<String, String> headList = Utils.getHttpReponseHead(rsp);
					cookie = headList.get("Set-Cookie");
					// The merge happens before the body is read, so a reply that later fails to
					// decode or parse still updates the shared cookie.
					Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(Global.getGlobal().cusloginCookie_, cookie);
					
					String content_encoding = headList.get(HTTP.CONTENT_ENCODING);
					
					bos = new ByteArrayOutputStream(1024);
					rsp.getEntity().writeTo(bos);
					
					byte[] sertxt = null;
					// Decoding happens only when Content-Encoding is exactly "gzip"; any other
					// value passes the bytes through unchanged.
					if(content_encoding != null && content_encoding.equals("gzip")){
						sertxt = DailyUtils.gzipDecode(bos.toByteArray());
					}else{
						sertxt = bos.toByteArray();
					}
					
					if(sertxt == null){
						// 解码失败时返回的响应不设置cmdTag
						OrderRspEvent invalidRspEvent = buildRspEvent(query);
						invalidRspEvent.setisValid(false);
						return invalidRspEvent;
					}
					// The body is always read as UTF-8, whatever charset the server declares.
					String json_str = new String(sertxt,"UTF-8");
					Log.i(json_str);
					
					registerRspEvent = buildRspEvent(query);
		            // Validity comes from the subclass parser, because the base OrderRspEvent
		            // parser returns false.
		            boolean result = registerRspEvent.parserResponse(json_str);
		            registerRspEvent.setisValid(result);
		            return registerRspEvent;
				}else{
		        	Log.debugMessage("订单上报接口通信状态码错误="+statusCode+" cmdtype:" + query.getCmdType() );
		        	
		    		//统计上报接口通信状态码错误
		    		MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(),"loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())
		    								+"  url="+urlStr+"  订单上报接口通信状态码错误="+statusCode);
		    		
		    		registerRspEvent = buildRspEvent(query);
		            registerRspEvent.setisValid(false);
		            return registerRspEvent;
				}
			} 
			catch (SocketTimeoutException e) {
				// SocketTimeoutException and UnknownHostException are IOException subclasses, so
				// these handlers must come before the IOException one; each returns an invalid
				// event instead of throwing.
				Log.debugMessage("订单上报接口通信超时错误="+e.getMessage()+" cmdtype:" + query.getCmdType() );
				
	    		//统计上报接口通信超时错误
	    		MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(),"loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())
	    								+"  url="+urlStr+"  订单上报接口通信超时错误="+e.getMessage());
	    		
	    		registerRspEvent = buildRspEvent(query);
				registerRspEvent.setisValid(false);
				return registerRspEvent;
			}
			catch (UnknownHostException e) {
				
	        	Log.debugMessage("订单上报接口通信位置域名错误="+e.getMessage()+" cmdtype:" + query.getCmdType() );
								
				//统计上报接口通信位置域名错误
	    		MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(),"loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())
	    								+"  url="+urlStr+"  订单上报接口通信位置域名错误="+e.getMessage());
	    		
				registerRspEvent = buildRspEvent(query);
				registerRspEvent.setisValid(false);
				// Only this path sets the flag, and the flag makes OrderHttpThread retry against
				// the backup address.
				registerRspEvent.isUnknownHost = true;
				return registerRspEvent;
			}
			catch (IOException e) {
				
				Log.debugMessage("订单上报接口通信IO错误="+e.getMessage()+" cmdtype:" + query.getCmdType() );
								
				//统计上报接口通信IO错误
	    		MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(),"loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())
	    								+"  url="+urlStr+"  订单上报接口通信IO错误="+e.getMessage());
	    		
				registerRspEvent = buildRspEvent(query);
				registerRspEvent.setisValid(false);
				return registerRspEvent;
			}
			catch (Exception e) {
	        	// Catches any other exception, such as the IllegalArgumentException HttpPost
	        	// throws for a malformed URL.
	        	Log.debugMessage("订单上报接口通信异常="+e.getMessage()+" cmdtype:" + query.getCmdType() );
	        	
	        	//统计上报接口通信异常
	    		MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(),"loginuserId:"+ CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())
	    								+"  url="+urlStr+"  订单上报接口通信异常="+e.getMessage());
	    		
	        	registerRspEvent = buildRspEvent(query);
		        registerRspEvent.setisValid(false);
		        
		        return registerRspEvent;
			}
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
			// Removing the proxy parameter and shutting down the connection manager release this
			// call's client.
			httpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			httpclient.getConnectionManager().shutdown();
			// This runs after the return value is evaluated, but it changes the same object, so
			// the caller sees the tag.
			if(registerRspEvent != null) {
				registerRspEvent.setCmdTag(query.getCmdTag());
			}
		}
	}
	

	/**
	 * Maps the request's cmdType to its response class and casts the request to its paired
	 * subclass to carry over data such as the product type, product or ids. A request whose class
	 * does not match its type throws ClassCastException, and an unlisted type returns null.
	 */
	public static OrderRspEvent buildRspEvent(OrderReqEvent event) {
		OrderRspEvent rspEvent = null;
		switch (event.getCmdType()) {
		case OrderReqEvent.ORDER_REQ_GET_PRODUCTTYPE:
			rspEvent = new OrderRspGetProductTypeEvt(((OrderReqGetProductTypeEvt) event).productType);
			break;
		case OrderReqEvent.ORDER_REQ_GET_ORDERS:
			rspEvent = new OrderRspGetOrders();
			break;
		case OrderReqEvent.ORDER_REQ_GET_PRODUCTS:
			rspEvent = new OrderRspGetProducts();
			((OrderRspGetProducts)rspEvent).setCamera(((OrderReqGetProducts)event).isCamera());
			break;
		case OrderReqEvent.ORDER_REQ_GET_CATALOGPRODUCTS:
			rspEvent = new OrderRspGetCatalogProducts();
			break;
		case OrderReqEvent.ORDER_REQ_GET_LATELYPRODUCTS:
			rspEvent = new OrderRspGetLatelyProducts();
			break;
		case OrderReqEvent.ORDER_REQ_ADD_COLLECT_PRODUCTS:
			rspEvent = new OrderRspAddCollectionProduct(((OrderReqAddCollectionProduct)event).mProduct);
			break;
		case OrderReqEvent.ORDER_REQ_DEL_COLLECT_PRODUCTS:
			rspEvent = new OrderRspDelCollectionProduct(((OrderReqDelCollectionProduct)event).mProductIds);
			break;
		case OrderReqEvent.ORDER_REQ_SAVE_ORDER:
			rspEvent = new OrderRspSaveOrder();
			break;
		case OrderReqEvent.ORDER_REQ_CONFIRM_ORDER:
			rspEvent = new OrderRspConfirmOrder();
			break;
		case OrderReqEvent.ORDER_REQ_CANCLE_ORDER:
			rspEvent = new OrderRspCancleOrder();
			break;
		case OrderReqEvent.ORDER_REQ_GET_ORDER_SECURITYS:
			rspEvent = new OrderRspGetOrderSecuritys();
			break;
		case OrderReqEvent.ORDER_REQ_GET_ORDER_PARAMS:
			rspEvent = new OrderRspGetOrderParams();
			break;
		}
		return rspEvent;
	}

}
