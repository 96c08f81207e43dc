/*
 * Runs one chat conversation, with either one person or a group, chosen by the "chatType" extra.
 * onCreate resolves the conversation ID, sets the title, wires the buttons and registers a
 * receiver for new-message broadcasts. Every send path (text, gallery pictures, a camera shot
 * after review, a picked file) ends in sendMessage, which hands the message to EMChatManager and
 * then calls refreshList. MessageAdapter reads straight from the conversation field, so
 * refreshList re-fetches it and notifies the adapter. The screen finishes only through back(),
 * which always sets RESULT_OK.
 */
package com.wellavan.lightapp.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.gallery.GalleryActivity;
import com.wellavan.lightapp.im.gallery.GalleryCameraReviewActivity;
import com.wellavan.lightapp.im.gallery.model.PhotoItem;
import com.wellavan.lightapp.im.gallery.util.Constants;
import com.wellavan.lightapp.im.utils.IMAsyncImageLoader;
import com.wellavan.lightapp.im.utils.IMIdToRealInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 聊天界面（单聊、群聊）：显示会话消息，发送文字、图片（相册或拍照）、文件；群聊可进入群组详情。
 * 单聊 extras：toChatUsername（tenantId_userId）、userId、userName、pic_url、imflag；
 * 群聊 extras：chatType=2、groupId。关闭时返回 RESULT_OK。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * GroupsActivity passes CHATTYPE_GROUP. A missing "chatType" extra means single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * Keys that tell onActivityResult which screen is returning. Each must stay distinct.
	 */
	private static final int REQUEST_CODE_GROUP_DETAIL = 1;
	private static final int REQUEST_CODE_LOCAL = 2;
	private static final int REQUEST_CODE_CAMERA = 3;
	private static final int REQUEST_CODE_CAMERA_REVIEW = 4;
	private static final int REQUEST_CODE_SELECT_FILE = 5;

	/** 未选原图时图片压缩到的最长边 */
	private static final int IMAGE_MAX_SIZE = 960;
	/** 两条消息相隔超过5分钟时显示时间 */
	private static final long TIMESTAMP_INTERVAL = 5 * 60 * 1000;

	private int chatType;
	/**
	 * For a single chat this holds the peer's IM ID; for a group it holds the group ID. It is used
	 * both to look up the conversation and as the message recipient.
	 */
	private String toChatUsername;
	private EMConversation conversation;
	private TextView topbar_tv_center;
	private ListView listView;
	private EditText mEditTextContent;
	private View more;
	private MessageAdapter adapter;
	private IMAsyncImageLoader asyncImageLoader;
	/**
	 * Set just before launching the camera and read back when it returns. It stays null until the
	 * first photo is taken.
	 */
	private File cameraFile;

	/**
	 * New-message broadcasts are delivered to this receiver before the main screen's receiver,
	 * because of the filter priority set in onCreate.
	 */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			// 不是本会话的消息交给主界面处理
			if (EMChatManager.getInstance().getConversation(toChatUsername).getMessage(msgid) == null) {
				return;
			}
			// The message is already stored in the conversation, so re-reading the conversation is
			// enough to show it.
			refreshList();
			// Stops lower-priority receivers from also handling a message already shown here.
			// Messages for other conversations return above without aborting, so they still reach
			// those receivers.
			abortBroadcast();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_chat);
		asyncImageLoader = new IMAsyncImageLoader(this);

		findViewById(R.id.im_topbar_iv_left).setOnClickListener(this);
		topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
		View toGroupDetails = findViewById(R.id.container_to_group);
		toGroupDetails.setOnClickListener(this);

		Intent intent = getIntent();
		// Defaults to single chat, so a caller that sends only "toChatUsername" still works.
		chatType = intent.getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = intent.getStringExtra("toChatUsername");
			String userName = intent.getStringExtra("userName");
			// An empty or missing name falls back to a lookup by IM ID.
			if (userName == null || userName.length() == 0) {
				userName = IMIdToRealInfo.imIdToRealName(toChatUsername, this);
			}
			topbar_tv_center.setText(userName);
			toGroupDetails.setVisibility(View.GONE);
			// 对方未开通即时通讯或版本过低时提示
			String imflag = intent.getStringExtra("imflag");
			// Trace: imflag "3" shows the low-version tip. Any other non-empty value except "1"
			// shows the no-IM tip. A null, empty or "1" value shows nothing.
			if ("3".equals(imflag)) {
				Toast.makeText(this, R.string.im_low_version, Toast.LENGTH_SHORT).show();
			} else if (imflag != null && imflag.length() > 0 && !"1".equals(imflag)) {
				Toast.makeText(this, R.string.im_noim_tip, Toast.LENGTH_SHORT).show();
			}
		} else {
			toChatUsername = intent.getStringExtra("groupId");
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group != null) {
				// The title shows the group name followed by its member count, e.g. "Sales(12)".
				// If the group is not known locally, the raw group ID is shown instead.
				setGroupTitle(group.getGroupName(), group.getMembers().size());
			} else {
				topbar_tv_center.setText(toChatUsername);
			}
			toGroupDetails.setVisibility(View.VISIBLE);
		}

		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		more = findViewById(R.id.more);
		more.setVisibility(View.GONE);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.btn_take_picture).setOnClickListener(this);
		findViewById(R.id.btn_file).setOnClickListener(this);

		// Must be assigned before the adapter is attached, because getCount reads this field.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		refreshList();

		// 优先于主界面收到新消息广播
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(5);
		// Registered only after the adapter exists, because onReceive calls refreshList. The
		// matching unregister is in onDestroy.
		registerReceiver(newMessageReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up messages that arrived while another screen was on top, and clears their unread
		// count.
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newMessageReceiver);
	}

	private void setGroupTitle(String groupName, int size) {
		topbar_tv_center.setText(groupName + "(" + size + ")");
	}

	/**
	 * 重新读取会话（群详情里可能清空了记录），标为已读，滚到最后一条
	 */
	private void refreshList() {
		// Re-fetched every time rather than cached, so the adapter sees the store's current
		// conversation object.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		if (adapter.getCount() > 0) {
			// Scrolls to the newest message. An empty conversation is skipped, since position -1
			// is invalid.
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_topbar_iv_left:
			back();
			break;
		case R.id.container_to_group:
			startActivityForResult(new Intent(this, GroupDetailsActivity.class).putExtra("groupId", toChatUsername),
					REQUEST_CODE_GROUP_DETAIL);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.btn_send:
			String content = mEditTextContent.getText().toString();
			// A message made only of whitespace is not sent. Any other text is sent as typed,
			// untrimmed.
			if (content.trim().length() > 0) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.addBody(new TextMessageBody(content));
				sendMessage(message);
				mEditTextContent.setText("");
			}
			break;
		case R.id.btn_more:
			// Toggles the extra-actions panel. Each send from that panel hides it again in
			// onActivityResult.
			more.setVisibility(more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_picture:
			startActivityForResult(new Intent(this, GalleryActivity.class), REQUEST_CODE_LOCAL);
			break;
		case R.id.btn_take_picture:
			File dir = new File(Global.getFileRootPath() + "data/im/");
			dir.mkdirs();
			// A timestamp in the name keeps each shot in its own file. The path is kept in
			// cameraFile, because the camera app writes there and returns no image data.
			cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
			break;
		case R.id.btn_file:
			startActivityForResult(new Intent(this, SelectFileActivity.class), REQUEST_CODE_SELECT_FILE);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every cancelled or failed return is ignored here, including a cancelled camera or
		// gallery.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_GROUP_DETAIL:
			if (data == null) {
				// 已退出或解散该群
				back();
			} else {
				// The group screen may have renamed the group or changed its members, and may have
				// cleared the history, so both the title and the list are refreshed.
				setGroupTitle(data.getStringExtra("groupname"), data.getIntExtra("groupSize", 0));
				refreshList();
			}
			break;
		case REQUEST_CODE_LOCAL:
			ArrayList<PhotoItem> photoItems = (ArrayList<PhotoItem>) data.getSerializableExtra("photoItems");
			// Each picked photo goes out as a separate image message, in list order. Each one is
			// compressed or sent original according to its own flag.
			for (PhotoItem item : photoItems) {
				sendPicture(item.getPath(), item.isOriginal());
			}
			more.setVisibility(View.GONE);
			break;
		case REQUEST_CODE_CAMERA:
			// The null check covers a return in which cameraFile was never set. The shot goes
			// through the review screen before it is sent.
			if (cameraFile != null && cameraFile.exists()) {
				startActivityForResult(new Intent(this, GalleryCameraReviewActivity.class).putExtra("cameraFile", cameraFile),
						REQUEST_CODE_CAMERA_REVIEW);
			}
			break;
		case REQUEST_CODE_CAMERA_REVIEW:
			File file = (File) data.getSerializableExtra("cameraFile");
			sendPicture(file.getAbsolutePath(), data.getBooleanExtra("isOriginal", false));
			more.setVisibility(View.GONE);
			break;
		case REQUEST_CODE_SELECT_FILE:
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
			// The picked path from the "filename" extra is sent as a normal file message,
			// unchanged.
			message.addBody(new NormalFileMessageBody(new File(data.getStringExtra("filename"))));
			sendMessage(message);
			more.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void sendPicture(String filePath, boolean original) {
		// An original picture is sent as the file itself. Otherwise a smaller copy is made first.
		File file = original ? new File(filePath) : compressImage(filePath);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.addBody(new ImageMessageBody(file));
		sendMessage(message);
	}

	/**
	 * 按最长边 IMAGE_MAX_SIZE 缩小并存为jpg；解码失败时发原文件
	 */
	private File compressImage(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass reads only the width and height; no pixels are decoded.
		BitmapFactory.decodeFile(filePath, opts);
		int sampleSize = 1;
		// Doubles sampleSize while halving again would still keep the longest edge at or above
		// IMAGE_MAX_SIZE. Trace for 4000x3000: 4000/2=2000 gives 2; 4000/4=1000 gives 4;
		// 4000/8=500 stops, so the image decodes at about 1000x750. An edge of 1900 or less keeps
		// size 1.
		while (Math.max(opts.outWidth, opts.outHeight) / (sampleSize * 2) >= IMAGE_MAX_SIZE) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		// If the file cannot be decoded as a bitmap, the original file is sent instead.
		if (bitmap == null) {
			return new File(filePath);
		}
		File dir = new File(Global.getFileRootPath() + "data/im/");
		dir.mkdirs();
		// The "_s" suffix and the timestamp keep the copy apart from the camera file in the same
		// folder.
		File out = new File(dir, "IMG_" + System.currentTimeMillis() + "_s.jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			// JPEG at quality 80, whatever the source format was.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return new File(filePath);
		} finally {
			// Runs on both the success and the failure path, so the bitmap's memory is freed
			// either way.
			bitmap.recycle();
		}
		return out;
	}

	/**
	 * 发送消息；失败的消息也留在会话中，显示失败标记
	 */
	private void sendMessage(EMMessage message) {
		if (chatType == CHATTYPE_GROUP) {
			// Single chat leaves the message's default chat type unchanged.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			// Stores the unsent message in the conversation, so it still appears in the list,
			// where MessageAdapter marks it as failed.
			EMChatManager.getInstance().saveMessage(message);
			Toast.makeText(this, "发送失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// Runs on success and on failure alike, so the new message always shows at once.
		refreshList();
	}

	private void back() {
		// Always RESULT_OK, whichever path closes the screen. GroupsActivity treats this result as
		// a signal to close as well.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private static String getTimestampString(long time) {
		// Today's messages show only the time; earlier ones also show the full date with the year.
		String pattern = DateUtils.isToday(time) ? "HH:mm" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 头像：员工有头像（pic_url 为 "1"）时异步加载，否则为默认头像
	 */
	private void showAvatar(final ImageView avatar, final String imId) {
		// Tagging the view before the load lets the callback detect that the row has since been
		// reused for another sender.
		avatar.setTag(imId);
		// Resets to the default first, so a reused row never keeps the previous sender's face.
		avatar.setImageResource(R.drawable.im_default_avatar);
		if (!"1".equals(IMIdToRealInfo.imIdToRealPic(imId, this))) {
			return;
		}
		String userId = IMIdToRealInfo.imIdToRealId(imId);
		// The URL is built as image base URL / tenant ID / user ID / face / user ID.jpg.
		String path = CustomLoginGlobal.getGlobal().getImageViewUrl(this) + "/"
				+ CustomLoginGlobal.getGlobal().getLoginTenantId(this) + "/" + userId + "/face/" + userId + ".jpg";
		Drawable cachedImage = asyncImageLoader.loadDrawable(path, new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null && imId.equals(avatar.getTag())) {
					avatar.setImageDrawable(imageDrawable);
				}
			}
		});
		// A cached image comes back at once and is shown now; otherwise the callback sets it
		// later.
		if (cachedImage != null) {
			avatar.setImageDrawable(cachedImage);
		}
	}

	/**
	 * 消息列表：发出的和收到的文字、图片、文件各一种行布局；群通知显示为无头像的收到消息
	 */
	private class MessageAdapter extends BaseAdapter {
		/**
		 * Order matters: the index is the view type. Even entries are sent layouts and odd entries
		 * are received ones, in pairs for text, picture and file.
		 */
		private final int[] layouts = { R.layout.im_row_sent_message, R.layout.im_row_received_message,
				R.layout.im_row_sent_picture, R.layout.im_row_received_picture, R.layout.im_row_sent_file,
				R.layout.im_row_received_file };

		@Override
		public int getCount() {
			return conversation.getMsgCount();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of types getItemViewType can return, which here is 0 to 5.
			return layouts.length;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			int type;
			switch (message.getType()) {
			case IMAGE:
				type = 2;
				break;
			case FILE:
				type = 4;
				break;
			default:
				type = 0;
				break;
			}
			// Group notifications count as received, so they use the received layouts.
			boolean received = message.direct == EMMessage.Direct.RECEIVE
					|| message.getBooleanAttribute("is_notification", false);
			// Example: a received image gives 2+1=3, which selects im_row_received_picture.
			return received ? type + 1 : type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (convertView == null) {
				// A recycled view always comes from the same view type, so the inflated layout
				// already matches.
				convertView = LayoutInflater.from(ChatActivity.this).inflate(layouts[viewType], parent, false);
			}
			EMMessage message = getItem(position);
			boolean received = viewType % 2 == 1;

			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			// A time header appears above the first message, and wherever the gap since the
			// previous message exceeds five minutes. For example, messages at 10:00 and 10:06 are
			// 360000 ms apart, which is more than 300000, so the header is shown.
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIMESTAMP_INTERVAL) {
				timestamp.setText(getTimestampString(message.getMsgTime()));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}

			boolean notification = message.getBooleanAttribute("is_notification", false);
			ImageView userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// A null sender is treated as the current user.
			String from = message.getFrom() != null ? message.getFrom() : EMChatManager.getInstance().getCurrentUser();
			if (notification) {
				userhead.setVisibility(View.GONE);
			} else {
				userhead.setVisibility(View.VISIBLE);
				showAvatar(userhead, from);
			}

			if (received) {
				// 群聊中显示发送人姓名
				TextView nick = (TextView) convertView.findViewById(R.id.tv_userid);
				if (chatType == CHATTYPE_GROUP && !notification) {
					nick.setText(IMIdToRealInfo.imIdToRealName(from, ChatActivity.this));
					nick.setVisibility(View.VISIBLE);
				} else {
					nick.setVisibility(View.GONE);
				}
			} else {
				// Only sent rows have the status and ack views. The failure mark shows for FAIL
				// status.
				convertView.findViewById(R.id.msg_status).setVisibility(
						message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
				// The read-ack mark appears only in single chat.
				convertView.findViewById(R.id.tv_ack).setVisibility(
						chatType == CHATTYPE_SINGLE && message.isAcked ? View.VISIBLE : View.GONE);
			}

			switch (message.getType()) {
			case IMAGE:
				ImageView picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
				// Pictures are always shown from the local file path.
				Constants.imageLoader.displayImage("file://" + ((ImageMessageBody) message.getBody()).getLocalUrl(),
						picture, Constants.image_display_options);
				break;
			case FILE:
				FileMessageBody fileBody = (FileMessageBody) message.getBody();
				((TextView) convertView.findViewById(R.id.tv_file_name)).setText(fileBody.getFileName());
				((TextView) convertView.findViewById(R.id.tv_file_size)).setText(
						Formatter.formatFileSize(ChatActivity.this, new File(fileBody.getLocalUrl()).length()));
				((TextView) convertView.findViewById(R.id.tv_file_state)).setText(received ? "已接收" : "已发送");
				break;
			default:
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(
						message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage()
								: "");
				break;
			}
			return convertView;
		}
	}
}
