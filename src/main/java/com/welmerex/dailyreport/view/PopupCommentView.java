/*
 * Shows a full-screen popup at the bottom for commenting on a report (MainListItemInfo) or
 * replying to a comment (CommentGetInfo), with a rating bar in some cases. The popup is inflated
 * on the first showCommentWindow and reused; each call rebinds the button listeners to the current
 * target and, when the target changes, stores the previous target's draft text and rating by id
 * and restores the new one's. OK builds a CommentPostInfo, disables itself, shows a progress
 * dialog and posts on a DailyReportHttpThread. The handler closes the dialog and, on success,
 * clears the text, closes the popup and calls onCommentEnd; on failure it re-enables OK.
 */
package com.welmerex.dailyreport.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Toast;

import com.welmerex.dailyreport.CopyScopeActivity;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqPostCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspPostCommentInfoEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentPostInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

import java.util.HashMap;

public class PopupCommentView {

	private PopupWindow popupWindow;


	private Context mcontext;
	
	private EditText commentEt;//输入评论
	private ImageView atImg;
	private ImageView okImg;
	private ImageView cancelImg;
	private CustomPopupFrame popupFrame;
	private RatingBar ratingBar;//评分
	
	/**
	 * Drafts are keyed by id alone, so report and comment ids share one map.
	 */
	private HashMap<String, String> commentHashMap = new HashMap<String, String>();//每个pop弹出框中的输入内容map保存
	/**
	 * Ratings exist only for reports, keyed by report id.
	 */
	private HashMap<String, Float> scoreHashMap=new HashMap<String, Float>();
	
	private Handler handler;
	private PopupCommentInterface commentInterface;
	/**
	 * Last target shown, compared with equals to notice a change of target.
	 */
	private Object tempInfo;
	private CustomDialog progressDialog;

	/**
	 * Score sent with the current post, reset to 0 on each show and handed to onCommentEnd.
	 */
	private int score_rating;


	//构造函数 参数1：输入activity  2：接口
	public PopupCommentView(Context context,PopupCommentInterface commentEndListener){
		mcontext = context;
		commentInterface = commentEndListener;
		initHandler();
	}
	
	/*====================================================
	 * 函数：initHandler
	 * 输入参数：无
	 * 返回值  : 无
	 * 作用：初始化handler
	 *======================================================
	 */
	private void initHandler(){
		// Created with the no-argument constructor, so it runs on the constructing thread's
		// looper; replies from the HTTP thread touch widgets there.
		handler = new Handler(){
			public void handleMessage(Message msg){
				// Dismissed on every reply before the outcome is checked.
				dismissProgressDialog();
				if (msg != null) {
					// arg1 reports whether the request went through; status "1" in the response
					// means the comment was accepted.
					if (msg.arg1 == DailyReportHttpThread.SUCC_OPERATE) {
						// "得到信息成功!"
						if (msg.what == DailyReportEvent.POSTCOMMENTINFO_EVENT) {
							RspPostCommentInfoEvt event = (RspPostCommentInfoEvt) msg.obj;
							if (event.getStatus().equals("1")) {
								Toast.makeText(mcontext, "评论成功",
										Toast.LENGTH_LONG).show();
								dismissPopup();
								commentEt.setText("");
								commentInterface.onCommentEnd(score_rating);
								
							} else {
								Toast.makeText(mcontext, "评论失败，原因:"+event.getReason(),
										Toast.LENGTH_LONG).show();
								// Re-enabled so the user can retry.
								okImg.setEnabled(true);
							}
						}
					} else {
						Toast.makeText(mcontext, "评论失败,请检查网络设置!",
								Toast.LENGTH_LONG).show();
						okImg.setEnabled(true);
					}
				}
			}
		};
	}

	/*====================================================
	 * 函数：showCommentWindow
	 * 输入参数：View:控件  
	 *         info：弹出框中的对象
	 * 返回值  : 无
	 * 作用：弹出评论栏
	 *======================================================
	 */
	public void showCommentWindow(View parent, final Object info){
		score_rating=0;
		// Widgets exist only after this first branch runs; setCommentAt and the other members
		// depend on it.
		if (popupWindow == null){
			LayoutInflater layoutInflater = (LayoutInflater)mcontext.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View popupView = layoutInflater.inflate(R.layout.daily_layout_popup_comment, null);
			popupFrame = (CustomPopupFrame)popupView.findViewById(R.id.frameLayout1);
			commentEt = (EditText)popupView.findViewById(R.id.id_ed_comment);
			atImg = (ImageView)popupView.findViewById(R.id.id_img_at);
			okImg = (ImageView)popupView.findViewById(R.id.id_img_ok);
			cancelImg = (ImageView)popupView.findViewById(R.id.id_img_cancel);
			ratingBar=(RatingBar)popupView.findViewById(R.id.ratingBar);

			popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,true);
			// Keeps the keyboard up and resizes the window above it.
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so touches outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupFrame.setPopWindow(popupWindow);
		
		//隐藏评分条
		if(info instanceof CommentGetInfo){
			ratingBar.setVisibility(View.GONE);
			commentEt.setHint("回复"+((CommentGetInfo)info).commentators_name+":");
		}else{//评分条:未评分且当前用户为上级时才显示
			// The bar shows only when there is no score yet (unparsable counts as 0), the
			// logged-in user id equals super_code and info_type is "1" or "4"; e.g. score "3"
			// hides it.
			int score=Utils.parseToInt(((MainListItemInfo) info).score,0);
			
			String supercode=((MainListItemInfo) info).super_code;
			String userid=ActivityUtil.getPreference(mcontext, DailyUtils.LOGOIN_USERID,"");
			
			if(score==0&&userid.equals(supercode)&&("1".equals(((MainListItemInfo) info).info_type)||"4".equals(((MainListItemInfo) info).info_type))){
				ratingBar.setVisibility(View.VISIBLE);
			}else{
				ratingBar.setVisibility(View.GONE);
			}
			commentEt.setHint("说点什么吧...");
		}
		
		//设置评论记录 
		if(tempInfo == null){//仅第一次有效
			tempInfo = info;
		}else if(!tempInfo.equals(info)){
			if(tempInfo instanceof CommentGetInfo){
				commentHashMap.put(((CommentGetInfo) tempInfo).id,commentEt.getText().toString());
			}else{
				// The previous target's draft is saved before the box is reused for the new one.
				commentHashMap.put(((MainListItemInfo) tempInfo).id,commentEt.getText().toString());
				//保存评分
				scoreHashMap.put(((MainListItemInfo) tempInfo).id,ratingBar.getRating());
			}
			
			//进入页面恢复数据
			String commentStr="";//获取输入的评论
			if(info instanceof CommentGetInfo){
				commentStr = commentHashMap.get(((CommentGetInfo) info).id);
			}else{
				// A target with no draft gets null, which the EditText shows as empty.
				commentStr = commentHashMap.get(((MainListItemInfo) info).id);
				//恢复评分
				Float fen=scoreHashMap.get(((MainListItemInfo) info).id);
				if(fen!=null){
					ratingBar.setRating(fen);
				}else{
					// A report never rated in this popup defaults to 3.
					ratingBar.setRating(3);
				}
				
			}
			commentEt.setText(commentStr);
			if(commentStr!=null&&commentStr.length()>0)
				commentEt.setSelection(commentStr.length()); 
			tempInfo = info;
		}
		
		// Listeners are rebound on each show so they act on the current info.
		atImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mcontext, CopyScopeActivity.class);
				((Activity) mcontext).startActivityForResult(it, 0);
			}
		});
		// Re-enabled on each show in case an earlier post left it disabled.
		okImg.setEnabled(true);
		okImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CommentPostInfo commentPostInfo = new CommentPostInfo();
				if(info instanceof MainListItemInfo){
					commentPostInfo.commented_info_id = ((MainListItemInfo)info).id;
					commentPostInfo.commented_info_type = ((MainListItemInfo)info).info_type;
					
					//评分
					if(("1".equals(((MainListItemInfo) info).info_type)||"4".equals(((MainListItemInfo) info).info_type))
							&&ratingBar.getVisibility()==View.VISIBLE){
						// The rating is truncated, e.g. 3.5 becomes 3; 0 leaves score unset and
						// score_rating unchanged.
						int rating=(int)ratingBar.getRating();
						if(rating>0){
							score_rating=rating;
							commentPostInfo.score=String.valueOf(rating);
						}
					}
					
				}else{
					commentPostInfo.commented_info_id = ((CommentGetInfo)info).id;
					// Replies to comments are always posted with type "3".
					commentPostInfo.commented_info_type = "3";
				}
				commentPostInfo.terminal_type = "2";
				commentPostInfo.commented_content = commentEt.getText().toString();
				
				// Empty text passes only with a positive rating, e.g. blank text with rating 4
				// posts the score alone.
				if(commentPostInfo.commented_content.equals("")&&score_rating==0){
					Toast.makeText(mcontext, "请输入您的评论",
							Toast.LENGTH_LONG).show();
					return;
				}
				
				// Stays disabled until the handler's reply, so one tap sends one request.
				okImg.setEnabled(false);
				showProgressDialog();
				ReqPostCommentInfoEvt event = new ReqPostCommentInfoEvt(commentPostInfo);
				DailyReportHttpThread thread = new DailyReportHttpThread(handler,event);
				thread.start();
			}
		});
		cancelImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
	}
	
	/*====================================================
	 * 函数：showProgressDialog
	 * 输入参数：无
	 * 返回值  : 无
	 * 作用：显示进度框
	 *======================================================
	 */
	private void showProgressDialog() {
		// With a non-Activity context no dialog is made, and dismissProgressDialog then finds
		// null.
		if(mcontext instanceof Activity){
			progressDialog = new CustomDialog((Activity)mcontext);
			progressDialog.setMessage("");
			progressDialog.show(false);
		}

		
	}
	
	/*====================================================
	 * 函数：dismissProgressDialog
	 * 输入参数：无
	 * 返回值  : 无
	 * 作用：隐藏进度框
	 *======================================================
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/*====================================================
	 * 函数：dismissPopup
	 * 输入参数：无
	 * 返回值  : 无
	 * 作用：隐藏评论框
	 *======================================================
	 */
	public void dismissPopup(){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	/*====================================================
	 * 函数：setCommentAt
	 * 输入参数：设置@字符串
	 * 返回值  : 无
	 * 作用：设置at字符串
	 *======================================================
	 */
	public void setCommentAt(String atStr){
		// Needs showCommentWindow to have run once, since commentEt is created there.
		commentEt.append(atStr);
	}
}
