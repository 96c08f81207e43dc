/*
 * Drains the upload queue kept by UploadDbManager on a background thread. Each pass reads every
 * queued row in id order, posts each existing file as a multipart request to the URL saved in
 * UptaskConfig, and deletes the row on success or when the file is gone. onStartCommand and the
 * worker share the running flag and lastStartId under this service's monitor, so at most one
 * worker runs at a time. The worker clears the flag and calls stopSelf when the queue is empty or
 * when one upload fails; the rows left behind wait for the next startService.
 */
package com.welmerex.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.welmerex.upload.model.UptaskConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 后台上传服务：把上传库（UploadDbManager）中排队的文件逐个以 multipart POST 发到 UptaskConfig.url，
 * 成功的移出队列；失败时停下，留待下次启动（startService）再传。队列传空后服务自行停止。
 */
public class UpLoadService extends Service {

	/**
	 * Shared by every client that uploadFile creates. The static block copies the two timeouts
	 * into it once, when the class loads, so later assignments to those public fields do not reach
	 * it.
	 */
	private static HttpParams params = new BasicHttpParams();
	/**
	 * Milliseconds allowed to open a connection (5 seconds).
	 */
	public static int CONNECTION_TIMEOUT = 5000;
	/**
	 * Milliseconds allowed between reads of the reply (60 seconds).
	 */
	public static int SO_TIMEOUT = 60000;
	static {
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
	}

	/**
	 * True while a worker thread drains the queue. It is only read and written while holding this
	 * service's monitor, which is what keeps a second start from launching a second worker.
	 */
	private boolean running = false;
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// Recorded before the running check, so a start that arrives during an active pass still
		// updates the id that stopSelf will use. Because both happen under the same monitor,
		// stopSelf(lastStartId) always names the newest start.
		lastStartId = startId;
		// Only a start that finds no worker launches one. A later start just updates lastStartId,
		// and its newly queued rows are picked up because the worker rereads the table after each
		// batch.
		if (!running) {
			running = true;
			new Thread() {
				@Override
				public void run() {
					uploadAll();
				}
			}.start();
		}
		// The system does not restart the service if it is killed; queued rows stay in the
		// database until the next explicit start.
		return START_NOT_STICKY;
	}

	/**
	 * 取队列、逐个上传，直到队列为空或某个文件上传失败。
	 */
	private void uploadAll() {
		Context context = getApplicationContext();
		UploadDbManager db = UploadDbManager.getInstance(context);
		// The table is reread after every batch, so rows added during uploading go out in the same
		// run. The loop ends only through one of the two returns.
		while (true) {
			ArrayList<UpTaskDetailItem> items;
			// The empty check and the stop happen under the monitor that onStartCommand holds. A
			// start requested after its row was queued therefore waits here, then sees running
			// false and launches a new worker.
			synchronized (this) {
				items = db.getTaskItems();
				if (items.isEmpty()) {
					running = false;
					stopSelf(lastStartId);
					return;
				}
			}
			// Read once per batch, so a URL saved with saveSetting applies from the next batch; it
			// is an empty string when nothing was saved.
			String url = UptaskConfig.loadSetting(context).url;
			for (UpTaskDetailItem item : items) {
				File file = new File(item.filepath);
				if (!file.exists()) {
					// 文件已被删除，无从上传
					db.deleteTaskItem(item.id);
					continue;
				}
				// The first failure ends the pass and leaves this row and every later row queued,
				// in id order, for the next start.
				if (uploadFile(context, url, item, file)) {
					db.deleteTaskItem(item.id);
				} else {
					synchronized (this) {
						running = false;
						stopSelf(lastStartId);
					}
					return;
				}
			}
		}
	}

	/**
	 * 上传一个文件：表单字段为 params 中的各项、filename、taskaddtime，文件放在 file 字段。
	 * 服务器返回 200 且 code 为 "1" 即成功。
	 */
	private boolean uploadFile(Context context, String url, UpTaskDetailItem item, File file) {
		// A new client is built per file on the shared params; the finally block shuts its
		// connection manager down whatever the outcome.
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpPost httpPost = new HttpPost(url);
			Log.e("文件上传地址=" + url + " file=" + item.filepath);
			// The Cookie header is sent only when the shared login cookie is non-empty.
			// DocManager.deletePushCookie sets that same field to an empty string, which also
			// drops the header here.
			if (Global.getGlobal().cusloginCookie_ != null && Global.getGlobal().cusloginCookie_.length() > 0) {
				httpPost.addHeader("Cookie", Global.getGlobal().cusloginCookie_);
			}
			String userid = CustomLoginGlobal.getGlobal().getLoginUserId(context);
			// For example, user id 123 gives the User-Agent waiqin_android_123.
			httpPost.addHeader("User-Agent", "waiqin_android_" + userid);
			// The header carries the saved _token preference, or an empty value when none is
			// saved.
			httpPost.addHeader("auth-code", ActivityUtil.getPreference(context, "_token", ""));

			Charset utf8 = Charset.forName("UTF-8");
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
			// Each key of the row's params JSON object becomes its own text field, valued through
			// optString. For example, {"a":1} gives field a with text 1. A malformed string
			// throws, and the catch turns that into a failed upload.
			if (item.params != null && item.params.length() > 0) {
				JSONObject json = new JSONObject(item.params);
				Iterator<?> keys = json.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					entity.addPart(key, new StringBody(json.optString(key), ContentType.create("text/plain", utf8)));
				}
			}
			entity.addPart("filename", new StringBody(item.filename, ContentType.create("text/plain", utf8)));
			// A null enqueue time is sent as an empty field rather than left out.
			entity.addPart("taskaddtime", new StringBody(item.taskaddtime == null ? "" : item.taskaddtime,
					ContentType.create("text/plain", utf8)));
			// The file part is always declared image/jpeg and carries the row's file name.
			entity.addPart("file", new FileBody(file, ContentType.create("image/jpeg"), item.filename));
			httpPost.setEntity(entity);

			client.setCookieStore(null);
			HttpResponse response = client.execute(httpPost);
			int statuscode = response.getStatusLine().getStatusCode();
			// Any status other than 200 fails the upload without reading the body.
			if (statuscode != 200) {
				Log.debugMessage("文件上传状态码错误=" + statuscode);
				return false;
			}
			// The whole body is buffered and decoded as UTF-8. Success needs a JSON object whose
			// code reads as "1"; optString turns a numeric 1 into "1" too. A body that is not JSON
			// throws and counts as a failure.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
			response.getEntity().writeTo(bos);
			String result = new String(bos.toByteArray(), "UTF-8");
			Log.i(result);
			return "1".equals(new JSONObject(result).optString("code"));
		} catch (Exception e) {
			Log.debugMessage("文件上传异常=" + e.getMessage());
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
