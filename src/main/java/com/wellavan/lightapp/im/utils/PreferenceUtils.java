/*
 * Reads and writes IM settings as booleans in the "saveInfo" shared preferences. Every getter
 * returns true when its key was never written. getInstance creates the single instance on its
 * first call. On every call it also replaces the static editor that all setters use, so the
 * setters depend on getInstance having run first. Each setter commits straight away, which writes
 * to storage synchronously.
 */
package com.wellavan.lightapp.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils{

  /**
   * These are the key strings inside the preferences file; renaming one leaves values already
   * saved under the old name unread.
   */
  private String SET_SOUND_NEW = "set_sound_new";
  
  private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
  private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
  private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
  private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
  private String START_IM = "start_im";
  private String START_CONTACTLIST = "start_contactlist";
  private String START_CHATLIST = "start_chatlist";

  private static PreferenceUtils mPreferenceUtils;
  private static SharedPreferences mSharedPreferences;

  /**
   * Mode 0 is Context.MODE_PRIVATE.
   */
  private PreferenceUtils(Context cxt){
    mSharedPreferences = cxt.getSharedPreferences("saveInfo", 0);
  }

  /**
   * Same name as the literal the constructor passes, although the constructor does not use this
   * constant.
   */
  public static final String PREFERENCE_NAME = "saveInfo";
  /**
   * Only the Context from the first call opens the preferences; later contexts are used only to
   * refresh the editor.
   */
  public static PreferenceUtils getInstance(Context cxt){
    if (mPreferenceUtils == null){
      mPreferenceUtils = new PreferenceUtils(cxt);
    }
    // edit() 获取编辑器
    editor = mSharedPreferences.edit();
    return mPreferenceUtils;
  }
  
  /**
   * Static and replaced by each getInstance call, so all setters write through the editor fetched
   * most recently.
   */
  private static SharedPreferences.Editor editor;
  
  
  public void setSettingSoundNew(boolean enabled){
	    editor.putBoolean(SET_SOUND_NEW, enabled);
	    // 提交修改
	    editor.commit();
   }

  /**
   * Defaults to true until false has been stored with setSettingSoundNew.
   */
  public boolean getSettingSoundNew(){
    return mSharedPreferences.getBoolean(SET_SOUND_NEW, true);
  }

  public void setSettingMsgNotification(boolean enabled){
    editor.putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled);
    // 提交修改
    editor.commit();
  }

  public boolean getSettingMsgNotification(){
    return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
  }

  public void setSettingMsgSound(boolean enabled){
    editor.putBoolean(SHARED_KEY_SETTING_SOUND, enabled);
    // 提交修改
    editor.commit();
  }

  public boolean getSettingMsgSound(){
    return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
  }

  public void setSettingMsgVibrate(boolean enabled){
    editor.putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled);
    editor.commit();
  }

  public boolean getSettingMsgVibrate(){
    return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
  }

  public void setSettingMsgSpeaker(boolean enabled){
    editor.putBoolean(SHARED_KEY_SETTING_SPEAKER, enabled);
    editor.commit();
  }

  public boolean getSettingMsgSpeaker(){
    return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
  }
  
  /**
   * The three start flags follow the same pattern and stay true until false is stored.
   */
  public void setStartIM(boolean enabled){
	    editor.putBoolean(START_IM, enabled);
	    editor.commit();
  }
  
  public boolean getStartIM(){
    return mSharedPreferences.getBoolean(START_IM, true);
  }
  
  public void setStartContactList(boolean enabled){
	    editor.putBoolean(START_CONTACTLIST, enabled);
	    editor.commit();
  }
  
  public boolean getStartContactList(){
    return mSharedPreferences.getBoolean(START_CONTACTLIST, true);
  }
  
  public void setStartChatList(boolean enabled){
	    editor.putBoolean(START_CHATLIST, enabled);
	    editor.commit();
}

public boolean getStartChatList(){
  return mSharedPreferences.getBoolean(START_CHATLIST, true);
}
  

}
