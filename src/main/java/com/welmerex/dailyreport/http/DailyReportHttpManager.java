/*
 * Sends daily-report requests to the login server over Apache HttpClient and turns each reply into
 * a typed response event. doPostEvent maps the request's command type to an action URL and
 * attaches the shared cookie, the user agent and the auth token. It posts the request JSON as a
 * form field and hands the decoded reply to the response object made by buildRspEvent for parsing.
 * Failure paths return a response from buildRspEvent marked invalid, so callers test validity
 * rather than catch exceptions. getImageFromUrl downloads an image to a local file and registers
 * it in the image cache; every client uses the static params and is created and shut down within a
 * single call.
 */
package com.welmerex.dailyreport.http;

import android.content.Context;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetCommentListUpdateEvt;
import com.welmerex.dailyreport.http.event.ReqGetInfoDetailEvt;
import com.welmerex.dailyreport.http.event.ReqGetMainListUpdateEvt;
import com.welmerex.dailyreport.http.event.ReqGetPersionalInfoListUpdateEvt;
import com.welmerex.dailyreport.http.event.ReqSearchBlogListEvt;
import com.welmerex.dailyreport.http.event.RspDailyReportEvent;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetDepListEvt;
import com.welmerex.dailyreport.http.event.RspGetInfoDetailEvt;
import com.welmerex.dailyreport.http.event.RspGetMainListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalDetailEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalInfoListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalStaticsListEvt;
import com.welmerex.dailyreport.http.event.RspGetPositionListEvt;
import com.welmerex.dailyreport.http.event.RspGetStatisticsListEvt;
import com.welmerex.dailyreport.http.event.RspGetUpdateStatusEvt;
import com.welmerex.dailyreport.http.event.RspGetUserListEvt;
import com.welmerex.dailyreport.http.event.RspPostCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspPostNewInfoEvt;
import com.welmerex.dailyreport.http.event.RspSearchBlogEvt;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.LogDaily;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.location.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DailyReportHttpManager {

	/**
	 * Connection settings used by every client this class creates; filled once by the static block
	 * below.
	 */
	private static HttpParams params = new BasicHttpParams();
	
	/**
	 * Timeouts in milliseconds: 5 000 to connect and 15 000 (5 * 3000) to wait for data. They are
	 * copied into params only when the class initialises, so assigning new values later does not
	 * change the clients.
	 */
	public static int CONNECTION_TIMEOUT = 5 * 1000;
	public static int SO_TIMEOUT = 5 * 3000;
	
    static {
        // set the default connection timeout
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        // set the default socket timeout (SO_TIMEOUT)
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
    }
    
    
	private DailyReportHttpManager() {
	}

	/**
	 * Makes one attempt; retrying is left to the caller. When need is true the URL is rewritten
	 * through NetworkUtil.getBackNewurl before sending, which DailyReportHttpThread requests on
	 * its retry after an unknown-host failure. The result is a typed response marked valid or
	 * invalid, or a plain RspDailyReportEvent of type -1 when the server asks for a fresh login.
	 */
	public static RspDailyReportEvent doPostEvent(DailyReportEvent evt, boolean need) {


		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		String postUrl="";
		RspDailyReportEvent rspEvent = null;

		try {
			String cmd = "";
			StringBuffer urlBuffer = new StringBuffer();
			// A command type with no case leaves cmd empty, giving the path /app/blog/v6/.action.
			switch (evt.getCmdType()) {
			case DailyReportEvent.GETUPDATESTATUS_EVENT:
				cmd = "getUpdateStatus";
				break;
			case DailyReportEvent.GETMAINLISTUPDATE_EVENT:
				cmd = "getMainListUpdate";
				break;
			case DailyReportEvent.GETCOMMENTLISTUPDATE_EVENT:
				cmd = "getCommentListUpdate";
				break;
			case DailyReportEvent.GETINFODETAIL_EVENT:
				cmd = "getInfoDetail";
				break;
			case DailyReportEvent.GETCOMMENTINFO_EVENT:
				cmd = "getCommentInfo";
				break;
			case DailyReportEvent.POSTCOMMENTINFO_EVENT:
				cmd = "postCommentInfo";
				break;
			case DailyReportEvent.POSTNEWINFO_EVENT:
				cmd = "postNewInfo";
				break;
			case DailyReportEvent.GETUSERLIST_EVENT:
				cmd = "getUserList";
				break;
			case DailyReportEvent.GETDEPLIST_EVENT:
				cmd = "getDepList";
				break;
			case DailyReportEvent.GETPERSIONALDETAIL_EVENT:
				cmd = "getPersionalDetail";
				break;
			case DailyReportEvent.GETSTATISTICSLIST_EVENT:
				cmd = "getStatisticsList";
				break;
			case DailyReportEvent.GETPERSIONALSTATICSLIST_EVENT:
				cmd = "getPersionalStaticsList";
				break;
			case DailyReportEvent.GETPERSIONALINFOLISTUPDATE_EVENT:
				cmd = "getPersionalInfoListUpdate";
				break;
			case DailyReportEvent.SEARCH_BLOG_EVENT:
				cmd = "searchBlog";
				break;
			case DailyReportEvent.GETPOSITIONLIST_EVENT:
				cmd = "getPositionList";
				break;
			}
			// For GETINFODETAIL_EVENT the final URL is the login server URL followed by
			// /app/blog/v6/getInfoDetail.action.
			urlBuffer = urlBuffer.append("/app/blog/v6/").append(cmd)
					.append(".action");
			postUrl = String.format("%s%s", Global.getLoginServerUrl(),
					urlBuffer.toString());
			if(need==true){
				Context context = ExmobiApp.getInstance().getApplicationContext();
				postUrl = NetworkUtil.getBackNewurl(context, postUrl);
			}

			HttpPost postMethod = new HttpPost(postUrl);
			LogDaily.i("url="+postUrl);
			// 如果有cookie就设置
			if (Global.getGlobal().cusloginCookie_ != null&&Global.getGlobal().cusloginCookie_.length() > 0) {
				postMethod.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
			}
			CustomLoginGlobal cusgbl = CustomLoginGlobal.getGlobal();
			String loginid =cusgbl.getLoginUserId(ExmobiApp.getInstance().getApplicationContext());
			// The user agent carries the login user id, as waiqin_android_ followed by that id.
			postMethod.addHeader("User-Agent","waiqin_android_"+loginid);
			postMethod.addHeader("Accept-Encoding","gzip");
			// 加入auth-code的token认证
			try {
				ExmobiApp instance = ExmobiApp.getInstance();
				// When no token is stored the header goes out with an empty value; an exception
				// here only drops the header, and the request is still sent.
				String authCode = ActivityUtil.getPreference(instance,
						"_token", "");
				postMethod.addHeader("auth-code", authCode);
			} catch (Exception e) {
			}
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        LogDaily.i("params="+evt.getEventJsonStr());
	        // The whole request is a single url-encoded form field named data holding the event's
	        // JSON, encoded as UTF-8.
	        nvps.add(new BasicNameValuePair("data", evt.getEventJsonStr()));
	        postMethod.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));


			// With the cookie store cleared the client adds no cookies of its own, so the Cookie
			// header above is the only session cookie sent.
			httpClient.setCookieStore(null);
			HttpResponse resp = httpClient.execute(postMethod);
			int statusCode = resp.getStatusLine().getStatusCode();
			// Only status 200 reads a body; any other status is reported through MobclickAgent and
			// returned as an invalid response.
			if (statusCode == 200) {
				// 更新cookie...........................
				HashMap<String, String> mHashMap = Utils.getHttpReponseHead(resp);
				String setCookie = mHashMap.get("Set-Cookie");
				// The new Set-Cookie value is merged into the stored cookie before the body is
				// parsed, so later requests use it even if this reply fails to parse.
				Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(
						Global.getGlobal().cusloginCookie_,
						setCookie);

				// 获取响应消息体
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
				resp.getEntity().writeTo(bos);
				byte[] raw = null;
				// 判断是否为gzip压缩
				String contentEncoding = mHashMap.get("Content-Encoding");
				// The body is gunzipped only when Content-Encoding is exactly gzip, matching the
				// Accept-Encoding header sent above; a null result from gzipDecode makes the
				// response invalid.
				if (contentEncoding != null
						&& contentEncoding.equals("gzip")) {
					byte[] temp = bos.toByteArray();
					raw = DailyUtils.gzipDecode(temp);
				} else {
					raw = bos.toByteArray();
				}
				if (raw == null) {
					rspEvent = buildRspEvent(evt);
					rspEvent.setisValid(false);
					return rspEvent;
				}
				String rspJsonStr = new String(raw, "UTF-8");
				LogDaily.i(rspJsonStr);
				rspEvent = buildRspEvent(evt);
				// parserResponse on the typed response decides validity; its result becomes the
				// valid flag unless the session-timeout case below applies.
				boolean parserOk = rspEvent.parserResponse(rspJsonStr);
				// 处理会话超时的情况
				if (!parserOk && rspJsonStr.contains("重新登录")) {
					rspEvent.setisValid(true);
					rspEvent = new RspDailyReportEvent(-1);
					return rspEvent;
				} else {
					rspEvent.setisValid(parserOk);
				}
			}else{
				Log.debugMessage("日报接口通信状态码错误="+statusCode
						+" cmdtype:"+evt.getCmdType());
				MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
						"loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance()
								.getApplicationContext())+"  url="+postUrl+"  日报接口通信状态码错误="+statusCode);
				rspEvent = buildRspEvent(evt);
				rspEvent.setisValid(false);
			}
		} catch (SocketTimeoutException sce) {
			LogDaily.e("日报接口通信超时错误="+sce.getMessage());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
					"loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance()
							.getApplicationContext())+"  url="+postUrl+"  日报接口通信超时错误="+sce.getMessage());
			rspEvent = buildRspEvent(evt);
			rspEvent.setisValid(false);
		}catch (UnknownHostException sce) {
			LogDaily.e("日报接口通信位置域名错误="+sce.getMessage());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
					"loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance()
							.getApplicationContext())+"  url="+postUrl+"  日报接口通信位置域名错误="+sce.getMessage());
			rspEvent = buildRspEvent(evt);
			rspEvent.setisValid(false);
			// Only this failure sets isUnknownHost, which DailyReportHttpThread passes back as
			// need on its retry.
			rspEvent.isUnknownHost = true;
		}catch (IOException e) {
			LogDaily.e("日报接口通信IO错误="+e.getMessage());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
					"loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance()
							.getApplicationContext())+"  url="+postUrl+"  日报接口通信IO错误="+e.getMessage());
			rspEvent = buildRspEvent(evt);
			rspEvent.setisValid(false);
		} catch (Exception e) {
			LogDaily.e("日报接口通信异常="+e.getMessage());
			MobclickAgent.reportError(ExmobiApp.getInstance().getApplicationContext(), 
					"loginuserId:"+CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance()
							.getApplicationContext())+"  url="+postUrl+"  日报接口通信异常="+e.getMessage());
			String msg = e.toString();
			rspEvent = buildRspEvent(evt);
			if(msg != null && msg.indexOf("timed out") != -1)
			{
				rspEvent.setisValid(false);
			}
			else
			{
				rspEvent.setisValid(false);
			}
		} finally {
			// The client belongs to this call alone, so the finally block shuts its connection
			// manager down on every path, including the early returns above.
			httpClient.getParams().removeParameter("http.route.default-proxy");
			httpClient.getConnectionManager().shutdown();
		}
		return rspEvent;
	}

	/**
	 * Creates the response object matching the request's command type. The main list, comment
	 * list, detail, comment info, personal list and search types copy reqtype from their request,
	 * so evt must be the matching Req class or the cast throws ClassCastException. Any other type
	 * returns null.
	 */
	public static RspDailyReportEvent buildRspEvent(DailyReportEvent evt) {
		RspDailyReportEvent rsp = null;
		switch (evt.getCmdType()) {
		case DailyReportEvent.GETUPDATESTATUS_EVENT:
			rsp = new RspGetUpdateStatusEvt();
			break;
		case DailyReportEvent.GETMAINLISTUPDATE_EVENT:
			rsp = new RspGetMainListUpdateEvt(((ReqGetMainListUpdateEvt)evt).reqtype);
			break;
		case DailyReportEvent.GETCOMMENTLISTUPDATE_EVENT:
			rsp = new RspGetCommentListUpdateEvt(((ReqGetCommentListUpdateEvt)evt).reqtype);
			break;
		case DailyReportEvent.GETINFODETAIL_EVENT:
			rsp = new RspGetInfoDetailEvt(((ReqGetInfoDetailEvt)evt).reqtype);
			break;
		case DailyReportEvent.GETCOMMENTINFO_EVENT:
			rsp = new RspGetCommentInfoEvt(((ReqGetCommentInfoEvt)evt).reqtype);
			break;
		case DailyReportEvent.POSTCOMMENTINFO_EVENT:
			rsp = new RspPostCommentInfoEvt();
			break;
		case DailyReportEvent.POSTNEWINFO_EVENT:
			rsp = new RspPostNewInfoEvt();
			break;
		case DailyReportEvent.GETUSERLIST_EVENT:
			rsp = new RspGetUserListEvt();
			break;
		case DailyReportEvent.GETDEPLIST_EVENT:
			rsp = new RspGetDepListEvt();
			break;
		case DailyReportEvent.GETPERSIONALDETAIL_EVENT:
			rsp = new RspGetPersionalDetailEvt();
			break;
		case DailyReportEvent.GETSTATISTICSLIST_EVENT:
			rsp = new RspGetStatisticsListEvt();
			break;
		case DailyReportEvent.GETPERSIONALSTATICSLIST_EVENT:
			rsp = new RspGetPersionalStaticsListEvt();
			break;
		case DailyReportEvent.GETPERSIONALINFOLISTUPDATE_EVENT:
			rsp = new RspGetPersionalInfoListUpdateEvt(
					((ReqGetPersionalInfoListUpdateEvt)evt).reqtype);
			break;
		case DailyReportEvent.SEARCH_BLOG_EVENT:
			rsp = new RspSearchBlogEvt(((ReqSearchBlogListEvt)evt).reqtype);
			break;
		case DailyReportEvent.GETPOSITIONLIST_EVENT:
			rsp = new RspGetPositionListEvt();
			break;
		}
		return rsp;
	}

	/**
	 * 访问URL获取图片数据，写入本地并记录到图片缓存
	 * @param url
	 * @param key
	 * @param dicName
	 * @return
	 */
	public static boolean getImageFromUrl(String url, String key, String dicName) {
		// Returns true only when the status is 200, the file write succeeds and the cache entry
		// has been inserted; every failure is logged and gives false.
		boolean bOK = false;
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		try {
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpget);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == 200) {
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				//写入本地
				boolean isWriteOk = FileUtil.writeFileInputStream(is,dicName);
				is.close();
				// The cache entry mapping key to dicName is added only after a successful write,
				// so a failed write adds no entry.
				if(isWriteOk){
					ImgCacheManager.getInstance().insertDataBase(key, dicName);
					bOK = true;
				}else{
					LogUtil.e("图片写入异常 "+url);
				}
			}else{
				LogUtil.e("图片获取异常 "+url+"  statuscode"+responseCode);
			}
		} catch (ClientProtocolException e) {
			LogUtil.e("图片获取ClientProtocolException异常 "+url+"  原因:"+e.getMessage());
		} catch (IOException e) {
			LogUtil.e("图片获取io异常 "+url+" 原因:"+e.getMessage());
		} catch (Exception e) {
			LogUtil.e("图片获取Exception "+url+" 原因:"+e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return bOK;
	}
}
