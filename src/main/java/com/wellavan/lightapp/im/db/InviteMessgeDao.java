/*
 * Deletes rows of new_friends_msgs through the shared DbOpenHelper; the name goes in as a bound
 * argument, so every row whose username equals it exactly is removed.
 */
package com.wellavan.lightapp.im.db;

import android.content.Context;

/**
 * 邀请、入群申请消息表 new_friends_msgs 的读写
 */
public class InviteMessgeDao {
	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 删除某个用户（或群组）的邀请消息
	 */
	public void deleteMessage(String username) {
		dbHelper.getWritableDatabase().delete("new_friends_msgs", "username = ?", new String[] { username });
	}
}
