/*
 * Runs a live product search. Each edit of the search box posts its text to the search API through
 * the application's shared Volley queue. The reply carries a JWT whose middle part is decoded into
 * products, which SearchAndOrderAdapter then shows. searchText holds the latest box text so that
 * replies for older text are ignored. Clearing the box, by typing or with the cross, empties the
 * list. Whenever MySharedPreferences holds a non-empty cart, the place-order button shows the
 * cart's entry count and opens MyCartActivity.
 */
package com.app.artiindia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.artiindia.R;
import com.app.artiindia.ShopApplication;
import com.app.artiindia.adapter.SearchAndOrderAdapter;
import com.app.artiindia.model.Product;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.InternetConnection;
import com.app.artiindia.utils.MySharedPreferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAndOrderActivity extends AppCompatActivity {
    ImageView back, img_search_cross;
    RecyclerView productsRecyclerView;
    SearchAndOrderAdapter productListAdapter;
    /**
     * Backing list for the current adapter; it is cleared and refilled in place on each result,
     * then handed to a new adapter.
     */
    ArrayList<Product> productArrayList = new ArrayList<>();
    TextView no_data;
    LinearLayoutManager productLayoutManager;
    EditText edt_search;
    /**
     * Latest text of the search box, set before each request; replies are compared against it.
     */
    String searchText = "";
    Button place_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_and_order);

        back = findViewById(R.id.back);
        productsRecyclerView = findViewById(R.id.productsRecyclerView);
        img_search_cross = findViewById(R.id.img_search_cross);
        edt_search = findViewById(R.id.edt_search);

        productLayoutManager = new LinearLayoutManager(SearchAndOrderActivity.this);
        productsRecyclerView.setLayoutManager(productLayoutManager);

        no_data = findViewById(R.id.no_data);
        place_order = findViewById(R.id.place_order);

        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchAndOrderActivity.this, MyCartActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        img_search_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_search.setText("");
                productArrayList.clear();
                // A new adapter over the emptied list replaces the old one rather than notifying
                // it.
                productListAdapter = new SearchAndOrderAdapter(SearchAndOrderActivity.this, productArrayList);
                productsRecyclerView.setAdapter(productListAdapter);
                // Empty cart: show the no-data message and hide the button. Otherwise the message
                // and the list are both hidden and the button shows the count, e.g. 3 cart entries
                // give "Place order for 3 product(s) in cart".
                if(MySharedPreferences.getCartList().size() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                    productsRecyclerView.setVisibility(View.GONE);
                    place_order.setVisibility(View.GONE);
                }
                else {
                    no_data.setVisibility(View.GONE);
                    productsRecyclerView.setVisibility(View.GONE);
                    place_order.setText("Place order for "+MySharedPreferences.getCartList().size()+" product(s) in cart");
                    place_order.setVisibility(View.VISIBLE);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the keyboard straight away so the user can type into the search box.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search = s.toString();
                // Every edit that leaves text sends its own request, so typing "pan" sends "p",
                // "pa" and "pan"; only the reply matching the current text is applied.
                if (!search.equalsIgnoreCase("")) {
                    searchText = search;
                    // Without a connection no request is sent, but searchText is already updated,
                    // so replies still in flight for earlier text are dropped.
                    if(InternetConnection.checkInternetConnection(SearchAndOrderActivity.this))
                        searchProducts(search);
                    else
                        Toast.makeText(SearchAndOrderActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    // Empty text is stored too, so any reply still in flight no longer matches and
                    // is dropped; the layout then follows the same cart rule as the cross button.
                    searchText = search;
                    productArrayList.clear();
                    productListAdapter = new SearchAndOrderAdapter(SearchAndOrderActivity.this, productArrayList);
                    productsRecyclerView.setAdapter(productListAdapter);
                    if(MySharedPreferences.getCartList().size() == 0) {
                        no_data.setVisibility(View.VISIBLE);
                        productsRecyclerView.setVisibility(View.GONE);
                        place_order.setVisibility(View.GONE);
                    }
                    else {
                        no_data.setVisibility(View.GONE);
                        productsRecyclerView.setVisibility(View.GONE);
                        place_order.setText("Place order for "+MySharedPreferences.getCartList().size()+" product(s) in cart");
                        place_order.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void searchProducts(final String search) {
        // Every search goes through the app's one request queue.
        RequestQueue queue = ((ShopApplication) getApplication()).getRequestQueue();
        // POSTs the term as the form field "search", built by getParams below.
        StringRequest sr = new StringRequest(Request.Method.POST, ApiList.getSearchProductsApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Responsepostss>>", response);
                // A reply for a term since changed or cleared is dropped.
                if (!search.equals(searchText)) {
                    return;
                }
                try {
                    // The body is JSON whose "AUTH" string is a JWT carrying the result; any
                    // failure here or thrown out of decoded is only printed.
                    JSONObject jsonObject = new JSONObject(response);
                    String jwt = jsonObject.getString("AUTH");
                    JWTSearchProductsUtils decoder = new JWTSearchProductsUtils();
                    decoder.decoded(jwt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.
                Log.e("responseError>>", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("search",search);
                Log.e("senddata>>", MyData+"--");
                return MyData;
            }
        };
        // A 30 s timeout, one retry and a backoff multiplier of 1, so the retry also waits 30 s.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /**
     * Reads the token's payload, the second dot-separated part, and rebuilds the list and the
     * screen state from it.
     */
    public class JWTSearchProductsUtils {
        public void decoded(String JWTEncoded) throws Exception {
            try {
                // A token with no dot makes split[1] throw, which propagates to the catch in
                // onResponse.
                String[] split = JWTEncoded.split("\\.");
                String jsonData = getJson(split[1]);
                JSONObject jsonObject = new JSONObject(jsonData);
                // true means a products array follows; false is handled as no results.
                Boolean status = jsonObject.getBoolean("status");
                if(status) {
                    productArrayList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("products");
                    // Every field is read with getString, so a product missing any key throws and
                    // stops the loop.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectProduct = jsonArray.getJSONObject(i);
                        String productId = jsonObjectProduct.getString("id");
                        String productCode = jsonObjectProduct.getString("product_code");
                        String productBrandName = jsonObjectProduct.getString("brand_name");
                        String productComposition = jsonObjectProduct.getString("compostion");
                        String productPacking = jsonObjectProduct.getString("packing");
                        String productMrp = jsonObjectProduct.getString("mrp");
                        String productGst = jsonObjectProduct.getString("gst");
                        String productCategory = jsonObjectProduct.getString("category");
                        String productUnit = jsonObjectProduct.getString("unit");
                        String productCompany = jsonObjectProduct.getString("company");
                        String productImg = jsonObjectProduct.getString("product_image");
                        String visualAid = jsonObjectProduct.getString("visual_aid");
                        String description = jsonObjectProduct.getString("description");
                        productArrayList.add(new Product(productId, productCode, productBrandName, productComposition,
                                productPacking, productMrp, productGst, productCategory, productUnit, productCompany,
                                productImg, visualAid, description));
                    }
                    // The list is shown even when the products array is empty; this branch only
                    // turns the button on when the cart has entries, and never hides it.
                    productsRecyclerView.setVisibility(View.VISIBLE);
                    no_data.setVisibility(View.GONE);
                    productListAdapter = new SearchAndOrderAdapter(
                            SearchAndOrderActivity.this, productArrayList);
                    productsRecyclerView.setAdapter(productListAdapter);
                    if (MySharedPreferences.getCartList().size() > 0)
                        place_order.setVisibility(View.VISIBLE);
                }
                else {
                    // No results: same cart-dependent layout as clearing the search box.
                    productArrayList.clear();
                    productListAdapter = new SearchAndOrderAdapter(
                            SearchAndOrderActivity.this, productArrayList);
                    productsRecyclerView.setAdapter(productListAdapter);
                    if(MySharedPreferences.getCartList().size() == 0) {
                        no_data.setVisibility(View.VISIBLE);
                        productsRecyclerView.setVisibility(View.GONE);
                        place_order.setVisibility(View.GONE);
                    }
                    else {
                        no_data.setVisibility(View.GONE);
                        productsRecyclerView.setVisibility(View.GONE);
                        place_order.setText("Place order for "+MySharedPreferences.getCartList().size()+" product(s) in cart");
                        place_order.setVisibility(View.VISIBLE);
                    }
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        /**
         * Decodes with the Base64 URL_SAFE alphabet that JWT parts use, then reads the bytes as
         * UTF-8 text.
         */
        private String getJson(String strEncoded)throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }

    /**
     * Shows the button with the current cart size without touching the result list; it is public
     * so code holding this activity can call it after adding to the cart.
     */
    public void notifyProductAdded() {
        no_data.setVisibility(View.GONE);
        place_order.setText("Place order for "+MySharedPreferences.getCartList().size()+" product(s) in cart");
        place_order.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on each return from another screen, so the count reflects the
        // stored cart; the result list is hidden every time, even if results were showing.
        if(MySharedPreferences.getCartList().size() == 0) {
            no_data.setVisibility(View.VISIBLE);
            productsRecyclerView.setVisibility(View.GONE);
            place_order.setVisibility(View.GONE);
        }
        else {
            no_data.setVisibility(View.GONE);
            productsRecyclerView.setVisibility(View.GONE);
            place_order.setText("Place order for "+MySharedPreferences.getCartList().size()+" product(s) in cart");
            place_order.setVisibility(View.VISIBLE);
        }
    }
}
