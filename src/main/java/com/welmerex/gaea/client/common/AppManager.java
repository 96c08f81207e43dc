/*
 * Singleton registry of installed apps. searchInstalledWidget clears the map and rescans apps/
 * under the file root. It parses each subfolder's config.xml with DomParser and turns it, through
 * SrvManager, into a WidgetItem keyed by folder name. A folder is skipped if it has no config, if
 * its XML does not parse, or if SrvManager rejects the config.
 */
package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 已安装应用的管理：文件根目录 apps/ 下每个带 config.xml 的目录是一个应用。
 */
public class AppManager {

	private static AppManager instance_ = null;

	/** 目录名 -> 应用描述 */
	private HashMap<String, WidgetItem> installed_ = new HashMap<String, WidgetItem>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance_ == null) {
			instance_ = new AppManager();
		}
		return instance_;
	}

	/** 重新扫描已安装的应用 */
	public synchronized void searchInstalledWidget() {
		installed_.clear();
		// listFiles returns null when apps/ is missing or not a directory, and the map then stays
		// empty.
		File[] dirs = new File(Global.getFileRootPath() + "apps").listFiles();
		if (dirs == null) {
			return;
		}
		for (File dir : dirs) {
			File config = new File(dir, "config.xml");
			if (!dir.isDirectory() || !config.exists()) {
				continue;
			}
			DomElement root = DomParser.parseXmlText(readFile(config));
			if (root == null) {
				continue;
			}
			// Passing false means a config with no appid is still accepted.
			WidgetItem item = SrvManager.getServiceInfoFromXml(root, false);
			root.release();
			if (item != null) {
				installed_.put(dir.getName(), item);
			}
		}
	}

	private static String readFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A read failure yields an empty string, which is still handed to the parser.
			return "";
		}
	}
}
