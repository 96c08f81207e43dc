/*
 * Holds process-wide device and session data. A lazily created singleton carries per-session
 * fields (cookies, the server's client-version reply, the chosen app id), while static fields hold
 * screen sizes and the shared SettingInfo. init, or reLoad on re-entry, stores the application
 * context, measures the display and loads the server settings. getContext prefers
 * ExmobiApp.applicationContext and falls back to that stored context, and file paths, device ids
 * and settings all go through it. getSpecifiedAppVersion reads the chosen app's config.xml through
 * DomParser and SrvManager.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 系统全局数据：设备信息、屏幕尺寸、文件根目录、服务器设置和会话 Cookie。
 */
public class Global {

	/** 客户端系列号（随客户端版本发布）。 */
	private static final String SERIES_NUM = "100";
	/** 设备拿不到 IMEI 时自己生成的标识存放的偏好名。 */
	private static final String PREF_DEVICE_ID = "gaea_device_id";

	/**
	 * Created on the first getGlobal call and never reset by this class.
	 */
	private static Global global_ = null;
	/**
	 * Created once. It stays unloaded while no context exists, so each later getOaSetInfo call
	 * tries to load it again.
	 */
	private static SettingInfo oaSetInfo_ = null;
	/**
	 * The application context saved by init, reLoad or getDisplayInfo. It is used only when
	 * ExmobiApp.applicationContext is null.
	 */
	private static Context context_ = null;

	/**
	 * Pixel sizes from DisplayMetrics. They are 0 until getDisplayInfo runs, which getScreenWidth
	 * and getScreenHeight trigger on demand.
	 */
	public static int screenWidth_ = 0;
	public static int screenHeight_ = 0;
	/** 去掉状态栏后的可绘制高度 */
	public static int screenDrawH = 0;

	public static String cameraSaveFileName = null;
	public static String clickMenuId = "";
	public static long currentTimeMillis = 0;
	public static boolean isCanViewAll = false;
	public static Uri photoUri = null;

	public boolean isInited = false;
	public boolean supportLandscape = false;
	public float fontSize_ = 16f;

	/** 指定应用（apps/ 下的目录名） */
	public String specifiedAppid_ = "imobii";

	/** 会话 Cookie：每次请求带上，收到 Set-Cookie 时合并 */
	public String cusloginCookie_ = "";
	public String setCookie_ = "";

	/** 服务器返回的客户端版本信息 */
	public String clientversion = "";
	public String clienturl = "";
	public boolean isforce = false;
	public String msg = "";

	private String imei_ = null;

	/**
	 * Private, so getGlobal is the only way to get an instance.
	 */
	private Global() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized Global getGlobal() {
		if (global_ == null) {
			global_ = new Global();
		}
		return global_;
	}

	/** 当前应用的 Context：优先取 Application，其次取初始化时传入的。 */
	static Context getContext() {
		if (ExmobiApp.applicationContext != null) {
			return ExmobiApp.applicationContext;
		}
		return context_;
	}

	/**
	 * 初始化全局数据
	 * @param context
	 * @param screenH 可绘制高度，<=0 时自己计算
	 * @param supportLandscape 是否支持横屏
	 */
	public void init(Context context, int screenH, boolean supportLandscape) {
		// Keeps the application context, not the passed one, so this static field does not hold an
		// activity past its life.
		context_ = context.getApplicationContext();
		this.supportLandscape = supportLandscape;
		// This must run before the override below: getDisplayInfo recomputes screenDrawH, which
		// would overwrite the caller's positive screenH.
		getDisplayInfo(context);
		if (screenH > 0) {
			screenDrawH = screenH;
		}
		String[] preload = null;
		try {
			// The first name AssetManager lists under assets/preload becomes the app id. If
			// listing fails or the folder is empty, the default is kept.
			preload = context.getAssets().list("preload");
		} catch (IOException e) {
		}
		if (preload != null && preload.length > 0) {
			specifiedAppid_ = preload[0];
		}
		// Called after context_ is set, so the settings can be read from preferences.
		getOaSetInfo();
		isInited = true;
	}

	/** 再次进入时重新装载 */
	public void reLoad(Context context) {
		context_ = context.getApplicationContext();
		getDisplayInfo(context);
		getOaSetInfo();
	}

	/** 读取屏幕尺寸 */
	public void getDisplayInfo(Context context) {
		if (context_ == null) {
			context_ = context.getApplicationContext();
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth_ = dm.widthPixels;
		screenHeight_ = dm.heightPixels;
		int statusBar = 0;
		// Reads the status-bar height from the system dimen resource, falling back to 25dp.
		// Example: density 2.0 gives (int)(50 + 0.5) = 50 px, so a 1280 px screen gives
		// screenDrawH 1230.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			statusBar = context.getResources().getDimensionPixelSize(id);
		}
		if (statusBar <= 0) {
			statusBar = (int) (25 * dm.density + 0.5f);
		}
		screenDrawH = screenHeight_ - statusBar;
	}

	/** 创建文件根目录下用到的目录 */
	public void checkAndCreateFiles() {
		String root = getFileRootPath();
		// The "" entry creates the root folder itself. mkdirs leaves existing folders alone.
		String[] dirs = { "", "apps", "data/sys", "data/db", "data/offline",
				"data/imgcache", "data/camera", "data/tmp" };
		for (String d : dirs) {
			new File(root + d).mkdirs();
		}
		// This one folder goes on external storage rather than the private root.
		new File(getSdFileRootPath() + "data/cuslogindown").mkdirs();
	}

	/** 文件根目录（应用私有目录），以 "/" 结尾 */
	public static String getFileRootPath() {
		Context ctx = getContext();
		if (ctx != null && ctx.getFilesDir() != null) {
			return ctx.getFilesDir().getAbsolutePath() + "/";
		}
		// Fallback when there is no context yet: the JVM temp directory plus projectName.
		return System.getProperty("java.io.tmpdir") + "/" + AppConstant.projectName + "/";
	}

	/** 外部存储上的根目录，以 "/" 结尾 */
	public String getSdFileRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ AppConstant.projectName + "/";
	}

	/** 服务器设置 */
	public static synchronized SettingInfo getOaSetInfo() {
		// When no context exists, the returned object keeps its empty default fields.
		if (oaSetInfo_ == null) {
			oaSetInfo_ = new SettingInfo();
		}
		if (!oaSetInfo_.isLoaded()) {
			Context ctx = getContext();
			if (ctx != null) {
				oaSetInfo_.load(ctx);
			}
		}
		return oaSetInfo_;
	}

	/** 登录服务器的地址，例如 http://host:port，结尾没有 "/" */
	public static String getLoginServerUrl() {
		SettingInfo info = getOaSetInfo();
		String host = info.ip_ == null ? "" : info.ip_.trim();
		while (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		StringBuilder sb = new StringBuilder();
		if (!host.contains("://")) {
			sb.append("http://");
		}
		sb.append(host);
		if (info.port_ != null && info.port_.trim().length() > 0) {
			sb.append(':').append(info.port_.trim());
		}
		return sb.toString();
	}

	/** 设备号，至少 8 位 */
	public String getIMEI() {
		// Cached for the life of the singleton once computed.
		if (imei_ != null) {
			return imei_;
		}
		Context ctx = getContext();
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing permission or a null context throws here; every exception just moves on to
			// the next source.
			id = tm.getDeviceId();
		} catch (Exception e) {
			id = null;
		}
		// After trimming, any id shorter than 8 characters is rejected.
		if (id == null || id.trim().length() < 8) {
			try {
				id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		// Without a context there is no preference store, so a random 15-character id (taken from
		// the UUID's 32 hex digits) is used and kept only in imei_.
		if ((id == null || id.trim().length() < 8) && ctx == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
		} else if (id == null || id.trim().length() < 8) {
			// With a context, a stored generated id is reused. Otherwise a new one is created and
			// committed, so it stays the same across runs.
			SharedPreferences sp = ctx.getSharedPreferences(SettingInfo.PREF_NAME, Context.MODE_PRIVATE);
			id = sp.getString(PREF_DEVICE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
				sp.edit().putString(PREF_DEVICE_ID, id).commit();
			}
		}
		imei_ = id.trim();
		return imei_;
	}

	/** SIM 卡的 IMSI，没有时为 "" */
	public String getIMSI() {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			imsi = null;
		}
		return imsi == null ? "" : imsi;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getSdkVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getSeriesNum() {
		return SERIES_NUM;
	}

	public int getScreenWidth() {
		// Measures the display lazily if it has not been read yet.
		if (screenWidth_ == 0 && getContext() != null) {
			getDisplayInfo(getContext());
		}
		return screenWidth_;
	}

	public int getScreenHeight() {
		if (screenHeight_ == 0 && getContext() != null) {
			getDisplayInfo(getContext());
		}
		return screenHeight_;
	}

	/** 客户端（安装包）的版本名 */
	public String getSoftwareVersion() {
		Context ctx = getContext();
		try {
			// A null context or an unknown package ends up in the catch and gives "".
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return pi.versionName == null ? "" : pi.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 指定应用的版本：apps/<specifiedAppid_>/config.xml 中的版本，没有安装时为 "" */
	public String getSpecifiedAppVersion() {
		File file = new File(getFileRootPath() + "apps/" + specifiedAppid_ + "/config.xml");
		if (!file.exists()) {
			return "";
		}
		String xml;
		try {
			// The whole file is read into memory and decoded as UTF-8.
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				xml = out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
		// Unparsable XML gives null, and so "".
		DomElement root = DomParser.parseXmlText(xml);
		if (root == null) {
			return "";
		}
		WidgetItem item = SrvManager.getServiceInfoFromXml(root, false);
		// The tree is released once the service info has been extracted.
		root.release();
		if (item == null || item.srvVersion == null) {
			return "";
		}
		return item.srvVersion;
	}
}
