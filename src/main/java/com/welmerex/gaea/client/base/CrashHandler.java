/*
 * Singleton that init installs as the process-wide default uncaught exception handler. On a crash
 * it writes a report to a timestamped file under data/crash/ in the file root: time, app version,
 * device build fields, thread name and stack trace. It then passes the exception to the handler
 * that was installed before it, or kills the process if there was none.
 */
package com.welmerex.gaea.client.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理：把设备信息和异常堆栈记录到文件根目录 data/crash/ 下，再交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance_ = null;

	private Thread.UncaughtExceptionHandler defaultHandler_ = null;
	private Context context_ = null;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance_ == null) {
			instance_ = new CrashHandler();
		}
		return instance_;
	}

	/** 注册为默认的未捕获异常处理器 */
	public void init(Context context) {
		context_ = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this is already installed keeps a second init from saving itself as
		// defaultHandler_, which would make uncaughtException call itself without end.
		if (current != this) {
			defaultHandler_ = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while saving is swallowed, so the crash still reaches the previous handler
		// or the kill below.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable t) {
			// 记录失败不影响后续处理
		}
		if (defaultHandler_ != null) {
			defaultHandler_.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/** 把崩溃信息写入 data/crash/crash-时间.log */
	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		StringBuilder sb = new StringBuilder();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		sb.append("time=").append(time).append('\n');
		try {
			// A failed version lookup, including one caused by a null context_, only drops the
			// version lines and the report is still written.
			PackageInfo pi = context_.getPackageManager().getPackageInfo(context_.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
			sb.append("versionCode=").append(pi.versionCode).append('\n');
		} catch (Exception e) {
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
		sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("thread=").append(thread.getName()).append('\n');
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		sb.append(sw.toString());

		String dir = Global.getFileRootPath() + "data/crash/";
		new File(dir).mkdirs();
		// Milliseconds in the name keep two crashes within the same second from writing the same
		// file.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".log";
		FileOutputStream out = new FileOutputStream(dir + name);
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
	}
}
