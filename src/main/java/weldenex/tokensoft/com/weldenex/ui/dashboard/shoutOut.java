/*
 * A form screen that posts a shout-out message, built from four text fields and a submit button.
 * The click handler checks the fields for blanks in a fixed order, then sends all four values to
 * the "shout" endpoint through handlejsonRequest.postJsonObject. A blocking progress dialog is
 * shown before the request starts. Each response callback closes that dialog, but only while the
 * fragment is still attached to an activity. A "true" status clears the form and shows a thank-you
 * toast, while every failure path goes through errorDialog.
 */
package weldenex.tokensoft.com.weldenex.ui.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import weldenex.tokensoft.com.weldenex.R;
import weldenex.tokensoft.com.weldenex.handlejsonRequest;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class shoutOut extends Fragment {
    /**
     * Bound once in onCreateView; the click handler reads all four, and the success callback
     * clears them.
     */
    EditText firstname,lastname,comment,location;
    Button submit;

    /**
     * Reassigned on each submission, so the callbacks and errorDialog always cancel the dialog
     * from the latest request.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View  root = inflater.inflate(R.layout.shoutout, container, false);
        firstname = root.findViewById(R.id.firstname);
        lastname = root.findViewById(R.id.lastname);

        comment = root.findViewById(R.id.shoutmessage);
        location = root.findViewById(R.id.location);

        submit = root.findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first blank field is reported, in the order first name, last name,
                // message, location. Trimming makes a field of only spaces count as blank, for
                // example "   " trims to length 0.
                if (firstname.getText().toString().trim().length() == 0){
                    Toast.makeText(shoutOut.this.getActivity(),"Input Your First name to Continue!!.",Toast.LENGTH_LONG).show();
                }
                else
                if (lastname.getText().toString().trim().length() == 0){
                    Toast.makeText(shoutOut.this.getActivity(),"Input Your Last name to Continue!!.",Toast.LENGTH_LONG).show();
                }
                else
                if (comment.getText().toString().trim().length() == 0){
                    Toast.makeText(shoutOut.this.getActivity(),"Input Your Shout Message to Continue!!.",Toast.LENGTH_LONG).show();
                }
                else
                if (location.getText().toString().trim().length() == 0){
                    Toast.makeText(shoutOut.this.getActivity(),"Input Your location to Continue!!.",Toast.LENGTH_LONG).show();
                }
                else {
                    RequestParams requestParams = new RequestParams();

                    // The values are sent as typed, without the trim used by the checks above.
                    requestParams.add("firstname", firstname.getText().toString());
                    requestParams.add("lastname", lastname.getText().toString());
                    requestParams.add("message", comment.getText().toString());
                    requestParams.add("location", location.getText().toString());

                    // With both cancel flags off, touching outside or pressing back leaves the
                    // dialog up, so only a callback or this handler's catch block closes it.
                    progressDialog = ProgressDialog.show(shoutOut.this.getActivity(), "Cruise TV", "Posting Shout out.. Please Wait...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setIcon(R.mipmap.ic_launcher);
                    progressDialog.setCancelable(false);

                    try {
                        // The handler's callbacks run after the click handler has returned; a
                        // JSONException thrown while starting the request is caught below.
                        handlejsonRequest.postJsonObject("shout", requestParams, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // A reply that comes after the screen is gone has no dialog or
                                // toast to show; the spinner's window went with the screen.
                                if (shoutOut.this.getActivity() == null) return;
                                progressDialog.cancel();
                                try {
                                    // Only "true", in any letter case, clears the form; any other
                                    // status closes the dialog and shows nothing else. A reply
                                    // with no "status" key throws, and the exception is only
                                    // printed.
                                    if (response.getString("status").equalsIgnoreCase("true")) {

                                        progressDialog.cancel();
                                        firstname.setText("");
                                        lastname.setText("");
                                        comment.setText("");
                                        location.setText("");
                                        Toast.makeText(shoutOut.this.getActivity(),"Shout Message sent Successfully!! Thank you",Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                super.onSuccess(statusCode, headers, response);
                            }

                            // There are three failure overloads, one each for a JSON array body, a
                            // JSON object body and a non-JSON body. Each one returns early when
                            // detached; otherwise it closes the spinner and shows the same alert.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                if (shoutOut.this.getActivity() == null) return;
                                progressDialog.cancel();
                                errorDialog();
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                if (shoutOut.this.getActivity() == null) return;
                                progressDialog.cancel();
                                errorDialog();
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                                if (shoutOut.this.getActivity() == null) return;
                                progressDialog.cancel();
                                errorDialog();
                                super.onFailure(statusCode, headers, res, throwable);
                            }
                        });
                    } catch (JSONException e) {
                        // The request never started here, so no callback will close the dialog
                        // shown above, and it must be cancelled in this block.
                        progressDialog.cancel();
                        errorDialog();
                        e.printStackTrace();
                    }
                }
            }
        });
        return root;
    }

    /**
     * Builds the alert on the current activity, so the callbacks check that the activity is not
     * null before calling it. Its Cancel button also cancels progressDialog, which every caller
     * has already cancelled.
     */
    private void errorDialog(){

        new AlertDialog.Builder(shoutOut.this.getActivity())
                .setMessage("Bad Internet Connection!..")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progressDialog.cancel();
                    }

                })
                .show();

    }
}
