/*
 * DatePickerDialog subclass that adds nothing. Its constructor passes every argument straight to
 * the platform dialog, where monthOfYear is zero-based.
 */
package com.welmerex.gaea.client.html.customview;

import android.app.DatePickerDialog;
import android.content.Context;

/** Date picker dialog of the order screens. */
public class MyDateDialog extends DatePickerDialog {

    public MyDateDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }
}
