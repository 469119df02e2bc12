/*
 * Shows the signed-in user's orders in a list that loads 50 at a time as the user scrolls to the
 * end. onCreate picks the distributor or sub-distributor endpoint from the stored login type and
 * asks for the page at offset 0. Each request shows a blocking progress dialog and sets loading.
 * The reply's AUTH value is a token whose middle segment is Base64 JSON; JWTUtils decodes it,
 * appends the orders to orderArrayList, rebuilds the adapter and installs a scroll listener that
 * asks for the next page. The fields start, loading and paginationFlag are shared by the request
 * callbacks, the parser and the listener, and together they decide when another page may be
 * requested.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrdersActivity extends AppCompatActivity {

    /**
     * Created anew for each request and dismissed in the response and error callbacks, so the
     * field holds the dialog of the latest request.
     */
    ProgressDialog pdOrder;
    /**
     * Holds every order received so far across pages. It is cleared only when page 0 arrives, so
     * later pages append to it and the adapter always sees the whole list.
     */
    ArrayList<Order> orderArrayList = new ArrayList<>();
    OrdersListAdapter adapter;
    /**
     * True while a page request is in flight. The scroll listener asks for nothing while it is
     * set, which keeps the many scroll events near the end from sending the same request again and
     * again.
     */
    boolean loading = false;
    /**
     * Turned off when page 0 holds fewer than limit orders or the server replies with status
     * false. Once it is off, scrolling to the end asks for no more pages, and nothing here turns
     * it back on.
     */
    boolean paginationFlag = true;
    /**
     * start is the offset of the last page received and limit its size; with limit 50, pages
     * begin at 0, 50, 100 and so on.
     */
    int start = 0, limit = 50;

    ImageView back;
    RecyclerView ordersRecyclerView;
    /**
     * Kept as a field because the scroll listener reads the item count and the last visible
     * position from it.
     */
    LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        back = findViewById(R.id.back);
        ordersRecyclerView = findViewById(R.id.ordersRecyclerView);

        layoutManager = new LinearLayoutManager(MyOrdersActivity.this);
        ordersRecyclerView.setLayoutManager(layoutManager);


        // Without a connection no request is sent and the list stays empty. The same check is made
        // again before each later page.
        if (InternetConnection.checkInternetConnection(MyOrdersActivity.this)) {
            //internet available

            if (MySharedPreferences.getLoginType().equals("D")) {
                // A login type of exactly D uses the distributor endpoint; any other type falls
                // through to the sub-distributor one.
                Log.e("Type::", MySharedPreferences.getLoginType());
                getDistributorOrders(start);
            } else {
                getSubDistributorOrders(start);
            }

        } else {
            //not available
            Toast.makeText(MyOrdersActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
        }


        // Finishing plays the same slide-right animation that the empty-list dialog uses.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyOrdersActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * Asks for one page of orders by POST, with start, limit and the stored user id sent as form
     * fields. The start argument is the page offset; it is copied into the field only when a reply
     * arrives, so the parser and the next scroll see the offset of the page just received.
     */
    private void getSubDistributorOrders(final int start) {
        pdOrder = new ProgressDialog(MyOrdersActivity.this);
        pdOrder.setMessage("Getting your list of orders..");
        pdOrder.setCancelable(false);
        // The dialog cannot be cancelled, so the screen stays blocked until the reply or error
        // callback dismisses it.
        pdOrder.show();

        // Cleared again by JWTUtils on a successful page, or when the reply fails to parse or the
        // request fails.
        loading = true;

        // The queue comes from the application object rather than being built per request.
        RequestQueue mRequestQueue = ((ShopApplication) getApplication()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                ApiList.getSubDistributorOrders(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Responsepostss>>", response);
                        pdOrder.dismiss();
                        // Must run before decoded, which reads the start field to tell page 0 from
                        // later pages. A failed request never reaches here, so start keeps the
                        // last offset that did arrive.
                        MyOrdersActivity.this.start = start;

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // getString throws when AUTH is missing, which lands in the catch
                            // below and shows the toast.
                            String authToken = jsonObject.getString("AUTH");

                            JWTUtils jwtUtils = new JWTUtils();
                            jwtUtils.decoded(authToken);

                        } catch (Exception e) {
                            e.printStackTrace();
                            pdOrder.dismiss();
                            loading = false;
                            Toast.makeText(MyOrdersActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("responseError>>", error.toString());
                        pdOrder.dismiss();
                        // A network failure or timeout leaves the list and start unchanged.
                        // Because loading is cleared, a later scroll to the end asks for the same
                        // page again.
                        loading = false;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("start", start + "");
                params.put("limit", limit + "");
                params.put("subDistributorId", MySharedPreferences.getUserId());
                Log.e("senddata>>", params + "--");
                return params;
            }
        };
        // Sets a 30-second timeout per attempt with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Same flow as getSubDistributorOrders, but it posts to the distributor endpoint and sends the
     * user id under the key distributorId.
     */
    private void getDistributorOrders(final int start) {
        pdOrder = new ProgressDialog(MyOrdersActivity.this);
        pdOrder.setMessage("Getting your list of orders..");
        pdOrder.setCancelable(false);
        pdOrder.show();

        loading = true;

        RequestQueue mRequestQueue = ((ShopApplication) getApplication()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                ApiList.getDistributorOrders(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Responsepostss>>", response);
                        pdOrder.dismiss();
                        MyOrdersActivity.this.start = start;

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String authToken = jsonObject.getString("AUTH");

                            JWTUtils jwtUtils = new JWTUtils();
                            jwtUtils.decoded(authToken);

                        } catch (Exception e) {
                            e.printStackTrace();
                            pdOrder.dismiss();
                            loading = false;
                            Toast.makeText(MyOrdersActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("responseError>>", error.toString());
                        pdOrder.dismiss();
                        loading = false;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("start", start + "");
                params.put("limit", limit + "");
                params.put("distributorId", MySharedPreferences.getUserId());
                Log.e("senddata>>", params + "--");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Decodes the payload of the AUTH token and applies it to the list. As an inner class it reads
     * and writes the activity's start, limit, loading, paginationFlag and orderArrayList directly.
     */
    public class JWTUtils {

        /**
         * The payload's status decides the path: true means an orders array follows, false means
         * there are no more orders. A missing key or malformed JSON throws JSONException out to
         * the caller.
         */
        public void decoded(String JWTEncoded) throws Exception {
            try {
                // An AUTH value without a dot makes split[1] throw. The exception reaches the
                // caller's catch, which logs it and tells the user.
                String[] split = JWTEncoded.split("\\.");
                String body = getJson(split[1]);

                JSONObject jsonObject = new JSONObject(body);

                boolean success = jsonObject.getBoolean("status");

                if (success) {
                    JSONArray jsonArray = jsonObject.getJSONArray("orders");

                    // Only page 0 clears the list and checks for a short page. For example, 30
                    // orders with limit 50 turns paging off, while later pages are appended
                    // whatever their size.
                    if (start == 0) {
                        orderArrayList.clear();
                        if (jsonArray.length() < limit) {
                            paginationFlag = false;
                        }
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObjectInner = jsonArray.getJSONObject(i);

                        // getString throws if either key is missing. That ends the loop at that
                        // order, and the orders already added from this page stay in the list.
                        String invoiceName = jsonObjectInner.getString("invoice_name");
                        String createdDate = jsonObjectInner.getString("created_date");

                        orderArrayList.add(new Order(invoiceName, createdDate));
                    }

                    // A new adapter over the whole list is built for every page, and the click
                    // handler is attached to it each time.
                    adapter = new OrdersListAdapter(MyOrdersActivity.this, orderArrayList, "self");
                    adapter.setOnItemClickListener(new OrdersListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Order order) {
                            // An empty invoice name means there is no invoice to open, so the user
                            // gets a toast instead.
                            if (order.getInvoice_name().equals("")) {
                                Toast.makeText(MyOrdersActivity.this, "Order details not available!", Toast.LENGTH_SHORT).show();
                            } else {
                                // The invoice URL is the API's invoice base followed by the
                                // invoice name. It is handed to the detail screen under the key
                                // invoice_url.
                                String invoiceUrl = ApiList.getInvoiceUrl() + order.getInvoice_name();

                                Intent intent = new Intent(MyOrdersActivity.this,ViewOrderDetailActivity.class);
                                intent.putExtra("invoice_url",invoiceUrl);
                                startActivity(intent);

                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }
                    });

                    // The first page installs the adapter. Later pages swap the new one in over the
                    // rows shown and scroll to the last row of the previous page, e.g. start 50
                    // scrolls to row 49.
                    if (start == 0) {
                        ordersRecyclerView.setAdapter(adapter);
                        loading = false;
                    } else {
                        ordersRecyclerView.swapAdapter(adapter, false);
                        ordersRecyclerView.scrollToPosition(start - 1);
                        loading = false;
                    }

                    // Set after each page, replacing the listener from the previous page. It reads
                    // the start field, so the next offset always follows the latest page received.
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
                                // Fires when the last row is on screen, e.g. 50 items and last
                                // visible position 49. The page at start + limit is then asked for.
                                if ((totalItemCount - 1) == lastVisibleItem && paginationFlag) {
                                    if (InternetConnection.checkInternetConnection(MyOrdersActivity.this)) {
                                        //internet available
                                        if (MySharedPreferences.getLoginType().equals("D")) {
                                            getDistributorOrders(start + limit);
                                        } else {
                                            getSubDistributorOrders(start + limit);
                                        }
                                    } else {
                                        //not available
                                        Toast.makeText(MyOrdersActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });

                } else {
                    // A status of false with nothing loaded yet means the user has no orders. The
                    // dialog offers only Ok, which closes the screen; with orders already shown,
                    // paging just stops.
                    if (orderArrayList.size() == 0) {
                        paginationFlag = false;

                        AlertDialog.Builder builder = new AlertDialog.Builder(MyOrdersActivity.this);
                        builder.setMessage("No orders found!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();

                                        MyOrdersActivity.this.finish();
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
                // Only an encoding failure is handled here. Bad Base64, a bad split or bad JSON
                // instead goes to the caller's catch.
                Toast.makeText(MyOrdersActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Decodes with the URL-safe Base64 alphabet used by token segments and reads the bytes as
         * UTF-8. Invalid Base64 makes decode throw IllegalArgumentException, which reaches the
         * caller's catch.
         */
        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }
}
