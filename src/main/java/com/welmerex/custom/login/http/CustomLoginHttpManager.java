/*
 * Sends the custom-login module's request events over Apache HttpClient and turns every HTTP
 * outcome into a matching response event. doPostEvent chooses GET or POST from the request's
 * command type. It builds headers from a cookie string kept on Global plus the event's own header
 * map, and builds a body as raw file bytes, a multipart image or key=value pairs. It then either
 * saves the reply to a file or decodes it to a UTF-8 string, and hands that to the event made by
 * buildRspEvent. Each 200 reply merges its Set-Cookie into that shared Global string, so a cookie
 * set by one call is sent on later calls. getImageFromUrl is a separate GET-to-file helper that
 * reports success as a boolean.
 */
package com.welmerex.custom.login.http;

import android.content.Context;

import com.welmerex.custom.login.http.event.ReqCacheGetdataEvt;
import com.welmerex.custom.login.http.event.ReqRegisterEvt;
import com.welmerex.custom.login.http.event.ReqUploadLogEvt;
import com.welmerex.custom.login.http.event.ReqWifiDownClientEvt;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordToAdminEvt;
import com.welmerex.custom.login.http.event.RspGetCustomAdviceEvt;
import com.welmerex.custom.login.http.event.RspGetCustomLoginEvt;
import com.welmerex.custom.login.http.event.RspGetCustomMyDataModifyEvt;
import com.welmerex.custom.login.http.event.RspGetCustomRegisterInfoEvt;
import com.welmerex.custom.login.http.event.RspGetCustomUpdateFaceEvt;
import com.welmerex.custom.login.http.event.RspGetCustomValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspMobileBindEvt;
import com.welmerex.custom.login.http.event.RspMobileUnBindEvt;
import com.welmerex.custom.login.http.event.RspRegisterEvt;
import com.welmerex.custom.login.http.event.RspResetPasswordEvt;
import com.welmerex.custom.login.http.event.RspSendMenuIdEvt;
import com.welmerex.custom.login.http.event.RspSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspUpdatePwdEvt;
import com.welmerex.custom.login.http.event.RspUpdateStatusEvt;
import com.welmerex.custom.login.http.event.RspUploadLogEvt;
import com.welmerex.custom.login.http.event.RspUploadSoftEvt;
import com.welmerex.custom.login.http.event.RspWifiDownClientEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomLoginHttpManager {
	
	/**
	 * Shared connection settings. doPostEvent works on a copy so its per-call read-timeout change
	 * stays local, while getImageFromUrl passes this object itself.
	 */
	private static HttpParams params = new BasicHttpParams();
    /**
     * Timeouts are in milliseconds: 5 s to connect, 20 s to read, and 40 s to read for command
     * type 10.
     */
    public static int CONNECTION_TIMEOUT = 5000;
    public static int SO_TIMEOUT = 20000;
    public static int REGISTER_SO_TIMEOUT=40000;
    
    static {
        // Runs once at class load, so a later change to CONNECTION_TIMEOUT has no effect.
        // SO_TIMEOUT and REGISTER_SO_TIMEOUT are read again on each doPostEvent call.
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
    }

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private CustomLoginHttpManager() {}
	
    /**
	 * 提交cust模块请求并等待响应
	 * 提交输入输出流为byte[]数据
	 * 
	 * @param event
	 *            请求event对象
	 * @return 响应的event对象
	 */
    public static RspCustomLoginEvent doPostEvent(ReqCustomLoginEvent event, boolean isUnknownHost){
    	// A new client is made for each call and torn down in the finally block, so no connections
    	// or state carry over between calls.
    	DefaultHttpClient httpClient = new DefaultHttpClient(params.copy());
    	// register info request gets a longer read timeout
    	if(event.getCmdType() == 10){
	    	httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT,
					REGISTER_SO_TIMEOUT);										
    	} else {
	    	// Setting the value explicitly means a runtime change to SO_TIMEOUT applies to the
	    	// next call.
	    	httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT,
					SO_TIMEOUT);
    	}
        RspCustomLoginEvent rspEvent = null;
        BufferedInputStream bis = null;
        
        HttpPost httpPost ;
        HttpGet getMethod;
        // Both URLs start empty. On the GET paths (types 20 and 22) postUrl stays empty, so error
        // reports for those commands log an empty url.
        String postUrl = "";
        String getUrl = "";
        
        try {       	
        	Context context = ExmobiApp.getInstance().getApplicationContext();
        	// The user id goes into the User-Agent header and, for type 19, into the cache
        	// directory path.
        	String userid = CustomLoginGlobal.getGlobal().getLoginUserId(context);
            
            HttpResponse response = null;
            // wifi client download
            if (event.getCmdType() == 20) {
            	// The download URL is used exactly as the event gives it, with no base URL, cookie
            	// or extra headers added.
            	getUrl = ((ReqWifiDownClientEvt)event).mWifiDownUrl;           	
            	com.welmerex.gaea.client.util.Log.e("cuslogin接口apk下载地址="+getUrl);
            	getMethod = new HttpGet(getUrl);
            	// Clearing the cookie store leaves the client with no cookie handling of its own,
            	// so cookies travel only in the explicit Cookie header.
            	httpClient.setCookieStore(null);
                response = httpClient.execute(getMethod);
			}
            // register
            else if (event.getCmdType() == 22) {
            	getUrl = ((ReqRegisterEvt)event).getGetUrl();           	
            	// The event supplies a relative path that is appended to the login server base
            	// URL. The saved cookie and a gzip Accept-Encoding are sent, and a gzipped reply
            	// is decoded further down.
            	getUrl =Global.getLoginServerUrl()+getUrl;
            	com.welmerex.gaea.client.util.Log.e("cuslogin  注册URL="+getUrl);
            	getMethod = new HttpGet(getUrl);
            	if(Global.getGlobal().cusloginCookie_ != null && Global.getGlobal().cusloginCookie_.length() > 0){
            		getMethod.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
            	}
            	getMethod.addHeader("Content-Type", "application/x-www-form-urlencoded");
            	getMethod.addHeader("User-Agent", "waiqin_android_"+userid);    	
	            getMethod.addHeader("Accept-Encoding", "gzip");
                response = httpClient.execute(getMethod);
			}
			else {
				
				// image upload
				if (event.getCmdType() == 7) {
					// Image uploads go to the separate image-upload base URL and never switch to
					// the backup address.
					postUrl = String.format("%s%s", CustomLoginGlobal.getGlobal()
							.getImageUploadUrl(context), event.getCmdAction());
				} else {
					postUrl = String.format("%s%s", Global.getLoginServerUrl(),
						event.getCmdAction());

					if(isUnknownHost){
					 // retry through the backup address after an unknown-host failure
					 postUrl = NetworkUtil.getBackNewurl(context,postUrl);				
					}
			}
            
                // Each POST gets the stored cookie, the User-Agent and the gzip header, then the
                // event's own headers. addHeader appends, so an event header with a name already
                // used adds a second header and does not replace the first.
                httpPost = new HttpPost(postUrl);    
    	        com.welmerex.gaea.client.util.Log.e("cuslogin接口通信地址="+postUrl);         
			if(Global.getGlobal().cusloginCookie_ != null && Global.getGlobal().cusloginCookie_.length() > 0){
				httpPost.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
			}
	        httpPost.addHeader("User-Agent", "waiqin_android_"+userid);    	
	        httpPost.addHeader("Accept-Encoding", "gzip");		
	        HashMap<String,String> headHashMap = event.getHeadHashMap();
			if(headHashMap != null){		     
	        	Iterator<Map.Entry<String, String>> iter = headHashMap.entrySet().iterator();      	
	            while (iter.hasNext()) {            	
					Map.Entry<String, String> entry = iter.next();
					String strKey = entry.getKey();
					String strVal = entry.getValue(); 					
					httpPost.addHeader(strKey, strVal);
		        }
			}
     
        //构造POST数据
            // log upload
            if (event.getCmdType() == 5) {
				ByteArrayOutputStream byteStream = null;
            	FileInputStream fis = null;
				try {
					String srcpath = ((ReqUploadLogEvt) event).locPath;
					byteStream = new ByteArrayOutputStream();
					fis = new FileInputStream(new File(srcpath));
					if (fis != null) {
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = fis.read(buf)) != -1) {
							byteStream.write(buf, 0, len);
						}
						byteStream.flush();
						ByteArrayEntity reqEntity = new ByteArrayEntity(
								byteStream.toByteArray());

						httpPost.setEntity(reqEntity);
					}
				} finally {
					// Both streams are closed even if reading fails partway, and the exception
					// still propagates to the outer handlers.
					if (byteStream != null) {
						byteStream.close();
					}
					if (fis != null) {
						fis.close();
					}
				}
			} else if (event.getCmdType() == 7) {
				// For File parameters
				
				// 设置编码
				Charset consume = Charset.forName("UTF-8");
				// HttpMultipartMode:模式。包括BROWSER_COMPATIBLE，RFC6532，STRICT三种。此处选择BROWSER_COMPATIBLE。
				// The /multipart/form-data/ media type is intended for use with
				// PUT or POST methods only.

				// 构造MultipartEntity对象，包含3个参数
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, consume);

				// Only the entry keyed "imgUpload" becomes a part, and HashMap keys are unique, so
				// at most one image is sent. It goes as image/jpeg with the path as its filename.
				// A null map throws and ends up as code 1004.
				HashMap<String, String> fileHashMap = event.getFileHashMap();
				Iterator<Map.Entry<String, String>> iter = fileHashMap.entrySet()
						.iterator();
				String formParaName = null;
				String filePath = null;
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					// 是form表单的参数名，和服务器接收对应，同时在上传到服务器处也是对应HTML元素的name值
					formParaName = entry.getKey();
					filePath = entry.getValue();
					if ("imgUpload".equals(formParaName)) {
						FileInputStream fileInputStream = new FileInputStream(
								filePath);
						// Kept in the outer variable because the multipart body streams from it
						// during execute; the outer finally closes it.
						bis = new BufferedInputStream(fileInputStream);

						// 构造ContentBody
						InputStreamBody bin = new InputStreamBody(bis,
								"image/jpeg", filePath);
						// 向MultipartEntity添加 ContentBody
						multipartEntity.addPart(formParaName, bin);
					}
				}

				httpPost.setEntity(multipartEntity);

			} else {
				// Builds a form body of key=value pairs joined by '&' in HashMap iteration order,
				// written as raw UTF-8 bytes without percent-encoding. A null value becomes empty,
				// so {a:"1", b:null} gives "a=1&b=" or "b=&a=1".
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

				HashMap<String, String> cmdHashMap = event.getCmdHashMap();
				Iterator<Map.Entry<String, String>> iter = cmdHashMap
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String strKey = entry.getKey();
					String strVal = entry.getValue();
					if (strVal == null || strVal.length() == 0) {
						strVal = "";
					}
					byteStream.write(strKey.getBytes("UTF-8"));
					byteStream.write('='); // =
					byteStream.write(strVal.getBytes("UTF-8"));
					// The separator is written only when another pair follows, so the body never
					// ends with '&'.
					if (iter.hasNext()) {
						byteStream.write('&');
					}
				}

				ByteArrayEntity reqEntity = new ByteArrayEntity(
						byteStream.toByteArray());

				httpPost.setEntity(reqEntity);
			}
            
            	httpClient.setCookieStore(null);
                // Every path other than the two GETs reaches this single execute.
                response = httpClient.execute(httpPost);
			}
            
            // Only 200 counts as success; any other status goes to the error branch below with
            // that status as netErrorCode.
            int statuscode = response.getStatusLine().getStatusCode();           
            if (statuscode == HttpStatus.SC_OK) {   
            	 HashMap<String,String> rsphearders = Utils.getHttpReponseHead(response);
                 //获取cookie信息
                 String cookievalue = rsphearders.get("Set-Cookie");
                 // Merges any Set-Cookie value into the stored cookie string before the body is
                 // handled, so later requests carry it even if parsing of this reply fails.
                 Global.getGlobal().cusloginCookie_  = Utils.getMultCookie(Global.getGlobal().cusloginCookie_,cookievalue);
                 
                 // Content-Encoding decides gzip handling for type 19 and the generic branch. Type
                 // 20 writes the body exactly as received.
                 String encoding = rsphearders.get("Content-Encoding");
                 
                // cache data download
                if (event.getCmdType() == 19) {
                	 // Saves the reply under a per-user offline directory as cachedata plus the
                	 // request position, overwriting any earlier file. Position 3 gives
                	 // ".../data/offline/<userid>/cachedata3". The response event then parses from
                	 // that file path rather than from the body text.
                	 String FileRootPath = Global.getGlobal().getFileRootPath()+"data/offline/"+userid+"/";
                     File rootDir = new File(FileRootPath);
                     if (!rootDir.exists()) {
                         rootDir.mkdirs();
                     }
                     
                     int position = ((ReqCacheGetdataEvt) event).mPosition;
                     String downpath = FileRootPath + "cachedata" + position;
                     if(encoding != null && encoding.equals("gzip")){
     					InputStream is = response.getEntity().getContent();  
     					GZIPInputStream gzis = null;
     					FileOutputStream fos = null;
     					try {
     					// Decompresses while copying to disk in 4 KB chunks. The finally block
     					// closes all streams even if the copy fails.
     					gzis = new GZIPInputStream(is);
     					fos = new FileOutputStream(new File(downpath), false);  
     			        byte[] buffer = new byte[4096];  
     			        int count = 0;  
     			        while ((count = gzis.read(buffer)) != -1) {  
     			            fos.write(buffer, 0, count);  
     			        }  
     					} finally {
     			        if (gzis != null) gzis.close();
     			        if (fos != null) fos.close();
     			        is.close();
     					}
     				}else{
     					InputStream is = response.getEntity().getContent();  
     					FileOutputStream fos = null;
     					try {
     					fos = new FileOutputStream(new File(downpath),false);  
     			        byte[] buffer = new byte[4096];  
     			        int count = 0;  
     			        while ((count = is.read(buffer)) != -1){
     			            fos.write(buffer, 0, count);  
     			        }        
     					} finally {
     			        if (fos != null) fos.close();
     			        is.close();
     					}
     				}
     				
     				rspEvent = buildRspEvent(event);
             		boolean isbuild = rspEvent.parserResponse(downpath);
             		rspEvent.setisValid(isbuild);
				}
                // wifi client download
                else if (event.getCmdType() == 20) {
					// The package is saved under the SD root in data/cuslogindown. It is named by
					// the MD5 of its download URL plus ".zip", so downloading the same URL again
					// overwrites the same file.
					String downpath = Global.getGlobal().getSdFileRootPath()
							+ "data/cuslogindown/";
                	File rootDir = new File(downpath);
					if (!rootDir.exists()) {
						rootDir.mkdirs();
					}
					downpath = downpath + Utils.md5(getUrl) + ".zip";
					InputStream is = response.getEntity().getContent();
					FileOutputStream fos = null;
					try {
					fos = new FileOutputStream(
							new File(downpath), false);
					byte[] buffer = new byte[4096];
					int count = 0;
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
					} finally {
					if (fos != null) fos.close();
					is.close();
					}
					rspEvent = buildRspEvent(event);
					boolean isbuild = rspEvent.parserResponse(downpath);
					rspEvent.setisValid(isbuild);
				}
                else
                {
                	// Buffers the whole body in memory and gunzips it when the header says gzip.
                	ByteArrayOutputStream byteStream = new ByteArrayOutputStream(1024);

                	response.getEntity().writeTo(byteStream);
                	byte[] strByte;
                	if(encoding != null && encoding.equals("gzip"))
        			{
						strByte = DailyUtils.gzipDecode(byteStream.toByteArray());
        			}else strByte = byteStream.toByteArray();
                	// Returns here; the cmd tag is copied onto the response before returning.
                	if(strByte==null){
                		rspEvent = buildRspEvent(event);
    	        		rspEvent.setisValid(false);
    	        		rspEvent.setCmdTag(event.getCmdTag());
    	        		return rspEvent;
                	}else
	                {
                	// The body is decoded as UTF-8 whatever charset the server declares.
                	String rspStr = new String(strByte, "UTF-8");
	            	rspEvent = buildRspEvent(event);
	            	boolean isbuild = rspEvent.parserResponse(rspStr);
	            	if(!isbuild)
	            		rspEvent.netErrorCode = 1005;
	            	rspEvent.setisValid(isbuild);
	                }
                }
                
        	} else{
        		// A non-200 reply is logged and sent to the analytics error report with the user
        		// id and post URL. The response carries the raw status, for example 404.
        		Log.debugMessage("cuslogin接口通信状态码错误="+statuscode+" cmdtype:"+event.getCmdType());
        		MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) +
        				"  url="+postUrl +"  cuslogin接口通信状态码错误="+statuscode);
        		rspEvent = buildRspEvent(event);
        		rspEvent.setisValid(false);
        		rspEvent.netErrorCode = statuscode;
            }
         
        } catch (SocketTimeoutException e) {
        	// SocketTimeoutException and UnknownHostException both extend IOException, so they
        	// must be caught before it to keep their own codes: timeout 1002, unknown host 1001,
        	// other I/O 1003, anything else 1004.
        	Log.debugMessage("cuslogin接口通信超时错误="+e.getMessage()+" cmdtype:"+event.getCmdType());
        	MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) +
    				"  url="+postUrl +"  cuslogin接口通信超时错误="+e.getMessage());
        	// full stack trace only for login requests
        	if (event.getCmdType() == 1) {
        		StringWriter sw = new StringWriter();
        		PrintWriter pw = new PrintWriter(sw);
        		e.printStackTrace(pw);
        		Log.debugMessage("cuslogin SocketTimeoutException :"+sw.toString());
			}
        	rspEvent = buildRspEvent(event);
    		rspEvent.setisValid(false);
    		rspEvent.netErrorCode = 1002;
		} catch (UnknownHostException e) {
			Log.debugMessage("cuslogin接口通信位置域名错误="+e.getMessage()+" cmdtype:"+event.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) +
    				"  url="+postUrl +"  cuslogin接口通信位置域名错误="+e.getMessage());	
			if (event.getCmdType() == 1) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Log.debugMessage("cuslogin UnknownHostException :"+sw.toString());
			}
            
            rspEvent = buildRspEvent(event);
    		rspEvent.setisValid(false);
    		rspEvent.netErrorCode = 1001;
    		// Flags this failure as a DNS error; passing true back as isUnknownHost switches the
    		// next call to the backup address from NetworkUtil.
    		rspEvent.isUnknownHost = true;
		} catch (IOException e) {
			Log.debugMessage("cuslogin接口通信IO错误="+e.getMessage()+" cmdtype:"+event.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) +
    				"  url="+postUrl +"  cuslogin接口通信IO错误="+e.getMessage());
			if (event.getCmdType() == 1) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Log.debugMessage("cuslogin IOException :"+sw.toString());
			}
            
            rspEvent = buildRspEvent(event);
    		rspEvent.setisValid(false);
    		rspEvent.netErrorCode = 1003;
		} catch (Exception e) {	
			Log.debugMessage("cuslogin接口通信异常="+e.getMessage()+" cmdtype:"+event.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), "loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext()) +
    				"  url="+postUrl +"  cuslogin接口通信异常="+e.getMessage());	
			if (event.getCmdType() == 1) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Log.debugMessage("cuslogin Exception :"+sw.toString());
			}			
			
			rspEvent = buildRspEvent(event);
    		rspEvent.setisValid(false);
    		rspEvent.netErrorCode = 1004;	
		} finally {
			// bis is set only by the multipart upload path; a close failure is ignored so it
			// cannot hide the result.
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
			// Drops any default proxy parameter and shuts down this call's connection manager,
			// which releases its connections.
			httpClient.getParams().removeParameter("http.route.default-proxy");
			httpClient.getConnectionManager().shutdown();
		}
        // Copies the request's tag onto the response so the caller can match them. This runs on
        // every path that does not return early.
        rspEvent.setCmdTag(event.getCmdTag());
        return rspEvent;
    }
    
    /**
     * Maps a request's command type to a new, empty response event; an unlisted type leaves the
     * result null. Types 10, 22 and 9 are matched by literal value, the rest by constants on
     * ReqCustomLoginEvent.
     */
    public static RspCustomLoginEvent buildRspEvent(ReqCustomLoginEvent reqEvent) {    
    	RspCustomLoginEvent rspEvent = null;
    	switch (reqEvent.getCmdType()) {  	   	
	    	case ReqCustomLoginEvent.GET_CUSTOM_LOGIN_EVENT: {
			rspEvent = new RspGetCustomLoginEvt();
			break;
			}
			case 10: {
			rspEvent = new RspGetCustomRegisterInfoEvt();
			break;
			}
	    	case 22: {
			rspEvent = new RspRegisterEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_UPDATEFACE_EVENT: {
			rspEvent = new RspGetCustomUpdateFaceEvt();
			break;
			}
		   	case ReqCustomLoginEvent.GET_CUSTOM_SENDMENUID_EVENT: {
			rspEvent = new RspSendMenuIdEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_UPDATESTATUS_EVENT: {
			rspEvent = new RspUpdateStatusEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_ADVICE_EVENT: {
			rspEvent = new RspGetCustomAdviceEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_MYDATA_MODIFY_EVENT: {
			rspEvent = new RspGetCustomMyDataModifyEvt();
			break;
			}
			case 9: {
			rspEvent = new RspGetCustomValidateCodeEvt();
			break;
			}	
			case ReqCustomLoginEvent.GET_CUSTOM_UPDATEPWD_EVENT: {
			rspEvent = new RspUpdatePwdEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_SENDVALIDATECODE_EVENT: {
			rspEvent = new RspSendValidateCodeEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_MOBILEBIND_EVENT: {
			rspEvent = new RspMobileBindEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_MOBILEUNBIND_EVENT: {
			rspEvent = new RspMobileUnBindEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_RESETPASSWORD_EVENT: {
			rspEvent = new RspResetPasswordEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_FORGOTPASSWORD_EVENT: {
			rspEvent = new RspForgotPasswordEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT: {
			rspEvent = new RspForgotPasswordToAdminEvt();
			break;
			}	
			case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT: {
			rspEvent = new RspCacheCheckEvt();
			break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT: {
			// Carries the request's mPosition into the response event, the same position that
			// named the cachedata file above.
			rspEvent = new RspCacheGetdataEvt(((ReqCacheGetdataEvt) reqEvent).mPosition);
			break;
			}		
			case ReqCustomLoginEvent.GET_CUSTOM_WIFIDOWNCLIENT_EVENT: {
			rspEvent = new RspWifiDownClientEvt();
			break;
		}
			case ReqCustomLoginEvent.GET_CUSTOM_UPLOADLOG_EVENT: {
			rspEvent = new RspUploadLogEvt();
			break;
		}
			case ReqCustomLoginEvent.GET_CUSTOM_UPLOADSOFT_EVENT: {
			rspEvent = new RspUploadSoftEvt();
			break;
		}
			default: {
				break;
			}
    	}
        
        return rspEvent;
    }
    
    /**
     * Downloads url with a plain GET and writes the body to savePath through FileUtil. It returns
     * true only for a 200 reply whose write succeeded; any exception is swallowed and yields
     * false. The shared params give it a 5 s connect and 20 s read timeout.
     */
    public static boolean getImageFromUrl(String url, String savePath) {
		InputStream is = null;
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpGet httpget = new HttpGet(url);
		boolean result = false;
		try {
			HttpResponse response = httpClient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == 200) { //判断请求响应状态吗为200--正常
				HttpEntity httpEntity = response.getEntity();//将响应内容转换为实体
				is = httpEntity.getContent();//获取流
				boolean isSuccess = FileUtil.writeFileInputStream(is, savePath);
				is.close();
				if (isSuccess) {
					result = true;
				}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (Exception ex) {

		} finally {
			// Shuts the per-call client down on every path, including after a swallowed exception.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}
