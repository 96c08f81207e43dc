/*
 * Renders one row per conversation. For a person it shows the real name and face; for a group, the
 * group name and a fixed group icon. It also shows a digest of the last message, its time, the
 * unread count and a failure mark. Rows are recycled through ViewHolder, and async avatar loads
 * check the view's tag so a late image never lands on a reused row.
 */
package com.wellavan.lightapp.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.utils.IMAsyncImageLoader;
import com.wellavan.lightapp.im.utils.IMIdToRealInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会话列表的适配器：头像、名称（人名或群名）、最后一条消息、时间、未读数。
 * 列表对象直接取自调用方，调用方改动后 notifyDataSetChanged 即可。
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {
	private Context mContext;
	private List<EMConversation> conversationList;
	private IMAsyncImageLoader asyncImageLoader;

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		// The caller's list is kept by reference, and getList hands back that same object.
		conversationList = objects;
		asyncImageLoader = new IMAsyncImageLoader(context);
	}

	public List<EMConversation> getList() {
		return conversationList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_row_chat_history, parent, false);
			// The holder is built only when a new row is inflated, and a recycled row reuses it
			// through the view's tag.
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.msgState = convertView.findViewById(R.id.msg_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EMConversation conversation = getItem(position);
		final String username = conversation.getUserName();
		// Tag set before any load starts; the callback compares against it.
		holder.avatar.setTag(username);
		if (conversation.isGroup()) {
			EMGroup group = EMGroupManager.getInstance().getGroup(username);
			// If the group is not known locally, the raw group ID is shown.
			holder.name.setText(group != null ? group.getGroupName() : username);
			holder.avatar.setImageResource(R.drawable.im_group_avatar);
		} else {
			holder.name.setText(IMIdToRealInfo.imIdToRealName(username, mContext));
			// Default face first, so a recycled row does not show the previous person's face while
			// loading, or when no face exists.
			holder.avatar.setImageResource(R.drawable.im_default_avatar);
			// A remote face is fetched only when the lookup returns "1".
			if ("1".equals(IMIdToRealInfo.imIdToRealPic(username, mContext))) {
				String userId = IMIdToRealInfo.imIdToRealId(username);
				String path = CustomLoginGlobal.getGlobal().getImageViewUrl(mContext) + "/"
						+ CustomLoginGlobal.getGlobal().getLoginTenantId(mContext) + "/" + userId + "/face/" + userId + ".jpg";
				Drawable cachedImage = asyncImageLoader.loadDrawable(path, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// 行已被复用给别的会话时不再设置
						if (imageDrawable != null && username.equals(holder.avatar.getTag())) {
							holder.avatar.setImageDrawable(imageDrawable);
						}
					}
				});
				// A cached image is applied immediately. Otherwise the callback fills it in later.
				if (cachedImage != null) {
					holder.avatar.setImageDrawable(cachedImage);
				}
			}
		}

		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			holder.unreadLabel.setText(String.valueOf(unread));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
			// shift.
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}

		EMMessage lastMessage = conversation.getLastMessage();
		if (lastMessage != null) {
			holder.message.setText(getMessageDigest(lastMessage, conversation.isGroup()));
			holder.time.setText(getTimestampString(lastMessage.getMsgTime()));
			// The failure mark appears only on a sent message whose status is FAIL.
			if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
				holder.msgState.setVisibility(View.VISIBLE);
			} else {
				holder.msgState.setVisibility(View.GONE);
			}
		} else {
			// Clears every field, so a recycled row shows no stale text for a conversation with no
			// messages.
			holder.message.setText("");
			holder.time.setText("");
			holder.msgState.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 消息摘要：文字消息为正文，图片、文件为类型说明；群聊中别人发的消息前加发送人姓名
	 */
	private String getMessageDigest(EMMessage message, boolean isGroup) {
		String digest;
		switch (message.getType()) {
		// Assumes a TXT message always carries a TextMessageBody.
		case TXT:
			digest = ((TextMessageBody) message.getBody()).getMessage();
			break;
		case IMAGE:
			digest = "[图片]";
			break;
		case FILE:
			digest = "[文件]";
			break;
		default:
			digest = "";
			break;
		}
		// The prefix is added only for received, non-notification group messages with a known
		// sender. Example: "Alice: hello".
		if (isGroup && message.direct == EMMessage.Direct.RECEIVE && message.getFrom() != null
				&& !message.getBooleanAttribute("is_notification", false)) {
			digest = IMIdToRealInfo.imIdToRealName(message.getFrom(), mContext) + ": " + digest;
		}
		return digest;
	}

	/**
	 * 当天的消息只显示时分，其他显示月日时分
	 */
	private static String getTimestampString(long time) {
		// Unlike the chat screen, dates here omit the year.
		String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd HH:mm";
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView message;
		TextView time;
		TextView unreadLabel;
		View msgState;
	}
}
