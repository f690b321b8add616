/*
 * Takes an email and password, refuses blank input with a toast, and otherwise posts both with the
 * Android id to the server's login action. A reply with status "true" stores the email and the id,
 * keeps the returned user in the shared globe, opens MainActivity and finishes this screen. Any
 * other status shows the server's message and stays here. A progress dialog covers the request
 * from start to finish.
 */
package weldenex.tokensoft.com.weldenex;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with email and password. The account is bound to this device's id, which home's device
 * check sends back with every poll.
 */
public class login extends AppCompatActivity {
    EditText email, password;
    Button signin;
    /**
     * Built in onCreate with this activity, so its dialog belongs to this screen.
     */
    util u;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        signin = findViewById(R.id.signin);
        u = new util(login.this);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed, so a password of spaces counts as entered; only the
                // first failed check shows a toast.
                if (email.getText().toString().trim().length() == 0) {
                    Toast.makeText(login.this, "Please enter your email", Toast.LENGTH_LONG).show();
                } else if (password.getText().toString().length() == 0) {
                    Toast.makeText(login.this, "Please enter your password", Toast.LENGTH_LONG).show();
                } else {
                    signIn(email.getText().toString().trim(), password.getText().toString());
                }
            }
        });
    }

    public void signIn(final String email_str, String password_str) {
        // Final because the success callback stores it after the reply arrives.
        final String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        RequestParams p = new RequestParams();
        p.add("email", email_str);
        p.add("password", password_str);
        p.add("device_id", device_id);
        try {
            handlejsonRequest.postJsonObject("login", p, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    u.showLoading("Signing in, please wait..");
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // The comparison ignores case, so "True" also succeeds; a reply without
                        // "status" throws JSONException, which is printed and nothing else
                        // happens.
                        if (response.getString("status").equalsIgnoreCase("true")) {
                            local_store local = new local_store(login.this);
                            local.add_item(local_store.Email, email_str);
                            local.add_item(local_store.alldata, device_id);
                            globe.getInstance().user = response.getJSONObject("user");
                            startActivity(new Intent(login.this, MainActivity.class));
                            // Finishing takes login off the back stack, so Back from the main
                            // screen does not return here.
                            finish();
                        } else {
                            Toast.makeText(login.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFinish() {
                    // Runs after success and failure alike, so the dialog from onStart is always
                    // dismissed.
                    u.hideLoading();
                    super.onFinish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
