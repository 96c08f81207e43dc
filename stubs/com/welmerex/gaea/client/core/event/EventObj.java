package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Global;

/**
 * Stand-in for the gaea page engine's base event. It also holds the engine's data directories,
 * which are real paths under the file root (set again by EventManager.init).
 */
public class EventObj {

	/** Image cache directory, with trailing "/". */
	public static String IMG_CACHEDIR;
	/** Camera directory, without trailing "/". */
	public static String SYSTEM_DIRECTORY_DATA_CAMERA;
	/** Temporary files directory, without trailing "/". */
	public static String SYSTEM_DIRECTORY_DATA_TMP;

	static {
		initDirs();
	}

	static void initDirs() {
		String root = Global.getFileRootPath();
		IMG_CACHEDIR = root + "data/imgcache/";
		SYSTEM_DIRECTORY_DATA_CAMERA = root + "data/camera";
		SYSTEM_DIRECTORY_DATA_TMP = root + "data/tmp";
	}
}
