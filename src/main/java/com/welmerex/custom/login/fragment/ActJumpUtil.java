/*
 * Static helpers that start the screens reached from the main "mine" fragment, open an SMS
 * composer for invitations, and load a bitmap from a URL or a local path. The bitmap loaders
 * return null instead of throwing when a download, file read or decode fails.
 */
package com.welmerex.custom.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.welmerex.custom.login.fragment.activity.AboutMeActivity;
import com.welmerex.custom.login.fragment.activity.AccountSafeActivity;
import com.welmerex.custom.login.fragment.activity.GetAdviceActivity;
import com.welmerex.custom.login.fragment.activity.MyNewsActivity;
import com.welmerex.custom.login.fragment.activity.SettingActivity;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.http.CustomLoginHttpManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.imobii.client.R;

import java.io.File;
import java.io.FileInputStream;

/**
 * 主界面我的fragment对应的所有跳转界面
 */
public class ActJumpUtil {

	/**
	 * 进入系统设置界面
	 * 
	 * @param act
	 */
	public static void goSetting(Activity act) {
		// Started for result with CustomLoginConfig.LOGIN_CLIENT_REQUEST_CLEARDATA, so the calling
		// activity's onActivityResult receives the settings outcome under that code.
		Intent aboutintent = new Intent(act, SettingActivity.class);
		((Activity) act).startActivityForResult(aboutintent, CustomLoginConfig.LOGIN_CLIENT_REQUEST_CLEARDATA);
	}

	/**
	 * 进入意见反馈界面
	 * 
	 * @param act
	 */
	public static void getAdvice(Activity act) {
		Intent adviceintent = new Intent(act, GetAdviceActivity.class);
		act.startActivity(adviceintent);
	}

	/**
	 * 进入关于我们界面
	 * 
	 * @param act
	 */
	public static void aboutMe(Activity act) {
		Intent aboutintent = new Intent(act, AboutMeActivity.class);
		act.startActivity(aboutintent);
	}

	/**
	 * 进入个人消息界面
	 * 
	 * @param act
	 */
	public static void mynews(Activity act) {
		Intent newsintent = new Intent(act, MyNewsActivity.class);
		act.startActivity(newsintent);
	}

	/**
	 * 进入账号安全界面
	 * 
	 * @param act
	 */
	public static void accountsafe(Activity act) {
		Intent safeintent = new Intent(act, AccountSafeActivity.class);
		act.startActivity(safeintent);
	}

	/**
	 * 邀请好友接口，调用此接口会进入短信分享界面
	 * 
	 * @param act
	 */
	public static void invitefriend(Activity act) {

		// "smsto:" has no recipient, so the user picks one; any failure, such as no app handling
		// ACTION_SENDTO, is swallowed and nothing is shown.
		try {
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", act.getString(R.string.cuslogin_sms_content));

			act.startActivity(mIntent);
		} catch (Exception e) {
		}

	}
	
	/**
	 * 功能描述：从指定url加载图片
	 * 
	 * @param value
	 *            图片url
	 * @return 返回图片
	 * */
	public static Bitmap loadImageFromUrl(String value) {

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// accroding urlPath, set the destinated file path
		String imagePath = null;
		// The URL never affects the file name: every call uses the same cache file, so each
		// download overwrites the previous image.
		imagePath = String.format("%s%s", EventObj.IMG_CACHEDIR,
				"cuslogin_mydata_lefticon");
		File dstFile = new File(imagePath);

		// 如果当前缓存不为空,删除该缓存;(规避本地缓存格式异常问题)
		if (imagePath != null && dstFile.exists()) {
			// Deleting first means the check below always finds no file, so every call downloads
			// again.
			dstFile.delete();
		}

		// 判断文件是否已经存在，如果存在直接从本地加载，不存在就从网络下载保存在本地
		if (!dstFile.exists()) {
			// A failed download returns null without touching the file.
			boolean issuccess = CustomLoginHttpManager.getImageFromUrl(value, imagePath);
			if (!issuccess)// 下载不成功就返回空
				return bitmap;
		}

		try (FileInputStream is = new FileInputStream(dstFile)) {

			// An unreadable file, an OutOfMemoryError or any other exception leaves bitmap null.
			bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);

		}  catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Decodes an existing file with no download or cache step; a missing or undecodable file
	 * yields null.
	 */
	public static Bitmap loadImageFromPath(String path) {

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// accroding urlPath, set the destinated file path
		File dstFile = new File(path);

		try (FileInputStream is = new FileInputStream(dstFile)) {

			bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);

		}  catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return bitmap;
	}
}
