/*
 * Checks that StringUtil looks up string and drawable resources by name under the app's R ids, and
 * that StringFilter strips blanks and punctuation.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.welmerex.imobii.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void looksResourcesUpByNameUnderTheIdsOfR() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("提示", StringUtil.getResourceString("res_msg_tip", ctx));
        assertEquals(ctx.getString(R.string.res_msg_tip), StringUtil.getResourceString("res_msg_tip", ctx));
        assertEquals(R.drawable.exmobi, StringUtil.getResourceDrawable("exmobi", ctx));
        // An unknown name yields the empty string for text but 0 for a drawable, so callers must
        // test each result in its own way.
        assertEquals("", StringUtil.getResourceString("no_such_name", ctx));
        assertEquals(0, StringUtil.getResourceDrawable("no_such_name", ctx));
    }

    @Test
    public void filterStripsSpecialCharacters() {
        assertEquals("abc", StringUtil.StringFilter(" a/b#c\t "));
    }
}
