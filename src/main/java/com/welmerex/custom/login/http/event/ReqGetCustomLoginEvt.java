/*
 * Builds the client login request. Device and app details are read from Global and put next to the
 * tenant, user and password credentials in cmdHashMap. An md5 value read from locally cached auth
 * files is added when those files are present. The resulting request goes to
 * /client/clientAuth.action.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

//登录请求的参数
public class ReqGetCustomLoginEvt extends ReqCustomLoginEvent{



	public ReqGetCustomLoginEvt(String tenantCode, String userCode, String password,String versioncode) {
		super(GET_CUSTOM_LOGIN_EVENT);
		this.cmdAction = "/client/clientAuth.action";
		
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");

		String imsi = Global.getGlobal().getIMSI();
		String esn = Global.getGlobal().getIMEI();
		String ec = Global.getOaSetInfo().ec_;

		String softversion = Global.getGlobal().getSoftwareVersion();

		String appid = Global.getGlobal().specifiedAppid_;
		String appversion = Global.getGlobal().getSpecifiedAppVersion();
		String seriesNum = Global.getGlobal().getSeriesNum();

		String screenWidth = String.valueOf(Global.getGlobal().getScreenWidth());
		String screenHeight = String.valueOf(Global.getGlobal().getScreenHeight());

		// The client id joins a fixed prefix to the series number, e.g. series "A1" gives
		// "gaeaclient-android-A1".
		cmdHashMap.put("info.clientId", "gaeaclient-android-" + seriesNum);
		cmdHashMap.put("info.clientVer", softversion);
		cmdHashMap.put("info.appId", appid);
		cmdHashMap.put("info.appVer", appversion);

		Log.debugMessage("imsi= " + imsi + " esn=" + esn + " ec=" + ec
				+ " softversion=" + softversion + " appid=" + appid
				+ " appversion=" + appversion + " seriesNum=" + seriesNum
				+ " screenWidth=" + screenWidth + " screenHeight="
				+ screenHeight);

		// A null or empty ec is sent as an empty info.encec instead of being encoded, so the key
		// is always present.
		if (ec != null && ec.length() > 0) {
			cmdHashMap.put("info.encec", Utils.base64Encode(ec));
		} else {
			cmdHashMap.put("info.encec", "");
		}
		cmdHashMap.put("info.screenwidth", screenWidth);
		cmdHashMap.put("info.screenheight", screenHeight);

		cmdHashMap.put("info.tenantCode", tenantCode);
		cmdHashMap.put("info.userCode", userCode);
		cmdHashMap.put("info.password", password);

		cmdHashMap.put("info.imsi", imsi);
		cmdHashMap.put("info.esn", esn);
		cmdHashMap.put("info.os", "Android "+Global.getGlobal().getSdkVersion());
		
		cmdHashMap.put("info.phoneModel",  Global.getGlobal().getPhoneModel());
		
		cmdHashMap.put("info.versioncode", versioncode);

		// md5 stays empty unless both client_auth_short and client_auth_menus.json exist under the
		// file root. Only then is client_auth_md5 read through FileUtil, using its relative path.
		String md5 = "";
		String path = Global.getGlobal().getFileRootPath()
				+ "data/sys/client_auth_short";
		File file = new File(path);
		if (file.exists()) {
			path = Global.getGlobal().getFileRootPath()
					+ "data/sys/client_auth_menus.json";
			file = new File(path);
			if (file.exists()) {
				md5 = FileUtil.readTxtFile("data/sys/client_auth_md5",
						null);
			}
		}

		cmdHashMap.put("info.md5", md5);

		// info.datetime is always sent empty.
		cmdHashMap.put("info.datetime", "");

	}

}
