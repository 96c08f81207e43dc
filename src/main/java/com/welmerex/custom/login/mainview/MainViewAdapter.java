/*
 * Binds menu items to the rows of the main screen's list pages. It draws each row's rounded
 * background by position, loads the icon from the app's image folder and wires up taps. The
 * adapter copies the item list, so deleting a row changes only the rows this adapter shows. On the
 * shortcut page, freshAdapter switches delete mode. A delete tap first persists the removal
 * through CustomLoginGlobal.updateShortmenus and then drops the row. Outside delete mode, a tap
 * goes to openMenu, which either opens the submenu screen or hands a leaf to
 * CusloginUtil.processOpenMenu.
 */
package com.welmerex.custom.login.mainview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.custom.login.LoginMainMenuOneActivity;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

/**
 * 主界面各页的菜单列表。第 0 页为快捷菜单：长按进入删除状态，点删除按钮移除该快捷菜单
 * （强制显示的不能删除），删除状态下点其他行退出删除状态。其余页为一级菜单的子菜单。
 * 点有下级菜单的行打开 LoginMainMenuOneActivity，点叶子菜单打开该应用。
 */
public class MainViewAdapter extends BaseAdapter {

	private Activity mActivity;
	// 0 为快捷菜单页，i+2 为第 i 个一级菜单的页
	private int mPageIndex;
	/**
	 * Delete mode. It matters only on page 0, where a long press turns it on and any row tap turns
	 * it off.
	 */
	public boolean showDelete = false;
	/**
	 * This adapter's own list. The constructor fills it by copying, so removals do not touch the
	 * caller's list, but the item objects are shared.
	 */
	public ArrayList<CustomLoginSubMemuItem> mDataItems = new ArrayList<CustomLoginSubMemuItem>();

	public MainViewAdapter(Activity activity, ArrayList<CustomLoginSubMemuItem> items, int pageIndex) {
		this.mActivity = activity;
		this.mPageIndex = pageIndex;
		this.mDataItems.addAll(items);
	}

	/**
	 * 切换删除状态并刷新
	 */
	public void freshAdapter(boolean showDelete) {
		this.showDelete = showDelete;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Recycled rows keep their Holder in the tag. Every view property and listener below is
		// set again on each bind because a recycled row may have shown another item.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.cuslogin_mainbase_item, null);
			holder = new Holder();
			holder.topRelative = (RelativeLayout) convertView.findViewById(R.id.mainbaseTopRelative);
			holder.relative = (RelativeLayout) convertView.findViewById(R.id.mainbaseRelative);
			holder.bottomRelative = (RelativeLayout) convertView.findViewById(R.id.mainbaseBottomRelative);
			holder.textView = (TextView) convertView.findViewById(R.id.mainbaseTextView);
			holder.relativeDel = (RelativeLayout) convertView.findViewById(R.id.mainbaseRelativeDel);
			holder.leftImageHome = (ImageView) convertView.findViewById(R.id.leftImageHome);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final CustomLoginSubMemuItem item = mDataItems.get(position);
		holder.textView.setText(item.name);

		// 圆角背景：单行、首行、中间行、末行
		int size = mDataItems.size();
		// Choosing the shape: with 3 rows, position 0 takes the top shape, 1 the middle and 2 the
		// bottom. A single row takes the full shape with both spacers visible.
		if (size == 1) {
			holder.topRelative.setVisibility(View.VISIBLE);
			holder.relative.setBackgroundResource(R.drawable.cuslogin_circle_default);
			holder.bottomRelative.setVisibility(View.VISIBLE);
		} else if (position == 0) {
			holder.topRelative.setVisibility(View.VISIBLE);
			holder.relative.setBackgroundResource(R.drawable.cuslogin_circle_top);
			holder.bottomRelative.setVisibility(View.GONE);
		} else if (position < size - 1) {
			holder.topRelative.setVisibility(View.GONE);
			holder.relative.setBackgroundResource(R.drawable.cuslogin_circle_middle);
			holder.bottomRelative.setVisibility(View.GONE);
		} else {
			holder.topRelative.setVisibility(View.GONE);
			holder.relative.setBackgroundResource(R.drawable.cuslogin_circle_bottom);
			holder.bottomRelative.setVisibility(View.VISIBLE);
		}

		// 图标位于 <fileRoot>apps/<appid>/image/<icon>
		Drawable icon = FileUtil.getDrawable(Global.getGlobal().getFileRootPath() + "apps/"
				+ Global.getGlobal().specifiedAppid_ + "/image/" + item.icon, mActivity);
		// A missing or unreadable icon file falls back to the default image.
		if (icon != null) {
			holder.leftImageHome.setImageDrawable(icon);
		} else {
			holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
		}

		// The delete button shows only on the shortcut page in delete mode, and never for forced
		// shortcuts.
		if (mPageIndex == 0 && showDelete && !item.force) {
			holder.relativeDel.setVisibility(View.VISIBLE);
		} else {
			holder.relativeDel.setVisibility(View.GONE);
		}
		// The listener is set on every bind, visible or not, so that it always captures the item
		// currently bound to this row.
		holder.relativeDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Persist the removal first, then drop the row. The removal matches by reference,
				// since the item class does not override equals.
				CustomLoginGlobal.getGlobal().updateShortmenus(mActivity, item, false);
				mDataItems.remove(item);
				notifyDataSetChanged();
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In delete mode, a tap only leaves delete mode and does not open the menu.
				if (showDelete) {
					freshAdapter(false);
				} else {
					openMenu(item);
				}
			}
		});
		// Long press is wired only on the shortcut page, so other pages never enter delete mode.
		if (mPageIndex == 0) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					freshAdapter(true);
					return true;
				}
			});
		}
		return convertView;
	}

	private void openMenu(CustomLoginSubMemuItem item) {
		// Items with submenus open the submenu screen. The item is passed as a Serializable extra,
		// so its whole subtree is copied into the Intent.
		if (item.subMenuArray.size() > 0) {
			Intent intent = new Intent(mActivity, LoginMainMenuOneActivity.class);
			intent.putExtra("menuone", item);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} else {
			CusloginUtil.processOpenMenu(item, mActivity);
		}
	}

	/**
	 * View cache for one row, stored in the row's tag.
	 */
	private static class Holder {
		RelativeLayout topRelative;
		RelativeLayout relative;
		RelativeLayout bottomRelative;
		TextView textView;
		RelativeLayout relativeDel;
		ImageView leftImageHome;
	}
}
