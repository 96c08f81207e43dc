/*
 * Runs the periodic location job. Each start loads the location config if needed. With no job it
 * cancels the alarm and stops; otherwise it arms a single RTC_WAKEUP alarm one interval ahead,
 * which makes LocTaskReceiver start this service again, and it requests one position. Requests
 * alternate between the two location sources. Each outcome is appended to the location log file,
 * and a received position is also reported through TrackerHttpThread.
 */
package com.welmerex.xloc.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;

import com.wellavan.lightapp.tracker.http.TarckerReqReportLoc;
import com.wellavan.lightapp.tracker.http.TrackerHttpThread;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.html.js.JSLocTask;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.location.LocLog;
import com.welmerex.xloc.location.wqlocation.WqLocation;
import com.welmerex.xloc.location.wqlocation.WqLocationClient;
import com.welmerex.xloc.location.wqlocation.WqLocationListener;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 后台定位服务。存在定位任务时按任务间隔设置闹钟（到时由 LocTaskReceiver 再次启动本服务），
 * 每次启动取一次位置，上报服务器（/app/activelocation/report.action）并记入定位日志
 * （JSLocTask.getLogPath()，由"上传日志"提交服务器）；没有定位任务时取消闹钟并停止。
 */
public class LocalService extends Service {
	/**
	 * Subtracted from the numeric user id before reporting; the tenant offset below is applied to
	 * the tenant id the same way.
	 */
	private static final long LBS_RANDOM_USERID = 607755569884L;	// 上报定位的userid偏移量
	private static final long LBS_RANDOM_TANENTID = 606616565465L;	// 上报定位的tenantid偏移量

	/**
	 * Created on the first request and reused; each request sets its source and timeout again
	 * before starting it.
	 */
	private WqLocationClient client;
	private int times = 0;	// 轮换定位方式：偶数百度，奇数高德

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The config stays null until LocTaskInfo.init has run in this process, for example after
		// the alarm or a sticky restart brings up a fresh process.
		if (LocTaskInfo.getConfigInfo() == null) {
			LocTaskInfo.getGlobal().init(this);
		}
		XLocConfig config = LocTaskInfo.getConfigInfo();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The request code, action and target are the same every time. This PendingIntent
		// therefore matches the armed alarm, so cancel removes it and set replaces it rather than
		// adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0,
				new Intent(LocTaskReceiver.ACTION_LOC_ALARM).setClass(this, LocTaskReceiver.class), 0);
		// Only task values "0", "1" or "2" count as a job.
		if (!config.hasTask()) {
			LocLog.debugMessage("LocalService: 没有定位任务");
			am.cancel(pi);
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Minutes to milliseconds: the default of 5 gives 5 * 60 * 1000 = 300000 ms.
		long interval = config.getInterval() * 60 * 1000L;
		// The alarm fires once; each start arms it again, so the chain lasts only while the
		// service keeps being started.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pi);
		requestLocation(startId);
		// Sticky, so the system may restart the service after killing it. The intent is never
		// read, so a restart with a null intent takes the same path.
		return START_STICKY;
	}

	/**
	 * 取一次位置（百度、高德轮换），取到后按位置上报接口（与轨迹"立即定位"相同的字段）上报服务器
	 */
	private void requestLocation(final int startId) {
		if (client == null) {
			client = new WqLocationClient(new WqLocationListener() {
				@Override
				public void OnReceivedLocation(WqLocation location) {
					// The client is stopped on every outcome, whether a position, null or a
					// timeout, before the result is handled.
					client.stop();
					if (location == null) {
						writeLog("定位失败");
						return;
					}
					writeLog(location.getLatitude() + "," + location.getLongitude() + " accuracy=" + location.getRadius());
					report(location);
				}

				@Override
				public void onTimeOut() {
					client.stop();
					writeLog("定位超时");
				}
			});
		}
		// Even counts use setBdOnly and odd counts use setGdOnly. times lives in the service
		// object, so the alternation starts again with setBdOnly whenever the service is
		// recreated.
		if (times % 2 == 0) {
			client.setBdOnly();
		} else {
			client.setGdOnly();
		}
		times++;
		// The request has 30 seconds before onTimeOut is called.
		client.setTimeout(30000);
		client.init(this);
		client.start();
	}

	private void report(WqLocation location) {
		HashMap<String, String> hm = new HashMap<String, String>();
		String tenantId = CustomLoginGlobal.getGlobal().getLoginTenantId(this);
		String userId = CustomLoginGlobal.getGlobal().getLoginUserId(this);
		// An id that does not parse becomes 0 before the offset is subtracted, so the tenant id
		// sent is then -606616565465.
		hm.put("tenantId", String.valueOf(Utils.parseToLong(tenantId, 0L) - LBS_RANDOM_TANENTID));
		hm.put("locRst.status", "1");
		hm.put("locRst.dataSource", "1");
		hm.put("locRst.userId", String.valueOf(Utils.parseToLong(userId, 0L) - LBS_RANDOM_USERID));
		hm.put("locRst.messageId", "");
		hm.put("locRst.locationType", "2");
		hm.put("locRst.accuracy", String.valueOf(location.getRadius()));
		// Latitude and longitude joined by a comma, e.g. 30.5,114.3.
		hm.put("locRst.latlon", location.getLatitude() + "," + location.getLongitude());
		hm.put("locRst.cellid", "");
		hm.put("locRst.radiotype", "gcj");
		hm.put("locRst.address", location.getLocAddress());
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 1 when the GPS provider is enabled, else 0; netOpen is always sent as 1.
		hm.put("locRst.gpsOpen", lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0");
		hm.put("locRst.netOpen", "1");
		hm.put("locRst.esn", Global.getGlobal().getIMEI());
		hm.put("locRst.imsi", Global.getGlobal().getIMSI());
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		// The report runs on its own thread, and its outcome is not checked here.
		new TrackerHttpThread(null, new TarckerReqReportLoc(auth_code, hm)).start();
	}

	private void writeLog(String msg) {
		// Each line is the local time to the second, a space, then the message.
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg;
		LocLog.debugMessage(line);
		FileWriter fw = null;
		try {
			File file = new File(JSLocTask.getLogPath());
			// Missing parent directories are created, and append mode keeps earlier lines.
			file.getParentFile().mkdirs();
			fw = new FileWriter(file, true);
			fw.write(line + "\n");
		} catch (Exception e) {
			LocLog.debugMessage("LocalService writeLog: " + e.getMessage());
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
