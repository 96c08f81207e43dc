package com.welmerex.gaea.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmerex.gaea.client.base.R;

/**
 * Alert dialog with a title, a message and either one button (TYPE_ONE: button3) or two
 * (TYPE_TWO: button1 on the left, default "确定", and button2 on the right, default "取消").
 * A click is handed to the listener with the button as view; the listener closes the dialog.
 */
public class MyAlertDialog extends Dialog {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    // "which" of setButtonContent/setButtonContentColor
    private static final int BUTTON_LEFT = 20;
    private static final int BUTTON_RIGHT = 21;

    public interface MyAlertDialogListener {
        void onClick(View v);
    }

    private TextView message_;
    private Button button1_;
    private Button button2_;

    public MyAlertDialog(Context context, String title, int type, MyAlertDialogListener listener) {
        this(context, title, null, type, listener);
    }

    public MyAlertDialog(Context context, String title, String message, int type,
            final MyAlertDialogListener listener) {
        super(context, R.style.im_MyAlertDialog);
        setContentView(R.layout.alert_layout_new);
        ((TextView) findViewById(R.id.title)).setText(title);
        message_ = (TextView) findViewById(R.id.message);
        if (message != null) {
            message_.setText(message);
        }
        button1_ = (Button) findViewById(R.id.button1);
        button2_ = (Button) findViewById(R.id.button2);
        Button button3 = (Button) findViewById(R.id.button3);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        button1_.setOnClickListener(click);
        button2_.setOnClickListener(click);
        button3.setOnClickListener(click);

        if (type == TYPE_ONE) {
            button1_.setVisibility(View.GONE);
            button2_.setVisibility(View.GONE);
            findViewById(R.id.id_dialog_divider).setVisibility(View.GONE);
        } else {
            button3.setVisibility(View.GONE);
        }
    }

    public void setMessage(String message) {
        message_.setText(message);
    }

    /** Text of the left button (button1) of a two-button dialog. */
    public void setTwoOkText(String text) {
        button1_.setText(text);
    }

    public void setButtonContent(String text, int which) {
        if (which == BUTTON_LEFT) {
            button1_.setText(text);
        } else if (which == BUTTON_RIGHT) {
            button2_.setText(text);
        }
    }

    public void setButtonContentColor(int color, int which) {
        if (which == BUTTON_LEFT) {
            button1_.setTextColor(color);
        } else if (which == BUTTON_RIGHT) {
            button2_.setTextColor(color);
        }
    }
}
