/*
 * Lists, creates and deletes the signed-in distributor's sub-distributors through three POST
 * endpoints. Every call goes through sendRequest, which shows a blocking progress dialog and posts
 * form fields on the app's shared Volley queue. It then reads the "AUTH" string from the JSON
 * reply, decodes that token's middle segment with JWTUtils, and hands the resulting object to a
 * PayloadListener. subDistributorArrayList is the state they share: a fetch rebuilds it, a delete
 * removes one entry, and a create fetches the whole list again. showList redraws the screen from
 * the list after each change.
 */
package com.app.artiindia.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.app.artiindia.adapter.SubDistributorListAdapter;
import com.app.artiindia.model.SubDistributor;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.InternetConnection;
import com.app.artiindia.utils.MySharedPreferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the signed-in distributor's sub-distributors, and creates and deletes them.
 */
public class ViewMySubDistributorsActivity extends AppCompatActivity {
    ImageView back;
    TextView no_data;
    Button btn_create;
    RecyclerView subDistributorsRecyclerView;
    SubDistributorListAdapter adapter;
    /**
     * Backing list for the adapter; showList hands this same list to every new adapter, so it must
     * be changed before showList is called.
     */
    ArrayList<SubDistributor> subDistributorArrayList = new ArrayList<>();
    /**
     * Replaced by each sendRequest call; the dialog is non-cancelable, so the screen stays blocked
     * until the reply or error listener dismisses it.
     */
    ProgressDialog pdSubDistributor;

    /**
     * Receives the decoded payload of a successful reply.
     */
    interface PayloadListener {
        /**
         * Declared to throw so that a missing key or wrong type in the payload ends the handler;
         * sendRequest catches and logs it.
         */
        void onPayload(JSONObject payload) throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_my_sub_distributors);

        back = findViewById(R.id.back);
        no_data = findViewById(R.id.no_data);
        btn_create = findViewById(R.id.btn_create);
        subDistributorsRecyclerView = findViewById(R.id.subDistributorsRecyclerView);
        subDistributorsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateDialog();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // Connectivity is checked only here and before a create; offline, no request is sent and
        // the list gets no adapter.
        if (InternetConnection.checkInternetConnection(this)) {
            getSubDistributors();
        } else {
            Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the rows that belong to the user id saved at sign-in.
     */
    private void getSubDistributors() {
        Map<String, String> params = new HashMap<>();
        params.put("distributorId", MySharedPreferences.getUserId());
        sendRequest(ApiList.getSubDistributorsListApiUrl(), params, "Getting your sub-distributors..", new PayloadListener() {
            @Override
            public void onPayload(JSONObject payload) throws Exception {
                // Cleared before the status check, so a reply with status false leaves an empty
                // list and shows the no-data message.
                subDistributorArrayList.clear();
                if (payload.getBoolean("status")) {
                    JSONArray data = payload.getJSONArray("data");
                    // Each row must carry all five keys; a missing one throws before showList, so
                    // rows added so far are not shown.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject row = data.getJSONObject(i);
                        subDistributorArrayList.add(new SubDistributor(row.getString("id"), row.getString("name"),
                                row.getString("location"), row.getString("user_name"), row.getString("password")));
                    }
                }
                showList();
            }
        });
    }

    /**
     * Builds a fresh adapter on each call instead of notifying the old one, so a removal or
     * refetch is always redrawn in full.
     */
    private void showList() {
        adapter = new SubDistributorListAdapter(this, subDistributorArrayList);
        subDistributorsRecyclerView.setAdapter(adapter);
        // An empty list shows the no-data text and a non-empty one hides it.
        if (subDistributorArrayList.size() == 0) {
            no_data.setText("No Sub-Distributors to show");
            no_data.setVisibility(View.VISIBLE);
        } else {
            no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Called by SubDistributorListAdapter when a row's delete icon is tapped.
     */
    public void deleteSubDistributor(final int position) {
        Map<String, String> params = new HashMap<>();
        // The id is read at tap time; the same position is removed later, when a success reply
        // arrives.
        params.put("id", subDistributorArrayList.get(position).getId());
        sendRequest(ApiList.getDeleteSubdistributorApiUrl(), params, "Deleting sub-distributor..", new PayloadListener() {
            @Override
            public void onPayload(JSONObject payload) throws Exception {
                if (payload.getBoolean("status")) {
                    // Removed locally only when the backend reports status true; on false the list
                    // and screen are left as they were.
                    subDistributorArrayList.remove(position);
                    showList();
                    Toast.makeText(ViewMySubDistributorsActivity.this, "Sub-distributor deleted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ViewMySubDistributorsActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openCreateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through the dismiss text or a successful
        // submit.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_create_sub_distributor);

        TextView dismiss = dialog.findViewById(R.id.dismiss);
        // The fields are checked in order, and only the first empty one gets an error.
        final EditText[] fields = {dialog.findViewById(R.id.edt_name), dialog.findViewById(R.id.edt_location),
                dialog.findViewById(R.id.edt_user_name), dialog.findViewById(R.id.edt_password)};
        // Parallel to fields: keys[i] is the form name sent for fields[i].
        final String[] keys = {"name", "location", "user_name", "password"};
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                for (int i = 0; i < fields.length; i++) {
                    String value = fields[i].getText().toString();
                    // Only a truly empty string is refused; spaces count as a value. Example: name
                    // filled, location empty gives location the error, and the loop returns
                    // without sending anything.
                    if (value.equals("")) {
                        fields[i].setError("This is required");
                        return;
                    }
                    params.put(keys[i], value);
                }
                // The owner id is added after all four fields pass, so a refused form never builds
                // a complete request.
                params.put("distributorId", MySharedPreferences.getUserId());
                if (InternetConnection.checkInternetConnection(ViewMySubDistributorsActivity.this)) {
                    createSubDistributor(params);
                    // The dialog closes only when a request was actually sent; offline it stays
                    // open with the typed values.
                    dialog.dismiss();
                } else {
                    Toast.makeText(ViewMySubDistributorsActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * On success the list is fetched again instead of inserting a row, so the new row's id comes
     * from the backend.
     */
    private void createSubDistributor(Map<String, String> params) {
        sendRequest(ApiList.getCreateSubDistributorApiUrl(), params, "Creating sub-distributor..", new PayloadListener() {
            @Override
            public void onPayload(JSONObject payload) throws Exception {
                if (payload.getBoolean("status")) {
                    Toast.makeText(ViewMySubDistributorsActivity.this, "Sub-distributor created!", Toast.LENGTH_SHORT).show();
                    getSubDistributors();
                } else {
                    Toast.makeText(ViewMySubDistributorsActivity.this, "Could not create the sub-distributor, please try another user name!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts params to url behind a progress dialog, and hands the reply's AUTH payload on.
     */
    private void sendRequest(String url, final Map<String, String> params, String message, final PayloadListener listener) {
        pdSubDistributor = new ProgressDialog(this);
        pdSubDistributor.setMessage(message);
        pdSubDistributor.setCancelable(false);
        pdSubDistributor.show();
        // Uses the queue held by the application, not one made per screen.
        RequestQueue queue = ((ShopApplication) getApplication()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Responsepostss>>", response);
                pdSubDistributor.dismiss();
                try {
                    // The reply must be a JSON object with an "AUTH" string; any other body throws
                    // here and the listener is never called.
                    String auth = new JSONObject(response).getString("AUTH");
                    listener.onPayload(new JWTUtils().decoded(auth));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the dialog is closed, but no listener runs and no
                // message is shown.
                Log.e("responseError>>", error.toString());
                pdSubDistributor.dismiss();
            }
        }) {
            // Volley sends these as a form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // 30-second timeout with one retry; with a multiplier of 1.0 the retry waits 30000 + 30000
        // × 1.0 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * A non-static inner class, so a new instance is made through the activity for each reply.
     */
    public class JWTUtils {
        public JSONObject decoded(String JWTEncoded) throws Exception {
            // The dot is escaped because split takes a regex; for "a.b.c" the parts are "a", "b",
            // "c" and index 1 gives the middle segment "b".
            String[] split = JWTEncoded.split("\\.");
            return new JSONObject(getJson(split[1]));
        }

        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            // The token segment uses the URL-safe Base64 alphabet ('-' and '_'), so that flag is
            // needed; the bytes are then read as UTF-8 JSON.
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }
}
