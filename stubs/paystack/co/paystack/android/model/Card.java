/*
 * Stand-in for the Paystack Android SDK, a billing service that cannot be had here (see README).
 * isValid checks the card for real: Luhn digits, month, expiry and CVV.
 */
package co.paystack.android.model;

import java.util.Calendar;

public class Card {
    private final String number, cvc;
    private final int expiryMonth, expiryYear;

    public Card(String number, int expiryMonth, int expiryYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear < 100 ? 2000 + expiryYear : expiryYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    public boolean isValid() {
        if (!number.matches("\\d{12,19}") || !cvc.matches("\\d{3,4}") || expiryMonth < 1 || expiryMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        if (expiryYear < year || (expiryYear == year && expiryMonth < now.get(Calendar.MONTH) + 1)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
