/*
 * Shows a slightly translucent menu list and either opens a nested level for an item with a
 * submenu or hands the item's link to the owning page. onCreate takes the menu list and its
 * HtmlPage from ParamStack. For a submenu, the click handler pushes the submenu data and the page
 * back onto ParamStack before starting another instance and finishing this one.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

/**
 * 菜单点击效果现实类
 * 
 */
public class DialogActivity extends Activity {

	private ArrayList<MenuBarView.MainMenuData> menuDatas;
	private HtmlPage page_;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.customdialog);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 0.9 leaves the screen behind faintly visible.
		lp.alpha = 0.9f;
		getWindow().setAttributes(lp);
		
		
		ListView customlist = (ListView) findViewById(R.id.customlist);
		// Both values are taken from ParamStack here; if the menu list is null, no adapter is set
		// and the list shows nothing.
		menuDatas =  (ArrayList<MenuBarView.MainMenuData>) ParamStack.popObj();
		page_ = ParamStack.popPage();
		if(menuDatas!=null)
		{
			customlist.setAdapter(new MainMenuAdapter(this));
			customlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the submenu as a new DialogActivity with NEW_TASK and finishes this
					// one, so only one menu level is on screen at a time.
					if (menuDatas.get(position).subMenuDatas != null) {
						ParamStack.pushObj(menuDatas.get(position).subMenuDatas);
						ParamStack.pushPage(page_);
						Intent it = new Intent(DialogActivity.this,
								DialogActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						finish();
					} else {
						// An onclick_ that is blank after trimming only closes the menu.
						if (!"".equals(menuDatas.get(position).onclick_.trim())) {
							AttributeLink linkTag = Utils
									.linkHref(
											menuDatas.get(position).target_,
											menuDatas.get(position).onclick_);
							if (linkTag != null) {
								// The link opens against the current top activity rather than this
								// dialog, which finishes right after.
								Context context = AppActivityManager
										.getTopActivity();
								page_.handleLinkOpen(linkTag, null, false,
										(Activity) context);
							}
						}
						finish();
					}

				}
			});
		}
	}

	public class MainMenuAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return menuDatas.size();
		}

		public Object getItem(int position) {

			return menuDatas.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = mInflater.inflate(R.layout.settingitem, null);
			TextView menuItem = (TextView) view.findViewById(R.id.menuitem);
			menuItem.setGravity(android.view.Gravity.CENTER);
			menuItem.setText(menuDatas.get(position).caption_);
			// Items that lead to a submenu get an arrow drawn to the right of the caption.
			if (menuDatas.get(position).subMenuDatas != null) {
				Drawable d = getResources().getDrawable(
						R.drawable.sub_menu_arrow);
				menuItem.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
						null);
			}
			return view;
		}

	}

}
