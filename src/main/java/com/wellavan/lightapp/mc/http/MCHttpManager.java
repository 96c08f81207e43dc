/*
 * Sends one request event to the login server as a form-encoded HTTP POST and turns the reply into
 * a typed response event. doPostEvent builds the URL and headers and posts the body. On status 200
 * it merges the returned cookies back into the global cookie string, un-gzips the body if needed,
 * and passes the UTF-8 text to the response event's parserResponse. buildRspEvent chooses the
 * response class from the request's command type. Timeouts come from one static parameter set,
 * while each call creates and shuts down its own client. A failure yields a response marked
 * invalid, and a failed host lookup also sets isUnknownHost so the caller can retry through a
 * backup URL.
 */
package com.wellavan.lightapp.mc.http;

import android.content.Context;
import android.os.Handler;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wellavan.lightapp.mc.http.event.MCRspGetAllDataEvt;
import com.wellavan.lightapp.mc.http.event.MCRspGetOneDataEvt;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MCHttpManager {
	
	/**
	 * Every client created in doPostEvent is built from this one parameter object, so the timeouts
	 * set below apply to every request.
	 */
	private static HttpParams params = new BasicHttpParams(); 
	/**
	 * Value in milliseconds. It is copied into params only once, in the static block, so assigning
	 * it later does not change the timeout that clients use.
	 */
	public static int CONNECTION_TIMEOUT = 5000; 
	public static int SO_TIMEOUT = 20000;
	/**
	 * Runs once at class load, before any client is created from params.
	 */
	static 
	{ 
		//设置连接超时
	    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
	    //设置Socket超时
	    HttpConnectionParams.setSoTimeout(params,SO_TIMEOUT); 
	    HttpConnectionParams.setSocketBufferSize(params, 8192); 
	    
	} 
	/**
	 * The class has only static members, so it is never instantiated.
	 */
	private MCHttpManager()
	{
	}
	
	/**
	 * The returned event's validity flag carries success or failure, and any exception caught
	 * below becomes an invalid event. Passing isUnknownHost as true makes the call use the backup
	 * URL from NetworkUtil instead of the login server URL.
	 */
	public static MCRspEvent doPostEvent(MCReqEvent reqEvent,boolean isUnknownHost,Handler mHandler){
		DefaultHttpClient postClient = new DefaultHttpClient(params);
		BufferedInputStream bis = null ; 
		
		MCRspEvent rspEvent = null;
        String url="";
        try{
			HttpPost httpPost = null;
			 // The server URL and the action are joined with no separator, so one of them must
			 // supply the slash between them.
			 url = String.format("%s%s",Global.getLoginServerUrl(),reqEvent.getCmdAction());
			if(isUnknownHost){
    			Context context = ExmobiApp.getInstance().getApplicationContext();
    			url = NetworkUtil.getBackNewurl(context,url);
    		}
			httpPost = new HttpPost(url); 	
			
			 Log.e("企业管理舱接口通信地址="+url);
			 // Cookies saved from earlier 200 responses are sent only when the stored string is
			 // non-empty.
			 if(Global.getGlobal().cusloginCookie_!=null&&Global.getGlobal().cusloginCookie_.length()>0){
				 httpPost.addHeader("Cookie", Global.getGlobal().cusloginCookie_);		
			 }
			 String userid= CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext());
			httpPost.addHeader("User-Agent","waiqin_android_"+userid);
			// The Content-Encoding check after the response relies on this header to decide
			// whether the body must be un-gzipped.
			httpPost.addHeader("Accept-Encoding", "gzip");
			
			// Request-specific headers are added after the defaults. addHeader appends, so a key
			// such as User-Agent here is sent twice rather than replacing the default.
			HashMap<String, String> hm = reqEvent.getHeadHashMap();
        	if (hm != null) {
                Iterator<Map.Entry<String, String>> iter = hm.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    httpPost.addHeader(key, val);
                } 
            }
			 
			// The body is key=value pairs joined by '&', each value percent-encoded as a UTF-8
			// form. Pair order follows HashMap iteration. A null value becomes empty,
			// so {a:"1", b:null} gives "a=1&b=" or "b=&a=1".
			ByteArrayOutputStream reqbos= new ByteArrayOutputStream();
			HashMap<String,String>cmdhashmap = reqEvent.getCmdHashMap();
			Iterator<Map.Entry<String, String>> iter = cmdhashmap.entrySet()
			        .iterator();
			while (iter.hasNext()) {
			        Map.Entry<String, String> entry = iter
			                .next();
			        String key_req = entry.getKey();

			        String val_req = entry.getValue();
			        // A null value is turned into an empty string so that URLEncoder.encode never
			        // receives null.
			        if(val_req==null||val_req.length()==0)
			        	val_req="";
					// Keys are written as raw UTF-8 bytes; unlike the values, they are not
					// percent-encoded.
					reqbos.write(key_req.getBytes("UTF-8"));
					reqbos.write('=');				
					reqbos.write(URLEncoder.encode(val_req, "UTF-8").getBytes("UTF-8"));
			        if (iter.hasNext()) {
			                reqbos.write('&');
			        }
			}
			ByteArrayEntity reqEntity = new ByteArrayEntity(reqbos.toByteArray());
			httpPost.setEntity(reqEntity);		
        	// With no cookie store the client neither adds nor records cookies itself, so the
        	// session cookie travels only through the explicit Cookie header and the global field.
        	postClient.setCookieStore(null);
			HttpResponse response = postClient.execute(httpPost);
			int statuscode = response.getStatusLine().getStatusCode();		
			// Only exactly 200 counts as a reply. Any other code, such as 204 or 500, is logged,
			// reported to analytics and returned as invalid.
			if (statuscode == 200) {
				HashMap<String, String> rspheaders=Utils.getHttpReponseHead(response);
				
				// The merged cookie string is written back to the global field, so the next
				// request from any caller sends it.
				String cookiestr=rspheaders.get("Set-Cookie");
				//保存cookie
				Global.getGlobal().cusloginCookie_= Utils.getMultCookie(Global.getGlobal().cusloginCookie_,cookiestr);
				String gzip= rspheaders.get("Content-Encoding");
				
				
				ByteArrayOutputStream bos=new ByteArrayOutputStream(1024);
				response.getEntity().writeTo(bos);
				byte[] strresult = null;
				
				// Only the exact value "gzip" triggers decoding; any other encoding, or none, uses
				// the raw bytes.
				if (gzip != null && gzip.equals("gzip")) {
					strresult = DailyUtils.gzipDecode(bos.toByteArray());
				} else
					strresult = bos.toByteArray();
				
				// If decoding returns null, the method returns an invalid event early; the finally
				// block still shuts the client down, and the tag is set here because the shared
				// tag step at the end is skipped.
				if(strresult==null)
				{
					rspEvent =  buildRspEvent(reqEvent); 
					rspEvent.setisValid(false);
					rspEvent.setCmdTag(reqEvent.getCmdTag());
					return rspEvent;
				}
				String strofjsn =new String(strresult,"UTF-8");
			
			com.welmerex.gaea.client.util.Log.i(strofjsn);
			
					rspEvent =  buildRspEvent(reqEvent); 
					// Validity comes from the parse result. The base MCRspEvent.parserResponse
					// returns false, so only a response class that overrides it can produce a
					// valid result.
					boolean isSuccess = rspEvent.parserResponse(strofjsn);
					rspEvent.setisValid(isSuccess);
					
			}else{ 
				Log.debugMessage("企业管理舱接口通信状态码错误="+statuscode+" cmdtype:"+reqEvent.getCmdType());
				MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url+"  企业管理舱接口通信状态码错误="+statuscode);
				rspEvent = buildRspEvent(reqEvent); 
				rspEvent.setisValid(false);
			} 	 
		}catch(SocketTimeoutException e){
			Log.debugMessage("企业管理舱接口通信超时错误="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url+"  企业管理舱接口通信超时错误="+e.getMessage());
			rspEvent = buildRspEvent(reqEvent); 
			rspEvent.setisValid(false);
		}catch(UnknownHostException e){
			Log.debugMessage("企业管理舱接口通信位置域名错误="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url+"  企业管理舱接口通信位置域名错误="+e.getMessage());
			rspEvent = buildRspEvent(reqEvent); 
			rspEvent.setisValid(false);
			// MCHttpThread passes this flag to its second attempt, which then uses the backup URL.
			rspEvent.isUnknownHost = true;
		}
		catch(IOException e){ 
			Log.debugMessage("企业管理舱接口通信IO错误="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url+"  企业管理舱接口通信IO错误="+e.getMessage());
			rspEvent = buildRspEvent(reqEvent); 
			rspEvent.setisValid(false);
		}
		catch(Exception e){ 
			Log.debugMessage("企业管理舱接口通信异常="+e.getMessage()+" cmdtype:"+reqEvent.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())+"  url="+url+"  企业管理舱接口通信异常="+e.getMessage());
			rspEvent = buildRspEvent(reqEvent); 
			rspEvent.setisValid(false);
		}finally{
			if (bis != null){
				  try{bis.close();}catch(Exception ee){}
		    }
			//移除http proxy
			postClient.getParams().removeParameter("http.route.default-proxy");
			// Each call owns its client, so shutting its connection manager down here releases the
			// connection and nothing is reused between calls.
			postClient.getConnectionManager().shutdown();
		} 
		// The caller's tag is copied back so the receiver can match this response to the request
		// that produced it.
		rspEvent.setCmdTag(reqEvent.getCmdTag());
		return rspEvent;
	}
	
	/**
	 * Maps MC_REQ_GETALLDATA and MC_REQ_GETONEDATA to their response classes; any other command
	 * type gives null.
	 */
	public static MCRspEvent buildRspEvent(MCReqEvent reqEvent){
		MCRspEvent rspEvent = null;
		switch(reqEvent.getCmdType()){
		case MCReqEvent.MC_REQ_GETALLDATA:
			rspEvent = new MCRspGetAllDataEvt();
			break;
		case MCReqEvent.MC_REQ_GETONEDATA:
			rspEvent = new MCRspGetOneDataEvt();
			break;
		default:
			break;
		}
		return rspEvent;
	}
}
