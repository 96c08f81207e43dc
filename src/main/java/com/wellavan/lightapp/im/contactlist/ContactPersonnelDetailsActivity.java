/*
 * Shows one contact's details from the launching Intent and lets the user text or call the mobile
 * number, call the landline, or open a chat with the contact. onCreate reads the extras into
 * fields through getData, then initView binds the views, fills them with fallback text where
 * needed, decrypts phone values that carry a "&&" prefix, and starts loading the avatar. onClick
 * reads the same fields, so they hold the decrypted number or null by the time a click arrives.
 * When the chat screen returns RESULT_OK, this screen also closes and passes RESULT_OK up.
 */
package com.wellavan.lightapp.im.contactlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.activity.ChatActivity;
import com.wellavan.lightapp.im.domain.IMConfig;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

/**  
 * @Title: ContactPersonnelDetailsActivity.java
 * @Description: 联系人的详细信息
 */
public class ContactPersonnelDetailsActivity extends Activity implements View.OnClickListener{
	
	private ImageView im_contact_topbar_iv_left;							//标题栏左
	private TextView im_contact_topbar_tv_center;						//标题栏中	
	private TextView im_contact_personneldatails_tv_name;				//姓名
	private TextView im_contact_personneldatails_tv_department;			//部门
	private TextView im_contact_personneldatails_tv_job;					//职位
	private TextView im_contact_personneldatails_tv_phone;				//手机
	private ImageView im_contact_personneldatails_iv_phone_text;			//手机短信
	private ImageView im_contact_personneldatails_iv_phone;				//电话拨打
	private TextView im_contact_personneldatails_tv_tel;					//带区号座机
	private ImageView im_contact_personneldatails_iv_tel;				//固定电话 
	private ImageView im_contact_personneldatails_iv_pic;				//头像
	private Button im_contact_personneldatails_btn;						//按钮  发起聊天
	
	/**
	 * Taken from the "sendable" extra, which defaults to true, so the chat button is visible
	 * unless the caller turns it off.
	 */
	private boolean sendable;											//是否显示按钮
	private String toChatUsername;										//联系人/环信号
	private String userName;											//名字
	private String department;											//部门名字
	private String emp_position;										//职位名字
	private String phone;												//手机号码
	private String tel;													//固定电话
	/**
	 * Only the exact value "1" starts the avatar load in initView; the raw value is also forwarded
	 * to the chat screen.
	 */
	private String pic_url;												//头像，"1" 有
	private String userId;
	/**
	 * Keyed on the first eight characters of the login user id; stays null if getData's try block
	 * fails.
	 */
	private DesUtils desUtils;//解密对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.im_contact_layout_personneldetailsactivity);
		// getData must run before initView, because initView reads the fields and desUtils that
		// getData sets.
		getData();
		initView();
	}

	/**
	 * @Title: getData
	 * @Description: 拿到页面跳转过来传过来的数据
	 * @return void
	 */
	private void getData() {
		Intent intent = getIntent();
		toChatUsername = intent.getStringExtra("toChatUsername");
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		department = intent.getStringExtra("department");
		emp_position = intent.getStringExtra("emp_position");
		phone = intent.getStringExtra("phone");
		tel = intent.getStringExtra("tel");
		pic_url = intent.getStringExtra("pic_url");
		// A missing extra counts as true.
		sendable = intent.getBooleanExtra("sendable",true);
		
		try {
		 	String user_id = CustomLoginGlobal.getGlobal().getLoginUserId(ContactPersonnelDetailsActivity.this);
		 	// Throws if the id is null or shorter than eight characters; the catch then leaves
		 	// desUtils null, and every later decrypt fails.
		 	user_id = user_id.substring(0,8);
		 	desUtils = new DesUtils(user_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * @Title: initView
	 * @Description: 初始化页面控件，给控件赋值，加监听
	 * @return void
	 */
	private void initView(){
		im_contact_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
		im_contact_topbar_iv_left.setOnClickListener(this);
		im_contact_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
		im_contact_topbar_tv_center.setText(getResources().getString(R.string.im_contact_personneldatails));		
		im_contact_personneldatails_tv_name = (TextView) findViewById(R.id.im_contact_personneldatails_tv_name);
		im_contact_personneldatails_tv_department = (TextView) findViewById(R.id.im_contact_personneldatails_tv_department);
		im_contact_personneldatails_tv_job = (TextView) findViewById(R.id.im_contact_personneldatails_tv_job);
		im_contact_personneldatails_tv_phone = (TextView) findViewById(R.id.im_contact_personneldatails_tv_phone);
		im_contact_personneldatails_tv_tel = (TextView) findViewById(R.id.im_contact_personneldatails_tv_tel);
		im_contact_personneldatails_iv_pic = (ImageView) findViewById(R.id.im_contact_personneldatails_iv_pic);
		im_contact_personneldatails_iv_phone_text = (ImageView) findViewById(R.id.im_contact_personneldatails_iv_phone_text);
		im_contact_personneldatails_iv_phone_text.setOnClickListener(this);
		im_contact_personneldatails_iv_phone = (ImageView) findViewById(R.id.im_contact_personneldatails_iv_phone);
		im_contact_personneldatails_iv_phone.setOnClickListener(this);
		im_contact_personneldatails_iv_tel = (ImageView) findViewById(R.id.im_contact_personneldatails_iv_tel);
		im_contact_personneldatails_iv_tel.setOnClickListener(this);
		im_contact_personneldatails_btn = (Button) findViewById(R.id.im_contact_personneldatails_btn);
		im_contact_personneldatails_btn.setOnClickListener(this);
		// GONE removes the button from the layout rather than only hiding it.
		if(sendable){
			im_contact_personneldatails_btn.setVisibility(View.VISIBLE);
		}else{
			im_contact_personneldatails_btn.setVisibility(View.GONE);
		}
	
		//给UI赋值
		im_contact_personneldatails_tv_name.setText(userName);
		// A null or empty department shows the "no department" resource text instead of a blank.
		if(department != null && !"".equals(department)){
			im_contact_personneldatails_tv_department.setText(department);
		}else{
			im_contact_personneldatails_tv_department.setText(getResources().getString(R.string.im_contact_personneldatails_no_department));
		}
		if(emp_position != null && !"".equals(emp_position)){
			im_contact_personneldatails_tv_job.setText(emp_position);
		}else{
			im_contact_personneldatails_tv_job.setText(getResources().getString(R.string.im_contact_personneldatails_no_job));
		}
		if(phone != null && !"".equals(phone)){
			// Only prefixed values are decrypted. For example, "&&abc" splits into ["", "abc"], so
			// temp[1] is "abc"; with "&&a&&b", temp[1] is "a" and the rest is dropped.
			if(phone.startsWith("&&")){
				String[] temp = phone.split("&&");
				phone = temp[1];
				try {
					// On any failure, including a null desUtils, phone becomes null. The screen
					// then shows the "no phone" text, and onClick shows a toast instead of
					// dialling.
					phone = desUtils.decrypt(phone);
				} catch (Exception e) {
					e.printStackTrace();
					phone = null;
				}
			}
			// The field itself is overwritten with the decrypted value, so onClick later dials or
			// texts plain digits.
			im_contact_personneldatails_tv_phone.setText(phone != null ? phone : getResources().getString(R.string.im_contact_personneldatails_no_phone));
		}else{
			im_contact_personneldatails_tv_phone.setText(getResources().getString(R.string.im_contact_personneldatails_no_phone));
		}
		if(tel != null && !"".equals(tel)){
			// Same prefix handling as phone; a failed decrypt sets tel to null, and the "no tel"
			// text is shown.
			if(tel.startsWith("&&")){
				String[] temp = tel.split("&&");
				tel = temp[1];
				try {
					tel = desUtils.decrypt(tel);
				} catch (Exception e) {
					e.printStackTrace();
					tel = null;
				}
			}
			im_contact_personneldatails_tv_tel.setText(tel != null ? tel : getResources().getString(R.string.im_contact_personneldatails_no_tel));
		}else{
			im_contact_personneldatails_tv_tel.setText(getResources().getString(R.string.im_contact_personneldatails_no_tel));
		}
		// An avatar is fetched only when pic_url is "1" and userId is non-empty; otherwise the
		// layout's default image stays.
		if(pic_url != null && "1".equals(pic_url) && userId!=null && !"".equals(userId)){
			CMAsyncImageLoader asyncImageLoader = new CMAsyncImageLoader(this);
			String image_url = CustomLoginGlobal.getGlobal().getImageViewUrl(this);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(this);
			// The path nests tenant and user: with userId "42", it ends in
			// "/<tenant>/42/face/42.jpg" under the image base URL.
			String path = image_url + "/" + tenantid + "/"
			            + userId + "/face/" + userId + ".jpg";
			// The callback sets the default avatar when the loaded drawable is null, and the
			// fetched image otherwise.
			Drawable cacheImage = asyncImageLoader.loadDrawable(path, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if(imageDrawable == null){
						im_contact_personneldatails_iv_pic.setImageResource(R.drawable.im_default_avatar);
					}else{
						im_contact_personneldatails_iv_pic.setImageDrawable(imageDrawable);
					}
			}});
			// A non-null return from loadDrawable is applied at once, without waiting for the
			// callback.
			if (cacheImage != null){
				im_contact_personneldatails_iv_pic.setImageDrawable(cacheImage);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.im_topbar_iv_left://标题栏左侧图标
			back();

			break;
		case R.id.im_contact_personneldatails_iv_phone_text://手机短信
			// Checks the field after initView's decryption, so a failed decrypt reaches the toast
			// branch.
			if(phone!=null&&!phone.equals("")){
				textOn(phone);
			} else {
      	Toast.makeText(ContactPersonnelDetailsActivity.this,getResources().getString(R.string.im_contact_personneldatails_no_phone), Toast.LENGTH_SHORT).show();
      }
			break;
		case R.id.im_contact_personneldatails_iv_phone://电话拨打
			if(phone!=null&&!phone.equals("")){
				callOn(phone);
      } else {
      	Toast.makeText(ContactPersonnelDetailsActivity.this,getResources().getString(R.string.im_contact_personneldatails_no_phone), Toast.LENGTH_SHORT).show();
      }
			break;
		case R.id.im_contact_personneldatails_iv_tel://固定电话
			if (tel!=null&&!tel.equals("")) {
				callOn(tel);
			}else {
      	Toast.makeText(ContactPersonnelDetailsActivity.this,getResources().getString(R.string.im_contact_personneldatails_no_tel), Toast.LENGTH_SHORT).show();
      }
			break;
		case R.id.im_contact_personneldatails_btn://发起聊天
			// With no chat user name, the click does nothing even though the button may be
			// visible.
			if (toChatUsername != null && toChatUsername.length() > 0) {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("toChatUsername", toChatUsername);
				intent.putExtra("userId", userId);
				intent.putExtra("userName", userName);
				intent.putExtra("pic_url",pic_url);
				// The request code is matched in onActivityResult, so this screen closes when the
				// chat returns RESULT_OK.
				startActivityForResult(intent, IMConfig.IM_REQUEST_CONTACTPERSONNELDETAILSACTIVITY_CHATACTIVITY);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * @Title: callOn
	 * @Description: 打电话
	 * @param phoneNumber 电话号码 
	 * @return void
	 */
  private void callOn(String phoneNumber) {
  	// ACTION_CALL places the call directly instead of opening the dialler, which requires the
  	// CALL_PHONE permission.
  	Uri uri = Uri.parse("tel:"+phoneNumber);
  	Intent it = new Intent(Intent.ACTION_CALL,uri);
  	startActivity(it);
  }
  /**
   * @Title: textOn
   * @Description: 发短信
   * @param phoneNumber 电话号码 
   * @return void
   */
  private void textOn(String phoneNumber) { 
  	// ACTION_SENDTO with an smsto URI opens a messaging app addressed to the number.
  	Uri uri = Uri.parse("smsto:"+phoneNumber);
  	Intent it = new Intent(Intent.ACTION_SENDTO, uri);
  	startActivity(it);
  }
  /**
   * @Title: insertContact
   * @Description: 插入创建通讯录
   * @param name 联系人名字
   * @param phoneNumber 联系人号码
   * @return URI
   */
	private Uri insertContact(String name, String phoneNumber) {
		// Writes through the legacy Contacts provider in two steps: a person row named name, then
		// a mobile phone row inserted under that person's phones directory.
		ContentValues values = new ContentValues();
		values.put(Contacts.People.NAME, name);
		Uri uri = getContentResolver().insert(Contacts.People.CONTENT_URI, values);
		// The phone URI is built from the person URI just returned, so the person must be inserted
		// first.
		Uri numberUri = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
		values.clear();
		values.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_MOBILE);
		values.put(Contacts.People.Phones.NUMBER, phoneNumber);
		getContentResolver().insert(numberUri, values);
		// Returns the URI of the new person row, not of the phone row.
		return uri;
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this screen open.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case IMConfig.IM_REQUEST_CONTACTPERSONNELDETAILSACTIVITY_CHATACTIVITY://聊天
			  // Passes RESULT_OK up the stack, so the caller can react the same way this screen
			  // did.
			  setResult(RESULT_OK);
		    finish();
				break;

			default:
				break;
			}
		}
	}
	
  /**
   * @Title: back
   * @Description: 公用的返回，加了动画，finish 掉当前Activity
   * @return void
   */
  private void back() {
  	// finish is called before overridePendingTransition so that the slide animation applies to
  	// this exit.
  	finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
  }
	
  @Override
  public void onBackPressed() 
  {
    // super.onBackPressed finishes the activity; back() then applies the slide-out animation.
    super.onBackPressed();
    back();
  }

}
