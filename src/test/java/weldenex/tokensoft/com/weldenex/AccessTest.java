/*
 * Robolectric tests of the entry screens against the server that AppTest seeds before each test.
 * AccessChooser offers free access only when globe.liveButton is not "No", and premium leads to
 * login. A good sign-in stores the account, and premium then goes straight to MainActivity.
 * Refused sign-ins stop either at the local check or at the server's message. The bottom
 * navigation shows two tabs to guests and five to signed-in users, and each of the five opens its
 * own destination.
 */
package weldenex.tokensoft.com.weldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The chooser, sign-in and the tabs by sign-in state. */
public class AccessTest extends AppTest {
    @Test
    public void freeAccessIsOfferedOnlyWhileLiveButtonIsNotNo() {
        // AppTest sets liveButton to "No" before each test, so this first chooser hides the free
        // button.
        AccessChooser hidden = Robolectric.setupActivity(AccessChooser.class);
        assertEquals(View.GONE, hidden.findViewById(R.id.free).getVisibility());

        globe.getInstance().liveButton = "Yes";
        AccessChooser chooser = Robolectric.setupActivity(AccessChooser.class);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.free).getVisibility());
        chooser.findViewById(R.id.free).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A free choice records the account type in the shared globe before MainActivity starts.
        assertEquals("free", globe.getInstance().account_type);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void signInStoresTheAccountAndPremiumThenSkipsLogin() throws Exception {
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        local_store store = new local_store(main);
        assertEquals("ada@example.com", store.get_item(local_store.Email));
        // device-1 is the Android id AppTest sets, and the server keeps the same id on the
        // account.
        assertEquals("device-1", store.get_item(local_store.alldata));
        assertEquals("device-1", server.account("ada@example.com").getString("device_id"));
        assertEquals("ada@example.com", globe.getInstance().user.getString("email"));

        // With the email stored, premium skips login and opens MainActivity.
        AccessChooser again = Robolectric.setupActivity(AccessChooser.class);
        again.findViewById(R.id.premium).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSignInsSendNothingOrShowTheServersMessage() throws Exception {
        login empty = signIn("ada@example.com", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        // The idle gives a request time to arrive; the account still has no device_id, so none was
        // sent.
        idle(300);
        assertFalse(server.account("ada@example.com").has("device_id"));
        assertNull(shadowOf(empty).getNextStartedActivity());

        login wrong = signIn("ada@example.com", "nope");
        // The server answers the wrong password with this message, and login shows it and stays
        // open.
        waitFor(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void tabsFollowTheSignInStateAndOpenTheirScreens() {
        globe.getInstance().liveButton = "Yes";
        AccessChooser chooser = Robolectric.setupActivity(AccessChooser.class);
        chooser.findViewById(R.id.free).performClick();
        MainActivity guest = launch(MainActivity.class, shadowOf(chooser).getNextStartedActivity());
        // A free user sees only home and contact.
        assertEquals("[navigation_home, navigation_contact]", visibleTabs(guest));

        MainActivity main = signedIn("ada@example.com", "ada-pass");
        assertEquals("[navigation_home, navigation_dashboard, navigation_notifications, navigation_subscription, navigation_contact]", visibleTabs(main));
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Home comes last so the loop ends back on the start tab; each selection gets 100 ms of
        // looper time to navigate.
        for (int id : new int[]{R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_subscription, R.id.navigation_contact, R.id.navigation_home}) {
            nav.setSelectedItemId(id);
            idle(100);
            assertEquals(id, main.navController.getCurrentDestination().getId());
        }
    }

    /**
     * Lists the resource names of the visible menu items in menu order, e.g. "[navigation_home,
     * navigation_contact]" for a guest, so one comparison checks both which tabs show and their
     * order.
     */
    private static String visibleTabs(MainActivity main) {
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) ids.append(ids.length() == 0 ? "" : ", ").append(main.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
        }
        return "[" + ids + "]";
    }
}
