/*
 * Checks three login helpers without driving any screen: that the token cipher is repeatable and
 * reversible, that a login answer is parsed from JSON whose fields themselves hold JSON text, and
 * that a downloads-provider document URI maps back to a file path. Robolectric supplies the
 * Android classes that the parser and the URI code need.
 */
package com.welmerex.custom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.custom.login.http.event.RspGetCustomLoginEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.util.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void tokenEncryptionIsDeterministicAndRoundTrips() throws Exception {
        // Equal input under the same key must give an equal token each time, which is what lets
        // the main-screen test compare the saved token with a fresh encryption.
        String token = new DesUtils().encrypt("demo|张三|p@ss");
        assertEquals(token, new DesUtils().encrypt("demo|张三|p@ss"));
        assertEquals("demo|张三|p@ss", new DesUtils().decrypt(token));
        // A different key must give a different token for the same text.
        assertNotEquals(token, new DesUtils("otherkey").encrypt("demo|张三|p@ss"));
    }

    @Test
    public void answerIsParsedFromItsJsonTextParts() throws Exception {
        // baseinfo and menus are JSON sent as string values, so the parser has to decode them a
        // second time; the menus text is also written unchanged to the client menu file checked
        // below.
        JSONObject answer = new JSONObject()
                .put("code", "2").put("name", "张三").put("md5", "m1")
                .put("baseinfo", "{\"code\":\"zhangsan\",\"name\":\"张三\",\"mobileBind\":true}")
                .put("menus", "[{\"name\":\"客户\",\"menus\":[]}]").put("short", "[]");
        RspGetCustomLoginEvt rsp = new RspGetCustomLoginEvt();
        assertTrue(rsp.parserResponse(answer.toString()));
        assertEquals("zhangsan", rsp.mydatainfoObj.account);
        assertTrue(rsp.mydatainfoObj.mobileBind);
        assertEquals("[{\"name\":\"客户\",\"menus\":[]}]", FileUtil.readTxtFile("data/sys/client_auth_menus.json", null));

        RspGetCustomLoginEvt refused = new RspGetCustomLoginEvt();
        // A refusal code still parses successfully and keeps the code; a body that is not JSON, or
        // an inner field that is not JSON, makes parserResponse return false.
        assertTrue(refused.parserResponse("{\"code\":\"0\",\"message\":\"用户名或密码错误\"}"));
        assertEquals("0", refused.code);
        assertFalse(new RspGetCustomLoginEvt().parserResponse("<html>busy</html>"));
        assertFalse(new RspGetCustomLoginEvt().parserResponse("{\"baseinfo\":\"not json\"}"));
    }

    @Test
    public void aPictureFromTheDownloadsFolderResolvesToItsFile() {
        // A raw: document id from the downloads provider carries the absolute path after its
        // prefix, and getPath must return that path as it is.
        android.net.Uri picked = android.provider.DocumentsContract.buildDocumentUri(
                "com.android.providers.downloads.documents", "raw:/storage/emulated/0/Download/face.jpg");
        assertEquals("/storage/emulated/0/Download/face.jpg",
                CusloginUtil.getPath(RuntimeEnvironment.getApplication(), picked));
    }
}
