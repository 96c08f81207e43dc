/*
 * Settings menu whose rows open the camera, IM sound, log upload and authorization screens; one
 * more row clears cached data. Clearing goes through a confirmation dialog, and then toexcuteClear
 * runs on the calling thread. It deletes app database files, cached pages, the current user's
 * offline folder and a download folder, plus three preferences, the notes data and the app config
 * file. A one-button dialog then sets result -1 and finishes. The alertDialog field holds
 * whichever of the two dialogs is current.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.notes.model.NotesDataManager;

import java.io.File;
import java.io.FilenameFilter;

public class SettingActivity extends Activity {

	private MyAlertDialog alertDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_setting);
		initView();
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
		title.setText("系统设置");

		RelativeLayout aboutme_L2_Relative2 = (RelativeLayout) findViewById(R.id.aboutme_L2_Relative2);
		// Each row that is checked for null gets a click handler only if the layout contains it.
		if (aboutme_L2_Relative2 != null) {
			aboutme_L2_Relative2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setCamera(SettingActivity.this);
				}
			});
		}

		RelativeLayout aboutme_L2_Relative1 = (RelativeLayout) findViewById(R.id.aboutme_L2_Relative1);
		if (aboutme_L2_Relative1 != null) {
			aboutme_L2_Relative1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setIM(SettingActivity.this);
				}
			});
		}

		RelativeLayout aboutme_L2_Relative5 = (RelativeLayout) findViewById(R.id.aboutme_L2_Relative5);
		if (aboutme_L2_Relative5 != null) {
			aboutme_L2_Relative5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					uploadLog(SettingActivity.this);
				}
			});
		}

		RelativeLayout aboutme_L2_Relative4 = (RelativeLayout) findViewById(R.id.aboutme_L2_Relative4);
		aboutme_L2_Relative4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SettingActivity.this, com.welmerex.baidushare.AuthorizeActivity.class));
			}
		});

		RelativeLayout aboutme_L2_Relative3 = (RelativeLayout) findViewById(R.id.aboutme_L2_Relative3);
		if (aboutme_L2_Relative3 != null) {
			aboutme_L2_Relative3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clearCache(SettingActivity.this);
				}
			});
		}
	}

	private void uploadLog(Context mContext) {
		Intent adviceintent = new Intent(mContext, UploadLogActivity.class);
		startActivity(adviceintent);
	}

	private void setCamera(Context mContext) {
		Intent cameraintent = new Intent(mContext, SetCameraActivity.class);
		startActivity(cameraintent);
	}

	private void setIM(Context mContext) {
		Intent imintent = new Intent(mContext, IMSetSoundActivity.class);
		startActivity(imintent);
	}

	private void clearCache(final Context mContext) {
		alertDialog = new MyAlertDialog(
				mContext,
				"提示",
				"清空数据将清空所有缓存数据并在清除完成后需重新登录，您确定要清空数据？",
				MyAlertDialog.TYPE_TWO,
				new MyAlertDialog.MyAlertDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button2:
							alertDialog.dismiss();
							break;
						// The confirmation is dismissed before toexcuteClear replaces alertDialog
						// with the completion dialog. In the other order, the new dialog would be
						// dismissed and the old one would stay showing.
						case R.id.button1:
							alertDialog.dismiss();
							toexcuteClear(mContext);
							break;
						}
					}
				});
		alertDialog.show();
	}

	private void toexcuteClear(final Context mContext) {
		// 删除app缓存数据库
		StringBuffer apppath = new StringBuffer();
		// The path is the file root + "apps/" + specifiedAppid_ + "/"; a root "/r/" and id "a1"
		// give "/r/apps/a1/".
		apppath = apppath.append(Global.getGlobal().getFileRootPath())
				.append("apps").append("/")
				.append(Global.getGlobal().specifiedAppid_).append("/");
		File appDbForder = new File(apppath.toString());
		if (appDbForder.exists()) {
			File[] dbFiles = appDbForder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// String.matches must match the whole name, so "x.db3" is deleted but
					// "x.db3-journal" is kept.
					return filename.matches(".*\\.db3");
				}
			});

			if (dbFiles.length > 0) {
				for (int i = 0; i < dbFiles.length; i++) {
					dbFiles[i].delete();
				}
			}
		}

		// 删除缓存页面
		StringBuffer cachePage = new StringBuffer();
		cachePage = cachePage.append(Global.getGlobal().getFileRootPath())
				.append("imobii_cache/page/");
		File cachePageForder = new File(cachePage.toString());
		if (cachePageForder.exists()) {
			File[] cachePages = cachePageForder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// The same whole-name rule applies here, so only names ending in ".xhtml" are
					// removed from imobii_cache/page/.
					return filename.matches(".*\\.xhtml");
				}
			});

			if (cachePages.length > 0) {
				for (int i = 0; i < cachePages.length; i++) {
					cachePages[i].delete();
				}
			}
		}

		// 删除离线数据文件夹
		OfflineDataManager.getInstance(mContext).closeDataBase();
		// The offline database is closed just above, before its folder data/offline/<userid>/ is
		// deleted. The user id comes from the login state, so only the current user's folder is
		// removed.
		String userid = CustomLoginGlobal.getGlobal().getLoginUserId(mContext);
		String downDir = Global.getGlobal().getFileRootPath() + "data/offline/"
				+ userid + "/";
		File downFolder = new File(downDir);
		if (downFolder.exists()) {
			FileUtil.deleteFolder(downFolder);
		}
		// 清空Preference
		ActivityUtil.removePreference(mContext, "dept");
		ActivityUtil.removePreference(mContext, "emp");

		ActivityUtil.removePreference(mContext, "cm");

		// 清除自定义登录下载目录
		String cuslogindownDir = Global.getGlobal().getSdFileRootPath()
				+ "data/cuslogindown/";
		// This folder sits under getSdFileRootPath, not under getFileRootPath like the folders
		// above.
		File cuslogindownFolder = new File(cuslogindownDir);
		if (cuslogindownFolder.exists()) {
			FileUtil.deleteFolder(cuslogindownFolder);
		}

		// 清空笔记数据库

		NotesDataManager.getInstance().deleteAlldata();

		// updateApp only forwards to toexcuteUpdate, which deletes the app's config.xml.
		updateApp();

		alertDialog = new MyAlertDialog(mContext, "提示", "清空数据已完成,请退出应用后重新登录!",
				MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button3:
							alertDialog.dismiss();
							// -1 is Activity.RESULT_OK. The cast below needs mContext to be this
							// activity, and it is, because clearCache is only called with
							// SettingActivity.this.
							setResult(-1);
							((SettingActivity) mContext).finish();
							break;
						}
					}
				});
		alertDialog.show();

	}

	private void updateApp() {

		toexcuteUpdate();
	}

	/**
	 * 删除应用的配置文件。
	 */
	private void toexcuteUpdate() {
		// Builds the same app folder path as toexcuteClear with config.xml appended; a missing
		// file is skipped.
		StringBuffer appconfigpath = new StringBuffer();
		appconfigpath = appconfigpath.append(Global.getGlobal().getFileRootPath())
				.append("apps").append("/")
				.append(Global.getGlobal().specifiedAppid_).append("/")
				.append("config.xml");
		File file = new File(appconfigpath.toString());
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity here, and the event is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
