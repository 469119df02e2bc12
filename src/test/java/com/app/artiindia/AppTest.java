package com.app.artiindia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.artiindia.ui.HomeActivity;
import com.app.artiindia.ui.ProductDetailActivity;
import com.app.artiindia.ui.SignInSignUpActivity;
import com.app.artiindia.utils.ApiList;

import backendstub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its manifest does, against the backend stand-in on loopback. The stand-in is
 * started once (ApiList reads backend.url once) and gets its seed back before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static BackendStub backend;
    static NetworkInfo network;
    ActivityController<HomeActivity> homeController;
    HomeActivity home;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendStub(0);
            // Set before the first screen reads ApiList, which reads it only once.
            System.setProperty("backend.url", backend.baseUrl());
        }
        // Reseeded before each test, so a changed password or a marked favourite does not carry
        // over into the next test.
        backend.load(BackendStub.readResource("seed.json"));
    }

    /**
     * Lets requests still in flight (a list laid out to its end asks for the next page) reply
     * before the test ends, so that no reply reaches the next test's screens.
     */
    @After
    public void awaitReplies() {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    HomeActivity startHome() {
        synchronized (backend) {
            homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        }
        home = homeController.get();
        // Home loads the first page of products at once; its reply must not outlive the test.
        waitUntil(() -> rows(home, R.id.productsRecyclerView) > 0
                || home.findViewById(R.id.relative_nodata).getVisibility() == View.VISIBLE);
        return home;
    }

    /**
     * Sets up an activity while the stand-in holds its replies (it serves under its own lock), so
     * that none arrives before the screen is shown, as on a device.
     */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        synchronized (backend) {
            return Robolectric.buildActivity(type, intent).setup().get();
        }
    }

    /** Runs the main looper until the condition holds, while replies arrive from the stand-in. */
    static void waitUntil(BooleanSupplier condition) {
        // Each wait fails after 15 s instead of hanging the run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Replies are posted to the main looper; idling it runs their callbacks on the test
            // thread.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Takes the device off its network, or gives back the one it had. */
    static void online(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connected) {
            // The network is remembered only when going offline; calling online(true) first would
            // set a null network and leave the device offline.
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
    }

    /** Scrolls a list to a position and lays it out there, as the next frame would. */
    static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Exact 480×800 specs give the list a real size, so layout binds the rows around position
        // and can trigger the next page load.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Types a search term and clears it before its reply comes, then lets the reply come. */
    static void typeThenClear(Activity screen, String term) {
        AtomicInteger replies = new AtomicInteger();
        ((ShopApplication) screen.getApplication()).getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().equals(ApiList.getSearchProductsApiUrl())) {
                replies.incrementAndGet();
            }
        });
        EditText field = screen.findViewById(R.id.edt_search);
        field.setText(term);
        // Cleared at once, so the reply comes back for a term that is no longer in the field.
        field.setText("");
        // Counts finished search requests, whether they succeeded or failed.
        waitUntil(() -> replies.get() == 1);
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int rows(Activity activity, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        // A list with no adapter yet, before its first reply, counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row at position of a RecyclerView, laid out. */
    static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Unspecified specs, then a 1000×4000 layout; a position that falls outside that height
        // has no holder, and itemView then throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Starts the activity that from asked for last, checking its class, with the same intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes the next started intent off the queue, so two calls never return the
        // same one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    void clickDrawer(String entry) {
        ListView drawer = home.findViewById(R.id.list_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (entry.equals(text(drawer.getAdapter().getView(i, null, drawer), R.id.txt))) {
                drawer.performItemClick(null, i, i);
                // Runs the work the click posted to the main looper.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + entry);
    }

    /** The message of the alert dialog shown last. */
    static String dialogMessage() {
        return text(latestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    void logout() {
        clickDrawer("Logout");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The drawer counts asserted after sign-in and logout rely on home being paused and
        // resumed.
        homeController.pause().resume();
    }

    /** Adds a quantity of the home list's product at position to the cart, from its detail screen. */
    void addToCart(int position, String quantity) {
        waitUntil(() -> rows(home, R.id.productsRecyclerView) > position);
        row(home, R.id.productsRecyclerView, position).performClick();
        ProductDetailActivity detail = next(home, ProductDetailActivity.class);
        detail.findViewById(R.id.place_order).performClick();
        ((TextView) latestDialog().findViewById(R.id.quantity)).setText(quantity);
        latestDialog().findViewById(R.id.confirm).performClick();
    }

    /** Signs in from the guest drawer's Login entry, and comes back to the home screen. */
    SignInSignUpActivity signIn(String userId, String password) {
        // Home starts only on the first sign-in of a test; later sign-ins, after a logout, reuse
        // it.
        if (home == null) {
            startHome();
        }
        clickDrawer("Login");
        SignInSignUpActivity signIn = next(home, SignInSignUpActivity.class);
        ((TextView) signIn.findViewById(R.id.edt_userid)).setText(userId);
        ((TextView) signIn.findViewById(R.id.edt_password)).setText(password);
        // Cleared so the wait below sees this sign-in's toast, not an earlier one.
        ShadowToast.reset();
        signIn.findViewById(R.id.btn_signin).performClick();
        // Any toast ends the wait, whether it reports success or refusal.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        homeController.pause().resume();
        return signIn;
    }
}
