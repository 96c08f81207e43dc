// Stand-in for the EaseMob chat SDK: entry point that hands the chat service its Context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	/** The chat service sends its broadcasts through this Context. */
	public void init(Context context) {
		EMChatManager.getInstance().context = context.getApplicationContext();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** Broadcasts go out as soon as they happen here, so nothing waits for this. */
	public void setAppInited() {
	}
}
