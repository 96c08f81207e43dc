/*
 * Static helpers that report the device's location state: whether the mock-location setting is on,
 * whether the GPS and network providers are enabled, and whether a location receiver component is
 * disabled, re-enabling it if so. showMockLocationInfo builds on isMockSettingsON and shows a
 * dialog that sends the user to the system settings. The dialog lives in a static field so that
 * its own click listener can dismiss it.
 */
package com.wellavan.lightapp.loc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.xloc.location.LocLog;

import java.util.ArrayList;
import java.util.List;

public class LocationStateUtil {

	/**
	 * Holds the dialog from the latest call to showMockLocationInfo that found mock location on;
	 * each such call replaces it, and the click handler dismisses whichever dialog is stored here
	 * at click time.
	 */
	private static MyAlertDialog mockdialog;

	/**
	 * 检测系统是否开启允许模拟位置
	 * 
	 * @param context
	 * @return true 说明开启了模拟位置
	 */

	public static boolean isMockSettingsON(Context context) {
		// Returns true whenever the stored value is anything other than "0"; a missing setting
		// yields null and is treated as off.
		String mock = Settings.Secure
				.getString(context.getContentResolver(),
						Settings.Secure.ALLOW_MOCK_LOCATION);
		return mock != null && !mock.equals("0");
	}

	

	/**
	 * 检测定位广播接收器是否被禁用, 被禁用时重新启用
	 * 
	 * @param context
	 * @return true 说明可以自启动 false 说明不允许自启动
	 */
	public static boolean isAutoStart(Context context) {
		// rtn always ends as false when the component was disabled and true otherwise; its initial
		// value is never returned unchanged.
		PackageManager pm = context.getPackageManager();
		boolean rtn = true;
		// The component is named by the package from AppConstant and a fixed receiver class name,
		// so the check assumes that receiver is declared in that package.
		ComponentName componentName = new ComponentName(AppConstant.packageName,
				"com.welmerex.xloc.broadcast.LocTaskReceiver");

		// 0:DEFAULT 1:ENABLED 2:DISABLED
		int componetSet = pm.getComponentEnabledSetting(componentName);
		LocLog.debugMessage("0:DEFAULT 1:ENABLED 2:DISABLED " + " componetSet="
				+ componetSet);

		// Only the DISABLED state triggers a change: DEFAULT (0) and ENABLED (1) both return true.
		// DONT_KILL_APP re-enables the receiver without killing the running process, and false
		// tells the caller the component had been disabled.
		if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {

			pm.setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			rtn = false;

		} else {
			rtn = true;
		}

		return rtn;
	}

	/**
	 * Exact, case-sensitive comparison with Build.MANUFACTURER.
	 */
	public static boolean isXiaoMi() {
		return android.os.Build.MANUFACTURER.equals("Xiaomi");
	}

	

	public static boolean isGpsOpen(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Reports only whether the provider is enabled in settings, not whether a fix is
		// available.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}
		return false;
	}

	public static boolean isNetLocactionOpen(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		}
		return false;

	}

	private boolean checkApkExist(Context context, String packageName) {
		// Null or empty names return false without querying the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// The only failure handled is NameNotFoundException, which maps to false.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static List<ApplicationInfo> getInstalledApps(int filterOption,
			Context context) {

		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> installedAppsList = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// A null result is replaced by an empty list, so callers can iterate without a null check.
		if (installedAppsList == null) {
			installedAppsList = new ArrayList<ApplicationInfo>();
		}
		return installedAppsList;
	}

	/**
	 * 检查是否开启模拟位置，提示设置
	 */
	public static void showMockLocationInfo(final Context context) {
		// Nothing is shown when mock location is off.
		if (isMockSettingsON(context)) {
			mockdialog = new MyAlertDialog(context,context.getString(R.string.tips),
					"您开启了\"允许模拟位置\"选项,为确保获取真实位置,请到\"开发者选项\"设置中,关闭\"允许模拟位置\"选项!",
					MyAlertDialog.TYPE_TWO,
					new MyAlertDialog.MyAlertDialogListener() {
						@Override
						public void onClick(View v) {
							// button1 opens the system settings screen and then dismisses the
							// dialog; button2 only dismisses it.
							switch (v.getId()) {
							case R.id.button1:
								Intent intent = new Intent("android.settings.SETTINGS");
								context.startActivity(intent);
								mockdialog.dismiss();
								break;
							case R.id.button2:
								mockdialog.dismiss();
								break;
							default:
								break;
							}
						}
					});
			// Relabels the dialog's confirm button.
			mockdialog.setTwoOkText("设置");
			mockdialog.show();
		}
	}

}
