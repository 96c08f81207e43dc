package com.welmerex.gaea.client.core.event;

import java.io.File;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;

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
		// The engine's renderers are not part of this stand-in; a document page asked for in the
		// foreground opens the preview screen with its page number.
		if (evt instanceof PreviewFileEvent && !((PreviewFileEvent) evt).isBackGroundPreview_) {
			context.startActivity(new Intent(context, ImageViewActivity.class)
					.putExtra("pageNum", ((PreviewFileEvent) evt).pageNum_));
		}
	}

	public void exit(Context context) {
		winManager_.closeAll();
	}
}
