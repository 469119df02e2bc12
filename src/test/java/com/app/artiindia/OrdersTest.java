/*
 * Drives the cart and order screens through a full purchase against the backend. Items go into the
 * cart, the cart is edited and submitted, and the resulting orders are read back through the order
 * lists and their invoices. The placeOrder step checks the whole confirm path, and it requires
 * both saved cart lists in MySharedPreferences to be empty afterwards. The static helpers place
 * orders with direct HTTP requests and check list paging without going through the cart, so a test
 * can build a large order history first.
 */
package com.app.artiindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.app.artiindia.ui.MyCartActivity;
import com.app.artiindia.ui.MyOrdersActivity;
import com.app.artiindia.ui.MySubDistributorsOrdersActivity;
import com.app.artiindia.ui.ViewOrderDetailActivity;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.MySharedPreferences;

import backendstub.BackendStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTest {
    /**
     * Opens the cart through the drawer entry labelled "My Cart" and returns the MyCartActivity
     * launched from home. Callers then click its rows and buttons.
     */
    MyCartActivity openCart() {
        clickDrawer("My Cart");
        return next(home, MyCartActivity.class);
    }

    /**
     * Submits the given cart and checks each stage: the exact question in the confirm dialog, a
     * positive answer, the success toast, the cart screen finishing, and both saved lists (items
     * and product ids) emptied. The cart must hold at least one item; an empty cart gets a
     * different toast, as emptyCartAndNoOrdersAreSaidSo shows.
     */
    void placeOrder(MyCartActivity cart) {
        cart.findViewById(R.id.btn_placeorder).performClick();
        assertEquals("Do you want to place order?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Order placed successfully!");
        assertTrue(cart.isFinishing());
        assertTrue(MySharedPreferences.getCartList().isEmpty());
        assertTrue(MySharedPreferences.getProductIdCartList().isEmpty());
    }

    /**
     * Two products go in (row 0 with 2, row 1 with 1), the second is removed and the first is
     * edited to 4. The invoice must then hold one line: Paracip 500, 4, Strip, MRP 25.50 and
     * amount 4 × 25.50 = 102.00, with no Coldrex line from the removed item.
     */
    @Test
    public void distributorEditsCartPlacesOrderAndOpensItsInvoice() throws Exception {
        signIn("9876543210", "secret1");
        addToCart(0, "2");
        addToCart(1, "1");
        MyCartActivity cart = openCart();
        assertEquals(2, rows(cart, R.id.cartRecyclerView));
        row(cart, R.id.cartRecyclerView, 1).findViewById(R.id.remove).performClick();
        assertEquals(1, rows(cart, R.id.cartRecyclerView));
        // The edit dialog replaces the quantity instead of adding to it, so the row reads 4, not 2
        // + 4 = 6.
        row(cart, R.id.cartRecyclerView, 0).findViewById(R.id.edit).performClick();
        ((EditText) latestDialog().findViewById(R.id.quantity)).setText("4");
        latestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("Quantity: 4 Strip", text(row(cart, R.id.cartRecyclerView, 0), R.id.qty));
        placeOrder(cart);

        clickDrawer("My Orders");
        MyOrdersActivity orders = next(home, MyOrdersActivity.class);
        // The list fills after a request, so the row count is polled with waitUntil instead of
        // being read once.
        waitUntil(() -> rows(orders, R.id.ordersRecyclerView) == 1);
        assertTrue(text(row(orders, R.id.ordersRecyclerView, 0), R.id.order_detail).startsWith("Ordered on "));
        row(orders, R.id.ordersRecyclerView, 0).performClick();
        ViewOrderDetailActivity invoice = next(orders, ViewOrderDetailActivity.class);
        // The invoice screen must load exactly the URL it was started with into its WebView, and
        // that URL must lie under ApiList.getInvoiceUrl().
        String url = invoice.getIntent().getStringExtra("invoice_url");
        assertEquals(url, shadowOf((android.webkit.WebView) invoice.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(url.startsWith(ApiList.getInvoiceUrl()));
        // Fetches the invoice page over HTTP and reads it whole: the \A delimiter makes Scanner
        // return the entire stream as one token.
        try (InputStream in = new URL(url).openStream(); Scanner page = new Scanner(in, "UTF-8")) {
            String html = page.useDelimiter("\\A").next();
            assertTrue(html, html.contains("<td>Paracip 500</td><td>4</td><td>Strip</td><td>25.50</td><td>102.00</td>"));
            assertTrue(html, !html.contains("Coldrex"));
        }
    }

    /**
     * A sub-distributor's order must appear in its parent distributor's "Sub-Distributor Orders"
     * list, labelled with the sub-distributor's name, and must open an invoice screen.
     */
    @Test
    public void subDistributorOrderShowsForItsDistributor() {
        // Reloads the backend from seed.json with every quoted "Box" value replaced by "Box of
        // 10"; the rest of the seed stays unchanged.
        backend.load(BackendStub.readResource("seed.json").replace("\"Box\"", "\"Box of 10\""));
        signIn("citymed", "sub123");
        addToCart(2, "3");
        placeOrder(openCart());
        clickDrawer("My Orders");
        MyOrdersActivity own = next(home, MyOrdersActivity.class);
        // Seeing the order in the sub-distributor's own list shows it was stored before the
        // session switches to the distributor.
        waitUntil(() -> rows(own, R.id.ordersRecyclerView) == 1);

        logout();
        signIn("9876543210", "secret1");
        clickDrawer("Sub-Distributor Orders");
        MySubDistributorsOrdersActivity orders = next(home, MySubDistributorsOrdersActivity.class);
        waitUntil(() -> rows(orders, R.id.ordersRecyclerView) == 1);
        assertTrue(text(row(orders, R.id.ordersRecyclerView, 0), R.id.order_detail).startsWith("Ordered by City Medicals on "));
        row(orders, R.id.ordersRecyclerView, 0).performClick();
        next(orders, ViewOrderDetailActivity.class);
    }

    /** Orders of one product straight at the stand-in, for distributor 1 or one of its sub-distributors. */
    static void placeOrders(int count, String subDistributorId) throws Exception {
        // One line for product 1 with quantity 1 and unit Strip. It is written as JSON and
        // URL-encoded so it arrives intact as the order query parameter.
        String order = URLEncoder.encode("[{\"product_id\":\"1\",\"qty\":1,\"unit\":\"Strip\"}]", "UTF-8");
        for (int i = 0; i < count; i++) {
            // Each response is opened and closed without reading it; only the stored order
            // matters. An empty subDistributorId means distributor 1's own order, and "11" files
            // it under sub-distributor 11.
            new URL(ApiList.BaseUrl + "api-v1-place-order?order=" + order + "&distributorId=1&subDistributorId=" + subDistributorId).openStream().close();
        }
    }

    /** Scrolls to the end once offline, then twice while the next page is on its way: the page comes once. */
    static void pagesOnceToTheEnd(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.ordersRecyclerView);
        // The first page stops at 50 rows although 60 orders exist, so the end of the list is
        // reached before everything has loaded.
        waitUntil(() -> rows(screen, R.id.ordersRecyclerView) == 50);
        // While offline, scrolling to the last row must only show the connection toast, so the
        // count stays at 50.
        online(false);
        scrollTo(list, 49);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        online(true);
        // While the test holds the backend object's lock, any request served through its
        // synchronized methods waits. The scrolls away and back therefore all happen with the next
        // page still outstanding, and only one of them may start a load.
        synchronized (backend) {
            for (int i = 0; i < 2; i++) {
                scrollTo(list, 0);
                scrollTo(list, 49);
            }
        }
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // 60 is the first page of 50 plus the 10 left over; loading the second page twice would
        // give 70.
        assertEquals(60, rows(screen, R.id.ordersRecyclerView));
    }

    /**
     * Places 60 of the distributor's own orders and 60 under sub-distributor 11, then pages each
     * list once. Each list must end at 60, not 120, so the two sets must stay apart.
     */
    @Test
    public void orderListsLoadEachNextPageOnce() throws Exception {
        placeOrders(60, "");
        placeOrders(60, "11");
        signIn("9876543210", "secret1");
        clickDrawer("My Orders");
        pagesOnceToTheEnd(next(home, MyOrdersActivity.class));
        clickDrawer("Sub-Distributor Orders");
        pagesOnceToTheEnd(next(home, MySubDistributorsOrdersActivity.class));
    }

    /**
     * Checks the empty states. The drawer's cart entry toasts that the cart is empty, yet the cart
     * still opens. Placing an order from the empty cart is refused with a toast. An empty order
     * list shows a dialog whose positive button closes the screen.
     */
    @Test
    public void emptyCartAndNoOrdersAreSaidSo() {
        signIn("9876543210", "secret1");
        clickDrawer("My Cart");
        assertEquals("You have no items in cart!", ShadowToast.getTextOfLatestToast());
        MyCartActivity cart = next(home, MyCartActivity.class);
        cart.findViewById(R.id.btn_placeorder).performClick();
        assertEquals("Please add some items in your Cart !", ShadowToast.getTextOfLatestToast());

        clickDrawer("My Orders");
        MyOrdersActivity orders = next(home, MyOrdersActivity.class);
        // The "No orders found!" dialog comes only after the order request returns, so the wait
        // checks that the latest dialog exists, is showing and has that message.
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing() && "No orders found!".equals(dialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(orders.isFinishing());
    }
}
