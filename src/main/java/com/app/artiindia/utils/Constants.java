/*
 * Holds fixed values shared across the app: a dial URI, share text, a price-list document address,
 * the key names MySharedPreferences uses for login state, cart and favourites, further field
 * names, and the account menu for distributors, sub-distributors and guests. Each menu is a pair
 * of arrays read by index, so a label and its icon sit at the same position.
 */
package com.app.artiindia.utils;

import android.content.Context;
import android.util.Base64;

import com.app.artiindia.R;

import java.io.UnsupportedEncodingException;

public class Constants {
    public static String callConnect = "tel:+915550100200";
    public static String appLink = "Shared via https://play.google.com/store/apps/details?id=com.app.artiindia";
    public static String pdfUrl = "http://www.shop-backend.example/wp-content/uploads/2016/08/Price_List_20_Aug_16.pdf";

    Context context;

    public Constants(Context context) {
        this.context = context;
    }

    /**
     * Name of the private preferences file opened by MySharedPreferences; the keys below are
     * entries in that file.
     */
    public static final String SHARED_PREFS = "shared_prefs";
    public static final String ISLOGGEDIN = "isloggedin";//Boolean
    public static final String LOGINTYPE = "logintype";
    public static final String USERID = "userid";
    public static final String USERNAME = "username";
    public static final String DISTRIBUTORID = "distributorId";
    public static final String SUBDISTRIBUTORID = "subDistributorId";
    public static final String ID = "id";
    public static final String FAV = "fav";
    public static final String CART = "cart";
    public static final String ORDER = "order";
    /**
     * Both product id lists are stored as JSON text, not as string sets.
     */
    public static final String PRODUCTIDS = "productids";//List of product ids in the CART
    public static final String PRODUCTIDSFAV = "productidsfav";//List of product ids in FAV

    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String OLD_PASSWORD = "old_password";
    public static final String NEW_PASSWORD = "new_password";
    public static final String MOBILE = "mobile";
    public static final String USER_NAME = "user_name";
    public static final String CONTACTNO = "contactno";
    public static final String LOCATION = "location";
    public static final String WORKING = "working";
    public static final String START = "start";
    public static final String LIMIT = "limit";
    public static final String SEARCH = "search";
    public static final String MESSAGE = "message";

    /**
     * Returns the Base64 form of the UTF-8 bytes of a fixed string. With Base64.DEFAULT the output
     * ends in a line break, which callers comparing or sending it must allow for.
     */
    public static String getBase64() {
        String base64 = null;

        try {
            base64 = Base64.encodeToString("YOUR_256_BIT_SECRET".getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64.toString();
    }

    /**
     * Seven labels matched one to one with the seven distributorIcons. Adding or moving an entry
     * needs the same change there, or labels get the wrong icons or the index runs past the
     * shorter array.
     */
    public static String[] distributorActions = {
            "My Cart",
            "My Orders",
            "My Favourites",
            "My Sub-Distributors",
            "Sub-Distributor Orders",
            "Change Password",
            "Logout"
    };

    public static Integer[] distributorIcons = {
            R.drawable.ic_app_cart,
            R.drawable.ic_app_orders,
            R.drawable.ic_app_fav,
            R.drawable.ic_app_subusers,
            R.drawable.ic_app_suborders,
            R.drawable.ic_app_user,
            R.drawable.ic_app_logout
    };

    /**
     * Sub-distributors get a four-entry subset, paired with subDistributorIcons in the same order.
     */
    public static String[] subDistributorActions = {
            "My Cart",
            "My Orders",
            "My Favourites",
            "Logout"
    };

    public static Integer[] subDistributorIcons = {
            R.drawable.ic_app_cart,
            R.drawable.ic_app_orders,
            R.drawable.ic_app_fav,
            R.drawable.ic_app_logout
    };

    /**
     * Guests see only a login entry, shown with the user icon.
     */
    public static String[] guestDistributorActions = {
            "Login"
    };

    public static Integer[] guestDistributorIcons = {
            R.drawable.ic_app_user
    };
}
