/*
 * Tests the update prompt and the promotional banner of MainActivity after sign-in. Whether a
 * prompt shows depends on globe.versionCode, which AppTest sets to the build's version name before
 * each test. In these tests the build version gets an optional prompt with the server's message,
 * "1.50" gets one whose "not now" closes the screen, and "1.64" gets none. The banner loads an
 * image and closes by its button or by Back. A banner reply that reaches an already destroyed
 * screen must not throw.
 */
package weldenex.tokensoft.com.weldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The update prompt and the promotional banner of the main screen. */
public class MainScreenTest extends AppTest {
    private AlertDialog updateDialog() {
        // The prompt follows an asynchronous version reply, so the test waits until an alert
        // shows.
        waitFor(() -> shownAlert() != null);
        return shownAlert();
    }

    @Test
    public void newerVersionOffersTheStoreAndNotNowKeepsTheScreen() {
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        AlertDialog dialog = updateDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals("Version 1.64 is out with smoother playback.", message);

        // For an optional update, "not now" only dismisses the dialog.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A fresh main screen asks again, and its positive button opens the store page for this
        // package.
        MainActivity again = launch(MainActivity.class, new Intent(main, MainActivity.class));
        click(updateDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=weldenex.tokensoft.com.weldenex", shadowOf(again).getNextStartedActivity().getData().toString());
    }

    @Test
    public void compulsoryUpdateClosesTheScreenOnNotNow() {
        globe.getInstance().versionCode = "1.50";
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        click(updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void currentVersionGetsNoPrompt() {
        globe.getInstance().versionCode = "1.64";
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        // A visible banner shows the screen's replies have arrived, and the further 500 ms leaves
        // room for a late dialog.
        waitFor(() -> main.findViewById(R.id.afterB).getVisibility() == View.VISIBLE);
        idle(500);
        assertNull(shownAlert());
    }

    @Test
    public void bannerReplyAfterTheScreenIsClosedIsDropped() {
        login screen = signIn("ada@example.com", "ada-pass");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Created and destroyed at once, so the banner reply reaches a destroyed activity; the
        // test passes if idling through it throws nothing.
        Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).create().destroy();
        idle(1000);
    }

    @Test
    public void bannerShowsItsImageAndClosesByButtonOrBack() {
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        View banner = main.findViewById(R.id.afterB);
        waitFor(() -> main.findViewById(R.id.banner_dips).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The spinner is gone once the image is in.
        assertEquals(View.GONE, main.findViewById(R.id.progressBar2).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.afterBanner)).getDrawable());

        main.findViewById(R.id.close_promotion_banner).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        banner.setVisibility(View.VISIBLE);
        // The first Back only closes the open banner; the second leaves the screen.
        main.onBackPressed();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
