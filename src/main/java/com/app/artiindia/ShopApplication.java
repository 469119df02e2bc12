package com.app.artiindia;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.artiindia.utils.MySharedPreferences;

/**
 * Opens the app's preferences before any screen reads them through MySharedPreferences, and holds
 * the one Volley queue that every screen sends its requests through.
 */
public class ShopApplication extends Application {
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is not kept; it is built before any activity starts so that
        // MySharedPreferences' static getters are ready for the first screen.
        new MySharedPreferences(this);
    }

    /** The app's request queue, made on first use; its dispatcher threads last as long as the app. */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
