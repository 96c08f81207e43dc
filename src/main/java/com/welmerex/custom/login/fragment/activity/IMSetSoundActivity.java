/*
 * Lets the user switch four chat alert settings, each drawn as an on/off image. onCreate fetches
 * the chat options first, then initData reads the stored flags from PreferenceUtils, and then
 * initView draws the switches from those flags, so this order is required. Each tap flips its
 * boolean, writes it to preferences, applies it to the chat options and swaps the image. Turning
 * notification off also hides the im_setsound_rl_sound container.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.utils.PreferenceUtils;

public class IMSetSoundActivity extends Activity implements View.OnClickListener {
	private ImageView im_topbar_iv_left;
	private TextView im_topbar_tv_center;
	private RelativeLayout im_setsound_rl_sound;
	private ImageView im_setsound_notification, im_setsound_speaker,
			im_setsound_sound, im_setsound_vib;
	private boolean notification, speaker, sound, vib;
	/**
	 * Fetched once in onCreate from the EMChatManager singleton. Every toggle writes through it,
	 * so a change takes effect in the chat SDK and not only in the stored preferences.
	 */
	private EMChatOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.im_layout_setsound);
		options = EMChatManager.getInstance().getChatOptions();
		// initData must run first because initView reads the four flags to pick each image and the
		// container's visibility.
		initData();
		initView();
	}

	private void initData() {
		notification = PreferenceUtils.getInstance(this)
				.getSettingMsgNotification();
		speaker = PreferenceUtils.getInstance(this).getSettingMsgSpeaker();
		sound = PreferenceUtils.getInstance(this).getSettingMsgSound();
		vib = PreferenceUtils.getInstance(this).getSettingMsgVibrate();
	}

	private void initView() {
		im_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
		im_topbar_iv_left.setOnClickListener(this);
		im_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
		im_topbar_tv_center.setText(getResources().getString(
				R.string.im_set_sound));
		im_setsound_rl_sound = (RelativeLayout) findViewById(R.id.im_setsound_rl_sound);
		im_setsound_notification = (ImageView) findViewById(R.id.im_setsound_notification);
		im_setsound_notification.setOnClickListener(this);
		im_setsound_speaker = (ImageView) findViewById(R.id.im_setsound_speaker);
		im_setsound_speaker.setOnClickListener(this);
		im_setsound_sound = (ImageView) findViewById(R.id.im_setsound_sound);
		im_setsound_sound.setOnClickListener(this);
		im_setsound_vib = (ImageView) findViewById(R.id.im_setsound_vib);
		im_setsound_vib.setOnClickListener(this);
		// The im_setsound_rl_sound container is visible only while notification is on; onClick
		// keeps the same rule when the switch is tapped.
		if (notification) {
			im_setsound_notification.setImageResource(R.drawable.switch_on);
			im_setsound_rl_sound.setVisibility(View.VISIBLE);
		} else {
			im_setsound_notification.setImageResource(R.drawable.switch_off);
			im_setsound_rl_sound.setVisibility(View.GONE);
		}

		if (speaker) {
			im_setsound_speaker.setImageResource(R.drawable.switch_on);
		} else {
			im_setsound_speaker.setImageResource(R.drawable.switch_off);
		}

		if (sound) {
			im_setsound_sound.setImageResource(R.drawable.switch_on);
		} else {
			im_setsound_sound.setImageResource(R.drawable.switch_off);
		}

		if (vib) {
			im_setsound_vib.setImageResource(R.drawable.switch_on);
		} else {
			im_setsound_vib.setImageResource(R.drawable.switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_topbar_iv_left:
			back();
			break;
		case R.id.im_setsound_notification:
			// Notification is applied through setNotifyBySoundAndVibrate, and the container is
			// shown or hidden together with it so the screen matches what initView would draw.
			if (notification) {
				notification = false;
				PreferenceUtils.getInstance(this).setSettingMsgNotification(
						notification);
				options.setNotifyBySoundAndVibrate(notification);
				im_setsound_rl_sound.setVisibility(View.GONE);
				im_setsound_notification.setImageResource(R.drawable.switch_off);
			} else {
				notification = true;
				PreferenceUtils.getInstance(this).setSettingMsgNotification(
						notification);
				options.setNotifyBySoundAndVibrate(notification);
				im_setsound_rl_sound.setVisibility(View.VISIBLE);
				im_setsound_notification.setImageResource(R.drawable.switch_on);
			}
			break;
		// Speaker, sound and vibrate follow one pattern: flip the flag, apply it to options,
		// persist it and swap the image. None of these three depends on another flag here.
		case R.id.im_setsound_speaker:
			if (speaker) {
				speaker = false;
				options.setUseSpeaker(speaker);
				PreferenceUtils.getInstance(this).setSettingMsgSpeaker(speaker);
				im_setsound_speaker.setImageResource(R.drawable.switch_off);
			} else {
				speaker = true;
				options.setUseSpeaker(speaker);
				PreferenceUtils.getInstance(this).setSettingMsgSpeaker(speaker);
				im_setsound_speaker.setImageResource(R.drawable.switch_on);
			}
			break;
		case R.id.im_setsound_sound:
			if (sound) {
				sound = false;
				options.setNoticeBySound(sound);
				PreferenceUtils.getInstance(this).setSettingMsgSound(sound);
				im_setsound_sound.setImageResource(R.drawable.switch_off);
			} else {
				sound = true;
				options.setNoticeBySound(sound);
				PreferenceUtils.getInstance(this).setSettingMsgSound(sound);
				im_setsound_sound.setImageResource(R.drawable.switch_on);
			}
			break;
		case R.id.im_setsound_vib:
			if (vib) {
				vib = false;
				options.setNoticedByVibrate(vib);
				PreferenceUtils.getInstance(this).setSettingMsgVibrate(vib);
				im_setsound_vib.setImageResource(R.drawable.switch_off);
			} else {
				vib = true;
				options.setNoticedByVibrate(vib);
				PreferenceUtils.getInstance(this).setSettingMsgVibrate(vib);
				im_setsound_vib.setImageResource(R.drawable.switch_on);
			}
			break;
		default:
			break;
		}
	}

	private void back() {
		finish();
	}

	/**
	 * The back key is routed through back() so that it and the top-bar arrow close the screen the
	 * same way; settings are already saved on each tap, so nothing is written on exit.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

}
