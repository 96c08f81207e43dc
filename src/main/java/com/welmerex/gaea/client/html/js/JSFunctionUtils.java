/*
 * Exposes static functions to page scripts through Rhino so a script can open native screens and,
 * optionally, have a function called when the user comes back. Each jsFunction_ method reads its
 * arguments, may save the calling scope and a callback function in two static fields, builds an
 * Intent for one target activity with FLAG_ACTIVITY_CLEAR_TOP, and starts it for a result from the
 * current top activity. FunctionUtilBack later runs the saved callback with no arguments and then
 * clears both fields. The fields are static, so only the most recent registration is kept, and a
 * launch that passes no callback leaves any earlier one in place.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.cockpit.CockpitMainActivity;
import com.wellavan.lightapp.directory.DirectoryActivity;
import com.wellavan.lightapp.kaoqin.KaoQinActivity;
import com.wellavan.lightapp.kaoqin.KaoQinTGangActivity;
import com.wellavan.lightapp.kehu.CustomerLabelActivity;
import com.wellavan.lightapp.kehu.CustomerManagerActivity;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.notes.NotesDetailActivity;
import com.wellavan.lightapp.notes.NotesMainActivity;
import com.wellavan.lightapp.notes.model.NoteItem;
import com.wellavan.lightapp.order.OrderDetailActivity;
import com.wellavan.lightapp.order.OrderInitActivity;
import com.wellavan.lightapp.tracker.TrackerActivity;
import com.wellavan.lightapp.visit.VisitManagerActivity;
import com.wellavan.lightapp.visit.VisitPlanActivity;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Rhino host object whose jsFunction_ methods are static, so every script-visible instance shares
 * the same saved callback state.
 */
public class JSFunctionUtils extends ScriptableObject {

    private static final long serialVersionUID = 2969638885423563072L;
    /**
     * Scope of the most recent launch that passed a callback; it is used as both scope and this
     * when the callback runs, and it is null again after FunctionUtilBack.
     */
    private static Scriptable tempthisObj;
    /**
     * Callback from the most recent launch that passed one; it is cleared together with
     * tempthisObj.
     */
    private static Function callbackFun;

    @Override
    public String getClassName() {
        // Rhino uses this name as the script-visible class name.
        return "JSFunctionUtils";
    }

    /**
     * 打开客户管理
     * 
     * @param args
     *            jsonStr，可选回调函数
     */
    public static void jsFunction_startCustomerManager(Context cx,
            Scriptable thisObj, Object[] args, Function funObj) {
        // With no arguments the payload stays "{}"; one argument is the JSON string; two add a
        // callback; three or more leave the payload at "{}" and register nothing. A non-string
        // first argument or a non-Function second one throws ClassCastException.
        String jsonStr = "{}";
        if (args.length == 1) {
            jsonStr = (String) args[0];
        } else if (args.length == 2) {
            jsonStr = (String) args[0];
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[1];
        }

        // The top activity serves as the Intent's context and also starts the screen, so the
        // result is delivered back to that activity.
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, CustomerManagerActivity.class);
        intent.putExtra("jsonStr", jsonStr);
        // Module 0 is cast to WinManagerModule, and the location mode is read from its active
        // window's string session map.
        WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
                .getModule((short) 0);
        Window win = wmm.getActiveWindow();

        String strValue = win.stringSession_.get("_SESSION_LOC_MODE");
        // A null or empty session value both become an empty extra, so the target always receives
        // a loc_mode string.
        if (strValue != null && strValue.length() > 0) {
            intent.putExtra("loc_mode", strValue);
        } else {
            intent.putExtra("loc_mode", "");
        }

        // setFlags replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every launcher here uses the same request code, so the result cannot tell on its own
        // which screen returned.
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
    }

    /**
     * Same argument handling and loc_mode lookup as jsFunction_startCustomerManager, but it opens
     * CustomerLabelActivity and sets no transition animation.
     */
    public static void jsFunction_startCustomerLabel(Context cx,
            Scriptable thisObj, Object[] args, Function funObj) {
        String jsonStr = "{}";
        if (args.length == 1) {
            jsonStr = (String) args[0];
        } else if (args.length == 2) {
            jsonStr = (String) args[0];
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[1];
        }

        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, CustomerLabelActivity.class);
        intent.putExtra("jsonStr", jsonStr);
        WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
                .getModule((short) 0);
        Window win = wmm.getActiveWindow();

        String strValue = win.stringSession_.get("_SESSION_LOC_MODE");
        if (strValue != null && strValue.length() > 0) {
            intent.putExtra("loc_mode", strValue);
        } else {
            intent.putExtra("loc_mode", "");
        }

        // setFlags replaces any flags already set on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
    }

    /**
     * 打开拜访计划
     * 
     */
    public static void jsFunction_startVisitPlan(Context cx,
            Scriptable thisObj, Object[] args, Function funObj) {
        // The only accepted argument is the callback; with any other argument count nothing is
        // registered and the screen still opens.
        if (args.length == 1) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[0];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, VisitManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        // Slide animations are applied after the start call, for the transition that call
        // triggers.
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * 新增拜访
     * 
     */
    public static void jsFunction_startVisitTemporary(Context cx,
            Scriptable thisObj, Object[] args, Function funObj) {
        // A single argument is taken as the callback, the same as in jsFunction_startVisitPlan.
        if (args.length == 1) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[0];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, VisitPlanActivity.class);
        // The "from" extra is always "nothing", whatever the script passes.
        intent.putExtra("from", "nothing");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * 考勤管理
     * 
     */
    public static void jsFunction_startKaoQinManage(Context cx,
            Scriptable thisObj, Object[] args, Function funObj) {
        // Same pattern as jsFunction_startVisitPlan, opening KaoQinActivity.
        if (args.length == 1) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[0];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, KaoQinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * 弹性考勤
     * 
     */
    public static void jsFunction_startTanXingKaoQin(Context cx,
            Scriptable thisObj, Object[] args, Function funObj) {
        // Same pattern, opening KaoQinTGangActivity.
        if (args.length == 1) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[0];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, KaoQinTGangActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * 通讯录
     * 
     */
    public static void jsFunction_startDirectory(Context cx,
            Scriptable thisObj, Object[] args, Function funObj) {
        // Same pattern, opening DirectoryActivity.
        if (args.length == 1) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[0];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, DirectoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * 轨迹管理
     * 
     */
    public static void jsFunction_startTracker(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {
        // Same pattern, opening TrackerActivity.
        if (args.length == 1) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[0];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, TrackerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * 日程管理
     * 
     */
    public static void jsFunction_startNotes(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {
        // Same pattern, opening NotesMainActivity.
        if (args.length == 1) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[0];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, NotesMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * 我的订单
     * 
     */

    public static void jsFunction_startOrder(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {
        // Same callback handling as the others, but no slide animation is applied after the start
        // call.
        if (args.length == 1) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[0];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, OrderInitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
    }

    /**
     * 日程详情
     * 
     */
    public static void jsFunction_startNotesDetail(Context cx,
            Scriptable thisObj, Object[] args, Function funObj) {
        // At least three arguments are required (id, detail path, file count as a string); with
        // fewer, the args index throws before any screen opens.
        NoteItem noteitem = new NoteItem();
        noteitem.id = (String) args[0];
        noteitem.detailurl = (String) args[1];
        // The file count string goes through Utils.parseToInt with 0 passed as its default.
        noteitem.files = Utils.parseToInt(((String) args[2]), 0);
        // Only a fourth argument registers a callback.
        if (args.length == 4) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[3];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, NotesDetailActivity.class);
        intent.putExtra("noteitem", noteitem);
        // The URL is plain concatenation with no separator added; a server URL ending in "/" plus
        // "a/b" gives ".../a/b".
        intent.putExtra("openurl",
                Global.getLoginServerUrl() + noteitem.detailurl);
        intent.putExtra("fromList", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * 我的数据
     */
    public static void jsFunction_startMyData(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {
        // The URL argument is required; a second argument, if present, is the callback.
        String openUrl = (String) args[0];
        if (args.length == 2) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[1];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, CockpitMainActivity.class);
        intent.putExtra("openurl", openUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * 订单详情
     */
    public static void jsFunction_startOrderDetail(Context cx,
            Scriptable thisObj, Object[] args, Function funObj) {
        // The order number is required, and isFromPush and isConfirmOrder are always sent as true.
        String orderNo = (String) args[0];
        if (args.length == 2) {
            JSFunctionUtils.tempthisObj = thisObj;
            JSFunctionUtils.callbackFun = (Function) args[1];
        }
        Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("isFromPush", true);
        intent.putExtra("isConfirmOrder", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, CMConfig.CM_REQUEST_START_FUNCTIONUTIL);
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * Runs the saved callback only when both scope and function are set, then clears both in every
     * case, so a registration fires at most once.
     */
    public static void FunctionUtilBack() {
        if (tempthisObj != null && callbackFun != null) {
            executeonCallback(callbackFun, tempthisObj, new Object[0]);
        }
        tempthisObj = null;
        callbackFun = null;
    }

    /**
     * Calls the function through the shared JScript context and passes the saved object as both
     * scope and this.
     */
    private static void executeonCallback(Function onCallback,
            Scriptable thisObj, Object[] args) {
        if (onCallback != null) {
            try {
                // The saved object is passed as both the scope and "this". The call uses the
                // shared JScript context.
                onCallback.call(JScript.js_context_, thisObj, thisObj, args);

            } catch (Exception e) {
                // Errors are logged and swallowed, so a failing callback never propagates to
                // FunctionUtilBack, which still clears the fields.
                Log.e("JSFunctionUtils.executeonCallback() = " + e.getMessage());
                // 如果js脚本出现错误 继续执行
            }
        }

    }
}
