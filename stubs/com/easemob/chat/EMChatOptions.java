// Stand-in for the EaseMob chat SDK: the chat settings the app changes (one set per process).
package com.easemob.chat;

public class EMChatOptions {
	boolean notifyBySoundAndVibrate = true;
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;
	OnNotificationClickListener notificationClickListener;
	OnMessageNotifyListener notifyListener;

	/**
	 * This stub ignores the value, which the SDK uses to auto-accept contact invitations.
	 */
	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}
}
