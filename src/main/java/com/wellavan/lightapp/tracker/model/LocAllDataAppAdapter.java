/*
 * Shows the shared LocAllDataManager list in an Android list, one history row per LocListItem with
 * its time and address. The adapter keeps no list of its own: count, items and changes all come
 * from the manager. An observer registered in the constructor turns every manager change into
 * notifyDataSetChanged, so rows refresh whenever any code adds to or clears the shared list.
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

public class LocAllDataAppAdapter extends BaseAdapter {
   private Context mContext = null;
   private LayoutInflater inflater = null;
   private LocAllDataManager dManager = null;
   /**
    * The manager holds observers only through weak references, so this field is what keeps the
    * observer alive as long as the adapter is.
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
	
   public LocAllDataAppAdapter(Context context) {
      mContext = context;
      dManager = LocAllDataManager.getInstance();
      dManager.addObserver(observer);
      inflater = (LayoutInflater)mContext.getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);
   }
   
   /**
    * Clears the items first, which still notifies this adapter, and then drops every registered
    * observer. Later changes to the manager no longer refresh this or any other adapter.
    */
   public void clearAll() {
      dManager.clearAll();
      dManager.clearAllObserver();
   }
   
   public void addItem(LocListItem locInfoItem) {
      dManager.addItem(locInfoItem);
   }
	
   public int getCount() {
      return dManager.getCount();
   }
	
   public Object getItem(int position) {
      return dManager.getItem(position);
   }
	
   /**
    * The position doubles as the row ID, so IDs are not stable across inserts or removals.
    */
   public long getItemId(int position) {
      return position;
   }
  
   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      final LocListItem item = dManager.getItem(position);
      ViewHolder vh;
      // A recycled row reuses the ViewHolder kept in its tag. A new row is inflated and its two
      // TextViews are cached once.
      if (view == null) {
         view = inflater.inflate(R.layout.tracker_layout_historyitem, null);
         vh = new ViewHolder();
         vh.ddate = (TextView)view.findViewById(R.id.tracker_history_date);
         vh.status = (TextView)view.findViewById(R.id.tracker_history_distance);
         view.setTag(vh);
      }else{
         vh = (ViewHolder)view.getTag();
      }
      vh.ddate.setText(item.time);
      vh.status.setText(item.addr);
	  
      return view;
   }
  
   private class ViewHolder{
      TextView ddate = null;
      TextView status = null;
   }	
}
