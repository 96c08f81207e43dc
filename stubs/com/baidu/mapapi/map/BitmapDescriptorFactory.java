package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

/** Stand-in for the Baidu map icon factory; nothing is rendered. */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
