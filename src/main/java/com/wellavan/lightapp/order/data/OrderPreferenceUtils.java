/*
 * Stores the order settings in the private "order" shared-preferences file: per-user search
 * history, picture mode, first-visit flags and permission flags. One instance is shared, and each
 * getInstance call rebuilds the history key from the current login user id and reloads the
 * in-memory history set, so the history follows whoever is logged in. Every write goes through one
 * cached editor and is committed at once. History is saved as the string form of a HashSet and
 * parsed back by stripping the brackets and splitting on commas.
 */
package com.wellavan.lightapp.order.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;

import java.util.HashSet;

public class OrderPreferenceUtils {

	public static final String PREFERENCE_NAME = "order";

	private static OrderPreferenceUtils mPreferenceUtils;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	private HashSet<String> set;

	public static boolean IS_FOR_OREDR_REPORT = true;
	/**
	 * The key starts with the login user id, so each user has a separate history under the same
	 * file.
	 */
	private String HISTORY = CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())
			+ "searchHistory";// 历史搜索
	private String PIC_MODE = "pic_mode"; // 是否为图片模式
	private String ISFIRST_ORDERMAIN = "isfirst_ordermain";
	private String ISFIRST_ORDERSELECTPRODUCT = "isfirst_orderselectproduct";
	private String ISFIRST_ORDERLIST = "isfirst_orderlist";
	private String HAS_SUPPLIER = "has_supplier";
	
	private String IS_CAN_CREATEORDER = "is_can_creatorder";
	
	private String IS_CAN_OPERATEORDER = "is_can_operateorder";
	
	private String IS_CAN_MODIFYPRICE = "is_can_modifyprice";
	
	private String IS_LEFT_ORDER_REPORT = "is_left_order_report";

	private OrderPreferenceUtils(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Loaded last because it reads mSharedPreferences and HISTORY.
		set = getHistorySearchHashSet();
	}

	public static OrderPreferenceUtils getInstance(Context cxt) {
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new OrderPreferenceUtils(cxt);

		}
		// Rebuilt on every call, including the first, so a user switch takes effect without a new
		// instance.
		mPreferenceUtils.HISTORY = CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext())
				+ "searchHistory";
		mPreferenceUtils.set = mPreferenceUtils.getHistorySearchHashSet();
		return mPreferenceUtils;
	}

	/**
	 * 判断该关键字是否已经添加在历史搜索记录中
	 * 
	 * @param keyword
	 *            搜索词条
	 * @return boolean true-已存在 false-不存在
	 */
	public boolean isHistoryKeyword(String keyword) {
		// Null or blank keywords count as present, so callers skip them; the check uses the
		// trimmed keyword.
		if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())
				|| set.contains(keyword.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * 添加历史搜索，若不存在
	 * 
	 * @param keyword，词条
	 */
	public void setAddHistorySearch(String keyword) {
		if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())
				&& !set.contains(keyword.trim())) {
			// The whole set is saved in HashSet order, not insertion order, e.g. "[tea, milk]".
			set.add(keyword.trim());
			editor.putString(HISTORY, set.toString());
			editor.commit();
		}
	}

	private HashSet<String> getHistorySearchHashSet() {
		String history = mSharedPreferences.getString(HISTORY, "[]");
		// "[tea, milk]" becomes "tea, milk", then "tea" and " milk", then the trimmed {"tea",
		// "milk"}; the default "[]" gives one empty piece, which is skipped.
		String[] s = history.substring(1, history.lastIndexOf("]")).split(",");
		HashSet<String> hashSet = new HashSet<String>();
		for (String string : s) {
			if(TextUtils.isEmpty(string) || TextUtils.isEmpty(string.trim()))
				continue;
			hashSet.add(string.trim());
		}
		return hashSet;
	}

	/**
	 * 获取历史搜索列表
	 * 
	 * @return
	 */
	public String[] getHistorySearch() {
		String history = mSharedPreferences.getString(HISTORY, "[]");
		history = history.substring(1, history.lastIndexOf("]"));
		// Entries are not trimmed here, so every item after the first keeps the space from the ",
		// " separator, e.g. " milk"; an empty history returns an empty array.
		return TextUtils.isEmpty(history) ? new String[0] : history
				.split(",");
	}

	/**
	 * 清空历史搜索
	 */
	public void clearHisttorySearch() {
		// Clears the in-memory set as well, so a later add does not save old entries again.
		set.clear();
		editor.remove(HISTORY);
		editor.commit();
	}

	/**
	 * 设置是否为图片模式
	 * 
	 * @param mode
	 */
	public void setPicMode(boolean mode) {
		editor.putBoolean(PIC_MODE, mode);
		editor.commit();
	}

	/**
	 * 获取是否为图片模式
	 * 
	 * @return true-图片模式，false-文字模式 默认为图片模式
	 */
	public boolean getPicMode() {
		// Defaults to picture mode until set.
		return mSharedPreferences.getBoolean(PIC_MODE, true);
	}

	/**
	 * 清空图片模式
	 */
	public void clearPicMode() {
		editor.remove(PIC_MODE);
		editor.commit();
	}
	
	/**
	 * Removes every key in the "order" file, including all users' histories and permission flags;
	 * the in-memory history set is kept until the next getInstance reloads it.
	 */
	public void clearAll(){
		editor.clear();
		editor.commit();
	}
	
	public boolean isSpecialShortCut(){
		// True only for an account that can manage orders but cannot create them.
		if(!isCanCreatOrder() && isCanOperateOrder()){
			return true;
		}
		return false;
	}
	
	/**
	 * 第一次进入订货管家
	 * @return
	 */
	public boolean isFirstOrderMain(){
		// The first-visit flags read true until set to false.
		return mSharedPreferences.getBoolean(ISFIRST_ORDERMAIN, true);
	}
	public void setFirstOrderMain(boolean b){
		editor.putBoolean(ISFIRST_ORDERMAIN, b);
		editor.commit();
	}
	
	/**
	 * 第一次进入订货列表
	 * @return
	 */
	public boolean isFirstOrderSelectProduct(){
		return mSharedPreferences.getBoolean(ISFIRST_ORDERSELECTPRODUCT, true);
	}
	public void setFirstOrderSelectProduct(boolean b){
		editor.putBoolean(ISFIRST_ORDERSELECTPRODUCT, b);
		editor.commit();
	}
	
	/**
	 * 第一次进入订单
	 * @return
	 */
	public boolean isFirstOrderList(){
		return mSharedPreferences.getBoolean(ISFIRST_ORDERLIST, true);
	}
	public void setFirstOrderList(boolean b){
		editor.putBoolean(ISFIRST_ORDERLIST, b);
		editor.commit();
	}
	
	/**
	 * 当前账户是否拥有供应商权限 
	 */
	public boolean hasSupplier(){
		// The permission flags default to false until stored.
		return mSharedPreferences.getBoolean(HAS_SUPPLIER, false);
	}
	public void setSupplier(boolean b){
		editor.putBoolean(HAS_SUPPLIER, b);
		editor.commit();
	}
	
	/**
	 * 当前账户是否拥有创建订单权限 
	 */
	public boolean isCanCreatOrder(){
		return mSharedPreferences.getBoolean(IS_CAN_CREATEORDER, false);
	}
	public void setCanCreatOrder(boolean b){
		editor.putBoolean(IS_CAN_CREATEORDER, b);
		editor.commit();
	}
	
	/**
	 * 当前账户是否拥有订单管理权限 
	 */
	public boolean isCanOperateOrder(){
		return mSharedPreferences.getBoolean(IS_CAN_OPERATEORDER, false);
	}
	public void setCanOperateOrder(boolean b){
		editor.putBoolean(IS_CAN_OPERATEORDER, b);
		editor.commit();
	}
	
	/**
	 * 当前账户是否拥有整单调价权限 
	 */
	public boolean isCanModifyPrice(){
		return mSharedPreferences.getBoolean(IS_CAN_MODIFYPRICE, false);
	}
	public void setCanModifyPrice(boolean b){
		editor.putBoolean(IS_CAN_MODIFYPRICE, b);
		editor.commit();
	}
	
	/**
	 * 左侧导航列表是否为异常订单 
	 */
	public boolean isLeftOrderReport(){
		// Defaults to true until set.
		return mSharedPreferences.getBoolean(IS_LEFT_ORDER_REPORT, true);
	}
	public void setLeftOrderReport(boolean b){
		editor.putBoolean(IS_LEFT_ORDER_REPORT, b);
		editor.commit();
	}
}
