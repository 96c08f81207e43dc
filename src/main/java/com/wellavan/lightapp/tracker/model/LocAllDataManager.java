/*
 * Keeps one process-wide list of LocListItem and tells registered DataSetObservers after each
 * change. getInstance creates the single instance on first use. clearAll, addItem and
 * removeItemByPosition each change the list and then call notifyObservers, so every change reaches
 * the adapters.
 */
package com.wellavan.lightapp.tracker.model;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocAllDataManager {
  private static LocAllDataManager sInstance = null;
  private ArrayList<LocListItem> items = null;
  /**
   * Weak references let a registered adapter be garbage-collected. An entry whose observer is gone
   * is removed on the next notifyObservers.
   */
  private final ArrayList<WeakReference<DataSetObserver>> mObservers = new ArrayList<WeakReference<DataSetObserver>>();
  private LocAllDataManager() {
      items = new ArrayList<LocListItem>( 3 );
  }
  public static LocAllDataManager getInstance() {
      if(sInstance == null) {
         sInstance = new LocAllDataManager();
      }	
      return sInstance;
   }

    
   public void clearAll() {
      items.clear();
      notifyObservers();
   }
   
   public void addItem(LocListItem item) {
      items.add(item);
      notifyObservers();
   }

   /**
    * An out-of-range position throws IndexOutOfBoundsException from ArrayList before any observer
    * is told.
    */
   public void removeItemByPosition(int position) {
      items.remove(position);
      notifyObservers();
   }

   public int getCount() {
      return items.size();
   }

   public LocListItem getItem(int position) {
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
      // Walks from the end so that removing a dead reference at i does not shift the indexes still
      // to be visited.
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
