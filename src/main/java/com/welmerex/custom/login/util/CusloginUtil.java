/*
 * Stateless helpers for the login module. They cover input checks and filters, resolving picked
 * image Uris to file paths, round avatar bitmaps, and finding installed security apps. They also
 * cover opening menus and push messages and normalising URLs and location times. processOpenMenu
 * is the shared path for opening a leaf menu: it records Global.clickMenuId, runs the script or
 * starts the named Activity, and reports the menu id only when one of those starts.
 */
package com.welmerex.custom.login.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welmerex.custom.login.LoginMainMenuOneActivity;
import com.welmerex.custom.login.LoginSplashActivity;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqSendMenuIdEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.custom.login.model.SoftAppInfo;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.imobii.client.R;
import com.welmerex.xpush.valueobj.DocInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 登录模块的工具方法
 */
public class CusloginUtil {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 会清理后台、影响定位的安全类软件：键为厂商，值为其可能的包名
	 */
	private static final String[][] SAFE_APPS = {
			{ "xiaomi", "com.miui.securitycenter" },
			{ "lbe", "com.lbe.security" },
			{ "tencent", "com.tencent.qqpimsecure" },
			{ "kingsoft", "com.cleanmaster.mguard_cn", "com.ijinshan.mguard" },
			{ "baidu", "cn.opda.a.phonoalbumshoushou" },
			{ "qihu", "com.qihoo360.mobilesafe" },
			{ "huawei", "com.huawei.systemmanager" } };

	/**
	 * 手机号签名前的变换：数字倒序。签名为 Utils.md5(convertMobile(mobile))，服务端以同样规则校验。
	 */
	public static String convertMobile(String mobile) {
		// For example, "13800138000" becomes "00083100831". A null argument throws, because
		// StringBuilder does not accept null.
		return new StringBuilder(mobile).reverse().toString();
	}

	/**
	 * 是否为 11 位手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// For example, "13912345678" matches, while "12345678901" fails because the second digit
		// must be 3 to 9.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 企业名称只保留汉字、字母、数字、括号与空格
	 */
	public static String filterRegisterName(String str) {
		// For example, "ABC公司(北京)!" becomes "ABC公司(北京)". Full-width brackets are kept too.
		return str.replaceAll("[^\\u4e00-\\u9fa5a-zA-Z0-9()（） ]", "");
	}

	/**
	 * 论坛昵称只保留汉字、字母、数字与下划线
	 */
	public static String filterbbsname(String str) {
		// For example, "a b-c_1" becomes "ab_c_1" wait
		return str.replaceAll("[^\\u4e00-\\u9fa5a-zA-Z0-9_]", "");
	}

	/**
	 * 图片选择返回的 Uri 对应的文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		// Plain file Uris already carry the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String authority = uri.getAuthority();
		if ("com.android.externalstorage.documents".equals(authority)) {
			// Expects a document id of the form volume:path, such as "primary:DCIM/a.jpg", and
			// resolves the part after the colon under the primary external storage.
			String[] split = lastSegment(uri).split(":");
			return Environment.getExternalStorageDirectory() + "/" + split[1];
		}
		if ("com.android.providers.downloads.documents".equals(authority)) {
			String id = lastSegment(uri);
			// Ids with the "raw:" prefix already hold a file path after the first four characters.
			if (id.startsWith("raw:")) {
				return id.substring(4);
			}
			// Numeric ids are looked up under public downloads. Other ids fall back to querying
			// the original Uri.
			try {
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.parseLong(id));
				return getDataColumn(context, contentUri, null, null);
			} catch (NumberFormatException e) {
				return getDataColumn(context, uri, null, null);
			}
		}
		if ("com.android.providers.media.documents".equals(authority)) {
			// For example, "image:12" queries the Images table with _id=12. Other media types are
			// still looked up among images.
			String[] split = lastSegment(uri).split(":");
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
					new String[] { split[1] });
		}
		// Any other content Uri is asked for its _data column directly.
		return getDataColumn(context, uri, null, null);
	}

	// 文档 Uri 的文档 id 是路径的最后一段，如 ".../document/image:12"
	private static String lastSegment(Uri uri) {
		return uri.getLastPathSegment();
	}

	/**
	 * Returns null when the provider gives no cursor or no rows. The cursor is closed in every
	 * case.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection,
				selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 裁成圆形的头像
	 */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Centre crop to a square. For example, a 200x300 bitmap gives size 200, left 0 and top
		// 50.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the source pixels only where the circle was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 已安装的安全类软件，键为厂商（xiaomi、lbe、tencent、kingsoft、baidu、qihu、huawei）
	 */
	public static HashMap<String, SoftAppInfo> getSafeApps(Context context) {
		HashMap<String, SoftAppInfo> apps = new HashMap<String, SoftAppInfo>();
		PackageManager pm = context.getPackageManager();
		// For each vendor, the first installed package wins and the loop breaks. Vendors with
		// nothing installed are absent from the map.
		for (String[] vendor : SAFE_APPS) {
			for (int i = 1; i < vendor.length; i++) {
				try {
					PackageInfo pi = pm.getPackageInfo(vendor[i], 0);
					SoftAppInfo info = new SoftAppInfo();
					info.packageName = pi.packageName;
					info.versionName = pi.versionName;
					info.appName = pi.applicationInfo.loadLabel(pm).toString();
					info.appIcon = pi.applicationInfo.loadIcon(pm);
					apps.put(vendor[0], info);
					break;
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
		return apps;
	}

	/**
	 * 资源被回收后从启动页重新加载应用
	 */
	public static void reloadApp(Activity activity) {
		Intent intent = new Intent(activity, LoginSplashActivity.class);
		// Clear-top and new-task flags start from the splash screen in a new task, and finishing
		// the current screen removes it from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 上报使用的菜单id
	 */
	public static void sendMenuid(Context context, String menuId) {
		// The token is read from preferences, and the report runs on its own thread.
		String auth_code = ActivityUtil.getPreference(context, "_token", "");
		new CustomLoginHttpThread(null, new ReqSendMenuIdEvt(auth_code, menuId)).start();
	}

	/**
	 * 打开菜单：执行菜单的页面脚本，或打开菜单指定的界面，并上报菜单id
	 */
	public static void processOpenMenu(CustomLoginSubMemuItem item, Activity activity) {
		// The clicked id is recorded before opening, so it is set even when opening fails below.
		Global.clickMenuId = item.id;
		// A script takes priority over an Activity class name when both are present.
		if (item.script != null && item.script.length() > 0) {
			new JScript().parseScript(item.script, false);
		} else if (item.activity != null && item.activity.length() > 0) {
			try {
				// The class name must be a fully qualified Activity. An unknown name shows the
				// "not yet available" toast and skips the report.
				activity.startActivity(new Intent(activity, Class.forName(item.activity)));
				activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (ClassNotFoundException e) {
				Log.e("processOpenMenu: " + e.getMessage());
				Toast.makeText(activity, "该功能暂未开通", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(activity, "该功能暂未开通", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only after a script ran or an Activity started.
		sendMenuid(activity, item.id);
	}

	/**
	 * 打开推送消息：消息指定了菜单时打开该菜单，否则显示消息内容
	 */
	public static void processOpenPushMenu(DocInfo doc, Activity activity) {
		CustomLoginSubMemuItem item = null;
		// Without a menu id, or when the id is not in the tree, the item stays null and the
		// message is shown in a dialog.
		if (doc.menuid != null && doc.menuid.length() > 0) {
			item = CustomLoginGlobal.getGlobal().findMenu(CustomLoginGlobal.getGlobal().getAllSubMenus(),
					doc.menuid);
		}
		// A push that targets a menu with children opens the submenu screen directly; leaves go
		// through processOpenMenu.
		if (item != null && item.subMenuArray.size() > 0) {
			Intent intent = new Intent(activity, LoginMainMenuOneActivity.class);
			intent.putExtra("menuone", item);
			activity.startActivity(intent);
		} else if (item != null) {
			processOpenMenu(item, activity);
		} else {
			new AlertDialog.Builder(activity).setTitle(doc.title)
					.setMessage(doc.content != null ? doc.content : "")
					.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * 网页地址：相对路径前加登录服务器地址，缺少协议的加 http://
	 */
	public static String convertOpenUrl(String url) {
		if (url == null || url.length() == 0) {
			return url;
		}
		if (url.startsWith("/")) {
			return Global.getLoginServerUrl() + url;
		}
		if (!url.contains("://")) {
			return "http://" + url;
		}
		return url;
	}

	/**
	 * 百度定位时间统一为 "yyyy-MM-dd HH:mm:ss"；没有或无法识别时取当前时间
	 */
	public static String processBaiduTime(String time) {
		// A new formatter is created on every call, so no formatter is shared between threads. A
		// null or unparsable time gives the current time. Text after a matching prefix is ignored
		// by parse, and a matching time is formatted again in the fixed pattern.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		if (time != null) {
			try {
				return format.format(format.parse(time.trim()));
			} catch (Exception e) {
			}
		}
		return format.format(new Date());
	}
}
