/*
 * Inflates the subscription layout without attaching it, since the fragment manager adds the
 * returned view to the container itself.
 */
package weldenex.tokensoft.com.weldenex.ui.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import weldenex.tokensoft.com.weldenex.R;

/** The subscription tab: how to subscribe. */
public class SubscriptionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }
}
