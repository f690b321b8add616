/*
 * Stand-in for the Paystack Android SDK, a billing service that cannot be had here (see README).
 * Only the members that WalletFragment uses.
 */
package co.paystack.android;

public class Paystack {
    /** How a charge ends: beforeValidate first, then onSuccess or onError. */
    public interface TransactionCallback {
        void onSuccess(Transaction transaction);

        void beforeValidate(Transaction transaction);

        void onError(Throwable error, Transaction transaction);
    }
}
