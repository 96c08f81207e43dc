/*
 * Two on/off picture settings, stored as the boolean preferences "useCustomCamera" and
 * "useBigPicsize", both defaulting to false. initView reads both once into fields and draws the
 * switch images. Each tap flips its field, saves it at once and redraws that switch, so the
 * preference, the field and the image stay matched while the screen is open.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

/**
 * 自定义相机设置
 * 
 */
public class SetCameraActivity extends Activity implements View.OnClickListener {
	/**
	 * Mirrors the "useCustomCamera" preference; initView reads it, and onClick flips and saves it.
	 */
	private boolean isUseCuscamera;
	private boolean isBigmodel;

	private ImageView img_isuse;
	private ImageView img_isbigmodel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_setcamera);
		initView();
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
		title.setText("拍照设置");

		img_isuse = (ImageView) findViewById(R.id.id_img_isuse);
		img_isuse.setOnClickListener(this);
		img_isbigmodel = (ImageView) findViewById(R.id.id_img_isbigmodel);
		img_isbigmodel.setOnClickListener(this);

		// Each value defaults to false when it has never been saved, so a first visit shows both
		// switches off.
		isUseCuscamera = ActivityUtil.getPreference(this,
				"useCustomCamera", false);
		isBigmodel = ActivityUtil.getPreference(this,
				"useBigPicsize", false);
		if (isUseCuscamera) {
			img_isuse.setImageResource(R.drawable.switch_on);
		} else {
			img_isuse.setImageResource(R.drawable.switch_off);
		}

		if (isBigmodel) {
			img_isbigmodel.setImageResource(R.drawable.switch_on);
		} else {
			img_isbigmodel.setImageResource(R.drawable.switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuslogin_header_left:
			finish();
			break;
		case R.id.id_img_isuse:
			// The new value is saved on every tap before the image changes; going from off to on
			// writes true.
			isUseCuscamera = isUseCuscamera ? false : true;
			ActivityUtil.savePreference(
					this,
					"useCustomCamera",
					isUseCuscamera);
			if (isUseCuscamera) {
				img_isuse.setImageResource(R.drawable.switch_on);
			} else {
				img_isuse.setImageResource(R.drawable.switch_off);
			}
			break;
		case R.id.id_img_isbigmodel:
			isBigmodel = isBigmodel ? false : true;
			ActivityUtil.savePreference(
					this,
					"useBigPicsize",
					isBigmodel);
			if (isBigmodel) {
				img_isbigmodel.setImageResource(R.drawable.switch_on);
			} else {
				img_isbigmodel.setImageResource(R.drawable.switch_off);
			}
			break;
		}

	}
}
