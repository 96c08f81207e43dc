/*
 * Product search screen with two modes, chosen by the "isFromType" extra: keyword mode (typed
 * text, history chips, QR scan) and type mode (a category classId, with the search bar hidden).
 * Every request goes through the five-argument search(), which fills the shared mSearchProduct
 * request (20 rows, a page number) and starts an OrderHttpThread. InnerHandler takes the response,
 * then clears or appends to mDataList according to that page and switches between the result and
 * no-result views. Views must be bound in initView before registListener, initData and getData
 * run. The activity also observes OrderObserverManager from onCreate until onDestroy, to update
 * the cart window and the list.
 */
package com.wellavan.lightapp.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.FlowLayout;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.adapter.OrderSelectProductListViewAdapter;
import com.wellavan.lightapp.order.data.OrderObserverManager;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqGetProducts;
import com.wellavan.lightapp.order.http.event.OrderRspGetProducts;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.OrderObserable;
import com.wellavan.lightapp.order.model.Product;
import com.wellavan.lightapp.order.model.SearchProduct;
import com.wellavan.lightapp.order.qr.OrderCaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OrderProductSearchActivity extends OrderBaseActivity implements
		View.OnClickListener, Observer {

	private ImageView order_topbar_img_left;
	private TextView order_topbar_tv_center;

	private View mViewSearchHistory;
	private FlowLayout mFlowLayout;
	private View mViewSearchTip;
	private View mViewSearchNoData;
	private TextView mTextViewNoSearchResult;
	private View mViewSearchProduct;
	private View mViewSearchProductTitle;
	private TextView mTvResultCount;
	private CustomListview mCLSearchProduct;

	private View mViewTitleTypeDivier;
	private TextView mTvTitleType;
	private View mViewSearchBar;
	private EditText order_productsearch_et;
	private Button order_productsearch_qr_btn;
	private Button mBtnSearch1;
	private ImageView mBtnDelete;

	private InputMethodManager manager;

	/**
	 * A static handler holding only a weak reference, so a pending response does not keep a
	 * finished activity alive.
	 */
	private OrderProductSearchActivity.InnerHandler handler;

	private OrderSelectProductListViewAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter. The handler empties it on a page-1 response and appends
	 * to it on later pages.
	 */
	private List<Product> mDataList;

	/**
	 * Created on the first cart click and reused after that.
	 */
	private CartWindow mCartWindow;

	/**
	 * The term of the last request: the trimmed keyword, or in type mode the "className" extra.
	 * Load-more in keyword mode and the no-result message both read it.
	 */
	private String mCurrentSearchWord;

	/**
	 * One request object reused by every search. Its page string is the only paging state: it is
	 * set to "1" on refresh, raised on load-more, and lowered again in searchFailed.
	 */
	private SearchProduct mSearchProduct = new SearchProduct();

	private boolean mPicMode = true;
	private boolean isFromType = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout_productsearch);
		// Read first, because getData and every search branch on it.
		isFromType = getIntent().getBooleanExtra("isFromType", false);
		handler = new InnerHandler(this);
		// Must be read before initData, which passes it to the adapter's hasImage.
		mPicMode = OrderPreferenceUtils.getInstance(mContext).getPicMode();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		registListener();
		initData();
		getData();
		OrderObserverManager.getInstances().addObserver(this);
	}

	/**
	 * Keyword mode prefills the field with a non-empty "search" extra and runs it. The "camera"
	 * extra marks that search as a scan, which keeps it out of history. Type mode hides the search
	 * bar and history, shows the type title, and searches by the "classId" extra.
	 */
	private void getData() {
		if (!isFromType) {
			String search = getIntent().getStringExtra("search");
			if (!TextUtils.isEmpty(search)) {
				order_productsearch_et.setText(search);
				order_productsearch_et.setSelection(order_productsearch_et
						.getText().toString().length());
				search(search, null, true, true,getIntent().getBooleanExtra("camera", false));
			}
		} else {
			mViewSearchBar.setVisibility(View.GONE);
			mViewSearchHistory.setVisibility(View.GONE);
			mTvTitleType.setVisibility(View.VISIBLE);
			mViewTitleTypeDivier.setVisibility(View.VISIBLE);
			mTvTitleType
					.setText(DailyUtils.markText(
							getIntent().getStringExtra("type"), ">",
							Color.parseColor("#cccccc")));
			order_topbar_tv_center.setText("按商品类型搜索");

			showSearch();
			// Keyword is null here. That is allowed only because the type-mode branch of search
			// skips the blank-keyword check.
			search(null, getIntent().getStringExtra("classId"), true, true,false);
		}
	}

	/**
	 * Builds one chip per stored history keyword in the FlowLayout. With no history, the history
	 * block is hidden and the tip is shown instead. It also creates mDataList and mAdapter, which
	 * the handler needs before any response arrives.
	 */
	private void initData() {
		String[] hs = OrderPreferenceUtils.getInstance(mContext)
				.getHistorySearch();
		if (hs.length == 0) {
			mViewSearchHistory.setVisibility(View.GONE);
			mViewSearchTip.setVisibility(View.VISIBLE);
		}

		LayoutInflater mInflater = LayoutInflater.from(this);
		for (String string : hs) {
			Button btn = (Button) mInflater.inflate(
					R.layout.order_layout_productsearch_history_item,
					mFlowLayout, false);
			btn.setText(string);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String keyword = ((Button) v).getText().toString();
					// The search runs before the text is put in the field. setText then fires
					// afterTextChanged, which switches the bar to its has-text buttons.
					search(keyword, true);
					manager.hideSoftInputFromWindow(
							OrderProductSearchActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					order_productsearch_et.setText(keyword);
					order_productsearch_et.setSelection(order_productsearch_et
							.getText().toString().length());
				}
			});
			mFlowLayout.addView(btn);
		}

		// 商品列表
		mDataList = new ArrayList<Product>();
		mAdapter = new OrderSelectProductListViewAdapter(mContext, mDataList);
		mAdapter.hasImage(mPicMode);
		mAdapter.setCartOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mCartWindow == null) {
					mCartWindow = new CartWindow(mContext);
				}
				// The row view's tag carries its Product. An untagged view passes null to the cart
				// window.
				mCartWindow.showCartWindow(v.getTag() == null ? null
						: (Product) v.getTag());
			}
		});
		mCLSearchProduct.setAdapter(mAdapter);
		// The load-more footer starts hidden. The handler shows it only after a full page.
		mCLSearchProduct.hiddenMore();
	}

	private void search(String keyword, boolean isRefresh) {
		search(keyword, null, isRefresh, true,false);
	}

	private void search(String keyword, boolean isRefresh, boolean isShowDialog) {
		search(keyword, null, isRefresh, isShowDialog,false);
	}

	/**
	 * isRefresh picks page 1 or the next page, isShowDialog controls the progress dialog, and
	 * isCamera marks a QR-scan search.
	 */
	private void search(String keyword, String classId, boolean isRefresh,
			boolean isShowDialog,boolean isCamera) {
		// 保存至历史搜索
		if (!isFromType) {
			// A null, empty or all-space keyword shows a toast and sends no request. This applies
			// in keyword mode only.
			if (TextUtils.isEmpty(keyword)
					|| TextUtils.isEmpty(keyword.trim())) {
				showToast(R.string.order_product_search_error_msg1);
				return;
			}
			// The trimmed form is what is stored, shown and sent, so "  milk " is searched as
			// "milk".
			keyword = keyword.trim();
			if (!OrderPreferenceUtils.getInstance(mContext).isHistoryKeyword(
					keyword)) {
				// A scanned code is not stored in history. Its chip is inflated but not added (see
				// the second check below), so scans never show up as chips.
				if (!isCamera) {
					OrderPreferenceUtils.getInstance(mContext).setAddHistorySearch(
							keyword);
				}
				LayoutInflater mInflater = LayoutInflater.from(this);
				Button btn = (Button) mInflater.inflate(
						R.layout.order_layout_productsearch_history_item,
						mFlowLayout, false);
				btn.setText(keyword);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String keyword = ((Button) v).getText().toString();
						search(keyword, true);
						manager.hideSoftInputFromWindow(
								OrderProductSearchActivity.this
										.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						order_productsearch_et.setText(keyword);
						order_productsearch_et
								.setSelection(order_productsearch_et.getText()
										.toString().length());
					}
				});
				if (!isCamera) {
					mFlowLayout.addView(btn);
				}
			}
		}
		// 请求服务器
		if (isShowDialog)
			showProgressDialog();
		mSearchProduct.setRows("20");
		// Pages are kept as strings: a refresh resets to "1", while load-more parses and adds one,
		// so "1" becomes "2".
		if (isRefresh)
			mSearchProduct.setPage("1");
		else
			mSearchProduct.setPage(""
					+ (Integer.parseInt(mSearchProduct.getPage()) + 1));
		// Keyword mode sends the keyword as the code. Type mode sends classId and shows the
		// "className" extra as the current term.
		if (!isFromType) {
			mCurrentSearchWord = keyword;
			mSearchProduct.setCode(keyword);
		} else {
			mCurrentSearchWord = getIntent().getStringExtra("className");
			mSearchProduct.setClassId(classId);
		}
		// Set in both modes. It is null when the extra is absent.
		mSearchProduct.setClassPId(getIntent().getStringExtra("classPId"));

		// The auth token comes from the "_token" preference, with "" as the default.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		final OrderReqGetProducts getProductEvt = new OrderReqGetProducts(
				auth_code, mSearchProduct);
		getProductEvt.setCamera(isCamera);
		// The response is handled in InnerHandler under ORDER_REQ_GET_PRODUCTS.
		new OrderHttpThread(handler, getProductEvt).start();
	}

	private void initView() {
		mTvTitleType = (TextView) findViewById(R.id.tvTypeTilte);
		mViewTitleTypeDivier = findViewById(R.id.tvTypeTilteDivier);
		order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
		order_topbar_tv_center.setText(getResources().getString(
				R.string.order_product_select));

		mViewSearchBar = findViewById(R.id.rlSearchBar);
		order_productsearch_et = (EditText) findViewById(R.id.order_productsearch_et);
		order_productsearch_qr_btn = (Button) findViewById(R.id.order_productsearch_qr_btn);
		mBtnDelete = (ImageView) findViewById(R.id.btn_search_product_delete);
		mBtnSearch1 = (Button) findViewById(R.id.btnSearch1);

		mViewSearchHistory = findViewById(R.id.llSearchHistory);
		mFlowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);
		mViewSearchTip = findViewById(R.id.ivNoResult);
		mViewSearchNoData = findViewById(R.id.tv_nodata);
		mTextViewNoSearchResult = (TextView) findViewById(R.id.ivNoSearchResult);
		mViewSearchProduct = findViewById(R.id.llSearchProduct);
		mViewSearchProductTitle = findViewById(R.id.llSearchProductTitle);
		mTvResultCount = (TextView) findViewById(R.id.tvResultCount);
		mCLSearchProduct = (CustomListview) findViewById(R.id.order_selectproduct_lv);
	}

	/**
	 * With text in the field, the QR button is swapped out for the clear and search buttons.
	 */
	private void searchEtHasText() {
		order_productsearch_qr_btn.setVisibility(View.GONE);
		mBtnDelete.setVisibility(View.VISIBLE);
		mBtnSearch1.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty field brings back the QR button. It shows the history chips or the default tip,
	 * depending on whether stored history exists, and hides both the results and the no-result
	 * text.
	 */
	private void searchEtHasNoText() {
		order_productsearch_qr_btn.setVisibility(View.VISIBLE);
		mBtnDelete.setVisibility(View.GONE);
		mBtnSearch1.setVisibility(View.GONE);

		// 没有历史搜索显示默认提示
		if (OrderPreferenceUtils.getInstance(mContext).getHistorySearch().length == 0) {
			mViewSearchTip.setVisibility(View.VISIBLE);
			mViewSearchHistory.setVisibility(View.GONE);
		} else {
			mViewSearchTip.setVisibility(View.GONE);
			mViewSearchHistory.setVisibility(View.VISIBLE);
		}
		mTextViewNoSearchResult.setVisibility(View.GONE);
		mViewSearchProduct.setVisibility(View.GONE);
	}

	/**
	 * With no current term (type mode without a "className" extra), the generic no-data view is
	 * shown. Otherwise a message is shown with the term highlighted in orange.
	 */
	private void noSearchResult() {
		mViewSearchTip.setVisibility(View.GONE);
		if (mCurrentSearchWord == null) {
			mViewSearchNoData.setVisibility(View.VISIBLE);
		} else {
			mTextViewNoSearchResult.setVisibility(View.VISIBLE);
			mTextViewNoSearchResult.setText(DailyUtils.markText("没有找到\""
					+ mCurrentSearchWord + "\"相关结果", mCurrentSearchWord,
					Color.parseColor("#FF693C")));
		}
		mViewSearchProduct.setVisibility(View.GONE);
		mViewSearchHistory.setVisibility(View.GONE);
		mViewTitleTypeDivier.setVisibility(View.VISIBLE);
	}

	/**
	 * Type mode also hides the result-title row.
	 */
	private void hasSearchResult() {
		mViewSearchTip.setVisibility(View.GONE);
		mViewSearchHistory.setVisibility(View.GONE);
		mViewSearchProduct.setVisibility(View.VISIBLE);
		mViewTitleTypeDivier.setVisibility(View.GONE);
		mViewSearchTip.setVisibility(View.GONE);
		mTextViewNoSearchResult.setVisibility(View.GONE);
		mViewSearchNoData.setVisibility(View.GONE);
		if (isFromType)
			mViewSearchProductTitle.setVisibility(View.GONE);
	}

	/**
	 * A failed first page shows the no-result view. A failed later page lowers the page back, so
	 * the next load-more asks for it again: a failed page 3 returns to 2, and the retry requests
	 * 3.
	 */
	private void searchFailed() {
		if ("1".equals(mSearchProduct.getPage())) {
			noSearchResult();
		} else {
			mSearchProduct.setPage(""
					+ (Integer.parseInt(mSearchProduct.getPage()) - 1));
		}
	}

	private void registListener() {
		order_topbar_img_left.setOnClickListener(this);
		order_productsearch_qr_btn.setOnClickListener(this);
		order_productsearch_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					searchEtHasText();
				} else {
					searchEtHasNoText();
				}
			}
		});
		order_productsearch_et
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action starts a search. Returning true consumes
						// every editor action, including the ones it ignores.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							search(v.getText().toString(), true);
							manager.hideSoftInputFromWindow(
									OrderProductSearchActivity.this
											.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return true;
					}
				});

		mCLSearchProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is skipped and the other rows shift down by one when indexing the
				// adapter, so row 1 opens item 0. Rows past the data are ignored.
				if (position - 1 < mDataList.size() && position != 0) {
					Intent productDetail = new Intent(mContext,
							OrderProductDetailActivity.class);
					productDetail.putExtra("product",
							mAdapter.getItem(position - 1));
					startActivityForResult(productDetail, OrderConstant.ORDER_PRODUCT_DETAIL);
				}
			}

		});
		// Pull-to-refresh reloads page 1. Keyword mode re-reads the field and shows no dialog,
		// while type mode does show one.
		mCLSearchProduct.setonRefreshListener(new CustomListview.OnRefreshListener() {

			@Override
			public void onRefresh() {

				if (isFromType)
					search(null, getIntent().getStringExtra("classId"), true,
							true,false);
				else
					search(order_productsearch_et.getText().toString(), true,
							false);
			}
		});

		mCLSearchProduct
				.setonHistoryListener(new CustomListview.onHistoryListener() {

					@Override
					public void onHistory() {

						// Load-more asks for the next page without a dialog. Keyword mode uses
						// mCurrentSearchWord rather than the field, so editing the text does not
						// change the next page's term.
						if (isFromType)
							search(null, getIntent().getStringExtra("classId"),
									false, false,false);
						else
							search(mCurrentSearchWord,
									false, false);

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 二维码搜索.
		case R.id.order_productsearch_qr_btn:
			Intent qrintent = new Intent(mContext, OrderCaptureActivity.class);
			// Request code 102 must match the scan case in onActivityResult.
			startActivityForResult(qrintent, 102);
			break;
		case R.id.btn_search_product_delete:
			order_productsearch_et.setText("");
			break;
		case R.id.btnSearch1:
			search(order_productsearch_et.getText().toString(), true);
			manager.hideSoftInputFromWindow(
					OrderProductSearchActivity.this.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// Removes the chips, shows the tip, and wipes the stored history, so they stay consistent
		// after a restart.
		case R.id.btnClearHistory:
			mFlowLayout.removeAllViews();
			mViewSearchHistory.setVisibility(View.GONE);
			mViewSearchTip.setVisibility(View.VISIBLE);
			mTextViewNoSearchResult.setVisibility(View.GONE);
			OrderPreferenceUtils.getInstance(mContext).clearHisttorySearch();
			break;
		case R.id.order_topbar_img_left:
			back();
			break;
		default:
			break;
		}
	}

	private void back() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_down_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		// Removed before super so the shared observer manager no longer holds this activity.
		OrderObserverManager.getInstances().deleteObserver(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, for example a cancelled scan.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 102:	//二维码扫码请求
				// The scanned text is read from the "qrResult" bundle under "result", put in the
				// field, and searched with isCamera true. If that search returns exactly one
				// product, the handler opens its detail.
				String orderCode = data.getBundleExtra("qrResult").getString(
						"result");
				order_productsearch_et.setText(orderCode);
				order_productsearch_et
						.setSelection(order_productsearch_et.getText().toString()
								.length());
				search(order_productsearch_et.getText().toString(), null, true, true,true);
				break;
			case OrderConstant.ORDER_PRODUCT_DETAIL:
				// The detail screen may have changed the product shown in a row, so the list is
				// redrawn.
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	static class InnerHandler extends android.os.Handler {

		private WeakReference<OrderProductSearchActivity> wr;

		public InnerHandler(OrderProductSearchActivity activity) {
			wr = new WeakReference<OrderProductSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity is collected are dropped.
			OrderProductSearchActivity activity = wr.get();
			if (activity != null) {
				super.handleMessage(msg);

				switch (msg.what) {
				case OrderReqEvent.ORDER_REQ_GET_PRODUCTS: {
					activity.dismissProgressDialog();
					// Page 1 clears the list before the validity check, so a failed refresh still
					// leaves the list empty.
					if ("1".equals(activity.mSearchProduct.getPage())) {
						activity.mDataList.clear();
						activity.mCLSearchProduct.onRefreshComplete("");
					} else {
						activity.mCLSearchProduct.onHistoryComplete();
					}
					OrderRspGetProducts getProductEvt = (OrderRspGetProducts) msg.obj;
					if (getProductEvt.isValidResult()) {

						if ("1".equals(getProductEvt.code)) {	//业务校验正确
							// The no-result view is shown only when this response is empty and
							// nothing from earlier pages is listed either.
							if (getProductEvt.products.size() == 0 && activity.mDataList.isEmpty()) {
								activity.noSearchResult();
							} else
								activity.hasSearchResult();
							// 如果是扫二维码则直接选中该商品
							if(getProductEvt.products.size() == 1 && getProductEvt.isCamera()){
								activity.order_productsearch_et.setText("");
								Intent productDetail = new Intent(activity,
										OrderProductDetailActivity.class);
								productDetail.putExtra("product",
										getProductEvt.products.get(0));
								activity.startActivityForResult(productDetail, OrderConstant.ORDER_PRODUCT_DETAIL);
							}
							// Exactly 20 items, the rows value set in search, counts as a full
							// page and enables load-more. Fewer items means this was the last
							// page.
							if (getProductEvt.products.size() == 20)
								activity.mCLSearchProduct.showMore();
							else
								activity.mCLSearchProduct.hiddenMore();

							activity.mTvResultCount
									.setText(""+ getProductEvt.total);
							activity.mDataList.addAll(activity.mDataList.size(),
									getProductEvt.products);
							activity.mAdapter.notifyDataSetChanged();
						} else {	//业务校验错误
							String errorMsg = getProductEvt.errorMsg;
							// An empty server message is replaced with a generic one before the
							// toast.
							if ("".equals(errorMsg))
								errorMsg = "未知,请联系管理员!";
							activity.showToast("数据获取失败,原因:" + errorMsg);
							activity.searchFailed();
						}
					} else {
						activity.searchFailed();
						activity.showToast("数据获取失败,请检查网络设置!");
					}
				}
					break;
				 
				default:
					break;
				}
			}
		}

	}

	@Override
	public void update(Observable observable, Object data) {
		// Acts only when the notification data is an OrderProductSearchActivity. It then
		// dispatches on the observable's mark.
		if (data != null && data instanceof OrderProductSearchActivity) {

			OrderObserable o = (OrderObserable) observable;
			if ("addSuccess".equals(o.getMark())) {
				if (mCartWindow != null) {
					mCartWindow.collectionSuccess();
				}
			} else if ("delSuccess".equals(o.getMark())) {
				if (mCartWindow != null) {
					mCartWindow.cancelCollcetionSuccess();
				}
			} else if ("getCollectionSuccess".equals(o.getMark())) {
			} else if ("addCartSuccess".equals(o.getMark())) {
				// After an item is added to the cart, the rows are redrawn and the cart view state
				// is refreshed.
				mAdapter.notifyDataSetChanged();
				this.cartViewState();
			}
		}
	}

}
