/*
 * Checks the catalogue screens against the backend: the home list and its paging, search as the
 * user types, the product detail screen with sharing and visual aid, and adding to the cart.
 * Several tests swap the seed's product array with seedWithProducts before home starts, so the
 * backend serves exactly the products they build. openFirstProduct reuses a home screen that is
 * already started, so later steps can still click rows on it. The sharing tests prepare
 * Robolectric's content resolver first, because sharing saves the product image to the media store
 * and attaches its URI.
 */
package com.app.artiindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.app.artiindia.model.Cart;
import com.app.artiindia.ui.ProductDetailActivity;
import com.app.artiindia.ui.SearchProductsActivity;
import com.app.artiindia.ui.ViewVisualAidActivity;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.Constants;
import com.app.artiindia.utils.MySharedPreferences;

import backendstub.BackendStub;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ProductsTest extends AppTest {
    @Test
    public void homeListsProductsWithImages() {
        startHome();
        waitUntil(() -> rows(home, R.id.productsRecyclerView) > 0);
        assertEquals(3, rows(home, R.id.productsRecyclerView));
        View first = row(home, R.id.productsRecyclerView, 0);
        assertEquals("Paracip 500", text(first, R.id.name));
        assertEquals("MRP: 25.50/- per Strip", text(first, R.id.mrp));
    }

    @Test
    public void emptyCatalogueShowsMessage() {
        // An empty product array must bring up the no-data layout and its message instead of rows.
        backend.load(seedWithProducts(""));
        startHome();
        waitUntil(() -> home.findViewById(R.id.relative_nodata).getVisibility() == View.VISIBLE);
        assertEquals("No Products to show", text(home, R.id.alert_msg));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Builds 60 minimal products with ids 1 to 60 and brands "Item 1" to "Item 60" as JSON
        // objects. A comma goes before every object but the first.
        StringBuilder products = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            products.append(i > 1 ? "," : "").append("{\"id\": \"").append(i).append("\", \"product_code\": \"C").append(i)
                    .append("\", \"brand_name\": \"Item ").append(i).append("\", \"compostion\": \"x\", \"packing\": \"1\", \"mrp\": \"1\", \"gst\": \"0\", ")
                    .append("\"category\": \"c\", \"unit\": \"Box\", \"company\": \"Co\", \"product_image\": \"i.png\", \"visual_aid\": \"\", \"description\": \"\"}");
        }
        backend.load(seedWithProducts(products.toString()));
        startHome();
        // The first page is 50 of the 60 products; scrolling to its last row (index 49) is what
        // asks for the rest.
        waitUntil(() -> rows(home, R.id.productsRecyclerView) == 50);
        RecyclerView list = home.findViewById(R.id.productsRecyclerView);
        // While offline, the scroll must only toast. Once back online, scrolling away and back
        // loads the rest, ending at 60 rows with "Item 60" at index 59.
        online(false);
        scrollTo(list, 49);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        online(true);
        scrollTo(list, 0);
        scrollTo(list, 49);
        waitUntil(() -> rows(home, R.id.productsRecyclerView) == 60);
        assertEquals("Item 60", text(row(home, R.id.productsRecyclerView, 59), R.id.name));
    }

    @Test
    public void searchShowsResultsAsTheUserTypesAndOpensOne() {
        startHome();
        home.findViewById(R.id.search).performClick();
        SearchProductsActivity search = next(home, SearchProductsActivity.class);
        // After "acme" has been typed and cleared again with typeThenClear, no rows may remain.
        typeThenClear(search, "acme");
        assertEquals(0, rows(search, R.id.productsRecyclerView));
        ((EditText) search.findViewById(R.id.edt_search)).setText("acme");
        waitUntil(() -> rows(search, R.id.productsRecyclerView) == 2);
        assertEquals("Vitamax", text(row(search, R.id.productsRecyclerView, 1), R.id.name));
        ((EditText) search.findViewById(R.id.edt_search)).setText("nothing like it");
        waitUntil(() -> rows(search, R.id.productsRecyclerView) == 0);
        ((EditText) search.findViewById(R.id.edt_search)).setText("syrup");
        waitUntil(() -> rows(search, R.id.productsRecyclerView) == 1);
        row(search, R.id.productsRecyclerView, 0).performClick();
        ProductDetailActivity detail = next(search, ProductDetailActivity.class);
        assertEquals("Coldrex Syrup", text(detail, R.id.title));
        assertEquals(View.GONE, detail.findViewById(R.id.description).getVisibility());
    }

    /**
     * Starts home only when it has not been started yet, then waits for at least one product row.
     * It clicks the first row and returns the detail screen that opens.
     */
    ProductDetailActivity openFirstProduct() {
        if (home == null) {
            startHome();
        }
        waitUntil(() -> rows(home, R.id.productsRecyclerView) > 0);
        row(home, R.id.productsRecyclerView, 0).performClick();
        return next(home, ProductDetailActivity.class);
    }

    @Test
    public void detailSharesTheProductText() {
        // Sharing writes the image to external storage, so the write permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media store, where the shown image is saved to be shared with the text.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Fixes the id for the next insert and registers an output stream for the media-store
        // image URI ending in 1, so the image bytes have somewhere to go and the shared URI is
        // known beforehand.
        shadowOf(resolver).setNextDatabaseIdForInserts(0);
        shadowOf(resolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
        ProductDetailActivity detail = openFirstProduct();
        detail.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text lists fields as *Label*: value with "\n \n" between them; the first
        // product's indications follow after an empty line.
        assertTrue(text, text.startsWith("*Brand Name*: Paracip 500\n \n*Composition*: Paracetamol 500mg"));
        assertTrue(text, text.contains("*MRP*: Rs 25.50/- per Strip\n \n*Packing*: 10x10\n \n*Indications:* \n\nFor fever and mild pain."));
    }

    @Test
    public void homeRowSharesItsProductWithItsImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).setNextDatabaseIdForInserts(0);
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(resolver).registerOutputStream(image, new ByteArrayOutputStream());
        startHome();
        row(home, R.id.productsRecyclerView, 1).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("*Brand Name*: Coldrex Syrup\n \n*Composition*: Phenylephrine and Chlorpheniramine\n \n*Segment*: Syrups\n \n"
                + "*MRP*: Rs 60/- per Bottle\n \n*Packing*: 100ml\n \n" + Constants.appLink, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void visualAidOpensOnlyWhenThereIsOne() {
        ProductDetailActivity detail = openFirstProduct();
        detail.findViewById(R.id.view_visualaid).performClick();
        ViewVisualAidActivity aid = next(detail, ViewVisualAidActivity.class);
        assertEquals(ApiList.getVisualAidUrl() + "paracip_va.png", aid.getIntent().getStringExtra("visualAidUrl"));

        // home is still the screen that openFirstProduct used, so its second row can be clicked
        // after coming back from the first product.
        row(home, R.id.productsRecyclerView, 1).performClick();
        ProductDetailActivity withoutAid = next(home, ProductDetailActivity.class);
        withoutAid.findViewById(R.id.view_visualaid).performClick();
        assertEquals("Visual-aid for this product not available right now!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCartSumsQuantitiesAndChecksThem() {
        signIn("9876543210", "secret1");
        ProductDetailActivity detail = openFirstProduct();
        detail.findViewById(R.id.place_order).performClick();
        EditText quantity = latestDialog().findViewById(R.id.quantity);
        latestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("Required", quantity.getError().toString());
        quantity.setText("0");
        latestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("Cannot be 0", quantity.getError().toString());
        quantity.setText("3");
        latestDialog().findViewById(R.id.confirm).performClick();
        detail.findViewById(R.id.place_order).performClick();
        ((EditText) latestDialog().findViewById(R.id.quantity)).setText("2");
        latestDialog().findViewById(R.id.confirm).performClick();
        // Runs all queued main-looper tasks before the cart is read from preferences.
        ShadowLooper.idleMainLooper();
        Cart cart = MySharedPreferences.getCartList().get(0);
        assertEquals(1, MySharedPreferences.getCartList().size());
        assertEquals("1", cart.getProduct().getId());
        assertEquals(5, cart.getQuantity());
    }

    @Test
    public void guestCannotAddToCart() {
        openFirstProduct().findViewById(R.id.place_order).performClick();
        assertEquals("Please login to add products to cart!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Swaps the products array of seed.json for the given JSON objects. (?s) lets .*? span lines,
     * and the lazy match stops at the first "]," after the key. For example, "" gives "products":
     * [], an empty catalogue.
     */
    static String seedWithProducts(String products) {
        return BackendStub.readResource("seed.json").replaceAll("(?s)\"products\": \\[.*?\\],", "\"products\": [" + products + "],");
    }
}
