/*
 * Drives the wallet tab of a signed-in MainActivity against the test server. Each test opens the
 * tab and waits for the starting balance of 5000. It then acts through the form fields and checks
 * the latest toast, the shown balance and the account stored on the server. Card charges through
 * PaystackSdk count as declined unless a test calls approveCharges(true) first. One test puts a
 * failing server on the same port.
 */
package weldenex.tokensoft.com.weldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.paystack.android.PaystackSdk;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The wallet: balance, transfer and card top-up. */
public class WalletTest extends AppTest {
    /**
     * The main activity's decor view, set by openWallet. Every helper below finds its views
     * through it, so openWallet must run first.
     */
    private View root;

    private void openWallet() {
        globe.getInstance().versionCode = "1.64"; // no update prompt: the only alert is the wallet's own
        MainActivity main = signedIn("ada@example.com", "ada-pass");
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        idle(100);
        root = main.getWindow().getDecorView();
        waitFor(() -> balance().equals("5000"));
    }

    private String balance() {
        return ((TextView) root.findViewById(R.id.wallet)).getText().toString();
    }

    private void transfer(String to, String amount) {
        type(root, R.id.email, to);
        type(root, R.id.amt, amount);
        click(root.findViewById(R.id.transfer));
    }

    private void topUp(String number, String month, String year, String cvv, String amount) {
        type(root, R.id.card_pin, number);
        type(root, R.id.expiry_month, month);
        type(root, R.id.expiry_year, year);
        type(root, R.id.cvv, cvv);
        type(root, R.id.amount, amount);
        click(root.findViewById(R.id.btn_add));
    }

    @Test
    public void balanceShowsAndPullToRefreshReloadsIt() throws Exception {
        openWallet();
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_refresh);
        // The first load must end before the server value changes. Otherwise that load could
        // already read 6200, and the test would pass without any pull.
        waitFor(() -> !swipe.isRefreshing());
        server.account("ada@example.com").put("wallet", "6200");
        // The refresh listener is read by reflection from the private mListener field and called
        // directly in place of a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> balance().equals("6200") && !swipe.isRefreshing());
    }

    @Test
    public void transferMovesMoneyAndRefreshesTheBalance() throws Exception {
        openWallet();
        transfer("ben@example.com", "1500");
        // Ada goes from 5000 to 5000 − 1500 = 3500. Ben ends at 2500, which implies he started at
        // 1000, the figure the refused-transfer test asserts.
        waitFor(() -> balance().equals("3500"));
        assertEquals("Operation successful, refreshing wallet", ShadowToast.getTextOfLatestToast());
        assertEquals("2500", server.account("ben@example.com").getString("wallet"));
    }

    @Test
    public void refusedTransferShowsTheServersMessage() throws Exception {
        openWallet();
        // 9000 exceeds ada's 5000, and the second transfer names an unknown recipient. Both are
        // refused, so ben must still hold 1000.
        transfer("ben@example.com", "9000");
        waitFor(() -> "Insufficient funds: your balance is 5000.".equals(ShadowToast.getTextOfLatestToast()));
        transfer("nobody@example.com", "10");
        waitFor(() -> "No account has the email nobody@example.com.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1000", server.account("ben@example.com").getString("wallet"));
    }

    @Test
    public void cardFieldsAreCheckedBeforeAnyCharge() {
        openWallet();
        // None of these calls waits, so each toast has to come from checks made before any charge.
        // The cases are an empty number, an empty CVV, a number that differs from the valid one in
        // its last digit, month 13, and the amount 12.50.
        topUp("", "12", "99", "123", "200");
        assertEquals("Please enter your Card Number", ShadowToast.getTextOfLatestToast());
        topUp("4084084084084081", "12", "99", "", "200");
        assertEquals("Please enter your Card CVV ", ShadowToast.getTextOfLatestToast());
        topUp("4084084084084082", "12", "99", "123", "200");
        assertEquals("Invalid card, please check and try again,", ShadowToast.getTextOfLatestToast());
        topUp("4084084084084081", "13", "99", "123", "200");
        assertEquals("Invalid card, please check and try again,", ShadowToast.getTextOfLatestToast());
        topUp("4084084084084081", "12", "99", "408", "12.50");
        assertEquals("Please enter Amount ", ShadowToast.getTextOfLatestToast());
    }

    private AlertDialog confirmTopUp() {
        // The card number is typed with spaces. The dialog must quote NGN 200 before the positive
        // button starts the charge.
        topUp("4084 0840 8408 4081", "12", "99", "408", "200");
        AlertDialog confirm = shownAlert();
        assertEquals("You are about to pay the sum of NGN 200, using Paystack.",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        return confirm;
    }

    @Test
    public void chargeIsDeclinedByDefaultAndCreditsNothing() throws Exception {
        openWallet();
        confirmTopUp();
        // approveCharges is not called here, so the charge is declined. The idle leaves time for
        // any late update before both balances are checked to still be 5000.
        assertEquals("Card declined: no payment was taken.", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertEquals("5000", balance());
        assertEquals("5000", server.account("ada@example.com").getString("wallet"));
    }

    @Test
    public void confirmationRefusedWithAnErrorStatusIsReported() throws Exception {
        openWallet();
        PaystackSdk.approveCharges(true);
        // The stub server is stopped so that a server answering every path with HTTP 503 and a
        // false status can bind its port. The finally block releases the port again.
        StubServer.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.PORT), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"false\",\"message\":\"Try later.\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            confirmTopUp();
            waitFor(() -> "Unable to confirm payment, Please try again...".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void approvedChargeIsConfirmedOnceAndCreditsTheWallet() throws Exception {
        openWallet();
        PaystackSdk.approveCharges(true);
        confirmTopUp();
        // 5000 + 200 = 5200 in the tab and on the server. A second credit of the same payment
        // would have given 5400.
        waitFor(() -> balance().equals("5200"));
        assertEquals("Payment confirmed, Wallet has been updated successfully!..", ShadowToast.getTextOfLatestToast());
        assertEquals("5200", server.account("ada@example.com").getString("wallet"));
    }
}
