package com.welmerex.gaea.client.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welmerex.gaea.client.base.R;

/** Progress dialog: a spinner with a message line. */
public class CustomDialog extends Dialog {

    private TextView message_;

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.alert_dialog_progress);
        message_ = (TextView) findViewById(R.id.message);
    }

    public void setMessage(String message) {
        message_.setText(message);
    }

    /** Shows the dialog; cancelable tells whether the back key may close it. */
    public void show(boolean cancelable) {
        setCancelable(cancelable);
        show();
    }
}
