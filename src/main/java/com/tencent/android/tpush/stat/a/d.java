/*
 * Gathers device and app properties, caching some at construction, and writes them as keys into a
 * JSON object on request. The constructor reads values through the application context and build
 * constants. a(JSONObject, Thread) then branches on the thread: with no thread it adds screen,
 * wifi and sen keys, and with a thread it adds thread, fram, from, ui and mid keys. After the
 * branch it adds a shared set of build, locale, app and hardware keys.
 */
package com.tencent.android.tpush.stat.a;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.stat.a_2;
import com.tencent.android.tpush.stat.t;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class d {
	String b = "2.0.4";
	int d_3 = Build.VERSION.SDK_INT;
	String e = Build.MODEL;
	String f = Build.MANUFACTURER;
	String g_2 = Locale.getDefault().getLanguage();
	int k_2 = 0;
	DisplayMetrics c;
	String a;
	String m = null;
	String h;
	String i;
	String j;
	String l = null;
	Context n = null;
	private String p = null;
	private String q = null;
	private String r = null;
	private String s = null;
	long o = 0L;

	/**
	 * Keeps the application context of the given context, and stores appId in o so that a can pass
	 * it to g.a later.
	 */
	d(Context context, long appId) {
		this.n = context.getApplicationContext();
		this.c = g.d(this.n);
		this.a = g.b(this.n, appId);
		this.h = g.f(this.n);
		this.i = TimeZone.getDefault().getID();
		this.j = g.k(this.n);
		this.l = this.n.getPackageName();
		this.r = g.o(this.n);
		this.s = g.d();
		this.o = appId;
	}

	void a(JSONObject object, Thread thread) throws JSONException {
		if (thread == null) {
			// Screen keys are skipped when c is null; they are written as width*height, e.g.
			// 1080*1920.
			if (this.c != null) {
				object.put("sr", this.c.widthPixels + "*" + this.c.heightPixels);
				object.put("dpi", this.c.xdpi + "*" + this.c.ydpi);
			}

			if (a_2.a(this.n).d()) {
				JSONObject wifiInfo = new JSONObject();
				k.a(wifiInfo, "bs", k.d(this.n));
				k.a(wifiInfo, "ss", k.e(this.n));
				// wf is written only when wifiInfo ended up with at least one key, so an empty
				// object is never added.
				if (wifiInfo.length() > 0) {
					k.a(object, "wf", wifiInfo.toString());
				}
			}

			JSONArray wifiList = k.a(this.n, 10);
			// wflist is added only when k.a(n, 10) returns a non-null, non-empty array.
			if (wifiList != null && wifiList.length() > 0) {
				k.a(object, "wflist", wifiList.toString());
			}

			k.a(object, "sen", this.p);
		} else {
			k.a(object, "thn", thread.getName());
			// fram takes the part before the slash only when g.c(r) holds and r splits into
			// exactly two parts, e.g. "x/y" gives "x"; r itself is written whole under ram below.
			if (g.c(this.r) && this.r.split("/").length == 2) {
				k.a(object, "fram", this.r.split("/")[0]);
			}

			if (g.c(this.s) && this.s.split("/").length == 2) {
				k.a(object, "from", this.s.split("/")[0]);
			}

			if (t.a(this.n).b(this.n) != null) {
				object.put("ui", t.a(this.n).b(this.n).b());
			}

			k.a(object, "mid", XGPushConfig.getToken(this.n));
		}

		k.a(object, "pcn", g.l(this.n));
		k.a(object, "osn", Build.VERSION.RELEASE);
		k.a(object, "av", this.a);
		k.a(object, "ch", com.tencent.android.tpush.stat.event.d.i);
		k.a(object, "mf", this.f);
		k.a(object, "sv", g.a(this.n, this.o));
		k.a(object, "mtaver", this.b);
		k.a(object, "osd", Build.DISPLAY);
		k.a(object, "prod", Build.PRODUCT);
		k.a(object, "tags", Build.TAGS);
		k.a(object, "id", Build.ID);
		k.a(object, "fng", Build.FINGERPRINT);
		k.a(object, "lch", this.m);
		k.a(object, "ov", Integer.toString(this.d_3));
		object.put("os", 1);
		k.a(object, "op", this.h);
		k.a(object, "lg", this.g_2);
		k.a(object, "md", this.e);
		k.a(object, "tz", this.i);
		// jb is written only for a nonzero k_2, which starts at 0.
		if (this.k_2 != 0) {
			object.put("jb", this.k_2);
		}

		k.a(object, "sd", this.j);
		k.a(object, "cpu", this.q);
		k.a(object, "abi", Build.CPU_ABI);
		k.a(object, "ram", this.r);
		k.a(object, "rom", this.s);
	}
}
