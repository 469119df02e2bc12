/*
 * Tests favourites from the home list through to the favourites screen. A guest is refused. A
 * signed-in user marks a product, finds it listed and shared, then removes it, which empties both
 * saved favourite lists and closes the screen.
 */
package com.app.artiindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.artiindia.ui.FavouritesActivity;
import com.app.artiindia.utils.MySharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AppTest {
    @Test
    public void guestCannotMarkFavourites() {
        startHome();
        waitUntil(() -> rows(home, R.id.productsRecyclerView) > 0);
        row(home, R.id.productsRecyclerView, 0).findViewById(R.id.fav).performClick();
        assertEquals("Please login to add favourite products!", ShadowToast.getTextOfLatestToast());
        // Throws if the Login entry is gone, which checks the user is still a guest.
        clickDrawer("Login");
        assertTrue(MySharedPreferences.getFavList().isEmpty());
    }

    @Test
    public void markedFavouriteIsListedSharedAndRemoved() {
        signIn("9876543210", "secret1");
        clickDrawer("My Favourites");
        // With no favourites, the drawer entry only shows a toast and opens no screen.
        assertEquals("You have no favourites!", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming refreshes the home screen before its list is used again.
        homeController.pause().resume();
        waitUntil(() -> rows(home, R.id.productsRecyclerView) > 0);
        // Marks the product at position 2 of the seeded home list.
        row(home, R.id.productsRecyclerView, 2).findViewById(R.id.fav).performClick();
        assertEquals("Added as favourite!", ShadowToast.getTextOfLatestToast());

        clickDrawer("My Favourites");
        FavouritesActivity favourites = next(home, FavouritesActivity.class);
        assertEquals(1, rows(favourites, R.id.favRecyclerView));
        assertEquals("Vitamax", text(row(favourites, R.id.favRecyclerView, 0), R.id.name));
        row(favourites, R.id.favRecyclerView, 0).findViewById(R.id.share).performClick();
        // The share button starts a chooser; the text to share is in the intent it wraps under
        // EXTRA_INTENT.
        Intent share = shadowOf(favourites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Product*: Vitamax\n \n*Company*: Acme Pharma"));

        row(favourites, R.id.favRecyclerView, 0).findViewById(R.id.fav).performClick();
        assertEquals("Removed from favourites!", ShadowToast.getTextOfLatestToast());
        // Removing the last favourite closes the screen.
        assertTrue(favourites.isFinishing());
        assertTrue(MySharedPreferences.getFavList().isEmpty());
        // Both the product list and its id list are cleared on removal.
        assertTrue(MySharedPreferences.getProductIdFavList().isEmpty());
    }
}
