/*
 * Tests the home screen's own controls: the profile button's drawer toggle, the news tab, the
 * enquiry form, and the floating action menu's outside intents and order flow. Robolectric does
 * not draw frames, so animations are stepped by hand. Lists and replies from the backend are
 * waited for with AppTest's helpers.
 */
package com.app.artiindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.app.artiindia.ui.NewsDetailActivity;
import com.app.artiindia.ui.SearchAndOrderActivity;
import com.app.artiindia.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeActionsTest extends AppTest {
    @Test
    public void profileOpensAndClosesTheDrawer() {
        startHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.profile).performClick();
        // The drawer opens and closes by animation, so isDrawerOpen only changes once the slide
        // has run.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        home.findViewById(R.id.profile).performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** Lets the drawer's slide run to its end, as drawing frames would. */
    static void slide(DrawerLayout drawer) {
        // Forty steps of 25 ms run one second of main-looper time, with computeScroll moving the
        // drawer after each step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            drawer.computeScroll();
        }
    }

    @Test
    public void newsTabListsNewsAndOpensAnItem() {
        startHome();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottom_news);
        // The news tab loads its own list; the seed has two news items.
        waitUntil(() -> rows(home, R.id.newsRecyclerView) == 2);
        // The product list is hidden while the news tab is selected.
        assertEquals(View.GONE, home.findViewById(R.id.productsRecyclerView).getVisibility());
        View first = row(home, R.id.newsRecyclerView, 0);
        // The row shows the posting time with a "Posted on" prefix in day-month-year, 12-hour
        // form.
        assertEquals("Posted on 20-November-2026 10:30 AM", text(first, R.id.time));
        first.performClick();
        NewsDetailActivity detail = next(home, NewsDetailActivity.class);
        assertEquals("New price list released for this month.", text(detail, R.id.news_text));
        // The image view is shown when the item has an image.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.news_img).getVisibility());
    }

    @Test
    public void enquiryDialogChecksThePhoneAndReachesTheBackend() {
        startHome();
        home.findViewById(R.id.fab_action).performClick();
        home.findViewById(R.id.fab_enquiry).performClick();
        // Picking an action from the floating menu hides the menu before the dialog is used.
        assertEquals(View.GONE, home.findViewById(R.id.fab_layout).getVisibility());
        ((EditText) latestDialog().findViewById(R.id.edt_name)).setText("Asha Medicos");
        EditText phone = latestDialog().findViewById(R.id.edt_phone);
        phone.setText("12345");
        ((EditText) latestDialog().findViewById(R.id.edt_email)).setText("asha@example.com");
        ((EditText) latestDialog().findViewById(R.id.edt_address)).setText("Nashik");
        latestDialog().findViewById(R.id.btn_submit).performClick();
        // A five-digit phone number is refused in the dialog before anything is sent.
        assertEquals("This is invalid", phone.getError().toString());
        phone.setText("9123456780");
        latestDialog().findViewById(R.id.btn_submit).performClick();
        waitForToast("We'll get in touch with you, Thank you!");
    }

    @Test
    public void floatingActionsStartTheirIntents() {
        startHome();
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        // Registers the messaging app with an https view filter so its chat intent can resolve on
        // the test device.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        int[] actions = {R.id.fab_whatsapp, R.id.fab_call, R.id.fab_pdf};
        // Each action's expected intent, as the action and data address; startsWith lets the
        // message text run on past its first word.
        String[] expected = {Intent.ACTION_VIEW + " https://api.whatsapp.com/send?phone=+915550100000&text=I+want",
                Intent.ACTION_DIAL + " " + Constants.callConnect, Intent.ACTION_VIEW + " " + Constants.pdfUrl};
        for (int i = 0; i < actions.length; i++) {
            // The menu hides after each pick, so it is opened again before every action.
            home.findViewById(R.id.fab_action).performClick();
            home.findViewById(actions[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertTrue(intent.toString(), (intent.getAction() + " " + intent.getDataString()).startsWith(expected[i]));
            assertEquals(View.GONE, home.findViewById(R.id.fab_layout).getVisibility());
        }
    }

    @Test
    public void orderActionSearchesAndFillsTheCart() {
        startHome();
        home.findViewById(R.id.fab_action).performClick();
        home.findViewById(R.id.fab_order).performClick();
        // A guest is refused the order action and no screen opens.
        assertEquals("Please login to place an order!", ShadowToast.getTextOfLatestToast());

        signIn("9876543210", "secret1");
        home.findViewById(R.id.fab_action).performClick();
        home.findViewById(R.id.fab_order).performClick();
        SearchAndOrderActivity order = next(home, SearchAndOrderActivity.class);
        // A search term cleared before its reply arrives must not fill the list once the reply
        // comes.
        typeThenClear(order, "vita");
        assertEquals(0, rows(order, R.id.productsRecyclerView));
        ((EditText) order.findViewById(R.id.edt_search)).setText("vita");
        // Typing the term again gives the one seeded match.
        waitUntil(() -> rows(order, R.id.productsRecyclerView) == 1);
        row(order, R.id.productsRecyclerView, 0).findViewById(R.id.order).performClick();
        ((EditText) latestDialog().findViewById(R.id.quantity)).setText("1");
        latestDialog().findViewById(R.id.confirm).performClick();
        // The button label counts distinct products in the cart, not the quantity: one product at
        // quantity 1 gives "1 product(s)".
        assertEquals("Place order for 1 product(s) in cart", text(order, R.id.place_order));
        order.findViewById(R.id.place_order).performClick();
        // Placing the order opens the cart screen.
        assertEquals("com.app.artiindia.ui.MyCartActivity", shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }
}
