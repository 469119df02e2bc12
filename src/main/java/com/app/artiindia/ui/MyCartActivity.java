/*
 * Shows the stored cart and, after the user confirms, sends it as an order. Each onResume attaches
 * a new CartAdapter to the list. To order, the stored cart list becomes a JSON array of
 * product_id, qty and unit. The stored login type then picks the route: a form POST for "D", or a
 * GET with URL query parameters for any other type. Both routes share one response path: JWTUtils
 * decodes the AUTH token, and a true status clears both stored cart lists and closes the screen.
 */
package com.app.artiindia.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.artiindia.R;
import com.app.artiindia.ShopApplication;
import com.app.artiindia.adapter.CartAdapter;
import com.app.artiindia.model.Cart;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.InternetConnection;
import com.app.artiindia.utils.MySharedPreferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCartActivity extends AppCompatActivity {

    CartAdapter cartAdapter;
    RecyclerView cartRecyclerView;
    LinearLayoutManager layoutManager;
    ImageView back;
    Button btn_placeorder, btn_add_items;
    /**
     * A new dialog is made on each place-order call and it can't be cancelled, so every listener
     * path dismisses it.
     */
    ProgressDialog pdOrder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart);

        back = findViewById(R.id.back);
        btn_placeorder = findViewById(R.id.btn_placeorder);
        btn_add_items = findViewById(R.id.btn_add_items);

        cartRecyclerView = findViewById(R.id.cartRecyclerView);

        // The adapter is attached in onResume rather than here, so it is set again each time the
        // screen comes back to the foreground.
        layoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setLayoutManager(layoutManager);

        btn_placeorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Emptiness is judged by the stored product-id list, while the order body comes
                // from the separate cart list, so code that edits the cart must keep both in step.
                if(MySharedPreferences.getProductIdCartList().size() == 0){
                    Toast.makeText(MyCartActivity.this, "Please add some items in your Cart !", Toast.LENGTH_SHORT).show();
                }else {
                    // The order is built before the dialog and captured as final, so the order
                    // sent matches the cart at the moment of the tap.
                    final String orders = getJsonArray();

                    if (InternetConnection.checkInternetConnection(MyCartActivity.this)) {
                        // The dialog can't be dismissed by tapping outside it, so the user must
                        // choose YES or NO.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyCartActivity.this);
                        builder.setMessage("Do you want to place order?")
                                .setCancelable(false)
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Only the exact value "D" takes the distributor POST
                                        // route; every other stored type takes the sub-distributor
                                        // GET route.
                                        if(MySharedPreferences.getLoginType().equals("D")){
                                            placeOrderFromDistributor(orders);

                                        }else{
                                            placeOrderFromSubDistributor(orders);

                                        }
                                    }
                                });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        Toast.makeText(MyCartActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }

                }


            }
        });

        btn_add_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so it stays on the back stack and onResume
                // runs again when the user returns.
                startActivity(new Intent(MyCartActivity.this, SearchAndOrderActivity.class));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPreviousScreen();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both branches end with a new CartAdapter attached; on later resumes the RecyclerView's
        // child views are cleared first.
        if (cartAdapter == null) {
            cartAdapter = new CartAdapter(this);
            cartRecyclerView.setAdapter(cartAdapter);
        } else {
            cartRecyclerView.removeAllViews();
            cartAdapter = new CartAdapter(this);
            cartRecyclerView.setAdapter(cartAdapter);

        }
    }

    /**
     * Sends everything in the query string: the order JSON, the stored distributor id and the
     * user's own id as subDistributorId.
     */
    private void placeOrderFromSubDistributor(String orders) {
        pdOrder = new ProgressDialog(this);
        pdOrder.setMessage("Placing order to your distributor..");
        pdOrder.setCancelable(false);
        pdOrder.show();
        RequestQueue MyRequestQueue = ((ShopApplication) getApplication()).getRequestQueue();
        final String distributor_id = MySharedPreferences.getDistributorId();
        final String user_id = MySharedPreferences.getUserId();
        // Uri.encode escapes the JSON's brackets, quotes and commas; for example, "[{" becomes
        // "%5B%7B". Without it the query string would break.
        String final_url = ApiList.getSubDistributorPlaceOrdersApiUrl() + "?order=" + Uri.encode(orders) + "&distributorId=" + Uri.encode(distributor_id) + "&subDistributorId=" + Uri.encode(user_id);
        StringRequest MyStringRequest = new StringRequest(Request.Method.GET, final_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code is executed if the server responds, whether or not the response contains data.
                // The String 'response' contains the server's response.
                Log.e("Responsepostss>>", response);
                pdOrder.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String auth = jsonObject.getString("AUTH");
                    JWTUtils jwtUtils = new JWTUtils();
                    // On a true status, decoded clears the cart and finishes the activity. Any
                    // exception from parsing or decoding falls to the catch.
                    jwtUtils.decoded(auth);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    pdOrder.dismiss();
                    Toast.makeText(MyCartActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() { //Create an error listener to handle errors appropriately.

            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.
                Log.e("responseError>>", error.toString());
                pdOrder.dismiss();
                // Unlike the change-password screen, a network failure here also shows a toast.
                Toast.makeText(MyCartActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
        };
        // 30-second timeout; a timed-out request is resent under Volley's default retry count and
        // backoff.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * orders is final because getParams reads it later, when Volley sends the request, not when
     * this method runs.
     */
    private void placeOrderFromDistributor(final String orders) {
        pdOrder = new ProgressDialog(this);
        pdOrder.setMessage("Placing order to admin..");
        pdOrder.setCancelable(false);
        pdOrder.show();
        RequestQueue MyRequestQueue = ((ShopApplication) getApplication()).getRequestQueue();

            StringRequest MyStringRequest = new StringRequest(Request.Method.POST, ApiList.getDistributorPlaceOrdersApiUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //This code is executed if the server responds, whether or not the response contains data.
                    // The String 'response' contains the server's response.
                    Log.e("Responsepostss>>", response);
                    pdOrder.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String auth = jsonObject.getString("AUTH");
                        JWTUtils jwtUtils = new JWTUtils();
                        jwtUtils.decoded(auth);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        pdOrder.dismiss();
                        Toast.makeText(MyCartActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() { //Create an error listener to handle errors appropriately.

                @Override
                public void onErrorResponse(VolleyError error) {
                    //This code is executed if there is an error.
                    Log.e("responseError>>", error.toString());
                    pdOrder.dismiss();
                    Toast.makeText(MyCartActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<>();
                    MyData.put("order", orders); //Add the data you'd like to send to the server.
                    // This route sends the user's own id as distributorId, while the GET route
                    // sends the stored distributor id under that name.
                    MyData.put("distributorId", MySharedPreferences.getUserId());
                    Log.e("senddata>>",MyData+"--");

                    return MyData;
                }
            };

            MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            MyRequestQueue.add(MyStringRequest);


    }

    /**
     * Turns the stored cart into a JSON array string with one object per Cart, in list order. For
     * example, product "12" with qty 3 of "box" and product "7" with qty 1 of "strip" give
     * [{"product_id":"12","qty":3,"unit":"box"},{"product_id":"7","qty":1,"unit":"strip"}]. An
     * empty cart gives "[]". If a JSONException is thrown, the result stays the empty string.
     */
    private String getJsonArray(){
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
        String allOrders = "";
        ArrayList<Cart> cartList = MySharedPreferences.getCartList();
        try {
            for(Cart cart : cartList){
                jsonObject = new JSONObject();
                jsonObject.put("product_id", cart.getProduct().getId());
                jsonObject.put("qty", cart.getQuantity());
                // With org.json, putting a null unit removes the key, so that object is sent
                // without a unit field.
                jsonObject.put("unit", cart.getUnit());
                jsonArray.put(jsonObject);
            }

            allOrders = jsonArray.toString();
            Log.e("orders--",allOrders);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allOrders;
    }

    /**
     * An inner class, so it can reach the activity's context, finish and
     * overridePendingTransition. It reads only the payload segment of the AUTH token.
     */
    public class JWTUtils {
        public void decoded(String JWTEncoded) throws Exception {
            try {
                // The token has the form header.payload.signature, and the dot is escaped because
                // split takes a regex. A token without a dot makes split[1] throw, which the
                // listener's catch handles.
                String[] split = JWTEncoded.split("\\.");
                String payload = getJson(split[1]);
                JSONObject jsonObject = new JSONObject(payload);
                // getBoolean throws if status is missing or not boolean-like, and that exception
                // reaches the listener's catch.
                boolean status = jsonObject.getBoolean("status");
                if (status){
                    // Both stored lists are cleared together, so the empty check and the order
                    // body stay in step. This happens only after the server reports success.
                    MySharedPreferences.setProductIdCartList(new ArrayList<>());
                    MySharedPreferences.setCartList(new ArrayList<>());

                    Toast.makeText(MyCartActivity.this, "Order placed successfully!", Toast.LENGTH_SHORT).show();
                    // The screen is finished through the outer instance because this inner class
                    // has no finish of its own.
                    MyCartActivity.this.finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }else{

                    // On a false status the cart is kept, so the user can try again.
                    Toast.makeText(MyCartActivity.this,"Something went wrong, please try again!" ,Toast.LENGTH_SHORT).show();
                }


            } catch (UnsupportedEncodingException e) {
                Toast.makeText(MyCartActivity.this,"Something went wrong, please try again!" ,Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * Decodes a base64url segment (using - and _ in place of + and /) and reads the bytes as
         * UTF-8. Bad padding makes Base64.decode throw IllegalArgumentException, which also ends
         * in the listener's catch.
         */
        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }

    /**
     * Used by the back icon; closes the screen with the right-slide animation, as a successful
     * order does.
     */
    public void returnToPreviousScreen(){
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
