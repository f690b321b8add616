package weldenex.tokensoft.com.weldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import co.paystack.android.PaystackSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts each test with a freshly seeded stand-in server and the app as a new process finds it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void freshStart() throws Exception {
        // Each test gets a newly started, freshly seeded server.
        server = StubServer.start();
        globe g = globe.getInstance();
        // Global state persists across tests in the one process, so every field a test may change
        // is reset here.
        g.liveButton = "No";
        g.account_type = "";
        g.versionCode = BuildConfig.VERSION_NAME;
        // Charges are declined unless a test approves them.
        PaystackSdk.approveCharges(false);
        setDevice("device-1");
    }

    /** Closes the screens a test opened, so that no player or poll of theirs runs into the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : launched) {
            // Screens the test already destroyed are skipped.
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
    }

    protected static void setDevice(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper (and its clock) until the condition holds, as async replies arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 60-second limit is real time, not looper time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each round moves the looper clock by 10 ms and sleeps 10 ms of real time.
            step(10);
        }
    }

    /** Moves the main looper's clock on and gives other threads (replies, the player) real time. */
    private static void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The app's (androidx) alert dialog that shows now, or null; progress dialogs may stand above it. */
    protected static androidx.appcompat.app.AlertDialog shownAlert() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) return (androidx.appcompat.app.AlertDialog) dialog;
        }
        return null;
    }

    /** Lets the main looper's clock pass, as the 5-second poll needs, with a tenth of it in real time. */
    protected static void idle(long millis) {
        // Works in 100 ms steps and rounds up. idle(5000) takes 50 steps, about 0.5 s of real
        // sleep; idle(150) moves the clock 200 ms.
        for (long t = 0; t < millis; t += 100) step(100);
    }

    protected <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        assertNotNull("no activity was started", intent);
        // setup runs create, start and resume, as a real launch does.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Recorded so closeScreens can destroy it after the test.
        launched.add(screen);
        return screen.get();
    }

    /** A tap; a dialog's buttons act through the main looper. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** From the start: premium access, then login with these details; returns the login screen. */
    protected login signIn(String email, String password) {
        AccessChooser chooser = Robolectric.setupActivity(AccessChooser.class);
        // With no stored email, premium leads to login, which is asserted below.
        chooser.findViewById(R.id.premium).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(login.class.getName(), next.getComponent().getClassName());
        login screen = launch(login.class, next);
        View root = screen.getWindow().getDecorView();
        type(root, R.id.email, email);
        type(root, R.id.password, password);
        root.findViewById(R.id.signin).performClick();
        return screen;
    }

    /** Signs in from the start and opens the main screen that login hands on to. */
    protected MainActivity signedIn(String email, String password) {
        login screen = signIn(email, password);
        // peek leaves the intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return launch(MainActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    /** The visible text of a screen, one line a view. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view drops its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(screenText(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
