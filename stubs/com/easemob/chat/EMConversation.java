// Stand-in for the EaseMob chat SDK: the messages one user has with another user or a group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final boolean group;
	final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	/** The other user's name, or the group id. */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public EMMessage getMessage(String msgId) {
		synchronized (EMChatManager.LOCK) {
			for (EMMessage m : messages) {
				if (m.msgId.equals(msgId)) {
					return m;
				}
			}
			return null;
		}
	}

	public EMMessage getLastMessage() {
		synchronized (EMChatManager.LOCK) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public int getUnreadMsgCount() {
		synchronized (EMChatManager.LOCK) {
			int n = 0;
			for (EMMessage m : messages) {
				if (m.unread) {
					n++;
				}
			}
			return n;
		}
	}

	/** Marks every message read; the sender's copy of a single-chat message becomes acked. */
	public void resetUnreadMsgCount() {
		synchronized (EMChatManager.LOCK) {
			for (EMMessage m : messages) {
				if (m.unread) {
					m.unread = false;
					if (!group) {
						EMChatManager.getInstance().ackToSender(m);
					}
				}
			}
		}
	}

	public void clear() {
		synchronized (EMChatManager.LOCK) {
			messages.clear();
		}
	}

	/** Keeps messages in time order. */
	void add(EMMessage message) {
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).msgTime > message.msgTime) {
			i--;
		}
		messages.add(i, message);
	}
}
