package com.welmerex.gaea.client.util;

import java.net.InetAddress;
import java.util.regex.Pattern;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;

/**
 * Network state and the backup-host rewrite used after a failed host lookup.
 */
public class NetworkUtil {

    private static final Pattern IPV4 = Pattern
            .compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether ip is a dotted IPv4 address such as "10.0.0.1". */
    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }

    /** Resolves a host name to its address, null when it cannot be resolved. */
    public static String getIpByHostName(String hostName) {
        try {
            return InetAddress.getByName(hostName).getHostAddress();
        } catch (Exception e) {
            Log.e("NetworkUtil getIpByHostName " + hostName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Replaces the host of url by the backup address saved at start-up: preference "backnewip"
     * for the server SettingInfo.newIp, "backip" for SettingInfo.ip_. A url on another host, or
     * one whose backup is not known, comes back unchanged.
     */
    public static String getBackNewurl(Context context, String url) {
        String host = Uri.parse(url).getHost();
        SettingInfo info = Global.getOaSetInfo();
        if (host == null || info == null) {
            return url;
        }
        String back = null;
        if (host.equalsIgnoreCase(hostOf(info.newIp))) {
            back = ActivityUtil.getPreference(context, "backnewip", "");
        } else if (host.equalsIgnoreCase(hostOf(info.ip_))) {
            back = ActivityUtil.getPreference(context, "backip", "");
        }
        if (back == null || back.length() == 0) {
            return url;
        }
        int start = url.indexOf(host, url.indexOf("://") + 3);
        return url.substring(0, start) + back + url.substring(start + host.length());
    }

    /** The host part of a server setting, which may be "host", "host:port" or a whole url. */
    private static String hostOf(String server) {
        if (server == null) {
            return "";
        }
        String s = server.trim();
        if (s.contains("://")) {
            String host = Uri.parse(s).getHost();
            return host == null ? "" : host;
        }
        int end = s.length();
        int colon = s.indexOf(':');
        int slash = s.indexOf('/');
        if (colon >= 0) {
            end = colon;
        }
        if (slash >= 0 && slash < end) {
            end = slash;
        }
        return s.substring(0, end);
    }
}
