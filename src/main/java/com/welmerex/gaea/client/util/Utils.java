package com.welmerex.gaea.client.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.imobii.client.R;

/**
 * General helpers of the framework: parsing, strings, hashing, cookies, screen scaling and the
 * current page of the engine.
 */
public class Utils {

    /** Handler of the main screen; set by LoginMainActivity.onCreate. */
    public static Handler openPageHander;

    /** Screen sizes are scaled from a 480 x 800 portrait design. */
    private static final float DESIGN_WIDTH = 480f;
    private static final float DESIGN_HEIGHT = 800f;

    // ---- parsing ----

    public static int parseToInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long parseToLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float parseToFloat(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A Number's int value, or the int parsed from the object's text; def otherwise. */
    public static int parseObjToInt(Object obj, int def) {
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        return obj == null ? def : parseToInt(obj.toString(), def);
    }

    /**
     * Compares dotted version strings part by part ("1.10" is newer than "1.9"; a missing part
     * counts as 0). Negative when v1 is older than v2, 0 when equal, positive when newer. Parts
     * that are not numbers are compared as text.
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            String pa = i < a.length ? a[i].trim() : "0";
            String pb = i < b.length ? b[i].trim() : "0";
            int res;
            try {
                res = Long.valueOf(Long.parseLong(pa)).compareTo(Long.parseLong(pb));
            } catch (NumberFormatException e) {
                res = pa.compareTo(pb);
            }
            if (res != 0) {
                return res < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    // ---- strings ----

    /** Adds the pieces of src between the separators to out, empty ones too, so "#a##b" gives "", "a", "", "b". */
    public static void splitStr(String src, char sep, ArrayList<String> out) {
        if (src == null) {
            return;
        }
        int start = 0;
        while (start <= src.length()) {
            int end = src.indexOf(sep, start);
            if (end < 0) {
                end = src.length();
            }
            out.add(src.substring(start, end));
            start = end + 1;
        }
    }

    /**
     * Splits src at every occurrence of the literal separator. Empty pieces are kept, so the
     * n-th piece always stays the n-th item ("a####b" gives "a", "", "b").
     */
    public static ArrayList<String> splitString(String src, String sep) {
        ArrayList<String> list = new ArrayList<String>();
        int start = 0;
        int end;
        while ((end = src.indexOf(sep, start)) >= 0) {
            list.add(src.substring(start, end));
            start = end + sep.length();
        }
        list.add(src.substring(start));
        return list;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the UTF-8 bytes of s, on one line. */
    public static String base64Encode(String s) {
        try {
            return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The UTF-8 text whose Base64 is s; "" when s is not valid Base64. */
    public static String base64Decode(String s) {
        try {
            return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException e) {
            Log.e("Utils base64Decode: " + e.getMessage());
            return "";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- http ----

    /**
     * The response headers by name, written as "Set-Cookie" whatever case the server sent (header
     * names are case-insensitive). A header that occurs several times keeps all its values, one
     * per line.
     */
    public static HashMap<String, String> getHttpReponseHead(HttpResponse response) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Header h : response.getAllHeaders()) {
            StringBuilder name = new StringBuilder(h.getName().toLowerCase(Locale.US));
            for (int i = 0; i < name.length(); i++) {
                if (i == 0 || name.charAt(i - 1) == '-') {
                    name.setCharAt(i, Character.toUpperCase(name.charAt(i)));
                }
            }
            String old = map.get(name.toString());
            map.put(name.toString(), old == null ? h.getValue() : old + "\n" + h.getValue());
        }
        return map;
    }

    /**
     * Merges the cookies of the Set-Cookie values in setCookie (one per line, as given by
     * getHttpReponseHead) into the Cookie header value oldCookie ("a=1; b=2"). A cookie that is
     * set again takes its new value; attributes such as Path or Expires are dropped.
     */
    public static String getMultCookie(String oldCookie, String setCookie) {
        if (setCookie == null || setCookie.length() == 0) {
            return oldCookie;
        }
        LinkedHashMap<String, String> cookies = new LinkedHashMap<String, String>();
        if (oldCookie != null) {
            for (String part : oldCookie.split(";")) {
                putCookie(cookies, part);
            }
        }
        for (String line : setCookie.split("\n")) {
            int semi = line.indexOf(';');
            putCookie(cookies, semi < 0 ? line : line.substring(0, semi));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static void putCookie(LinkedHashMap<String, String> cookies, String pair) {
        int eq = pair.indexOf('=');
        if (eq <= 0) {
            return;
        }
        String name = pair.substring(0, eq).trim();
        if (name.length() > 0) {
            cookies.put(name, pair.substring(eq + 1).trim());
        }
    }

    // ---- screen ----

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** n design pixels (of a 480 wide portrait screen) in real pixels across. */
    public static int getAnScreenWidthNum(int n) {
        DisplayMetrics dm = metrics();
        return Math.round(n * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH);
    }

    /** n design pixels (of an 800 high portrait screen) in real pixels down. */
    public static int getAnScreenHeightNum(int n) {
        DisplayMetrics dm = metrics();
        return Math.round(n * Math.max(dm.widthPixels, dm.heightPixels) / DESIGN_HEIGHT);
    }

    /** n design pixels in real pixels, scaled by the screen width like getAnScreenWidthNum. */
    public static int getRealPixel(int n) {
        return getAnScreenWidthNum(n);
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    /** Whether the point (x, y), relative to the view, lies inside it. */
    public static boolean isInView(View view, float x, float y) {
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight();
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideSip(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Limits a price field to two decimals: further decimals are cut off, and a leading "." gets
     * a "0" before it.
     */
    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.startsWith(".")) {
                    s.insert(0, "0");
                    return;
                }
                int dot = text.indexOf('.');
                if (dot >= 0 && text.length() - dot - 1 > 2) {
                    s.delete(dot + 3, text.length());
                }
            }
        });
    }

    // ---- resources ----

    /**
     * The icon for a file extension (as given by FileUtil.getExtension): a drawable named after
     * the type (doc, xls, ppt, pdf, txt, rar, jpg, png, ...), "other" for unknown types.
     */
    public static Drawable getDrawableByMimetype(Context context, String ext) {
        String name = ext == null ? "" : ext.toLowerCase();
        if (name.equals("docx")) {
            name = "doc";
        } else if (name.equals("xlsx")) {
            name = "xls";
        } else if (name.equals("pptx")) {
            name = "ppt";
        } else if (name.equals("jpeg")) {
            name = "jpg";
        } else if (name.equals("tiff")) {
            name = "tif";
        } else if (name.equals("htm")) {
            name = "html";
        } else if (name.equals("zip") || name.equals("7z")) {
            name = "rar";
        }
        int id = name.length() == 0 ? 0 : StringUtil.getResourceDrawable(name, context);
        if (id == 0) {
            id = R.drawable.other;
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * The file path of a "sys:" image url: "sys:image/a.png" is the file image/a.png in the
     * folder sys/ under the file root.
     */
    public static String getUrlImgPath(String url) {
        String path = url.trim();
        int colon = path.indexOf(':');
        path = colon >= 0 ? path.substring(colon + 1) : path.substring(3);
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return Global.getGlobal().getFileRootPath() + "sys/" + path;
    }

    // ---- engine ----

    /**
     * The page shown in the engine's active window. Before any window is open a fresh empty page
     * of the current app, bound to the top activity, is returned, so callers always get a page.
     */
    public static HtmlPage getPageButAlertPage() {
        WinManagerModule wm = (WinManagerModule) EventManager.getInstance().getModule((short) 0);
        Window win = wm == null ? null : wm.getActiveWindow();
        HtmlPage page = win == null ? null : win.getActivePage();
        return page != null ? page
                : new HtmlPage(Global.getGlobal().specifiedAppid_, AppActivityManager.getTopActivity());
    }

    /** The link a menu item opens (target and onclick action), for HtmlPage.handleLinkOpen. */
    public static AttributeLink linkHref(String target, String onclick) {
        AttributeLink link = new AttributeLink();
        link.target_ = target;
        link.onclick_ = onclick;
        return link;
    }
}
