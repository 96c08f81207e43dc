/*
 * Static helpers for activities: window flags, the app's default SharedPreferences, version data
 * from PackageManager, a launcher shortcut and a memory log. Preference writes use commit, so each
 * call blocks until the value is stored, and its result is ignored. hasShortCut and addShortcut
 * both use appLabel, so the name of the added shortcut is the same title that is later searched
 * for.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity helpers: window features, the app's default preferences, version info, the launcher
 * shortcut and a memory report.
 */
public class ActivityUtil {

    /**
     * A broadcast action asking a launcher to install a shortcut. A launcher that does not handle
     * it adds nothing.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * The content URI of the launcher's favourites table, queried by the title column.
     */
    private static final String LAUNCHER_FAVORITES = "content://com.android.launcher.settings/favorites?notify=true";

    /**
     * Android requires requestWindowFeature before setContentView and throws otherwise.
     */
    public static void setNoTitle(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * FLAG_FULLSCREEN is both the flag and its mask, so only that bit changes.
     */
    public static void setFullscreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The package's default preferences file, the same one PreferenceManager gives any other
     * caller.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reading a key stored with another type throws ClassCastException.
     */
    public static String getPreference(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static boolean getPreference(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void savePreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void savePreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Removing a key that is absent changes nothing.
     */
    public static void removePreference(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    /**
     * A NameNotFoundException is logged and gives null; the two callers map null to "" and 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ActivityUtil: package not found: " + e.getMessage());
            return null;
        }
    }

    /** The versionName of the app, "" when it cannot be read. */
    public static String getSoftwareVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The versionCode of the app, 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Both shortcut methods use this label, one as the title searched for and one as the title
     * installed.
     */
    private static String appLabel(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /**
     * Whether the launcher already holds a shortcut titled with the app's label. A launcher that
     * does not expose its favourites counts as having none.
     */
    public static boolean hasShortCut(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            // Matches titles exactly equal to the label. The cursor is null when no provider
            // answers, and any exception, such as a missing read permission, gives false.
            c = cr.query(Uri.parse(LAUNCHER_FAVORITES), new String[] { "title" }, "title=?",
                    new String[] { appLabel(context) }, null);
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            Log.e("ActivityUtil hasShortCut: " + e.getMessage());
            return false;
        } finally {
            // The cursor is closed on every path, including the early returns.
            if (c != null) {
                c.close();
            }
        }
    }

    /** Asks the launcher to add a shortcut that starts the app's launch activity. */
    public static void addShortcut(Context context) {
        // Null when the package has no launch activity; in that case nothing is sent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appLabel(context));
        // Asks the launcher not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        // Uses the application's own icon resource for the shortcut.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        context.sendBroadcast(shortcut);
    }

    /**
     * Logs the free system memory and this process's heap use. With gc true a garbage collection
     * runs first, as before opening the camera.
     */
    public static void getMemoryInfo(Context context, boolean gc) {
        if (gc) {
            // Collecting first makes the heap figures below count mostly live objects.
            System.gc();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Runtime rt = Runtime.getRuntime();
        // >> 10 converts bytes to KB; for example 52428800 bytes becomes 51200K. Heap use is
        // totalMemory minus freeMemory.
        Log.i("memory: avail=" + (mi.availMem >> 10) + "K threshold=" + (mi.threshold >> 10)
                + "K low=" + mi.lowMemory + " heap used=" + ((rt.totalMemory() - rt.freeMemory()) >> 10)
                + "K max=" + (rt.maxMemory() >> 10) + "K");
    }
}
