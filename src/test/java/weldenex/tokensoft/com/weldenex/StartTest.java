/*
 * Asks the package manager which activity answers a launcher intent for the app's own package, and
 * checks that exactly one does and that it is AccessChooser. It then builds that activity through
 * the Robolectric lifecycle and checks that the premium choice shows while the free one is gone.
 */
package weldenex.tokensoft.com.weldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The app's start as the launcher does it; the README's start command runs this test. */
public class StartTest extends AppTest {
    @Test
    public void launcherOpensTheChooser() throws Exception {
        // setPackage limits the query to this app, so the single-match assertion counts only this
        // app's launcher entries.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException when the resolved class is not an Activity, so the
        // test fails before the equality check.
        Class<? extends android.app.Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(android.app.Activity.class);
        assertEquals(AccessChooser.class, start);

        android.app.Activity screen = Robolectric.buildActivity(start, main).setup().get();
        String text = screenText(screen.getWindow().getDecorView());
        System.out.println("== The screen shows ==\n" + text);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.premium).getVisibility());
        assertTrue(text.contains("Premium"));
        assertEquals(View.GONE, screen.findViewById(R.id.free).getVisibility());
    }
}
