/*
 * Holds one process-wide list of LocHistoryItem and notifies weakly held DataSetObservers after
 * each change. getInstance creates the instance on first use. Besides the list, it stores a finish
 * listener from TrackerHistoryActivity so other code can fetch it through getOnFinishListener.
 * Every mutating method, including the batch addItems, ends with one notifyObservers call.
 */
package com.wellavan.lightapp.tracker.model;

import android.database.DataSetObserver;

import com.wellavan.lightapp.tracker.TrackerHistoryActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocHistoryDataManager {
  private static LocHistoryDataManager sInstance = null;
  private ArrayList<LocHistoryItem> items = null;
  /**
   * Only stored and returned here; nothing in this class ever calls it.
   */
  private TrackerHistoryActivity.onFinishListener listener;
  
  private final ArrayList<WeakReference<DataSetObserver>> mObservers = new ArrayList<WeakReference<DataSetObserver>>();
  private LocHistoryDataManager() {
      // 100 is only the starting capacity; the list grows past it.
      items = new ArrayList<LocHistoryItem>( 100 );
  }
  public static LocHistoryDataManager getInstance() {
      if(sInstance == null) {
         sInstance = new LocHistoryDataManager();
      }	
      return sInstance;
   }
  
   public void setOnFinishListener(TrackerHistoryActivity.onFinishListener listener){
	   this.listener = listener;
   }
   
   public TrackerHistoryActivity.onFinishListener getOnFinishListener(){
	   return listener;	   
   }

    
   public void clearAll() {
      items.clear();
      notifyObservers();
   }
   
   public void addItem(LocHistoryItem item) {
      items.add(item);
      notifyObservers();
   }
   
   /**
    * Appends every item and then notifies once, so observers refresh once per batch instead of
    * once per item.
    */
   public void addItems(ArrayList<LocHistoryItem> newItems) {
      int sz = newItems.size();
      for(int i=0; i<sz; i++){
         LocHistoryItem item = newItems.get(i);
         items.add(item);
      }
      notifyObservers();
   }

   /**
    * An out-of-range position throws from ArrayList, and no notification is sent.
    */
   public void removeItemByPosition(int position) {
      items.remove(position);
      notifyObservers();
   }

   public int getCount() {
      return items.size();
   }

   public LocHistoryItem getItem(int position) {
	   return items.get(position);
   }

   public void addObserver(DataSetObserver observer) {
      WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(observer);
      mObservers.add(obs);
   }
   
   public void clearAllObserver() {
      if(mObservers != null) {
         mObservers.clear();
      }
   }
   
   public void notifyObservers() {
      ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
      int count = observers.size();
      // Iterates backwards so removing a cleared reference at index i leaves the unvisited lower
      // indexes unchanged.
      for (int i = count - 1; i >= 0; i--) {
         WeakReference<DataSetObserver> weak = observers.get(i);
         DataSetObserver obs = weak.get();
         if(obs != null) {
            obs.onChanged();
         }else{
            observers.remove(i);
        }
     }
  }
}
