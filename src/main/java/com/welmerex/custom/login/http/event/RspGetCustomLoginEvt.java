/*
 * Parses the login response JSON into this event's public fields and model objects, and pushes
 * several values (login name, tenant id, image URLs, user id, blog and trade-type text) into the
 * CustomLoginGlobal singleton as it goes. Some values are written straight to files under
 * data/sys, and the shortcut menu and menu tree are saved only when the response code is "2". Once
 * a non-empty session user id is known, initShortDataByUserid merges the user's saved shortcut
 * list with the server's list and hands the result to CustomLoginGlobal. Keys are handled in a
 * fixed order, so code must be read before the saves that test it.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginLocTask;
import com.welmerex.custom.login.model.CustomLoginMyDataInfo;
import com.welmerex.custom.login.model.CustomLoginSessionparam;
import com.welmerex.custom.login.model.CustomLoginShortMemuItem;
import com.welmerex.custom.login.model.CustomLoginVersion;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetCustomLoginEvt extends RspCustomLoginEvent
{
	// 响应代码
	public String code;
	/**
	 * Copied as text from the key of the same name; like the other string fields it stays null
	 * when the key is absent.
	 */
	public String message;
	public String first;
	// 推送地址
	public String pnsurl;
	// 用户显示名称
	public String name;
	
	// 公告信息
	public String noticemsg;
	
	// 客户端版本信息
		public CustomLoginVersion versionObj = new CustomLoginVersion();
		// 定位任务信息
		public CustomLoginLocTask locObj = new CustomLoginLocTask();
		// session初始化信息
		public CustomLoginSessionparam sessionObj = new CustomLoginSessionparam();
		//个人信息
		public CustomLoginMyDataInfo mydatainfoObj = new CustomLoginMyDataInfo();
	
	public RspGetCustomLoginEvt()
	{
		super(RSP_GET_CUSTOM_LOGIN_EVENT);
	}

	/**
	 * Returns true once every present key has been applied. Any exception, such as malformed JSON
	 * or a key of the wrong type, is logged and gives false, but fields, files and global values
	 * set before the failure stay set. Absent keys leave their fields untouched.
	 */
	@Override
	public boolean parserResponse(String jsonstr)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(jsonstr);
			
			// code is read first because the short and menus blocks below save their data only
			// when it equals "2".
			boolean isHas = jsonObject.has("code");
			if (isHas)
				this.code = jsonObject.getString("code");
			
			if(jsonObject.has("message"))
				this.message = jsonObject.getString("message");
			if(jsonObject.has("first"))
				this.first = jsonObject.getString("first");
			if(jsonObject.has("pnsurl"))
				this.pnsurl = jsonObject.getString("pnsurl");
			if(jsonObject.has("name"))
			{
				this.name = jsonObject.getString("name");
				// The display name is kept both in this event and in the global login state.
				CustomLoginGlobal.getGlobal().initLoginName(this.name);
			}
			if(jsonObject.has("tenantid"))
			{
				CustomLoginGlobal.getGlobal().initLoginTenantId(jsonObject.getString("tenantid"));
			}
			if(jsonObject.has("images_url"))
			{
				CustomLoginGlobal.getGlobal().initImageViewUrl((jsonObject.getString("images_url")));
			}
			if(jsonObject.has("upload_url"))
			{
				CustomLoginGlobal.getGlobal().initImageUploadUrl(jsonObject.getString("upload_url"));
			}
			
			if(jsonObject.has("noticemsg"))
			{
				this.noticemsg = jsonObject.getString("noticemsg");
			}
			if(jsonObject.has("md5"))
			{
				String md5str = jsonObject.getString("md5");
				// The md5 value is kept in no field; it goes only to the data/sys/client_auth_md5
				// text file.
				FileUtil.writeTxtFile("data/sys/client_auth_md5", md5str);
			}
			if (jsonObject.has("baseinfo"))
			{
				// baseinfo is read as text and then parsed again as its own JSON object; an
				// invalid inner object throws and ends the whole parse with false.
				String baseinfo = jsonObject.getString("baseinfo");
				JSONObject baseinfoObject = new JSONObject(baseinfo);
				if (baseinfoObject != null)
				{
					// The inner code key fills account, not a code field.
					if (baseinfoObject.has("code"))
						this.mydatainfoObj.account = baseinfoObject.getString("code");
					if (baseinfoObject.has("name"))
						this.mydatainfoObj.name = baseinfoObject.getString("name");
					if (baseinfoObject.has("sex"))
						this.mydatainfoObj.sex = baseinfoObject.getString("sex");
					if (baseinfoObject.has("email"))
						this.mydatainfoObj.email = baseinfoObject.getString("email");
					if (baseinfoObject.has("mobile"))
						this.mydatainfoObj.mobile = baseinfoObject.getString("mobile");
					if (baseinfoObject.has("pic"))
						this.mydatainfoObj.pic = baseinfoObject.getString("pic");
					if (baseinfoObject.has("tenantName"))
					{
						mydatainfoObj.tenantName = baseinfoObject.getString("tenantName");
					}
					if (baseinfoObject.has("mobileBind"))
						mydatainfoObj.mobileBind = baseinfoObject.getBoolean("mobileBind");
				}
			}
			
			if (jsonObject.has("task"))
			{
				this.locObj.task = jsonObject.getString("task");
				// taskinfo is read only when task is present; on its own it is ignored.
				if (jsonObject.has("taskinfo"))
					this.locObj.taskinfo = jsonObject.getString("taskinfo");
			}
			if (jsonObject.has("version"))
			{
				String versionstr = jsonObject.getString("version");
				JSONObject versionObject = new JSONObject(versionstr);
				if (versionObject != null)
				{
					if (versionObject.has("clientversion"))
						this.versionObj.clientversion = versionObject.getString("clientversion");
					if (versionObject.has("clienturl"))
						this.versionObj.clienturl = versionObject.getString("clienturl");
					if (versionObject.has("isforce"))
						this.versionObj.isforce = versionObject.getString("isforce").equalsIgnoreCase("1") ? true
								: false;
					if (versionObject.has("msg"))
						this.versionObj.msg = versionObject.getString("msg");
					if (versionObject.has("appversion"))
						this.versionObj.appversion = versionObject.getString("appversion");
					if (versionObject.has("appurl"))
						this.versionObj.appurl = versionObject.getString("appurl");
					if (versionObject.has("isinc"))
						this.versionObj.isIncUpdate = versionObject.getString("isinc").equalsIgnoreCase("1") ? true
								: false;
				}
			}
			// The response key is spelled sessionparm; its inner fields fill sessionObj, which the
			// user id step below depends on.
			if (jsonObject.has("sessionparm"))
			{
				String sessionparamstr = jsonObject.getString("sessionparm");
				JSONObject sessionObject = new JSONObject(sessionparamstr);
				if (sessionObject != null)
				{
					if (sessionObject.has("userid"))
						this.sessionObj.userid = sessionObject.getString("userid");
					if (sessionObject.has("chtype"))
						this.sessionObj.chtype = sessionObject.getString("chtype");
					if (sessionObject.has("chsiauth"))
						this.sessionObj.chsiauth = sessionObject.getString("chsiauth");
					if (sessionObject.has("loctype"))
						this.sessionObj.loctype = sessionObject.getString("loctype");
					if (sessionObject.has("pgpsto"))
						this.sessionObj.pgpsto = sessionObject.getString("pgpsto");
					if (sessionObject.has("cgpsto"))
						this.sessionObj.cgpsto = sessionObject.getString("cgpsto");
					if (sessionObject.has("googleto"))
						this.sessionObj.googleto = sessionObject.getString("googleto");
					if (sessionObject.has("baiduto"))
						this.sessionObj.baiduto = sessionObject.getString("baiduto");
					if (sessionObject.has("lbsrole"))
						this.sessionObj.lbsrole = sessionObject.getString("lbsrole");
					
				}
			}
			
			if (jsonObject.has("short"))
			{
				// 快捷菜单仅在code为2时保存
				String shortmenu = jsonObject.getString("short");
				// With code "2" the shortcut text is saved; for any other code, or a null code, it
				// is read and dropped.
				if (this.code != null && this.code.equals("2"))
					FileUtil.writeTxtFile("data/sys/client_auth_short", shortmenu);
			}
			// Runs only after sessionparm has been parsed and only for a non-empty user id; an
			// empty string skips the user id registration and the shortcut merge.
			if (sessionObj.userid != null&&sessionObj.userid.length()>0)
			{
				CustomLoginGlobal.getGlobal().initLoginUserId(sessionObj.userid);
				String temppath = Global.getGlobal().getFileRootPath() + "data/sys/client_auth_short.json";
				File shortFile = new File(temppath);
				// An existing client_auth_short.json under the file root is renamed to pershort_
				// followed by the user id, so it becomes the personal list that
				// initShortDataByUserid reads.
				if (shortFile.exists())
				{
					// 快捷菜单文件重命名为该用户的个人快捷菜单文件
					String perpath = Global.getGlobal().getFileRootPath() + "data/sys/pershort_"
							+ sessionObj.userid;
					shortFile.renameTo(new File(perpath));

				}
				initShortDataByUserid(sessionObj.userid);
			}



			if (jsonObject.has("menus"))
			{
				// 菜单树仅在code为2时保存
				String menutree = jsonObject.getString("menus");
				// Same code "2" rule as the shortcut menu; the menu tree text goes to
				// client_auth_menus.json.
				if (this.code != null && this.code.equals("2"))
					FileUtil.writeTxtFile("data/sys/client_auth_menus.json", menutree);
			}
		
			if (jsonObject.has("blogall"))
			{
				String blogstr = jsonObject.getString("blogall");
				// The blog text is passed on raw, without parsing.
				CustomLoginGlobal.getGlobal().initBlogAll(blogstr);
			}
			if (jsonObject.has("cm_trade_type"))
			{
				String cm_trade_type = jsonObject.getString("cm_trade_type");
				CustomLoginGlobal.getGlobal().initCmTradeType(cm_trade_type);
			}
			return true;
		} catch (Exception e)
		{
			Log.e("exception="+e.getMessage());
			return false;
		}
	}
	
	// 合并本地个人快捷菜单与服务端下发的快捷菜单
	private void initShortDataByUserid(String userid)
	{
		// idList mirrors pershortList index for index, so indexOf on an id finds the matching
		// item; every insert below goes to both lists at the same position.
		ArrayList<String> idList = new ArrayList<String>();
		// Holds the local items that came from the server; each id the server still sends is
		// removed from it, and whatever remains is deleted from the list at the end.
		HashMap<String, CustomLoginShortMemuItem> localNetidHashMap = new HashMap<String, CustomLoginShortMemuItem>();
		ArrayList<CustomLoginShortMemuItem> pershortList = new ArrayList<CustomLoginShortMemuItem>();

		String personPath = "data/sys/pershort_" + userid;
		String shortmenu = FileUtil.readTxtFile(personPath, null);
		CustomLoginShortMemuItem shortmenuitem;
		JSONObject shortItem;
		try
		{
			// A missing or invalid personal file throws here and is ignored, leaving the local
			// lists empty; items read before a bad entry are kept.
			JSONArray shortArray = new JSONArray(shortmenu);
			if (shortArray != null)
			{
				for (int i = 0; i < shortArray.length(); i++)
				{
					shortmenuitem = new CustomLoginShortMemuItem();
					shortItem = shortArray.getJSONObject(i);
					if (shortItem.has("id"))
						shortmenuitem.id = shortItem.getString("id");
					// force starts false for local items so that only the server list can set it.
					shortmenuitem.force = false;
					if (shortItem.has("isFromNet"))
						shortmenuitem.isFromNet = shortItem.getBoolean("isFromNet");
					else
						shortmenuitem.isFromNet = false;
					if (shortItem.has("isShow"))
						shortmenuitem.isShow = shortItem.getBoolean("isShow");
					else
						shortmenuitem.isShow = true;
					// A local item is kept only if it came from the server or is shown; a hidden
					// item that did not come from the server is dropped.
					if (shortmenuitem.isFromNet || shortmenuitem.isShow)
					{
						if (shortmenuitem.isFromNet)
						{
							localNetidHashMap.put(shortmenuitem.id, shortmenuitem);
						}
						if (shortItem.has("icon"))
							shortmenuitem.icon = shortItem.getString("icon");
						if (shortItem.has("name"))
							shortmenuitem.name = shortItem.getString("name");
						if (shortItem.has("msg"))
							shortmenuitem.msg = shortItem.getString("msg");
						pershortList.add(shortmenuitem);
						idList.add(shortmenuitem.id);
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		String netshortmenu = FileUtil.readTxtFile("data/sys/client_auth_short", null);
		try
		{
			JSONArray shortArray = new JSONArray(netshortmenu);
			if (shortArray != null)
			{
				// Walks the server list backward and inserts each new item at index 0, so new
				// items end up ahead of local ones in server order. Example: server [A,B] and
				// local [C]: B gives [B,C], then A gives [A,B,C].
				for (int i = shortArray.length(); i > 0; i--)
				{
					shortmenuitem = new CustomLoginShortMemuItem();
					shortItem = shortArray.getJSONObject(i - 1);
					if (shortItem.has("id"))
					{
						shortmenuitem.id = shortItem.getString("id");
						localNetidHashMap.remove(shortmenuitem.id);
					}
					if (shortItem.has("force"))
						shortmenuitem.force = shortItem.getBoolean("force");
					shortmenuitem.isFromNet = true;
					shortmenuitem.isShow = true;
					if (shortItem.has("icon"))
						shortmenuitem.icon = shortItem.getString("icon");
					if (shortItem.has("name"))
						shortmenuitem.name = shortItem.getString("name");
					if (shortItem.has("msg"))
						shortmenuitem.msg = shortItem.getString("msg");
					// An id already in the local list is updated in place, keeping its position
					// and the user's isShow choice unless force is true, which shows it again.
					if (idList.contains(shortmenuitem.id))
					{
						int position = idList.indexOf(shortmenuitem.id);
						CustomLoginShortMemuItem updateshortmenuitem = pershortList.get(position);
						updateshortmenuitem.force = shortmenuitem.force;
						updateshortmenuitem.isFromNet = true;
						if(updateshortmenuitem.force)
						{
							updateshortmenuitem.isShow = true;
						}
						updateshortmenuitem.icon = shortmenuitem.icon;
						updateshortmenuitem.name = shortmenuitem.name;
						updateshortmenuitem.msg = shortmenuitem.msg;
					} else
					{
						pershortList.add(0, shortmenuitem);
						idList.add(0, shortmenuitem.id);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		// 移除服务端已不再下发的网络快捷菜单
		Iterator<String> iterator = localNetidHashMap.keySet().iterator();
		// Example: a saved net item D that the server no longer sends was never removed from the
		// map, so it is taken out of the list here.
		while(iterator.hasNext())
		{
			CustomLoginShortMemuItem delshortmenuitem = localNetidHashMap.get(iterator.next());
			pershortList.remove(delshortmenuitem);
		}
		// The merged list and the personal path go to CustomLoginGlobal even when both files
		// failed to parse and the list is empty.
		CustomLoginGlobal.getGlobal().initShortcut(pershortList, personPath);
	}
}
