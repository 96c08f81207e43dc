/*
 * Holds the process-wide state after login: user fields cached in memory and mirrored to
 * preferences, the parsed menu tree, and the current user's shortcut list. init gets the user id
 * through getLoginUserId to build the shortcut file path, so the id should be set before init
 * runs. getShortMenus matches each visible shortcut to the tree node with the same id through
 * findMenu. updateShortmenus and initShortcut change the shortcut list and rewrite the whole file
 * through saveShortcut. Menu and shortcut methods lock on the singleton; the user-field accessors
 * do not.
 */
package com.welmerex.custom.login.mainview;

import android.content.Context;

import com.welmerex.custom.login.model.CustomLoginMemuItem;
import com.welmerex.custom.login.model.CustomLoginShortMemuItem;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 登录后的全局信息：登录用户、图片地址等（同时存入 Preference，进程重启后仍可读取），
 * 菜单树（data/sys/client_auth_menus.json）与个人快捷菜单（data/sys/pershort_<userid>）。
 *
 * 菜单文件为 JSON 数组，每项为底部菜单栏的一个一级菜单：
 * {"name","icon","menus":[子菜单...]}；子菜单为
 * {"id","name","icon","isnew","script","activity","menus":[下级菜单...]}，
 * 叶子菜单由 script（页面脚本）或 activity（界面类名）打开。
 */
public class CustomLoginGlobal {

	private static final String LOGIN_PERSON_USEID = "login_person_userid";
	private static final String LOGIN_PERSON_TENANTID = "login_person_tenantid";
	private static final String LOGIN_PERSON_NAME = "login_person_name";
	private static final String LOGIN_VIEW_URL = "login_view_url";
	private static final String LOGIN_UPLOAD_URL = "login_upload_url";
	private static final String LOGIN_BLOG_ALL = "login_blog_all";
	private static final String LOGIN_CM_TRADE_TYPE = "login_cm_trade_type";

	/**
	 * Lazily created single instance; every caller shares its menu tree, shortcut list and cached
	 * user fields.
	 */
	private static CustomLoginGlobal global;

	// 底部菜单栏的一级菜单
	public ArrayList<CustomLoginMemuItem> menuObjArray = new ArrayList<CustomLoginMemuItem>();

	// 个人快捷菜单及其保存路径（相对文件根目录）
	private ArrayList<CustomLoginShortMemuItem> shortList = new ArrayList<CustomLoginShortMemuItem>();
	private String shortPath;

	private String loginUserId;
	private String loginTenantId;
	private String loginName;
	private String imageViewUrl;
	private String imageUploadUrl;
	private String blogAll;
	private String cmTradeType;

	public static synchronized CustomLoginGlobal getGlobal() {
		if (global == null) {
			global = new CustomLoginGlobal();
		}
		return global;
	}

	/**
	 * 载入菜单树与当前用户的个人快捷菜单
	 */
	public synchronized void init(Context context) {
		// A new list replaces the old one, so screens that still hold the previous list keep the
		// old tree. If parsing fails partway, the items added before the error stay in the new
		// list.
		menuObjArray = new ArrayList<CustomLoginMemuItem>();
		try {
			JSONArray menus = new JSONArray(FileUtil.readTxtFile("data/sys/client_auth_menus.json", context));
			for (int i = 0; i < menus.length(); i++) {
				JSONObject obj = menus.getJSONObject(i);
				CustomLoginMemuItem item = new CustomLoginMemuItem();
				item.name = obj.optString("name");
				item.icon = obj.optString("icon");
				// Each top-level entry recurses into its "menus" array, so the tree can be any
				// depth.
				item.subMenuArray = parseSubMenus(obj.optJSONArray("menus"));
				menuObjArray.add(item);
			}
		} catch (JSONException e) {
			Log.e("CustomLoginGlobal menus: " + e.getMessage());
		}

		// The path is per user, for example user id u1 gives "data/sys/pershort_u1".
		String path = "data/sys/pershort_" + getLoginUserId(context);
		// The shortcut file is reloaded only when no shortcuts are in memory or the user has
		// changed. Calling init again for the same user therefore keeps in-memory edits. A file
		// that fails to parse leaves the list empty, so the next init reads it again.
		if (shortList.isEmpty() || !path.equals(shortPath)) {
			shortPath = path;
			shortList = new ArrayList<CustomLoginShortMemuItem>();
			try {
				JSONArray arr = new JSONArray(FileUtil.readTxtFile(path, context));
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					CustomLoginShortMemuItem item = new CustomLoginShortMemuItem();
					item.id = obj.optString("id");
					item.icon = obj.optString("icon");
					item.name = obj.optString("name");
					item.msg = obj.optString("msg");
					item.force = obj.optBoolean("force", false);
					item.isFromNet = obj.optBoolean("isFromNet", false);
					// Entries without isShow default to visible, while force and isFromNet default
					// to false.
					item.isShow = obj.optBoolean("isShow", true);
					shortList.add(item);
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Builds one level of the tree and recurses through each item's "menus". A missing array
	 * yields an empty list, so subMenuArray is never null for parsed items. Missing string keys
	 * become empty strings through optString.
	 */
	private ArrayList<CustomLoginSubMemuItem> parseSubMenus(JSONArray arr) throws JSONException {
		ArrayList<CustomLoginSubMemuItem> list = new ArrayList<CustomLoginSubMemuItem>();
		if (arr == null) {
			return list;
		}
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			CustomLoginSubMemuItem item = new CustomLoginSubMemuItem();
			item.id = obj.optString("id");
			item.name = obj.optString("name");
			item.icon = obj.optString("icon");
			item.isnew = obj.optString("isnew");
			item.script = obj.optString("script");
			item.activity = obj.optString("activity");
			// The recursion depth equals the nesting depth of the menu file.
			item.subMenuArray = parseSubMenus(obj.optJSONArray("menus"));
			list.add(item);
		}
		return list;
	}

	/**
	 * 保存个人快捷菜单
	 */
	public synchronized void initShortcut(ArrayList<CustomLoginShortMemuItem> list, String personPath) {
		// The caller's list is stored as-is and becomes the live shortcut list, so later changes
		// to it by the caller also change what is saved next.
		shortList = list;
		shortPath = personPath;
		saveShortcut();
	}

	/**
	 * Serializes every shortcut field and overwrites the file at shortPath with the whole array. A
	 * JSON error stops the loop, but the entries built before it are still written.
	 */
	private void saveShortcut() {
		JSONArray arr = new JSONArray();
		try {
			for (CustomLoginShortMemuItem item : shortList) {
				JSONObject obj = new JSONObject();
				obj.put("id", item.id);
				obj.put("isFromNet", item.isFromNet);
				obj.put("isShow", item.isShow);
				obj.put("force", item.force);
				obj.put("icon", item.icon);
				obj.put("name", item.name);
				obj.put("msg", item.msg);
				arr.put(obj);
			}
		} catch (JSONException e) {
		}
		FileUtil.writeTxtFile(shortPath, arr.toString());
	}

	/**
	 * 首页显示的快捷菜单；菜单树中有同 id 的菜单时使用该菜单（含打开方式与下级菜单）
	 */
	public synchronized ArrayList<CustomLoginSubMemuItem> getShortMenus(Context context) {
		// Hidden shortcuts are skipped. A shortcut with no tree node gets a bare item that has no
		// script, activity or submenus.
		ArrayList<CustomLoginSubMemuItem> list = new ArrayList<CustomLoginSubMemuItem>();
		for (CustomLoginShortMemuItem shortItem : shortList) {
			if (!shortItem.isShow) {
				continue;
			}
			// findMenu searches the whole tree depth-first, so a shortcut can point at a menu at
			// any level.
			CustomLoginSubMemuItem item = findMenu(getAllSubMenus(), shortItem.id);
			if (item == null) {
				item = new CustomLoginSubMemuItem();
				item.id = shortItem.id;
				item.name = shortItem.name;
				item.icon = shortItem.icon;
			}
			// When the item came from the tree, this writes force onto the shared tree node
			// itself, not onto a copy.
			item.force = shortItem.force;
			list.add(item);
		}
		return list;
	}

	/**
	 * 按 id 在菜单树中查找菜单
	 */
	public CustomLoginSubMemuItem findMenu(ArrayList<CustomLoginSubMemuItem> items, String id) {
		// Pre-order depth-first search. A parent is checked before its children, and with
		// duplicate ids the first one reached wins. Items with a null id are skipped but their
		// children are still searched.
		for (CustomLoginSubMemuItem item : items) {
			if (item.id != null && item.id.equals(id)) {
				return item;
			}
			CustomLoginSubMemuItem sub = findMenu(item.subMenuArray, id);
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	/**
	 * 第 topIndex 个一级菜单的子菜单
	 */
	public synchronized ArrayList<CustomLoginSubMemuItem> getSubMenus(int topIndex) {
		// An out-of-range index gives a new empty list. An in-range index returns the tree's own
		// list, not a copy.
		if (topIndex >= 0 && topIndex < menuObjArray.size()) {
			return menuObjArray.get(topIndex).subMenuArray;
		}
		return new ArrayList<CustomLoginSubMemuItem>();
	}

	/**
	 * 所有一级菜单的子菜单
	 */
	public synchronized ArrayList<CustomLoginSubMemuItem> getAllSubMenus() {
		// Flattens only the second level; deeper levels are reached through findMenu's recursion.
		ArrayList<CustomLoginSubMemuItem> list = new ArrayList<CustomLoginSubMemuItem>();
		for (CustomLoginMemuItem item : menuObjArray) {
			list.addAll(item.subMenuArray);
		}
		return list;
	}

	/**
	 * Returns false when the id is not among the shortcuts at all, the same as when it is hidden.
	 */
	public synchronized boolean isShowShortcut(Context context, String id) {
		for (CustomLoginShortMemuItem item : shortList) {
			if (item.id != null && item.id.equals(id)) {
				return item.isShow;
			}
		}
		return false;
	}

	/**
	 * 添加或移除快捷菜单。服务端下发的移除时只隐藏，强制显示的不能移除。
	 */
	public synchronized void updateShortmenus(Context context, CustomLoginSubMemuItem menu, boolean add) {
		// Only the first shortcut with a matching id is changed.
		CustomLoginShortMemuItem found = null;
		for (CustomLoginShortMemuItem item : shortList) {
			if (item.id != null && item.id.equals(menu.id)) {
				found = item;
				break;
			}
		}
		if (add) {
			// Adding an existing entry just shows it again, which also restores a server-sent
			// entry that was hidden. A new entry is personal, not from the server, and not forced.
			if (found != null) {
				found.isShow = true;
			} else {
				CustomLoginShortMemuItem item = new CustomLoginShortMemuItem();
				item.id = menu.id;
				item.name = menu.name;
				item.icon = menu.icon;
				item.msg = "";
				item.isFromNet = false;
				item.isShow = true;
				shortList.add(item);
			}
		} else if (found != null && !found.force) {
			// Server-sent entries are only hidden so that they and their flags stay in the file.
			// Personal entries are deleted.
			if (found.isFromNet) {
				found.isShow = false;
			} else {
				shortList.remove(found);
			}
		}
		// shortPath is null only if neither init nor initShortcut has set it. In that case the
		// path is built the same way init builds it.
		if (shortPath == null) {
			shortPath = "data/sys/pershort_" + getLoginUserId(context);
		}
		saveShortcut();
	}

	/**
	 * Writes through the application context, so it works whether or not a screen is active.
	 */
	private static void save(String key, String value) {
		ActivityUtil.savePreference(ExmobiApp.getInstance().getApplicationContext(), key, value);
	}

	/**
	 * A missing key reads as "", so after the first read each cached field is non-null and
	 * preferences are not read again.
	 */
	private static String read(Context context, String key) {
		return ActivityUtil.getPreference(context, key, "");
	}

	/**
	 * Each init* setter updates the memory cache and the preference together. The matching getter
	 * falls back to the preference only while the cache is null, for example after the process
	 * restarts.
	 */
	public void initLoginUserId(String value) {
		loginUserId = value;
		save(LOGIN_PERSON_USEID, value);
	}

	public String getLoginUserId(Context context) {
		if (loginUserId == null) {
			loginUserId = read(context, LOGIN_PERSON_USEID);
		}
		return loginUserId;
	}

	public void initLoginTenantId(String value) {
		loginTenantId = value;
		save(LOGIN_PERSON_TENANTID, value);
	}

	public String getLoginTenantId(Context context) {
		if (loginTenantId == null) {
			loginTenantId = read(context, LOGIN_PERSON_TENANTID);
		}
		return loginTenantId;
	}

	public void initLoginName(String value) {
		loginName = value;
		save(LOGIN_PERSON_NAME, value);
	}

	public String getLoginName(Context context) {
		if (loginName == null) {
			loginName = read(context, LOGIN_PERSON_NAME);
		}
		return loginName;
	}

	public void initImageViewUrl(String value) {
		imageViewUrl = value;
		save(LOGIN_VIEW_URL, value);
	}

	public String getImageViewUrl(Context context) {
		if (imageViewUrl == null) {
			imageViewUrl = read(context, LOGIN_VIEW_URL);
		}
		return imageViewUrl;
	}

	public void initImageUploadUrl(String value) {
		imageUploadUrl = value;
		save(LOGIN_UPLOAD_URL, value);
	}

	public String getImageUploadUrl(Context context) {
		if (imageUploadUrl == null) {
			imageUploadUrl = read(context, LOGIN_UPLOAD_URL);
		}
		return imageUploadUrl;
	}

	public void initBlogAll(String value) {
		blogAll = value;
		save(LOGIN_BLOG_ALL, value);
	}

	public String getBlogAll(Context context) {
		if (blogAll == null) {
			blogAll = read(context, LOGIN_BLOG_ALL);
		}
		return blogAll;
	}

	public void initCmTradeType(String value) {
		cmTradeType = value;
		save(LOGIN_CM_TRADE_TYPE, value);
	}

	public String getCmTradeType(Context context) {
		if (cmTradeType == null) {
			cmTradeType = read(context, LOGIN_CM_TRADE_TYPE);
		}
		return cmTradeType;
	}
}
