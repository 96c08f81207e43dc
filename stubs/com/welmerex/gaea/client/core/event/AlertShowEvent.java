package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.UIbase;

/** Stand-in for the gaea page engine's show-alert request. */
public class AlertShowEvent extends EventObj {
	public UIbase.AlertType type_;
	public String title_;
	public String message_;
	public String onclick_;

	public AlertShowEvent(UIbase.AlertType type, String title, String message, String onclick) {
		type_ = type;
		title_ = title;
		message_ = message;
		onclick_ = onclick;
	}
}
