/*
 * Shows a customer's contacts with name, mobile, a main-contact mark and a delete button. Pressing
 * delete stores the row's id in delid and asks for confirmation. On confirm, comefrom decides
 * between removing the row locally and sending CMReqLinkmanDeleteEvt on a CMHttpThread. The
 * adapter's Handler takes the reply as message 6; on success it adds delid to ids and strips every
 * matching row. A progress dialog stays up while the request runs and is dismissed when message 6
 * is handled.
 */
package com.wellavan.lightapp.kehu.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqLinkmanDeleteEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanDeleteEvt;

import java.util.ArrayList;

//联系人列表adapter
public class CMContactAdapter extends BaseAdapter {
	private Context mcontext;
	public ArrayList<CMLinkmanInfo> linkmanList;//联系人列表
	
	private Handler handler;
	
	private CustomDialog progressDialog;
	private String cmRspLinkmanDeleteEvtCode;
	private String cmRspLinkmanDeleteEvtMessage;
	
	private int comefrom;
	/**
	 * Holds the id of the row whose delete button was pressed last. The handler reads this field
	 * when the server reply arrives; it does not read the id that was sent in the request.
	 */
	private String delid;
	
	/**
	 * This list is never cleared by this class. Each successful reply filters the list against
	 * every id collected so far.
	 */
	public ArrayList<String> ids;//完整的删除id数组
	private MyAlertDialog alertDialog;
	
	public CMContactAdapter(Context context,ArrayList<CMLinkmanInfo> List,int comefrom) {
		this.mcontext = context;
		this.linkmanList = List;
		ids = new ArrayList<String>();
		this.comefrom = comefrom;
		initHandler();
	}
	
	private void initHandler(){
		// Handler() binds to the Looper of the thread that constructs the adapter. The adapter
		// must therefore be built on a thread with a Looper, normally the main thread, for replies
		// to reach handleMessage there.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 6://删除一个联系人
						CMRspLinkmanDeleteEvt cmRspLinkmanDeleteEvt = (CMRspLinkmanDeleteEvt)msg.obj;
						if(cmRspLinkmanDeleteEvt.isValidResult()){
							cmRspLinkmanDeleteEvtCode = cmRspLinkmanDeleteEvt.code;
							cmRspLinkmanDeleteEvtMessage = cmRspLinkmanDeleteEvt.message;
							// Only code "1" removes the row and shows the server message. Any
							// other code, or an invalid result, just closes the progress dialog.
							if(cmRspLinkmanDeleteEvtCode.equals("1")){
								//1)成功后提示：成功，同时不用刷新，将该条从列表中移出即可，
								dismissProgressDialog();
								Toast.makeText(mcontext, cmRspLinkmanDeleteEvtMessage, Toast.LENGTH_SHORT).show();
								ids.add(delid);
							    // Walking backwards keeps the indices still to be visited valid
							    // while removing. Example: rows with ids a, b, c and ids holding b
							    // give i=2 keeps c, i=1 removes b, i=0 keeps a.
							    for(int i=linkmanList.size()-1;i>=0;i--){
							    	if(ids.contains(linkmanList.get(i).id)) linkmanList.remove(i);
							    }
							    notifyDataSetChanged();
							}
						}
						// This line is also reached after the success path. The earlier dismissal
						// set progressDialog to null, so this second call does nothing.
						dismissProgressDialog();
						break;
					
				}
			}
			
		};
	}
	
	private void showProgressDialog(Context context) {
		progressDialog = new CustomDialog(context);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	class ViewHolder{
		TextView nameTv;//姓名v
		TextView telTv;//电话
		ImageView mainIv; //主客户标志
		Button deleteBtn;//删除按钮
	}
	
	@Override
	public View getView(final int position,  View convertview, ViewGroup parent) {
		ViewHolder holder;
		if(convertview==null){
			convertview = LayoutInflater.from(mcontext).inflate(R.layout.cm_contact_listview_item, null);
			holder = new ViewHolder();
			convertview.setTag(holder);
			holder.nameTv = (TextView)convertview.findViewById(R.id.cm_contact_tv_name);
			holder.telTv = (TextView)convertview.findViewById(R.id.cm_contact_tv_tel);
			holder.mainIv = (ImageView)convertview.findViewById(R.id.cm_contact_iv_main);
			holder.deleteBtn  = (Button)convertview.findViewById(R.id.cm_contact_btn_delete);
		}else {
			holder = (ViewHolder)convertview.getTag();
		}
		
		holder.nameTv.setText(linkmanList.get(position).name);
		holder.telTv.setText(linkmanList.get(position).mobile);
		
		// The mark shows only when is_main equals "1". Null or any other value hides it, which
		// also resets recycled rows.
		if(linkmanList.get(position).is_main!=null&&"1".equals(linkmanList.get(position).is_main)){
			//主联系人
			holder.mainIv.setVisibility(View.VISIBLE);
		}else{
			//非主联系人
			holder.mainIv.setVisibility(View.GONE);
		}
		
		// The listener is set again on every bind, so it captures this row's current position and
		// record.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delid = linkmanList.get(position).id;
				deleteCustomerDialog("确定删除联系人"+linkmanList.get(position).name + "吗？", position);
			}

		});
		return convertview;
	}
	
	private void deleteCustomerDialog(String message,final int position) {
		alertDialog = new MyAlertDialog(
				mcontext, "提示", message,MyAlertDialog.TYPE_TWO,new MyAlertDialog.MyAlertDialogListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.button2:
							alertDialog.dismiss();
							break;
							
						case R.id.button1:
							alertDialog.dismiss();
							
							// From the add-customer flow the contact is only removed from the
							// local list. From customer details a delete request is sent using the
							// saved "_token" preference (empty if unset), and the row stays until
							// the reply succeeds. Any other comefrom just closes the dialog.
							if(comefrom == CMConfig.COMEFROM_ADDCUSTOMER){//从客户列表下拉菜单新建联系人后的处理
								linkmanList.remove(position);
								notifyDataSetChanged();
							}else if(comefrom == CMConfig.COMEFROM_CUSTOMERDETAILS){//从客户详情新建联系后的处理
								String auth_code = ActivityUtil.getPreference(mcontext, "_token", "");
								CMReqLinkmanDeleteEvt cmreqLinkmanDeleteEvt = new CMReqLinkmanDeleteEvt(auth_code,linkmanList.get(position).id);
								new CMHttpThread(handler,cmreqLinkmanDeleteEvt ).start();
								showProgressDialog(mcontext);
							}
							
							break;
							
						default:
							break;
						}
					}
		});
		alertDialog.show();
	}
	
	/**
	 * Row ids equal positions, so they shift when an earlier row is removed.
	 */
	public long getItemId(int position){
		return position;
	}

	@Override
	public Object getItem(int position) {
		return linkmanList.get(position);
	}

	@Override
	public int getCount() {
		return linkmanList.size();
	}
	
	public void setData(ArrayList<CMLinkmanInfo> List) {
		linkmanList = List;
	}

}
