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
        // Each show replaces the field, so hideLoading dismisses only the latest dialog. The
        // activity must still be alive to show one.
        dialog = ProgressDialog.show(activity, "", body, true);
    }

    /** Home hides the one spinner from two requests' replies, so a hide may come before any show. */
    public void hideLoading() {
        if (dialog != null) dialog.dismiss();
    }
}
