/*
 * Tests MainActivity's home after a sign-in against the seeded server: the channel list and its
 * highlight, the player and its stream, the fullscreen dialog with orientation changes, quality
 * choices from the track selector, the schedule rows and the 5-second poll. The poll covers the
 * subscription state and another device signing in. Helpers read the player now held by the
 * PlayerView and the uri it plays. Replies are awaited with waitFor, and the poll's clock is moved
 * on with idle.
 */
package weldenex.tokensoft.com.weldenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Home: channels, the stream, fullscreen, quality, schedule and the subscription check. */
public class HomeTest extends AppTest {
    /**
     * Read afresh on each call, because a channel switch or a return from another tab puts a new
     * player in the view.
     */
    private static Player player(MainActivity main) {
        return ((PlayerView) main.findViewById(R.id.player_view)).getPlayer();
    }

    private static String playing(MainActivity main) {
        return player(main).getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /**
     * Waits until the two active channels from the server are laid out as rows.
     */
    private static RecyclerView channelsShown(MainActivity main) {
        RecyclerView channels = main.findViewById(R.id.channels);
        waitFor(() -> channels.getChildCount() == 2);
        return channels;
    }

    /**
     * Rows carry a plain color background; white marks the chosen channel and transparent the
     * others.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void activeChannelsShowWithTheFirstHighlightedAndTheStreamPlays() {
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        RecyclerView channels = channelsShown(main);
        assertEquals(Color.WHITE, background(channels.getChildAt(0)));
        assertEquals(Color.TRANSPARENT, background(channels.getChildAt(1)));
        // The first channel plays the server's main stream.
        assertEquals(request.stream, playing(main));
    }

    @Test
    public void tappingASecondChannelHighlightsAndPlaysItsOwnStream() {
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        RecyclerView channels = channelsShown(main);
        Player first = player(main);
        click(channels.getChildAt(1));
        idle(100);
        assertEquals(Color.TRANSPARENT, background(channels.getChildAt(0)));
        assertEquals(Color.WHITE, background(channels.getChildAt(1)));
        // A new channel gets a new player, and the old one is stopped to idle rather than reused.
        assertNotSame(first, player(main));
        assertEquals("http://127.0.0.1:8480/hls/second.m3u8", playing(main));
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
    }

    @Test
    public void fullscreenMovesThePlayerAndBackRestoresIt() {
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        View playerView = main.findViewById(R.id.player_view);
        ViewGroup frame = main.findViewById(R.id.activity_main);
        click(main.findViewById(R.id.fullscreen));
        // Picks out the fullscreen dialog as the one whose window now holds the player view.
        Dialog fullscreen = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.getWindow().getDecorView() == playerView.getRootView()).findFirst().get();
        assertTrue(fullscreen.isShowing());
        assertNotSame(frame, playerView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        // Back on the dialog puts the player back into the activity frame and restores portrait.
        fullscreen.onBackPressed();
        assertSame(frame, playerView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void qualityDialogListsTheVariantsAndAppliesTheChosenOne() {
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        waitFor(() -> player(main) != null);
        DefaultTrackSelector selector = (DefaultTrackSelector) ((com.google.android.exoplayer2.ExoPlayer) player(main)).getTrackSelector();
        View button = main.findViewById(R.id.quality_btn);
        // The button and the mapped tracks appear only after the player has loaded the stream, so
        // the test waits for both before tapping.
        waitFor(() -> button.getVisibility() == View.VISIBLE && selector.getCurrentMappedTrackInfo() != null);
        click(button);
        ListView list = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .map(d -> ((AlertDialog) d).getListView()).filter(l -> l != null).findFirst().get();
        // The two entries are the stream's two video variants, each labelled by size and bitrate.
        assertEquals(2, list.getCount());
        assertEquals("426 × 240, 0.30 Mbps", list.getAdapter().getItem(0).toString());
        assertEquals("640 × 360, 0.60 Mbps", list.getAdapter().getItem(1).toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        // Looks for the video renderer, whose type 2 is ExoPlayer's C.TRACK_TYPE_VIDEO, and then
        // reads the override on its track groups.
        int video = 0;
        while (selector.getCurrentMappedTrackInfo().getRendererType(video) != 2) video++;
        DefaultTrackSelector.SelectionOverride chosen = selector.getParameters()
                .getSelectionOverride(video, selector.getCurrentMappedTrackInfo().getTrackGroups(video));
        // Choosing the second entry overrides the video renderer to track index 1.
        assertArrayEquals(new int[]{1}, chosen.tracks);
    }

    @Test
    public void scheduleRowsShowProgrammeAndTimes() {
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        ViewGroup rows = main.findViewById(R.id.sc_holder);
        // The server's schedule has three rows; the first shows its programme and its start and
        // end times.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Morning News", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("06:00 - 08:00", ((TextView) rows.getChildAt(0).findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void subscriptionCheckShowsFullscreenOnlyToSubscribers() {
        MainActivity subscribed = signedIn("ada@example.com", "ada-pass");
        // Moves the clock to the first poll; waitFor then gives its reply real time.
        idle(5000);
        waitFor(() -> subscribed.findViewById(R.id.no_sub).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, subscribed.findViewById(R.id.fullscreen).getVisibility());

        // Without a stored email, premium leads to login again, so a second account can sign in.
        new local_store(subscribed).removeItem(local_store.Email);
        MainActivity lapsed = signedIn("ben@example.com", "ben-pass");
        idle(8000); // the poll at 5 s, then real time for its reply
        assertEquals(View.VISIBLE, lapsed.findViewById(R.id.no_sub).getVisibility());
        assertEquals(View.GONE, lapsed.findViewById(R.id.fullscreen).getVisibility());
    }

    /** Ada signs in on a second device; the next 5-second poll finds it and shows the security dialog. */
    private void signInOnAnotherDeviceUntilThePollWarns() {
        // The second login reports device-2, so the server records that id on Ada's account and
        // device-1's next poll sees the change.
        setDevice("device-2");
        login other = Robolectric.setupActivity(login.class);
        type(other.getWindow().getDecorView(), R.id.email, "ada@example.com");
        type(other.getWindow().getDecorView(), R.id.password, "ada-pass");
        click(other.findViewById(R.id.signin));
        // Waits for that sign-in to succeed, then lets the first screen's poll run.
        waitFor(() -> other.isFinishing());
        idle(5000);
        waitFor(() -> shownAlert() != null);
    }

    @Test
    public void signInOnAnotherDeviceSignsThisOneOutToLogin() {
        globe.getInstance().versionCode = "1.64"; // no update prompt: the only dialog is the security one
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        signInOnAnotherDeviceUntilThePollWarns();
        AlertDialog dialog = shownAlert();
        // While the security dialog shows, the fullscreen button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fullscreen).getVisibility());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming sends this device to login and closes the main screen.
        assertEquals(login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFromSubscriptionReplacesThePlayerAndKeepsOnePoll() {
        globe.getInstance().versionCode = "1.64"; // no update prompt: the only dialogs are the security ones
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        waitFor(() -> player(main) != null);
        Player first = player(main);
        // The subscribe button leaves home and releases its player; popping back builds home again
        // with a new one.
        click(main.findViewById(R.id.sup));
        main.navController.popBackStack();
        idle(100);
        waitFor(() -> player(main) != null && player(main) != first);
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());

        signInOnAnotherDeviceUntilThePollWarns();
        idle(6000);
        // After a further 6 s only one security dialog shows, so leaving home and returning left
        // one poll running, not two.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).count());
    }

    @Test
    public void subscribeButtonOpensTheSubscriptionTab() {
        // Ben is the account without a subscription, as the subscription test shows.
        MainActivity main = signedIn("ben@example.com", "ben-pass");
        click(main.findViewById(R.id.sup));
        assertEquals(R.id.navigation_subscription, main.navController.getCurrentDestination().getId());
    }
}
