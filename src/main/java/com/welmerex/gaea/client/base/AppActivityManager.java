/*
 * Holds app-wide static state: the event manager and global data object set up by initAppData, a
 * main list of open activities, and a separate list of switch activities. In the main list, the
 * first entry is treated as home and the last as top. goHome, doExit and the remove-all methods
 * walk these lists from the end back to the front, finishing activities, and exitExMobi uses them
 * before killing the process. The preload side copies each app folder named under the preload
 * asset directory into the file root's apps folder. It first takes newer copies from external
 * storage, then copies from assets when the installed config.xml version is older or missing,
 * reading versions through getServiceInfo.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AppActivityManager {
	
	private static EventManager eventManager_ = null;	//事件管理器对象
	private static Global globalInfo_      	= null;		//系统全局对象
	/**
	 * Kept in the order addActivity was called, so index 0 is returned as the home activity and
	 * the last index as the top.
	 */
	private static ArrayList<Activity> actiList_ = null;//Activity管理器对象
	public static final int WELCOMESTART     = 1;		//从欢迎页启动的页面
	public static final int DESKTOPSTART     = 2;		//从首页启动的页面
	public static final int BASESTART     	 = 3;		//从基础页启动的页面
	public static final int USERDESKTOPSTART = 4;  	//切换到了新用户的desktop 启动的页面
	
	private static ArrayList<Activity> swActiList_ = null;//Switch页面管理
	
	/**
	 * 初始化应用的数据 建议在Activity的Onstart方法中初始化
	 * @param context
	 */
	public static void initAppData(Context context,int ScreenH){
		//创建事件管理器对象
		EventManager.eManagerInstance = null;
		// The singleton field is cleared first so getInstance builds a new EventManager instead of
		// returning one left from an earlier run.
		eventManager_ = EventManager.getInstance();
		//创建管理全局数据的对象 并进行初始化
		globalInfo_ = Global.getGlobal();
		globalInfo_.checkAndCreateFiles();
		// On a repeat call the global object only reloads from the context; the full init with the
		// screen height runs just the first time.
		if (globalInfo_.isInited){
			globalInfo_.reLoad(context);
		}else{
			 //创建并实始化管理全局数据的对象
			globalInfo_.init(context,ScreenH,false);
		}
		// 初始化底层服务
		eventManager_.init(context);
		// The main list survives re-initialisation, so activities registered before this call stay
		// tracked.
		if (actiList_ == null){
			actiList_ = new ArrayList<Activity>(0);
		}
		// Unlike the main list, the switch list is replaced by a new empty one on every call,
		// dropping any entries.
		swActiList_ = new ArrayList<Activity>(0);
		ViewMeasure.init(context); // 初始化屏幕参数
	}
	
	/**
	 * 初始化预加载操作
	 * @param context
	 * @return
	 */
	public static boolean initAppData(Context context){
		// This overload does no event or global setup; it only runs the preload install and passes
		// on its result.
		return installPreload(context);
	}
	
	
	/**
	 * 获取管理事件的对象
	 * @return 事件管理器对象
	 */
	public static EventManager getEventManager(){
		return eventManager_;
	}
	
	/**
	 * 获取管理全局数据的对象
	 * @return 系统全局对象
	 */
	public static Global getGlobalInfo(){
		return globalInfo_;
	}
	
	/**
	 * 添加一个Activity实例
	 * @param activity新添加的实例
	 */
	public static void addActivity(Activity activity){
		if (activity != null){
			if (actiList_ == null){
				actiList_ = new ArrayList<Activity>(0);
			}
			actiList_.add(activity);
		}
	}
	
	/**
	 * 根据activity意见管理器中的位置移除该actiity
	 * @param actId activity在管理器中的位置	
	 */
	public static void removeActivity(int actId){
		// Indexes at or past the end are ignored; unlike the Activity overload, this one drops the
		// entry without finishing the activity.
		if ((actiList_ == null)||(actiList_.size()==0)||(actId>=actiList_.size())){
			return;
		}
		actiList_.remove(actId);
	}
	
	/**
	 * 从activity管理器中移除某个activity
	 * @param activity
	 */
	public static void removeActivity(Activity activity){
		if ((actiList_ == null)||(actiList_.size()==0)){
			return;
		}
		// finish is skipped when the activity is already finishing, so a repeated call for the
		// same activity does nothing more.
		actiList_.remove(activity);
		if(!activity.isFinishing()){
			activity.finish();
		}
	}
	
	/**
	 * 删除所有的Activity
	 */
	public static void removeAllActivity(){
		if ((actiList_ == null)||(actiList_.size()==0)){
			return ;
		}
		// Walks from the end because each call removes an element; going forward would shift later
		// entries onto indexes already passed.
		for(int i=actiList_.size()-1;i>=0;i--){
			removeActivity(actiList_.get(i));
		}
	}
	
	/**
	 * 获得控制器中的第0位的activity，返回首页的activity。防止java.lang.ArrayIndexOutOfBoundsException
	 * @return android.app.Activity	
	 */
	public static Activity getHomeActivity(){
		if ((actiList_ == null)||(actiList_.size()==0)){
			return null;
		}
		return actiList_.get(0);
	}
	
	/** 返回首页 */
	public static void goHome() {
		if (actiList_ != null && actiList_.size() > 0) {
			// Stops at index 1, so the home activity at index 0 stays open, while every switch
			// activity is finished; neither list is changed here.
			for (int i = actiList_.size() - 1; i > 0; i--) {
				actiList_.get(i).finish();
			}
		}
		if (swActiList_ != null && swActiList_.size() > 0) {
			for (int i = swActiList_.size()-1 ; i>= 0; i--) {
				swActiList_.get(i).finish();
			}
		}
	}

	/** 退出系统 */
	public static void doExit() {
		// Finishes every tracked activity including home, but leaves the list entries and the
		// switch list as they are.
		if (actiList_ != null && actiList_.size() > 0) {
			for (int i = actiList_.size() - 1; i >= 0; i--) {
				actiList_.get(i).finish();
			}
		}
	}
	
	/**
	 * 清除activity管理器中的所有对象
	 */
	public static void clearActivity(){
		if ((actiList_ == null)||(actiList_.size()==0)){
			return;
		}
		// Only forgets the references; the activities themselves are not finished.
		actiList_.clear();
	}
	
	/**
	 * 获取最后一个activity
	 */
	public static Activity getTopActivity(){
		if ((actiList_ == null)||(actiList_.size()==0)){
			return null;
		}
		return actiList_.get(actiList_.size()-1);
	}
	
	/**
	 * 获取倒数第二个activity,防越界
	 */
	public static Activity getLastActivity() {
		// Needs at least two entries; with one or none there is nothing below the top, so null
		// comes back.
		if ((actiList_ == null)||(actiList_.size()<=1)){
			return null;
		}
		return actiList_.get(actiList_.size() - 2);
	}
	
	/**
	 * 返回当前的Activity队列
	 * @return ArrayList<Activity> 类型的list
	 */
	public static ArrayList<Activity> getActivitys(){
		// Returns the live list itself, so callers' changes alter this manager's state; it is null
		// before the first add or init.
		return actiList_;
	}
	
	/**
	 * 添加一个Activity实例
	 * @param activity新添加的实例
	 */
	public static void addSwActivity(Activity activity){
		if (activity != null){
			if (swActiList_ == null){
				swActiList_ = new ArrayList<Activity>(0);
			}
			swActiList_.add(activity);
		}
	}
	
	
	/**
	 * 删除所有的Activity
	 */
	public static void removeAllSwActivity(){
		if ((swActiList_ == null)||(swActiList_.size()==0)){
			return ;
		}
		for(int i=swActiList_.size()-1;i>=0;i--){
			// Each activity is dropped from the list and finished unless already finishing, unlike
			// goHome which leaves the list intact.
			Activity act = swActiList_.get(i);
			swActiList_.remove(act);
			if(!act.isFinishing()){
				act.finish();
			}
		}
	}
	
	
		
	/**
	 * 对预加载目录中的每个应用，若外部存储中存在该应用且其版本号比已安装的新（或已安装的没有版本号），
	 * 则将外部存储中的文件拷贝到文件根目录；之后删除外部存储中该应用的config.xml
	 * @param context
	 */
	public static void copyInstalledApps(Context context){
		
		// Built as the external storage path, the file separator, the project name and a slash, so
		// app folders are looked up at sdpath + apps/ + name.
		String sdpath  = Environment.getExternalStorageDirectory().getAbsolutePath() + System.getProperty("file.separator") + AppConstant.projectName + "/" ;
		String[] files = null;

		try {
			// Only names listed in the preload asset directory are checked on external storage;
			// other external folders are ignored.
			files = context.getAssets().list("preload");
		} catch (IOException e) {
			Log.e("AppActivityManager installPreload 1:" + e.getMessage());
		    return ;
		}
		
		int sz = files.length;
		String dir ;
		
		for( int i = 0;i < sz; i++){
			
			 dir = files[i];
			 if( dir.length() == 0)
				 continue;
			 
			 String rootPath = sdpath + "apps/" + dir;  // 外部存储中指定应用的目录
			 File file = new File(rootPath); 
			 if(!file.exists()) // 不存在就不用处理了
				continue;
			 WidgetItem iInfo = getServiceInfo( rootPath + "/config.xml" , context);	
			 
			 // 已经安装的应用
			 WidgetItem pInfo = getServiceInfo( Global.getGlobal().getFileRootPath() + "apps/" + dir + "/config.xml" , context);
			 // Copies only when the external config has a version: against a versioned installed
			 // config the external one must be strictly newer, and against a missing or
			 // unversioned one it copies outright. An unversioned external config is left in
			 // place.
			 if( iInfo != null &&iInfo.srvVersion != null){
				 if(pInfo != null && pInfo.srvVersion != null){
					 if( Utils.compareVersion(iInfo.srvVersion , pInfo.srvVersion) <= 0 ){ // 外部存储中的版本号不比已安装的新，不拷贝
									String cp = rootPath + "/config.xml";
									// The external config.xml is deleted once checked, so next
									// start getServiceInfo finds none there and the folder is not
									// compared again.
									FileUtil.DeleteFile(cp);
						 }else{
						     String oldroot = rootPath + "/" ;
						     String newroot = Global.getGlobal().getFileRootPath() + "apps/" + dir + "/";
						     FileUtil.copyAllDirectory(oldroot, newroot, context);
						    
						     String cp = rootPath + "/config.xml";
						     FileUtil.DeleteFile(cp);
								 	 
					 }
				 }else{
						 
					     String oldroot = rootPath + "/" ;
					     String newroot = Global.getGlobal().getFileRootPath() + "apps/" + dir + "/";
					     FileUtil.copyAllDirectory(oldroot, newroot, context);
					     
					     
					     String cp = rootPath + "/config.xml";
					     FileUtil.DeleteFile(cp);
						 
						
				 }					 
				 	
			 }		 	
			
		}
		
		
	
			
	}


	
    /**
     * 安装预加载功能
     * @param context
     */	
	public static boolean installPreload(Context context) {
		// 先拷贝外部存储中已有的应用
		copyInstalledApps(context);

		// copyInstalledApps has already run, so an app copied from external storage counts here as
		// installed and is compared against the asset version.
		String[] files = null;
		
		try {
			files = context.getAssets().list("preload");
		} catch (IOException e) {
			Log.e("AppActivityManager installPreload 1:" + e.getMessage());
			return false;
		}
		boolean res = true ;
		String path ;
		for(String dir : files){
			 if( dir.length() == 0)
				 continue;
			 
			 String rootPath = Global.getGlobal().getFileRootPath() + "apps/" + dir;  // 已经安装的应用中指定应用的父目录
			 File file = new File(rootPath);
			 
			 // Three cases: an installed, versioned app is updated only if older than the asset
			 // version; an installed folder with no readable config is recopied; an absent folder
			 // is copied.
			 if(file.exists()){ // 已经安装
				 
				  WidgetItem iInfo = getServiceInfo( rootPath + "/config.xml" , context);	
				  WidgetItem pInfo = getServiceInfo( "preload/" + dir + "/config.xml" , context);	// 预加载中的配置
				  
				  if( iInfo != null && pInfo != null && iInfo.srvVersion != null){
					 			 	
						// For example installed 1.2 against preload 1.3 compares below zero and
						// the assets are copied over the folder; equal versions leave it.
						if( Utils.compareVersion(iInfo.srvVersion , pInfo.srvVersion) < 0 ){ // 已有的版本号比预加载的小，更新
								path = "preload/" + dir ;
								res = copyAllDirectory(context,  path , rootPath);
								// On a failed copy the installed config.xml is removed, so the
								// next run finds no version and takes the iInfo == null branch to
								// copy again; remaining apps wait for that run.
								if( !res ){
								  	String cp = rootPath + "/config.xml";
								  	FileUtil.DeleteFile(cp);
										Log.i("error when copying files");
										return false;
								}
						}
					  
				  }	
				  else if( iInfo == null && pInfo != null ) {
					    path = "preload/" + dir ;
						res = copyAllDirectory(context,  path , rootPath);
						if( !res ){
						  	String cp = rootPath + "/config.xml";
						  	FileUtil.DeleteFile(cp);
								Log.i("error when copying files");
								return false;
						}						   
				 }				 	
				
			 }			 
			 else{ // 没有安装，直接拷贝
				 path = "preload/" + dir ;
				 res = copyAllDirectory(context,  path , rootPath);
				 if( !res ){
				      	String cp = rootPath + "/config.xml";
				      	FileUtil.DeleteFile(cp);
							Log.i("error when copying files");
							return false;
				 }
				
			 }
		}
		// Reached only when every needed copy succeeded or none was needed.
		return true;
		
	}
	
	
	public static void initWrapper(Context context) {
		// The asset is copied only when the target file does not exist yet, so an existing copy is
		// never replaced.
		String inWrapperPath = "wrapper/CaptureActivity.apk";
		String outWrapperPath = Global.getGlobal().getFileRootPath()
				+ "wrapper/CaptureActivity.apk";
		File outFile = null;
		InputStream in = null;
		try {
			in = context.getAssets().open(inWrapperPath);
		} catch (Exception e) {
			// A missing asset means nothing to install, and nothing is logged.
			return;
		}
		OutputStream out = null;
		try {
			outFile = new File(outWrapperPath);
			if (!outFile.exists()){
				outFile = FileUtil.createFile(outWrapperPath);
				out = new FileOutputStream(outFile);
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}
		} catch (Exception e) {
			Log.e("init wrapper error because copy error");
			// A partly written file is deleted so the exists check on the next call does not take
			// it for a complete copy.
			FileUtil.DeleteFile(outWrapperPath);
		} finally {
			try { in.close(); } catch (IOException e) { }
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
		}
	}
	
	/**
	 * 从资产拷贝指定的文件到指定的路径rootPath
	 * @param context
	 * @param path
	 * @param rootPath
	 * @return
	 */
	public static boolean copyAllDirectory(Context context,String path, String rootPath) {
		String[] appfiles = null;
		boolean res = false ;
		try {
			// Recursive: a path that lists children is handled as a folder, each child copied in
			// turn and the first failure returned at once; a path with no children is handled as a
			// file and streamed to rootPath.
			appfiles = context.getAssets().list(path);
		} catch (IOException e) {
			appfiles = null;
			Log.e(" error when get file list:" + e.getMessage());
		}
		
		// AssetManager.list returns an empty array for a plain file, which is how files are told
		// apart from folders; an empty asset folder takes the file branch too.
		if( appfiles != null && appfiles.length != 0){
			File fi = new File(rootPath + "/" );
			if( !fi.exists()){
				fi.mkdirs();
			}
			int sz = appfiles.length;
			String subdir,subPath,subRootPath;
			for(int i =0 ; i < sz; i ++ ){
				subdir = appfiles[i];
				subPath = path + "/" + subdir;
			    subRootPath = rootPath + "/" + subdir;
			    res = copyAllDirectory(context, subPath ,subRootPath);
				if( !res )
					return res ;
			}
			// With children, this is the last child's result, which is true because any false was
			// already returned inside the loop.
			return res;
			
		}
		
		File outFile = null;
		try{
		    outFile = new File(rootPath);
			if (!outFile.exists()){
				outFile = FileUtil.createFile(rootPath);
			}
    		// An existing directory at the target means there is no file content to write.
    		if( outFile.isDirectory() )
    			return true;
		}catch(Exception e){
			Log.e("error when copying files:" + path + "  " + e.getMessage());
			return false;
		}
    		
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
		} catch (Exception e) {
			// res is still false here, so an asset that cannot be opened counts as a failed copy.
			return res;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(outFile);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			Log.e("error when copying files:" + path + "  " + e.getMessage());
			return false;
		} finally {
			try { in.close(); } catch (IOException e) { }
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
		}
	}	
	

	
	
	/**
	 * 退出应用
	 * @param context
	 */
	public static void exitExMobi( Context context){
		// Push cookie, APN settings, database and event manager are released and all tracked
		// activities finished before the process is killed.
		Services.docMng.deletePushCookie();
		ApnAdapter.restoreAllApn(context);
		
		DataBaseManager.getInstance().closeDb();
		EventManager em = EventManager.getInstance();
		em.exit(context);
		removeAllActivity();
		removeAllSwActivity();
		try {
			// Leaves the Rhino JavaScript context of this thread; any exception, as when no
			// context was entered, is ignored.
			org.mozilla.javascript.Context.exit();
		} catch (Exception e) {
			
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(context.getPackageName());
		System.exit(0);
	}
	
	/**
	 * 根据xml得到WidgetItem
	 * @param fileName 文件名
	 * @param context  上下文
	 * @return WidgetItem
	 */
	private static WidgetItem getServiceInfo(String fileName, Context context) {
		// Called with both absolute file paths and asset-relative preload paths; returns null when
		// the text is missing, empty or unparsable, which the preload code reads as not installed.
		WidgetItem item = null;
		String serviceXml = FileUtil.getFileInputString(fileName, context);
		if (serviceXml != null && serviceXml.length() > 0) {
			DomElement root = DomParser.parseXmlText(serviceXml);
			if (root != null) {
				item = SrvManager.getServiceInfoFromXml(root,false);
				// The parsed tree is released once the WidgetItem has been built from it.
				root.release();
			}
		}
		return item;
	}
	
}
