// Stand-in for the EaseMob chat SDK: the status-bar notification about new chat messages.
package com.easemob.chat;

import java.util.HashSet;
import java.util.Set;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class EMNotifier {
	static final int NOTIFY_ID = 341;

	private static EMNotifier instance;

	private final Context context;

	private EMNotifier(Context context) {
		this.context = context;
	}

	public static synchronized EMNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new EMNotifier(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Posts (or replaces) the notification about the logged-in user's latest message, with the
	 * texts, icon and click Intent the chat options' listeners give. Off when the options say so.
	 */
	public void notifyOnNewMsg() {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		if (!options.notifyBySoundAndVibrate) {
			return;
		}
		EMMessage last = null;
		int unread = 0;
		Set<String> senders = new HashSet<String>();
		synchronized (EMChatManager.LOCK) {
			for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
				for (EMMessage m : c.messages) {
					if (last == null || m.msgTime >= last.msgTime) {
						last = m;
					}
					if (m.unread) {
						unread++;
						senders.add(m.from);
					}
				}
			}
		}
		if (last == null) {
			return;
		}
		String title;
		String text;
		int icon;
		OnMessageNotifyListener texts = options.notifyListener;
		if (texts != null) {
			text = unread > 1 ? texts.onLatestMessageNotify(last, senders.size(), unread) : texts.onNewMessageNotify(last);
			title = texts.onSetNotificationTitle(last);
			icon = texts.onSetSmallIcon(last);
		} else {
			text = last.getFrom();
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			icon = context.getApplicationInfo().icon;
		}
		Intent intent = options.notificationClickListener != null
				? options.notificationClickListener.onNotificationClick(last)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		int defaults = 0;
		if (options.noticeBySound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (options.noticedByVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setContentTitle(title)
				.setContentText(text).setTicker(text).setWhen(last.msgTime).setAutoCancel(true).setDefaults(defaults);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, builder.getNotification());
	}
}
