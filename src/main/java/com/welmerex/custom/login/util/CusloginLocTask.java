/*
 * Applies a location task received at login: the task fields are stored in the location config,
 * the location service is started so it picks them up, and when a task exists the device's
 * location state is reported to the server. The report includes GPS, network location and whether
 * the task receiver component is enabled, signed with the stored token.
 */
package com.welmerex.custom.login.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqUpdateStatusEvt;
import com.welmerex.custom.login.model.CustomLoginLocTask;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import java.util.HashMap;

/**
 * 处理登录下发的定位任务：保存到定位配置并通知定位服务；有任务时上报本机的定位状态
 */
public class CusloginLocTask {

	private Context context;

	public CusloginLocTask(Context context) {
		this.context = context;
	}

	public void processLocTask(CustomLoginLocTask locObj) {
		// Loads the config on first use so it is not null below.
		if (LocTaskInfo.getConfigInfo() == null) {
			LocTaskInfo.getGlobal().init(context);
		}
		XLocConfig config = LocTaskInfo.getConfigInfo();
		// Null fields are stored as empty strings, so a missing task is saved too.
		config.task = locObj.task != null ? locObj.task : "";
		config.taskinfo = locObj.taskinfo != null ? locObj.taskinfo : "";
		config.saveSetting();

		// 定位服务按新的任务设置或取消定时定位
		Intent it = new Intent(Intent.ACTION_RUN);
		it.setClass(context, LocalService.class);
		// The service is started even when there is no task, so it can act on the cleared setting.
		context.startService(it);

		// The status report is sent only when the saved config has a task.
		if (config.hasTask()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gpsOpen", LocationStateUtil.isGpsOpen(context) ? "1" : "0");
			params.put("netOpen", LocationStateUtil.isNetLocactionOpen(context) ? "1" : "0");
			// 只读取接收器状态，不在此重新启用（主界面据此显示提示）
			int state = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context,
					"com.welmerex.xloc.broadcast.LocTaskReceiver"));
			// Any setting other than explicitly disabled, including the default state, is reported
			// as "1".
			params.put("autoStart", state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "0" : "1");
			String auth_code = ActivityUtil.getPreference(context, "_token", "");
			// The request runs on its own thread, so this method returns without waiting for the
			// reply.
			new CustomLoginHttpThread(null, new ReqUpdateStatusEvt(auth_code, params)).start();
		}
	}
}
