/*
 * Shows one chat group's details screen: its name and member count, a grid of member avatars with
 * add and remove cells, and controls to leave, dissolve, clear history, rename, or block the
 * group's messages. onCreate reads the group id from the launching intent, fills the views from
 * the locally cached group, then calls updateGroup to refresh from the server on a worker thread.
 * Each destructive or editing action first opens a dialog activity for result, and
 * onActivityResult dispatches on the request code to a method that does the network call off the
 * UI thread. Those methods show the shared progress dialog before starting and dismiss it on the
 * UI thread when done. The current name and member count are kept in fields that back and
 * onBackPressed return to the caller.
 */
package com.wellavan.lightapp.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.contactlist.ContactPersonnelDetailsActivity;
import com.wellavan.lightapp.im.contactlist.GroupPickContactsListActivity;
import com.wellavan.lightapp.im.utils.IMAsyncImageLoader;
import com.wellavan.lightapp.im.utils.IMIdToRealInfo;
import com.wellavan.lightapp.im.widget.ExpandGridView;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;

import java.util.Date;
import java.util.List;

/**
 * 群组详情
 */
public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each value
	 * must stay distinct.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;
	private static final int REQUEST_CODE_EXIT = 1;
	private static final int REQUEST_CODE_EXIT_DELETE = 2;
	private static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 3;
	private final static int REQUEST_CODE_CHANGE_GROUP_NAME = 4;
	private static final String TAG = "GroupDetailsActivity";

	private ExpandGridView userGridview;
	private String groupId;
	private EMGroup group;
	private GridAdapter adapter;
	/**
	 * Intrinsic pixel size of the add-button drawable, captured once in onCreate.
	 */
	private int referenceWidth;
	private int referenceHeight;
	/**
	 * Shared by showProgressDialog and dismissProgressDialog; it is set to null after each
	 * dismissal, so the next show builds a fresh dialog.
	 */
	private CustomDialog progressDialog;
	private Button exitBtn;
	private Button deleteBtn;
	private RelativeLayout clearAllHistory;
	/**
	 * Cached group name, refreshed from group after each change and handed back to the caller by
	 * back and onBackPressed.
	 */
	private String  groupname;
	private RelativeLayout  group_details_changegroupname;
	private TextView  group_details_changegroupname_tv;
	/**
	 * Cached member count, refreshed together with groupname and returned to the caller as
	 * "groupSize".
	 */
	private int groupSize;
	private TextView group_name;
	private TextView group_size;
	/**
	 * Mirrors the group's message-block state after updateGroup; onClick flips it only when the
	 * block or unblock call succeeds.
	 */
	private boolean groupBlock;
	private ImageView iv_switch_block_groupmsg;
	/**
	 * Member ids returned by the contact picker under REQUEST_CODE_ADD_USER.
	 */
	String[] newmembers;
	/**
	 * Display names of newly added members, each followed by a separator, rebuilt by
	 * addMembersToGroup for the notice text.
	 */
	String groupMembersName = "";

	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy so other code can
	 * reach it only while it exists.
	 */
	public static GroupDetailsActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_group_details);
		instance = this;
		clearAllHistory = (RelativeLayout) findViewById(R.id.clear_all_history);
		userGridview = (ExpandGridView) findViewById(R.id.gridview);
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);
		iv_switch_block_groupmsg = (ImageView) this.findViewById(R.id.iv_switch_block_groupmsg);
		iv_switch_block_groupmsg.setOnClickListener(this);

		// 获取图片的宽高
		Drawable delDrawable =getResources().getDrawable(R.drawable.im_smiley_add_btn);
		// Intrinsic width and height come from the drawable itself, so they follow the density
		// bucket the resource was loaded from.
		referenceWidth = delDrawable.getIntrinsicWidth();
		referenceHeight = delDrawable.getIntrinsicHeight();
		// 获取传过来的groupid

		groupId = getIntent().getStringExtra("groupId");
		// Locally cached group; name, members and owner are read from this reference throughout
		// the screen.
		group = EMGroupManager.getInstance().getGroup(groupId);
		groupname = group.getGroupName();
		group_name = (TextView) findViewById(R.id.group_name);
		group_size = (TextView) findViewById(R.id.group_size);
		groupSize = group.getMembers().size();
		
		// The count appears in parentheses only when there are members, e.g. 5 members gives
		// "(5)"; with 0 only the name is shown.
		if(groupSize >0){
			group_name.setText(groupname);
			group_size.setText("("+groupSize+")");
		}else{
			group_name.setText(groupname);
		}


		group_details_changegroupname = (RelativeLayout) findViewById(R.id.group_details_changegroupname);
		group_details_changegroupname.setOnClickListener(this);
		group_details_changegroupname_tv = (TextView) findViewById(R.id.group_details_changegroupname_tv);
		group_details_changegroupname_tv.setText(group.getGroupName());
		
		// 群主为空时，隐藏退出和解散按钮
		if (group.getOwner() == null || "".equals(group.getOwner())) {
			exitBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);;
		}
		
		// 如果自己是群主，显示解散按钮
		if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
			exitBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
		}
		
		// The adapter is given the group's member list itself; getCount adds two cells to it for
		// the add and remove buttons.
		adapter = new GridAdapter(this, R.layout.im_grid,
				group.getMembers());
		userGridview.setAdapter(adapter);
		
		// Touching empty grid space leaves delete mode and redraws, which hides the badges and
		// brings back the add and remove cells.
		userGridview.setOnTouchBlankPositionListener(new ExpandGridView.OnTouchBlankPositionListener(){
			
			@Override
			public boolean onTouchBlankPosition() {
				if(adapter.isInDeleteMode){
				    adapter.isInDeleteMode = false;
				    adapter.notifyDataSetChanged();
				}
				// Returning true consumes the touch.
				return true;
			}});
		// Started only after the adapter and views exist, because its UI-thread callback updates
		// them.
		updateGroup();
		// Only opens a confirmation dialog; the history is cleared in onActivityResult after the
		// user confirms.
		clearAllHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupDetailsActivity.this,
					AlertDialog.class);
			    intent.putExtra("cancel", true);
				intent.putExtra("title", "清空会话记录提示");
				intent.putExtra("msg", "确定删除讨论组的会话记录吗？");
				
				startActivityForResult(intent, REQUEST_CODE_CLEAR_ALL_HISTORY);
			}
		});
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers an action; a cancelled dialog or picker returns some other code
		// and nothing happens.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER:// 添加群成员
				newmembers = new String[] {};
				// The picker returns the chosen ids under "newmembers"; the empty array assigned
				// just above is replaced right away.
				newmembers = data.getStringArrayExtra("newmembers");
				showProgressDialog("正在添加群成员...");
				addMembersToGroup(newmembers);
				break;
			case REQUEST_CODE_EXIT: // 退出群
				showProgressDialog("正在退出群聊...");
				exitGrop();
				break;
			case REQUEST_CODE_EXIT_DELETE: // 解散群
				showProgressDialog("正在解散群聊...");
				deleteGrop();
				break;
			case REQUEST_CODE_CLEAR_ALL_HISTORY:
				showProgressDialog("正在清空群消息...");
				clearGroupHistory();
				break;
			case REQUEST_CODE_CHANGE_GROUP_NAME:
				// The edit dialog returns the typed name under "edittext".
				final String edittext = data.getStringExtra("edittext");
				showProgressDialog("正在修改讨论组名称...");
				changeGroupName(edittext);
			default:
				break;
			}
		}
	}
	
	/**
	 * 点击退出群组按钮
	 * 
	 * @param view
	 */
	public void exitGroup(View view) {
		// Only asks for confirmation; the actual exit runs in exitGrop once onActivityResult sees
		// RESULT_OK for REQUEST_CODE_EXIT.
		Intent intent = new Intent(GroupDetailsActivity.this,
				AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("title", getResources().getString(R.string.im_exit_group_title));
		intent.putExtra("msg", getResources().getString(R.string.im_exit_group_hint));
		startActivityForResult(intent, REQUEST_CODE_EXIT);

	}

	/**
	 * 点击解散群组按钮
	 * 
	 * @param view
	 */
	public void exitDeleteGroup(View view) {
		// Asks for confirmation; dissolving runs in deleteGrop after RESULT_OK for
		// REQUEST_CODE_EXIT_DELETE.
		Intent intent = new Intent(GroupDetailsActivity.this,
				AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("title", getResources().getString(R.string.im_exit_group_title));
		intent.putExtra("msg", getResources().getString(R.string.im_dissolution_group_hint));
		startActivityForResult(intent, REQUEST_CODE_EXIT_DELETE);
	}
	
	/**
	 * 清空群聊天记录
	 */
	public void clearGroupHistory(){
	    // Runs on the UI thread and clears only the local conversation for this group id, then
	    // dismisses the dialog opened in onActivityResult.
	    EMChatManager.getInstance().clearConversation(group.getGroupId());
	    dismissProgressDialog();
	    Toast.makeText(this, "会话记录清除成功", Toast.LENGTH_SHORT).show();
	}
	
	public void changeGroupName(final String edittext){
		// changeGroupName on the group manager is called off the UI thread; all view updates are
		// posted back with runOnUiThread.
		new Thread(new Runnable() {
	        public void run() {
	            try {
		            EMGroupManager.getInstance().changeGroupName(groupId, edittext);
		            runOnUiThread(new Runnable() {
		                public void run() {
		                    dismissProgressDialog();
		                    // Name and count are re-read from group, while the rename row below
		                    // shows the typed text directly.
		                    groupname = group.getGroupName();
		    				groupSize = group.getMembers().size();
		    				group_name.setText(groupname);
		    				group_size.setText("("+groupSize+")");
		    				group_details_changegroupname_tv.setText(edittext);
		    				// Notifies the group of the rename through a CMD message with action
		    				// "ChageGroupName", addressed to the group id, with the owner set as
		    				// sender.
		    				EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		    				cmdMsg.setChatType(EMMessage.ChatType.GroupChat);// 如果是群聊，设置chattype,默认是单聊
		    				String action = "ChageGroupName";
		    				CmdMessageBody cmdBody = new CmdMessageBody(action);
		    				String toUsername = groupId;// 发送给本群
		    				cmdMsg.setMsgTime(new Date().getTime());
							cmdMsg.setFrom(group.getOwner());// 透传消息发送者为群主
							cmdMsg.setReceipt(toUsername);
									
		    				cmdMsg.setAttribute("groupId", groupId);
		    				// The notice text joins the owner's display name with groupname as
		    				// read from group above, not with edittext.
		    				cmdMsg.setAttribute("content", IMIdToRealInfo.imIdToRealName(group.getOwner(), GroupDetailsActivity.this) + "更改了群名称为："+ groupname);
		    				cmdMsg.addBody(cmdBody);
		    				// A send failure is only printed; the rename itself has already
		    				// succeeded and the screen stays updated.
		    				try {
		    					EMChatManager.getInstance().sendMessage(cmdMsg);// 发透传消息给群
		    				} catch (EaseMobException e1) {
		    					e1.printStackTrace();
		    				}
		                }
		            });
	            }catch(final Exception e){
	                runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressDialog();
                            // A failure message containing "only group owner" gets the owner-only
                            // toast; any other failure, including a null message, gets the network
                            // toast.
                            if(e.getMessage() != null && e.getMessage().contains("only group owner")){
                                Toast.makeText(getApplicationContext(), "只有群主可以修改群名称", Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(getApplicationContext(), "修改群组名称失败,请检查网络", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
	            }
	        }
	    }).start();
	}

	/**
	 * 点击退出群组按钮
	 */
	private void exitGrop(){
		new Thread(new Runnable() {
	        public void run() {
	            try {
		            // Blocking server call; on success the screen returns RESULT_OK and closes so
		            // the caller can react to leaving.
		            EMGroupManager.getInstance().exitFromGroup(groupId);
		            runOnUiThread(new Runnable() {
		                public void run() {
		                    dismissProgressDialog();
		                    setResult(RESULT_OK);
		                    finish();
		                }
		            });
	            }catch(Exception e){
	                runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), "退出群聊失败,请检查网络 ", Toast.LENGTH_LONG).show();
                        }
                    });
	            }
	        }
	    }).start();
	    
	}
	/**
	 * 点击解散群组按钮
	 */
	private void deleteGrop(){
		new Thread(new Runnable() {
	        public void run() {
	            try {
		            // Leaves and deletes the group on the server; success returns RESULT_OK and
		            // closes, failure keeps the screen open with a toast.
		            EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
		            runOnUiThread(new Runnable() {
		                public void run() {
		                    dismissProgressDialog();
		                    setResult(RESULT_OK);
		                    finish();
		                }
		            });
	            }catch(Exception e){
	                runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), "解散群聊失败,请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
	            }
	        }
	    }).start();
	    
	}
	
	/**
	 * 添加群成员
	 * @param newmembers
	 */
	 private void addMembersToGroup(final String[] newmembers) {
	        new Thread(new Runnable() {
	            public void run() {
	                try {
	                    // 创建者调用add方法
	                    if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
	                        EMGroupManager.getInstance().addUsersToGroup(groupId, newmembers);

	                    } else {
	                        // 一般成员调用invite方法
	                        EMGroupManager.getInstance().inviteUser(groupId, newmembers, null);
	                    }
	                    runOnUiThread(new Runnable() {
	                        public void run() {
	                            // The adapter holds the group's member list, so redrawing picks up
	                            // any change to that list.
	                            adapter.notifyDataSetChanged();
	                            groupname = group.getGroupName();
	        					groupSize = group.getMembers().size();
	        					group_name.setText(groupname);
	        					group_size.setText("("+groupSize+")");
	                            dismissProgressDialog();
	                          //发通知,提示群内成员有新成员加入
                                groupMembersName = "";
	                            for(int i = 0; i < newmembers.length; i++){
	                                    groupMembersName = groupMembersName + IMIdToRealInfo.imIdToRealName(newmembers[i], GroupDetailsActivity.this) + "、";
                                }
	                            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
								cmdMsg.setChatType(EMMessage.ChatType.GroupChat);// 如果是群聊，设置chattype,默认是单聊
								// This notice uses the group id itself as its command action,
								// unlike the fixed action string used for renames.
								String action = groupId;
								CmdMessageBody cmdBody = new CmdMessageBody(action);
								cmdMsg.setMsgTime(new Date().getTime());
								// Sender is the display name resolved from the current login name.
								cmdMsg.setFrom(IMIdToRealInfo.imIdToRealName(CustomLoginGlobal.getGlobal().getLoginName(GroupDetailsActivity.this), GroupDetailsActivity.this));// 透传消息发送者为当前登录者
								cmdMsg.setReceipt(groupId);// 透传给本群
												
								// Notice text: the inviter's display name (name lookup applied
								// twice), then the invite wording, the joined new names and the
								// group name.
								cmdMsg.setAttribute("content", IMIdToRealInfo.imIdToRealName(IMIdToRealInfo.imIdToRealName(ExmobiApp.getInstance().getUserName(), GroupDetailsActivity.this), GroupDetailsActivity.this) + "邀请"+ groupMembersName + "加入了" + groupname);
								cmdMsg.addBody(cmdBody);
								try {
									EMChatManager.getInstance().sendMessage(cmdMsg);// 发透传消息给群
								} catch (EaseMobException e1) {
									e1.printStackTrace();
								}
	                        }
	                    });
	                } catch (Exception e) {
	                    runOnUiThread(new Runnable() {
	                        public void run() {
	                            dismissProgressDialog();
	                            Toast.makeText(getApplicationContext(),"添加群成员失败,请检查网络", Toast.LENGTH_LONG)
	                                    .show();
	                        }
	                    });
	                }
	            }
	        }).start();

	    }
	
	/**
	 * Fetches the group from the server and stores it locally, then on the UI thread refreshes
	 * name, count, grid, the owner-dependent buttons and the block switch. On failure the posted
	 * runnable is empty, so the screen keeps the cached values.
	 */
	protected void updateGroup(){
	    new Thread(new Runnable() {
	        public void run() {
	            try {
                    EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupId);
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
	                runOnUiThread(new Runnable() {
	                    
	                    @Override
	                    public void run() {
	                        
	                        groupname = group.getGroupName();
	        				groupSize = group.getMembers().size();
	        				group_name.setText(groupname);
	        				group_size.setText("("+groupSize+")");
	                        adapter.notifyDataSetChanged();
	                        // Unlike onCreate, any non-owner here gets the exit button, including
	                        // when the owner is empty.
	                        if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
	                            exitBtn.setVisibility(View.GONE);
	                            deleteBtn.setVisibility(View.VISIBLE);
	                        } else{
	                            exitBtn.setVisibility(View.VISIBLE);
	                            deleteBtn.setVisibility(View.GONE);
	                        }
	                        System.out.println("group msg is blocked:"+group.getMsgBlocked());
							// The switch image and groupBlock are set together, so the toggle in
							// onClick starts from the server's block state.
							if(group.getMsgBlocked()){
	                        	iv_switch_block_groupmsg.setImageResource(R.drawable.switch_on);
	    						groupBlock = true;
	                      
	                        }else{
	                        	iv_switch_block_groupmsg.setImageResource(R.drawable.switch_off);
	    						groupBlock = false;
	                        }
	                    }
	                });
	            } catch (Exception e) {
	                runOnUiThread(new Runnable() {
	                    
	                    @Override
	                    public void run() {
	                    }
	                });
	            }
	        }
	    }).start();
	}
	
    /**
     * Reuses the existing dialog when there is one, only changing its message if it is already
     * showing.
     */
    private void showProgressDialog(String Message) {
        if (progressDialog == null) {
            progressDialog = new CustomDialog(this);
        }
        progressDialog.setMessage(Message);
        if (!progressDialog.isShowing()) {
            progressDialog.show(false);
        }
    }

    /**
     * Setting the field to null makes the next showProgressDialog create a new dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	
	
	/**
	 * 群组成员gridadapter
	 */
	private class GridAdapter extends BaseAdapter {

		private Context context;
		private List<String> objects;
		private int res;
		/**
		 * When true, member cells show a delete badge and the add and remove cells turn invisible;
		 * set by the minus cell or an owner long-press, cleared by touching blank grid space.
		 */
		public boolean isInDeleteMode;
		private IMAsyncImageLoader asyncImageLoader;

		public GridAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			this.objects = objects;
			res = textViewResourceId;
			this.context = context;
			asyncImageLoader = new IMAsyncImageLoader(context);
		}

		@Override
		public int getCount() {
			// Two extra cells follow the members: with 3 members the count is 5, positions 0 to 2
			// are members, 3 is add and 4 is remove.
			return objects.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Valid only for member positions; getView calls it only in the member branch.
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every cell reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views are reused, so each branch below sets the cell's visibility
				// itself rather than relying on the old state.
				convertView = LayoutInflater.from(context).inflate(res, null);
			}
			// The cell is filled only when its position equals the parent's current child count;
			// otherwise the view is returned as it is.
			if(position == parent.getChildCount()){
				final ImageView im_grid_iv = (ImageView) convertView.findViewById(R.id.im_grid_iv);
				ImageView badge_delete = (ImageView) convertView.findViewById(R.id.badge_delete);
				TextView im_grid_tv = (TextView) convertView.findViewById(R.id.im_grid_tv);

				// Last cell is the remove button, visible only when the logged-in user name equals
				// the owner.
				if (position == getCount() - 1) {
					im_grid_tv.setText("");
					im_grid_iv.setImageResource(R.drawable.im_smiley_minus_btn);
					// 只有群主才显示减人按钮
					if (group.getOwner() == null || !group.getOwner().equals(ExmobiApp.getInstance().getUserName())) {
						convertView.setVisibility(View.INVISIBLE);
					} else {
						if (isInDeleteMode) {
							// 正处于删除模式下，隐藏删除按钮
							convertView.setVisibility(View.INVISIBLE);
						} else {
							// 正常模式
							convertView.setVisibility(View.VISIBLE);
							// The minus cell never shows the delete badge.
							convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
						}

						// Tapping minus turns delete mode on and redraws the whole grid.
						im_grid_iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								isInDeleteMode = true;
								notifyDataSetChanged();
							}
						});
					}
				} else if (position == getCount() - 2) {
					im_grid_tv.setText("");
					im_grid_iv.setImageResource(R.drawable.im_smiley_add_btn);
					// 不是创建者并且不允许成员邀请朋友，隐藏增加按钮
					if (!group.isAllowInvites()
							&& (group.getOwner() == null || !group.getOwner().equals(ExmobiApp.getInstance().getUserName()))) {
						convertView.setVisibility(View.INVISIBLE);
					} else {
						// 正处于删除模式下,隐藏添加按钮
						if (isInDeleteMode) {
							convertView.setVisibility(View.INVISIBLE);
						} else {
							convertView.setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
						}
						im_grid_iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The picker gets the group id, and its chosen ids come back
								// through onActivityResult under REQUEST_CODE_ADD_USER.
								startActivityForResult((new Intent(GroupDetailsActivity.this, GroupPickContactsListActivity.class).putExtra("groupId", groupId)), REQUEST_CODE_ADD_USER);
								overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							}
						});
					}
				} else { // 普通item，显示群成员
					// Member id of this cell, turned into employee id, display name and picture
					// flag via IMIdToRealInfo.
					final String username = (String) getItem(position);
					final String userId = IMIdToRealInfo.imIdToRealId(username);
					final String userName = IMIdToRealInfo.imIdToRealName(username,context);
					final String pic_url = IMIdToRealInfo.imIdToRealPic(username,context);
					im_grid_tv.setText(userName);
					convertView.setVisibility(View.VISIBLE);
					im_grid_iv.setVisibility(View.VISIBLE);
					
					// Only a picture value of "1" starts the remote load; null or any other value
					// shows the default avatar.
					if(pic_url!=null && "1".equals(pic_url)){
						String images_url= CustomLoginGlobal.getGlobal().getImageViewUrl(GroupDetailsActivity.this);
						String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(GroupDetailsActivity.this);
						// Path is base URL, tenant, user id, "face", then user id plus ".jpg";
						// user 42 in tenant t gives ".../t/42/face/42.jpg".
						String path = images_url +  "/" + tenantid + "/" + userId + "/" + "face" + "/" + userId + ".jpg";
			 			Drawable cachedImage = asyncImageLoader.loadDrawable(path,new ImageCallback() {
			 				@Override
				            public void imageLoaded(Drawable imageDrawable, String imageUrl) {   
				 				// A null load result falls back to the default avatar.
				 				if(imageDrawable == null){
									im_grid_iv.setImageResource(R.drawable.im_default_avatar);
								}else{
									im_grid_iv.setImageDrawable(imageDrawable);
									}
				            }  

			 			});
			 			// A cached drawable is shown at once. Otherwise the default avatar shows
			 			// until the callback sets the image, or keeps it if the result is null.
			 			if(cachedImage != null){
		 					im_grid_iv.setImageDrawable(cachedImage);
		 				}else{
		 					im_grid_iv.setImageResource(R.drawable.im_default_avatar);
		 				}
					}else{
						im_grid_iv.setImageResource(R.drawable.im_default_avatar);
					}					

					if (isInDeleteMode) {
						// 如果是删除模式下，显示减人图标
						convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					
					// Tapping an avatar looks the employee up in offline data and opens the
					// contact details screen with those fields.
					im_grid_iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							EmpInfo empInfo = new EmpInfo();
							// The employee comes from the offline database by employee id; the
							// freshly built EmpInfo above is replaced.
							empInfo = OfflineDataManager.getInstance(context).queryEmpById(userId);
							Intent intent = new Intent(context, ContactPersonnelDetailsActivity.class);
							String toChatUsername_tenant_id = CustomLoginGlobal.getGlobal().getLoginTenantId(context);
							String toChatUsername_emp_id = empInfo.id;
							String userName = empInfo.name;
							String emp_position = empInfo.emp_position;
							String phone = empInfo.mobile;
							String tel= empInfo.tel;
							String pic_url = empInfo.pic_url;
							// The chat target is built as tenant id, underscore, employee id.
							intent.putExtra("toChatUsername", toChatUsername_tenant_id + "_" +toChatUsername_emp_id);
							intent.putExtra("userId", toChatUsername_emp_id);
							intent.putExtra("userName", userName);
							intent.putExtra("department", OfflineDataManager.getInstance(context).GetDeptNameById(empInfo.dept_id));
							intent.putExtra("emp_position", emp_position);
							intent.putExtra("phone", phone);
							intent.putExtra("tel", tel);
							intent.putExtra("pic_url", pic_url);
							// Opening your own entry passes sendable false.
							if(username.equals(ExmobiApp.getInstance().getUserName())){
								intent.putExtra("sendable", false);
							}
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						}
					});

					badge_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The badge acts only in delete mode; removing yourself and having no
							// network are both refused before any server call.
							if (isInDeleteMode) {
								// 如果是删除自己，return
								if (EMChatManager.getInstance().getCurrentUser().equals(username)) {
									startActivity(new Intent(GroupDetailsActivity.this, AlertDialog.class).putExtra("msg", "不能删除自己"));
									return;
								}
								if (!NetUtils.hasNetwork(getApplicationContext())) {
									Toast.makeText(getApplicationContext(), getString(R.string.im_network_unavailable),Toast.LENGTH_SHORT).show();
									return;
								}
								deleteMembersFromGroup(username);
							}
						}
					});
					// Long-press enters delete mode only for the owner; returning true consumes
					// the press so no click follows.
					im_grid_iv.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (group.getOwner() != null && group.getOwner().equals(ExmobiApp.getInstance().getUserName())) {
								isInDeleteMode = true;
								notifyDataSetChanged();
							} 
							return true;
						}
					});
				}
			}
			return convertView;
		}

		/**
		 * 删除群成员
		 * 
		 * @param username
		 */
		protected void deleteMembersFromGroup(final String username) {
			// A dialog local to this call, separate from progressDialog, shown while removal runs.
			final CustomDialog deleteDialog = new CustomDialog(GroupDetailsActivity.this);
			deleteDialog.setMessage("正在移除群成员...");
			deleteDialog.setCanceledOnTouchOutside(false);
			deleteDialog.show();
			
			new Thread(new Runnable() {

				public void run() {
					try {
						EMGroupManager.getInstance().removeUserFromGroup(groupId, username);
						// Delete mode stays on after a removal so further members can be removed.
						isInDeleteMode = true;
						runOnUiThread(new Runnable() {
							public void run() {
								deleteDialog.dismiss();
								notifyDataSetChanged();
								groupname = group.getGroupName();
								groupSize = group.getMembers().size();
								group_name.setText(groupname);
								group_size.setText("("+groupSize+")");
								}
						});
					} catch (Exception e) {
						// The failure path closes the dialog and reports the error with a toast.
						deleteDialog.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "删除失败,请检查网络", Toast.LENGTH_LONG).show();
							}
						});
					}

				}
			}).start();

		}

	}
	
	/**
	 * 返回群组name
	 * @param view
	 */
	public void back(View view) {
		// Returns the current name and member count to the caller with RESULT_OK before closing.
		Intent intent = new Intent();  
        intent.putExtra("groupname",  groupname);
        intent.putExtra("groupSize",  groupSize);
        setResult(RESULT_OK, intent); 
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	   /**
     * 物理返回键返回群组name
     */
    @Override
    public void onBackPressed() {
        // Same result as back, so the hardware key and the back button report the same data.
        Intent intent = new Intent();  
        intent.putExtra("groupname", groupname);
        intent.putExtra("groupSize", groupSize);
        setResult(RESULT_OK, intent); 
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static handle does not outlive the screen.
		instance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_details_changegroupname:
			// Only the owner opens the rename dialog; others get a toast and return without it.
			if(group.getOwner() != null && group.getOwner().equals(ExmobiApp.getInstance().getUserName())){
				Intent intent = new Intent(GroupDetailsActivity.this,AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("title", getResources().getString(R.string.im_group_name));
				intent.putExtra("editTextShow", true);
				startActivityForResult(intent, REQUEST_CODE_CHANGE_GROUP_NAME);
			}else{
				Toast.makeText(getApplicationContext(), "只有群主可以修改群名称",Toast.LENGTH_SHORT).show();
				return;
			}
			
			break;
		case R.id.iv_switch_block_groupmsg: // 屏蔽群
			// Block and unblock run synchronously on the UI thread; groupBlock and the switch
			// image change only when the call returns without an exception.
			if(groupBlock){ // 如果被屏蔽了，点击后则取消屏蔽
				try {
					EMGroupManager.getInstance().unblockGroupMessage(groupId);
					groupBlock = false;
					iv_switch_block_groupmsg.setImageResource(R.drawable.switch_off);
				} catch (Exception e) {
					e.printStackTrace();
				}
				 
			}else{//如果此群是开启状态
				try {
					EMGroupManager.getInstance().blockGroupMessage(groupId);
					groupBlock = true;
                    iv_switch_block_groupmsg.setImageResource(R.drawable.switch_on);
				} catch (Exception e) {
					 e.printStackTrace();
	                  // A failure whose message matches the owner case gets its own toast; any
	                  // other failure shows the network error string.
	                  if(e.getMessage() != null && e.getMessage().contains("group owner can not block group messages")){
	                      Toast.makeText(this, "群主不能屏蔽群消息", Toast.LENGTH_SHORT).show();
	                  }else{
	                      Toast.makeText(this,  getResources().getString(R.string.im_login_error_network), Toast.LENGTH_SHORT).show();
	                  }
				}
			}
			break;
		default:
			break;
		}
	}

}
