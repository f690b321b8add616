/*
 * Tests the shout-out form on the dashboard tab. A full form is posted to the server, then cleared
 * and acknowledged with a toast. The first blank field, with blanks judged after trimming, is
 * refused and nothing is sent. A reply that comes after the screen is closed is dropped. A failed
 * post shows the connection dialog.
 */
package weldenex.tokensoft.com.weldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The shout-out form. */
public class ShoutOutTest extends AppTest {
    /**
     * Switches to the dashboard tab, fills the four fields and taps submit. It returns the
     * window's root so callers can read the fields after the reply.
     */
    private View form(MainActivity main, String first, String last, String message, String place) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        idle(100);
        View root = main.getWindow().getDecorView();
        type(root, R.id.firstname, first);
        type(root, R.id.lastname, last);
        type(root, R.id.shoutmessage, message);
        type(root, R.id.location, place);
        root.findViewById(R.id.submit).performClick(); // the reply is left to the caller's wait
        return root;
    }

    @Test
    public void fullFormIsPostedAndCleared() throws Exception {
        View root = form(signedIn("ada@example.com", "ada-pass"), "Ada", "Obi", "Hello Lagos!", "Lagos");
        waitFor(() -> server.shouts().length() == 1);
        // The fields are cleared only when the reply comes, so the test waits for that apart from
        // the server getting the shout.
        waitFor(() -> ((TextView) root.findViewById(R.id.firstname)).getText().length() == 0);
        assertEquals("Hello Lagos!", server.shouts().getJSONObject(0).getString("message"));
        assertEquals("", ((TextView) root.findViewById(R.id.location)).getText().toString());
        assertEquals("Shout Message sent Successfully!! Thank you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyAfterTheScreenIsClosedIsDropped() {
        form(signedIn("ada@example.com", "ada-pass"), "Ada", "Obi", "Hello", "Lagos");
        closeScreens(); // at once, so the reply comes to a closed screen
        waitFor(() -> server.shouts().length() == 1);
        // Passes if handling the late reply throws nothing.
        idle(500);
    }

    @Test
    public void firstBlankFieldIsRefusedAndNothingIsSent() {
        // A last name of spaces counts as blank and is the first blank field, so its message shows
        // although the location is empty too.
        form(signedIn("ada@example.com", "ada-pass"), "Ada", "   ", "Hello", "");
        assertEquals("Input Your Last name to Continue!!.", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertEquals(0, server.shouts().length());
    }

    @Test
    public void failedPostShowsTheConnectionDialog() {
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        // With the server stopped, the post fails.
        StubServer.stop();
        form(main, "Ada", "Obi", "Hello", "Lagos");
        // ProgressDialog extends android.app.AlertDialog, so it is excluded here; the wait ends
        // only on the connection alert, not the loading dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bad Internet Connection!..", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
