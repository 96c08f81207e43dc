/*
 * Shows one person's directory card from values handed over in the launching Intent, and lets the
 * user text or call that person or save them as a phone contact. onCreate calls getData, which
 * reads the extras and builds a DesUtils keyed on the logged-in user's id. It then calls initView,
 * which fills the views, decrypts phone numbers stored in the "&&" form and starts the avatar
 * load. Click handling reads the phone and tel fields that initView has already rewritten to plain
 * numbers or null. Saving runs in SaveContactTask, which inserts through the legacy Contacts
 * provider off the main thread behind a progress dialog.
 */
package com.wellavan.lightapp.directory;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

/**   
 * 人员详情
 */
public class DirectoryPersonnelDetailsActivity extends Activity implements View.OnClickListener{
	
	//传递来的值
	private String id;
	private String name;
	private String department;
	private String emp_position;
	private String phone;
	private String tel;
	private String pic_url;
	/**
	 * Stays null when getData cannot build it; a decrypt call on null then throws inside the try
	 * blocks in initView, and the number is treated as missing.
	 */
	private DesUtils desUtils;
	private CustomDialog progressDialog;
	

	//topbar
	private ImageView directory_topbar_iv_left;//头部左侧图片
	private TextView directory_topbar_tv_center;//头部中间文本
	
	private TextView directory_personneldatails_tv_name;// 人员名称
	private TextView directory_personneldatails_tv_department;// 所属部门
	private TextView directory_personneldatails_tv_job;// 职务
	private TextView directory_personneldatails_tv_phone;// 手机 
	private TextView directory_personneldatails_tv_tel;// 办公电话
	private ImageView directory_personneldatails_iv_pic;// 人员头像
	private ImageView directory_personneldatails_iv_phone_text;// 手机号码发短信
	private ImageView directory_personneldatails_iv_phone;// 手机号码拨号
	private ImageView directory_personneldatails_iv_tel;// 办公号码拨号
	private Button directory_personneldatails_btn;//添加联系人
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		//设置布局
		setContentView(R.layout.directory_layout_personneldetailsactivity);
		//获取前一活动传递来的值
		getData();
		//初始化界面
		initView();
	}
	
	/** 获取前一活动传递来的值 */
	private void getData() {
		Intent intent = getIntent();
		// 获取人员Id值
		id = intent.getStringExtra("id");
		// 获取人员name值
		name = intent.getStringExtra("name");
		// 获取人员department值
		department = intent.getStringExtra("department");
		// 获取人员职务emp_position值
		emp_position = intent.getStringExtra("emp_position");
		// 获取人员phone值
		phone = intent.getStringExtra("phone");
		// 获取人员tel值
		tel = intent.getStringExtra("tel");
		// 获取人员头像pic_url值
		pic_url = intent.getStringExtra("pic_url");
		
		
		String loginUserId = null;
		try {
			// Any failure here, such as a user id shorter than 8 characters making substring
			// throw, is caught and leaves desUtils null.
			loginUserId = CustomLoginGlobal.getGlobal().getLoginUserId(this);// 登录用户的Id
			//用于解密号码，取用户Id前8位作为密钥
			String loginUserId_8=loginUserId.substring(0, 8);
			desUtils = new DesUtils(loginUserId_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 初始化界面 */
	private void initView() {
		//顶部
		directory_topbar_iv_left = (ImageView) findViewById(R.id.directory_topbar_iv_left);
		directory_topbar_iv_left.setOnClickListener(this);
		directory_topbar_tv_center = (TextView) findViewById(R.id.directory_topbar_tv_center);
		directory_topbar_tv_center.setText(getResources().getString(R.string.directory_personneldatails));
		
		// 人员名称
		directory_personneldatails_tv_name = (TextView) findViewById(R.id.directory_personneldatails_tv_name);
		// 所属部门
		directory_personneldatails_tv_department = (TextView) findViewById(R.id.directory_personneldatails_tv_department);
		// 职务
		directory_personneldatails_tv_job = (TextView) findViewById(R.id.directory_personneldatails_tv_job);
		// 手机
		directory_personneldatails_tv_phone = (TextView) findViewById(R.id.directory_personneldatails_tv_phone);
		// 办公电话
		directory_personneldatails_tv_tel = (TextView) findViewById(R.id.directory_personneldatails_tv_tel);
		// 人员头像
		directory_personneldatails_iv_pic = (ImageView) findViewById(R.id.directory_personneldatails_iv_pic);
		// 手机号码发短信
		directory_personneldatails_iv_phone_text = (ImageView) findViewById(R.id.directory_personneldatails_iv_phone_text);
		directory_personneldatails_iv_phone_text.setOnClickListener(this);
		// 手机号码拨号
		directory_personneldatails_iv_phone = (ImageView) findViewById(R.id.directory_personneldatails_iv_phone);
		directory_personneldatails_iv_phone.setOnClickListener(this);
		// 办公号码拨号
		directory_personneldatails_iv_tel = (ImageView) findViewById(R.id.directory_personneldatails_iv_tel);
		directory_personneldatails_iv_tel.setOnClickListener(this);
		//添加联系人
		directory_personneldatails_btn = (Button) findViewById(R.id.directory_personneldatails_btn);
		directory_personneldatails_btn.setOnClickListener(this);
		
		//设置值
		// 人员名称
		directory_personneldatails_tv_name.setText(name);
		// 所属部门
		if (department!=null&&!"".equals(department)) {
			directory_personneldatails_tv_department.setText(department);
		}else {
			directory_personneldatails_tv_department.setText(getResources().getString(R.string.directory_personneldatails_no_department));
		}
		// 职务
		if (emp_position!=null&&!"".equals(emp_position)) {
			directory_personneldatails_tv_job.setText(emp_position);
		}else {
			directory_personneldatails_tv_job.setText(getResources().getString(R.string.directory_personneldatails_no_job));
		}
		// 手机
		if (phone!=null&&!"".equals(phone)) {
			// Values of the form "&&<cipher>" are encrypted. split gives an empty first element,
			// so s[1] is the ciphertext: for "&&abc" the parts are "" and "abc". Values without
			// the prefix are shown as they are.
			if (phone.startsWith("&&")) {
				String[] s = phone.split("&&");
				phone = s[1];
				try {
					phone = desUtils.decrypt(phone);
				} catch (Exception e) {
					e.printStackTrace();
					// After a failed decrypt the field is null, so the view shows the no-phone
					// text and the click handlers show a toast instead of texting or calling.
					phone = null;
				}
			}
			directory_personneldatails_tv_phone.setText(phone != null ? phone : getResources().getString(R.string.directory_personneldatails_no_phone));
		}else {
			directory_personneldatails_tv_phone.setText(getResources().getString(R.string.directory_personneldatails_no_phone));
		}
		// 办公电话
		if (tel != null && !"".equals(tel)) {
			if (tel.startsWith("&&")) {
				String[] s = tel.split("&&");
				tel = s[1];
				try {
					// Same decoding as the mobile number; the field keeps the decrypted value
					// because onClick dials tel directly.
					tel = desUtils.decrypt(tel);
				} catch (Exception e) {
					e.printStackTrace();
					tel = null;
				}
			}
			directory_personneldatails_tv_tel.setText(tel != null ? tel : getResources().getString(R.string.directory_personneldatails_no_tel));
		} else {
			directory_personneldatails_tv_tel.setText(getResources().getString(R.string.directory_personneldatails_no_tel));
		}
		// 人员头像
		if (pic_url!=null&&"1".equals(pic_url)&&id !=null&&!"".equals(id)) {
			CMAsyncImageLoader asyncImageLoader = new CMAsyncImageLoader(this);
			String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(this);// 获取网址
			// tenantid用户租户Id
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(this);
			// 拼凑url
			String path = images_url + "/" + tenantid + "/" + id + "/face/" + id + ".jpg";
			Drawable cacheImage = null;
			// 通过下载路径，即可获取到相应图片的Drawable对象
			cacheImage = asyncImageLoader.loadDrawable(path, new ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable == null) {// 没有获取到图片时，显示默认图片
						directory_personneldatails_iv_pic.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
					} else {
						directory_personneldatails_iv_pic.setImageDrawable(imageDrawable);
					}
				}
			});
			// 当cacheimage不为空时，则进行绑定显示
			if (cacheImage != null) {
				directory_personneldatails_iv_pic.setImageDrawable(cacheImage);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.directory_topbar_iv_left: // 左侧返回按钮
			back();
			break;
		case R.id.directory_personneldatails_iv_phone_text://手机号发短信	
			// These checks use the value after decryption, so a number that failed to decrypt
			// counts as empty.
			if (phone!=null&&!phone.equals("")) {
				textOn(phone);
			}else {
				Toast.makeText(this, getResources().getString(R.string.directory_personneldatails_no_phone), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.directory_personneldatails_iv_phone://手机号拨号
			if (phone!=null&&!phone.equals("")) {
				callOn(phone);
			}else {
				Toast.makeText(this, getResources().getString(R.string.directory_personneldatails_no_phone), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.directory_personneldatails_iv_tel://办公号码拨号
			if (tel!=null&&!tel.equals("")) {
				callOn(tel);
			}else {
				Toast.makeText(this, getResources().getString(R.string.directory_personneldatails_no_tel), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.directory_personneldatails_btn://添加到通讯录
			if (phone!=null&&!phone.equals("")) {
				// Only a phone number is required; name is passed on as received and may be null.
				new SaveContactTask().execute();
			}else {
				Toast.makeText(this, getResources().getString(R.string.directory_personneldatails_no_phone), Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	
	/** 拨打移动号码 */
	private void callOn(String tel) {
		// ACTION_CALL starts the call directly instead of opening the dialer, which needs the
		// CALL_PHONE permission.
		Uri uri = Uri.parse("tel:" + tel);
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}

	/** 发移动号码短信 */
	private void textOn(String tel) {
		// ACTION_SENDTO with the smsto: scheme opens a messaging app addressed to the number;
		// nothing is sent by this code.
		Uri uri = Uri.parse("smsto:" + tel);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(it);
	}

	/** 插入联系人 */
	private Uri insertContact(String name, String phone) {
		Uri newPerson = null;
		try {
			ContentValues values = new ContentValues();
			// Uses the legacy Contacts.People provider. The person row is inserted first, and the
			// returned URI with the phones directory appended is where the number is then inserted
			// as a mobile entry.
			values.put(Contacts.People.NAME, name);
			newPerson = getContentResolver().insert(Contacts.People.CONTENT_URI,
					values);
			Uri numberUri = Uri.withAppendedPath(newPerson,
					Contacts.People.Phones.CONTENT_DIRECTORY);
			values.clear();
			values.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_MOBILE);
			values.put(Contacts.People.Phones.NUMBER, phone);
			getContentResolver().insert(numberUri, values);
		} catch (Exception ex) {
			// An exception in either insert returns null, which SaveContactTask reports as
			// failure, even when the person row was already written.
			newPerson = null;
		}
		return newPerson;
	}
	
	/** 保存联系人线程 */
	class SaveContactTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs these steps in order, so
		 * the result is visible when the toast is chosen.
		 */
		private boolean succeed;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread, so the two provider inserts do not block the UI; it reads
			// the name and phone fields already set by initView.
			Uri uri = insertContact(name, phone);
			if (uri != null) {
				succeed = true;
			} else {
				succeed = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			if (succeed) {
				Toast.makeText(DirectoryPersonnelDetailsActivity.this,
						getResources().getString( R.string.directory_personneldatails_save_ok),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DirectoryPersonnelDetailsActivity.this,
						getResources().getString(R.string.directory_personneldatails_save_wrong),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is up before the insert
			// begins; onPostExecute closes it.
			showProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	/** 显示进度对话框 */
	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	/** 隐藏进度对话框 */
	private void dismissProgressDialog() {
		if (null != progressDialog) {// 当对话框存在时，隐藏
			progressDialog.dismiss();
			// Clearing the field makes a later dismiss call do nothing.
			progressDialog = null;
		}
	}
	/** 返回 */
	private void back() {
		// Finishes first, then sets the slide transition used for leaving this screen.
		finish();
		// 退场
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
}
