package lv.inbox.mailapp.widget;

import android.app.ProgressDialog;
import android.content.Context;

import lv.inbox.mailapp.R;

/**
 * A modal "loading" dialog. The dialog is made on the first show, so an instance may be created
 * before its context is ready.
 */
public class FullScreenLoadingProgress {
    private final Context context;
    private ProgressDialog progressDialog;

    public FullScreenLoadingProgress(Context context) {
        this.context = context;
    }

    public ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    public void show() {
        getProgressDialog().show();
    }

    public void hide() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
