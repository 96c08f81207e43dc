/*
 * Runs a page script that asks for one location fix through a WqLocation object. homePage() logs
 * in, takes the page shown and puts a Java map in the script's global scope as "out", so scripts
 * can report results the test can read. The test fakes a network fix and waits for the script's
 * callback to write it to the map.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;

import android.location.LocationManager;

import com.welmerex.custom.login.LoginTest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.loc.WqLocationTest;

import org.junit.Test;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptableObject;

import java.util.HashMap;
import java.util.Map;

public class PageScriptTest extends AppTestBase {

    /** The page the main screen opened, with a host object "out" its scripts can write results to. */
    public static HtmlPage homePage(Map<String, Object> out) throws Exception {
        LoginTest.loginMain();
        HtmlPage page = Utils.getPageButAlertPage();
        // Wrapping the map in NativeJavaObject lets scripts call its Java methods, such as put and
        // get.
        ScriptableObject.putProperty(JScript.js_global, "out", new NativeJavaObject(JScript.js_global, out, null));
        return page;
    }

    @Test
    public void aPageScriptAsksItsLocationObjectForOneFixAndIsCalledBack() throws Exception {
        final Map<String, Object> out = new HashMap<String, Object>();
        HtmlPage page = homePage(out);
        // Fake network fix: latitude 39.9087, longitude 116.4606, accuracy 30.
        WqLocationTest.deviceFix(LocationManager.NETWORK_PROVIDER, 39.9087, 116.4606, 30);
        page.js_.parseScript("var loc = new WqLocation(); loc.setLocType(0);"
                + "loc.onCallback = function() { out.put('fix', loc.isSuccess() + ' ' + loc.lat + ',' + loc.lon + ' '"
                + " + loc.accuracy + ' ' + loc.isMoni); };"
                + "loc.startPosition();", true);
        waitFor(() -> out.containsKey("fix"));
        // The accuracy is printed as 30.0, a floating-point value, and isMoni is 0 for this fix.
        assertEquals("true 39.9087,116.4606 30.0 0", out.get("fix"));
    }
}
