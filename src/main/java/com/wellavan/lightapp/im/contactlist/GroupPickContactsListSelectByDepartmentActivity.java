/*
 * Shows a tree of departments and employees loaded from the offline database, lets the user tick
 * people, and then opens a one-to-one chat, creates a new public group or adds members to an
 * existing group. onCreate reads the intent extras and builds the handler, and initView starts
 * GetDataThread, which builds the tree with getData and posts a message that makes the handler
 * attach the adapter to the list. The top-bar right button reads the ticked nodes; creating a
 * group goes through a name dialog, then onActivityResult, then creatNewGroup, then ChatActivity,
 * whose RESULT_OK closes this screen. The title button and list view are static fields, so
 * onDestroy clears them only when they still belong to this instance.
 */
package com.wellavan.lightapp.im.contactlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.activity.AlertDialog;
import com.wellavan.lightapp.im.activity.ChatActivity;
import com.wellavan.lightapp.im.contactlist.model.GroupPickContactListSelectByDepartmentListAdapter;
import com.wellavan.lightapp.im.domain.IMConfig;
import com.wellavan.lightapp.im.utils.IMIdToRealInfo;
import com.wellavan.lightapp.kehu.share.model.DepInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 邀请群成员
 */
public class GroupPickContactsListSelectByDepartmentActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Request code for the group-name dialog; onActivityResult uses it to tell that result apart
     * from the ChatActivity request code.
     */
    private static final int REQUEST_CODE_CREATEGROUP = 0;
    private ImageView im_topbar_iv_left;
    /**
     * Static, so other code can reach it; initView hides it and onDestroy nulls it only when its
     * context is this activity, leaving a newer instance's view alone.
     */
    public static TextView im_topbar_tv_right;
    private TextView im_topbar_tv_center;
    /**
     * Static list view; the handler checks its context before attaching an adapter, so a message
     * meant for one instance never fills another instance's list.
     */
    public static ListView im_grouppickcontactslistselectbydepartment_lv;
    private GroupPickContactListSelectByDepartmentListAdapter adapter;
    /**
     * Assigned on the background thread in GetDataThread before the OK message is sent, and read
     * by the handler on the main thread.
     */
    private List<DepInfo> rootDepInfo;
    private Handler handler;
    /**
     * GetDataThread sends WRONG when getData returns null; the handler handles only OK, so WRONG
     * reaches the default branch.
     */
    private static final int SEARCH_MESSAGE_RESULT_WRONG = 0;
    private static final int SEARCH_MESSAGE_RESULT_OK = 1;
    private CustomDialog progressDialog;
    /**
     * Member ids in "tenant_user" form; the adapter receives them, and getToBeAddMembers drops any
     * selected person already listed here.
     */
    private ArrayList<String> exitingMembers;
    protected boolean isCreatingNewGroup = false;
    private String groupId;
    private EMGroup group;
    /**
     * Selected names joined with "、"; it is a field shared by onClick and creatNewGroup, and each
     * loop resets it at index 0.
     */
    private String groupMembersName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.im_activity_grouppickcontactslistselectbydepartment);
        Intent intent = getIntent();
        exitingMembers = intent.getStringArrayListExtra("exitingMembers");
        // The field's own value is the default, so a missing extra leaves it false.
        isCreatingNewGroup = intent.getBooleanExtra("isCreatingNewGroup", isCreatingNewGroup);
        groupId = intent.getStringExtra("groupId");
        // The existing group is looked up only when adding members; it may come back null, which
        // onClick checks before sending the invitation notice.
        if (!isCreatingNewGroup)
        {
        	group =  EMGroupManager.getInstance().getGroup(groupId);
        }
        // The handler must exist before initView, because initView hands it to GetDataThread.
        initHandler();
        initView();
    }

    private void initHandler()
    {
        // Created on the main thread in onCreate, so handleMessage runs on the UI thread and can
        // touch views.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case SEARCH_MESSAGE_RESULT_OK:
                        // Skips the update if onDestroy has nulled the static list or another
                        // instance has replaced it.
                        if (im_grouppickcontactslistselectbydepartment_lv == null
                                || im_grouppickcontactslistselectbydepartment_lv.getContext() != GroupPickContactsListSelectByDepartmentActivity.this)
                        {
                            break;
                        }
                        adapter = new GroupPickContactListSelectByDepartmentListAdapter(
                                GroupPickContactsListSelectByDepartmentActivity.this, rootDepInfo, exitingMembers);
                        // Nodes show checkboxes, use the open and close drawables as expand icons,
                        // and start at expand level 1.
                        adapter.setCheckBox(true);
                        adapter.setExpandedCollapsedIcon(R.drawable.share_shareselectbydepartment_listview_iv_open,
                                R.drawable.share_shareselectbydepartment_listview_iv_close);
                        adapter.setExpandLevel(1);
                        im_grouppickcontactslistselectbydepartment_lv.setAdapter(adapter);
                        // The loading dialog is dismissed only on the OK path.
                        dismissProgressDialog();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initView()
    {

        im_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
        im_topbar_iv_left.setOnClickListener(this);

        im_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
        im_topbar_tv_right = (TextView) findViewById(R.id.im_topbar_tv_right);
        im_topbar_tv_right.setVisibility(View.GONE);
        im_topbar_tv_right.setOnClickListener(this);

        im_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_selectbyposition));

        im_grouppickcontactslistselectbydepartment_lv = (ListView) findViewById(R.id.im_grouppickcontactslistselectbydepartment_lv);

        im_grouppickcontactslistselectbydepartment_lv.setOnItemClickListener(this);
        // The thread starts before the dialog is shown, but its message cannot be handled until
        // this main-thread call returns, so dismissProgressDialog always finds the dialog showing.
        new GetDataThread(handler).start();
        showProgressDialog();
    }

    /**
     * Builds the selection tree at most five levels deep. The synthetic root supplies only
     * departments; at each lower level employees are queried before subdepartments, so they come
     * first among a node's children. For example, if root has department A, and A holds employee
     * e1 and subdepartment A1, then A gets children [e1, A1], each with parent A.
     */
    private List<DepInfo> getData()
    {
        DepInfo root = new DepInfo();
        // Synthetic root whose id "-1" is passed to queryDepByParent to fetch the top-level
        // departments; it is not itself returned.
        root.setId("-1");
        List<DepInfo> list1 = new ArrayList<DepInfo>();
        List<DepInfo> list2 = new ArrayList<DepInfo>();
        List<DepInfo> list3 = new ArrayList<DepInfo>();
        List<DepInfo> list4 = new ArrayList<DepInfo>();
        List<DepInfo> list5 = new ArrayList<DepInfo>();
        list1 = OfflineDataManager.getInstance(this).queryDepByParent(root);

        // 逐层构建部门和人员树，最多五层
        for (int i = 0; i < list1.size(); i++)
        {
            list1.get(i).setCheckBox(true);
            // Top-level nodes get a null parent, so they act as the roots of the tree.
            list1.get(i).setParent(null);
            // The working lists are reused, so they are cleared each pass; the child nodes are
            // already attached to their parent, so clearing loses nothing.
            list2.clear();
            list2.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(list1.get(i)));
            list2.addAll(OfflineDataManager.getInstance(this).queryDepByParent(list1.get(i)));

            // 加入list 1的子结点
            for (int j = 0; j < list2.size(); j++)
            {
                list2.get(j).setCheckBox(true);
                // 给当前结点的父节点附值
                list2.get(j).setParent(list1.get(i));
                list1.get(i).add(list2.get(j));

                list3.clear();
                list3.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(list2.get(j)));
                list3.addAll(OfflineDataManager.getInstance(this).queryDepByParent(list2.get(j)));

                for (int k = 0; k < list3.size(); k++)
                {
                    list3.get(k).setCheckBox(true);
                    list3.get(k).setParent(list2.get(j));
                    list2.get(j).add(list3.get(k));


                    list4.clear();
                    list4.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(list3.get(k)));
                    list4.addAll(OfflineDataManager.getInstance(this).queryDepByParent(list3.get(k)));

                    for (int l = 0; l < list4.size(); l++)
                    {
                        list4.get(l).setCheckBox(true);
                        list4.get(l).setParent(list3.get(k));
                        list3.get(k).add(list4.get(l));

                        list5.clear();
                        list5.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(list4.get(l)));
                        list5.addAll(OfflineDataManager.getInstance(this).queryDepByParent(list4.get(l)));

                        // Fifth-level nodes get a parent but no checkbox flag, and nothing below
                        // them is queried.
                        for (int m = 0; m < list5.size(); m++)
                        {
                            list5.get(m).setParent(list4.get(l));
                            list4.get(l).add(list5.get(m));
                        }
                    }
                }
            }
        }

        // Returns only the top-level departments; deeper nodes are reached through their parents'
        // children.
        return list1;

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.im_topbar_iv_left:
                back();
                break;
            case R.id.im_topbar_tv_right:
            	Intent intent;
                // Selected nodes can include departments, so only employees (isMan) are kept.
                List<DepInfo> selectDepInfos = ((GroupPickContactListSelectByDepartmentListAdapter) im_grouppickcontactslistselectbydepartment_lv.getAdapter()).getSeletedNodes();
                List<DepInfo> selectEmp = new ArrayList<DepInfo>();
                int i;
                for(i = 0; i < selectDepInfos.size(); i++)
                {
                	if(selectDepInfos.get(i).isMan())
                	{
                		selectEmp.add(selectDepInfos.get(i));
                	}
                }
                if (isCreatingNewGroup)
                {// 创建一个新的群
                	// Exactly one person opens a direct chat; any other count, including zero,
                	// asks for a group name instead.
                	if(selectEmp.size()==1)
                	{
                		intent = new Intent(this, ChatActivity.class);
                		String tenantId = CustomLoginGlobal.getGlobal().getLoginTenantId(this);
                		String userId = selectEmp.get(0).getId();
                		String userName = selectEmp.get(0).getName();
                		String pic_url = selectEmp.get(0).getPic_url();
                		// 只选了一个人时直接进入单聊页面
                		intent.putExtra("toChatUsername", tenantId + "_" + userId);
                		intent.putExtra("userId", userId);
                		intent.putExtra("userName", userName);
                		intent.putExtra("pic_url", pic_url);
                		// When ChatActivity returns RESULT_OK, onActivityResult passes it on and
                		// closes this screen.
                		startActivityForResult(intent, IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTSELECTBYDEPARTMENT_CHATACTIVITY);
                		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                	} else
                	{
                        // Dialog activity with a text field; its "edittext" result is read under
                        // REQUEST_CODE_CREATEGROUP.
                        intent = new Intent(this, AlertDialog.class);
                        intent.putExtra("cancel", true);
                        intent.putExtra("title", getResources().getString(R.string.im_group_name));
                        intent.putExtra("editTextShow", true);
                        startActivityForResult(intent, REQUEST_CODE_CREATEGROUP);
                	}
                    
                } else
                {// 只是增加成员
                	// Without a group no notice is sent, but the new-member result is still
                	// returned below.
                	if(group != null)
                	{
                		// The inviter's IM id is built as tenant_user for the logged-in user.
                		String inviter = CustomLoginGlobal.getGlobal().getLoginTenantId(this) + "_" 
                	    + CustomLoginGlobal.getGlobal().getLoginUserId(this);
                		String groupName = group.getGroupName();
                		String groupId = group.getGroupId();
                    	for(i = 0; i< selectEmp.size(); i++)
                    	{
                    		// The first name starts the string and later names are appended with
                    		// "、", so ["Li","Wang"] gives "Li、Wang".
                    		if(i == 0)
                    		{
                    			groupMembersName = selectEmp.get(i).getName();
                    		}else
                    		{
                    			groupMembersName = groupMembersName + "、" + selectEmp.get(i).getName();
                    		}
                    		
                    	}
                    	EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                        message.setChatType(EMMessage.ChatType.GroupChat);
                        // The notice text reads as the inviter's real name, then "邀请", the joined
                        // names, "加入了" and the group name.
                        String txt = IMIdToRealInfo.imIdToRealName(inviter, this) + "邀请" + groupMembersName
                				+ "加入了" + groupName;
                        TextMessageBody messageBody = new TextMessageBody(txt);
                        message.setMsgTime(new Date().getTime());
                        message.setFrom(inviter);
                        // The receipt is the group id, which addresses the message to the group
                        // chat.
                        message.setReceipt(groupId);
                        // Flags the message as a system notification (is_notification).
                        message.setAttribute("is_notification", true);// 是否为系统通知
                        message.addBody(messageBody);
                        
                        // A send failure is only printed; the caller still receives the member
                        // list and the screen closes.
                        try
    					{
    						EMChatManager.getInstance().sendMessage(message);
    					} catch (EaseMobException e)
    					{
    						e.printStackTrace();
    					}
                	}
                	
                    // Returns only people not already in exitingMembers, as a String array under
                    // "newmembers".
                    setResult(Activity.RESULT_OK,
                            new Intent().putExtra("newmembers", getToBeAddMembers(selectEmp).toArray(new String[0])));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops any queued data message so the handler does not run for a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Clears the static views only if they still point at this instance's views.
        if (im_topbar_tv_right != null && im_topbar_tv_right.getContext() == this)
        {
            im_topbar_tv_right = null;
        }
        if (im_grouppickcontactslistselectbydepartment_lv != null
                && im_grouppickcontactslistselectbydepartment_lv.getContext() == this)
        {
            im_grouppickcontactslistselectbydepartment_lv = null;
        }
    }

    private void back()
    {
        finish();
        // The transition is applied after finish so the close slides out to the right.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed()
    {
        // super finishes the activity; back() then sets the slide-out animation.
        super.onBackPressed();
        back();
    }

    /**
     * A row tap only expands or collapses that node; ticking is handled by the adapter's checkbox.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ((GroupPickContactListSelectByDepartmentListAdapter) parent.getAdapter()).ExpandOrCollapse(position);
    }

    /**
     * Runs getData off the main thread and reports success or failure to the given handler by
     * message code.
     */
    class GetDataThread extends Thread
    {
        private Handler handler;

        public GetDataThread(Handler handler)
        {
            this.handler = handler;
        }

        @Override
        public void run()
        {
            // The outer field is assigned before the message is sent, so the handler reads the
            // built tree.
            rootDepInfo = getData();
            if (rootDepInfo != null)
            {
                postOperationResult(true);
            } else
            {
                postOperationResult(false);
            }
        }

        private void postOperationResult(boolean succeed)
        {
            Message msg = new Message();
            if (succeed)
            {
                msg.what = SEARCH_MESSAGE_RESULT_OK;
            } else
            {
                msg.what = SEARCH_MESSAGE_RESULT_WRONG;
            }
            handler.sendMessage(msg);
        }
    }

    private void showProgressDialog()
    {
        progressDialog = new CustomDialog(this);
        progressDialog.setMessage("");
        progressDialog.show(false);
    }

    private void dismissProgressDialog()
    {
        // Guarded, so a call when no dialog is showing does nothing; the reference is cleared
        // after dismissal.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Turns employees into IM ids and drops those already in the group; with tenant "t1", selected
     * ids 5 and 7, and exitingMembers ["t1_5"], it returns ["t1_7"]. Duplicates within the
     * selection are kept.
     */
    private List<String> getToBeAddMembers(List<DepInfo> selectEmp)
    {
        List<String> members = new ArrayList<String>();
        String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(this);
        int length = selectEmp.size();
        for (int i = 0; i < length; i++)
        {
            String username = tenantid + "_" + selectEmp.get(i).getId();
            if (!exitingMembers.contains(username))
                members.add(username);
        }
        return members;
    }

    /**
     * Shows a blocking dialog, creates a public group on a worker thread, then on the UI thread
     * sends an invitation notice and opens the group chat; any failure shows a toast instead.
     */
    private void creatNewGroup(final List<DepInfo> selectEmp, final String name)
    {
        progressDialog = new CustomDialog(this);
        progressDialog.setMessage("正在创建群聊...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new Thread(new Runnable()
        {
            public void run()
            {
                // The group name comes from the dialog; the description is the empty st2.
                String st1 = name;
                final String st2 = "";
                final String[] members = getToBeAddMembers(selectEmp).toArray(new String[0]);
                try
                {
                    // 群描述为空
                    final EMGroup emGroup = EMGroupManager.getInstance().createPublicGroup(st1, st2, members, true);
                    // Names come from every selected employee, including any already in
                    // exitingMembers and left out of members.
                    for(int i = 0; i< selectEmp.size(); i++)
                	{
                		if(i == 0)
                		{
                			groupMembersName = selectEmp.get(i).getName();
                		}else
                		{
                			groupMembersName = groupMembersName + "、" + selectEmp.get(i).getName();
                		}
                		
                	}
                    final String groupId = emGroup.getGroupId();
                    final String groupOwner = emGroup.getOwner();
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // UI work happens in runOnUiThread because this callback is queued
                            // from the worker thread.
                            progressDialog.dismiss();
                            //在创建群聊后激发消息发送
                        	EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                            message.setChatType(EMMessage.ChatType.GroupChat);
                            // The group owner's real name is used as the inviter; unlike the
                            // add-member path, no sender is set on the message.
                            String txt = IMIdToRealInfo.imIdToRealName(groupOwner, GroupPickContactsListSelectByDepartmentActivity.this) + "邀请" + groupMembersName
                            					+ "加入了" + name;
                            TextMessageBody messageBody = new TextMessageBody(txt);
                            message.setMsgTime(new Date().getTime());
                            message.setReceipt(groupId);
                            message.setAttribute("is_notification", true);// 是否为系统通知
                            message.addBody(messageBody);
                            
                            try
        					{
        						EMChatManager.getInstance().sendMessage(message);
        					} catch (EaseMobException e)
        					{
        						e.printStackTrace();
        					}
                            
                            Intent intent = new Intent(GroupPickContactsListSelectByDepartmentActivity.this,
                                    ChatActivity.class);
                            // chatType 2 together with the groupId makes ChatActivity open the new
                            // group's chat.
                            intent.putExtra("chatType", 2);
                            intent.putExtra("groupId", emGroup.getGroupId());
                            startActivityForResult(intent, IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTSELECTBYDEPARTMENT_CHATACTIVITY);
                        }
                    });
                } catch (final Exception e)
                {
                    // Any exception from group creation ends here; the dialog is closed and the
                    // localized message is shown in a toast.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            progressDialog.dismiss();
                            Toast.makeText(GroupPickContactsListSelectByDepartmentActivity.this,
                                    "创建群组失败:" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK is handled; a cancelled name dialog or chat leaves this screen open with
        // its selection.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                //群聊名称输入框提交名称数据后
                case REQUEST_CODE_CREATEGROUP:
                    // The selection is read again from the adapter, because the dialog round trip
                    // does not carry it.
                    List<DepInfo> selectDepInfos = ((GroupPickContactListSelectByDepartmentListAdapter) im_grouppickcontactslistselectbydepartment_lv.getAdapter()).getSeletedNodes();
                    List<DepInfo> selectEmp = new ArrayList<DepInfo>();
                    for(int i = 0; i < selectDepInfos.size(); i++)
                    {
                        if(selectDepInfos.get(i).isMan())
                        {
                            selectEmp.add(selectDepInfos.get(i));
                        }
                    }
                    // The group name is the "edittext" extra returned by the dialog activity.
                    creatNewGroup(selectEmp, data.getStringExtra("edittext"));
                    break;
                case IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTSELECTBYDEPARTMENT_CHATACTIVITY:
                    // Passes ChatActivity's result code back to the caller and closes the picker.
                    setResult(resultCode);
                    finish();

                    break;
                default:
                    break;
            }
        }
    }

}
