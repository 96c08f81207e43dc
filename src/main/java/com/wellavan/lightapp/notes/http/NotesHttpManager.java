/*
 * Sends requests for the notes module over the Apache HTTP client and turns each reply into a
 * response event. Command type 4 is a GET to an absolute URL whose body is streamed to a file in
 * NotesConfig.downloadDir, with progress messages sent to the handler. Every other type is a form
 * POST to the login server URL carrying the stored cookie. On HTTP 200 the Set-Cookie header is
 * merged into Global's cookie string, which later requests send back. Each failure is logged,
 * reported to MobclickAgent and returned as an invalid event; an unknown host also sets
 * isUnknownHost so the caller can retry on a rewritten URL.
 */
package com.wellavan.lightapp.notes.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wellavan.lightapp.notes.http.event.NotesReqFileDownloadEvt;
import com.wellavan.lightapp.notes.http.event.NotesReqGetDataListEvt;
import com.wellavan.lightapp.notes.http.event.NotesRspFileDownloadEvt;
import com.wellavan.lightapp.notes.http.event.NotesRspGetAccessoryListEvt;
import com.wellavan.lightapp.notes.http.event.NotesRspGetDataListEvt;
import com.wellavan.lightapp.notes.http.event.NotesRspSetReadStatusEvt;
import com.wellavan.lightapp.notes.model.FileItem;
import com.wellavan.lightapp.notes.model.NotesConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NotesHttpManager {

	private NotesHttpManager() {
	}

	/**
	 * Both timeouts are in milliseconds and are copied into params once by the static block, so
	 * changing these fields after the class loads has no effect on requests.
	 */
	public static int CONNECTION_TIMEOUT = 5 * 1000;// 创建连接的超时时间
	public static int SO_TIMEOUT = 20 * 1000;// 单次数据传递超时时间
	/**
	 * Shared by every client created in doPostEvent; each call builds a new DefaultHttpClient on
	 * these settings.
	 */
	private static HttpParams params = new BasicHttpParams();
	static {

		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT); // 设置连接超时和
																				// Socket超时
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT); // 设置连接超时和
																// Socket超时
		HttpConnectionParams.setSocketBufferSize(params, 8192); // 设置Socket缓冲区缓存大小
	}

	/**
	 * 发送数据
	 * 
	 * @param evt
	 *            请求对象实体
	 * @param isUnknownHost
	 *            是否使用位置域名
	 */
	public static NotesRspEvent doPostEvent(NotesReqEvent evt,
			boolean isUnknownHost, Handler mHandler) {
		DefaultHttpClient httpclient = null;
		NotesRspEvent rspEvent = null;
		HttpResponse response = null;
		// A new client is created per call and its connection manager is shut down in finally, so
		// no connection is reused between calls.
		httpclient = new DefaultHttpClient(params);
		BufferedInputStream bis = null;
		String posturl = "";
		try {
			HttpPost postMethod = null;
			HttpGet getMethod = null;
			// For downloads the command action is already a full URL and is not prefixed with the
			// login server address.
			if (evt.getCmdType() == 4) {
				String geturl = evt.getCmdAction();
				getMethod = new HttpGet(geturl);

			} else {
				posturl = String.format("%s%s", Global.getLoginServerUrl(),
						evt.getCmdAction());

				// When the previous attempt failed with an unknown host, NetworkUtil maps the URL
				// to a fallback address.
				if (isUnknownHost) {
					Context context = ExmobiApp.getInstance()
							.getApplicationContext();
					posturl = NetworkUtil.getBackNewurl(context, posturl);
				}
				postMethod = new HttpPost(posturl);
			}
			ByteArrayEntity reqEntity = null;
			if (evt.getCmdType() != 4) {
				Log.e("通知公告接口通信地址="
						+ posturl);
				// Sends back the cookie string kept in Global, which is updated from earlier 200
				// responses.
				if (Global.getGlobal().cusloginCookie_ != null
						&& Global.getGlobal().cusloginCookie_.length() > 0) {
					postMethod.addHeader("Cookie",
							Global.getGlobal().cusloginCookie_);
				}

				String userid = CustomLoginGlobal.getGlobal().getLoginUserId(
						ExmobiApp.getInstance().getApplicationContext());
				postMethod.addHeader("User-Agent", "waiqin_android_" + userid);
				postMethod.addHeader("Accept-Encoding", "gzip");

				// Event headers are added after the defaults; addHeader appends, so a name already
				// set above is sent twice rather than replaced.
				HashMap<String, String> hm = evt.getHeadHashMap();
				if (hm != null) {
					Set<Entry<String, String>> httpHear = hm.entrySet();
					Iterator<Entry<String, String>> iter = httpHear.iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						postMethod.addHeader(entry.getKey(), entry.getValue());
					}
				}

				Set<Entry<String, String>> httpParams = evt.getCmdHashMap()
						.entrySet();
				ByteArrayOutputStream httpBody = new ByteArrayOutputStream();

				// Body is key=value pairs joined by '&', in map iteration order, each value
				// percent-encoded as a UTF-8 form. For example {a:"1", b:null} gives "a=1&b=" in
				// some order; a null or empty value becomes an empty value.
				Iterator<Entry<String, String>> iter = httpParams.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					String temp = entry.getValue();
					if (temp == null || temp.length() == 0) {
						temp = "";
					}

					// Only the value is URL-encoded; the key bytes go out exactly as the event
					// supplies them.
					httpBody.write(key.getBytes("UTF-8"));
					httpBody.write('=');
					httpBody.write(URLEncoder.encode(temp, "UTF-8").getBytes("UTF-8"));

					if (iter.hasNext()) {
						httpBody.write('&');
					}

				}
				reqEntity = new ByteArrayEntity(httpBody.toByteArray());

				postMethod.setEntity(reqEntity);

			}

			if (evt.getCmdType() == 4) {

				// The client keeps no cookies of its own; the session travels only through the
				// explicit Cookie header and the Global field.
				httpclient.setCookieStore(null);
				response = httpclient.execute(getMethod);
			} else {
				httpclient.setCookieStore(null);
				response = httpclient.execute(postMethod);
			}

			int statuscode = response.getStatusLine().getStatusCode();
			// Only status 200 is treated as success; any other code, including other 2xx codes,
			// gives an invalid event.
			if (statuscode == HttpStatus.SC_OK) {
				// 获取cookie
				HashMap<String, String> headmap = Utils
						.getHttpReponseHead(response);
				String cookie = headmap.get("Set-Cookie");
				// Merges this response's Set-Cookie into the shared cookie string, so the next
				// request from any caller carries it.
				Global.getGlobal().cusloginCookie_ = Utils.getMultCookie(
						Global.getGlobal().cusloginCookie_, cookie);

				String gzipflag = headmap.get("Content-Encoding");
				byte[] strByte;  
				// The download body is never held in memory as a whole; it is copied in 4 KB
				// chunks straight to the file.
				if (evt.getCmdType() == 4) {// 文件下载采用流式写入，避免文件过大时OOM
					FileItem fileitem = ((NotesReqFileDownloadEvt)evt).fileItem;
					int size = fileitem.size;
					String downDir = NotesConfig.downloadDir;

					File downFile = new File(downDir);
					if (!downFile.exists()) {
						downFile.mkdirs();
					}



					// Echoed back as arg1 of each progress message so the handler can tell which
					// item the progress belongs to.
					int position=((NotesReqFileDownloadEvt)evt).mPosition;
					String downpath = downDir + fileitem.name;
					// The canonical-path check rejects names such as "../x" that would resolve
					// outside the download directory; the IOException is caught below and yields
					// an invalid event.
					if (!isInsideDir(downFile, new File(downpath))) {
						throw new IOException("invalid file name: " + fileitem.name);
					}
					if (gzipflag != null && gzipflag.equals("gzip")) {

						InputStream is = response.getEntity().getContent();
						GZIPInputStream gzis = null;
						FileOutputStream fos = null;
						try {
						gzis = new GZIPInputStream(is);
						fos = new FileOutputStream(new File(
								downpath), false);
						byte[] buffer=new byte[1024*4];
						int receivedSize=0;
						int count=0;
						while ((count = gzis.read(buffer)) != -1){
							fos.write(buffer,0,count);
							receivedSize+=count;
							Message mes = new Message();
							mes.what = 40;
							mes.arg1 = position;
							// Progress is scaled to at most 90 here. For example, size 1000 with
							// 500 bytes decompressed gives arg2 = 45. One message with what 40 is
							// sent per chunk read.
							mes.arg2 = (int) (receivedSize/(float)size*90);
							mHandler.sendMessage(mes);
						}
						gzis.close();
						fos.close();
						is.close();
						} finally {
							closeQuietly(gzis);
							closeQuietly(fos);
							closeQuietly(is);
						}
					}else{//没有gzip返回的时候

						InputStream is = response.getEntity().getContent();
						FileOutputStream fos = null;
						try {
						fos = new FileOutputStream(new File(
								downpath), false);
						byte[] buffer=new byte[1024*4];
						int receivedSize=0;
						int count=0;
						while ((count = is.read(buffer)) != -1){
							fos.write(buffer,0,count);
							receivedSize+=count;
							Message mes = new Message();
							mes.what = 40;
							mes.arg1 = position;
							// Progress is scaled to 100 here. For example, size 2000 with 500
							// bytes received gives arg2 = 25.
							mes.arg2 = (int) (receivedSize/(float)size*100);
							mHandler.sendMessage(mes);
						}
						fos.close();
						is.close();
						} finally {
							closeQuietly(fos);
							closeQuietly(is);
						}
					}
					rspEvent = buildRspEvent(evt);
					// For downloads the parser is given the saved file's path rather than body
					// text.
					boolean isSuccess= rspEvent.parserResponse(downpath);
					rspEvent.setisValid(isSuccess);
				}else{
					// Non-download replies are buffered whole, then gunzipped through DailyUtils
					// when the server marked them gzip.
					ByteArrayOutputStream out1 = new ByteArrayOutputStream(1024);
					response.getEntity().writeTo(out1);
					if (gzipflag != null && gzipflag.equals("gzip")) {

						strByte = DailyUtils.gzipDecode(out1.toByteArray());

					} else {

						strByte = out1.toByteArray();

					}
					// A null result from the gzip decoder is treated as an invalid response.
					if (strByte != null) {
						String result = new String(strByte, "UTF-8");
						Log.i( result);
						rspEvent = buildRspEvent(evt);
						boolean isSuccess= rspEvent.parserResponse(result);
						rspEvent.setisValid(isSuccess);
					} else {
						rspEvent = buildRspEvent(evt);
						rspEvent.setisValid(false);
						return rspEvent;
					}
				}

			} else {
				// A non-200 status is logged, then reported with the user id and URL.
				Log.debugMessage("通知公告接口通信状态码错误="
						+ statuscode + " cmdtype:" + evt.getCmdType());
				MobclickAgent.reportError(ExmobiApp.getInstance()
						.getApplicationContext(), "loginuserId:"
						+ CustomLoginGlobal.getGlobal().getLoginUserId(
						ExmobiApp.getInstance().getApplicationContext()
				)+"  url="+posturl+"  通知公告接口通信状态码错误="
						+ statuscode);

				rspEvent = buildRspEvent(evt);
				rspEvent.setisValid(false);
			}
		} catch (java.net.SocketTimeoutException e1) {
			Log.debugMessage(			"通知公告接口通信超时错误=" + e1.getMessage()
					+ " cmdtype:" + evt.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance()
					.getApplicationContext(), "loginuserId:"
					+ CustomLoginGlobal.getGlobal().getLoginUserId(
					ExmobiApp.getInstance().getApplicationContext()
			)+"  url="+posturl+"  通知公告接口通信超时错误=" + e1.getMessage());
			rspEvent = buildRspEvent(evt);
			rspEvent.setisValid(false);

		} catch (UnknownHostException e1) {
			Log.debugMessage(			"通知公告接口通信位置域名错误=" + e1.getMessage()
					+ " cmdtype:" + evt.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance()
					.getApplicationContext(), "loginuserId:"
					+ CustomLoginGlobal.getGlobal().getLoginUserId(
					ExmobiApp.getInstance().getApplicationContext()
			)+"  url="+posturl+"  通知公告接口通信位置域名错误=" + e1.getMessage());
			rspEvent = buildRspEvent(evt);
			rspEvent.setisValid(false);
			// Tells NotesHttpThread to pass true as isUnknownHost on its retry, so the URL is
			// rewritten.
			rspEvent.isUnknownHost = true;// 出现unknownhost错误

		} catch (IOException e1) {
			Log.debugMessage(			"通知公告接口通信IO错误=" + e1.getMessage()
					+ " cmdtype:" + evt.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance()
					.getApplicationContext(), "loginuserId:"
					+ CustomLoginGlobal.getGlobal().getLoginUserId(
					ExmobiApp.getInstance().getApplicationContext()
			)+"  url="+posturl+"  通知公告接口通信IO错误=" + e1.getMessage());
			rspEvent = buildRspEvent(evt);
			rspEvent.setisValid(false);

		} catch (Exception e1) {
			Log.debugMessage(			"通知公告接口通信异常="
					+ e1.getMessage() + " cmdtype:" + evt.getCmdType());
			MobclickAgent.reportError(ExmobiApp.getInstance()
					.getApplicationContext(), "loginuserId:"
					+ CustomLoginGlobal.getGlobal().getLoginUserId(
					ExmobiApp.getInstance().getApplicationContext()
			)+"  url="+posturl+"  通知公告接口通信异常="
					+ e1.getMessage());

			rspEvent = buildRspEvent(evt);
			rspEvent.setisValid(false);

		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {

				}
			}
			// Removes any proxy setting and releases this call's connections, since the client is
			// discarded after each call.
			httpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			httpclient.getConnectionManager().shutdown();

		}
		rspEvent.setCmdTag(evt.getCmdTag());
		return rspEvent;
	}

	/**
	 * Appending the separator before the prefix test stops a sibling such as "/data/dl2/x" from
	 * matching the base "/data/dl". Paths are compared after resolving "." and "..".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Close errors are ignored. This is used in finally blocks after the normal close, so a stream
	 * may be closed twice.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Maps command types 1 to 4 to their response classes. Any other type returns null.
	 */
	public static NotesRspEvent buildRspEvent(NotesReqEvent evt) {
		NotesRspEvent rspEvt = null;

		switch (evt.getCmdType()) {
		case 1:
			// Type 1 requests must be NotesReqGetDataListEvt, because isRefresh is copied into the
			// response; any other class throws ClassCastException.
			rspEvt = new NotesRspGetDataListEvt(
					((NotesReqGetDataListEvt) evt).isRefresh);
			break;
		case 2:
			rspEvt = new NotesRspGetAccessoryListEvt();
			break;

		case 3:
			rspEvt = new NotesRspSetReadStatusEvt();
			break;
		case 4:
			rspEvt = new NotesRspFileDownloadEvt();
			break;

		default:
			break;
		}
		return rspEvt;
	}

}
