/*
 * Runs a paged guide over a caller-supplied list of page views and ends it from a start button on
 * the last page. When that page is attached, instantiateItem wires the button to either close the
 * host activity or call goHome. goHome marks the guide as seen and opens the login home screen. It
 * preloads a three-part "userinfo" extra, taken first from a decrypted stored token and otherwise
 * from cached user fields.
 */
package com.welmerex.custom.login.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmerex.custom.login.LoginHomeActivity;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.os.db.CacheDataBase;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;
	/**
	 * Read only when the start button is clicked: true makes the button just finish the host
	 * activity, false runs goHome.
	 */
	public boolean isOpenAboutMe = false;

	public GuidePagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container,
			int position) {

		container.addView(views.get(position));

		// The button is looked up in the container after the last page has been added, so it must
		// be found there once that page is attached.
		if (position == views.size() - 1) {
			Button mStartImageButton = (Button) container
					.findViewById(R.id.btn_start_app);

			mStartImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOpenAboutMe){
						activity.finish();
					}else{
						goHome();
					}
				}
			});

		}

		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return (view == object);
	}

	public void goHome() {
		// 设置已经引导
		ActivityUtil.savePreference(activity, "isFirstIn", false);

		Intent intent = new Intent(activity, LoginHomeActivity.class);

		String token_ = ActivityUtil.getPreference(activity, "_token", "");
		boolean isfind = false;

		if (token_.length() > 0) {
			try {
				DesUtils desUtil = new DesUtils();

				String infoString = token_;
				// The decrypted token must split on "|" into exactly three parts, e.g. "a|b|c"
				// gives {"a","b","c"}; any other count, or a decrypt failure swallowed below,
				// leaves isfind false.
				String[] splitStrs = desUtil.decrypt(infoString).split("\\|");
				if (splitStrs != null && splitStrs.length == 3) {
					intent.putExtra("userinfo", splitStrs);
					isfind = true;
				}
			} catch (Exception e) {
			}
		}

		// Fallback: the cached values are sent only when all three are non-empty; otherwise the
		// intent carries no "userinfo" extra.
		if (!isfind) {
			CacheDataBase cachedb = new CacheDataBase();

			String oa = cachedb.queryUserInfo("organizationCode");
			String user = cachedb.queryUserInfo("username");
			String password = cachedb.queryUserInfo("password");

			System.out.println("oa=" + oa + "user=" + user);

			if (oa.length() > 0 && user.length() > 0 && password.length() > 0) {
				String[] userinfoStrs = { oa, user, password };
				intent.putExtra("userinfo", userinfoStrs);
			}
		}

		// 进入登录主界面
		activity.startActivity(intent);
		// Finishing here removes the guide from the back stack once login home has started.
		activity.finish();
	}
}
