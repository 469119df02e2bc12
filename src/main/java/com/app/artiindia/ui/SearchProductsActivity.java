/*
 * Searches products as the user types. Each non-empty edit of the search box posts the text to the
 * search endpoint through the application's shared Volley queue. The middle segment of the reply's
 * AUTH token is Base64-decoded into JSON, which fills productArrayList. The field searchText holds
 * the latest typed term, and a reply whose term no longer matches it is ignored. Every change to
 * the list builds a new ProductListAdapter over the same productArrayList and attaches it to the
 * RecyclerView; tapping an item in a result list opens ProductDetailActivity with that product.
 */
package com.app.artiindia.ui;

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
import android.widget.EditText;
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
import com.app.artiindia.adapter.ProductListAdapter;
import com.app.artiindia.model.Product;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.InternetConnection;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchProductsActivity extends AppCompatActivity {

    ImageView back;

    RecyclerView productsRecyclerView;
    LinearLayoutManager productLayoutManager;

    EditText edt_search;
    ImageView img_search_cross;

    /**
     * The one list behind every adapter built here. It is cleared and refilled in place, never
     * replaced, so each new adapter wraps the same object.
     */
    ArrayList<Product> productArrayList = new ArrayList<>();
    ProductListAdapter productListAdapter;
    /**
     * The latest text typed in the search box. Each reply is compared against it, so only the
     * reply for the current text can change the list. It starts empty.
     */
    String searchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_products);

        back = findViewById(R.id.back);
        productsRecyclerView = findViewById(R.id.productsRecyclerView);
        img_search_cross = findViewById(R.id.img_search_cross);
        edt_search = findViewById(R.id.edt_search);

        productLayoutManager = new LinearLayoutManager(SearchProductsActivity.this);
        productsRecyclerView.setLayoutManager(productLayoutManager);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every character. Typing "abc" sends three requests, for "a", "ab"
                // and "abc", and the term check in onResponse lets only the "abc" reply through.
                String searchedText = s.toString();
                if(!searchedText.equalsIgnoreCase("")){
                    // This is recorded before the request is queued, so the reply for this term
                    // still finds it current unless the text changes again.
                    searchText = searchedText;
                    if (InternetConnection.checkInternetConnection(SearchProductsActivity.this)) {
                        searchProducts(searchedText);
                    } else {
                        Toast.makeText(SearchProductsActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Storing the empty text makes any reply still in flight fail the term check,
                    // so it cannot refill the list that is emptied below.
                    searchText = searchedText;
                    productArrayList.clear();
                    productListAdapter = new ProductListAdapter(SearchProductsActivity.this, productArrayList);
                    productsRecyclerView.setAdapter(productListAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        img_search_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires onTextChanged with an empty string, which resets
                // searchText as well.
                edt_search.setText("");
                productArrayList.clear();
                productListAdapter = new ProductListAdapter(SearchProductsActivity.this, productArrayList);
                productsRecyclerView.setAdapter(productListAdapter);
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
     * searchedText is captured by the request in two ways: getParams sends it as the POST field,
     * and onResponse compares it with searchText.
     */
    private void searchProducts(final String searchedText) {
        RequestQueue queue = ((ShopApplication) getApplication()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiList.getSearchProductsApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Responsepostss>>", response);
                        // A reply for a term since changed or cleared is dropped.
                        if (!searchedText.equals(searchText)) {
                            return;
                        }
                        try {
                            // The body must be a JSON object holding an AUTH string. A missing
                            // key, non-JSON text or any throw from decoded ends in the catch below
                            // and shows a toast.
                            String auth = new JSONObject(response).getString("AUTH");
                            JWTSearchProductsUtils jwtSearchProductsUtils = new JWTSearchProductsUtils();
                            jwtSearchProductsUtils.decoded(auth);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SearchProductsActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("responseError>>", error.toString());
                    }
                })
        {
            @Override
            protected Map getParams() {
                // Volley calls this when it builds the request body, so the term goes out as the
                // form field search.
                Map params = new HashMap();
                params.put("search", searchedText);
                Log.e("senddata>>", params + "--");
                return params;
            }
        };
        // The first attempt waits 30000 ms. The single retry waits 30000 + 30000 × 1.0 = 60000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(postRequest);
    }

    /**
     * Inner class, so it writes the activity's list, adapter and RecyclerView directly. By the
     * status flag in the token payload, it either rebuilds the results from the products array or
     * empties them.
     */
    public class JWTSearchProductsUtils {
        public void decoded(String JWTEncoded) throws Exception {
            try {
                // The token has the form header.payload.signature, and split[1] is the payload. A
                // token with no dot makes split[1] throw, and the caller's catch turns that into a
                // toast.
                String[] split = JWTEncoded.split("\\.");
                String json = getJson(split[1]);
                JSONObject jObj = new JSONObject(json);
                if (jObj.getBoolean("status")) {
                    // The list is cleared only after status has been read. A payload that fails to
                    // parse before this point leaves the previous results on screen.
                    productArrayList.clear();
                    JSONArray products = jObj.getJSONArray("products");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject object = products.getJSONObject(i);
                        // Every key read below must be present. A missing one throws JSONException
                        // midway, which leaves the items parsed so far in the list and rebuilds no
                        // adapter.
                        String prodId = object.getString("id");
                        String product_code = object.getString("product_code");
                        String brand_name = object.getString("brand_name");
                        String compostion = object.getString("compostion");
                        String packing = object.getString("packing");
                        String mrp = object.getString("mrp");
                        String gst = object.getString("gst");
                        String category = object.getString("category");
                        String unit = object.getString("unit");
                        String company = object.getString("company");
                        String product_image = object.getString("product_image");
                        String visual_aid = object.getString("visual_aid");
                        String description = object.getString("description");
                        productArrayList.add(new Product(prodId, product_code, brand_name, compostion, packing, mrp, gst, category, unit, company, product_image, visual_aid, description));
                    }
                    // The adapter is rebuilt once, after the loop, over the complete list.
                    productListAdapter = new ProductListAdapter(SearchProductsActivity.this, productArrayList);
                    productsRecyclerView.setAdapter(productListAdapter);

                    // Only adapters built on this path get an item listener. Adapters built for
                    // empty text, the clear button or a false status have none.
                    productListAdapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Product product) {
                            Intent intent = new Intent(SearchProductsActivity.this, ProductDetailActivity.class);
                            // putExtra accepts the product only as a Serializable or Parcelable,
                            // so Product must be one of these.
                            intent.putExtra("product", product);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });

                } else {
                    productArrayList.clear();
                    productListAdapter = new ProductListAdapter(SearchProductsActivity.this, productArrayList);
                    productsRecyclerView.setAdapter(productListAdapter);
                }
            } catch (UnsupportedEncodingException e) {

            }
        }

        // Decodes a URL-safe Base64 JWT segment into its JSON text
        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            // URL_SAFE decoding expects '-' and '_' where standard Base64 uses '+' and '/'.
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }

}
