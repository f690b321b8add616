/*
 * Shows a user's wallet balance and lets them top it up by card through the Paystack SDK or send
 * funds to another user's wallet. onCreateView binds the views and attaches listeners, then loads
 * the balance. A top-up runs in three steps: form checks, a confirmation dialog, then
 * performCharge. A charge the SDK reports as successful is sent to the server under
 * confirm_payment, and the balance reloads if the server confirms it. Every path that changes the
 * wallet ends by calling getWallet, which is also the swipe-to-refresh action.
 */
package weldenex.tokensoft.com.weldenex.ui.notifications;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import weldenex.tokensoft.com.weldenex.R;
import weldenex.tokensoft.com.weldenex.handlejsonRequest;
import weldenex.tokensoft.com.weldenex.local_store;
import weldenex.tokensoft.com.weldenex.util;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment {
    View view;
    TextView wallet;
    util u;
    /**
     * These input fields are looked up once in bindView, and the click listeners read their text
     * when they fire rather than when they are attached.
     */
    EditText card_number,expiry_year,expiry_month,txt_cvv,amount,trans_email,trans_amount;
    AppCompatButton btn_add,btn_view;
    Button transfer;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as a field so the dialog's OK listener can still pass this card to performCharge after
     * the button's onClick has returned.
     */
    Card card;
    /**
     * Set only by the two showLoading overloads of this class.
     */
    ProgressDialog dialog;
    local_store store;
    private String networkAvailable,directionRequest,tryAgain="Something went wrong, Please try again...";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_wallet,container,false);
        // Must run before getWallet, because getWallet's callbacks use swipeRefreshLayout and
        // wallet, and both stay null until bindView assigns them.
        bindView();
        getWallet();
        return view;
    }
    public void bindView(){
        u=new util(getActivity());
        wallet=view.findViewById(R.id.wallet);
        amount=view.findViewById(R.id.amount);
        card_number=view.findViewById(R.id.card_pin);
        expiry_month=view.findViewById(R.id.expiry_month);
        expiry_year=view.findViewById(R.id.expiry_year);
        txt_cvv=view.findViewById(R.id.cvv);
        btn_add=view.findViewById(R.id.btn_add);
        transfer=view.findViewById(R.id.transfer);
        trans_email=view.findViewById(R.id.email);
        trans_amount=view.findViewById(R.id.amt);
        swipeRefreshLayout=view.findViewById(R.id.swipe_refresh);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The checks run in order and only the first failing one shows its toast, so an
               // empty card number hides any problem with the later fields.
               if (card_number.getText().toString().equalsIgnoreCase("")){
                   Toast.makeText(getActivity(), "Please enter your Card Number", Toast.LENGTH_LONG).show();
               }
               else if (expiry_month.getText().toString().equalsIgnoreCase("")){
                   Toast.makeText(getActivity(), "Please enter your Card Expiry Month", Toast.LENGTH_LONG).show();
               }
               else if (expiry_year.getText().toString().equalsIgnoreCase("")){
                   Toast.makeText(getActivity(), "Please enter your Card Expiry Year", Toast.LENGTH_LONG).show();
               }
               else if (txt_cvv.getText().toString().equalsIgnoreCase("")){
                   Toast.makeText(getActivity(), "Please enter your Card CVV ", Toast.LENGTH_LONG).show();
               }
               else if (!amount.getText().toString().matches("[0-9]+")){
                   Toast.makeText(getActivity(), "Please enter Amount ", Toast.LENGTH_LONG).show();
               }
               else {
                String cNumber = card_number.getText().toString();
                //build the card object with the cardNumber
                int expiry_month_=Integer.parseInt(expiry_month.getText().toString());
                int expiry_year_=Integer.parseInt(expiry_year.getText().toString());
                String cvv_=txt_cvv.getText().toString();
                card = new Card(cNumber, expiry_month_,expiry_year_, cvv_);

                // The card is checked by the SDK model's own validation before any dialog is
                // shown, so an invalid card never reaches performCharge.
                if (card.isValid()) {
                    final AlertDialog.Builder pay=new AlertDialog.Builder(getActivity());
                    pay.setTitle("Wallet");
                    pay.setMessage("You are about to pay the sum of NGN "+amount.getText().toString()+", using Paystack.");
                    pay.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The loading indicator is started before the charge begins, and the
                            // SDK callbacks in performCharge are the places that hide it again.
                            u.showLoading("Transaction in progress, Please wait");
                            performCharge(card);
                            dialog.dismiss();
                        }
                    });
                    pay.create().show();


                } else {
                    //do something when the card is invalid
                    Toast.makeText(getActivity(), "Invalid card, please check and try again,", Toast.LENGTH_LONG).show();

                }
            }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator clears in getWallet's onFinish, so it also stops when the
                // request fails.
                getWallet();

            }
        });
        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transToWallet();
            }
        });

    }

    /**
     * Sends the recipient email and amount from the transfer fields, together with the signed-in
     * user's stored email, to the transferFund endpoint; no client-side check is made on the two
     * fields.
     */
    public void transToWallet() {
        RequestParams p = new RequestParams();
        local_store ls = new local_store(getActivity());
        String useremail = ls.get_item(local_store.Email);
        p.add("email", trans_email.getText().toString());
        p.add("amount", trans_amount.getText().toString());
        p.add("useremail", useremail);
        try {
            handlejsonRequest.postJsonObject("transferFund", p, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                   // The loading starts in onStart and ends in onFinish, and the handler calls
                   // onFinish after both success and failure.
                   u.showLoading("Operation in progress, Please wait");
                    super.onStart();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // The status is compared as a string with case ignored, so "true" and
                        // "TRUE" both count as success, and any other value shows the server's own
                        // message.
                        if (response.getString("status").equalsIgnoreCase("true")){

                            Toast.makeText(getActivity(), "Operation successful, refreshing wallet", Toast.LENGTH_LONG).show();
                            // Reloads the balance so the deducted amount shows right away.
                            getWallet();
                        }
                        else
                        {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Runs when the response has no "status" field, or when "message" is
                        // missing on the failure path.
                        Toast.makeText(getActivity(), tryAgain, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);

                }

                @Override
                public void onFinish() {
                    u.hideLoading();
                    super.onFinish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void performCharge(Card card) {
        // The charge carries the card, NGN as currency, the stored account email, and the amount
        // in hundredths of the currency.
        Charge charge = new Charge();
        charge.setCard(card);
        charge.setCurrency("NGN");
        store=new local_store(getActivity());
        String email=store.get_item(local_store.Email);
        // Trims the stored email, since surrounding whitespace would otherwise be sent with the
        // charge.
        charge.setEmail(email.trim());
        int ttl;
        // The typed amount is in whole naira and the charge takes hundredths, so "250" becomes 250
        // * 100 = 25000.
        ttl=Integer.parseInt(amount.getText().toString())*100;
        charge.setAmount(ttl);
        PaystackSdk.chargeCard(getActivity(), charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(final Transaction transaction) {
                // Hides the charge indicator before the confirmation request opens its own
                // indicator in onStart.
                u.hideLoading();
                // This is called only after transaction is deemed successful.
                // Retrieve the transaction, and send its reference to your server
                // for verification.
                try {
                    // Builds the confirmation request as a query string holding the Paystack
                    // reference, the stored email and the amount as typed (in naira, not the
                    // multiplied charge amount).
                    handlejsonRequest.getJsonObject("confirm_payment&id=" + transaction.getReference() + "&email=" + store.get_item(local_store.Email)+ "&amount="+amount.getText().toString(), new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {

                        u.showLoading("Confirming Payment, Please wait do not close the application.");
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure, so the confirmation indicator never stays
                        // on screen.
                        u.hideLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // The wallet reloads only when the server reports status "true"; a
                            // false status and a missing field both give the same retry message.
                            if (response.getString("status").equalsIgnoreCase("true")){
                                Toast.makeText(getActivity(), "Payment confirmed, " +
                                        "Wallet has been updated successfully!..", Toast.LENGTH_LONG).show();

                                getWallet();
                                //update wallet
                            }else{
                                Toast.makeText(getActivity(), "Unable to confirm payment, Please try again...", Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "Unable to confirm payment, Please try again...", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(getActivity(), "Unable to confirm payment, Please try again...", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(getActivity(), "Unknown error occurred" + responseString, Toast.LENGTH_LONG).show();
                        Log.v("///",responseString);
                    }
                });
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void beforeValidate(Transaction transaction) {
                //this method is called before we validate the transaction with paystack.
                //usually, we dismiss any dialog we are displaying to the user here.

              u.hideLoading();
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                // The charge failed or was not completed, so no confirmation is sent and the
                // balance is not reloaded.
                u.hideLoading();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

        });
    }

    public void showLoading() {
        // Indeterminate dialog with an empty title; the handle is kept in dialog so hideLoading
        // can close it.
        dialog=ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
    }

    public void showLoading(String body) {
        dialog=ProgressDialog.show(getActivity(), "", body, true);
    }

    /**
     * Needs a prior showLoading call, because it dismisses whatever dialog currently holds.
     */
    public void hideLoading(){
        dialog.dismiss();
    }

    /**
     * Posts the stored account email to getWallet and writes the "wallet" field of the reply into
     * the balance view, driving the swipe indicator from the request's start and finish callbacks.
     */
    public void getWallet() {
        local_store ls = new local_store(getActivity());
        RequestParams p = new RequestParams();
        p.add("email", ls.get_item(local_store.Email));
        try {
            handlejsonRequest.postJsonObject("getWallet", p, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Turns the indicator on for every load, including the first load and reloads
                    // after a transfer or payment, not just user swipes.
                    swipeRefreshLayout.setRefreshing(true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        // The value is shown exactly as the server sends it, with no formatting.
                        wallet.setText(response.getString("wallet"));

                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), tryAgain, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A JSON error response shows no message here; the user only sees the spinner
                    // stop in onFinish.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Text bodies that fail to parse are shown with the raw response appended.
                    Toast.makeText(getActivity(), "Unknown error occurred" + responseString, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Always stops the spinner, whatever the outcome.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
