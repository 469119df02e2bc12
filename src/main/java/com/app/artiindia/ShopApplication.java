package com.app.artiindia;

import android.app.Application;

import com.app.artiindia.utils.MySharedPreferences;

/**
 * Opens the app's preferences before any screen reads them through MySharedPreferences.
 */
public class ShopApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new MySharedPreferences(this);
    }
}
