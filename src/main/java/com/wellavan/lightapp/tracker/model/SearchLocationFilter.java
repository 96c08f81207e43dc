/*
 * Wraps an Android Filter that searches the shared LocListDataManager and hands the matching list
 * and query to a registered listener. Filter runs performFiltering on a worker thread and
 * publishResults on the UI thread, where the listener is called; if no listener is set, the
 * results are dropped.
 */
package com.wellavan.lightapp.tracker.model;

import android.widget.Filter;

import java.util.ArrayList;

public class SearchLocationFilter {

	public static interface SearchResultListener {
		public void onResult(ArrayList<LocInfoItem> list, String searchMe);
	}

	private LocListDataManager dManager = LocListDataManager.getInstance();
	private String mSearchString;
	private ArrayList<LocInfoItem> mSearchResults;
	private SearchResultListener mSearchResultListener;

	public SearchLocationFilter() {
	}

	public Filter getSearchFilter() {
		return mSearchFilter;
	}

	public void setSearchResultListener(SearchResultListener listener) {
		this.mSearchResultListener = listener;
	}

	private Filter mSearchFilter = new Filter() {

		@Override
		protected void publishResults(CharSequence pSearchString,
				FilterResults pResults) {
			if (mSearchResultListener != null) {
				@SuppressWarnings("unchecked")
				ArrayList<LocInfoItem> searchResult = (ArrayList<LocInfoItem>) pResults.values;
				mSearchResults = searchResult;
				mSearchResultListener.onResult(mSearchResults,
						pSearchString == null ? null : pSearchString.toString());
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence pSearchString) {
			// A null or empty query returns every managed item in manager order.
			final int sz = dManager.getCount();

			mSearchResults = new ArrayList<LocInfoItem>(sz);

			final FilterResults fr = new FilterResults();
			if (pSearchString == null || pSearchString.length() == 0) {
				for (int i = 0; i < sz; i++) {
					LocInfoItem item = dManager.getItem(i);
					mSearchResults.add(item);
				}
				fr.count = mSearchResults.size();
				fr.values = mSearchResults;
			} else {
				String shortpinyin = "";
				for (int i = 0; i < sz; i++) {
					LocInfoItem item = dManager.getItem(i);
					shortpinyin = "";
					// The second space-separated pinyin token also counts, e.g. pinyin "zhang zs"
					// yields "zs"; with only one token it stays empty and matches no non-empty
					// query.
					if (item.pinyin.split(" ").length > 1) {
						shortpinyin = item.pinyin.split(" ")[1];
					}

					// Name, department and phone match by case-sensitive substring, while pinyin
					// and its second token match by prefix against the lower-cased query, e.g.
					// "ZH" matches pinyin "zhang san".
					if (item.name.contains(pSearchString)
							|| item.depart.contains(pSearchString)
							|| item.pinyin.startsWith(pSearchString
									.toString().toLowerCase())
							|| shortpinyin.startsWith(pSearchString.toString()
									.toLowerCase())
							|| item.phone.contains(pSearchString)) {
						mSearchResults.add(item);
					}
				}

				fr.count = mSearchResults.size();
				fr.values = mSearchResults;
			}

			return fr;
		}

	};

}
