// Stand-in for the EaseMob chat SDK: content of a command message (delivered, never stored).
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
