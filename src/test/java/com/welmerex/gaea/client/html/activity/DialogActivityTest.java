/*
 * Checks the page menu dialog. entry() builds menu items, with optional submenus, and they are
 * passed to DialogActivity through ParamStack together with the current page. tap() checks a row's
 * text, clicks it and expects the dialog to finish. A top entry opens its submenu, and a script
 * entry runs on the page and starts the directory screen.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.gaea.client.html.view.MenuBarView.MainMenuData;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class DialogActivityTest extends AppTestBase {

    /**
     * subMenuDatas stays unset when no submenu is given.
     */
    static MainMenuData entry(String caption, String onclick, MainMenuData... sub) {
        MainMenuData m = new MainMenuData();
        m.caption_ = caption;
        m.onclick_ = onclick;
        if (sub.length > 0) {
            m.subMenuDatas = new ArrayList<MainMenuData>(java.util.Arrays.asList(sub));
        }
        return m;
    }

    /**
     * Renders the row, checks its text, clicks it and asserts that the dialog finishes after any
     * tap.
     */
    static ListView tap(DialogActivity menu, int row, String expect) {
        ListView list = (ListView) menu.findViewById(R.id.customlist);
        android.view.View v = list.getAdapter().getView(row, null, list);
        assertEquals(expect, texts(v));
        list.performItemClick(v, row, row);
        assertTrue(menu.isFinishing());
        return list;
    }

    @Test
    public void aPageMenuOpensItsSubmenuAndAnEntryRunsItsActionOnThePage() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        ArrayList<MainMenuData> menu = new ArrayList<MainMenuData>();
        menu.add(entry("更多", "", entry("通讯录", "script:JSFunctionUtils.startDirectory()")));
        // The menu list is pushed before the page, and DialogActivity reads both when it is
        // created.
        ParamStack.pushObj(menu); // what the page's menu bar hands over
        ParamStack.pushPage(Utils.getPageButAlertPage());
        DialogActivity top = Robolectric.buildActivity(DialogActivity.class).setup().get();
        tap(top, 0, "更多\n");
        // The activity started by the first tap is the submenu dialog, which gets the same tap
        // check.
        tap((DialogActivity) next(top), 0, "通讯录\n");
        // The script action runs on the page, so the new activity is started from the main screen
        // and not from the dialog.
        assertEquals("com.wellavan.lightapp.directory.DirectoryActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
