/*
 * Binds Order rows for an order list, either as a search result with a code row or, when flag is
 * set, with the order number as the title. Each row shows the amount, the number of products, the
 * order date and submitter, the supplier, and a status icon. Taps on the copy link and the confirm
 * button are forwarded by position to listeners registered through the setters. The copy link
 * depends on the create-order preference. The confirm button appears only for status "0" orders
 * when operating is allowed and the adapter is not in copy mode. Tapping the product-count row
 * opens OrderProductListActivity with the whole order passed as the "order" extra.
 */
package com.wellavan.lightapp.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.OrderProductListActivity;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.model.Order;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderSearchListViewAdapter extends BaseAdapter {

    private Context context;
    private List<Order> orders;
    private OnCopyClickListener copyOrderOnClickListener;
    private OnConfirmBtnClickListener confirmBtnOnClickListener;
    private boolean flag = false;//为true时是区分显示产品页面，默认是查询页面
    /**
     * When true, the confirm button stays hidden even for status "0" orders that the user may
     * operate.
     */
    private boolean isOrderCopy;

    public OrderSearchListViewAdapter(Context context, List<Order> orders){
        this.context = context;
        this.orders = orders;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if(orders == null){
            this.orders = new ArrayList<Order>();
        } 
    }

    /**
     * Same null handling as the two-argument constructor, plus the display mode and copy-mode
     * flags.
     */
    public OrderSearchListViewAdapter(Context context, List<Order> orders, boolean flag,boolean isOrderCopy) {
    	this.context = context;
        this.orders = orders;
        this.flag = flag;
        this.isOrderCopy = isOrderCopy;
        if(orders == null){
            this.orders = new ArrayList<Order>();
        } 
	}

	@Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnCopyClickListener{
        void onCopyClickPosition(int position);
    }

    public void setCopyOrderOnClickListener(OnCopyClickListener copyOrderOnClickListener) {
        this.copyOrderOnClickListener = copyOrderOnClickListener;
    }

    

    public void setConfirmBtnOnClickListener(
			OnConfirmBtnClickListener confirmBtnOnClickListener) {
		this.confirmBtnOnClickListener = confirmBtnOnClickListener;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once and cached in a ViewHolder on the row's tag; recycled rows
        // reuse them and keep prior visibility unless reset below.
        if (convertView == null) {
        	//订单列表item
        	holder = new ViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.order_search_listitem, null);
        	holder.order_search_title_tv = (TextView) convertView.findViewById(R.id.order_search_title_tv);//标题
        	holder.order_search_copy_tv = (TextView) convertView.findViewById(R.id.order_search_copy_tv);//复制订单
        	holder.order_search_code_ll = (LinearLayout) convertView.findViewById(R.id.order_search_code_ll);//单据编号布局
        	holder.order_search_code_tv = (TextView) convertView.findViewById(R.id.order_search_code_tv);//单据编号
        	holder.order_search_price_ll = (LinearLayout) convertView.findViewById(R.id.order_search_price_ll);//金额布局
        	holder.order_search_price_tv = (TextView) convertView.findViewById(R.id.order_search_price_tv);//单据金额
        	holder.order_search_type_ll = (LinearLayout) convertView.findViewById(R.id.order_search_type_ll);//品项数布局
        	holder.order_search_type_tv = (TextView) convertView.findViewById(R.id.order_search_type_tv);//品项数
        	holder.order_search_date_ll = (LinearLayout) convertView.findViewById(R.id.order_search_date_ll);//进货日期布局
        	holder.order_search_date_tv = (TextView) convertView.findViewById(R.id.order_search_date_tv);//进货日期
        	holder.order_search_confirmemp_tv = (TextView) convertView.findViewById(R.id.order_search_confirmemp_tv);//提交人
        	holder.order_search_supplier_ll = (LinearLayout) convertView.findViewById(R.id.order_search_supplier_ll);//供应商布局
        	holder.order_search_supplier_tv = (TextView) convertView.findViewById(R.id.order_search_supplier_tv);//订单供应商
        	holder.order_search_confirm_btn = (Button) convertView.findViewById(R.id.order_search_confirm_btn);//确认按钮
        	holder.order_search_state_iv = (ImageView) convertView.findViewById(R.id.order_search_state_iv);//订单的状态icon
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        final Order order = orders.get(position);
        // With flag set, the title is the order number and the separate code row is hidden;
        // otherwise the title comes from getCmName and the order number fills the code row.
        if(flag){
        	//区分显示产品页面
        	holder.order_search_title_tv.setText(order.getOrderNo()); 
        	holder.order_search_code_ll.setVisibility(View.GONE);
        }else{
        	//查询页面
        	holder.order_search_title_tv.setText(order.getCmName()); 
        	holder.order_search_code_tv.setText(order.getOrderNo());
        }
        
        // A fresh listener is attached on every bind so it carries the row's current position; the
        // copy listener has to be registered before the user can tap.
        holder.order_search_copy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyOrderOnClickListener.onCopyClickPosition(position);
            }
        });
        if (OrderPreferenceUtils.getInstance(context).isCanCreatOrder()) {
            holder.order_search_copy_tv.setVisibility(View.VISIBLE);
        } else {
            holder.order_search_copy_tv.setVisibility(View.GONE);
        }

        //订单金额
        if("1".equals(order.getOrderStatus())){
            holder.order_search_price_tv.setText(new DecimalFormat("#########0.00").format(order.getActualAmount()));
        }else{
            holder.order_search_price_tv.setText(new DecimalFormat("#########0.00").format(order.getDiscountAmount()));
        }

        //品项数
        if(order.getProducts()!=null){
        	holder.order_search_type_ll.setVisibility(View.VISIBLE);
        	holder.order_search_type_tv.setText(String.valueOf(order.getProducts().size()));
        	holder.order_search_type_ll.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// 品项数: 打开该订单的商品清单
        			context.startActivity(new Intent(context, OrderProductListActivity.class).putExtra("order", order));
        		}
        	});
        }else{
        	holder.order_search_type_ll.setVisibility(View.GONE);
        }
        
        //进货日期
        if(order.getOrderDate()!=null && !"".equals(order.getOrderDate()) ){
        	holder.order_search_date_ll.setVisibility(View.VISIBLE);
        	holder.order_search_date_tv.setText(order.getOrderDate());
        	//提交人
        	if(order.getSubmitEmpName()!=null && !"".equals(order.getSubmitEmpName())){
            	holder.order_search_confirmemp_tv.setVisibility(View.VISIBLE);
            	// The submitter name is shown followed by a fixed suffix.
            	holder.order_search_confirmemp_tv.setText(order.getSubmitEmpName()+"提交");
            }else{
            	holder.order_search_confirmemp_tv.setVisibility(View.GONE);
            }
        }else{
        	holder.order_search_date_ll.setVisibility(View.GONE);
        }
        
        //供应商
        if(order.getDealerName()!=null && !"".equals(order.getDealerName())){
        	holder.order_search_supplier_ll.setVisibility(View.VISIBLE);
        	holder.order_search_supplier_tv.setText(order.getDealerName());
        	
        }else{
        	holder.order_search_supplier_ll.setVisibility(View.GONE);
        } 
        // Confirm taps are forwarded by row position; the listener must be set before the button
        // can be shown and tapped.
        holder.order_search_confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmBtnOnClickListener.onConfirmClickPostion(position);
				
			}
		});
		//是否需要显示确认按钮
        if(order.getOrderStatus()!=null && !"".equals(order.getOrderStatus())){
                holder.order_search_state_iv.setVisibility(View.VISIBLE);
        	//0为待确认，1为确认，2为取消
                if ("0".equals(order.getOrderStatus())) {
                    // For example, a status "0" order is confirmable here only if the stored
                    // preference allows operating orders and this adapter was not built in copy
                    // mode.
                    if(OrderPreferenceUtils.getInstance(context).isCanOperateOrder()&& !isOrderCopy){
                    	   holder.order_search_confirm_btn.setVisibility(View.VISIBLE);
                    }else{
                    	   holder.order_search_confirm_btn.setVisibility(View.GONE);
                    }
                    holder.order_search_state_iv.setImageResource(R.drawable.order_search_item_dqr_icon);
                } else if ("1".equals(order.getOrderStatus())) {
                    holder.order_search_confirm_btn.setVisibility(View.GONE);
                    holder.order_search_state_iv.setImageResource(R.drawable.order_search_item_yqr_icon);
                } else if ("2".equals(order.getOrderStatus())) {
                    holder.order_search_confirm_btn.setVisibility(View.GONE);
                    holder.order_search_state_iv.setImageResource(R.drawable.order_search_item_yqx_icon);
                }else{
                    holder.order_search_confirm_btn.setVisibility(View.GONE);
                    holder.order_search_state_iv.setVisibility(View.GONE);
                }
            }else{
                holder.order_search_confirm_btn.setVisibility(View.GONE);
                holder.order_search_state_iv.setVisibility(View.GONE);
                
            }
        
        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {
    	TextView order_search_title_tv;//标题
    	TextView order_search_copy_tv;//复制订单
    	LinearLayout order_search_code_ll;//单据编号布局
    	TextView order_search_code_tv;//单据编号
    	LinearLayout order_search_price_ll;//金额布局
    	TextView order_search_price_tv;//单据金额
    	LinearLayout order_search_type_ll;//品项数布局
    	TextView order_search_type_tv;//品项数
    	LinearLayout order_search_date_ll;//进货日期布局
    	TextView order_search_date_tv;//进货日期
    	TextView order_search_confirmemp_tv;//提交人
    	LinearLayout order_search_supplier_ll;//供应商布局
    	TextView order_search_supplier_tv;//订单供应商
    	Button order_search_confirm_btn;//确认按钮
    	ImageView 	order_search_state_iv;//订单的状态icon 
    	
    }

    /**
     * Called with the list position of the row whose confirm button was tapped.
     */
    public interface OnConfirmBtnClickListener {
		void onConfirmClickPostion(int position);
	}
}
