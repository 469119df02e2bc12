/*
 * Stores the signed-in user's session, cart and favourites in one private SharedPreferences file,
 * through static methods over a static handle. An instance must be constructed once with a Context
 * before any static call, because the handle is null until then and every method throws
 * NullPointerException. Lists are turned into JSON with Gson and saved as single strings under
 * keys from Constants, and each write is committed at once.
 */
package com.app.artiindia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.artiindia.model.Cart;
import com.app.artiindia.model.Product;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MySharedPreferences {
    /**
     * Shared by all calls; each construction replaces it with a handle to the same named file.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    public MySharedPreferences(Context context){
        sharedPreferences = context
                .getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static String getUserId(){
        return sharedPreferences.getString(Constants.USERID, "");
    }

    public static String getDistributorId(){
        return sharedPreferences.getString(Constants.DISTRIBUTORID, "");
    }

    public static String getUsername(){
        return sharedPreferences.getString(Constants.USERNAME, "");
    }

    public static String getLoginType(){
        return sharedPreferences.getString(Constants.LOGINTYPE, "");
    }

    public static boolean getIsLoggedIn(){
        return sharedPreferences.getBoolean(Constants.ISLOGGEDIN, false);
    }

    /**
     * Marks the user as logged in. The distributor id key is not written here, so a value left
     * from an earlier sub-distributor login stays until clearAllData runs.
     */
    public static void setDistributorCredentials(String userId, String userName, String type){
        editor = sharedPreferences.edit();
        editor.putString(Constants.USERID, userId);
        editor.putString(Constants.USERNAME, userName);
        editor.putString(Constants.LOGINTYPE, type);
        editor.putBoolean(Constants.ISLOGGEDIN, true);
        // commit writes synchronously, so the values are stored before the method returns; its
        // success result is ignored.
        editor.commit();
    }

    public static void setSubDistributorCredentials(String userId, String userName, String type, String distributorId){
        editor = sharedPreferences.edit();
        editor.putString(Constants.USERID, userId);
        editor.putString(Constants.USERNAME, userName);
        editor.putString(Constants.LOGINTYPE, type);
        editor.putString(Constants.DISTRIBUTORID, distributorId);
        editor.putBoolean(Constants.ISLOGGEDIN, true);
        editor.commit();
    }

    public static void clearAllData(Context context) {
        // Removes every key in the file, so clearing also drops the cart, favourites and stored
        // product ids.
        sharedPreferences.edit().clear().commit();
    }

    public static void setProductIdCartList(ArrayList<String> list){
        editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(Constants.PRODUCTIDS, json);
        editor.commit();
    }

    public static void setCartList(ArrayList<Cart> list){
        editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(Constants.CART, json);
        editor.commit();
    }

    /**
     * When nothing was saved, the lookup gives an empty string, which Gson parses to null, so
     * callers receive null rather than an empty list. Gson builds an ArrayList for the List type
     * token, which lets the assignment work.
     */
    public static ArrayList<String> getProductIdCartList(){
        Gson gson = new Gson();
        String json = sharedPreferences.getString(Constants.PRODUCTIDS, "");
        Type type = new TypeToken<List<String>>(){}.getType();
        ArrayList<String> productids = gson.fromJson(json, type);
        return  productids;
    }

    /**
     * Gives the same null result when no cart has been stored; Cart objects are rebuilt from their
     * saved JSON fields.
     */
    public static ArrayList<Cart> getCartList(){
        Gson gson = new Gson();
        String json = sharedPreferences.getString(Constants.CART, "");
        Type type = new TypeToken<List<Cart>>(){}.getType();
        ArrayList<Cart> cartList = gson.fromJson(json, type);
        return  cartList;
    }

    public static void setFavouritesList(ArrayList<Product> list){
        editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(Constants.FAV, json);
        editor.commit();
    }

    public static ArrayList<Product> getFavList(){
        Gson gson = new Gson();
        String json = sharedPreferences.getString(Constants.FAV, "");
        Type type = new TypeToken<List<Product>>(){}.getType();
        ArrayList<Product> favList = gson.fromJson(json, type);
        return  favList;
    }

    public static void setProductIdFavList(ArrayList<String> list){
        editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(Constants.PRODUCTIDSFAV, json);
        editor.commit();
    }

    public static ArrayList<String> getProductIdFavList(){
        Gson gson = new Gson();
        String json = sharedPreferences.getString(Constants.PRODUCTIDSFAV, "");
        Type type = new TypeToken<List<String>>(){}.getType();
        ArrayList<String> productidsfav = gson.fromJson(json, type);
        return  productidsfav;
    }
}
