/*
 * Runs the home screen. It has a side drawer, a bottom bar that switches between a paged product
 * list and a paged news list, and a floating action menu for contact, enquiry, the catalogue and
 * ordering. Each list is fetched a page at a time through Volley. The reply carries a token under
 * "AUTH", whose second dot-separated part is Base64 decoded into JSON and handed to an inner
 * class. That class fills the list, attaches an adapter and installs a scroll listener that asks
 * for the next page when the last row shows. Offsets, loading flags and pagination flags are
 * fields shared by the request callbacks, the decoders and the scroll listeners. onResume rebuilds
 * the drawer menu from the stored login type, and Back asks before finishing.
 */
package com.app.artiindia.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.app.artiindia.adapter.DrawerAdapter;
import com.app.artiindia.adapter.NewsfeedAdapter;
import com.app.artiindia.adapter.ProductListAdapter;
import com.app.artiindia.model.Newsfeed;
import com.app.artiindia.model.Product;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.Constants;
import com.app.artiindia.utils.InternetConnection;
import com.app.artiindia.utils.MySharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All screen state lives in package-private fields, so the anonymous listeners and the three inner
 * decoder classes can read and change it directly.
 */
public class HomeActivity extends AppCompatActivity {
    ImageView profile, search;
    RecyclerView productsRecyclerView, newsRecyclerView;
    LinearLayoutManager productLayoutManager, newsLayoutManager;
    /**
     * Offsets hold the start index of the last page whose reply arrived, and limits are the page
     * sizes sent as the limit parameter. The next page asks for start plus limit, so products go
     * 0, 50, 100 and news go 0, 25, 50.
     */
    int productStart = 0, productLimit = 50, newsStart = 0, newsLimit = 25;
    /**
     * Cleared once a reply reports a false status. For news it is also cleared when a page comes
     * back shorter than newsLimit. After that the scroll listeners stop requesting pages.
     */
    boolean productPaginationFlag = true, newsPaginationFlag = true;
    // 0 = products, 1 = newsfeed
    int selected = 0;
    /**
     * The drawer is opened and closed both by the profile icon and by the drawer item handlers in
     * onResume.
     */
    DrawerLayout drawerLayout;
    ProductListAdapter productListAdapter;
    NewsfeedAdapter newsfeedAdapter;
    ListView list_drawer;
    DrawerAdapter drawerAdapter;
    RelativeLayout relative_nodata;
    ArrayList<Product> productArrayList = new ArrayList<>();
    ArrayList<Newsfeed> newsfeedArrayList = new ArrayList<>();
    TextView alert_msg;
    /**
     * Raised when a page request starts and lowered when its reply has been put on screen or the
     * request fails. The scroll listeners skip loading while it is set, so repeated scroll
     * callbacks at the end of the list do not start a second request.
     */
    boolean productLoading = false, newsLoading = false;
    /**
     * Each request builds a new progress dialog and stores it here, so that request's callbacks
     * can dismiss it.
     */
    ProgressDialog pdProduct, pdNews, pdSignUp;
    LinearLayout fab_layout;
    FloatingActionButton fab_action, fab_whatsapp, fab_call, fab_order, fab_enquiry, fab_pdf;
    /**
     * Tracks whether the row of extra action buttons is open. The call, enquiry, catalogue and
     * order handlers close the row again, and the messaging handler closes it only when an app can
     * take its intent.
     */
    boolean isExpanded = false;
    /**
     * Each drawer item that closes the drawer also resets this to 1, so the next tap on the
     * profile icon opens the drawer again.
     */
    int flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        profile = findViewById(R.id.profile);
        search = findViewById(R.id.search);
        alert_msg = findViewById(R.id.alert_msg);
        drawerLayout = findViewById(R.id.drawer_layout);
        list_drawer = findViewById(R.id.list_drawer);
        relative_nodata = findViewById(R.id.relative_nodata);
        fab_layout = findViewById(R.id.fab_layout);
        fab_action = findViewById(R.id.fab_action);
        fab_whatsapp = findViewById(R.id.fab_whatsapp);
        fab_call = findViewById(R.id.fab_call);
        fab_order = findViewById(R.id.fab_order);
        fab_enquiry = findViewById(R.id.fab_enquiry);
        fab_pdf = findViewById(R.id.fab_pdf);
        // The bottom bar only switches which list is visible; its logic lives in
        // mOnNavigationItemSelectedListener.
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // flag is 1 while the drawer is closed, so the profile icon opens it, and 0 while open.
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    drawerLayout.openDrawer(Gravity.START);
                    flag = 0;
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                    flag = 1;
                }
            }
        });

        // Without a login, the stored favourite ids and favourite products are both replaced by
        // empty lists each time this screen is created.
        if (!MySharedPreferences.getIsLoggedIn()) {
            MySharedPreferences.setProductIdFavList(new ArrayList<String>());
            MySharedPreferences.setFavouritesList(new ArrayList<Product>());
        }
        fab_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main button toggles between a cancel icon and an add icon while showing or
                // hiding the row of extra actions.
                if (!isExpanded) {
                    fab_action.setImageResource(R.drawable.ic_app_cancel);
                    isExpanded = true;
                    fab_layout.setVisibility(View.VISIBLE);
                } else {
                    fab_action.setImageResource(R.drawable.ic_app_add);
                    isExpanded = false;
                    fab_layout.setVisibility(View.GONE);
                }
            }
        });
        fab_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is pinned to the messaging app's package and opens a chat through its
                // public send link with the message prefilled. The text is URL-encoded as UTF-8 so
                // spaces and punctuation survive in the query string.
                PackageManager pm = getPackageManager();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                try {
                    String url = "https://api.whatsapp.com/send?phone=" + "+915550100000" + "&text=" + URLEncoder.encode("I want to take goods from your firm. Pls contact me back.", "UTF-8");
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setData(Uri.parse(url));
                    // If no installed app can handle the intent, nothing happens and the action
                    // row stays open. The catch also covers the checked encoding exception that
                    // URLEncoder.encode declares.
                    if (sendIntent.resolveActivity(pm) != null) {
                        startActivity(sendIntent);
                        fab_action.setImageResource(R.drawable.ic_app_add);
                        isExpanded = false;
                        fab_layout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fab_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and needs no call
                // permission; the user still has to press call.
                Intent callintent = new Intent(Intent.ACTION_DIAL);
                callintent.setData(Uri.parse(Constants.callConnect));
                startActivity(callintent);
                fab_action.setImageResource(R.drawable.ic_app_add);
                isExpanded = false;
                fab_layout.setVisibility(View.GONE);
            }
        });
        fab_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enquiry form runs in its own dialog, and the action row is closed at once
                // rather than after the form is sent.
                openEnquiryDialog();
                fab_action.setImageResource(R.drawable.ic_app_add);
                isExpanded = false;
                fab_layout.setVisibility(View.GONE);
            }
        });
        fab_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the catalogue address from Constants in whatever app handles ACTION_VIEW
                // for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.pdfUrl)));
                fab_action.setImageResource(R.drawable.ic_app_add);
                isExpanded = false;
                fab_layout.setVisibility(View.GONE);
            }
        });
        fab_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart lists exist only after sign-in, so a guest is asked to log in first.
                if (MySharedPreferences.getIsLoggedIn()) {
                    // Logged-in users go to the search-and-order screen with the same slide-in
                    // animation the other screens use.
                    startActivity(new Intent(HomeActivity.this, SearchAndOrderActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Toast.makeText(HomeActivity.this, "Please login to place an order!", Toast.LENGTH_SHORT).show();
                }
                fab_action.setImageResource(R.drawable.ic_app_add);
                isExpanded = false;
                fab_layout.setVisibility(View.GONE);
            }
        });
        // Each list gets its own linear layout manager, which the scroll listeners later ask for
        // the item count and the last visible position.
        productsRecyclerView = findViewById(R.id.productsRecyclerView);
        productLayoutManager = new LinearLayoutManager(this);
        productsRecyclerView.setLayoutManager(productLayoutManager);
        newsRecyclerView = findViewById(R.id.newsRecyclerView);
        newsLayoutManager = new LinearLayoutManager(this);
        newsRecyclerView.setLayoutManager(newsLayoutManager);

        // The search icon opens the product search screen, whatever the login state.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SearchProductsActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // selected is still 0 here, so the first case runs: the product list shows, and its first
        // page at offset 0 is requested if the list is empty and the network is reachable.
        switch (selected) {
            case 0:
                productsRecyclerView.setVisibility(View.VISIBLE);
                newsRecyclerView.setVisibility(View.GONE);
                // The size check prevents a second load when the list already has rows; on a
                // freshly created activity both lists are empty.
                if (productArrayList.size() == 0) {
                    if (InternetConnection.checkInternetConnection(HomeActivity.this)) {
                        getProductsList(productStart);
                    } else {
                        Toast.makeText(HomeActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1:
                productsRecyclerView.setVisibility(View.GONE);
                newsRecyclerView.setVisibility(View.VISIBLE);
                if (newsfeedArrayList.size() == 0) {
                    if (InternetConnection.checkInternetConnection(HomeActivity.this)) {
                        getNewsFeed(newsStart);
                    } else {
                        Toast.makeText(HomeActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on returning from other screens, so a login or
        // logout done elsewhere takes effect here and the drawer is rebuilt each time.
        if(MySharedPreferences.getIsLoggedIn()){
            // Favourite marks may have changed on another screen, so the visible product rows are
            // redrawn. productListAdapter is set at this point because a non-empty product list
            // means a page has already been decoded.
            if (productArrayList.size() > 0) {
                if (productsRecyclerView.getVisibility() == View.VISIBLE) {
                    productListAdapter.notifyDataSetChanged();
                    Log.e("favId", "--");
                }
            }

            // The menu icon marks a logged-in user; guests get the user icon set at the end of
            // this method.
            profile.setImageResource(R.drawable.ic_app_menu);
            // Login type "D" gets the distributor menu and "S" the sub-distributor menu. For any
            // other value, drawerAdapter keeps whatever it held before.
            if (MySharedPreferences.getLoginType().equals("D")) {
                drawerAdapter = new DrawerAdapter(HomeActivity.this, Constants.distributorActions, Constants.distributorIcons);
            } else if (MySharedPreferences.getLoginType().equals("S")) {
                drawerAdapter = new DrawerAdapter(HomeActivity.this, Constants.subDistributorActions, Constants.subDistributorIcons);
            }
            list_drawer.setAdapter(drawerAdapter);

            list_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions are matched against the menu built above for the same login type,
                    // so changing the order or length of those arrays in Constants means changing
                    // these cases to match.
                    switch (MySharedPreferences.getLoginType()) {
                        case "D":
                            switch (position) {
                                case 0:
                                    // Both branches open the cart; an empty cart only adds a toast
                                    // first.
                                    if (MySharedPreferences.getCartList().size() == 0) {
                                        Toast.makeText(HomeActivity.this, "You have no items in cart!", Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(HomeActivity.this, MyCartActivity.class));
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    } else {
                                        startActivity(new Intent(HomeActivity.this, MyCartActivity.class));
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                                case 1:
                                    startActivity(new Intent(HomeActivity.this, MyOrdersActivity.class));
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                                case 2:
                                    // Unlike the cart, an empty favourites list does not open its
                                    // screen at all, only a toast.
                                    if (MySharedPreferences.getFavList().size() == 0) {
                                        Toast.makeText(HomeActivity.this, "You have no favourites!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        startActivity(new Intent(HomeActivity.this, FavouritesActivity.class));
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                                case 3:
                                    // Positions 3 and 4 exist only in the distributor menu: they
                                    // open the distributor's sub-distributors and those
                                    // sub-distributors' orders.
                                    startActivity(new Intent(HomeActivity.this, ViewMySubDistributorsActivity.class));
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                                case 4:
                                    startActivity(new Intent(HomeActivity.this, MySubDistributorsOrdersActivity.class));
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                                case 5:
                                    startActivity(new Intent(HomeActivity.this, ChangePasswordActivity.class));
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                                case 6:
                                    // The dialog cannot be cancelled, so the user must pick Yes or
                                    // No. The drawer closes straight away while the dialog stays
                                    // up.
                                    AlertDialog.Builder alertLogout = new AlertDialog.Builder(HomeActivity.this);
                                    alertLogout.setMessage("Do you want to logout?").setCancelable(false).
                                            setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // After the stored session is wiped, the screen
                                                    // switches to the guest icon and drops the drawer
                                                    // menu. The next onResume installs the guest menu.
                                                    MySharedPreferences.clearAllData(HomeActivity.this);
                                                    // A guest gets empty favourite lists, which the
                                                    // product rows read, as in onCreate.
                                                    MySharedPreferences.setProductIdFavList(new ArrayList<String>());
                                                    MySharedPreferences.setFavouritesList(new ArrayList<Product>());
                                                    profile.setImageResource(R.drawable.ic_app_user);
                                                    list_drawer.setAdapter(null);
                                                    Toast.makeText(HomeActivity.this, "Logged out successfully!", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                    alertLogout.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog alert = alertLogout.create();
                                    alert.show();
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                            }
                            break;
                        case "S":
                            // The sub-distributor menu has four entries here: cart, orders,
                            // favourites and logout, with logout at position 3 instead of 6.
                            switch (position) {
                                case 0:
                                    if (MySharedPreferences.getCartList().size() == 0) {
                                        Toast.makeText(HomeActivity.this, "You have no items in cart!", Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(HomeActivity.this, MyCartActivity.class));
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    } else {
                                        startActivity(new Intent(HomeActivity.this, MyCartActivity.class));
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                                case 1:
                                    startActivity(new Intent(HomeActivity.this, MyOrdersActivity.class));
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                                case 2:
                                    if (MySharedPreferences.getFavList().size() == 0) {
                                        Toast.makeText(HomeActivity.this, "You have no favourites!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        startActivity(new Intent(HomeActivity.this, FavouritesActivity.class));
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                                case 3:
                                    AlertDialog.Builder alertLogout = new AlertDialog.Builder(HomeActivity.this);
                                    alertLogout.setMessage("Do you want to logout?").setCancelable(false).
                                            setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The logout steps match the distributor menu,
                                                    // except that the drawer adapter stays until the
                                                    // next onResume replaces it.
                                                    MySharedPreferences.clearAllData(HomeActivity.this);
                                                    // A guest gets empty favourite lists, which the
                                                    // product rows read, as in onCreate.
                                                    MySharedPreferences.setProductIdFavList(new ArrayList<String>());
                                                    MySharedPreferences.setFavouritesList(new ArrayList<Product>());
                                                    profile.setImageResource(R.drawable.ic_app_user);
                                                    Toast.makeText(HomeActivity.this, "Logged out successfully!", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                    alertLogout.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog alert = alertLogout.create();
                                    alert.show();
                                    drawerLayout.closeDrawer(Gravity.START);
                                    flag = 1;
                                    break;
                            }
                            break;
                    }
                }
            });
        }else {
            // In the guest menu, only position 0 does anything: it opens sign-in and closes the
            // drawer. Taps on any other position are ignored.
            drawerAdapter = new DrawerAdapter(HomeActivity.this, Constants.guestDistributorActions, Constants.guestDistributorIcons);
            list_drawer.setAdapter(drawerAdapter);
            list_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        startActivity(new Intent(HomeActivity.this, SignInSignUpActivity.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        drawerLayout.closeDrawer(Gravity.START);
                        flag = 1;
                    }
                }
            });
            profile.setImageResource(R.drawable.ic_app_user);
        }
    }

    /**
     * Shows the products or the news list, loading the first page of a list that is still empty.
     * Returning false for any other item leaves it unselected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.bottom_products:
                    productsRecyclerView.setVisibility(View.VISIBLE);
                    newsRecyclerView.setVisibility(View.GONE);
                    // Switching back to a list that already has rows keeps those rows and their
                    // scroll position. Only an empty list triggers a fetch from its stored offset.
                    if (productArrayList.size() == 0) {
                        if (InternetConnection.checkInternetConnection(HomeActivity.this)) {
                            getProductsList(productStart);
                        } else {
                            Toast.makeText(HomeActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                case R.id.bottom_news:
                    productsRecyclerView.setVisibility(View.GONE);
                    newsRecyclerView.setVisibility(View.VISIBLE);
                    if (newsfeedArrayList.size() == 0) {
                        if (InternetConnection.checkInternetConnection(HomeActivity.this)) {
                            getNewsFeed(newsStart);
                        } else {
                            Toast.makeText(HomeActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Builds a dialog with no title that cannot be cancelled, over a heavily dimmed screen. It
     * closes only through the dismiss text or through a submit that passes every check.
     */
    private void openEnquiryDialog() {
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // dimAmount 0.9 darkens the window behind to 90 percent, and FLAG_DIM_BEHIND makes that
        // dim take effect.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_enquiry);

        TextView dismiss = dialog.findViewById(R.id.dismiss);
        final EditText edit_message = dialog.findViewById(R.id.edt_message);
        final EditText edit_address = dialog.findViewById(R.id.edt_address);
        final EditText edit_email = dialog.findViewById(R.id.edt_email);
        final EditText edit_phone = dialog.findViewById(R.id.edt_phone);
        final EditText edit_name = dialog.findViewById(R.id.edt_name);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edit_name.getText().toString();
                String email = edit_email.getText().toString();
                String phone = edit_phone.getText().toString();
                String address = edit_address.getText().toString();
                String message = edit_message.getText().toString();
                // Checks run in the order name, phone, email, address and stop at the first
                // failure, marking only that field; the message may be empty. For example, a
                // 9-digit phone together with a bad email shows an error on the phone field alone.
                if (!name.equals("")) {
                    // Only the length of the phone number is checked, and it must be exactly 10
                    // characters.
                    if (!phone.equals("") && phone.length() == 10) {
                        if (!email.equals("") && isEmailValid(email)) {
                            if (!address.equals("")) {
                                if (InternetConnection.checkInternetConnection(HomeActivity.this)) {
                                    // The dialog is dismissed as soon as the request is queued.
                                    // The outcome appears later as a toast from
                                    // JWTDistributorSignupUtils.
                                    signUpDistributor(name, email, phone, address, message);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(HomeActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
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
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the enquiry as form fields, with the address sent under the key "working", and reports
     * the outcome through JWTDistributorSignupUtils.
     */
    private void signUpDistributor(final String name, final String email, final String contactno, final String working, final String message) {
        pdSignUp = new ProgressDialog(HomeActivity.this);
        pdSignUp.setMessage("Sending your enquiry..");
        pdSignUp.setCancelable(false);
        pdSignUp.show();
        // Requests go through the queue held by the application object rather than one made for
        // this screen.
        RequestQueue queue = ((ShopApplication) getApplication()).getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST,
                ApiList.getDistributorSignUpApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Responsepostss>>", response);
                // The progress dialog is closed before parsing, so it goes away whatever the reply
                // holds.
                pdSignUp.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String token = jsonObject.getString("AUTH");
                    // Any failure to parse the reply or to read "AUTH" is caught below and only
                    // logged.
                    new JWTDistributorSignupUtils().decoded(token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("responseError>>", error.toString());
                        pdSignUp.dismiss();
                    }
                }) {
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("name", name);
                params.put("email", email);
                params.put("contactno", contactno);
                params.put("working", working);
                params.put("message", message);
                Log.e("senddata>>", params + "--");
                return params;
            }
        };

        // Timeout of 30 seconds with one retry. With a backoff multiplier of 1.0, the retry's
        // timeout doubles to 60 seconds, so a silent server can keep the dialog up for about 90
        // seconds before the error listener runs.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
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
     * Requests the page that starts at index s, with productLimit rows. productLoading is raised
     * before the request is queued, so the scroll listener cannot fire another request in the
     * meantime.
     */
    private void getProductsList(final int s) {
        pdProduct = new ProgressDialog(HomeActivity.this);
        pdProduct.setMessage("Getting Products, Please Wait..");
        pdProduct.setCancelable(false);
        pdProduct.show();
        productLoading = true;
        RequestQueue queue = ((ShopApplication) getApplication()).getRequestQueue();
        // For example, the second page builds the query string ?start=50&limit=50.
        String url = ApiList.getProductsListApiUrl() + "?start=" + s + "&limit=" + productLimit;
        Log.e("getProducts", url);
        StringRequest sr = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pdProduct.dismiss();
                Log.e("Response>>", response);
                // The offset moves to the asked-for page only now that its reply has come.
                productStart = s;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String token = jsonObject.getString("AUTH");
                    // JWTProductsUtils does the decoding, list filling and adapter work. Any JSON,
                    // index or decode failure thrown there lands in this catch and is only logged.
                    new JWTProductsUtils().decoded(token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("responseError>>", error.toString());
                        pdProduct.dismiss();
                        // Clearing the flag after a failure lets the next scroll to the end ask
                        // for the same page again, since the offset has not moved.
                        productLoading = false;
                    }
                }) {
        };

        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /**
     * Same flow as getProductsList but for the news list, with pages of newsLimit rows and
     * JWTNewsfeedUtils doing the decoding.
     */
    private void getNewsFeed(final int s) {
        pdNews = new ProgressDialog(HomeActivity.this);
        pdNews.setMessage("Getting Newsfeeds, Please Wait..");
        pdNews.setCancelable(false);
        pdNews.show();
        newsLoading = true;
        RequestQueue queue = ((ShopApplication) getApplication()).getRequestQueue();
        String url = ApiList.getNewsfeedApiUrl() + "?start=" + s + "&limit=" + newsLimit;
        StringRequest sr = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Responsepostss>>", response);
                pdNews.dismiss();
                // newsStart moves to s only once a reply arrives, so the decoder sees the offset
                // of the page it is handling and can tell a first page from a later one.
                newsStart = s;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String token = jsonObject.getString("AUTH");
                    new JWTNewsfeedUtils().decoded(token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("responseError>>", error.toString());
                        pdNews.dismiss();
                        // As with products, a failed page leaves the offset unchanged, so the next
                        // scroll to the end asks for the same page again.
                        newsLoading = false;
                    }
                }) {
        };

        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /**
     * Back is intercepted and consumed, and the activity finishes only if the user picks YES.
     * Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Do you want to exit?").setCancelable(false).
                    setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An inner, non-static class, so it works directly on the activity's product list, offsets,
     * flags and views. The token's payload is JSON with a boolean "status" and a "products" array.
     */
    public class JWTProductsUtils {
        public void decoded(String JWTEncoded) throws Exception {
            // Only the encoding exception is caught inside this method. JSON and index errors
            // propagate out of decoded to the response callback's catch.
            try {
                Log.e("JWTEncoded", JWTEncoded);
                // The dot is escaped because split takes a regex. A token with no dot makes
                // split[1] throw, and the response callback catches that.
                String[] split = JWTEncoded.split("\\.");
                Log.d("JWT_DECODED", "Header: " + getJson(split[0]));
                Log.d("JWT_DECODED", "Body: " + getJson(split[1]));
                String json = getJson(split[1]);
                JSONObject jsonObject = new JSONObject(json);
                Log.e("getProducts", jsonObject + "-");
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    // Offset 0 means a first page, so old rows are dropped before new ones are
                    // added; later pages append to the same list.
                    if (productStart == 0) {
                        productArrayList.clear();
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("products");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectProducts = jsonArray.getJSONObject(i);
                        // Every key read here must be present, or getString throws and the rest of
                        // the page, including the adapter and scroll listener, is skipped.
                        String id = jsonObjectProducts.getString("id");
                        String product_code = jsonObjectProducts.getString("product_code");
                        String brand_name = jsonObjectProducts.getString("brand_name");
                        String compostion = jsonObjectProducts.getString("compostion");
                        String packing = jsonObjectProducts.getString("packing");
                        String mrp = jsonObjectProducts.getString("mrp");
                        String gst = jsonObjectProducts.getString("gst");
                        String category = jsonObjectProducts.getString("category");
                        String unit = jsonObjectProducts.getString("unit");
                        String company = jsonObjectProducts.getString("company");
                        String product_image = jsonObjectProducts.getString("product_image");
                        String visual_aid = jsonObjectProducts.getString("visual_aid");
                        String description = jsonObjectProducts.getString("description");
                        // Products with an empty product_image are skipped, so a page of 50 can
                        // add fewer than 50 rows.
                        if (!product_image.equals("")) {
                            productArrayList.add(new Product(id, product_code, brand_name,
                                    compostion, packing, mrp, gst, category, unit, company, product_image,
                                    visual_aid, description));
                        }
                    }
                    productListAdapter = new ProductListAdapter(HomeActivity.this, productArrayList);
                    productListAdapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Product item) {
                            // The tapped product goes to the detail screen as the "product" extra,
                            // which needs Product to be Serializable or Parcelable.
                            Intent productDetail = new Intent(HomeActivity.this, ProductDetailActivity.class);
                            productDetail.putExtra("product", item);
                            startActivity(productDetail);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                    // A new adapter object is built on every page over the same productArrayList.
                    // The first page (offset 0) attaches it; later pages swap it in for the one
                    // shown, keeping its rows, so productListAdapter is always the shown one.
                    if (productStart == 0) {
                        productsRecyclerView.setAdapter(productListAdapter);
                        productLoading = false;
                    } else {
                        productsRecyclerView.swapAdapter(productListAdapter, false);
                        // Later pages keep the same list and only swap the adapter, then scroll
                        // back to the row before the new page. For example, with productStart 50
                        // this is position 49. If products with empty images were dropped, that
                        // position falls earlier than the true end of the old page.
                        productsRecyclerView.scrollToPosition(productStart - 1);
                        productLoading = false;
                    }
                    // A fresh scroll listener is installed for every page. setOnScrollListener
                    // holds only one listener, so the old one is replaced rather than added to.
                    productsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            int totalItemCount = productLayoutManager.getItemCount();
                            int lastVisibleItem = productLayoutManager.findLastVisibleItemPosition();
                            // More rows load only when no request is running, the list is not
                            // empty, the last row is visible and the server has not reported the
                            // end. For example, with 50 rows this fires when position 49 shows and
                            // asks for start productStart + 50.
                            if (!productLoading && totalItemCount > 0 && (totalItemCount - 1) == lastVisibleItem && productPaginationFlag) {
                                if (InternetConnection.checkInternetConnection(HomeActivity.this)) {
                                    getProductsList(productStart + productLimit);
                                } else {
                                    Toast.makeText(HomeActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    Log.e("getProducts", productArrayList.size() + "-");
                } else {
                    if (productArrayList.size() == 0) {
                        productPaginationFlag = false;
                        productsRecyclerView.setVisibility(View.GONE);
                        alert_msg.setText("No Products to show");
                        relative_nodata.setVisibility(View.VISIBLE);
                    } else {
                        productPaginationFlag = false;
                    }
                }
            } catch (UnsupportedEncodingException e) {
            }
        }

        /**
         * Decodes a URL-safe Base64 segment and reads the bytes as UTF-8. Each of the three
         * decoder classes keeps its own copy of this helper.
         */
        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }

    /**
     * Works like JWTProductsUtils but for the news token. It reads a "newsfeeds" array of id,
     * text, image and date entries, keeps every entry, and stops pagination as soon as a page
     * comes back short.
     */
    public class JWTNewsfeedUtils {
        public void decoded(String JWTEncoded) throws Exception {
            try {
                String[] split = JWTEncoded.split("\\.");
                String json = getJson(split[1]);
                JSONObject jsonObject = new JSONObject(json);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    if (newsStart == 0) {
                        newsfeedArrayList.clear();
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("newsfeeds");
                    // A short page means no more data. For example, 18 entries against newsLimit
                    // 25 clears newsPaginationFlag, so this page is still shown but no further
                    // page is requested.
                    if (jsonArray.length() < newsLimit) {
                        newsPaginationFlag = false;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is parsed again from its string form into a new JSONObject
                        // before its fields are read.
                        JSONObject jsonObjectProducts = new JSONObject(jsonArray.get(i).toString());
                        String id = jsonObjectProducts.getString("id");
                        String newsfeed = jsonObjectProducts.getString("newsfeed");
                        String image = jsonObjectProducts.getString("image");
                        String created_date = jsonObjectProducts.getString("created_date");
                        Log.e("imagenews", image + "-- " + created_date);
                        newsfeedArrayList.add(new Newsfeed(id, newsfeed, image, created_date));
                    }
                    newsfeedAdapter = new NewsfeedAdapter(HomeActivity.this, newsfeedArrayList);
                    newsfeedAdapter.setOnItemClickListener(new NewsfeedAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Newsfeed item) {
                            Intent newsDetail = new Intent(HomeActivity.this, NewsDetailActivity.class);
                            // The tapped entry goes to the detail screen as the "newsfeed" extra,
                            // which needs Newsfeed to be Serializable or Parcelable.
                            newsDetail.putExtra("newsfeed", item);
                            startActivity(newsDetail);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                    // As with products, offset 0 attaches a fresh adapter. newsLoading is lowered
                    // only after the adapter is in place, so scroll callbacks during setup cannot
                    // start another load.
                    if (newsStart == 0) {
                        newsRecyclerView.setAdapter(newsfeedAdapter);
                        newsLoading = false;
                    } else {
                        newsRecyclerView.swapAdapter(newsfeedAdapter, false);
                        // This mirrors the products list. Later pages swap in the new adapter and
                        // scroll to the last row of the previous page, for example 24 when
                        // newsStart is 25.
                        newsRecyclerView.scrollToPosition(newsStart - 1);
                        newsLoading = false;
                    }

                    newsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            int totalItemCount = newsLayoutManager.getItemCount();
                            int lastVisibleItem = newsLayoutManager.findLastVisibleItemPosition();
                            // Same end-of-list test as for products. With 25 rows and newsStart 0,
                            // the last row at position 24 asks for start 25.
                            if (!newsLoading && totalItemCount > 0 && (totalItemCount - 1) == lastVisibleItem && newsPaginationFlag) {
                                if (InternetConnection.checkInternetConnection(HomeActivity.this)) {
                                    getNewsFeed(newsStart + newsLimit);
                                } else {
                                    Toast.makeText(HomeActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    // A false status stops further news requests. An empty list also hides the
                    // news list and shows the no-data panel with the news message.
                    if (newsfeedArrayList.size() == 0) {
                        newsPaginationFlag = false;
                        newsRecyclerView.setVisibility(View.GONE);
                        alert_msg.setText("No Newsfeeds to show");
                        relative_nodata.setVisibility(View.VISIBLE);
                    } else {
                        newsPaginationFlag = false;
                    }
                }
            } catch (UnsupportedEncodingException e) {
            }
        }

        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }

    /**
     * Reads only the boolean "status" from the enquiry reply's token and shows either a thanks
     * toast or a retry toast. Volley delivers responses on the main thread, so the toasts can be
     * shown directly.
     */
    public class JWTDistributorSignupUtils {
        public void decoded(String JWTEncoded) throws Exception {
            try {
                String[] split = JWTEncoded.split("\\.");
                String json = getJson(split[1]);
                JSONObject jsonObject = new JSONObject(json);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    Toast.makeText(HomeActivity.this, "We'll get in touch with you, Thank you!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HomeActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
                }

            } catch (UnsupportedEncodingException e) {
                // An encoding failure while reading the payload gets the same retry toast as a
                // false status. JSON or index errors skip this catch and are only logged by the
                // caller.
                Toast.makeText(HomeActivity.this, "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
            }
        }

        private String getJson(String strEncoded) throws UnsupportedEncodingException {
            byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
            return new String(decodedBytes, "UTF-8");
        }
    }
}
