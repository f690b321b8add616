package weldenex.tokensoft.com.weldenex;

import android.app.Activity;
import android.app.ProgressDialog;

/** The progress dialog that screens show while a request is under way. */
public class util {
    Activity activity;
    ProgressDialog dialog;

    public util(Activity activity) {
        this.activity = activity;
    }

    public void showLoading(String body) {
        dialog = ProgressDialog.show(activity, "", body, true);
    }

    public void hideLoading() {
        dialog.dismiss();
    }
}
