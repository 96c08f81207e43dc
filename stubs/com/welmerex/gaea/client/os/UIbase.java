package com.welmerex.gaea.client.os;

/** Stand-in for the gaea page engine's UI base; only its alert types are used. */
public class UIbase {
	public enum AlertType {
		ALERT_INFO
	}
}
