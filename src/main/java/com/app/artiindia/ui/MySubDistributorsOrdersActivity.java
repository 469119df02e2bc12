/*
 * Lists orders fetched from the sub-distributor orders endpoint, with the user's id sent as
 * distributorId, 50 at a time, and loads the next page when the user scrolls to the last row. Each
 * page is fetched by a GET whose query string carries start, limit and the id, while a blocking
 * progress dialog and the loading flag cover the request. JWTUtils Base64-decodes the payload of
 * the reply's AUTH token and appends its orders, each with a name, to orderArrayList. It then
 * installs a fresh adapter and scroll listener. The fields start, loading and paginationFlag,
 * shared by the callbacks, the parser and the listener, decide whether another page may be asked
 * for.
 */
package com.app.artiindia.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.artiindia.R;
import com.app.artiindia.ShopApplication;
import com.app.artiindia.adapter.OrdersListAdapter;
import com.app.artiindia.model.Order;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.InternetConnection;
import com.app.artiindia.utils.MySharedPreferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySubDistributorsOrdersActivity extends AppCompatActivity {

    ProgressDialog pdOrder;
    /**
     * Accumulates orders from every page received. It is cleared only when page 0 arrives.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();
    OrdersListAdapter adapter;
    /**
     * Set while a request is pending so the scroll listener does not send the same page twice.
     */
    boolean loading = false;
    /**
     * Cleared by a short first page or a status false reply, after which no further page is
     * requested.
     */
    boolean paginationFlag = true;
    /**
     * Offset and page size. start grows by 50 each time a page asked for by scrolling to the end
     * arrives.
     */
    int start = 0, limit = 50;

    ImageView back;
    RecyclerView ordersRecyclerView;
    LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        back = findViewById(R.id.back);
        ordersRecyclerView = findViewById(R.id.ordersRecyclerView);

        layoutManager = new LinearLayoutManager(MySubDistributorsOrdersActivity.this);
        ordersRecyclerView.setLayoutManager(layoutManager);

        // With no connection the screen stays empty apart from the toast; no retry is scheduled.
        if (InternetConnection.checkInternetConnection(MySubDistributorsOrdersActivity.this)) {
            //internet available
            getSubDistributorOrders(start);

        } else {
            //not available
            Toast.makeText(MySubDistributorsOrdersActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySubDistributorsOrdersActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * Fetches one page at offset start. The query string is built by concatenation; for example,
     * start 50 gives ?start=50&limit=50&distributorId= followed by the stored user id.
     */
    private void getSubDistributorOrders(final int start) {
        pdOrder = new ProgressDialog(MySubDistributorsOrdersActivity.this);
        pdOrder.setMessage("Getting your list of orders..");
        pdOrder.setCancelable(false);
        pdOrder.show();

        // Cleared again on a parsed page, a parse failure or a request error.
        loading = true;

        RequestQueue mRequestQueue = ((ShopApplication) getApplication()).getRequestQueue();
        String ORDER_URI = ApiList.getSubDistributorOrdersApiUrl() + "?start=" + start + "&limit=" + limit + "&distributorId=" + MySharedPreferences.getUserId();

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                ORDER_URI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Responsepostss>>", response);
                        pdOrder.dismiss();
                        // Set before decoding, because decoded reads this field to choose between
                        // the first-page and later-page paths.
                        MySubDistributorsOrdersActivity.this.start = start;

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The orders are inside the AUTH string. A reply without it fails here,
                            // and the user is told so.
                            String authToken = jsonObject.getString("AUTH");

                            JWTUtils jwtUtils = new JWTUtils();
                            jwtUtils.decoded(authToken);

                        } catch (Exception e) {
                            e.printStackTrace();
                            pdOrder.dismiss();
                            loading = false;
                            Toast.makeText(MySubDistributorsOrdersActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("responseError>>", error.toString());
                        pdOrder.dismiss();
                        // start is untouched on failure, so the next scroll to the end retries the
                        // same offset.
                        loading = false;
                    }
                }){};
        // Sets a 30-second timeout per attempt, with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Inner class, so it works directly on the activity's list, offset and flags.
     */
    public class JWTUtils {

        /**
         * Expects a payload with a boolean status and, when true, an orders array. JSON errors
         * propagate to the caller's catch.
         */
        public void decoded(String JWTEncoded) throws Exception {
            try {
                // Takes the second dot-separated segment, the payload. An AUTH value with no dot
                // makes split[1] throw ArrayIndexOutOfBoundsException to the caller.
                String[] split = JWTEncoded.split("\\.");
                String body = getJson(split[1]);

                JSONObject jsonObject = new JSONObject(body);

                boolean success = jsonObject.getBoolean("status");

                if (success) {
                    JSONArray jsonArray = jsonObject.getJSONArray("orders");

                    // Only the first page resets the list and can stop paging early. For example,
                    // 12 orders with limit 50 means no further request.
                    if (start == 0) {
                        orderArrayList.clear();
                        if (jsonArray.length() < limit) {
                            paginationFlag = false;
                        }
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObjectInner = jsonArray.getJSONObject(i);

                        String invoiceName = jsonObjectInner.getString("invoice_name");
                        String createdDate = jsonObjectInner.getString("created_date");
                        // Each order here must also carry name; a missing key throws and ends the
                        // loop at that order.
                        String subDistributorName = jsonObjectInner.getString("name");

                        orderArrayList.add(new Order(invoiceName, createdDate, subDistributorName));
                    }

                    // A fresh adapter holds every order loaded so far, not only the new page.
                    adapter = new OrdersListAdapter(MySubDistributorsOrdersActivity.this, orderArrayList, "sub");
                    adapter.setOnItemClickListener(new OrdersListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Order order) {
                            // An empty invoice name leaves nothing to open, so a toast is shown
                            // instead.
                            if (order.getInvoice_name().equals("")) {
                                Toast.makeText(MySubDistributorsOrdersActivity.this, "Order details not available!", Toast.LENGTH_SHORT).show();
                            } else {
                                String invoiceUrl = ApiList.getInvoiceUrl() + order.getInvoice_name();

                                Intent intent = new Intent(MySubDistributorsOrdersActivity.this,ViewOrderDetailActivity.class);
                                intent.putExtra("invoice_url",invoiceUrl);
                                startActivity(intent);

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }
                    });

                    // Page 0 attaches the adapter. Later pages swap the new one in and jump to the
                    // row before the new page, e.g. start 100 goes to row 99.
                    if (start == 0) {
                        ordersRecyclerView.setAdapter(adapter);
                        loading = false;
                    } else {
                        ordersRecyclerView.swapAdapter(adapter, false);
                        ordersRecyclerView.scrollToPosition(start - 1);
                        loading = false;
                    }

                    // Replaces the listener of the previous page. It reads the start field at
                    // scroll time.
                    ordersRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            int totalItemCount = layoutManager.getItemCount();
                            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                            if (!loading && totalItemCount > 0) {
                                // Asks for start + limit only when the last row is visible, paging
                                // is on and no request is pending. For example, once the page at
                                // 50 has arrived, the next request is for 100.
                                if ((totalItemCount - 1) == lastVisibleItem && paginationFlag) {
                                    if (InternetConnection.checkInternetConnection(MySubDistributorsOrdersActivity.this)) {
                                        //internet available
                                        getSubDistributorOrders(start + limit);
                                    } else {
                                        //not available
                                        Toast.makeText(MySubDistributorsOrdersActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });

                } else {
                    // With nothing loaded, status false shows a dialog whose only button closes
                    // the screen. Otherwise it just ends paging.
                    if (orderArrayList.size() == 0) {
                        paginationFlag = false;

                        AlertDialog.Builder builder = new AlertDialog.Builder(MySubDistributorsOrdersActivity.this);
                        builder.setMessage("No orders found!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();

                                        MySubDistributorsOrdersActivity.this.finish();
                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        paginationFlag = false;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Only encoding errors are caught here; other failures reach the caller's catch.
                Toast.makeText(MySubDistributorsOrdersActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Decodes a token segment with the URL-safe Base64 alphabet and reads the bytes as UTF-8.
         */
        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }
}
