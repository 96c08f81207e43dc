/*
 * Binds a list of Product rows for an order detail screen, showing each product's name, code, unit
 * price, package name, ordered count and optional remarks. The constructor fixes the row mode
 * once. The mode is editable only when the status is "0", the stored preference allows operating
 * orders, and the screen is confirming. In that mode each row gets an EditText for the confirm
 * count. A TextWatcher on that field turns each typed count into a row amount of price times count
 * and writes both values back into the shared products list. It then sums all row amounts through
 * updateTotalAmount and pushes the two-decimal total to the listener, so the listener must be set
 * before the user can type.
 */
package com.wellavan.lightapp.order.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.model.Product;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailListViewAdapter extends BaseAdapter {

    private Context context;
    private String orderStatus;
    /**
     * Position of the row whose confirm-count field last received a finger-up touch, or -1 when
     * none has; getView uses it to give focus back to that row when rows are rebuilt.
     */
    public int index = -1;
    /**
     * True when rows show the editable confirm-count field; set once in the constructor and never
     * changed afterwards.
     */
    private boolean mode;
    /**
     * The same list object the caller passed in; the watcher writes confirm count and amount into
     * its elements, and getProducts hands this list back.
     */
    private List<Product> products;
    /**
     * While true, typed confirm counts are ignored, so row amounts and the total are no longer
     * recomputed from the per-row fields.
     */
    public boolean totalPriceEdit = false;// 是否设置了订单的总额
    /**
     * Receives the recomputed order total, already formatted with two decimals, after each
     * accepted edit.
     */
    private OrderTotalAmountDataChangedListener orderTotalAmountDataChangedListener;

    public OrderDetailListViewAdapter(Context context, List<Product> products, String orderStatus, boolean isConfirmOrder) {
        this.context = context;
        this.products = products;
        this.orderStatus = orderStatus;
        // All three conditions must hold; for example, status "1", or a user without operate
        // permission, or a non-confirming screen each leave the rows read-only.
        if ("0".equals(orderStatus) && OrderPreferenceUtils.getInstance(context).isCanOperateOrder() && isConfirmOrder) {
            mode = true;// 可以修改，确认数量输入框
        } else {
            mode = false;
        }
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        final Product product = products.get(position);

        // Views are inflated once per recycled row and cached in a ChildHolder via the tag; a
        // reused row takes the else branch and keeps whatever visibility and listeners the
        // previous binding left.
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.order_detail_listview_item, null);
            holder.order_detail_item_title_tv = (TextView) convertView.findViewById(R.id.order_detail_item_title_tv);
            holder.order_detail_item_code_tv = (TextView) convertView.findViewById(R.id.order_detail_item_code_tv);
            holder.order_detail_item_price_tv = (TextView) convertView.findViewById(R.id.order_detail_item_price_tv);
            holder.order_detail_item_pkgname_tv = (TextView) convertView.findViewById(R.id.order_detail_item_pkgname_tv);
            holder.order_detail_item_count_tv = (TextView) convertView.findViewById(R.id.order_detail_item_count_tv);
            holder.order_detail_item_confirmcount_et = (EditText) convertView.findViewById(R.id.order_detail_item_confirmcount_et);
            // 设置2位有效小数
            Utils.setPricePoint(holder.order_detail_item_confirmcount_et);

            holder.order_detail_item_confirmprice_tv = (TextView) convertView.findViewById(R.id.order_detail_item_confirmprice_tv);
            holder.order_detail_item_normal_confirmcount_ll = (LinearLayout) convertView.findViewById(R.id.order_detail_item_normal_confirmcount_ll);
            holder.order_detail_item_normal_confirmprice_ll = (LinearLayout) convertView.findViewById(R.id.order_detail_item_normal_confirmprice_ll);
            holder.order_detail_item_normal_confirmcount_tv = (TextView) convertView.findViewById(R.id.order_detail_item_normal_confirmcount_tv);
            holder.order_detail_item_normal_confirmprice_tv = (TextView) convertView.findViewById(R.id.order_detail_item_normal_confirmprice_tv);
            holder.order_detail_item_remark_ll = (LinearLayout) convertView.findViewById(R.id.order_detail_item_remark_ll);
            holder.order_detail_item_remark_tv = (TextView) convertView.findViewById(R.id.order_detail_item_remark_tv);

            holder.order_detail_item_line = convertView.findViewById(R.id.order_detail_item_line);
            holder.order_detail_item_bottom = (LinearLayout) convertView.findViewById(R.id.order_detail_item_bottom);
            holder.order_detail_bottom_line = convertView.findViewById(R.id.order_detail_bottom_line);
            holder.order_detail_item_delete = (TextView)convertView.findViewById(R.id.order_detail_item_delete);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Tags the EditText with the product it now shows; the watcher compares against this tag
        // so edits on a recycled view are applied only to the product currently bound.
        holder.order_detail_item_confirmcount_et.setTag(product);

        holder.order_detail_item_title_tv.setText(product.getName());
        holder.order_detail_item_code_tv.setText(product.getCode());
        // The pattern always gives at least one integer digit and exactly two decimals, e.g. 3.5
        // becomes "3.50" and 0.125 becomes "0.12" under DecimalFormat's default half-even
        // rounding.
        holder.order_detail_item_price_tv.setText("￥" + new DecimalFormat("#########0.00").format(product.getPrice()));
        holder.order_detail_item_pkgname_tv.setText(product.getPkgName());

        // Remarks row is shown only for non-null, non-empty remarks and hidden otherwise, so
        // recycled rows don't keep stale remarks visible.
        if (product.getProductRemarks() != null && ! "".equals(product.getProductRemarks())) {
            holder.order_detail_item_remark_ll.setVisibility(View.VISIBLE);
            holder.order_detail_item_remark_tv.setText(product.getProductRemarks());
        } else {
            holder.order_detail_item_remark_ll.setVisibility(View.GONE);
        }

        double productCount = product.getProductCount();
        // The cast truncates toward zero, so the equality holds only for whole values; 3.0
        // displays as "3" while 2.5 displays as "2.5".
        int productCountInt = (int)(productCount);
        if (productCountInt == productCount){
            holder.order_detail_item_count_tv.setText(productCountInt + "");
        } else {
            holder.order_detail_item_count_tv.setText(productCount + "");
        }

        // 如果是待确认状态的单据，就填充数据到EditText并且给它设置监听事件
        if (mode) {
            // Editable mode hides the read-only confirm rows and shows the current confirm amount
            // next to the input field.
            holder.order_detail_bottom_line.setVisibility(View.VISIBLE);

            holder.order_detail_item_normal_confirmcount_ll.setVisibility(View.GONE);
            holder.order_detail_item_normal_confirmprice_ll.setVisibility(View.GONE);
            holder.order_detail_item_confirmprice_tv.setText(new DecimalFormat("#########0.00").format(product.getConfirmAmount()));

            double confirmCount = product.getConfirmCount();
            int confirmCountInt = (int)(confirmCount);
            // Same whole-number rule as the ordered count, so a confirm count of 4.0 is prefilled
            // as "4".
            if (confirmCountInt == confirmCount)
                holder.order_detail_item_confirmcount_et.setText(confirmCountInt + "");
            else
                holder.order_detail_item_confirmcount_et.setText(confirmCount + "");

            holder.order_detail_item_confirmcount_et.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the finger-up action records the row; returning false lets the EditText
                    // still handle the touch for focus and cursor placement.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                    }
                    return false;
                }
            });

            // The holder outlives a single position, so the watcher from the previous binding must
            // be removed first; otherwise it would keep firing and writing counts into the row it
            // was created for.
            if (holder.confirmCountWatcher != null) {
                holder.order_detail_item_confirmcount_et.removeTextChangedListener(holder.confirmCountWatcher);
            }
            holder.confirmCountWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 判断tag是不是该product，是的话就进行操作
                    if (holder.order_detail_item_confirmcount_et.getTag().equals(product)) {
                        String str = s.toString();
                        // Empty text is skipped, leaving the stored count unchanged; text that
                        // fails to parse, such as ".", falls through with a count of 0.
                        if (str != null && !"".equals(str) && !totalPriceEdit) {
                            double cou = 0.0D;
                            try {
                                cou = Double.parseDouble(str);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // For example, a unit price of 12.5 and a typed "4" shows "50.00" and
                            // stores 50.0 as the confirm amount.
                            holder.order_detail_item_confirmprice_tv.setText(new DecimalFormat("#########0.00").format(product.getPrice() * cou));
                            //更新实动数量和实付金额
                            products.get(position).setConfirmCount(cou);
                            products.get(position).setConfirmAmount(product.getPrice() * cou);
                            // The total is re-summed over every product rather than adjusted by a
                            // delta, so it always reflects the current row amounts.
                            orderTotalAmountDataChangedListener.onTotalAmountDataChange(new DecimalFormat("#########0.00").format(updateTotalAmount()));
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holder.order_detail_item_confirmcount_et.addTextChangedListener(holder.confirmCountWatcher);

            // Setting the text above can move focus, so focus is cleared and then returned only to
            // the last touched row, with the cursor at the end of its text.
            holder.order_detail_item_confirmcount_et.clearFocus();
            if (index != -1 && index == position) {
                holder.order_detail_item_confirmcount_et.requestFocus();
                holder.order_detail_item_confirmcount_et.setSelection(holder.order_detail_item_confirmcount_et.getText().length());
            }
        } else {
            // 判断订单是否是已确认，0代表未确认
            if ("1".equals(orderStatus)) {
                holder.order_detail_item_line.setVisibility(View.GONE);
                holder.order_detail_item_bottom.setVisibility(View.GONE);
                double confirmCount = product.getConfirmCount();
                int confirmCountInt = (int)(confirmCount);
                if (confirmCountInt == confirmCount)
                    holder.order_detail_item_normal_confirmcount_tv.setText(confirmCountInt + "");
                else
                    holder.order_detail_item_normal_confirmcount_tv.setText(confirmCount + "");
                holder.order_detail_item_normal_confirmprice_tv.setText(new DecimalFormat("#########0.00").format(product.getConfirmAmount()));
            } else {
                holder.order_detail_item_normal_confirmcount_ll.setVisibility(View.GONE);
                holder.order_detail_item_normal_confirmprice_ll.setVisibility(View.GONE);
                holder.order_detail_item_line.setVisibility(View.GONE);
                holder.order_detail_item_bottom.setVisibility(View.GONE);
            }
        }
        //是否需要显示删除按钮
        if ("0".equals(product.getStatus())) {
            holder.order_detail_item_delete.setVisibility(View.VISIBLE);
        } else {
            holder.order_detail_item_delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 更新总金额
     */
    public double updateTotalAmount() {
        // Adds up the confirm amount of every product; an empty list gives 0.0.
        double actualAmount = 0.0D;
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            actualAmount += product.getConfirmAmount();
        }
        return actualAmount;
    }

    public List<Product> getProducts(){
        // Returns the live list, including any confirm counts and amounts written by the watcher.
        return products;
    }

    public interface OrderTotalAmountDataChangedListener{
        void onTotalAmountDataChange(String totalAmount);
    }

    public void setOrderTotalAmountDataChangedListener(OrderTotalAmountDataChangedListener orderTotalAmountDataChangedListener) {
        this.orderTotalAmountDataChangedListener = orderTotalAmountDataChangedListener;
    }

    /**
     * Caches a row's child views plus the watcher currently attached to its EditText, so the
     * watcher can be detached on rebind.
     */
    static class ChildHolder {
        TextView order_detail_item_title_tv;
        TextView order_detail_item_code_tv;
        TextView order_detail_item_price_tv;
        TextView order_detail_item_pkgname_tv;
        TextView order_detail_item_count_tv;
        EditText order_detail_item_confirmcount_et;
        TextWatcher confirmCountWatcher;
        TextView order_detail_item_confirmprice_tv;
        View order_detail_item_line;
        LinearLayout order_detail_item_bottom;
        View order_detail_bottom_line;

        LinearLayout order_detail_item_normal_confirmcount_ll;
        LinearLayout order_detail_item_normal_confirmprice_ll;
        TextView order_detail_item_normal_confirmcount_tv;
        TextView order_detail_item_normal_confirmprice_tv;

        LinearLayout order_detail_item_remark_ll;
        TextView order_detail_item_remark_tv;
        TextView order_detail_item_delete;

    }

	/**
	 * 订单中是否有删除的产品
	 */
	public boolean hasDeleteProduct(){
        // Stops at the first product whose status is "0"; an empty list returns false.
        boolean has = false;
        for (int i = 0; i < products.size(); i++) {
            if(products.get(i).getStatus().equals("0")){
            	has = true;
            	break;
            }
        }
        return has;
	}

    public boolean isProductPriceIllegal() {
        // Starts true and flips to false at the first product whose confirm count exceeds
        // 999999.99; an empty list returns true.
        boolean legal = true;
        for (int i = 0; i < products.size(); i++) {
            if(products.get(i).getConfirmCount()>999999.99){
                legal = false;
                break;
            }
        }
        return legal;
    }
 }
