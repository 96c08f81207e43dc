/*
 * Keeps a local SQLite copy of departments, employees, customers, customer types, districts,
 * dealer–store relations and per-table sync times, and answers the app's lookups from it. One
 * shared instance holds the open helper and a single database handle. Most methods call
 * openDataBase first, so a handle dropped by closeDataBase is reopened on the next use. handleData
 * fills the tables from a line-based sync file: a header line selects a table and opens a
 * transaction, counted blocks of lines insert, delete or flag rows, and an end line records the
 * times and commits. Comma-separated lists from callers pass through appendInArgs, so each value
 * is bound as a parameter instead of being pasted into the SQL.
 */
package com.welmerex.custom.login.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.model.CMRelation;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PositionInfo;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.tracker.model.LocInfoItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineDataManager {

	/**
	 * The one shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static OfflineDataManager dbmanager;
	private OfflineDataHelper mOpenHelper;
	/**
	 * The shared handle used by every query. It is null before a successful open and after
	 * closeDataBase, and openDataBase treats null as "reopen".
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * Table names are joined straight into SQL text, both for queries and for the drops in
	 * deleteTable. They must name the tables that the helper's onCreate builds.
	 */
	private String depttabname = "depttab";
	private String emptabname = "emptab";
	private String cmtabname = "cmtab";
	private String cmtypetabname = "cmtypetab";
	private String cmdisttabname = "cmdisttab";
	private String timestamptabname = "timestamptab";
	
	private String cmrelationtabname   = "cmrelationtab";;
	/**
	 * Asks for a writable database first and falls back to a read-only one. If both fail, mDb
	 * stays null and the next openDataBase call tries again.
	 */
	private OfflineDataManager(Context context){
		mOpenHelper = new OfflineDataHelper(context);
		try {
			mDb = mOpenHelper.getWritableDatabase();
		} catch (Exception e) {
			try {
				mDb = mOpenHelper.getReadableDatabase();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * get OfflineDataManager's instance.
	 * @param context
	 * @return
	 */
	public static OfflineDataManager getInstance(Context context){
		// Only the first call uses its context. Every later call returns the existing instance and
		// ignores the argument.
		if(dbmanager==null){
			dbmanager = new OfflineDataManager(context);
		}
		return dbmanager;
	}
	
	//open the need data
	public synchronized void openDataBase(){
		// Acts only when the handle is null. The read-only fallback is not wrapped here, so if it
		// also fails, the exception reaches the caller.
		if(mDb == null){
			try {
				mDb = mOpenHelper.getWritableDatabase();
			} catch (Exception e) {
				mDb = mOpenHelper.getReadableDatabase();
			}
			
		}
	}
	
	public synchronized void closeDataBase(){
		if(mDb!=null){
			// Nulling the field after close is what lets the next openDataBase see the need to
			// reopen.
			mDb.close();
			mDb = null;
		}
	}
	
	/**
	 * Empties the named table but keeps its schema. Unlike most methods it does not call
	 * openDataBase, so nothing happens while the handle is null.
	 */
	public synchronized void clearData(String tableName){
		if(mDb!=null){
			// A handle that exists but has been closed is replaced by a fresh writable one before
			// the delete runs.
			if(!mDb.isOpen()){
				mDb = mOpenHelper.getWritableDatabase();
			}
			mDb.delete(tableName, null, null);
		}
	}
	
	/**
	 * Drops all seven tables, the timestamp table included, so recorded sync times are lost too.
	 * It then runs the helper's onCreate on the same handle, which leaves empty tables. Nothing
	 * happens when the handle is null.
	 */
	public synchronized void deleteTable(){
		if(mDb!=null){
			mDb.execSQL("DROP TABLE IF EXISTS "+depttabname);
			mDb.execSQL("DROP TABLE IF EXISTS "+emptabname);
			mDb.execSQL("DROP TABLE IF EXISTS "+cmtabname);
			mDb.execSQL("DROP TABLE IF EXISTS "+cmtypetabname);
			mDb.execSQL("DROP TABLE IF EXISTS "+cmdisttabname);
			mDb.execSQL("DROP TABLE IF EXISTS "+timestamptabname);
			mDb.execSQL("DROP TABLE IF EXISTS "+cmrelationtabname);
		}
		if(mOpenHelper!=null && mDb != null){
			mOpenHelper.onCreate(mDb);
		}
	}
	
	/**
	 * Loads every customer id whose manager_name contains the login name anywhere, then scans
	 * those rows for an exact match on cmid. The result is false when the handle is null or no row
	 * matches.
	 */
	public synchronized boolean isMyCustomer(String cmid){
		 openDataBase();
		 boolean isHave = false;
		if(mDb!=null){
			String loginname = CustomLoginGlobal.getGlobal().getLoginName(ExmobiApp.getInstance().getApplicationContext());
			String sql = "select id from " + cmtabname + " where manager_name like ? ";
			Cursor cursor = mDb.rawQuery(sql, new String[]{"%" + loginname + "%"});
			 if(cursor!=null){
				 int n = cursor.getCount();
				 for(int i=0;i<n;i++){
					 cursor.moveToPosition(i);
					String id = cursor.getString(0);
					// cmid is the receiver of equals, so it must be non-null whenever at least one
					// row is returned.
					if(cmid.equals(id)){
						isHave =true;
						break;
					}
				 }
				  cursor.close();
			 }
		}
		return isHave;
	}
	
	/**
	 * query customer data's condition
	 * @param conditionHashMap
	 * @return
	 */
	public synchronized ArrayList<CMCustomerInfo> queryCustomerData(HashMap<String, String> conditionHashMap){
		// Builds one SQL string and a parallel list of arguments. Each filter appends its "?"
		// placeholders and adds its values in the same step, because the arguments are positional
		// and must follow the order of the placeholders in the text.
		long starttime = System.currentTimeMillis();
		openDataBase();
		ArrayList<CMCustomerInfo> customers = new ArrayList<CMCustomerInfo>(1);
		ArrayList<String> splitdata = null;
		CMCustomerInfo customerinfoitem;
		StringBuffer whereclause = new StringBuffer();
		ArrayList<String> selectionArgs = new ArrayList<String>();
		// The correlated subquery adds type_image as an extra column after all cmtab columns,
		// which is where buildCMCustomerInfo reads it. "where 1=1" lets every optional filter
		// start with " and ".
		whereclause.append("select * ,(select type_image from " + cmtypetabname + " t2 where t2.id =type_id) as type_image from "  + cmtabname + " where 1=1 ");
		
		String shortcutkey = conditionHashMap.get("shortcutKey");
		String loginname = CustomLoginGlobal.getGlobal().getLoginName(ExmobiApp.getInstance().getApplicationContext());
		// The "my" shortcut keeps only customers whose manager_name contains the login name as a
		// substring.
		if("my".equalsIgnoreCase(shortcutkey)){
			whereclause.append(" and manager_name like ? ");
			selectionArgs.add("%" + loginname + "%");
		}
		
		String key = conditionHashMap.get("search_key");
		// search_key and queryStr below add the same three-column match. When both are given, both
		// conditions must hold.
		if(key!=null && !"".equals(key)){
			whereclause.append(" and (code like ? ");
			whereclause.append(" or name like ? ");
			whereclause.append(" or name_py like ? ) ");
			selectionArgs.add("%" + key + "%");
			selectionArgs.add("%" + key + "%");
			selectionArgs.add("%" + key + "%");
		}
		
		//add approvaled customer
		String approvalstate = conditionHashMap.get("approvaled");
		// Only the exact string "true" turns this filter on; the status value it filters on is
		// fixed in the SQL.
		if(approvalstate!=null && "true".equals(approvalstate)){
			whereclause.append(" and approval_status = '3'");
		}
		
		//“客户标签”模式下不按行业类型过滤
		String trade_type = conditionHashMap.get("tradeType");
		String model_type = conditionHashMap.get("model_type");
		if(model_type!=null && "customerlabel".equals(model_type)){
		}else{
			if(trade_type!=null && trade_type.length()>0){
				whereclause.append(" and trade_type = ? ");
				selectionArgs.add(trade_type);
			}
		}
		
		String querystr = conditionHashMap.get("queryStr");
		if(querystr!=null && (querystr.length()>0)){
			whereclause.append(" and ("+"code"+" like ? or "+"name"+" like ? or "+"name_py"+" like ?)");
			selectionArgs.add("%" + querystr + "%");
			selectionArgs.add("%" + querystr + "%");
			selectionArgs.add("%" + querystr + "%");
		}

		String querydistid = conditionHashMap.get("queryDistId");
		// "-1" means no district filter. Any other value may be a comma list, for example "12,15"
		// becomes "district_id in (?,?)" with arguments "12" and "15".
		if(querydistid != null  && (querydistid.length()>0) && (!"-1".equalsIgnoreCase(querydistid))){
			whereclause.append(" and district_id in (" + appendInArgs(querydistid, selectionArgs) + ") ");
		}
		
		String querytypeid = conditionHashMap.get("queryTypeId");
		// "-1" matches the id of the first entry that queryCustomerType adds, so choosing it
		// removes the type filter.
		if(querytypeid != null  && (querytypeid.length()>0) && (!"-1".equalsIgnoreCase(querytypeid))){
			whereclause.append(" and type_id = ? ");
			selectionArgs.add(querytypeid);
		}
		whereclause.append(" order by ");
		// Near mode expects queryPos as two comma-separated numbers. Rows are ordered by
		// |a−lat|+|b−lon| in raw degrees before name_py, with the first number compared against
		// lat and the second against lon. If queryPos does not split into exactly two parts, an
		// empty list is returned and no query runs.
		if("near".equalsIgnoreCase(shortcutkey)){
			String querypos = conditionHashMap.get("queryPos");
			splitdata = new ArrayList<String>();
			Utils.splitStr(querypos, ',', splitdata);
			if(splitdata.size()==2){
				whereclause.append(" (abs(? - lat) + abs(? - lon)) asc ,");
				selectionArgs.add(splitdata.get(0));
				selectionArgs.add(splitdata.get(1));
			}else {
				Log.debugMessage("queryCustomerData near queryPos=" + querypos);
				return customers;
			}
		}
		// name_py is always the last sort key. Outside near mode it is the only one.
		whereclause.append("name_py asc ");
		String currentpage = conditionHashMap.get("page.currentPage");
		// A missing or unparsable page counts as 1. Pages hold 10 rows, so page 3 gives "limit 10
		// offset 20".
		int page = Utils.parseToInt(currentpage, 1);
		whereclause.append(" limit 10 offset " + (page-1)*10);
		System.out.println("whereClause=" + whereclause.toString());
		if(mDb!=null){
			// The argument array keeps the order in which the placeholders were appended above.
			Cursor cursor = mDb.rawQuery(whereclause.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					// splitdata is non-null only in near mode, so distances are computed only for
					// near queries.
					customerinfoitem = buildCMCustomerInfo(cursor, splitdata, model_type);
					if(customerinfoitem!=null){
						customers.add(customerinfoitem);
					}
				}
				cursor.close();
			}
		}
		System.out.println("query time =" + (System.currentTimeMillis()-starttime));
		return customers;
	}
	
	
	/**
	 * build cursor to customer
	 * @param c
	 * @param splitdata
	 * @return
	 */
	private CMCustomerInfo buildCMCustomerInfo(Cursor c, ArrayList<String> splitdata, String type){
		// Reads columns by position. The indexes assume cmtab's columns are in the order of
		// handleData's customer insert: id 0, code 2, name 3, name_py 4, addr 5, location 8, lat
		// 9, lon 10, approval_status 13. type_image comes last at index 14.
		if(c!=null){
			CMCustomerInfo item = new CMCustomerInfo();
			item.id = c.getString(0);
			item.name= c.getString(3);
			item.name_py = c.getString(4);
			item.code = c.getString(2);
			item.addr = c.getString(5);
			item.location = c.getString(8);
			item.approval_status = c.getString(13);
			item.type_image = c.getString(14);
			// The reference point is passed as (second part, first part) and each row as (column
			// 10, column 9), meaning lon before lat for both. Non-numeric parts make parseDouble
			// throw, and that exception leaves queryCustomerData.
			if(splitdata!=null && splitdata.size()==2 ){
				System.out.println(c.getDouble(10)+"&&"+c.getDouble(9));
				double distance = CMUtil.distanceByLngLat(Double.parseDouble(splitdata.get(1)),Double.parseDouble(splitdata.get(0)), c.getDouble(10),c.getDouble(9));
				// In customer-label mode every distance is stored. Otherwise only distances under
				// 3000 are stored, and farther rows keep the field's default value.
				if(type!=null && "customerlabel".equals(type)){
					item.distance = (int)distance;
				}else{
					if(distance < 3000)
						item.distance = (int)distance;
				}
			}
			return item;
		}
		return null;
	}
	
	
	/**
	 * 返回 已选客户
	 * @param ids  已选id 以逗号分割
	 * @return
	 */
	public synchronized ArrayList<CMCustomerInfo> queryCustomerByIds(String ids){
		// Fills only id and name. ids may be plain or single-quoted values, for example "5,7". No
		// order is requested, so rows come back in whatever order SQLite returns them.
		openDataBase();
		ArrayList<CMCustomerInfo> items = new ArrayList<CMCustomerInfo>();
		ArrayList<String> args = new ArrayList<String>();
		String sql = "select * from cmtab where id in (" + appendInArgs(ids, args) + ")";
		CMCustomerInfo item ;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, args.toArray(new String[args.size()]));
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = new CMCustomerInfo();
					item.id = cursor.getString(0);
					item.name = cursor.getString(3);
					if(item!=null){
						items.add(item);
					}
				}
				cursor.close();
			}
		}
		return items;
		
	}
	
	/**
	 * 返回 已选客户
	 * @param ids  已选id 以逗号分割
	 * @return
	 */
	public synchronized ArrayList<CMCustomerInfo> queryAllSelectAgencyByIds(String ids){
		// Maps the same columns as buildCMCustomerInfo but computes no distance, and sorts by
		// name_py. type_image again arrives as the extra column at index 14.
		openDataBase();
		ArrayList<CMCustomerInfo> items = new ArrayList<CMCustomerInfo>();
		ArrayList<String> args = new ArrayList<String>();
		String sql = "select * ,(select type_image from " + cmtypetabname + " t2 where t2.id =type_id) as type_image from " + cmtabname + " where id in (" + appendInArgs(ids, args) + ") order by name_py asc ";
		CMCustomerInfo item ;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, args.toArray(new String[args.size()]));
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = new CMCustomerInfo();
					item.id = cursor.getString(0);
					item.name= cursor.getString(3);
					item.name_py = cursor.getString(4);
					item.code = cursor.getString(2);
					item.addr = cursor.getString(5);
					item.location = cursor.getString(8);
					item.approval_status = cursor.getString(13);
					item.type_image = cursor.getString(14);
					if(item!=null){
						items.add(item);
					}
				}
				cursor.close();
			}
		}
		return items;
		
	}
	
	
	
	
	/**
	 * get customer district ids
	 * @param id
	 * @return
	 */
	public synchronized ArrayList<String> queryCustomerDistId(String id){
		// Collects the district and its descendants three levels down. With id 1, child 2,
		// grandchild 3 and great-grandchild 4, the four clauses match 1, 2, 3 and 4 in turn. A
		// fifth level would not be returned. The same id is bound to all four placeholders.
		openDataBase();
		ArrayList<String> ids = new ArrayList<String>(1);
		String whereclause = "id = ? or parent_id = ? or parent_id in ( select id from " + cmdisttabname +" c where c.parent_id = ?) or " +
				" parent_id in (select id from "+cmdisttabname + " c where c.parent_id in ( select id from "+ cmdisttabname +" b where b.parent_id = ?))";
		System.out.println("whereclaus=" + whereclause);
		String idArg = String.valueOf(id);
		Cursor cursor = mDb.query(cmdisttabname, null, whereclause, new String[]{idArg, idArg, idArg, idArg}, null, null, null);
		if(cursor!=null){
			int n = cursor.getCount();
			for(int i=0;i<n;i++){
				cursor.moveToPosition(i);
				ids.add(cursor.getString(0));
			}
			cursor.close();
		}
		return ids;
	}
	
	//query customer dist
	public synchronized ArrayList<CMFilterItem> queryCustomerDist(String parentid){
		openDataBase();
		ArrayList<CMFilterItem> filteritems = new ArrayList<CMFilterItem>();
		CMFilterItem item;
		if(mDb!=null){
			String whereclause = "parent_id = ?";
			// Returns only the direct children of parentid, sorted by name. Passing an id with no
			// children gives an empty list.
			Cursor cursor = mDb.query(cmdisttabname, null, whereclause, new String[]{String.valueOf(parentid)}, null, null, "name asc ");
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = buildCMFilterDistItem(cursor);
					if(item!=null){
						filteritems.add(item);
					}
				}
				
				cursor.close();
			}
		}
		return filteritems;
	}
	
	//build cursor to cmfilteritem
	private CMFilterItem buildCMFilterDistItem(Cursor c){
		if(c!=null){
			CMFilterItem item = new CMFilterItem();
			item.id = c.getString(0);
			item.name = c.getString(1);
			// childList starts empty here, and no method shown ever fills it.
			item.childList = new ArrayList<CMFilterItem>(1);
			return item;
		}
		return null;
	}
	
	//query customer type
	public synchronized ArrayList<CMFilterItem> queryCustomerType() {
		// Puts a synthetic entry with id "-1" first, followed by every stored type sorted by name.
		// queryCustomerData reads "-1" as "no type filter".
		openDataBase();
		ArrayList<CMFilterItem> filteritems = new ArrayList<CMFilterItem>();
		CMFilterItem firstitem = new CMFilterItem();
		firstitem.id = "-1";
		firstitem.name = "所有类型";
		firstitem.childList = new ArrayList<CMFilterItem>(1);
		filteritems.add(firstitem);
		CMFilterItem item;
		if (mDb != null) {
			Cursor cursor = mDb.query(cmtypetabname, null, null, null, null,
					null, "name asc ");
			if (cursor != null) {
				int n = cursor.getCount();
				for (int i = 0; i < n; i++) {
					cursor.moveToPosition(i);
					item = buildCMFilterTypeItem(cursor);
					if (item != null) {
						filteritems.add(item);
					}
				}
				cursor.close();
			}
		}
		return filteritems;
	}
	
	//query customer type not all
	public synchronized ArrayList<CMFilterItem> queryCustomerTypeNotall() {
		// Same list as queryCustomerType, but without the synthetic "-1" entry.
		openDataBase();
		ArrayList<CMFilterItem> filteritems = new ArrayList<CMFilterItem>();
		CMFilterItem item;
		if (mDb != null) {
			Cursor cursor = mDb.query(cmtypetabname, null, null, null, null,
					null, "name asc ");
			if (cursor != null) {
				int n = cursor.getCount();
				for (int i = 0; i < n; i++) {
					cursor.moveToPosition(i);
					item = buildCMFilterTypeItem(cursor);
					if (item != null) {
						filteritems.add(item);
					}
				}
				cursor.close();
			}
		}
		return filteritems;
	}
	
	//build cursor to cmfilteritem
	private CMFilterItem buildCMFilterTypeItem(Cursor c){
		if(c!=null){
			CMFilterItem item = new CMFilterItem();
			item.id = c.getString(0);
			item.name = c.getString(1);
			item.childList = new ArrayList<CMFilterItem>(1);
			return item;
		}
		return null;
	}
	
	
	//query times
	public synchronized HashMap<String, String> queryTimeStamp(){
		// Maps each type key to its stored time. The keys are those written at each "#end" in
		// handleData, such as "emp" and "emp_showtime". Since cmtype, cmdist and cmrelation all
		// write "cm_showtime", that key holds the show time of whichever section ended last.
		openDataBase();
		HashMap<String, String> timeStampHashmap = new HashMap<String, String>();
		if(mDb!=null){
			Cursor c = mDb.query(timestamptabname, null, null, null, null, null, null);
			if(c!=null){
				int count = c.getCount();
				String key = "";
				String value = "";
				for(int i=0;i<count;i++){
					c.moveToPosition(i);
					key = c.getString(0);
					value = c.getString(1);
					timeStampHashmap.put(key, value);
				}
			c.close();
			}
		}
		return timeStampHashmap;
	}
	
	
	
	/**
	 * handle database offline data.
	 * @param cachepath
	 * <br> <b>SUCCESS</b> success to handle datas
	 */
	public synchronized String handleData(String cachepath){
		// Returns "SUCCESS" only when the whole file is read without a stop. Otherwise it returns
		// the offending line or a "handleData Exception" message. Sections that reached "#end"
		// before a stop stay committed.
		openDataBase();
		File file = new File(cachepath);
		BufferedReader reader = null;
		String result="SUCCESS";
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			// line is used only for the debug print of each line. Row blocks advance it by their
			// count, so it keeps tracking the file line number.
			int line = 1;
			ArrayList<String> tempdata;
			String tablename="";
			String timeStame = "";
			String showTime = "";
			String keyShowTime = "";
			String keyTimeStame = "";
			
			ArrayList<String> insetrtdata;
			SQLiteStatement insertcmdiststat;
			SQLiteStatement insertcmtypestat;
			SQLiteStatement insertcmstat;
			SQLiteStatement insertempstat;
			SQLiteStatement insertdeptstat;
			SQLiteStatement deletestat;
			SQLiteStatement selfaddstat;
			SQLiteStatement selfremovestat;
			String sql = "";
			int insertnums;
			int deletenums;
			int selfaddnums;
			int selremovenums;
			while ((tempString = reader.readLine()) != null) {
				System.out.println("line " + line + ": " + tempString);
				// A section header must split on '#' into exactly four parts. The third part
				// becomes the show time and the fourth the timestamp. The header fixes the target
				// table and the timestamp keys, then begins the transaction that "#end" commits. A
				// wrong part count stops the whole load.
				if(tempString.startsWith("#dept#")) {
					tempdata = new ArrayList<String>();
					Utils.splitStr(tempString, '#', tempdata);
					if (tempdata.size() != 4) {
						result = "handleData Exception: tempdata = "
								+ tempString;
						Log.debugMessage("offlinedata handleData Exception: tempdata = "
								+ tempString);
						break;
					}
					tablename = depttabname;
					keyTimeStame="dept";
					keyShowTime="dept_showtime";
					showTime = tempdata.get(2);
					timeStame = tempdata.get(3);
					
					
					mDb.beginTransaction();
				} else if (tempString.startsWith("#emp#")) {					
					tempdata = new ArrayList<String>();
					Utils.splitStr(tempString, '#', tempdata);
					if (tempdata.size() != 4) {
						result = "handleData Exception: tempdata = " + tempString;
						Log.debugMessage("offlinedata handleData Exception: tempdata = " + tempString);
						break;
					}
					tablename = emptabname;
					keyTimeStame="emp";
					keyShowTime="emp_showtime";
					showTime = tempdata.get(2);
					timeStame = tempdata.get(3);
					
					mDb.beginTransaction();
				} else if (tempString.startsWith("#cm#")) {					
					tempdata = new ArrayList<String>();
					Utils.splitStr(tempString, '#', tempdata);
					if (tempdata.size() != 4) {
						result = "handleData Exception: tempdata = " + tempString;
						Log.debugMessage("offlinedata handleData Exception: tempdata = " + tempString);
						break;
					}
					tablename = cmtabname;
					keyTimeStame="cm";
					keyShowTime="cm_showtime";
					showTime = tempdata.get(2);
					timeStame = tempdata.get(3);
					
					mDb.beginTransaction();
				} else if (tempString.startsWith("#cmtype#")) {					
					tempdata = new ArrayList<String>();
					Utils.splitStr(tempString, '#', tempdata);
					if (tempdata.size() != 4) {
						result = "handleData Exception: tempdata = " + tempString;
						Log.debugMessage("offlinedata handleData Exception: tempdata = " + tempString);
						break;
					}					
					tablename = cmtypetabname;
					keyTimeStame="cmtype";
					keyShowTime="cm_showtime";
					showTime = tempdata.get(2);
					timeStame = tempdata.get(3);					
					
					mDb.beginTransaction();
				} else if (tempString.startsWith("#cmdist#")) {					
					tempdata = new ArrayList<String>();
					Utils.splitStr(tempString, '#', tempdata);
					if (tempdata.size() != 4) {
						result = "handleData Exception: tempdata = " + tempString;
						Log.debugMessage("offlinedata handleData Exception: tempdata = " + tempString);
						break;
					}					
					tablename = cmdisttabname;
					keyTimeStame="cmdist";
					keyShowTime="cm_showtime";
					showTime = tempdata.get(2);
					timeStame = tempdata.get(3);
					mDb.beginTransaction();
				}else if (tempString.startsWith("#cmrelation#")) {					
					tempdata = new ArrayList<String>();
					Utils.splitStr(tempString, '#', tempdata);
					if (tempdata.size() != 4) {
						result = "handleData Exception: tempdata = " + tempString;
						Log.debugMessage("offlinedata handleData Exception: tempdata = " + tempString);
						break;
					}					
					tablename = cmrelationtabname;
					keyTimeStame="cmrelation";
					keyShowTime="cm_showtime";
					showTime = tempdata.get(2);
					timeStame = tempdata.get(3);
					mDb.beginTransaction();
				}
				else if ( tempString.startsWith("#clear")) {
					// "#clear" empties the current table inside the open transaction. Outside a
					// section it does nothing.
					if (tablename.length() > 0 && timeStame.length() > 0) {
						sql = "delete from " + tablename + ";";
						mDb.execSQL(sql);
					}
				} else if (tempString.startsWith("#insert#")|| tempString.startsWith("#update#")){
					// "#insert#" and "#update#" are both 8 characters, so the count starts at the
					// same offset. Both run the same "replace into", which overwrites any row with
					// the same key. An unparsable count becomes 0.
					insertnums = Utils.parseToInt(tempString.substring(8), 0);
					if (insertnums > 0 && tablename.length() > 0
							&& timeStame.length() > 0) {
						if (tablename.equals(depttabname)) {
							sql = "replace into " + depttabname + "(id, code, name, parent_id, sequ, is_self) values(?,?,?,?,?,?)";
							insertdeptstat = mDb.compileStatement(sql);
							// Reads exactly insertnums following lines as rows. A row with too few
							// '#' fields is skipped but still uses up its line. A non-numeric id
							// field makes parseLong throw, which ends the load through the catch
							// below.
							for (int i = 0; i < insertnums; i++) {
								tempString = reader.readLine();
								if (tempString != null) {
									insetrtdata = new ArrayList<String>();
									Utils.splitStr(tempString, '#', insetrtdata);
									// Department rows need at least six fields: id, code, name,
									// parent_id, sequ and is_self. The fields at indexes 0, 3 and
									// 5 must be whole numbers.
									if (insetrtdata.size() >= 6) {
										insertdeptstat.bindLong(1,Long.parseLong(insetrtdata.get(0)));
										insertdeptstat.bindString(2,insetrtdata.get(1));
										insertdeptstat.bindString(3,insetrtdata.get(2));
										insertdeptstat.bindLong(4,Long.parseLong(insetrtdata.get(3)));
										insertdeptstat.bindString(5,insetrtdata.get(4));
										insertdeptstat.bindLong(6,Long.parseLong(insetrtdata.get(5)));
										insertdeptstat.executeInsert();
									}
								}
							}
							insertdeptstat.close();
						} else if (tablename.equals(emptabname)) {
							sql = "replace into "+ emptabname + "(id, name, code, mobile, tel, sex, dept_id, superior_id, job, emp_position, " +
									"email, pic_url, is_self, imuser_flag) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							insertempstat = mDb.compileStatement(sql);
							for (int i = 0; i < insertnums; i++) {
								tempString = reader.readLine();
								if (tempString != null) {
									insetrtdata = new ArrayList<String>();
									Utils.splitStr(tempString, '#', insetrtdata);
									// Employee rows need 14 fields, and this order is the column
									// order buildEmpInfoItem reads back. id, dept_id, superior_id
									// and is_self must be whole numbers.
									if (insetrtdata.size() >= 14) {
										insertempstat.bindLong(1,Long.parseLong(insetrtdata.get(0)));
										insertempstat.bindString(2,insetrtdata.get(1));
										insertempstat.bindString(3,insetrtdata.get(2));
										insertempstat.bindString(4,insetrtdata.get(3));
										insertempstat.bindString(5,insetrtdata.get(4));
										insertempstat.bindString(6,insetrtdata.get(5));
										insertempstat.bindLong(7,Long.parseLong(insetrtdata.get(6)));
										insertempstat.bindLong(8,Long.parseLong(insetrtdata.get(7)));
										insertempstat.bindString(9,insetrtdata.get(8));
										insertempstat.bindString(10,insetrtdata.get(9));
										insertempstat.bindString(11,insetrtdata.get(10));
										insertempstat.bindString(12,insetrtdata.get(11));
										insertempstat.bindLong(13,Long.parseLong(insetrtdata.get(12)));
										insertempstat.bindString(14,insetrtdata.get(13));
										
										insertempstat.executeInsert();
									}
								}
							}
							insertempstat.close();
						} else if (tablename.equals(cmtabname)) {
							sql = "replace into "+ cmtabname+ "(id, trade_type, code, name, name_py, addr, type_id, " +
									"district_id, location, lat, lon, manager_name, cooperate_status, approval_status) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							insertcmstat = mDb.compileStatement(sql);
							for (int i = 0; i < insertnums; i++) {
								tempString = reader.readLine();
								if (tempString != null) {
									insetrtdata = new ArrayList<String>();
									Utils.splitStr(tempString, '#', insetrtdata);
									// Customer rows need 14 fields, in the order
									// buildCMCustomerInfo expects. id, type_id and district_id
									// must be whole numbers; lat and lon are bound as text.
									if (insetrtdata.size() >= 14) {
										insertcmstat.bindLong(1,Long.parseLong(insetrtdata.get(0)));
										insertcmstat.bindString(2,insetrtdata.get(1));
										insertcmstat.bindString(3,insetrtdata.get(2));
										insertcmstat.bindString(4,insetrtdata.get(3));
										insertcmstat.bindString(5,insetrtdata.get(4));
										insertcmstat.bindString(6,insetrtdata.get(5));
										insertcmstat.bindLong(7,Long.parseLong(insetrtdata.get(6)));
										insertcmstat.bindLong(8,Long.parseLong(insetrtdata.get(7)));
										insertcmstat.bindString(9,insetrtdata.get(8));
										insertcmstat.bindString(10,insetrtdata.get(9));
										insertcmstat.bindString(11,insetrtdata.get(10));
										insertcmstat.bindString(12,insetrtdata.get(11));
										insertcmstat.bindString(13,insetrtdata.get(12));
										insertcmstat.bindString(14,insetrtdata.get(13));
										
										insertcmstat.executeInsert();
									}
								}
							}
							insertcmstat.close();
						} else if (tablename.equals(cmtypetabname)) {
							sql = "replace into "	+ cmtypetabname
									+ "(id, name, type_image) values(?,?,?)";
							insertcmtypestat = mDb.compileStatement(sql);
							for (int i = 0; i < insertnums; i++) {
								tempString = reader.readLine();
								if (tempString != null) {
									insetrtdata = new ArrayList<String>();
									Utils.splitStr(tempString, '#', insetrtdata);
									if (insetrtdata.size() >= 3) {

										insertcmtypestat.bindLong(1,
												Long.parseLong(insetrtdata
														.get(0)));
										insertcmtypestat.bindString(2,
												insetrtdata.get(1));
										insertcmtypestat.bindString(3,
												insetrtdata.get(2));
										
										insertcmtypestat.executeInsert();
									}
								}
							}
							insertcmtypestat.close();
						} else if (tablename.equals(cmdisttabname)) {
							sql = "replace into "+ cmdisttabname+ "(id, name, parent_id) values(?,?,?)";
							insertcmdiststat = mDb.compileStatement(sql);
							for (int i = 0; i < insertnums; i++) {
								tempString = reader.readLine();
								if (tempString != null) {
									insetrtdata = new ArrayList<String>();
									Utils.splitStr(tempString, '#', insetrtdata);
									if (insetrtdata.size() >= 3) {
										insertcmdiststat.bindLong(1,Long.parseLong(insetrtdata.get(0)));
										insertcmdiststat.bindString(2,
												insetrtdata.get(1));
										insertcmdiststat.bindLong(3,Long.parseLong(insetrtdata.get(2)));
										insertcmdiststat.executeInsert();
									}
								}
							}
							insertcmdiststat.close();
						} else if (tablename.equals(cmrelationtabname)) {
							// Relation rows are id, dealer_id and store_id, all whole numbers.
							// queryAgency reads dealer_id at index 1 because of this order.
							sql = "replace into "+ cmrelationtabname+ "(id, dealer_id, store_id) values(?,?,?)";;
							insertcmdiststat = mDb.compileStatement(sql);
							for (int i = 0; i < insertnums; i++) {
								tempString = reader.readLine();
								if (tempString != null) {
									insetrtdata = new ArrayList<String>();
									Utils.splitStr(tempString, '#', insetrtdata);
									if (insetrtdata.size() >= 3) {
										insertcmdiststat.bindLong(1,Long.parseLong(insetrtdata.get(0)));
										insertcmdiststat.bindLong(2,Long.parseLong(insetrtdata.get(1)));
										insertcmdiststat.bindLong(3,Long.parseLong(insetrtdata.get(2)));
										insertcmdiststat.executeInsert();
									}
								}
							}
							insertcmdiststat.close();
						} 
					}
					// When no section is open, the count is still added here, but no row lines are
					// read.
					line += insertnums;
				} else if (tempString.startsWith("#delete#")) {
					deletenums = Utils.parseToInt(tempString.substring(8),0);
					if (deletenums > 0 && tablename.length() > 0&& timeStame.length() > 0) {
						// Each of the next deletenums lines must be a bare numeric id. It is
						// deleted from the current table.
						sql = "delete from " + tablename + " where id = ?";
						deletestat = mDb.compileStatement(sql);
						for(int i=0;i<deletenums;i++){
							tempString = reader.readLine();
							if(tempString != null){
								deletestat.bindLong(1, Long.parseLong(tempString));
								deletestat.execute();
							}
						}
						deletestat.close();
					} 
					line += deletenums;
				} else if (tempString.startsWith("#self_add#")) {
					// "#self_add#" is 10 characters long. Each following id line sets is_self to 1
					// on the current table.
					selfaddnums = Utils.parseToInt(tempString.substring(10),0);
					if (selfaddnums > 0 && tablename.length() > 0 && timeStame.length() > 0) {
						sql = "update " + tablename +" set is_self = 1 where id = ?";
						selfaddstat = mDb.compileStatement(sql);
						for(int i=0;i<selfaddnums;i++){
							tempString = reader.readLine();
							if(tempString != null){
								selfaddstat.bindLong(1, Long.parseLong(tempString));
								selfaddstat.execute();
							}
						}
						selfaddstat.close();
					}
					line += selfaddnums;
				} else if (tempString.startsWith("#self_remove#")) {
					// "#self_remove#" is 13 characters long. Each following id line sets is_self
					// to 0.
					selremovenums = Utils.parseToInt(tempString.substring(13), 0);
					if (selremovenums > 0 && tablename.length() > 0&& timeStame.length() > 0) {
						sql = "update " + tablename +" set is_self = 0 where id = ?";
						selfremovestat = mDb.compileStatement(sql);
						for(int i=0;i<selremovenums;i++){
							tempString = reader.readLine();
							if(tempString != null){
								selfremovestat.bindLong(1, Long.parseLong(tempString));
								selfremovestat.execute();
							}
						}
						selfremovestat.close();
					} 
					line += selremovenums;
				} else if(tempString.startsWith("#end")) {
					// Writes two timestamp rows inside the same transaction as the data, then
					// commits. For example, a header ending in "#S#T" stores key "emp" → T and
					// "emp_showtime" → S. The section state is then cleared, so row blocks after
					// this need a new header.
					if (tablename.length() > 0 && timeStame.length() > 0 && showTime.length() > 0) {
						mDb.execSQL("replace into " + timestamptabname + "(type, time) values(?,?)",
								new Object[]{keyTimeStame,timeStame});
						mDb.execSQL("replace into " + timestamptabname + "(type, time) values(?,?)",
								new Object[]{keyShowTime,showTime});
						mDb.setTransactionSuccessful();
						mDb.endTransaction();
					}
					tablename="";
					timeStame ="";
					showTime ="";
					keyShowTime="";
					keyTimeStame="";
				} else {
					result = tempString;
					Log.debugMessage("offlinedata handleData Exception: tempString = "
							+ tempString);
					break;
				}
				line++;
			}
			reader.close();
		} catch (Exception e) {
			// The full stack trace goes to the debug log, while the caller receives only the
			// exception message.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.debugMessage("offlinedata handleData Exception:"
					+ sw.toString());
			result = "handleData Exception:" + e.getMessage();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
			try{
				// Ends a section left open by a stop or an exception. Because it was never marked
				// successful, its changes are rolled back. When no transaction is open,
				// endTransaction throws, and the exception is printed and ignored.
				mDb.endTransaction();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * 新增客户
	 */
	public boolean insertNewCustomerInfo(CMCustomerInfo item){
		// Uses replace, so an existing customer with the same id is overwritten. The fields are
		// those of handleData's customer insert. Returns false when the handle is null or the
		// replace reports -1.
		openDataBase();
		if(mDb!=null){
			ContentValues values = new ContentValues();
			values.put("id", item.id);
			values.put("trade_type", item.trade_type);
			values.put("code", item.code);
			values.put("name", item.name);
			values.put("name_py", item.name_py);
			values.put("addr", item.addr);
			values.put("type_id", item.type_id);
			values.put("district_id", item.district_id);
			values.put("location", item.location);
			values.put("lat", item.lat);
			values.put("lon", item.lon);
			values.put("manager_name", item.manager_name);
			values.put("cooperate_status", item.cooperate_status);
			values.put("approval_status", item.approval_status);
			long inserrowid = mDb.replace(cmtabname, null, values);
			if(inserrowid!=-1){
				return true;
			}
		}
		return false;
	}
	
	//修改客户经纬度
	public boolean updateLatLon(String cmId,String new_location){
		// new_location must be "lat,lon", for example "30.5,114.3". location stores the whole
		// string, lat stores "30.5" and lon stores "114.3". The result is true even if no row has
		// cmId, because execSQL reports no row count. Any exception gives false.
		if(new_location!=null && new_location.length()>0 && new_location.contains(",") ){
			openDataBase();
			if(mDb!=null){
				ArrayList<String> spilts = new ArrayList<String>();
				Utils.splitStr(new_location, ',', spilts);
				if(spilts.size()==2){
					String sql;
					try {
						sql = "update " + cmtabname +" set location = ?, lat = ?, lon = ? where id = ?";
						mDb.execSQL(sql, new Object[]{new_location, spilts.get(0), spilts.get(1), cmId});
						return true;
					} catch (Exception e) {
					}
				}
			}
		}
		return false;
	}
	
	/**=============================员工联系人======================================**/
	
	/**
	 * build cursor to empinfoitem
	 * @param c
	 * @return
	 */
	private EmpInfo buildEmpInfoItem(Cursor c){
		// Indexes 0 to 13 follow the employee column order that handleData inserts.
		if(c!=null){
			EmpInfo item = new EmpInfo();
			item.id = c.getString(0);
			item.name= c.getString(1);
			item.code = c.getString(2);
			item.mobile= c.getString(3);
			item.tel = c.getString(4);
			item.sex = c.getString(5);
			item.dept_id = c.getString(6);
			item.superior_id = c.getString(7);
			item.job = c.getString(8);
			item.emp_position = c.getString(9);
			item.email = c.getString(10);
			item.pic_url = c.getString(11);
			item.is_self = c.getString(12);
			item.imuser_flag=c.getString(13);
			return item;
		}
		return null;
	}
	
	/**
	 * Expects the row shape from queryLocInfoAll: the 14 employee columns, then the department
	 * name at 14 and the parent department name at 15. pinyin comes from the code column and phone
	 * from mobile. depart becomes "Parent/Dept", or just "Dept" when there is no parent.
	 */
	private LocInfoItem buildLocInfoItem(Cursor c){
		if(c!=null){
			LocInfoItem item = new LocInfoItem();
			item.id = c.getString(0);
			item.name= c.getString(1);
			item.pinyin = c.getString(2);
			item.phone= c.getString(3);
			if(c.getString(15) != null){
				item.depart =  c.getString(15) + "/" + c.getString(14);
			}else{
				item.depart = c.getString(14);
			}
			return item;
		}
		return null;
	}
	
	
	/**
	 *
	 * 查询员工
	 * @return
	 */
	public synchronized ArrayList<LocInfoItem> queryLocInfoAll(boolean isCanViewAll){
		openDataBase();
		ArrayList<LocInfoItem> locInfoItems = new ArrayList<LocInfoItem>();
		// Two left joins on the department table add the employee's department and that
		// department's parent. Employees with no matching department are still listed, with null
		// names. Rows are ordered by code.
		String sql ="select e.*,(d1.name)  as dept_name,(d2.name)  as parent_dept_name from emptab e left join depttab d1 on d1.id=e.dept_id " +
							"left join depttab d2 on d2.id=d1.parent_id order by e.code ";
		// Without the view-all right, only employees with is_self '1' are returned.
		if(!isCanViewAll){
			sql ="select e.*,(d1.name)  as dept_name,(d2.name)  as parent_dept_name from emptab e left join depttab d1 on d1.id=e.dept_id " +
					"left join depttab d2 on d2.id=d1.parent_id where e.is_self='1'order by e.code ";
		}
		LocInfoItem item ;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, null);
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = buildLocInfoItem(cursor);
					if(item!=null){
						locInfoItems.add(item);
					}
				}
				cursor.close();
			}
		}
		return locInfoItems;
		
	}

	
	/**
	 *
	 * 查询员工
	 * @return
	 */
	public synchronized ArrayList<EmpInfo> queryEmpAll(){
		openDataBase();
		ArrayList<EmpInfo> empInfos = new ArrayList<EmpInfo>();
		EmpInfo item ;
		if(mDb!=null){
			// Every employee, ordered by the code column.
			Cursor cursor = mDb.query(emptabname, null, null, null, null, null, "code");
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = buildEmpInfoItem(cursor);
					if(item!=null){
						empInfos.add(item);
					}
				}
				cursor.close();
			}
		}
		return empInfos;
		
	}
	
	
	/**
	 * 返回 已选员工
	 * @param ids  已选id 以逗号分割
	 * @return
	 */
	public synchronized ArrayList<EmpInfo> queryEmpByIds(String ids,String acl_type){
		openDataBase();
		ArrayList<EmpInfo> empInfos = new ArrayList<EmpInfo>();
		ArrayList<String> args = new ArrayList<String>();
		// Placeholders are built once and used in both SQL variants, so args fits either. acl_type
		// must be non-null, and "2" limits the result to is_self '1'.
		String marks = appendInArgs(ids, args);
		String sql = "select * from emptab where id in (" + marks + ")";
		if(acl_type.equals("2")){
			sql = "select * from emptab where id in (" + marks + ") and is_self='1'";
		}
		EmpInfo item ;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, args.toArray(new String[args.size()]));
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = buildEmpInfoItem(cursor);
					if(item!=null){
						empInfos.add(item);
					}
				}
				cursor.close();
			}
		}
		return empInfos;
		
	}
	
	/**
	 * 根据员工查询权限 查询员工
	 * @param acl_type  查询权限
	 * @return
	 */
	public synchronized ArrayList<EmpInfo> queryEmpByaclType(String acl_type){
		// acl_type must be non-null. "2" returns only is_self '1' employees; any other value
		// returns everyone.
		openDataBase();
		ArrayList<EmpInfo> empInfos = new ArrayList<EmpInfo>();
		String sql = "select * from emptab";
		if(acl_type.equals("2")){
			sql = "select * from emptab where is_self='1'";
		}
		EmpInfo item ;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, null);
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = buildEmpInfoItem(cursor);
					if(item!=null){
						empInfos.add(item);
					}
				}
				cursor.close();
			}
		}
		return empInfos;
		
	}
	
	/**
	 * getPositionItem
	 * @return
	 */
	public synchronized ArrayList<PositionInfo> queryEmpPositionAll(){
		openDataBase();
		ArrayList<PositionInfo> poItems = new ArrayList<PositionInfo>();
		// Distinct positions, sorted. Rows with an empty or NULL emp_position are excluded, since
		// != is not true for NULL.
		String sql = "select distinct emp_position from " + emptabname + " where emp_position!='' order by emp_position";
		PositionInfo item ;
		if(mDb!=null){
			Cursor poCursor = mDb.rawQuery(sql, null);
			if(poCursor!=null){
				int n = poCursor.getCount();
				for(int i=0;i<n;i++){
					poCursor.moveToPosition(i);
					item = new PositionInfo();
					// Synthetic ids "p0", "p1" and so on follow the sorted order, so the same
					// position can get a different id after the data changes.
					item.id = "p" + i;
					item.name = poCursor.getString(0);
					if(item!=null){
						poItems.add(item);
					}
				}
				poCursor.close();
			}
		}
		return poItems;
		
	}
	
	/**
	 * getJobItem
	 * @return
	 */
	public synchronized ArrayList<PositionInfo> queryEmpJobAll(){
		openDataBase();
		ArrayList<PositionInfo> joItems = new ArrayList<PositionInfo>();
		String sql = "select distinct job from " + emptabname + " where job!='' order by job ";
		PositionInfo item ;
		if(mDb!=null){
			Cursor joCursor = mDb.rawQuery(sql, null);
			if(joCursor!=null){
				int n = joCursor.getCount();
				for(int i=0;i<n;i++){
					joCursor.moveToPosition(i);
					item = new PositionInfo();
					// The same numbering as for positions, with the prefix "j".
					item.id = "j" + i;
					item.name = joCursor.getString(0);
					if(item!=null){
						joItems.add(item);
					}
				}
				joCursor.close();
			}
		}
		return joItems;
		
	}
	
	/**
	 * getPositionTryItem
	 * @return
	 */
	public synchronized ArrayList<EmpInfo> queryEmpSelectAll(String positions,String jobs){
		// Matches the stored text of emp_position and job. Callers therefore pass position and job
		// names, not the p/j ids built above. Values go through appendInArgs, so names with commas
		// can be single-quoted.
		openDataBase();
		ArrayList<EmpInfo> poTryItems = new ArrayList<EmpInfo>();
		String sql;
		ArrayList<String> args = new ArrayList<String>();
		// An empty positions filters by job only, and an empty jobs by position only. When both are empty,
		// the SQL becomes "job in ()" and returns no rows.
		if("".equals(positions)){
			sql = "select * from " + emptabname + " where job in ("+appendInArgs(jobs, args)+")";
		} else if("".equals(jobs)){
			sql = "select * from " + emptabname + " where emp_position in ("+appendInArgs(positions, args)+")";
		} else {
			// Positions are bound before jobs because their placeholders appear first in the SQL.
			String poMarks = appendInArgs(positions, args);
			String joMarks = appendInArgs(jobs, args);
			sql = "select * from " + emptabname + " where  emp_position in ("+poMarks+") and job in ("+joMarks+")";
		}
		
		EmpInfo item ;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, args.toArray(new String[args.size()]));
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = buildEmpInfoItem(cursor);
					if(item!=null){
						poTryItems.add(item);
					}
				}
				cursor.close();
			}
		}
		return poTryItems;
		
	}
	
	/**
	 *
	 * @param id
	 * @return
	 */
	public String GetDeptNameById(String id) {
		// Returns the name from the last matching row, or "" when no department has this id.
		openDataBase();
		String name = "";
		String sql = "select name from " + depttabname + " where id = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(id)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					name = cursor.getString(0);

				}
			}
			cursor.close();
		}
		return name;
	}

	/**
	 * 根据部门ID获取下级部门
	 * @return
	 */
	public synchronized ArrayList<DepInfo> queryDepByParent(DepInfo depInfo){
		// Lists the direct child departments of the given one. Column 2 is the name, following the
		// department insert order of id, code, name.
		openDataBase();
		String id = depInfo.getId();
		ArrayList<DepInfo> depInfos = new ArrayList<DepInfo>();
		String sql = "select * from " + depttabname + " where parent_id = ?";
		DepInfo item;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(id)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = new DepInfo();
					item.setId(cursor.getString(0));
					item.setName(cursor.getString(2));
					if(item!=null){
						depInfos.add(item);
					}
				}
				cursor.close();
			}
		}
		return depInfos;

	}

	/**
	 *根据部门ID获取部门下面的员工
	 * @return
	 */
	public synchronized ArrayList<DepInfo> queryEmpByParent(DepInfo depInfo,String acl_type){
		// Returns the department's employees as DepInfo entries flagged with setMan(true), unlike
		// the entries built by queryDepByParent. acl_type must be non-null, and "2" keeps only
		// is_self '1'.
		openDataBase();
		String id = depInfo.getId();
		ArrayList<DepInfo> depInfos = new ArrayList<DepInfo>();
		String sql = "select * from " + emptabname + " where dept_id = ?";
		if(acl_type.equals("2")){
			sql = "select * from " + emptabname + " where dept_id = ? and is_self='1'";
		}
		DepInfo item;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(id)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = new DepInfo();
					item.setId(cursor.getString(0));
					item.setName(cursor.getString(1));
					item.setCode(cursor.getString(2));
					item.setMobile(cursor.getString(3));
					item.setTel(cursor.getString(4));
					item.setSex(cursor.getString(5));
					item.setDept_id(cursor.getString(6));
					item.setSuperior_id(cursor.getString(7));
					item.setJob(cursor.getString(8));
					item.setEmp_position(cursor.getString(9));
					item.setEmail(cursor.getString(10));
					item.setPic_url(cursor.getString(11));
					item.setIs_self(cursor.getString(12));
					item.setImuser_flag(cursor.getString(13));
					item.setMan(true);
					if(item!=null){
						depInfos.add(item);
					}
				}
				cursor.close();
			}
		}
		return depInfos;

	}

	/**
	 * 根据部门id获取部门下员工
	 * @return
	 */
	public synchronized ArrayList<DepInfo> queryEmpByParent(DepInfo depInfo){
		// Same mapping as the two-argument overload, but with no is_self filter.
		openDataBase();
		String id = depInfo.getId();
		ArrayList<DepInfo> depInfos = new ArrayList<DepInfo>();
		String sql = "select * from " + emptabname + " where dept_id = ?";
		DepInfo item;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(id)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					item = new DepInfo();
					item.setId(cursor.getString(0));
					item.setName(cursor.getString(1));
					item.setCode(cursor.getString(2));
					item.setMobile(cursor.getString(3));
					item.setTel(cursor.getString(4));
					item.setSex(cursor.getString(5));
					item.setDept_id(cursor.getString(6));
					item.setSuperior_id(cursor.getString(7));
					item.setJob(cursor.getString(8));
					item.setEmp_position(cursor.getString(9));
					item.setEmail(cursor.getString(10));
					item.setPic_url(cursor.getString(11));
					item.setIs_self(cursor.getString(12));
					item.setImuser_flag(cursor.getString(13));
					item.setMan(true);
					if(item!=null){
						depInfos.add(item);
					}
				}
				cursor.close();
			}
		}
		return depInfos;

	}
	
	/**
	 * 返回 经销商下终端店数量
	 * @param cmId
	 * @return
	 */
	public synchronized int queryStoreCount(String cmId){
		openDataBase();
		// Counts the relations where cmId is the dealer. The inner join drops relations whose
		// store is missing from cmtab. count always yields exactly one row, so reading position 0
		// is valid even when the count is 0.
		String sql = String.format("select count(1) from %s r inner join %s c on c.id =r.store_id where r.dealer_id=?", cmrelationtabname,cmtabname);
		int count = 0;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(cmId)});
			if(cursor!=null){
				cursor.moveToPosition(0);
				count = cursor.getInt(0);
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * 返回 客户终端店列表
	 * @param conditionHashMap
	 * @return
	 */
	public synchronized ArrayList<CMCustomerInfo> queryStoreData(String cmId,HashMap<String, String> conditionHashMap){
		openDataBase();
		ArrayList<CMCustomerInfo> customers = new ArrayList<CMCustomerInfo>(1);
		CMCustomerInfo customerinfoitem;
		String currentpage = conditionHashMap.get("page.currentPage");
		int page = Utils.parseToInt(currentpage, 1);
		// t1.* followed by type_image puts the image at index 14, as buildCMCustomerInfo expects.
		// The left join keeps stores with no type row, whose image is null. Pages hold 10 rows,
		// like queryCustomerData.
		String sql = "select t1.*, t3.type_image from " + cmtabname+ " t1 inner join "+
				cmrelationtabname+" t2 on t2.store_id=t1.id and t2.dealer_id=? "+
				 "left join " + cmtypetabname+" t3 on t3.id=t1.type_id order by  t1.name_py asc limit 10 offset " + (page-1)*10;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(cmId)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					// Passing null for splitdata and type means no distance is computed for these
					// rows.
					customerinfoitem = buildCMCustomerInfo(cursor, null, null);
					if(customerinfoitem!=null){
						customers.add(customerinfoitem);
					}
				}
				cursor.close();
			}
		}
		return customers;
	}
	
	/**
	 * 返回 客户所属经销商数量
	 * @param cmId
	 * @return
	 */
	public synchronized int queryAgencyCount(String cmId){
		openDataBase();
		
		// The mirror of queryStoreCount. It counts dealers linked to cmId as a store, and only
		// those dealers that exist in cmtab.
		String sql = String.format("select count(1) from %s r inner join %s c on c.id =r.dealer_id where r.store_id=?", cmrelationtabname,cmtabname);
		int count = 0;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(cmId)});
			if(cursor!=null){
				cursor.moveToPosition(0);
				count = cursor.getInt(0);
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * 返回 客户下所有经销商列表
	 * @param conditionHashMap
	 * @return
	 */
	public synchronized ArrayList<CMCustomerInfo> queryAgencyData(String cmId,HashMap<String, String> conditionHashMap){
		openDataBase();
		ArrayList<CMCustomerInfo> customers = new ArrayList<CMCustomerInfo>(1);
		CMCustomerInfo customerinfoitem;
		String currentpage = conditionHashMap.get("page.currentPage");
		int page = Utils.parseToInt(currentpage, 1);	
		// The mirror of queryStoreData. The join runs from the store side to its dealers, with the
		// same column layout and paging.
		String sql = "select t1.*, t3.type_image from " + cmtabname+ " t1 inner join "+
				cmrelationtabname+" t2 on t2.dealer_id=t1.id and t2.store_id=? "+
				 "left join " + cmtypetabname+" t3 on t3.id=t1.type_id order by  t1.name_py asc limit 10 offset " + (page-1)*10;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(cmId)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					customerinfoitem = buildCMCustomerInfo(cursor, null, null);
					if(customerinfoitem!=null){
						customers.add(customerinfoitem);
					}
				}
				cursor.close();
			}
		}
		return customers;
	}
	
	/**
	 * 根据用户id,查询用户头像信息
	 * @param userId
	 * @return
	 */
	
	public synchronized String queryEmpPicById(String userId) {
		// Returns the pic_url of the last matching row, or "" when none matches. This method does
		// not check for an empty id, and a null id is sent as the text "null", which gives "".
		openDataBase();

		String pic_url = "";
		String sql = "select pic_url from " + emptabname + " where id = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(userId)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					pic_url = cursor.getString(0);

				}
				cursor.close();
			}
		}
		return pic_url;
	}
	
	/**
	 * 根据用户id,查询用户名称
	 * @param userId
	 * @return null:invalid parameter ""data exception
	 */
	
	public synchronized String queryEmpNameById(String userId) {
		// Returns null for a null or empty id. Otherwise it works like queryEmpPicById, reading
		// the name column.
		if(TextUtils.isEmpty(userId)) return null;
		openDataBase();

		String name = "";
		String sql = "select name from " + emptabname + " where id = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(userId)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					name = cursor.getString(0);

				}
				cursor.close();
			}
		}
		return name;
	}
	
	public synchronized String queryEmpNamePinYinById(String userId) {
		if(TextUtils.isEmpty(userId)) return null;
		openDataBase();
		
		String name = "";
		// Reads the code column, the same column buildLocInfoItem stores as pinyin.
		String sql = "select code from " + emptabname + " where id = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(userId)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					name = cursor.getString(0);
					
				}
				cursor.close();
			}
		}
		return name;
	}
	
	public synchronized String queryEmpIMFlagById(String userId) {
		if(TextUtils.isEmpty(userId)) return null;
		openDataBase();
		
		String name = "";
		// Reads imuser_flag. Returns null for an empty id and "" when there is no match.
		String sql = "select imuser_flag from " + emptabname + " where id = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(userId)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					name = cursor.getString(0);
					
				}
				cursor.close();
			}
		}
		return name;
	}
	
	
	/**
	 * 根据用户id,查询用户信息
	 * @param userId
	 * @return
	 */
	
	public synchronized EmpInfo queryEmpById(String userId) {
		if(TextUtils.isEmpty(userId)) return null;
		openDataBase();

		// A non-null EmpInfo is returned even when no row matches, with every field left at its
		// default. null comes back only for an empty id.
		EmpInfo empinfo = new EmpInfo();
		String sql = "select * from " + emptabname + " where id = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(userId)});
			if(cursor!=null){
				int n = cursor.getCount();
				for(int i=0;i<n;i++){
					cursor.moveToPosition(i);
					empinfo.id = cursor.getString(0);
					empinfo.name= cursor.getString(1);
					empinfo.code = cursor.getString(2);
					empinfo.mobile= cursor.getString(3);
					empinfo.tel = cursor.getString(4);
					empinfo.sex = cursor.getString(5);
					empinfo.dept_id = cursor.getString(6);
					empinfo.superior_id = cursor.getString(7);
					empinfo.job = cursor.getString(8);
					empinfo.emp_position = cursor.getString(9);
					empinfo.email = cursor.getString(10);
					empinfo.pic_url = cursor.getString(11);
					empinfo.is_self = cursor.getString(12);
					empinfo.imuser_flag=cursor.getString(13);
				}
				cursor.close();
			}
		}
		return empinfo;
	}


	//insert data to CMRelation 先删除
	public void delinsertCMRelation(String storeid,
			ArrayList<CMRelation> cmRelationList) {
		try {
			openDataBase();
			// Removes the store's old relations first, outside the transaction. If a later insert
			// throws, for example on a non-numeric id, the inserts roll back but the delete stays,
			// and the store is left with no relations. An empty list just deletes.
			String delsql = "delete from "+cmrelationtabname+" where store_id = ?";
			mDb.execSQL(delsql, new Object[]{storeid});
			int sz = cmRelationList.size();
			if(sz>0){
				mDb.beginTransaction();
				String sql = "replace into "+ cmrelationtabname+ "(id, dealer_id, store_id) values(?,?,?)";;
				// One compiled statement is reused for every relation in the list. All three
				// fields must parse as whole numbers.
				SQLiteStatement insertcmdiststat = mDb.compileStatement(sql);
				for (int i = 0; i < cmRelationList.size(); i++) {
					CMRelation tempRelation = cmRelationList.get(i);
					insertcmdiststat.bindLong(1,Long.parseLong(tempRelation.id));
					insertcmdiststat.bindLong(2,Long.parseLong(tempRelation.dealer_id));
					insertcmdiststat.bindLong(3,Long.parseLong(tempRelation.store_id));
					insertcmdiststat.executeInsert();
				}
				insertcmdiststat.close();
				mDb.setTransactionSuccessful();
				mDb.endTransaction();
				
			}
		} catch (Exception e) {
			// Ends an open transaction without marking it successful, which rolls it back. Any
			// other error is ignored.
			if (mDb != null && mDb.inTransaction()) {
				mDb.endTransaction();
			}
		}
	}
	
	/**
	 * 经销商id集合
	 * @param id
	 */
	public  List<String> queryAgency(String id){
		// Column 1 is dealer_id, following the relation insert order. An exception is swallowed,
		// and the ids collected so far are returned, possibly none.
		List<String> ids = new ArrayList<String>();
		try {
			openDataBase();
			String sql = "select * from "+cmrelationtabname+ " where store_id = ?";
			if(mDb!=null){
				Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(id)});
				if(cursor!=null){
					int n = cursor.getCount();
					for(int i=0;i<n;i++){
						cursor.moveToPosition(i);
						ids.add(cursor.getString(1));
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
		return ids;
	}

	/**
	 * Adds each value of a comma separated list (plain or single-quoted) to args
	 * and returns the matching "?" placeholders.
	 */
	private static String appendInArgs(String list, ArrayList<String> args) {
		StringBuilder marks = new StringBuilder();
		if (list == null) {
			return "";
		}
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		// Walks one position past the end and treats it as a virtual comma, which flushes the last
		// value. That flush also happens when a quote was left open.
		for (int i = 0; i <= list.length(); i++) {
			char ch = i < list.length() ? list.charAt(i) : ',';
			// Outside quotes a single quote opens quoting. Inside quotes a doubled quote adds one
			// literal quote, and a lone quote closes. Quote characters themselves never reach the
			// value. Commas inside quotes are kept as text.
			if (ch == '\'' && i < list.length()) {
				if (quoted && i + 1 < list.length() && list.charAt(i + 1) == '\'') {
					value.append(ch);
					i++;
				} else {
					quoted = !quoted;
				}
			} else if (ch == ',' && (!quoted || i == list.length())) {
				// Values are trimmed, and empty ones are dropped. Example: "1, '2,3', 'O''Neil',,"
				// gives args "1", "2,3" and "O'Neil" and returns "?,?,?". Spaces inside quotes are
				// trimmed too. A null or all-empty list returns "" and adds nothing.
				String item = value.toString().trim();
				if (item.length() > 0) {
					if (marks.length() > 0) {
						marks.append(',');
					}
					marks.append('?');
					args.add(item);
				}
				value.setLength(0);
			} else {
				value.append(ch);
			}
		}
		return marks.toString();
	}
}
