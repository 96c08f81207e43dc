/*
 * Backs a list view of location entries held by the shared LocListDataManager, but shows only the
 * subset in mSearchResult. That list is refilled in one of two ways: showAllItems copies every
 * managed item, or the search filter's listener replaces it with results. Changes to the manager
 * only cause a redraw through the registered observer, so new items appear after one of those two
 * refills. Each row shows an avatar loaded asynchronously, a name, a decrypted phone, a
 * department, status and address, and a letter header at the start of each initial-letter group.
 */
package com.wellavan.lightapp.tracker.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.tracker.util.TrackerAsyncImageLoader;

import java.util.ArrayList;

public class LocListDataAppAdapter extends BaseAdapter implements Filterable{
	/**
	 * Rows currently shown, which are replaced wholesale by filter results; the listener never
	 * leaves it null.
	 */
	public ArrayList<LocInfoItem> mSearchResult;
	private TrackerAsyncImageLoader asyncImageLoader;
	private LocListDataManager dManager;
	private LayoutInflater inflater;
	private Context mContext;
	private String mSearchString;
	private SearchLocationFilter mSearchFilter;
	/**
	 * Built from the login user id in the constructor, and left null if construction throws.
	 */
	private DesUtils desUtils;

	public LocListDataAppAdapter(Context context) {
		mSearchResult = new ArrayList<LocInfoItem>(3);
		mContext = context;
		dManager = LocListDataManager.getInstance();
		asyncImageLoader = new TrackerAsyncImageLoader(context);
		dManager.addObserver(observer);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSearchFilter = new SearchLocationFilter();
		// Filter results arrive here; a null result becomes an empty list so getCount and getView
		// can read it without a check.
		mSearchFilter.setSearchResultListener(new SearchLocationFilter.SearchResultListener() {
			@Override
			public void onResult(ArrayList<LocInfoItem> results, String searchMe) {
				mSearchString = searchMe;
				mSearchResult = results;
				if (mSearchResult == null)
					mSearchResult = new ArrayList<LocInfoItem>();
				notifyDataSetChanged();
			}
		});
		
		// The key is the first eight characters of the login user id, so that id must be at least
		// eight characters long.
		String userId = CustomLoginGlobal.getGlobal().getLoginUserId(mContext).substring(0, 8);
		try {
			desUtils = new DesUtils(userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies every manager item into mSearchResult in manager order, which addItems keeps sorted,
	 * then redraws; this also undoes a previous search.
	 */
	public void showAllItems()
	{
		mSearchResult.clear();
		int sz = dManager.getCount();
		for(int i=0; i<sz; i++){
			mSearchResult.add(dManager.getItem(i));
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Counts all managed items, unlike getCount, which counts only the rows shown.
	 */
	public int getItemCount()
	{
		return dManager.getCount();
	}
	
	/**
	 * Empties both lists and drops every observer of the shared manager, this adapter's included,
	 * so later manager changes no longer redraw it; the manager's clearAll still notifies once
	 * before the observers are dropped.
	 */
	public void clearAll()
	{
		this.mSearchResult.clear();
		dManager.clearAll();
		dManager.clearAllObserver();
	}
	
	/**
	 * The manager sorts and notifies, but the rows shown change only after showAllItems or a new
	 * filter run.
	 */
	public void addItems(ArrayList<LocInfoItem> items)
	{
		dManager.addItems(items);
	}
	
	public void addItem(LocInfoItem locInfoItem) {
		dManager.addItem(locInfoItem);
	}
	
	/**
	 * Kept in a field because the manager holds observers only weakly; this reference keeps the
	 * observer alive as long as the adapter.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		public void onChanged() {
			notifyDataSetChanged();
		}

		public void onInvalidated() {
			notifyDataSetChanged();
		}
	};

	@Override
	public int getCount() {
		return mSearchResult.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final LocInfoItem item = mSearchResult.get(position);
		ViewHolder holder = null;
        // The child views are inflated and looked up once per new row; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tracker_layout_listitem, null);
            holder = new ViewHolder();
            holder.tracker_tv_catlog=(TextView) convertView.findViewById(R.id.tracker_tv_catlog);
			holder.photoIcon = (ImageView) convertView.findViewById(R.id.tracker_id_pic);
			holder.name = (TextView) convertView.findViewById(R.id.tracker_item_name);
			holder.phone =(TextView) convertView.findViewById(R.id.tracker_item_phone);
			holder.depart =(TextView) convertView.findViewById(R.id.tracker_item_depart); 
			holder.status =(TextView) convertView.findViewById(R.id.tracker_item_status); 
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        //显示icon
        final String imgTag = item.id;
		// Tagging the icon with the item id lets the async callback tell when the row has since
		// been recycled for another item.
		holder.photoIcon.setTag(imgTag);
		if (item.pic != null && !"".equals(item.pic)) {
			final ViewHolder holder2 = holder;
			// loadDrawable may return an image at once; otherwise the callback sets it later and
			// falls back to the default avatar when loading yields null.
			Drawable drw = asyncImageLoader.loadDrawable(item.pic, new ImageCallback() {
						public void imageLoaded(Drawable drawable, String imageUrl) {
							if (holder2.photoIcon != null
									&& holder2.photoIcon.getTag().equals(imgTag)) {
								if (drawable == null) {
									holder2.photoIcon.setImageResource(R.drawable.im_default_avatar);
								} else {
									holder2.photoIcon.setImageDrawable(drawable);
								}
							}
						}
					});
			if (drw != null) {
				holder.photoIcon.setImageDrawable(drw);
			}

		} else {
			holder.photoIcon.setImageResource(R.drawable.im_default_avatar);
		}
        //设置字段
		holder.name.setText(item.name);
		if (item.phone != null && !"".equals(item.phone)) {
			String phone = "";
			 // Only values in the "&&cipher" form are decrypted: "&&abc" splits into "" and "abc",
			 // and "abc" is decrypted. Any other non-empty value, or a failed decryption, leaves
			 // the field empty.
			 if (item.phone.startsWith("&&")) {
				 String cryptStr[] = item.phone.split("&&");
				 String cryptRsult = cryptStr[1];
				try {
					phone = desUtils.decrypt(cryptRsult);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			 }
			holder.phone.setText(phone);
		} else {
			holder.phone.setText("");
		}
		holder.depart.setText(item.depart);
		// With a status the line reads status|addr, e.g. "online|Main St"; without one it shows
		// just the address.
		if (item.status != null && item.status.length() > 0){
			holder.status.setText(item.status+"|"+item.addr);
		}else{
			holder.status.setText(item.addr);
		}
		
		//显示头区域信息
		boolean bShow = false;
		// A header shows on the first row and wherever the first pinyin letter differs from the
		// previous row's. For example, "li" after "lu" gets none, while "ma" after "lu" gets one;
		// the header text is the first letter of sortLetters.
		if(position == 0){
			bShow = true;
		}else{
			String lastChar = mSearchResult.get(position-1).pinyin.toUpperCase();
			if(lastChar.charAt(0) != item.pinyin.toUpperCase().charAt(0))
				bShow = true;
		}
		
		if(bShow){
	        holder.tracker_tv_catlog.setVisibility(View.VISIBLE);
	        holder.tracker_tv_catlog.setText(item.sortLetters.toUpperCase().subSequence(0, 1));
        }else{
	        holder.tracker_tv_catlog.setVisibility(View.GONE);
        }
		
		return convertView;
    
	}

	/**
	 * Scans the shown rows and returns the index of the first one whose upper-cased sortLetters
	 * starts with the char code L, e.g. 'B' (66), or -1 when none does.
	 */
	public int getPositionForSection(int L){
		for(int i=0;i<getCount();i++){
			LocInfoItem appItem=mSearchResult.get(i);
			char catchar=appItem.sortLetters.toUpperCase().charAt(0);
			if(catchar==L){
				return i;
			}
		}
		return -1;
	}

	@Override
	public Filter getFilter() {
		return mSearchFilter.getSearchFilter();
	}
	
	private class ViewHolder {
		TextView tracker_tv_catlog;
        ImageView photoIcon;
        TextView name;
        TextView phone;
        TextView depart;
        TextView status;
    }

}
