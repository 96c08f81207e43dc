/*
 * Gives the app one shared handle on the cart database built by OrderHelper, with methods to add,
 * change, remove, list and clear cart products and the cart customer. Every query, update and
 * delete is limited to rows whose userId equals the current login user, read from
 * CustomLoginGlobal on each call, and inserts stamp that same id, so each user sees only their own
 * cart. All instance methods are synchronized, and most call openDataBase first, so the single mDb
 * connection is reopened lazily after closeDataBase or a failed first open. Reads map cursor rows
 * to Product and CMCustomerInfo by column position, which ties them to the column order in
 * OrderHelper.onCreate.
 */
package com.wellavan.lightapp.order.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.order.model.Product;

import java.util.ArrayList;

public class OrderManager {
    private OrderHelper mOpenHelper;
    /**
     * The one connection that all methods share; null means no open has succeeded yet, or
     * closeDataBase released it.
     */
    private SQLiteDatabase mDb;
    private static OrderManager dbmanager;

    /**
     * Creates the manager on the first call only; later calls ignore their Context argument and
     * return the same instance.
     */
    public static OrderManager getInstance(Context context) {
        if (dbmanager == null) {
            dbmanager = new OrderManager(context);
        }
        return dbmanager;
    }

    /**
     * Opens eagerly, preferring a writable connection and falling back to read-only; if both
     * throw, mDb stays null and the next openDataBase call tries again.
     */
    private OrderManager(Context context) {
        mOpenHelper = new OrderHelper(context);
        try {
            mDb = mOpenHelper.getWritableDatabase();
        } catch (Exception e) {
            try {
                mDb = mOpenHelper.getReadableDatabase();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Reopens only when mDb is null; unlike the constructor, an exception from the read-only
     * fallback is not caught here and reaches the caller.
     */
    public synchronized void openDataBase() {
        if (mDb == null) {
            try {
                mDb = mOpenHelper.getWritableDatabase();
            } catch (Exception e) {
                mDb = mOpenHelper.getReadableDatabase();
            }
        }
    }

    /**
     * The field is nulled after closing because openDataBase checks only for null before
     * reopening.
     */
    public synchronized void closeDataBase() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    /**
     * Deletes only the current user's rows in the given table. It does not call openDataBase, so
     * after closeDataBase (mDb null) it does nothing, while a non-null but closed handle is
     * reopened as writable.
     */
    public synchronized void clearData(String tableName) {
        if (mDb != null) {
            if (!mDb.isOpen()) {
                mDb = mOpenHelper.getWritableDatabase();
            }
            String whereClause = "userId=?";
            String[] whereArgs = new String[] { CustomLoginGlobal.getGlobal().getLoginUserId(
                    ExmobiApp.getInstance().getApplicationContext()) };
            mDb.delete(tableName, whereClause, whereArgs);

        }
    }

    public synchronized void clearCart() {
        clearData(OrderHelper.CART_TABLE_NAME);
        clearData(OrderHelper.CART_CUSTOMER_TABLE_NAME);
    }

    /**
     * Removes the current user's products but keeps the chosen customer row.
     */
    public synchronized void clearCartWithOutCustomer() {
        clearData(OrderHelper.CART_TABLE_NAME);
    }

    /**
     * Success means exactly one row was deleted: if two rows share this productId both are removed
     * yet false is returned, and no match also gives false. An exception from the delete is
     * swallowed and also gives false.
     */
    public synchronized boolean deleteCartProduct(String productId) {
        boolean result = false;
        openDataBase();
        if (mDb != null) {
            String whereClause = OrderHelper.Cart.PRODUCT_ID + "=? and userId=?";
            String[] whereArgs = new String[] {
                    productId,
                    CustomLoginGlobal.getGlobal().getLoginUserId(
                            ExmobiApp.getInstance().getApplicationContext()) };
            try {
                long count = mDb.delete(OrderHelper.CART_TABLE_NAME, whereClause, whereArgs);
                if (count == 1) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Rewrites every product column except productId and userId on the current user's rows with
     * this product's id; the id is used only to match rows.
     */
    public synchronized boolean updateCart(Product product) {
        boolean result = false;
        if (product != null) {
            openDataBase();
            if (mDb != null) {
                ContentValues cv = new ContentValues();
                cv.put(OrderHelper.Cart.PRODUCT_NAME, product.getName());
                cv.put(OrderHelper.Cart.PRODUCT_CODE, product.getCode());
                cv.put(OrderHelper.Cart.PRODUCT_PKG_NAME, product.getPkgName());
                cv.put(OrderHelper.Cart.PRODUCT_PKG_ID, product.getPkgId());
                cv.put(OrderHelper.Cart.PRODUCT_PIC_PATH, product.getProductPic());
                cv.put(OrderHelper.Cart.PRODUCT_PRICE, product.getPrice());
                cv.put(OrderHelper.Cart.PRODUCT_COUNT, product.getProductCount());
                cv.put(OrderHelper.Cart.PRODUCT_REMARK, product.getProductRemarks());
                cv.put(OrderHelper.Cart.PRODUCT_BARCODE, product.getBarcode());
                cv.put(OrderHelper.Cart.PRODUCT_SHORTCODE, product.getShortcode());
                cv.put(OrderHelper.Cart.PRODUCT_CLASSID, product.getClassid());
                cv.put(OrderHelper.Cart.PRODUCT_STATUS, product.getStatus());
                String whereClause = OrderHelper.Cart.PRODUCT_ID + "=? and userId=?";
                String[] whereArgs = new String[] {
                        product.getId(),
                        CustomLoginGlobal.getGlobal().getLoginUserId(
                                ExmobiApp.getInstance().getApplicationContext()) };
                long count = mDb.update(OrderHelper.CART_TABLE_NAME, cv, whereClause, whereArgs);

                // The update count is compared only with -1, so a product id absent from the cart,
                // giving a count of 0, still yields true.
                if (count != -1) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Overwrites id, code and name on every customer row of the current user; when there is no
     * such row nothing is written, yet true is still returned, so the first customer comes from
     * insertCartCustomer.
     */
    public synchronized boolean updateCartCustomer(CMCustomerInfo customer) {
        boolean result = false;
        if (customer != null) {
            openDataBase();
            if (mDb != null) {
                ContentValues cv = new ContentValues();
                cv.put(OrderHelper.CartCustomer.CUSTOMER_ID, customer.id);
                cv.put(OrderHelper.CartCustomer.CUSTOMER_CODE, customer.code);
                cv.put(OrderHelper.CartCustomer.CUSTOMER_NAME, customer.name);
                String whereClause = "userId=?";
                String[] whereArgs = new String[] { CustomLoginGlobal.getGlobal().getLoginUserId(
                        ExmobiApp.getInstance().getApplicationContext()) };
                long count = mDb.update(OrderHelper.CART_CUSTOMER_TABLE_NAME, cv, whereClause,
                        whereArgs);

                if (count != -1) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Adds a new row without looking for an existing one with the same productId, so calling it
     * twice for one product leaves two rows, which updateCart and deleteCartProduct then both
     * touch.
     */
    public synchronized boolean insertCart(Product product) {
        boolean result = false;
        if (product != null) {
            openDataBase();
            if (mDb != null) {
                ContentValues cv = new ContentValues();
                cv.put(OrderHelper.Cart.PRODUCT_ID, product.getId());
                cv.put(OrderHelper.Cart.PRODUCT_NAME, product.getName());
                cv.put(OrderHelper.Cart.PRODUCT_CODE, product.getCode());
                cv.put(OrderHelper.Cart.PRODUCT_PKG_NAME, product.getPkgName());
                cv.put(OrderHelper.Cart.PRODUCT_PKG_ID, product.getPkgId());
                cv.put(OrderHelper.Cart.PRODUCT_PIC_PATH, product.getProductPic());
                cv.put(OrderHelper.Cart.PRODUCT_PRICE, product.getPrice());
                cv.put(OrderHelper.Cart.PRODUCT_COUNT, product.getProductCount());
                cv.put(OrderHelper.Cart.PRODUCT_REMARK, product.getProductRemarks());
                cv.put(OrderHelper.Cart.PRODUCT_BARCODE, product.getBarcode());
                cv.put(OrderHelper.Cart.PRODUCT_SHORTCODE, product.getShortcode());
                cv.put(OrderHelper.Cart.PRODUCT_CLASSID, product.getClassid());
                cv.put(OrderHelper.Cart.PRODUCT_STATUS, product.getStatus());
                cv.put("userId", CustomLoginGlobal.getGlobal().getLoginUserId(
                        ExmobiApp.getInstance().getApplicationContext()));
                // insert returns the new row id, or -1 on failure, and only -1 is reported as
                // false.
                long count = mDb.insert(OrderHelper.CART_TABLE_NAME, null, cv);
                if (count != -1) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Like insertCart, this adds a row instead of replacing an earlier one, so queryCartCustomer
     * can then return several customers.
     */
    public synchronized boolean insertCartCustomer(CMCustomerInfo customer) {
        boolean result = false;
        if (customer != null) {
            openDataBase();
            if (mDb != null) {
                ContentValues cv = new ContentValues();
                cv.put(OrderHelper.CartCustomer.CUSTOMER_ID, customer.id);
                cv.put(OrderHelper.CartCustomer.CUSTOMER_CODE, customer.code);
                cv.put(OrderHelper.CartCustomer.CUSTOMER_NAME, customer.name);
                cv.put("userId", CustomLoginGlobal.getGlobal().getLoginUserId(
                        ExmobiApp.getInstance().getApplicationContext()));
                long count = mDb.insert(OrderHelper.CART_CUSTOMER_TABLE_NAME, null, cv);
                if (count != -1) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * The returned list is never null; it is empty when the database could not be opened or the
     * user has no customer row.
     */
    public synchronized ArrayList<CMCustomerInfo> queryCartCustomer() {

        openDataBase();
        ArrayList<CMCustomerInfo> customerList = new ArrayList<CMCustomerInfo>();
        if (mDb != null) {
            String whereClause = "userId=?";
            String[] whereArgs = new String[] { CustomLoginGlobal.getGlobal().getLoginUserId(
                    ExmobiApp.getInstance().getApplicationContext()) };
            // A null column list selects every column in table order, which buildCustomer relies
            // on.
            Cursor c = mDb.query(OrderHelper.CART_CUSTOMER_TABLE_NAME, null, whereClause, whereArgs, null, null,
                    null);
            CMCustomerInfo info = null;
            if (c != null) {
                int count = c.getCount();
                for (int i = 0; i < count; i++) {
                    c.moveToPosition(i);
                    info = buildCustomer(c);
                    if (info != null) {
                        customerList.add(info);
                    }
                }
                c.close();
            }
        }

        return customerList;
    }

    /**
     * Reads one row by fixed positions 1 to 13, skipping _id at 0, with price and count read
     * through getDouble; inserting or reordering a column in OrderHelper.onCreate shifts these
     * indexes.
     */
    private Product buildProduct(Cursor c) {
        Product product = null;
        if (c != null) {
            product = new Product();
            product.setId(c.getString(1));
            product.setName(c.getString(2));
            product.setCode(c.getString(3));
            product.setPkgName(c.getString(4));
            product.setPkgId(c.getString(5));
            product.setProductPic(c.getString(6));
            product.setPrice(c.getDouble(7));
            product.setProductCount(c.getDouble(8));
            product.setProductRemarks(c.getString(9));
            product.setBarcode(c.getString(10));
            product.setShortcode(c.getString(11));
            product.setClassid(c.getString(12));
            product.setStatus(c.getString(13));

        }

        return product;
    }

    /**
     * Reads customerId, customerCode and customerName from positions 1 to 3 of the customer table.
     */
    private CMCustomerInfo buildCustomer(Cursor c) {
        CMCustomerInfo info = null;
        if (c != null) {
            info = new CMCustomerInfo();
            info.id = c.getString(1);
            info.code = c.getString(2);
            info.name = c.getString(3);
        }

        return info;
    }

    /**
     * Follows the same steps as queryCartCustomer for the product table: all columns, current user
     * only, one Product per row, and an empty list when nothing is available.
     */
    public synchronized ArrayList<Product> queryCartProduct() {
        openDataBase();
        ArrayList<Product> prodList = new ArrayList<Product>();
        if (mDb != null) {
            String whereClause = "userId=?";
            String[] whereArgs = new String[] { CustomLoginGlobal.getGlobal().getLoginUserId(
                    ExmobiApp.getInstance().getApplicationContext()) };
            Cursor c = mDb.query(OrderHelper.CART_TABLE_NAME, null, whereClause, whereArgs, null, null, null);
            Product product = null;
            if (c != null) {
                int count = c.getCount();
                for (int i = 0; i < count; i++) {
                    c.moveToPosition(i);
                    product = buildProduct(c);
                    if (product != null) {
                        prodList.add(product);
                    }
                }
                c.close();
            }
        }

        return prodList;
    }

}
