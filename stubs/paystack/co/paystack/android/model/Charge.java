/*
 * Stand-in for the Paystack Android SDK, a billing service that cannot be had here (see README).
 */
package co.paystack.android.model;

public class Charge {
    private Card card;
    private String currency, email;
    private int amount;

    public void setCard(Card card) {
        this.card = card;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** In the currency's smallest unit (kobo for NGN). */
    public void setAmount(int amount) {
        this.amount = amount;
    }
}
