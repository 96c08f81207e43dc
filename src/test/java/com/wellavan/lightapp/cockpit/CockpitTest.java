/*
 * Robolectric test that logs in and opens 数据中心 then 我的数据 from the menu. It checks the cockpit
 * screen's loaded URL and page, shows that a report link opens a titled cockpit screen with a
 * full-screen button, and checks the full-screen page. The shadow WebView only records what it was
 * asked to load, so fetch replays that last load over HTTP with its auth-code header to get the
 * page text the assertions search.
 */
package com.wellavan.lightapp.cockpit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.mc.MCTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CockpitTest extends AppTestBase {

    /** What the host's WebView would get for the screen's last load (with its auth-code header). */
    static String fetch(WebView web) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Only the auth-code header is copied from the recorded load; no other extra header is
        // sent.
        c.setRequestProperty("auth-code", shadowOf(web).getLastAdditionalHttpHeaders().get("auth-code"));
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        // The bytes are decoded as UTF-8 because the assertions look for Chinese text.
        return new String(out.toByteArray(), "UTF-8");
    }

    @Test
    public void myDataFromTheMenuOpensTheServersPageItsReportLinksAndFullScreen() throws Exception {
        Activity menu = MCTest.analysisMenu(LoginTest.loginMain());
        MCTest.tap((ListView) menu.findViewById(R.id.menuone_list), "数据中心");
        Activity menu2 = next(menu);
        MCTest.tap((ListView) menu2.findViewById(R.id.menuone_list), "我的数据");
        CockpitMainActivity cockpit = next(menu2);
        WebView web = (WebView) cockpit.findViewById(R.id.cockpit_main_id_webview);
        // The time parameter differs on every load, so only the URL prefix is compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/app/cockpit/mydata.action?time="));
        String page = fetch(web);
        assertTrue(page, page.contains("客户拜访数</a>："));

        // Following a report link of the page (the link carries title=) opens a titled cockpit screen.
        Matcher m = Pattern.compile("href=\"([^\"]*type=1&title=[^\"]*)\"").matcher(page);
        assertTrue(m.find());
        // Calls the page's link handling as a tap would. The resulting start of another
        // CockpitMainActivity is read back with getNextStartedActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + m.group(1));
        CockpitMainActivity report = Robolectric.buildActivity(CockpitMainActivity.class,
                shadowOf(cockpit).getNextStartedActivity()).setup().get();
        // The top bar shows the title carried by the link.
        assertEquals("客户拜访数", ((TextView) report.findViewById(R.id.mc_topbar_tv_center)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.mc_topbar_img_right).getVisibility());
        assertTrue(fetch((WebView) report.findViewById(R.id.cockpit_main_id_webview)).contains("<h3>客户拜访数</h3>"));

        // Clicking the right-hand top bar icon starts the full-screen activity.
        report.findViewById(R.id.mc_topbar_img_right).performClick();
        Intent it = shadowOf(report).getNextStartedActivity();
        CockpitFullDetailActivity full = Robolectric.buildActivity(CockpitFullDetailActivity.class, it).setup().get();
        // The full-screen WebView has no id lookup here; it is found as the first child of the
        // content view's first child.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        WebView fullWeb = (WebView) root.getChildAt(0);
        // The full-screen load is the report URL with &fullscreen=true appended.
        assertTrue(shadowOf(fullWeb).getLastLoadedUrl().endsWith("&fullscreen=true"));
        assertTrue(fetch(fullWeb).contains("<div class=\"full\">"));
    }
}
