package com.welmerex.gaea.client.core.event;

import android.content.Context;

/** Stand-in for the gaea page engine's module base; a module receives events through aSend. */
public class Module {

	public void aSend(int type, EventObj evt, Context context) {
	}
}
