/*
 * Runs a client upgrade, an app upgrade, or both, for a login screen. processUpdate decides
 * whether to ask first: only a client upgrade that is not forced shows a yes/no dialog, and every
 * other case goes straight to startUpdate. startUpdate downloads on a new thread, the app zip
 * first and then the client APK, and posts the result back through the caller's handler. On that
 * handler it shows failure toasts and starts the APK install. It then sends MSG_UPDATE_END, unless
 * a forced client upgrade ended the flow by finishing the activity or handing off to the
 * installer.
 */
package com.welmerex.gaea.client.core.conn;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.welmerex.custom.login.model.CustomLoginVersion;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.PackageUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 客户端升级：下载并安装新的客户端安装包（clienturl），下载并解压指定应用的新版本（appurl）。
 * 升级处理完、可以继续进入时，向调用者的 handler 发送 what = 10000。
 */
public class SpecialHttpManager {

	/** 升级处理完毕，调用者继续 */
	public static final int MSG_UPDATE_END = 10000;

	private static SpecialHttpManager instance_ = null;

	private SpecialHttpManager() {
	}

	public static synchronized SpecialHttpManager getInstance() {
		if (instance_ == null) {
			instance_ = new SpecialHttpManager();
		}
		return instance_;
	}

	/**
	 * 处理升级
	 * @param handler 调用者的 handler，处理完后收到 what = 10000
	 * @param activity 当前界面
	 * @param progressDialog 下载时显示的进度框
	 * @param versionObj 服务器返回的版本信息
	 * @param isClientUp 客户端是否要升级
	 * @param isAppUp 应用是否要升级
	 * @return 是否在升级（true 时由 handler 收到结束消息；false 时调用者直接继续）
	 */
	public boolean processUpdate(final Handler handler, final Activity activity,
			final CustomDialog progressDialog, final CustomLoginVersion versionObj,
			final boolean isClientUp, final boolean isAppUp) {
		if (versionObj == null || (!isClientUp && !isAppUp)) {
			return false;
		}
		// A forced client upgrade skips the question, so the user cannot decline it.
		if (isClientUp && !versionObj.isforce) {
			// 非强制升级：先问用户
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			StringBuilder sb = new StringBuilder();
			sb.append("发现新版本");
			if (versionObj.clientversion != null && versionObj.clientversion.length() > 0) {
				sb.append(": ").append(versionObj.clientversion);
			}
			sb.append('\n');
			if (versionObj.msg != null && versionObj.msg.length() > 0) {
				sb.append(versionObj.msg).append('\n');
			}
			sb.append("是否升级?");
			// The one-element array lets the anonymous listener reach its own dialog, which is not
			// yet assigned when the listener is built.
			final MyAlertDialog[] dialog = new MyAlertDialog[1];
			dialog[0] = new MyAlertDialog(activity, "提示", sb.toString(), MyAlertDialog.TYPE_TWO,
					new MyAlertDialog.MyAlertDialogListener() {
						@Override
						public void onClick(View v) {
							dialog[0].dismiss();
							// button1 is the confirm choice. Declining still runs a pending app
							// update on its own, or ends at once if there is none.
							if (v.getId() == R.id.button1) {
								startUpdate(handler, activity, progressDialog, versionObj, true, isAppUp);
							} else if (isAppUp) {
								startUpdate(handler, activity, progressDialog, versionObj, false, true);
							} else {
								handler.sendEmptyMessage(MSG_UPDATE_END);
							}
						}
					});
			// Not cancelable, so Back cannot close the dialog without a choice; otherwise the
			// caller would never get MSG_UPDATE_END.
			dialog[0].setCancelable(false);
			dialog[0].show();
			return true;
		}
		startUpdate(handler, activity, progressDialog, versionObj, isClientUp, isAppUp);
		return true;
	}

	/** 在后台下载，完成后回到界面线程 */
	private void startUpdate(final Handler handler, final Activity activity,
			final CustomDialog progressDialog, final CustomLoginVersion versionObj,
			final boolean clientUp, final boolean appUp) {
		if (progressDialog != null) {
			progressDialog.setMessage(clientUp ? "正在下载新版本..." : "正在更新应用...");
			if (!progressDialog.isShowing()) {
				progressDialog.show(false);
			}
		}
		new Thread(new Runnable() {
			public void run() {
				final boolean appOk = !appUp || updateApp(versionObj.appurl, versionObj.isIncUpdate);
				String apk = null;
				if (clientUp) {
					apk = Global.getGlobal().getSdFileRootPath() + "data/cuslogindown/update.apk";
					if (!download(versionObj.clienturl, apk)) {
						apk = null;
					}
				}
				final String apkPath = apk;
				// Dialogs, toasts and the end message run on the handler's thread, not on this
				// worker.
				handler.post(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (!appOk) {
							Toast.makeText(activity, "应用更新失败", Toast.LENGTH_SHORT).show();
						}
						if (clientUp && apkPath == null) {
							Toast.makeText(activity, "新版本下载失败", Toast.LENGTH_SHORT).show();
							// In this branch no MSG_UPDATE_END is sent.
							if (versionObj.isforce) {
								// 必须升级才能使用
								activity.finish();
								return;
							}
						} else if (clientUp) {
							PackageUtil.installPackage(activity, apkPath);
							if (versionObj.isforce) {
								// 交给安装程序，不再继续进入
								return;
							}
						}
						handler.sendEmptyMessage(MSG_UPDATE_END);
					}
				});
			}
		}).start();
	}

	/**
	 * 下载应用包并解压到 apps/<specifiedAppid_>/；非增量更新时先删掉原来的文件
	 */
	private boolean updateApp(String url, boolean isIncUpdate) {
		String zip = Global.getFileRootPath() + "data/tmp/appupdate.zip";
		// On a failed download the existing app files stay untouched, because deletion only
		// happens after a successful download.
		if (!download(url, zip)) {
			return false;
		}
		File appDir = new File(Global.getFileRootPath() + "apps/" + Global.getGlobal().specifiedAppid_);
		if (!isIncUpdate) {
			// Full update: the whole app folder, the folder itself included, is removed before
			// unpacking, and unzip recreates folders through mkdirs.
			deleteAll(appDir);
		}
		boolean ok = unzip(zip, appDir);
		new File(zip).delete();
		return ok;
	}

	/** GET url，写入 path；HTTP 200 且写完才算成功 */
	private boolean download(String url, String path) {
		HttpURLConnection conn = null;
		File file = new File(path);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200, 304 included, counts as failure, and no file is created.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			// A partial file from a broken transfer is removed so it is not taken for a finished
			// download.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean unzip(String zip, File dir) {
		try {
			ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(dir, entry.getName());
				// Canonical paths resolve '..' segments. The appended separator makes a sibling
				// such as apps/x2 fail the check for apps/x. One bad entry aborts the whole unzip,
				// and entries already written stay in place.
				if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					// 条目不能解压到应用目录之外
					in.close();
					return false;
				}
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					copy(in, out);
					out.close();
				}
				in.closeEntry();
			}
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * Post-order: children go first, because File.delete fails on a folder that is not empty.
	 */
	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}
}
