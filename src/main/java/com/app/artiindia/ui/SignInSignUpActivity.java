/*
 * Signs distributors and sub-distributors in, and sends distributor sign-up requests, on one
 * screen that swaps between a sign-in card and a sign-up card. Exactly ten digits go to the
 * distributor login as mobile and password; input with any non-digit goes to the sub-distributor
 * login as user_name. Sign-up posts contact details for admin review. Each request uses the
 * application's shared Volley queue behind a non-cancelable progress dialog, and an inner class
 * decodes the reply token's payload and acts on its status flag. A successful login stores the
 * identity in MySharedPreferences, empties cart and favourites, and closes the activity.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInSignUpActivity extends AppCompatActivity {

    ImageView back;
    TextView title;
    TextView text_signin;
    Button text_signup;

    /**
     * Exactly one of the two cards is visible at a time. The text_signin and text_signup listeners
     * and a successful sign-up swap them, and change the title to match.
     */
    CardView sign_in_card;
    CardView sign_up_card;

    Button btn_signup;

    EditText edit_message;
    EditText edit_address;
    EditText edit_email;
    EditText edit_phone;
    EditText edit_name;

    EditText edit_userid;
    EditText edit_password;

    /**
     * Both login paths share this field. Each call replaces it with a new dialog, and the reply
     * handlers dismiss whichever dialog the field holds at that moment.
     */
    ProgressDialog pdLogin;
    ProgressDialog pdSignUp;

    Button btn_signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_sign_up);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);

        text_signin = findViewById(R.id.text_signin);
        text_signup = findViewById(R.id.text_signup);

        sign_in_card = findViewById(R.id.sign_in_card);
        sign_up_card = findViewById(R.id.sign_up_card);

        btn_signup = findViewById(R.id.btn_signup);

        edit_message = findViewById(R.id.edt_message);
        edit_address = findViewById(R.id.edt_address);
        edit_email = findViewById(R.id.edt_email);
        edit_phone = findViewById(R.id.edt_phone);
        edit_name = findViewById(R.id.edt_name);

        edit_userid = findViewById(R.id.edt_userid);
        edit_password = findViewById(R.id.edt_password);

        btn_signin = findViewById(R.id.btn_signin);

        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = edit_userid.getText().toString();
                String password = edit_password.getText().toString();
                // Checks run in the order user id, password, then format, so only the first field
                // that fails shows an error.
                if (!userName.equals("")) {
                    if (!password.equals("")) {
                        // Ten-digit numbers are distributor mobiles, anything else is a sub-distributor user name
                        if (userName.matches("[0-9]+")) {
                            // Numeric input of any other length, such as the five digits 98765, is
                            // rejected here. It never reaches the sub-distributor login, so only
                            // names with a non-digit can go there.
                            if (userName.length() == 10) {
                                if (InternetConnection.checkInternetConnection(SignInSignUpActivity.this)) {
                                    loginDistributor(userName, password);
                                } else {
                                    Toast.makeText(SignInSignUpActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                edit_userid.setError("This is invalid");
                            }
                        } else {
                            // Any input with at least one non-digit character, such as "ab12", is
                            // sent as a sub-distributor user name without further checks.
                            if (InternetConnection.checkInternetConnection(SignInSignUpActivity.this)) {
                                loginSubDistributor(userName, password);
                            } else {
                                Toast.makeText(SignInSignUpActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        edit_password.setError("This is required");
                    }
                } else {
                    edit_userid.setError("This is required");
                }
            }
        });

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edit_name.getText().toString();
                String email = edit_email.getText().toString();
                String phone = edit_phone.getText().toString();
                String address = edit_address.getText().toString();
                String message = edit_message.getText().toString();
                if (!name.equals("")) {
                    // The phone must be exactly ten characters long. The message field is never
                    // checked and may be sent empty.
                    if (!phone.equals("") && phone.length() == 10) {
                        // An empty email and a malformed one both end in the same "This is
                        // invalid" error.
                        if (!email.equals("") && isEmailValid(email)) {
                            if (!address.equals("")) {
                                if (InternetConnection.checkInternetConnection(SignInSignUpActivity.this)) {
                                    signUpDistributor(name, email, phone, address, message);
                                } else {
                                    Toast.makeText(SignInSignUpActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                edit_address.setError("This is required");
                            }
                        } else {
                            edit_email.setError("This is invalid");
                        }
                    } else {
                        edit_phone.setError("This is invalid");
                    }
                } else {
                    edit_name.setError("This is required");
                }
            }
        });

        text_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching cards leaves the text already typed in either form in place.
                sign_in_card.setVisibility(View.VISIBLE);
                sign_up_card.setVisibility(View.GONE);
                title.setText("Sign In");
            }
        });

        text_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sign_in_card.setVisibility(View.GONE);
                sign_up_card.setVisibility(View.VISIBLE);
                title.setText("Sign Up");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });


    }

    /**
     * Posts user_name and password. The reply's AUTH token goes to JWTSubDistributorLoginUtils,
     * and HTTP or network failures get a toast from the error listener.
     */
    private void loginSubDistributor(final String userName, final String password) {
        pdLogin = new ProgressDialog(SignInSignUpActivity.this);
        pdLogin.setMessage("Validating your credentials..");
        pdLogin.setCancelable(false);
        pdLogin.show();
        RequestQueue queue = ((ShopApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiList.getSubDistributorLoginApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Responsepostss>>", response);
                // Dismissed before parsing, so the dialog closes whether decoding succeeds or
                // throws.
                pdLogin.dismiss();
                try {
                    String auth = new JSONObject(response).getString("AUTH");
                    JWTSubDistributorLoginUtils jwtSubDistributorLoginUtils = new JWTSubDistributorLoginUtils();
                    jwtSubDistributorLoginUtils.decoded(auth);
                } catch (Exception e) {
                    e.printStackTrace();
                    pdLogin.dismiss();
                    Toast.makeText(SignInSignUpActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("responseError>>", error.toString());
                pdLogin.dismiss();
                Toast.makeText(SignInSignUpActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("user_name", userName);
                params.put("password", password);
                return params;
            }
        };
        // The first attempt waits 30000 ms and the one retry waits 60000 ms, since the backoff
        // multiplier of 1.0 adds the current timeout to itself.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Reads the payload segment of the token. When status is true it saves the sub-distributor's
     * id, name and parent distributorId and closes the screen. Otherwise it clears both sign-in
     * fields.
     */
    public class JWTSubDistributorLoginUtils {
        public void decoded(String JWTEncoded) throws Exception {
            try {
                String[] split = JWTEncoded.split("\\.");
                String json = getJson(split[1]);
                JSONObject jObj = new JSONObject(json);
                if (jObj.getBoolean("status")) {
                    JSONArray datas = jObj.getJSONArray("data");
                    String subdistributorId = "";
                    String subdistributorName = "";
                    String distributorId = "";
                    // Each pass overwrites all three values, so with several entries the last one
                    // is saved. An empty array saves three empty strings.
                    for (int i = 0; i < datas.length(); i++) {
                        // Each element is turned back into text and re-parsed, so it must itself
                        // be a JSON object; anything else throws to the caller's catch.
                        JSONObject jsonObject = new JSONObject(datas.get(i).toString());
                        subdistributorId = jsonObject.getString("id");
                        subdistributorName = jsonObject.getString("name");
                        distributorId = jsonObject.getString("distributorId");
                    }
                    // "S" is the account type stored for sub-distributors. The distributor path
                    // stores "D" and has no parent id.
                    MySharedPreferences.setSubDistributorCredentials(subdistributorId, subdistributorName, "S", distributorId);
                    // The cart and favourites lists, and their product-id lists, are reset to
                    // empty on every successful login.
                    MySharedPreferences.setProductIdCartList(new ArrayList<>());
                    MySharedPreferences.setCartList(new ArrayList<>());
                    MySharedPreferences.setProductIdFavList(new ArrayList<>());
                    MySharedPreferences.setFavouritesList(new ArrayList<>());
                    Toast.makeText(SignInSignUpActivity.this, "Login successful!", Toast.LENGTH_SHORT).show();
                    // Finishing returns to the previous screen with the same right-slide animation
                    // that the back button uses.
                    SignInSignUpActivity.this.finish();
                    SignInSignUpActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    // A rejected sub-distributor login clears both fields, while a rejected
                    // distributor login keeps the mobile number.
                    Toast.makeText(SignInSignUpActivity.this, "Invalid login credentials, please contact your distributor!", Toast.LENGTH_SHORT).show();
                    edit_userid.setText("");
                    edit_password.setText("");
                }
            } catch (UnsupportedEncodingException e) {

            }
        }

        // Decodes a URL-safe Base64 JWT segment into its JSON text
        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Same flow as loginSubDistributor, except that it posts the ten-digit mobile and passes the
     * reply to JWTDistributorLoginUtils.
     */
    private void loginDistributor(final String phoneNumber, final String password) {
        pdLogin = new ProgressDialog(SignInSignUpActivity.this);
        pdLogin.setMessage("Validating your credentials..");
        pdLogin.setCancelable(false);
        pdLogin.show();
        RequestQueue queue = ((ShopApplication) getApplication()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiList.getDistributorLoginApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Responsepostss>>", response);
                        pdLogin.dismiss();
                        try {
                            String auth = new JSONObject(response).getString("AUTH");
                            JWTDistributorLoginUtils jwtDistributorLoginUtils = new JWTDistributorLoginUtils();
                            jwtDistributorLoginUtils.decoded(auth);
                        } catch (Exception e) {
                            e.printStackTrace();
                            pdLogin.dismiss();
                            Toast.makeText(SignInSignUpActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("responseError>>", error.toString());
                        pdLogin.dismiss();
                        Toast.makeText(SignInSignUpActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("mobile", phoneNumber);
                params.put("password", password);
                // Only the mobile is written to the log; the password stays out of this line.
                Log.e("senddata>>", "{mobile=" + phoneNumber + "}--");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(postRequest);
        Log.e("login",postRequest.getUrl());
    }

    /**
     * Reads the payload segment of the token. When status is true it stores the distributor's id
     * and name as type "D", empties cart and favourites, and closes the screen. Otherwise it
     * clears only the password.
     */
    public class JWTDistributorLoginUtils {
        public void decoded(String JWTEncoded) throws Exception {
            try {
                String[] split = JWTEncoded.split("\\.");
                String json = getJson(split[1]);
                JSONObject jObj = new JSONObject(json);
                if (jObj.getBoolean("status")) {
                    JSONArray datas = jObj.getJSONArray("data");
                    String distributorId = "";
                    String distributorName = "";
                    // As in the sub-distributor decoder, the last entry wins, and an empty data
                    // array stores empty strings.
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jsonObject = new JSONObject(datas.get(i).toString());
                        distributorId = jsonObject.getString("id");
                        distributorName = jsonObject.getString("name");
                    }
                    MySharedPreferences.setDistributorCredentials(distributorId, distributorName, "D");
                    MySharedPreferences.setProductIdCartList(new ArrayList<>());
                    MySharedPreferences.setCartList(new ArrayList<>());
                    MySharedPreferences.setProductIdFavList(new ArrayList<>());
                    MySharedPreferences.setFavouritesList(new ArrayList<>());
                    Toast.makeText(SignInSignUpActivity.this, "Login successful!", Toast.LENGTH_SHORT).show();
                    SignInSignUpActivity.this.finish();
                    SignInSignUpActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Toast.makeText(SignInSignUpActivity.this, "Invalid login credentials, please try again or contact admin!", Toast.LENGTH_SHORT).show();
                    // The mobile is kept, so the user only has to type the password again.
                    edit_password.setText("");
                }
            } catch (UnsupportedEncodingException e) {

            }
        }

        // Decodes a URL-safe Base64 JWT segment into its JSON text
        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }

    /**
     * Posts the sign-up form for admin review. This path stores nothing locally; its decoder only
     * resets the form and shows the sign-in card.
     */
    private void signUpDistributor(final String name, final String email, final String phone,
                                   final String address, final String message) {
        pdSignUp = new ProgressDialog(SignInSignUpActivity.this);
        pdSignUp.setMessage("Sharing information to admin..");
        pdSignUp.setCancelable(false);
        pdSignUp.show();
        RequestQueue queue = ((ShopApplication) getApplication()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiList.getDistributorSignUpApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Responsepostss>>", response);
                        // The dialog closes before parsing, so the catch below only needs to show
                        // the toast.
                        pdSignUp.dismiss();
                        try {
                            String auth = new JSONObject(response).getString("AUTH");
                            JWTDistributorSignupUtils jwtDistributorSignupUtils = new JWTDistributorSignupUtils();
                            jwtDistributorSignupUtils.decoded(auth);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SignInSignUpActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("responseError>>", error.toString());
                        pdSignUp.dismiss();
                        Toast.makeText(SignInSignUpActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map getParams() {
                // The server field names differ from the local ones: phone is sent as contactno
                // and address as working.
                Map params = new HashMap();
                params.put("name", name);
                params.put("email", email);
                params.put("contactno", phone);
                params.put("working", address);
                params.put("message", message);
                Log.e("senddata>>", params + "--");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(postRequest);
    }

    /**
     * On a true status it empties the sign-up form and returns to the sign-in card with a toast
     * asking the user to wait for verification. On a false status it shows an error toast.
     */
    public class JWTDistributorSignupUtils {
        public void decoded(String JWTEncoded) throws Exception {
            try {
                // A token without a dot makes split[1] throw here. That throw passes to the
                // caller's catch, and only UnsupportedEncodingException is handled below.
                String[] split = JWTEncoded.split("\\.");
                String json = getJson(split[1]);
                JSONObject jObj = new JSONObject(json);
                if (jObj.getBoolean("status")) {
                    // Leaves the screen in the same state that tapping text_signin produces, with
                    // the form fields also cleared.
                    sign_in_card.setVisibility(View.VISIBLE);
                    sign_up_card.setVisibility(View.GONE);
                    title.setText("Sign In");
                    edit_name.setText("");
                    edit_phone.setText("");
                    edit_email.setText("");
                    edit_address.setText("");
                    edit_message.setText("");
                    Toast.makeText(SignInSignUpActivity.this, "Please wait for admin to verify the details, Thank you!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SignInSignUpActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                }
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(SignInSignUpActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
            }
        }

        // Decodes a URL-safe Base64 JWT segment into its JSON text
        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }


}
