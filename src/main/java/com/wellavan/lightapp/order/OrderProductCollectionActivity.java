/*
 * Lists the user's collected products and adds a manage mode for deleting several of them at once.
 * initView must run before registListener and initData because both use the view fields; initData
 * then binds an adapter over the shared collection list from OrderProductDataManager. Adapter
 * callbacks drive the empty placeholder, the select-all checkbox and the delete button. String
 * tags "1" and "2" on the checkbox and on the button record their state, and onClick reads those
 * tags. The activity observes OrderObserverManager from onCreate until onDestroy, and update()
 * refreshes the list and the title count on each notification.
 */
package com.wellavan.lightapp.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.adapter.OrderSelectProductListViewAdapter;
import com.wellavan.lightapp.order.data.OrderObserverManager;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.listener.CheckBoxSelectStatusListener;
import com.wellavan.lightapp.order.listener.CheckDataCountListener;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.OrderObserable;
import com.wellavan.lightapp.order.model.Product;

import java.util.Observable;
import java.util.Observer;

public class OrderProductCollectionActivity extends OrderBaseActivity
        implements View.OnClickListener, Observer {
    private ImageView order_topbar_img_left;
    private TextView order_topbar_tv_center, order_topbar_tv_right;

    private ListView order_productcollection_lv;// 商品收藏列表
    private RelativeLayout order_productcollection_operation_rl;// 删除底部按钮
    private CheckBox order_productcollection_operation_cb;// 全选
    private Button order_productcollection_operation_ok;// 删除

    private OrderSelectProductListViewAdapter mAdapter;
    private CartWindow mCartWindow;

    /**
     * Starts as true but is replaced in onCreate by the stored preference, then passed to the
     * adapter through hasImage.
     */
    private boolean mPicMode = true;
    /**
     * True while in manage mode; in that mode a row tap toggles the row's checkbox instead of
     * opening the product detail screen.
     */
    private boolean isManage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_layout_productcollection);

        // Paired with deleteObserver in onDestroy, so update() is only wired up for the lifetime
        // of this activity.
        OrderObserverManager.getInstances().addObserver(this);

        mPicMode = OrderPreferenceUtils.getInstance(mContext).getPicMode();
        initView();
        registListener();
        initData();

        // Runs after initData, so the adapter already exists by the time the collection request is
        // made; mHandler is not declared in this class.
        searchCollectionList(mHandler);
    }

    /**
     * The adapter is built over the list object returned by getCollectionList; the select-all
     * logic below compares against that same list's size.
     */
    private void initData() {
        // 初始化收藏数据listview
        mAdapter = new OrderSelectProductListViewAdapter(mContext,
                OrderProductDataManager.getInstance(mContext)
                        .getCollectionList());

        mAdapter.hasImage(mPicMode);
        // The adapter reports its item count here; a count of 0 shows the tv_nodata placeholder
        // and any other count hides it.
        mAdapter.setCheckDataCountListener(new CheckDataCountListener() {

            @Override
            public void dataCount(int count) {
                if (count == 0) {
                    showNoData();
                } else {
                    hideNoData();
                }
            }
        });

        // Maps the selected count to the checkbox and button state. For example, with 5 items, a
        // count of 5 checks select-all and shows Delete(5); 2 unchecks it and shows Delete(2); 0
        // greys the button out with plain text. The count != 0 test stops an empty list, where
        // size and count are both 0, from counting as all selected.
        mAdapter.setCheckBoxAllSelectListener(new CheckBoxSelectStatusListener() {

            @Override
            public void selectedCount(int count) {
                if (count != 0 && OrderProductDataManager.getInstance(mContext)
                        .getCollectionList().size() == count) {
                    changeCheckBoxStatus(true);
                    // Tag "2" marks the delete button as actionable; onClick deletes only when it
                    // reads this tag.
                    order_productcollection_operation_ok.setTag("2");
                    order_productcollection_operation_ok
                            .setTextColor(Color.WHITE);
                    order_productcollection_operation_ok
                            .setBackgroundResource(R.drawable.btn_bg_ff9103);
                    order_productcollection_operation_ok.setText(getResources().getString(R.string.order_delete) + "(" + count+")");
                } else {
                    if (count == 0) {
                        changeCheckBoxStatus(false);
                        // Tag "1" makes a delete click do nothing while nothing is selected.
                        order_productcollection_operation_ok.setTag("1");
                        order_productcollection_operation_ok
                                .setTextColor(Color.parseColor("#cccccc"));

                        order_productcollection_operation_ok
                                .setBackgroundResource(R.drawable.shape_rect_f2f2f2_normal);
                        order_productcollection_operation_ok.setText(R.string.order_delete);

                    } else {
                        changeCheckBoxStatus(false);
                        order_productcollection_operation_ok.setTag("2");
                        order_productcollection_operation_ok
                                .setTextColor(Color.WHITE);
                        order_productcollection_operation_ok
                                .setBackgroundResource(R.drawable.btn_bg_ff9103);

                        order_productcollection_operation_ok.setText(getResources().getString(R.string.order_delete) + "(" + count+")");
                    }
                }
            }
        });

        // A single CartWindow is created on the first cart tap and reused after that; the tapped
        // view's tag carries the Product, or null when no tag is set.
        mAdapter.setCartOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCartWindow == null) {
                    mCartWindow = new CartWindow(mContext);
                }
                mCartWindow
                        .showCartWindow(v.getTag() == null ? null : (Product) v
                                .getTag());
            }
        });

        order_productcollection_lv.setAdapter(mAdapter);

        order_productcollection_lv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Positions at or past the adapter count are not data rows, so they are
                        // ignored.
                        if (position >= mAdapter.getCount()) {
                            return;
                        }

                        if (isManage) {
                            CheckBox checkBox = (CheckBox) view
                                    .findViewById(R.id.checkBox);
                            checkBox.setChecked(!checkBox.isChecked());
                        } else {
                            Intent productDetail = new Intent(mContext,
                                    OrderProductDetailActivity.class);
                            productDetail.putExtra("product",
                                    mAdapter.getItem(position));
                            // Started for a result so that onActivityResult can read the isAddCart
                            // flag the detail screen returns.
                            startActivityForResult(productDetail,
                                    OrderConstant.ORDER_PRODUCT_DETAIL);
                        }
                    }
                });
    }

    private void initView() {
        order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);

        order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
        order_topbar_tv_center.setText(
                getResources().getString(R.string.product_collection));

        order_topbar_tv_right = (TextView) findViewById(R.id.order_topbar_submit);
        order_productcollection_lv = (ListView) findViewById(R.id.order_productcollection_lv);
        order_productcollection_operation_rl = (RelativeLayout) findViewById(R.id.order_productcollection_operation_rl);
        order_productcollection_operation_cb = (CheckBox) findViewById(R.id.order_productcollection_operation_cb);
        order_productcollection_operation_cb.setOnClickListener(this);
        // Tag "1" means the next click selects all; changeCheckBoxStatus switches the tag as the
        // selection changes.
        order_productcollection_operation_cb.setTag("1");

        order_productcollection_operation_ok = (Button) findViewById(R.id.order_productcollection_operation_ok);
    }

    private void showNoData() {
        findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
    }

    private void hideNoData() {
        findViewById(R.id.tv_nodata).setVisibility(View.GONE);
    }

    private void registListener() {
        order_topbar_img_left.setOnClickListener(this);
        order_topbar_tv_right.setOnClickListener(this);
    }

    /**
     * Switching the mode swaps the top bar between the cart and back controls and the right-hand
     * submit text; the caller also switches the adapter's checkbox and cart columns.
     */
    private void manage(boolean status) {
        isManage = status;

        if (status) {
            hideCart();
            hideBackImg();
            showSubmit();
            order_topbar_tv_right.setText("完成");
        } else {
            showCart();
            showBackImg();
            hideSubmit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 将底部的删除操作操作栏显示出来
            case R.id.order_productcollection_manager_btn:
                manage(true);
                order_productcollection_operation_rl
                        .setVisibility(View.VISIBLE);
                mAdapter.hasCheckBox(true);
                mAdapter.hasCart(false);
                mAdapter.notifyDataSetChanged();
                break;
            // 选择或取消选择列表中全部数据
            case R.id.order_productcollection_operation_cb:
                // The tag, not the checkbox's checked state, decides the action: "1" means not
                // everything is selected yet, so this click selects all.
                if ("1"
                        .equals(order_productcollection_operation_cb.getTag()
                                .toString())) {
                    selectedAll();
                } else {
                    cancelSelectedAll();
                }
                break;

            // 取消操作
            case R.id.order_productcollection_operation_cancle:
                order_productcollection_operation_rl.setVisibility(View.GONE);
                mAdapter.hasCheckBox(false);
                mAdapter.hasCart(true);
                mAdapter.notifyDataSetChanged();
                break;

            // 确定删除操作
            case R.id.order_productcollection_operation_ok:
                // Deletes the adapter's selected ids only when the tag is "2", which is set when
                // at least one item is selected.
                if ("2".equals(order_productcollection_operation_ok.getTag()
                        .toString())) {// 批量删除
                    delCollectionProductWithIds(mAdapter.getSelectedProductIds());
                }
                break;

            case R.id.order_topbar_img_left:
                back();
                break;
            // Leaving manage mode hides the operation bar and restores the cart buttons, the same
            // steps as the cancel case plus the top bar reset.
            case R.id.order_topbar_submit:
                manage(false);
                order_productcollection_operation_rl.setVisibility(View.GONE);
                mAdapter.hasCheckBox(false);
                mAdapter.hasCart(true);
                mAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * 修改删除操作栏上全选框的状态
     *
     * @param isAllSelected
     */
    private void changeCheckBoxStatus(boolean isAllSelected) {
        // Tag and checked state are always set together so the select-all click handler reads a
        // consistent state.
        if (isAllSelected) {
            order_productcollection_operation_cb.setTag("2");
            order_productcollection_operation_cb.setChecked(true);
        } else {
            order_productcollection_operation_cb.setTag("1");
            order_productcollection_operation_cb.setChecked(false);
        }
    }

    /**
     * 列表中全选
     */
    private void selectedAll() {
        mAdapter.allChecked();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 列表中全不选
     */
    private void cancelSelectedAll() {
        mAdapter.cancelAllChecked();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新标题
     */
    public void updateTitle() {
        // With 3 collected items the title reads the collection label followed by "(3)"; an empty
        // list shows the label alone.
        if (OrderProductDataManager.getInstance(mContext).getCollectionList()
                .size() != 0) {
            order_topbar_tv_center.setText(
                    getResources().getString(R.string.product_collection)
                    + "("
                    + OrderProductDataManager.getInstance(mContext)
                    .getCollectionList().size() + ")");
        } else {
            order_topbar_tv_center.setText(
                    getResources().getString(R.string.product_collection));
        }
    }

    /**
     * Shared by the top bar back image and the system back button, so both exit with the same
     * slide animation.
     */
    private void back() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        // 屏幕返回按钮被按下
        back();
    }

    @Override
    protected void onDestroy() {
        OrderObserverManager.getInstances().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OrderProductDetailActivity always returns RESULT_OK from its back(), so a detail visit
        // ended by back reaches the switch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case OrderConstant.ORDER_PRODUCT_DETAIL:
                    // 从商品详情返回时，若商品已加入购物车则刷新列表
                    if (data != null
                            && data.getBooleanExtra("isAddCart", false)) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The list and title are refreshed on every notification, whatever the payload; the
        // mark-specific handling below runs only when the payload is an instance of this activity
        // type.
        mAdapter.notifyDataSetChanged();
        updateTitle();
        if (data != null && data instanceof OrderProductCollectionActivity) {
            // Casts the observable to OrderObserable to read the mark string that names the event.
            OrderObserable o = (OrderObserable) observable;
            if ("addSuccess".equals(o.getMark())) {
                // mCartWindow is null until the first cart tap, so collection results before then
                // only refresh the list.
                if (mCartWindow != null) {
                    mCartWindow.collectionSuccess();
                }
            } else if ("delSuccess".equals(o.getMark())) {
                if (mCartWindow != null) {
                    mCartWindow.cancelCollcetionSuccess();
                }
            } else if ("getCollectionSuccess".equals(o.getMark())) {

            } else if ("addCartSuccess".equals(o.getMark())) {
                // A cart addition refreshes the cart view through the base class method.
                cartViewState();
            }
        }
    }
}
