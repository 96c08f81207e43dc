/*
 * Share result listener tied to one activity: it logs a cancel, shows a toast on success and shows
 * an alert dialog with the error code and message on failure. The dialog is built lazily against
 * the activity and reused for later failures.
 */
package com.welmerex.baidushare;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.imobii.client.R;

public  class DefaultListener implements FrontiaSocialShareListener {
	 /**
	  * Used for the dialog, the finishing check and the toast, so it must not be null.
	  */
	 private Activity activity;
	 public DefaultListener(Activity act){
		 activity = act;
	 }
    @Override
    public void onCancel() {
        Log.d("onCancel");
    }

    private AlertDialog mAlertDialog;
    /**
     * Created with the looper of the thread that constructs this listener, so construction needs a
     * thread that has a looper.
     */
    private Handler handler = new Handler();

    private void showAlert(final int rId, final String msg) {
        // A finishing activity gets no dialog; once the dialog exists, a failure reported while it
        // is showing is dropped.
        handler.post(new Runnable(){
            public void run() {
                if (!activity.isFinishing()) {
                    if (null == mAlertDialog) {
                        mAlertDialog = new AlertDialog.Builder(activity)
                                .setPositiveButton(R.string.ok, null).create();
                        mAlertDialog.setTitle(rId);
                        mAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
                        mAlertDialog.setMessage(msg);
                        mAlertDialog.show();
                    } else if (null != mAlertDialog && !mAlertDialog.isShowing()) {
                        mAlertDialog.setTitle(rId);
                        mAlertDialog.setMessage(msg);
                        mAlertDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        Log.d("onFailure errCode:" + errCode + "  errMsg:" + errMsg);
        showAlert(R.string.share_failed, "errCode:" + errCode + "  errMsg:" + errMsg);
    }

    @Override
    public void onSuccess() {
        Log.d("share  onSuccess");
        Toast.makeText(activity, R.string.share_complete,  Toast.LENGTH_SHORT).show();
    }
}
