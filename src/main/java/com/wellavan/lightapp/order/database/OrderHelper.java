/*
 * Defines the SQLite schema for a local order cart kept in ordernew.db, with one table of products
 * and one of the chosen customer. Every row carries a userId column, which OrderManager filters
 * on. The nested Cart and CartCustomer classes hold the column names that onCreate builds the
 * tables from and that OrderManager uses in its queries. A change of DATABASE_VERSION makes
 * onUpgrade drop and rebuild both tables.
 */
package com.wellavan.lightapp.order.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.custom.login.database.MySQLiteOpenHelper;

public class OrderHelper extends MySQLiteOpenHelper {

    private static final String DATABASE_NAME = "ordernew.db";
    /**
     * Raising this number runs onUpgrade on the next open, which discards all cart rows rather
     * than migrating them.
     */
    private static final int DATABASE_VERSION = 3;

    public static final String CART_TABLE_NAME = "carttab";
    public static final String CART_CUSTOMER_TABLE_NAME = "cartcustomertab";

    OrderHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The order of these columns in onCreate fixes the cursor positions that
     * OrderManager.buildProduct reads by index, with productId at 1 through the status column at
     * 13.
     */
    static final class Cart {
        static String PRODUCT_ID = "productId";
        static String PRODUCT_NAME = "productName";
        static String PRODUCT_CODE = "productCode";
        static String PRODUCT_PKG_NAME = "productPkgName";
        static String PRODUCT_PKG_ID = "productPkgId";
        static String PRODUCT_PIC_PATH = "productPicPath";
        static String PRODUCT_PRICE = "productPrice";
        static String PRODUCT_COUNT = "productCount";
        static String PRODUCT_REMARK = "productRemark";
        static String PRODUCT_BARCODE = "productBarcode";
        static String PRODUCT_SHORTCODE = "productShortCode";
        static String PRODUCT_CLASSID = "productClassId";
        static String PRODUCT_STATUS = "productStutas";
    }

    static final class CartCustomer {
        static String CUSTOMER_NAME = "customerName";
        static String CUSTOMER_ID = "customerId";
        static String CUSTOMER_CODE = "customerCode";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an INTEGER with a single-column PRIMARY KEY, so SQLite treats it as the rowid and
        // assigns it when inserts leave it out; userId is the last column, at position 14.
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + CART_TABLE_NAME + " (_id INTEGER," + Cart.PRODUCT_ID
                + " TEXT ," + Cart.PRODUCT_NAME + " TEXT ," + Cart.PRODUCT_CODE + " TEXT ,"
                + Cart.PRODUCT_PKG_NAME + " TEXT ," + Cart.PRODUCT_PKG_ID + " TEXT ," + Cart.PRODUCT_PIC_PATH + " TEXT ,"
                + Cart.PRODUCT_PRICE + " REAL ," + Cart.PRODUCT_COUNT + " TEXT ," + Cart.PRODUCT_REMARK
                + " TEXT ," + Cart.PRODUCT_BARCODE + " TEXT ," + Cart.PRODUCT_SHORTCODE + " TEXT ," + Cart.PRODUCT_CLASSID
                + " TEXT ," + Cart.PRODUCT_STATUS + " TEXT ," + "userId TEXT,PRIMARY KEY(_id));");

        // Positions here are _id 0, customerId 1, customerCode 2, customerName 3 and userId 4,
        // matching OrderManager.buildCustomer.
        db.execSQL("CREATE TABLE  IF NOT EXISTS " + CART_CUSTOMER_TABLE_NAME + " (_id INTEGER,"
                + CartCustomer.CUSTOMER_ID + " TEXT ," + CartCustomer.CUSTOMER_CODE + " TEXT ,"
                + CartCustomer.CUSTOMER_NAME + " TEXT , " + "userId TEXT,PRIMARY KEY(_id));");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate runs, so an upgrade from any older version ends
        // with empty tables in the current layout.
        db.execSQL("DROP TABLE IF EXISTS " + CART_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CART_CUSTOMER_TABLE_NAME);
        onCreate(db);
    }

}
