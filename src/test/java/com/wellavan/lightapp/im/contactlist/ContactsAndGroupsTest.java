/*
 * Robolectric tests of the IM contact list, the department tree and the group screens, run as
 * ZHANGSAN after the chat service is reset. fromAddMenu logs in, opens the IM tab and picks 单聊 or
 * 群聊 from the "+" popup, which leads to the contact list or the group picker. The tests then click
 * rows found by their text, answer AlertDialog screens and hand results back by hand. Some tests
 * first add the user and employee 孙八 to the test server's state, which raises the picker's row
 * count from 6 to 7. Group tests check the owner and member counts in EMGroupManager, renaming,
 * removing and dissolving; they also check that people without IM and oneself cannot be picked,
 * and that ticking a department skips them and existing members. One test checks that deleting a
 * conversation also removes that user's rows from new_friends_msgs.
 */
package com.wellavan.lightapp.im.contactlist;

import static com.wellavan.lightapp.im.activity.ImTestSupport.LISI;
import static com.wellavan.lightapp.im.activity.ImTestSupport.ZHANGSAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.im.activity.AlertDialog;
import com.wellavan.lightapp.im.activity.ChatActivity;
import com.wellavan.lightapp.im.activity.GroupDetailsActivity;
import com.wellavan.lightapp.im.activity.ImTestSupport;
import com.wellavan.lightapp.im.db.DbOpenHelper;
import com.wellavan.lightapp.im.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class ContactsAndGroupsTest extends AppTestBase {

    /**
     * Runs before each test; because resetChatService also clears groups, the member and group
     * counts asserted below start from nothing.
     */
    @Before
    public void emptyChatService() throws Exception {
        ImTestSupport.resetChatService();
    }

    /** Logs in (IM too), opens the IM tab and picks an entry of its "+" menu (0 单聊, 1 群聊). */
    static Activity fromAddMenu(int item) throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        // The IM login ends after the main screen is up, and the "+" popup is used only once the
        // conversation list shows, so both waits must come first.
        waitFor(() -> ZHANGSAN.equals(EMChatManager.getInstance().getCurrentUser()));
        main.findViewById(R.id.id_menu_item1).performClick();
        waitFor(() -> main.findViewById(R.id.list).getVisibility() == View.VISIBLE);   // the tab's download is over
        main.findViewById(R.id.main_top_add).performClick();
        // lv_group is a private field of LoginMainActivity, read by reflection because the popup's
        // list is not reachable through a view id here.
        Field f = LoginMainActivity.class.getDeclaredField("lv_group");
        f.setAccessible(true);
        ListView popup = (ListView) f.get(main);
        // The row at index item is built and clicked with that index as position and id; the
        // activity this choice starts is returned.
        popup.performItemClick(popup.getAdapter().getView(item, null, popup), item, item);
        return next(main);
    }

    /**
     * Clicks the first row whose text contains text, then idles the main looper so whatever the
     * click posted has run before the caller looks again. It fails with the text when no row
     * matches.
     */
    static void click(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (texts(row).contains(text)) {
                lv.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Returns the matching row built anew from the adapter, without clicking it, so the row
     * reflects the adapter's state at the time of the call.
     */
    static View row(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text);
    }

    /** Answers an AlertDialog screen the activity started: types the text (if any) and confirms. */
    static void answerDialog(Activity from, String text) throws Exception {
        // Peeking leaves the intent queued for next(from); the same intent is then used to deliver
        // the dialog's result to from.
        Intent ask = shadowOf(from).peekNextStartedActivity();
        AlertDialog dialog = next(from);
        // A null text confirms without typing, as the dissolve confirmation does.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.edit)).setText(text);
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(from).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void contactsListShowImStatusSearchAndStartAChat() throws Exception {
        // The contact list loads in the background; once its six rows show, 王五's row must show the
        // no-IM icon and 李四's must not.
        ContactListActivity contacts = (ContactListActivity) fromAddMenu(0);
        ListView lv = (ListView) contacts.findViewById(R.id.im_contactlist_lv);
        waitFor(() -> lv.getAdapter().getCount() == 6);
        assertEquals(View.VISIBLE, row(lv, "王五").findViewById(R.id.im_contactlist_listview_iv_noim).getVisibility());
        assertEquals(View.GONE, row(lv, "李四").findViewById(R.id.im_contactlist_listview_iv_noim).getVisibility());
        ((EditText) contacts.findViewById(R.id.query)).setText("lis");
        // Filtering takes effect at once: the count must be 3 right after setText, with no wait.
        assertEquals(3, lv.getAdapter().getCount());

        click(lv, "李四");
        ContactPersonnelDetailsActivity details = next(contacts);
        assertTrue(texts(details.getWindow().getDecorView()).contains("13800000002"));
        details.findViewById(R.id.im_contact_personneldatails_btn).performClick();
        ChatActivity chat = next(details);
        assertEquals(LISI, chat.getIntent().getStringExtra("toChatUsername"));

        // The position bar opens the department view of the same contacts, where a click on a
        // person opens their details with the position shown.
        contacts.findViewById(R.id.im_contactlist_rl_position).performClick();
        ContactListSelectByDepartmentActivity byDep = next(contacts);
        ListView tree = (ListView) byDep.findViewById(R.id.im_contactlist_im_selectbudepartment_lv);
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
        // The tree may show 总经办 unopened; it is clicked first only when 市场部 is not yet listed, so
        // the test works either way.
        if (!texts(tree).contains("市场部")) {
            click(tree, "总经办");
        }
        click(tree, "市场部");
        click(tree, "李四");
        details = next(byDep);
        assertTrue(texts(details.getWindow().getDecorView()).contains("员工"));   // the position
    }

    /** A grid cell as the grid fills it (the adapter fills the cell whose turn it is). */
    static View cell(BaseAdapter adapter, int position, Activity a) {
        // Adds position placeholder children so that the parent's child count equals position when
        // getView is called.
        LinearLayout parent = new LinearLayout(a);
        for (int i = 0; i < position; i++) {
            parent.addView(new View(a));
        }
        return adapter.getView(position, null, parent);
    }

    @Test
    public void groupIsCreatedFromPicksThenRenamedShrunkAndDissolved() throws Exception {
        // 孙八 is added as a user with a login and as an employee in department 12, so the picker
        // shows seven rows instead of six.
        server.state.users.add(new JSONObject("{\"id\":\"10000005\",\"tenant\":\"demo\",\"code\":\"sunba\",\"password\":\"1\",\"enabled\":true}"));
        server.state.employees.add(new JSONObject("{\"id\":\"10000005\",\"name\":\"孙八\",\"code\":\"sb sunba\",\"mobile\":\"13800000005\","
                + "\"tel\":\"\",\"sex\":\"男\",\"deptId\":\"12\",\"superiorId\":\"0\",\"job\":\"专员\",\"position\":\"员工\",\"email\":\"\"}"));
        GroupPickContactsListActivity pick = (GroupPickContactsListActivity) fromAddMenu(1);
        ListView lv = (ListView) pick.findViewById(R.id.im_contactlist_grouppickcontactslist_lv);
        waitFor(() -> lv.getAdapter().getCount() == 7);
        click(lv, "李四");
        click(lv, "孙八");
        TextView ok = (TextView) pick.findViewById(R.id.im_contactlist_grouppickcontactslist_btn_select);
        // The select button counts the people picked, here 李四 and 孙八.
        assertEquals("确定(2)", ok.getText().toString());
        ok.performClick();
        // Confirming starts an AlertDialog for the group name; answering it creates the group and
        // opens its chat, whose intent carries groupId.
        answerDialog(pick, "项目组");
        ChatActivity chat = next(pick);
        String groupId = chat.getIntent().getStringExtra("groupId");
        EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
        assertEquals(ZHANGSAN, group.getOwner());
        // The creator owns the group and counts as a member, so two picks give three members.
        assertEquals(3, group.getMembers().size());

        chat.findViewById(R.id.container_to_group).performClick();
        GroupDetailsActivity details = next(chat);
        assertEquals("项目组", ((TextView) details.findViewById(R.id.group_name)).getText().toString());
        details.findViewById(R.id.group_details_changegroupname).performClick();
        answerDialog(details, "新项目组");
        waitFor(() -> "新项目组".equals(group.getGroupName()));

        BaseAdapter grid = (BaseAdapter) ((android.widget.GridView) details.findViewById(R.id.gridview)).getAdapter();
        // The last grid cell holds the remove button; the cell is built through cell() so the
        // adapter fills it before the click.
        cell(grid, grid.getCount() - 1, details).findViewById(R.id.im_grid_iv).performClick();   // "−": delete mode
        // The bound getCount() - 2 leaves out the last two cells, the add and remove buttons; only
        // 孙八's delete badge is clicked.
        for (int i = 0; i < grid.getCount() - 2; i++) {
            View c = cell(grid, i, details);
            if (texts(c).contains("孙八")) {
                c.findViewById(R.id.badge_delete).performClick();
            }
        }
        // The removal changes the grid's list on a worker thread before it posts the refresh: let
        // the main looper run only once both happened, or a frame in between draws a stale grid.
        while (group.getMembers().size() != 2) {
            // Has no timeout: if the member count never reaches 2, the test hangs here instead of
            // failing.
            Thread.sleep(10);
        }
        Thread.sleep(100);
        // (2) is the size shown once 孙八 has left: the owner and 李四.
        waitFor(() -> "(2)".equals(((TextView) details.findViewById(R.id.group_size)).getText().toString()));

        // Called directly with a null view; it starts a confirmation AlertDialog, which is
        // answered without text.
        details.exitDeleteGroup(null);
        answerDialog(details, null);
        waitFor(() -> details.isFinishing());
        // Dissolving removes the group from the service and finishes the screen without a result
        // intent.
        assertNull(EMGroupManager.getInstance().getGroup(groupId));
        assertNull(shadowOf(details).getResultIntent());
    }

    @Test
    public void pickerRefusesPeopleWithoutImAndOneselfAndMembersCannotRemoveOthers() throws Exception {
        // lisi, on his phone, makes a group with zhangsan
        EMChatManager.getInstance().login(LISI, CommonUtils.md5(LISI), new EMCallBack() {
            public void onSuccess() {}
            public void onProgress(int p, String s) {}
            public void onError(int c, String m) {}
        });
        String groupId = EMGroupManager.getInstance().createPrivateGroup("李四的群", "", new String[] {ZHANGSAN}, true).getGroupId();
        EMChatManager.getInstance().logout();

        GroupPickContactsListActivity pick = (GroupPickContactsListActivity) fromAddMenu(1);
        ListView lv = (ListView) pick.findViewById(R.id.im_contactlist_grouppickcontactslist_lv);
        // Six rows, because 孙八 is not added in this test.
        waitFor(() -> lv.getAdapter().getCount() == 6);
        click(lv, "王五");
        // 王五 has no IM, so clicking his row starts an alert with the no-IM text instead of picking
        // him.
        assertEquals(pick.getString(R.string.im_noim_tip), shadowOf(pick).getNextStartedActivity().getStringExtra("msg"));
        click(lv, "张三");
        // Picking oneself is refused the same way. With nothing picked, the select bar must stay
        // hidden.
        assertEquals("不能添加自己 !", shadowOf(pick).getNextStartedActivity().getStringExtra("msg"));
        assertEquals(View.GONE, pick.findViewById(R.id.im_contactlist_grouppickcontactslist_ll_select).getVisibility());

        // zhangsan is told of the invitation (a notice in the group chat); in the group he is a plain member
        waitFor(() -> EMChatManager.getInstance().getAllConversations().containsKey(groupId));
        assertTrue(((com.easemob.chat.TextMessageBody) EMChatManager.getInstance()
                .getConversation(groupId).getLastMessage().getBody()).getMessage().endsWith("邀请你加入了李四的群"));
        // Two members: LISI, who made the group, and ZHANGSAN.
        assertEquals(2, EMGroupManager.getInstance().getGroup(groupId).getMembers().size());
        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent(pick, GroupDetailsActivity.class).putExtra("groupId", groupId)).setup().get();
        BaseAdapter grid = (BaseAdapter) ((android.widget.GridView) details.findViewById(R.id.gridview)).getAdapter();
        // For ZHANGSAN, who does not own the group, the remove button's cell is invisible.
        assertEquals(View.INVISIBLE, cell(grid, grid.getCount() - 1, details).getVisibility());   // no "−"
        View member = cell(grid, 0, details);
        // After a long press the cell is built again, because the first view shows the adapter's
        // old state; its delete badge must not be visible.
        member.findViewById(R.id.im_grid_iv).performLongClick();
        member = cell(grid, 0, details);
        assertFalse(member.findViewById(R.id.badge_delete).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.group_details_changegroupname).performClick();
        // Renaming is refused with a toast, so no dialog is started.
        assertEquals("只有群主可以修改群名称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAConversationDropsItsStoredInvitations() throws Exception {
        // The message from LISI makes a conversation with him exist once ZHANGSAN logs in.
        ImTestSupport.sendAs(LISI, ZHANGSAN, "在吗");
        LoginMainActivity main = LoginTest.loginMain();
        waitFor(() -> ZHANGSAN.equals(EMChatManager.getInstance().getCurrentUser()));
        ContentValues row = new ContentValues();
        row.put("username", LISI);
        row.put("reason", "加好友");
        DbOpenHelper db = DbOpenHelper.getInstance(main);
        // A stored invitation row for LISI is written straight into new_friends_msgs in the IM
        // database; deleting the conversation must remove it.
        db.getWritableDatabase().insert("new_friends_msgs", null, row);
        main.findViewById(R.id.id_menu_item1).performClick();
        // Waits until the list shows and has more than one row before acting on position 0.
        waitFor(() -> main.findViewById(R.id.list).getVisibility() == View.VISIBLE
                && ((ListView) main.findViewById(R.id.list)).getAdapter().getCount() > 1);
        // Called directly with position 0 and a null menu, without performing the swipe.
        main.onMenuItemClick(0, null, 0);      // the swipe menu's 删除
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(LISI));
        // Counts the rows left for LISI; zero shows the delete reached this table.
        Cursor c = db.getReadableDatabase().rawQuery("select * from new_friends_msgs where username = ?", new String[] {LISI});
        assertEquals(0, c.getCount());
        c.close();
    }

    /** Ticks a row's box in the department tree (the row as the tree draws it). */
    static void tick(ListView tree, String text) {
        // Clicks the row's checkbox rather than the row, because a row click on a department opens
        // it, as click(tree, "市场部") does, while the box ticks it.
        row(tree, text).findViewById(R.id.im_grouppickcontactslistselectbydepartment_listview_cb).performClick();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void returnResult(Activity finished, Activity caller) {
        // Unlike ChatTest.returnTo, this neither checks that finished is finishing nor idles the
        // looper; the caller waits where it needs to.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void tickingADepartmentLeavesOutPeopleAlreadyInTheGroup() throws Exception {
        Activity pick = fromAddMenu(1);                   // logged in, offline data on the device
        // The group is made directly through the service with LISI as a member, without going
        // through the pick screen.
        EMGroup group = EMGroupManager.getInstance().createPrivateGroup("项目组", "", new String[] {LISI}, true);
        // exitingMembers carries the group's current members, so ticking a department skips them;
        // groupId names the group to invite into.
        Intent intent = new Intent(pick, GroupPickContactsListSelectByDepartmentActivity.class)
                .putStringArrayListExtra("exitingMembers", new java.util.ArrayList<String>(group.getMembers()))
                .putExtra("groupId", group.getGroupId());
        GroupPickContactsListSelectByDepartmentActivity byDep = Robolectric.buildActivity(
                GroupPickContactsListSelectByDepartmentActivity.class, intent).setup().get();
        ListView tree = (ListView) byDep.findViewById(R.id.im_grouppickcontactslistselectbydepartment_lv);
        waitFor(() -> tree.getAdapter() != null);
        tick(tree, "总经办");                             // 赵经理; not 李四 (a member), oneself or 王五 (no IM)
        TextView ok = (TextView) byDep.findViewById(R.id.im_topbar_tv_right);
        assertEquals("确定(1)", ok.getText().toString());
        // With a groupId given, confirming invites at once, with no name dialog, and the group's
        // conversation ends with the invite notice.
        ok.performClick();
        assertTrue(((com.easemob.chat.TextMessageBody) EMChatManager.getInstance()
                .getConversation(group.getGroupId()).getLastMessage().getBody()).getMessage().endsWith("邀请赵经理加入了项目组"));
    }

    @Test
    public void groupIsMadeAndJoinedByTickingPeopleInTheDepartmentTree() throws Exception {
        // Same 孙八 user and employee as in the rename test, so the picker again shows seven rows.
        server.state.users.add(new JSONObject("{\"id\":\"10000005\",\"tenant\":\"demo\",\"code\":\"sunba\",\"password\":\"1\",\"enabled\":true}"));
        server.state.employees.add(new JSONObject("{\"id\":\"10000005\",\"name\":\"孙八\",\"code\":\"sb sunba\",\"mobile\":\"13800000005\","
                + "\"tel\":\"\",\"sex\":\"男\",\"deptId\":\"12\",\"superiorId\":\"0\",\"job\":\"专员\",\"position\":\"员工\",\"email\":\"\"}"));
        GroupPickContactsListActivity pick = (GroupPickContactsListActivity) fromAddMenu(1);
        ListView lv = (ListView) pick.findViewById(R.id.im_contactlist_grouppickcontactslist_lv);
        waitFor(() -> lv.getAdapter().getCount() == 7);
        // The position bar opens the department tree for picking.
        pick.findViewById(R.id.im_contactlist_grouppickcontactslist_rl_position).performClick();
        GroupPickContactsListSelectByDepartmentActivity byDep = next(pick);
        ListView tree = (ListView) byDep.findViewById(R.id.im_grouppickcontactslistselectbydepartment_lv);
        waitFor(() -> tree.getAdapter() != null);
        // 赵经理 is ticked at top level, then 市场部 is opened by a row click and 李四 is ticked inside
        // it, giving the count of 2.
        tick(tree, "赵经理");
        click(tree, "市场部");
        tick(tree, "李四");
        TextView ok = (TextView) byDep.findViewById(R.id.im_topbar_tv_right);
        assertEquals("确定(2)", ok.getText().toString());
        ok.performClick();
        // Naming the group creates it and opens its chat; the members are the owner, 赵经理 and 李四,
        // three in all.
        answerDialog(byDep, "部门群");
        ChatActivity chat = next(byDep);
        EMGroup group = EMGroupManager.getInstance().getGroup(chat.getIntent().getStringExtra("groupId"));
        assertEquals("部门群", group.getGroupName());
        assertEquals(3, group.getMembers().size());

        // the owner invites more from the group's "+": members have no box, 王五 (no IM) cannot be ticked,
        // ticking 销售部 picks only 孙八 (not oneself, not 王五)
        chat.findViewById(R.id.container_to_group).performClick();
        GroupDetailsActivity details = next(chat);
        BaseAdapter grid = (BaseAdapter) ((android.widget.GridView) details.findViewById(R.id.gridview)).getAdapter();
        // The second-to-last cell is the add button, which opens the picker to invite more people.
        cell(grid, grid.getCount() - 2, details).findViewById(R.id.im_grid_iv).performClick();
        GroupPickContactsListActivity invite = next(details);
        invite.findViewById(R.id.im_contactlist_grouppickcontactslist_rl_position).performClick();
        GroupPickContactsListSelectByDepartmentActivity byDep2 = next(invite);
        ListView tree2 = (ListView) byDep2.findViewById(R.id.im_grouppickcontactslistselectbydepartment_lv);
        waitFor(() -> tree2.getAdapter() != null);
        // 赵经理 is already a member, so the icon view on his row must be visible.
        assertEquals(View.VISIBLE, row(tree2, "赵经理").findViewById(R.id.im_grouppickcontactslistselectbydepartment_listview_iv_shared).getVisibility());
        click(tree2, "销售部");
        tick(tree2, "王五");
        assertEquals(byDep2.getString(R.string.im_noim_tip), shadowOf(byDep2).getNextStartedActivity().getStringExtra("msg"));
        tick(tree2, "销售部");
        ok = (TextView) byDep2.findViewById(R.id.im_topbar_tv_right);
        assertEquals("确定(1)", ok.getText().toString());
        ok.performClick();
        // Results go back in order: from the tree to the invite picker, then from the picker to
        // group details, which sends the invite; the wait then expects four members.
        returnResult(byDep2, invite);
        returnResult(invite, details);
        waitFor(() -> group.getMembers().size() == 4);
        // The name takes the same form as ZHANGSAN and LISI, with 孙八's id 10000005 after 1001_.
        assertTrue(group.getMembers().contains("1001_10000005"));
    }
}
