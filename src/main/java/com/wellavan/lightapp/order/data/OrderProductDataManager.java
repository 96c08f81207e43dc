/*
 * Keeps the shopping cart as a shared in-memory list that mirrors OrderManager's store, along with
 * a favourites list held only in memory. The cart is loaded from the store once, when the first
 * instance is built. Inserts and deletes change the in-memory list only after the store reports
 * success, while totals, counts and lookups read the in-memory list alone. The favourites list
 * starts empty and is filled by callers.
 */
package com.wellavan.lightapp.order.data;

import android.content.Context;
import android.text.TextUtils;

import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.order.database.OrderManager;
import com.wellavan.lightapp.order.model.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderProductDataManager {
	private Context mContext;

	public OrderProductDataManager(Context context) {
		this.mContext = context;
		datalist = OrderManager.getInstance(mContext).queryCartProduct();
		mCollectionList = new ArrayList<Product>();
	}

	private static OrderProductDataManager sInstance;
	private ArrayList<Product> datalist;
	private List<Product> mCollectionList;
	private CMCustomerInfo mCustomerInfo;
	private boolean isRequestCollectionListSuccessed = false;

	public static OrderProductDataManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OrderProductDataManager(context);
		}
		return sInstance;
	}

	public List<Product> getDatalist() {
		return datalist;
	}

	/**
	 * Removes the first entry with the id; returns false when none matches or the store delete
	 * fails, and in both cases the list is left unchanged.
	 */
	public boolean deletItemInDatalistWithId(String id) {
		boolean retBoolean = false;
		for (int i = 0; i < datalist.size(); i++) {
			if (datalist.get(i).getId().equals(id)) {
				if (OrderManager.getInstance(mContext).deleteCartProduct(id)) {
					datalist.remove(i);
					retBoolean = true;
				} else {
					retBoolean = false;
				}
				break;
			}
		}
		return retBoolean;
	}

	public boolean addItemToDatalist(Product Product) {
		boolean retBoolean = false;
		// Uses Product.equals to decide between merging and inserting, while the merge loop below
		// matches by id.
		boolean isContained = datalist.contains(Product);
		if (isContained) {

			for (int i = 0; i < datalist.size(); i++) {
				Product product = datalist.get(i);

				if (product.getId().equals(Product.getId())) {
					// Overwrites price and remarks and adds the counts, e.g. 2 in the cart plus 3
					// added gives 5; the in-memory entry changes before the store update, and the
					// store's result is what is returned.
					datalist.get(i).setPrice(Product.getPrice());
					datalist.get(i).setProductRemarks(Product.getProductRemarks());
					datalist.get(i).setProductCount(
							product.getProductCount()
									+ Product.getProductCount());
					retBoolean = OrderManager.getInstance(mContext).updateCart(
							datalist.get(i));
					break;
				}
			}
		} else {
			// A new product is added to memory only if the store insert succeeded.
			boolean b = OrderManager.getInstance(mContext).insertCart(Product);
			if (b) {
				datalist.add(Product);
				retBoolean = true;
			}
		}
		return retBoolean;
	}

	public String getTotalFee() {
		double fee = 0;
		for (Product product : datalist) {
			// Sums price times count, e.g. 2 × 12.5 + 1 × 3 = 28, formatted as "28.00".
			fee += product.getPrice() * product.getProductCount();
		}
		return new DecimalFormat("#########0.00").format(fee);
	}

	public List<Product> getCollectionList() {
		return mCollectionList;
	}

	/**
	 * Copies into the adapter's own list, so later changes to the argument do not affect it; the
	 * parameter is not the cart list.
	 */
	public void setCollectionList(List<Product> datalist) {
		mCollectionList.clear();
		mCollectionList.addAll(datalist);
	}

	public void deletProductFromCollectionListWithId(String id) {
		// Stops at once for an empty id and removes only the first match.
		for (int i = 0; i < mCollectionList.size() && !TextUtils.isEmpty(id); i++) {
			if (mCollectionList.get(i).getId().equals(id)) {
				mCollectionList.remove(i);
				break;
			}
		}
	}

	/**
	 * 删除我的收藏中的指定商品 传值逗号分隔id
	 * 
	 * @param ids
	 */
	public void deletProductFromCollectionListWithIds(String ids) {

		if (!TextUtils.isEmpty(ids)) {
			// "3,7" removes id 3, then id 7; the pieces are not trimmed, so "3, 7" looks for " 7".
			String[] productIds = ids.split(",");
			for (String string : productIds) {
				deletProductFromCollectionListWithId(string);
			}
		}
	}

	/**
	 * Null is ignored, and duplicates are allowed.
	 */
	public void addProduct2CollectionList(Product product) {
		if (product != null) {
			mCollectionList.add(product);
		}
	}

	public boolean collectionContains(Product product) {

		return mCollectionList.contains(product);
	}

	public boolean contains(Product product) {
		return datalist.contains(product);
	}

	/**
	 * Linear search by id; returns null for an empty id or when nothing matches.
	 */
	public Product getProduct(String productId) {
		if (!TextUtils.isEmpty(productId)) {
			for (Product product : datalist) {
				if (productId.equals(product.getId()))
					return product;
			}
		}
		return null;
	}

	/**
	 * Each product goes through addItemToDatalist on its own, and the per-item results are not
	 * returned.
	 */
	public void addItemsToDatalist(ArrayList<Product> products) {
		for (int i = 0; i < products.size(); i++) {
			addItemToDatalist(products.get(i));
		}
	}

	public void clearCartData() {
		// The in-memory list is cleared before the store call, whatever that call returns.
		datalist.clear();
		OrderManager.getInstance(mContext).clearCart();
	}
	
	public void clearCartDataWithOutCustomer() {
		datalist.clear();
		OrderManager.getInstance(mContext).clearCartWithOutCustomer();
	}

	public int getProductCount() {

		return datalist.size();
	}

	/**
	 * Only holds the flag, which callers set through setRequestCollectionListSuccessed.
	 */
	public boolean isRequestCollectionListSuccessed() {
		return isRequestCollectionListSuccessed;
	}

	public void setRequestCollectionListSuccessed(
			boolean isRequestCollectionListSuccessed) {
		this.isRequestCollectionListSuccessed = isRequestCollectionListSuccessed;
	}
}
