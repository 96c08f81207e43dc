package com.welmerex.gaea.client.core.event;

import java.io.File;

import android.content.Context;

import com.welmerex.gaea.client.core.view.WinManagerModule;

/** Stand-in for the gaea page engine's event manager: module 0 is the window manager. */
public class EventManager {

	public static EventManager eManagerInstance;

	private WinManagerModule winManager_ = new WinManagerModule();

	public static EventManager getInstance() {
		if (eManagerInstance == null) {
			eManagerInstance = new EventManager();
		}
		return eManagerInstance;
	}

	public void init(Context context) {
		EventObj.initDirs();
		new File(EventObj.IMG_CACHEDIR).mkdirs();
		new File(EventObj.SYSTEM_DIRECTORY_DATA_CAMERA).mkdirs();
		new File(EventObj.SYSTEM_DIRECTORY_DATA_TMP).mkdirs();
	}

	public Module getModule(short id) {
		return id == 0 ? winManager_ : null;
	}

	public void postEvent(int type, EventObj evt, Context context) {
		// The engine's renderers (e.g. document preview) are not part of this stand-in.
	}

	public void exit(Context context) {
		winManager_.closeAll();
	}
}
