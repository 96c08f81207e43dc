/*
 * Shows the shared LocHistoryDataManager list in an Android list, one row per LocHistoryItem with
 * its date text and distance. The adapter forwards count, item lookup, adds and clears to the
 * manager. The observer it registers calls notifyDataSetChanged whenever the manager reports a
 * change, so rows follow the shared list without manual refreshes.
 */
package com.wellavan.lightapp.tracker.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

public class LocHistoryDataAppAdapter extends BaseAdapter {
   private Context mContext = null;
   private LayoutInflater inflater = null;
   private LocHistoryDataManager dManager = null;
   /**
    * Registered with the manager only through a weak reference, so this field keeps the observer
    * reachable while the adapter lives.
    */
   private DataSetObserver observer = new DataSetObserver() {
      @Override
      public void onChanged() {
         notifyDataSetChanged();
      }
		
      @Override
      public void onInvalidated() {
         notifyDataSetChanged();
      }
   };
	
   public LocHistoryDataAppAdapter(Context context) {
      mContext = context;
      dManager = LocHistoryDataManager.getInstance();
      dManager.addObserver(observer);
      inflater = (LayoutInflater)mContext.getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);
   }
   
   /**
    * The clear notifies observers first and then removes all of them, so adapters stop refreshing
    * on later changes until one registers again.
    */
   public void clearAll() {
      dManager.clearAll();
      dManager.clearAllObserver();
   }
   
   public void addItem(LocHistoryItem locInfoItem) {
      dManager.addItem(locInfoItem);
   }
	
   public int getCount() {
      return dManager.getCount();
   }
	
   public Object getItem(int position) {
      return dManager.getItem(position);
   }
	
   /**
    * Positions serve as IDs, so an item's ID changes when earlier items are removed.
    */
   public long getItemId(int position) {
      return position;
   }
  
   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      final LocHistoryItem item = dManager.getItem(position);
      ViewHolder vh;
      // New rows are inflated and their TextViews are stored in a ViewHolder tag. Recycled rows
      // skip findViewById by reading that tag.
      if (view == null) {
         view = inflater.inflate(R.layout.tracker_layout_historyitem, null);
         vh = new ViewHolder();
         vh.ddate = (TextView)view.findViewById(R.id.tracker_history_date);
         vh.status = (TextView)view.findViewById(R.id.tracker_history_distance);
         view.setTag(vh);
      }else{
         vh = (ViewHolder)view.getTag();
      }
      vh.ddate.setText(item.dstr);
      // The kilometre unit 公里 is appended to the raw distance text. An empty distance shows just
      // the unit.
      vh.status.setText(item.distance+"公里");
	  
      return view;
   }
  
   private class ViewHolder{
      TextView ddate = null;
      TextView status = null;
   }	
}
