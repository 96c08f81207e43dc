// Stand-in for the EaseMob chat SDK: an in-memory chat service shared by the whole process.
// Users are whatever names log in (the first login sets the password); each user has a store of
// conversations; a message sent is kept by its sender and delivered to the other user or to
// every group member. Messages for a user who is not logged in wait for that user's next login.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {
	/** Guards all chat and group state. */
	static final Object LOCK = new Object();

	static final String ACTION_NEW_MESSAGE = "com.easemob.chat.NEW_MESSAGE";
	static final String ACTION_ACK_MESSAGE = "com.easemob.chat.ACK_MESSAGE";
	static final String ACTION_OFFLINE_MESSAGE = "com.easemob.chat.OFFLINE_MESSAGE";
	static final String ACTION_CMD_MESSAGE = "com.easemob.chat.CMD_MESSAGE";

	private static final EMChatManager instance = new EMChatManager();

	Context context;
	/** The last user who logged in ("" before any login); kept after logout. */
	String currentUser = "";
	boolean loggedIn;
	private final EMChatOptions options = new EMChatOptions();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Hashtable<String, EMConversation>> stores = new HashMap<String, Hashtable<String, EMConversation>>();
	/** Per user: conversations that got messages while the user was logged out. */
	private final Map<String, Set<String>> offline = new HashMap<String, Set<String>>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** Runs the callback on the calling thread before returning. */
	public void login(String username, String password, EMCallBack callback) {
		Set<String> waiting = null;
		boolean ok;
		synchronized (LOCK) {
			String known = username == null ? null : passwords.get(username);
			ok = username != null && username.length() > 0 && password != null && password.length() > 0
					&& (known == null || known.equals(password));
			if (ok) {
				passwords.put(username, password);
				currentUser = username;
				loggedIn = true;
				waiting = offline.remove(username);
			}
		}
		if (!ok) {
			log("login refused: " + username);
			callback.onError(-1005, "invalid user or password");
			return;
		}
		log("logged in: " + username);
		callback.onSuccess();
		for (EMConnectionListener l : connectionListeners) {
			l.onConnected();
		}
		// Group events arrive later from the service, as its own thread would deliver them.
		final String user = username;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				EMGroupManager.getInstance().tellPending(user);
			}
		});
		if (waiting != null) {
			ArrayList<String> users = new ArrayList<String>();
			ArrayList<String> groups = new ArrayList<String>();
			synchronized (LOCK) {
				Hashtable<String, EMConversation> store = store(username);
				for (String key : waiting) {
					EMConversation c = store.get(key);
					if (c != null) {
						(c.isGroup() ? groups : users).add(key);
					}
				}
			}
			Intent intent = new Intent(ACTION_OFFLINE_MESSAGE);
			intent.putExtra("fromuser", users.toArray(new String[0]));
			intent.putExtra("fromgroup", groups.toArray(new String[0]));
			broadcast(intent);
		}
	}

	public void logout() {
		synchronized (LOCK) {
			loggedIn = false;
		}
		log("logged out: " + currentUser);
	}

	/** Conversations live in memory; nothing to load. */
	public void loadAllConversations() {
	}

	/** The app came to the front: the new-message notification goes away. */
	public void activityResumed() {
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(EMNotifier.NOTIFY_ID);
		}
	}

	public String getNewMessageBroadcastAction() {
		return ACTION_NEW_MESSAGE;
	}

	public String getAckMessageBroadcastAction() {
		return ACTION_ACK_MESSAGE;
	}

	public String getOfflineMessageBroadcastAction() {
		return ACTION_OFFLINE_MESSAGE;
	}

	public String getCmdMessageBroadcastAction() {
		return ACTION_CMD_MESSAGE;
	}

	/** The logged-in user's conversations, by other user name or group id. */
	public Hashtable<String, EMConversation> getAllConversations() {
		synchronized (LOCK) {
			return store(currentUser);
		}
	}

	/** The conversation with a user or group, made empty when there is none yet. */
	public EMConversation getConversation(String username) {
		synchronized (LOCK) {
			Hashtable<String, EMConversation> store = store(currentUser);
			EMConversation c = store.get(username);
			if (c == null) {
				c = new EMConversation(username, EMGroupManager.getInstance().groups.containsKey(username));
				store.put(username, c);
			}
			return c;
		}
	}

	public boolean deleteConversation(String username, boolean isGroup) {
		synchronized (LOCK) {
			return store(currentUser).remove(username) != null;
		}
	}

	public boolean clearConversation(String username) {
		synchronized (LOCK) {
			EMConversation c = store(currentUser).get(username);
			if (c == null) {
				return false;
			}
			c.clear();
			return true;
		}
	}

	public int getUnreadMsgsCount() {
		synchronized (LOCK) {
			int n = 0;
			for (EMConversation c : store(currentUser).values()) {
				n += c.getUnreadMsgCount();
			}
			return n;
		}
	}

	/** Keeps a message in the logged-in user's store without delivering it. */
	public void saveMessage(EMMessage message) {
		synchronized (LOCK) {
			put(currentUser, message);
		}
	}

	/**
	 * Sends on the calling thread. A missing sender means the logged-in user. The sender keeps
	 * the message; every other party (the user it goes to, or each group member who has not
	 * blocked the group) gets a copy. A command message is only broadcast, never kept.
	 */
	public void sendMessage(EMMessage message) throws EaseMobException {
		List<Intent> intents = new ArrayList<Intent>();
		synchronized (LOCK) {
			if (!loggedIn) {
				message.status = EMMessage.Status.FAIL;
				throw new EaseMobException("not logged in");
			}
			if (message.to == null) {
				message.status = EMMessage.Status.FAIL;
				throw new EaseMobException("message has no receiver");
			}
			if (message.from == null) {
				message.from = currentUser;
			}
			message.direct = EMMessage.Direct.SEND;
			List<String> receivers = new ArrayList<String>();
			if (message.chatType == EMMessage.ChatType.GroupChat) {
				EMGroup group = EMGroupManager.getInstance().groups.get(message.to);
				if (group == null) {
					message.status = EMMessage.Status.FAIL;
					throw new EaseMobException("group " + message.to + " not found");
				}
				for (String member : group.members) {
					if (!group.blockedBy.contains(member)) {
						receivers.add(member);
					}
				}
			} else {
				receivers.add(message.to);
			}
			message.status = EMMessage.Status.SUCCESS;
			boolean cmd = message.type == EMMessage.Type.CMD;
			if (!cmd) {
				put(message.from, message.from.equals(currentUser) ? message : message.copy(EMMessage.Direct.SEND));
			}
			for (String receiver : receivers) {
				if (receiver.equals(message.from)) {
					continue;
				}
				EMMessage copy = message.copy(EMMessage.Direct.RECEIVE);
				boolean online = loggedIn && receiver.equals(currentUser);
				if (!cmd) {
					put(receiver, copy);
				}
				if (online) {
					Intent intent = new Intent(cmd ? ACTION_CMD_MESSAGE : ACTION_NEW_MESSAGE);
					intent.putExtra("msgid", copy.msgId);
					intent.putExtra("from", copy.from);
					intent.putExtra("type", copy.type.ordinal());
					if (cmd) {
						intent.putExtra("message", copy);
					}
					intents.add(intent);
				} else if (!cmd) {
					Set<String> keys = offline.get(receiver);
					if (keys == null) {
						keys = new LinkedHashSet<String>();
						offline.put(receiver, keys);
					}
					keys.add(key(copy));
				}
			}
		}
		log("sent " + message.type + " " + message.msgId + " from " + message.from + " to " + message.to);
		for (Intent intent : intents) {
			broadcast(intent);
		}
	}

	/** Marks the sender's copy of a read single-chat message as acked. Called under LOCK. */
	void ackToSender(EMMessage read) {
		Hashtable<String, EMConversation> store = stores.get(read.from);
		EMConversation c = store == null ? null : store.get(read.to);
		EMMessage sent = c == null ? null : c.getMessage(read.msgId);
		if (sent != null) {
			sent.isAcked = true;
		}
	}

	/** Drops a user's conversation (after leaving a group). Called under LOCK. */
	void removeConversation(String user, String key) {
		store(user).remove(key);
	}

	/** Drops every user's conversation with a destroyed group. Called under LOCK. */
	void removeConversations(String groupId) {
		for (Hashtable<String, EMConversation> store : stores.values()) {
			store.remove(groupId);
		}
	}

	private Hashtable<String, EMConversation> store(String user) {
		Hashtable<String, EMConversation> store = stores.get(user);
		if (store == null) {
			store = new Hashtable<String, EMConversation>();
			stores.put(user, store);
		}
		return store;
	}

	/** The conversation a message belongs to, seen by the party holding this copy. */
	private static String key(EMMessage m) {
		if (m.chatType == EMMessage.ChatType.GroupChat || m.direct == EMMessage.Direct.SEND) {
			return m.to;
		}
		return m.from;
	}

	private void put(String user, EMMessage m) {
		Hashtable<String, EMConversation> store = store(user);
		String key = key(m);
		EMConversation c = store.get(key);
		if (c == null) {
			c = new EMConversation(key, m.chatType == EMMessage.ChatType.GroupChat);
			store.put(key, c);
		}
		c.add(m);
	}

	/** Ordered, so receivers may abort it; dropped when EMChat.init was never called. */
	private void broadcast(Intent intent) {
		if (context != null) {
			context.sendOrderedBroadcast(intent, null);
		}
	}

	private static void log(String text) {
		if (EMChat.getInstance().debugMode) {
			Log.d("EMChat", text);
		}
	}
}
