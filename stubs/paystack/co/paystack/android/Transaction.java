/*
 * Stand-in for the Paystack Android SDK, a billing service that cannot be had here (see README).
 */
package co.paystack.android;

public class Transaction {
    String reference;

    /** The payment reference that the server confirms; null until a charge succeeds. */
    public String getReference() {
        return reference;
    }
}
