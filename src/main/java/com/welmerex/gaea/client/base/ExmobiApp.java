/*
 * Application subclass that runs SDK setup when the process starts: crash handler, image loader,
 * maps and cloud services, then the chat SDK and its notification options. Static mApp and
 * applicationContext expose the instance to code without a Context of its own. Chat setup runs
 * only when this process's name can be found. The class also keeps the user name in default shared
 * preferences and logs the chat session out on request.
 */
package com.welmerex.gaea.client.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.welmerex.custom.login.LoginSplashActivity;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.wellavan.lightapp.im.db.DbOpenHelper;
import com.wellavan.lightapp.im.utils.PreferenceUtils;

import java.util.Iterator;
import java.util.List;

public class ExmobiApp extends Application {
    
    /**
     * Preference key shared by setUserName and getUserName.
     */
    public final String PREF_USERNAME = "username";
    
    /**
     * 即时通讯是否已登录
     */
    public static boolean imLoginSucceed = false;
	
	/**
	 * Cache of the stored name: filled lazily by getUserName, and updated by setUserName only
	 * after the preference write commits.
	 */
	private String userName = null;
	
	public static Context applicationContext;
	public static ExmobiApp mApp;
	
	/**
	 * 地图初始化
	 */
	public void initMapMain(){
    	SDKInitializer.initialize(this.getApplicationContext());
    }
	
	/**
	 * 获取实例（此对象必须位于AndroidManifest.xml的节点Application中）
	 * @return
	 */
	public static ExmobiApp getInstance(){
		// Null until onCreate has run.
		return mApp;
	}
	
	/**
	 * 地图释放
	 */
	public void destroyMapMain(){
    	
    }
	
	@Override
	public void onCreate() {
		// The statics are set before super.onCreate and any SDK setup, so code reached during
		// setup can already use them.
		mApp = this;
		applicationContext = this;
		super.onCreate();
		
		//UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
        CrashHandler crashHandler = CrashHandler.getInstance();  
        //注册crashHandler  
        crashHandler.init(getApplicationContext()); 
        
        // imageloader配置
        initImageLoader(getApplicationContext());
        //地图初始化初始化
        initMapMain();
        //百度云初始化
        FrontiaApplication.initFrontiaApplication(getApplicationContext());
        
		// If no process name is found, the chat SDK and its notification options are skipped,
		// while crash handler, image loader, maps and cloud setup above have already run.
		int pid = android.os.Process.myPid();  
        String processAppName = getAppName(pid);  
        // 如果appName为空，则不做初始化  
        if (processAppName == null || processAppName.equals("")) {  
            return;  
        }
        {  
            // Reassigned here, though both already hold this from the top of onCreate.
            applicationContext = this;  
            mApp = this;  
            // 初始化EMChat SDK  
            EMChat.getInstance().init(applicationContext);  
            // debugmode设为true后，就能看到sdk打印的log了  
            EMChat.getInstance().setDebugMode(true);  
        }  
        /** 
         * 设置自定义属性 
         */  
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();  
        // 不自动接受好友邀请  
        options.setAcceptInvitationAlways(false);  
        // 设置收到消息是否有通知  
        options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgNotification());  
        // 设置收到消息时是否有声音提示  
        options.setNoticeBySound(PreferenceUtils.getInstance(applicationContext).getSettingMsgSound());  
        // 设置收到消息时是否震动  
        options.setNoticedByVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgVibrate());  
        // 设置收到消息时扬声器播放  
        options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext).getSettingMsgSpeaker());  
        // 设置notification点击listener  
        options.setOnNotificationClickListener(new OnNotificationClickListener() {  
            @Override  
            public Intent onNotificationClick(EMMessage message) {  
                // A click opens LoginSplashActivity through a main launcher intent in a new task,
                // carrying chatActivity true and the sender id under messageFromId.
                Intent notifyIntent=new Intent(Intent.ACTION_MAIN);  
              notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 

              notifyIntent.addFlags(1048576);
              notifyIntent.addCategory("android.intent.category.LAUNCHER");  
              // 设置跳转的聊天界面  
              notifyIntent.putExtra("chatActivity", true);  
   
              // 设置跳转的聊天的用户名(适用于单聊)  
              notifyIntent.putExtra("messageFromId", message.getFrom());  
              notifyIntent.setClass(ExmobiApp.applicationContext.getApplicationContext(), LoginSplashActivity.class);
              return notifyIntent;  
            }  
        });  
        /** 
         * 设置推送的消息文字提示 
         */  
        options.setNotifyText(new OnMessageNotifyListener() {  
           @Override  
           public String onNewMessageNotify(EMMessage message) {  
        	   // A sender id with an underscore has its second part looked up as an employee id in
        	   // offline data, e.g. "x_1024" queries 1024; an id without one is shown as-is.
        	   String[] user = message.getFrom().split("_");
        	   String userName = "";
        	   if(user.length > 1){
        		   userName = OfflineDataManager.getInstance(getApplicationContext()).queryEmpNameById(user[1]);
        	   }else{
        		   userName = message.getFrom();
        	   }
              // 设置状态栏的消息提示  
              return userName+"发来了一条消息";  
           }  
            @Override  
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {  
               // Summary text built from the sender count and message count, e.g. 3 colleagues and
               // 5 messages.
               return "您的" + fromUsersNum + "个同事发来了" + messageNum + "条消息";  
           }  
            @Override  
           public String onSetNotificationTitle(EMMessage message) {  
               //修改标题  
               return "新消息";  
           }  
            @Override  
            public int onSetSmallIcon(EMMessage arg0) {  
               //设置小图标  
               return R.drawable.exmobi;  
            }  
        }); 
	}
	
	/**
	 * Scans running processes for the given pid and returns its process name, or null if none
	 * matches. The label lookup throws for a process name that is not a package; that exception is
	 * swallowed and the scan goes on.
	 */
	private String getAppName(int pID) {  
        String processName = null;  
        ActivityManager am = (ActivityManager) this  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();  
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();  
        PackageManager pm = this.getPackageManager();  
        while (i.hasNext()) {  
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i  
                    .next());  
            try {  
                if (info.pid == pID) {  
                    pm.getApplicationLabel(pm  
                            .getApplicationInfo(info.processName,  
                                    PackageManager.GET_META_DATA));  
                    processName = info.processName;  
                    return processName;  
                }  
            } catch (Exception e) {  
            }  
        }  
        return processName;  
    }  
	
	public void setUserName(String username){
        if(username != null){
            // The cached name changes only when commit reports success, so memory and storage stay
            // in step; null input is ignored.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            if(preferences.edit().putString(PREF_USERNAME, username).commit()){
                userName = username;
            }
        }
    }
    
    

    public String getUserName(){
        if(userName == null){
            // While nothing is stored, the cache stays null and every call reads the preferences
            // again.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            userName = preferences.getString(PREF_USERNAME, null);
        }
        return userName;
    }
    
    public void logout() {
        // The chat logout depends on the flag, but the local chat database is closed in every
        // case.
        if(ExmobiApp.imLoginSucceed){
            EMChatManager.getInstance().logout();
            ExmobiApp.imLoginSucceed = false;
        }
        DbOpenHelper.getInstance(applicationContext).closeDB();
    }
    
    @Override
    public void onTerminate() {
    	// 百度地图释放
        destroyMapMain();
    	super.onTerminate();
    }
    
    /**
     * Memory cache is a 2 MB LRU, and the disc cache holds 50 MB in at most 100 files with
     * MD5-hashed names. LIFO order serves the most recently requested images first, threads run
     * one step below normal priority, and only one size of each image stays in memory.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .build();
        // ImageLoader must be initialised before any load call, so onCreate runs this first.
        ImageLoader.getInstance().init(config);
    }

}
