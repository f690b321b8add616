/*
 * Stand-in for the Paystack Android SDK, a billing service that cannot be had here (see README).
 * It answers unpaid: every charge is declined unless a test's own call has set approveCharges(true).
 */
package co.paystack.android;

import android.app.Activity;

import java.util.UUID;

import co.paystack.android.model.Charge;

public class PaystackSdk {
    private static boolean approved = false;

    /** For tests only: whether the following charges go through. */
    public static void approveCharges(boolean approve) {
        approved = approve;
    }

    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback callback) {
        Transaction transaction = new Transaction();
        callback.beforeValidate(transaction);
        if (!approved) {
            callback.onError(new Exception("Card declined: no payment was taken."), transaction);
            return;
        }
        transaction.reference = UUID.randomUUID().toString();
        callback.onSuccess(transaction);
    }
}
