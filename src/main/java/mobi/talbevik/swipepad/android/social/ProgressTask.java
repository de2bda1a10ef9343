/*
 * Base class for the post screen's background tasks. It shows an indeterminate progress dialog
 * while the task runs, then passes the result, cast to String, to onPostResult. Subclasses that
 * override onPostResult call super to dismiss the dialog. The isFinishing checks skip showing or
 * dismissing the dialog once the activity is closing.
 */
package mobi.talbevik.swipepad.android.social;

import android.app.ProgressDialog;
import android.os.AsyncTask;

abstract class ProgressTask extends AsyncTask {
    final QuickPostActivity activity;
    private String message;
    private ProgressDialog progressDialog;

    ProgressTask(QuickPostActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        if (!activity.isFinishing())
            progressDialog.show();
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostResult((String) result);
    }

    protected void onPostResult(String result) {
        if (!activity.isFinishing())
            progressDialog.dismiss();
    }
}
