/*
 * Maps IM ids of the form prefix_realId to employee data. Each method splits the id on
 * underscores, takes the second part as the real id and looks up the name, avatar or name pinyin
 * through OfflineDataManager.
 */
package com.wellavan.lightapp.im.utils;

import android.content.Context;

import com.welmerex.custom.login.database.OfflineDataManager;

public class IMIdToRealInfo {
	/**
	 * Shared by all methods and overwritten on each call.
	 */
	private static String[] user;
	/**
	 * im_id获取real_id
	 * @param imid
	 * @return
	 */
	public static String imIdToRealId(String imid) {
		String realId="";
		// "abc_123" gives "123"; an id with no underscore gives an empty string.
		user = imid.split("_");
		if(user.length>1){
			realId=user[1];
		}
		return realId;
	}
	
	/**
	 * 获取真实姓名
	 * @param imid
	 * @param context
	 * @return
	 */
	public static String imIdToRealName(String imid,Context context){
		String name="";
		user = imid.split("_");
		if(user.length>1){
			String realId=user[1];
			name=OfflineDataManager.getInstance(context).queryEmpNameById(realId);
		}else{
			// With no underscore, the id itself is returned as the name.
			name=imid;
		}
		return name;
	}
	
	/**
	 * 获取真实头像(通过数据库查询头像)
	 * @param imid
	 * @param context
	 * @return
	 */
	public static String imIdToRealPic(String imid,Context context){
		// "0" is returned when the id has no real-id part.
		String pic_url="0";
		user = imid.split("_");
		if(user.length>1){
			String realId=user[1];
			pic_url=OfflineDataManager.getInstance(context).queryEmpPicById(realId);
		}
		return pic_url;
	}
	
	/**
	 * 获取真实姓名拼音
	 * @param imid
	 * @param context
	 * @return
	 */
	public static String imIdToRealNamePinYin(String imid,Context context){
		String name="";
		user = imid.split("_");
		if(user.length>1){
			String realId=user[1];
			name=OfflineDataManager.getInstance(context).queryEmpNamePinYinById(realId);
		}
		return name;
	}
}
