/*
 * Shows one person's name, department, position, mobile and desk phone, and lets the user text or
 * call the listed numbers. The details either come as a serialized object in the launching intent
 * and are shown at once, or are fetched by user id on a DailyReportHttpThread. In the fetch case
 * the handler fills the same views through setDetailView. On the fetch path a blocking loading
 * dialog stays up until that response arrives, and the head image comes from the intent bitmap or
 * from AsyncImageLoader. The activity adds itself to DailyUtils.actList on create and removes
 * itself on destroy.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.ReqGetPersionalDetailEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalDetailEvt;
import com.welmerex.dailyreport.model.PersionalDetail;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

/**
 * 个人信息详细页面
 * 
 */
public class PersonDetailActivity extends Activity implements
		View.OnClickListener {
	private Handler handler;
	/**
	 * Null until it is filled from the intent or from a valid response. While it is null the call
	 * and SMS buttons stay hidden, so onClick can read its numbers only once it is set.
	 */
	private PersionalDetail personInfo;
	ImageView headImg;
	TextView nameTv;
	TextView organizationTv;
	TextView dutyTv;
	TextView mobileTv;
	ImageView smsImg;
	ImageView mobileImg;
	TextView phoneTv;
	ImageView phoneImg;
	/**
	 * Exists only on the fetch path in onCreate, which is also the only path that creates the
	 * handler that dismisses it.
	 */
	private CustomDialog dialog;
	private Bitmap bitmap;
	private AsyncImageLoader asyncImageLoader;
	private String picSmallPath;
	private String userId;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_persondetail);
		DailyUtils.actList.add(this);

		personInfo = (PersionalDetail) getIntent().getSerializableExtra(
				"person_detail");
		// Read before initView, which shows this bitmap in the head image when it is non-null.
		bitmap = (Bitmap) getIntent().getParcelableExtra("headBitmap");
		initView();
		// Without details in the intent, only the name and head image from intent extras are shown
		// until the request by user id completes.
		if (personInfo == null) {
			dialog = new CustomDialog(PersonDetailActivity.this);
			dialog.setMessage("数据加载中,请稍候......");
			dialog.show(false);
			asyncImageLoader = new AsyncImageLoader(this);
			userId = getIntent().getStringExtra("userid");
			username = getIntent().getStringExtra("name");
			nameTv.setText(username);
			picSmallPath = getIntent().getStringExtra("smallpath");
			// An empty path skips loading. A cached drawable is shown now; otherwise a placeholder
			// is shown and the callback swaps in the image once it is loaded.
			if (!"".equalsIgnoreCase(picSmallPath)) {
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						picSmallPath, new ImageCallback() {

							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								headImg.setImageDrawable(imageDrawable);
							}
						});
				if (cachedImage == null) {
					headImg.setImageResource(R.drawable.camera_loading);
				} else {
					headImg.setImageDrawable(cachedImage);
				}
			}
			// The handler must exist before the request thread is given it.
			initHandler();
			getPersonalInfo();
		}
	}

	private void initView() {
		FrameLayout topbarFrame = (FrameLayout) findViewById(R.id.detail_topbar);
		ImageView topbar_leftImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_left);
		topbar_leftImg.setOnClickListener(this);
		TextView topbar_centerTv = (TextView) topbarFrame
				.findViewById(R.id.topbar_tv_center);
		topbar_centerTv.setText(R.string.persondetail);
		ImageView topbar_rightImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_right);
		topbar_rightImg.setVisibility(View.GONE);

		headImg = (ImageView) findViewById(R.id.detail_img_head);
		if (bitmap != null) {
			headImg.setImageBitmap(bitmap);
		}
		nameTv = (TextView) findViewById(R.id.detail_tv_name);
		organizationTv = (TextView) findViewById(R.id.detail_tv_organization);
		dutyTv = (TextView) findViewById(R.id.detail_tv_duty);
		mobileTv = (TextView) findViewById(R.id.detail_tv_mobile);
		smsImg = (ImageView) findViewById(R.id.detail_img_sms);
		smsImg.setOnClickListener(this);
		mobileImg = (ImageView) findViewById(R.id.detail_img_mobile);
		mobileImg.setOnClickListener(this);
		phoneTv = (TextView) findViewById(R.id.detail_tv_phone);
		phoneImg = (ImageView) findViewById(R.id.detail_img_phone);
		phoneImg.setOnClickListener(this);
		setDetailView();
	}

	private void setDetailView() {
		if (personInfo != null) {
			nameTv.setText(personInfo.username);
			organizationTv.setText(personInfo.dept_name);
			dutyTv.setText(personInfo.position_name);
			mobileTv.setText(personInfo.mobile);
			// A number counts as present only when it is non-empty and not the text "null" in any
			// case; for example "NULL" or "" hides both the call and SMS buttons.
			if (!personInfo.mobile.equalsIgnoreCase("null")
					&& personInfo.mobile.length() > 0) {
				mobileImg.setVisibility(View.VISIBLE);
				smsImg.setVisibility(View.VISIBLE);
			} else {
				mobileImg.setVisibility(View.GONE);
				smsImg.setVisibility(View.GONE);
			}
			phoneTv.setText(personInfo.tel);
			if (!personInfo.tel.equalsIgnoreCase("null")
					&& personInfo.tel.length() > 0) {
				phoneImg.setVisibility(View.VISIBLE);
			} else {
				phoneImg.setVisibility(View.GONE);
			}
		} else {
			mobileImg.setVisibility(View.GONE);
			smsImg.setVisibility(View.GONE);
			phoneImg.setVisibility(View.GONE);
		}
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only message 9 is handled. The dialog is dismissed whether or not the result is
				// valid, and an invalid result leaves the views as they were.
				case 9:
					RspGetPersionalDetailEvt getpersoninfoEvt = (RspGetPersionalDetailEvt) msg.obj;
					if (getpersoninfoEvt.isValidResult()) {
						personInfo = getpersoninfoEvt.getPersionalDetail();
						setDetailView();
					}
					dialog.dismiss();
					break;

				default:
					break;
				}
			}
		};
	}

	private void getPersonalInfo() {
		ReqGetPersionalDetailEvt personInfoReq = new ReqGetPersionalDetailEvt(
				userId);
		System.out.println("userid" + userId);
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler,
				personInfoReq);
		httpThread.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_img_sms:
			// The SMS and call actions build smsto: and tel: URIs from the current personInfo
			// numbers.
			Uri smsuri = Uri.parse("smsto:" + personInfo.mobile);
			Intent smsit = new Intent(Intent.ACTION_SENDTO, smsuri);
			startActivity(smsit);
			break;
		case R.id.detail_img_mobile:
			Uri uri = Uri.parse("tel:" + personInfo.mobile);
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			startActivity(it);
			break;
		case R.id.detail_img_phone:
			Uri teluri = Uri.parse("tel:" + personInfo.tel);
			Intent telit = new Intent(Intent.ACTION_CALL, teluri);
			startActivity(telit);
			break;
		case R.id.topbar_img_left:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DailyUtils.actList.remove(this);
	}
}
