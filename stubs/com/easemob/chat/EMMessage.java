// Stand-in for the EaseMob chat SDK: one chat message (kept in memory, parcelled for broadcasts).
package com.easemob.chat;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

public class EMMessage implements Parcelable {

	/**
	 * Only four message types exist in this stub; the SDK's EMMessage.Type also has VIDEO,
	 * LOCATION and VOICE.
	 */
	public enum Type {
		TXT, IMAGE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	private static final AtomicLong lastId = new AtomicLong();

	Type type;
	ChatType chatType = ChatType.Chat;
	public Direct direct;
	public Status status = Status.CREATE;
	String msgId;
	String from;
	String to;
	long msgTime;
	boolean unread;
	public boolean isAcked;
	MessageBody body;
	HashMap<String, Object> attributes = new HashMap<String, Object>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = newId();
		this.msgTime = System.currentTimeMillis();
	}

	/** A unique id that grows with time. */
	static String newId() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = lastId.get();
			long next = Math.max(now, last + 1);
			if (lastId.compareAndSet(last, next)) {
				return String.valueOf(next);
			}
		}
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.unread = true;
		return m;
	}

	/** The copy another party keeps of this message. */
	EMMessage copy(Direct direct) {
		EMMessage m = new EMMessage(type, direct);
		m.chatType = chatType;
		m.status = status;
		m.msgId = msgId;
		m.from = from;
		m.to = to;
		m.msgTime = msgTime;
		m.unread = direct == Direct.RECEIVE;
		m.body = body;
		m.attributes.putAll(attributes);
		return m;
	}

	public Type getType() {
		return type;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** Same as setTo: the user or group id the message goes to. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, Boolean.valueOf(value));
	}

	public String getStringAttribute(String name) throws EaseMobException {
		Object v = attributes.get(name);
		if (!(v instanceof String)) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return (String) v;
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object v = attributes.get(name);
		return v instanceof Boolean ? ((Boolean) v).booleanValue() : defaultValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeString(chatType.name());
		out.writeString(direct.name());
		out.writeString(status.name());
		out.writeString(msgId);
		out.writeString(from);
		out.writeString(to);
		out.writeLong(msgTime);
		out.writeInt(unread ? 1 : 0);
		out.writeInt(isAcked ? 1 : 0);
		out.writeMap(attributes);
		if (body instanceof TextMessageBody) {
			out.writeInt(1);
			out.writeString(((TextMessageBody) body).getMessage());
		} else if (body instanceof CmdMessageBody) {
			out.writeInt(2);
			out.writeString(((CmdMessageBody) body).action);
		} else if (body instanceof FileMessageBody) {
			out.writeInt(body instanceof ImageMessageBody ? 3 : 4);
			out.writeString(((FileMessageBody) body).localUrl);
			out.writeString(((FileMessageBody) body).fileName);
		} else {
			out.writeInt(0);
		}
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			EMMessage m = new EMMessage(Type.valueOf(in.readString()), Direct.SEND);
			m.chatType = ChatType.valueOf(in.readString());
			m.direct = Direct.valueOf(in.readString());
			m.status = Status.valueOf(in.readString());
			m.msgId = in.readString();
			m.from = in.readString();
			m.to = in.readString();
			m.msgTime = in.readLong();
			m.unread = in.readInt() == 1;
			m.isAcked = in.readInt() == 1;
			in.readMap(m.attributes, EMMessage.class.getClassLoader());
			switch (in.readInt()) {
			case 1:
				m.body = new TextMessageBody(in.readString());
				break;
			case 2:
				m.body = new CmdMessageBody(in.readString());
				break;
			case 3:
				m.body = new ImageMessageBody(in.readString(), in.readString());
				break;
			case 4:
				m.body = new NormalFileMessageBody(in.readString(), in.readString());
				break;
			}
			return m;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
