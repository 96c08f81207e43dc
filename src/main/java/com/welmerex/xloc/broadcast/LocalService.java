package com.welmerex.xloc.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.welmerex.gaea.client.html.js.JSLocTask;
import com.welmerex.xloc.location.LocLog;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 后台定位服务。存在定位任务时按任务间隔设置闹钟（到时由 LocTaskReceiver 再次启动本服务），
 * 每次启动取一次位置并记入定位日志（JSLocTask.getLogPath()，由"上传日志"提交服务器）；
 * 没有定位任务时取消闹钟并停止。
 */
public class LocalService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (LocTaskInfo.getConfigInfo() == null) {
			LocTaskInfo.getGlobal().init(this);
		}
		XLocConfig config = LocTaskInfo.getConfigInfo();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0,
				new Intent(LocTaskReceiver.ACTION_LOC_ALARM).setClass(this, LocTaskReceiver.class), 0);
		if (!config.hasTask()) {
			LocLog.debugMessage("LocalService: 没有定位任务");
			am.cancel(pi);
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		long interval = config.getInterval() * 60 * 1000L;
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pi);
		requestLocation(startId);
		return START_STICKY;
	}

	/**
	 * 取一次位置：先用已有的最近位置，否则请求一次网络或 GPS 定位
	 */
	private void requestLocation(final int startId) {
		final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
			if (!lm.isProviderEnabled(provider)) {
				writeLog("定位失败：定位服务未开启");
				return;
			}
			lm.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					writeLog(location.getProvider() + " " + location.getLatitude() + ","
							+ location.getLongitude() + " accuracy=" + location.getAccuracy());
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, getMainLooper());
		} catch (SecurityException e) {
			writeLog("定位失败：" + e.getMessage());
		}
	}

	private void writeLog(String msg) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg;
		LocLog.debugMessage(line);
		FileWriter fw = null;
		try {
			File file = new File(JSLocTask.getLogPath());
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
