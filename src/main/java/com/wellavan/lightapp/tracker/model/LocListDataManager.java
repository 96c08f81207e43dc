/*
 * Holds one shared, sortable list of LocInfoItem entries and tells weakly held DataSetObservers
 * when it changes. getInstance creates the single instance lazily and without locking. clearAll,
 * addItem, removeItemByPosition and addItems each call notifyObservers after changing the list.
 * addItems appends and then sorts by sortLetters, while addItem and removeItemByPosition leave the
 * order as is.
 */
package com.wellavan.lightapp.tracker.model;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocListDataManager {

	private ArrayList<LocInfoItem> items;
	/**
	 * Weak references let an observer be collected once its owner drops it; notifyObservers prunes
	 * the cleared entries.
	 */
	private final ArrayList<WeakReference<DataSetObserver>> mObservers;
	private static LocListDataManager sInstance = null;

	private LocListDataManager() {
		this.items = new ArrayList<LocInfoItem>(3);
		mObservers = new ArrayList<WeakReference<DataSetObserver>>();
	}

	public static LocListDataManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocListDataManager();
		}
		return sInstance;
	}

	public void clearAll() {
		items.clear();
		notifyObservers();
	}
	
	public void addItem(LocInfoItem item) {
		items.add(item);
		notifyObservers();
	}
	
	public void removeItemByPosition(int position) {
		items.remove(position);
		notifyObservers();
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Appends all given items, then resorts the whole list once before a single notification.
	 */
	public void addItems(List<LocInfoItem> its) {
		int sz = its.size();
		for(int i=0; i<sz; i++)
			items.add(its.get(i));
		sortAppList();
		notifyObservers();
	}

	public LocInfoItem getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * Returns the live list, so changes made by callers affect the manager without any
	 * notification.
	 */
	public ArrayList<LocInfoItem> getAllItems() {
		return items;
	}
	
	private synchronized void sortAppList()
	{
		LocInfoItemCompartor compartor = new LocInfoItemCompartor();
		Collections.sort(items, compartor);
	}
	
	  public void addObserver(DataSetObserver obs) {
	        final WeakReference<DataSetObserver> weak = new WeakReference<DataSetObserver>(obs);
	        mObservers.add(weak);
	 }
	  
	  public void clearAllObserver() {
		  if (mObservers != null) {
			  mObservers.clear();
		  }
	  }
	    
	    /**
	     * Notifies the attached observers that the underlying data has been changed
	     * and any View reflecting the data set should refresh itself.
	     */
	    public void notifyObservers() {
	        final ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
	        final int count = observers.size();
	        // Each live observer receives onChanged; this method sends nothing else.
	        for (int i = count - 1; i >= 0; --i) {
	            final WeakReference<DataSetObserver> weak = observers.get(i);
	            final DataSetObserver obs = weak.get();
	            if (obs != null) {
	                obs.onChanged();
	            } else {
	                // The observer has been GC'd: remove it. Going backward makes this less costly
	                observers.remove(i);
	            }
	        }
	    }
	
	/**
	 * Orders by sortLetters, with "@" before everything and "#" after everything, e.g. "@" < "A" <
	 * "Z" < "#". Equal values, including two nulls, compare as 0, and all other pairs use plain
	 * string order.
	 */
	class LocInfoItemCompartor implements Comparator<LocInfoItem> {

		@Override
		public int compare(LocInfoItem left, LocInfoItem right) {
			if(left.sortLetters == null ? right.sortLetters == null : left.sortLetters.equals(right.sortLetters))
		        return 0;
			else if("@".equals(left.sortLetters) || "#".equals(right.sortLetters))
		        return -1;
			else if("#".equals(left.sortLetters) || "@".equals(right.sortLetters))
		        return 1;
		    else
		        return left.sortLetters.compareTo(right.sortLetters);
		}
	}
}
