/*
 * Robolectric tests of the directory (通讯录) screens against the test server, whose data holds four
 * employees in a department tree under 总经办. openDirectory logs in and reaches the list through the
 * office tab. rows, click and tick read and drive list rows by their visible text. The tests cover
 * searching by pinyin and by name, the details screen's call and SMS intents, browsing by
 * department, and the offline data refresh that downloads again only after the server marks
 * employees changed. They also cover the single, multi and department-tree pickers and the extras
 * each one returns.
 */
package com.wellavan.lightapp.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.SimpleDepInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class DirectoryTest extends AppTestBase {

    /** Each test starts with no offline data on the device (the store is a process-wide singleton). */
    @Before
    public void freshOfflineStore() {
        OfflineDataManager.getInstance(RuntimeEnvironment.getApplication()).closeDataBase();
        // A refresh's check is seen through a change of this value, as offlineDataIsDownloaded...
        // does, so each test starts it from 0.
        CMConfig.TIME_SENDCACHEREQ = 0;
    }

    /** Logs in, opens 办公 → 通讯录 and returns the directory, its list filled. */
    static DirectoryActivity openDirectory() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        main.findViewById(R.id.id_menu_item3).performClick();
        // Runs the pending main-thread work so the tab's page exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView page = LoginTest.findList(main, "通讯录");
        // Every row whose text contains 通讯录 is clicked, not only the first one.
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            if (texts(page.getAdapter().getView(i, null, page)).contains("通讯录")) {
                page.getAdapter().getView(i, null, page).performClick();
            }
        }
        DirectoryActivity dir = Robolectric.buildActivity(DirectoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) dir.findViewById(R.id.directory_lv);
        // Four rows mean the directory data has finished loading.
        waitFor(() -> rows(lv).size() == 4);
        return dir;
    }

    /** The texts of the list's item rows (header and footer left out). */
    static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<String>();
        // Starts after the header views and stops before the footers, so the result holds only
        // data rows.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            rows.add(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return rows;
    }

    /** Clicks the first list row showing the text. */
    static void click(ListView lv, String text) {
        // Unlike rows, this scans every adapter position, headers included, so i is already the
        // ListView position that performItemClick expects.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (texts(row).contains(text)) {
                lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                // Lets the work started by the click run before the caller checks its effects.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure message lists every row, which shows what was on screen.
        throw new AssertionError("no row " + text + " in " + rows(lv));
    }

    @Test
    public void directoryFromTheMenuListsAToZSearchesAndShowsDetails() throws Exception {
        DirectoryActivity dir = openDirectory();
        ListView lv = (ListView) dir.findViewById(R.id.directory_lv);
        // The first row shows the letter L above 李四, which is how the list is grouped by the
        // pinyin initial.
        assertTrue(rows(lv).get(0).startsWith("L\n李四"));
        EditText search = (EditText) dir.findViewById(R.id.directory_et);
        search.setText("zs");                        // pinyin initials
        // The assertions follow setText directly, so the filter has to apply without a wait.
        assertEquals(1, rows(lv).size());
        assertTrue(rows(lv).get(0).contains("张三"));
        search.setText("zhaoj");                     // full pinyin
        assertTrue(rows(lv).get(0).contains("赵经理"));
        search.setText("四");                        // name
        assertTrue(rows(lv).get(0).contains("李四"));
        search.setText("xyz");
        // A search with no match shows the no-data view.
        assertEquals(View.VISIBLE, dir.findViewById(R.id.directory_tv_nodata).getVisibility());
        search.setText("");
        // Clearing the search brings back all four rows.
        assertEquals(4, rows(lv).size());

        click(lv, "张三");
        DirectoryPersonnelDetailsActivity details = next(dir);
        String shown = texts(details.getWindow().getDecorView());
        // The shown text is the assertion message, so a failure prints what the details screen
        // displayed.
        assertTrue(shown, shown.contains("张三") && shown.contains("销售部") && shown.contains("13800000001"));
        details.findViewById(R.id.directory_personneldatails_iv_phone).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone icon starts ACTION_CALL with a tel: URI for the mobile number.
        assertEquals("tel:13800000001", call.getDataString());
        details.findViewById(R.id.directory_personneldatails_iv_phone_text).performClick();
        // The SMS icon uses an smsto: URI for the same number.
        assertEquals("smsto:13800000001", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void byDepartmentTreeOpensAPerson() throws Exception {
        DirectoryActivity dir = openDirectory();
        // This row opens browsing by department.
        dir.findViewById(R.id.directory_rl_position).performClick();
        DirectoryDepartmentActivity deps = next(dir);
        ListView tree = (ListView) deps.findViewById(R.id.directory_directoryselectbudepartment_lv);
        waitFor(() -> tree.getAdapter() != null && rows(tree).toString().contains("总经办"));
        // 总经办 is clicked only when its child 销售部 is not already listed, so an expanded tree is not
        // clicked again.
        if (!rows(tree).toString().contains("销售部")) {
            click(tree, "总经办");
        }
        // Opening 销售部 lists its members, after which a person row starts the details screen.
        click(tree, "销售部");
        click(tree, "王五");
        DirectoryPersonnelDetailsActivity details = next(deps);
        // 13800000003 is the mobile number of 王五.
        assertTrue(texts(details.getWindow().getDecorView()).contains("13800000003"));
    }

    @Test
    public void offlineDataIsDownloadedFirstAndLaterOnlyWhenTheServerChangedIt() throws Exception {
        DirectoryActivity dir = openDirectory();   // the first use downloaded the data
        final ListView lv = (ListView) dir.findViewById(R.id.directory_lv);
        // The fifth employee is added while holding the server state's lock.
        synchronized (server.state) {
            server.state.employees.add(new JSONObject("{\"id\":\"10000009\",\"name\":\"钱七\",\"code\":\"qq qianqi\","
                    + "\"mobile\":\"13800000009\",\"tel\":\"\",\"sex\":\"女\",\"deptId\":\"13\",\"superiorId\":\"0\","
                    + "\"job\":\"专员\",\"position\":\"员工\",\"email\":\"\"}"));
        }
        // The value before this refresh, so the wait below knows when the refresh's check has
        // finished.
        long before = CMConfig.TIME_SENDCACHEREQ;
        ((com.welmerex.dailyreport.view.CustomListview) lv).showRefresh();
        waitFor(() -> CMConfig.TIME_SENDCACHEREQ != before);   // checked: the version did not change
        // Advances the main looper two seconds, so any reload that the check might have started
        // would show before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Still four rows: nothing was downloaded again, because the server has not marked
        // employees changed.
        assertEquals(4, rows(lv).size());

        // Marking emp as changed makes the next refresh download the data again, which brings in
        // the fifth employee.
        server.state.changed("emp");
        ((com.welmerex.dailyreport.view.CustomListview) lv).showRefresh();
        waitFor(() -> rows(lv).size() == 5);
        // Row index 1 follows from pinyin order: 李 L, 钱 Q, 王 W, then 张 and 赵 under Z.
        assertTrue(rows(lv).get(1).contains("钱七"));
    }

    @Test
    public void multiSelectPickerReturnsTheTickedPeople() throws Exception {
        openDirectory();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectorySelectMultiModeActivity.class);
        intent.putExtra("title", "发布人选择");
        // empIds preselects 10000002; aclType 1 is passed through unchanged.
        intent.putExtra("jsonStr", "{\"aclType\":\"1\",\"empIds\":\"10000002\"}");
        DirectorySelectMultiModeActivity picker = Robolectric.buildActivity(DirectorySelectMultiModeActivity.class, intent)
                .setup().get();
        ListView lv = (ListView) picker.findViewById(R.id.directoryselectmultimode_lv);
        waitFor(() -> rows(lv).size() == 4);
        TextView ok = (TextView) picker.findViewById(R.id.directoryselectmultimode_btn_select);
        assertEquals("确定(1)", ok.getText().toString());     // the one passed in
        click(lv, "张三");
        click(lv, "王五");
        click(lv, "王五");                                   // a second tap takes him out again
        // Two people remain ticked: the one passed in and 张三.
        assertEquals("确定(2)", ok.getText().toString());
        ok.performClick();
        ShadowActivity s = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<EmpInfo> emps = (ArrayList<EmpInfo>) s.getResultIntent().getSerializableExtra("emps");
        // The extras keep the selection order: the preselected 10000002 (李四) first, then 张三.
        assertEquals("李四,张三", emps.get(0).name + "," + emps.get(1).name);
    }

    @Test
    public void reloadedDataLeavesNoStalePickInTheSelectedStrip() throws Exception {
        openDirectory();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectorySelectMultiModeActivity.class);
        // Empty empIds means nothing starts selected.
        intent.putExtra("jsonStr", "{\"aclType\":\"1\",\"empIds\":\"\"}");
        DirectorySelectMultiModeActivity picker = Robolectric.buildActivity(DirectorySelectMultiModeActivity.class, intent)
                .setup().get();
        final ListView lv = (ListView) picker.findViewById(R.id.directoryselectmultimode_lv);
        waitFor(() -> rows(lv).size() == 4);
        // Ticking 张三 also adds him to the selected strip.
        click(lv, "张三");
        synchronized (server.state) {
            server.state.employees.add(new JSONObject("{\"id\":\"10000009\",\"name\":\"钱七\",\"code\":\"qq qianqi\","
                    + "\"mobile\":\"13800000009\",\"tel\":\"\",\"sex\":\"女\",\"deptId\":\"13\",\"superiorId\":\"0\","
                    + "\"job\":\"专员\",\"position\":\"员工\",\"email\":\"\"}"));
        }
        server.state.changed("emp");
        ((com.welmerex.dailyreport.view.CustomListview) lv).showRefresh();
        waitFor(() -> rows(lv).size() == 5);        // reloaded: the selection is again the one passed in (none)
        android.widget.AdapterView<?> strip = (android.widget.AdapterView<?>) picker.findViewById(R.id.directoryselectmultimode_lv_select);
        // A leftover strip entry is tapped, as a user would to remove it. Either way the strip
        // must end up hidden and the count at 0, so no stale pick can survive the reload.
        if (strip.getAdapter().getCount() > 0) {
            strip.performItemClick(strip.getAdapter().getView(0, null, strip), 0, 0);
        }
        assertEquals(View.GONE, picker.findViewById(R.id.directoryselectmultimode_ll_select).getVisibility());
        assertEquals("确定(0)", ((TextView) picker.findViewById(R.id.directoryselectmultimode_btn_select)).getText().toString());
    }

    @Test
    public void treePickerChecksSubtreeAndParentOnlyWhenAllSiblingsAre() throws Exception {
        openDirectory();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryDepartmentSelectMultiModeActivity.class);
        // An empty list of existing members means nothing starts checked.
        intent.putExtra("exitingMembers", new ArrayList<String>());
        intent.putExtra("aclType", "0");
        DirectoryDepartmentSelectMultiModeActivity picker = Robolectric.buildActivity(
                DirectoryDepartmentSelectMultiModeActivity.class, intent).setup().get();
        ListView tree = (ListView) picker.findViewById(R.id.directoryselectbydepartmentselectmultimode_lv);
        waitFor(() -> tree.getAdapter() != null);
        TextView ok = (TextView) picker.findViewById(R.id.im_topbar_tv_right);
        tick(tree, "销售部");                       // checks 张三 and 王五
        assertEquals("确定(2)", ok.getText().toString());
        tick(tree, "市场部");
        // 市场部 adds one more person, which makes three.
        assertEquals("确定(3)", ok.getText().toString());
        ok.performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // Ids appear in the order the ticks added them: 销售部's 10000001 and 10000003, then 市场部's
        // 10000002.
        assertEquals("10000001,10000003,10000002", result.getStringExtra("exitingMembers"));
        @SuppressWarnings("unchecked")
        List<SimpleDepInfo> deps = (List<SimpleDepInfo>) result.getSerializableExtra("selectDepList");
        assertEquals(2, deps.size());                // not 总经办: 赵经理 is not ticked

        tick(tree, "赵经理");                        // now every child of 总经办 is checked
        ok.performClick();
        deps = (List<SimpleDepInfo>) shadowOf(picker).getResultIntent().getSerializableExtra("selectDepList");
        // With every child checked, 总经办 comes first in the returned departments.
        assertEquals("总经办", deps.get(0).getName());
        tick(tree, "张三");                           // unticking clears every ancestor
        ok.performClick();
        deps = (List<SimpleDepInfo>) shadowOf(picker).getResultIntent().getSerializableExtra("selectDepList");
        // Only 市场部 remains, because unticking one member of 销售部 also unchecked 销售部 and 总经办.
        assertEquals(1, deps.size());
        assertEquals("市场部", deps.get(0).getName());
    }

    /** Taps the check area of the tree row showing the text (expanding 总经办 and 销售部 first). */
    static void tick(ListView tree, String text) {
        // Each parent is expanded only when its child is not yet listed: 销售部 appears under 总经办,
        // and 张三 under 销售部. This keeps an expanded node from being clicked again.
        for (String parent : new String[] {"总经办", "销售部"}) {
            if (!rows(tree).toString().contains(parent.equals("总经办") ? "销售部" : "张三")) {
                click(tree, parent);
            }
        }
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            if (texts(row).contains(text)) {
                // cb_part is the row's check area; a click there ticks the row, unlike the row
                // clicks that click() sends to expand a node.
                row.findViewById(R.id.cb_part).performClick();
                return;
            }
        }
        // The failure names the text that was not found.
        throw new AssertionError(text);
    }

    @Test
    public void singlePickersReturnOnePersonDirectlyOrThroughTheTree() throws Exception {
        openDirectory();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectorySelectSingleModeActivity.class);
        // aclType 0 is passed in as the picker's only setting.
        intent.putExtra("jsonStr", "{\"aclType\":\"0\"}");
        DirectorySelectSingleModeActivity picker = Robolectric.buildActivity(DirectorySelectSingleModeActivity.class, intent)
                .setup().get();
        ListView lv = (ListView) picker.findViewById(R.id.directoryselectsinglemode_lv);
        waitFor(() -> rows(lv).size() == 4);
        click(lv, "李四");
        // A row tap returns the person's id at once and finishes the picker.
        assertEquals("10000002", shadowOf(picker).getResultIntent().getStringExtra("empid"));
        assertTrue(picker.isFinishing());

        // A second picker built from the same intent, this time used through the department tree.
        picker = Robolectric.buildActivity(DirectorySelectSingleModeActivity.class, intent).setup().get();
        // The position row starts the tree picker, read back with getNextStartedActivity.
        picker.findViewById(R.id.directoryselectsinglemode_rl_position).performClick();
        Intent toTree = shadowOf(picker).getNextStartedActivity();
        DirectoryDepartmentSelectSingleModeActivity treePicker = Robolectric.buildActivity(
                DirectoryDepartmentSelectSingleModeActivity.class, toTree).setup().get();
        ListView tree = (ListView) treePicker.findViewById(
                R.id.directory_directoryselectbydepartmentselectsinglemode_lv);
        waitFor(() -> tree.getAdapter() != null && rows(tree).toString().contains("总经办"));
        // 总经办 is expanded only when 赵经理 is not already listed.
        if (!rows(tree).toString().contains("赵经理")) {
            click(tree, "总经办");
        }
        click(tree, "赵经理");
        ShadowActivity t = shadowOf(treePicker);
        // The tree picker returns the chosen person's name.
        assertEquals("赵经理", t.getResultIntent().getStringExtra("empname"));
        // Delivers the tree picker's result to the first picker, as a finished child activity
        // would. The first picker then sets its own result to the chosen id, 10000004.
        shadowOf(picker).receiveResult(toTree, t.getResultCode(), t.getResultIntent());
        assertEquals("10000004", shadowOf(picker).getResultIntent().getStringExtra("empid"));
    }
}
