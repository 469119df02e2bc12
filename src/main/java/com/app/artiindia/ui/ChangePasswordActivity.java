/*
 * Lets the user change their password. The screen first checks the three fields, then POSTs the
 * stored user id with the old and new passwords to the change-password endpoint through the app's
 * shared Volley queue. The server replies with JSON whose AUTH field is a JWT. The inner helper
 * base64url-decodes the token's middle segment and reads a boolean status. On true the screen
 * closes with a slide-out animation; on false a toast is shown.
 */
package com.app.artiindia.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.artiindia.R;
import com.app.artiindia.ShopApplication;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.InternetConnection;
import com.app.artiindia.utils.MySharedPreferences;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    ImageView back;
    TextView title;
    CardView change_password_card;
    Button btn_change_password;
    EditText edit_old_password, edit_new_password, edit_confirm_new_password;
    /**
     * A new dialog is made on each request and it can't be cancelled, so the success and error
     * listeners both dismiss it or the screen would stay blocked.
     */
    ProgressDialog pdChangePassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        back = findViewById(R.id.back_change_password);
        title = findViewById(R.id.title_change_password);
        change_password_card = findViewById(R.id.change_password_card);
        btn_change_password = findViewById(R.id.btn_change_password);

        edit_old_password = findViewById(R.id.edt__old_password);
        edit_new_password = findViewById(R.id.edt_new_password);
        edit_confirm_new_password = findViewById(R.id.edt_confirm_new_password);

        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are taken exactly as typed, so a field holding only spaces passes the
                // empty checks. The nested checks run outermost-first, so only the first failing
                // field is flagged; for example, with old and new both empty, only the old field
                // shows an error.
                String old_password = edit_old_password.getText().toString();
                String new_password = edit_new_password.getText().toString();
                String confirm_password = edit_confirm_new_password.getText().toString();
                // both passwords should be same
                if (!old_password.equals("")) {
                    if (!new_password.equals("")) {
                        if (!confirm_password.equals("")) {
                            // The comparison is exact and case-sensitive. On a mismatch both new
                            // fields are flagged.
                            if (new_password.equals(confirm_password)) {
                                // Connectivity is checked last, so invalid input never starts a
                                // dialog or a request.
                                if (InternetConnection.checkInternetConnection(ChangePasswordActivity.this)) {
                                    changeDistributorPassword(old_password, new_password, confirm_password);
                                } else {
                                    Toast.makeText(ChangePasswordActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                edit_confirm_new_password.setError("Both Passwords Should be Same");
                                edit_new_password.setError("Both Passwords Should be Same");

                            }
                        } else {
                            edit_confirm_new_password.setError("This is required");
                        }
                    } else {
                        edit_new_password.setError("This is required");
                    }
                } else {
                    edit_old_password.setError("This is required");
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition runs right after finish so the right-slide animation
                // applies to this screen's exit.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

    }

    /**
     * Shows the blocking dialog, builds a form POST and queues it, then returns at once. Volley
     * delivers the result later on the main thread to one of the two listeners.
     */
    private void changeDistributorPassword(final String old_password, final String new_password, String confirm_password) {
        pdChangePassword = new ProgressDialog(this);
        pdChangePassword.setMessage("Changing your Password..");
        pdChangePassword.setCancelable(false);
        pdChangePassword.show();
        RequestQueue MyRequestQueue = ((ShopApplication) getApplication()).getRequestQueue();

            StringRequest MyStringRequest = new StringRequest(Request.Method.POST, ApiList.getDistributorChangePasswordApiUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //This code is executed if the server responds, whether or not the response contains data.
                    // The String 'response' contains the server's response.
                    Log.e("Responsepostss>>", response);
                    // The dialog is dismissed before parsing, so it closes whatever the body
                    // holds.
                    pdChangePassword.dismiss();
                    try {
                        // A non-JSON body, a missing AUTH key or any exception thrown from decoded
                        // ends in the catch below, which shows the generic toast.
                        JSONObject jsonObject = new JSONObject(response);
                        String auth = jsonObject.getString("AUTH");
                        JWTDistributorChangePasswordUtils jwtUtils = new JWTDistributorChangePasswordUtils();
                        jwtUtils.decoded(auth);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        pdChangePassword.dismiss();
                        Toast.makeText(ChangePasswordActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() { //Create an error listener to handle errors appropriately.

                @Override
                public void onErrorResponse(VolleyError error) {
                    //This code is executed if there is an error.
                    Log.e("responseError>>", error.toString());
                    // Network and HTTP errors only log and close the dialog; the user sees no
                    // message on this path.
                    pdChangePassword.dismiss();
                }
            }) {
                // Volley calls getParams when it sends the request and form-encodes the map, so
                // these keys must match the server's field names.
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<>();
                    MyData.put("id", MySharedPreferences.getUserId());
                    MyData.put("old_password", old_password);
                    MyData.put("new_password", new_password);
                    Log.e("senddata>>", MyData.keySet() + "--");

                    return MyData;
                }
            };

            // 30-second timeout with Volley's default retry count and backoff; a POST that times
            // out is sent again.
            MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            MyRequestQueue.add(MyStringRequest);
        Log.e("change_password", MyStringRequest.getUrl());

    }

    /**
     * An inner, non-static class, so it can use the activity's context for Toast and call its
     * finish and overridePendingTransition.
     */
    public class JWTDistributorChangePasswordUtils {
        public void decoded(String JWTEncoded) throws Exception {
            try {
                // A JWT has the form header.payload.signature. The dot is escaped because split
                // takes a regex. A token without a dot makes split[1] throw, and the listener's
                // catch turns that into the generic toast.
                String[] split = JWTEncoded.split("\\.");
                String payload = getJson(split[1]);
                JSONObject jsonObject = new JSONObject(payload);
                // getBoolean throws if status is missing or not boolean-like; that exception also
                // reaches the listener's catch.
                boolean status = jsonObject.getBoolean("status");
                if (status){
                    Toast.makeText(ChangePasswordActivity.this, "Password Changed Successfully!", Toast.LENGTH_SHORT).show();
                    ChangePasswordActivity.this.finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }else{

                    // Every false status shows this same message, whatever the server's reason.
                    Toast.makeText(ChangePasswordActivity.this, "Invalid login credentials, please try again or contact admin!", Toast.LENGTH_SHORT).show();
                }


            } catch (UnsupportedEncodingException e) {
            }
        }

        /**
         * Decodes a base64url segment (which uses - and _ in place of + and /) and reads the bytes
         * as UTF-8. Bad padding makes Base64.decode throw IllegalArgumentException, which also
         * ends in the listener's catch.
         */
        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }

}
