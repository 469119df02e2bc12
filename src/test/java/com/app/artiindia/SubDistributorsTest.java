/*
 * Checks how a distributor manages sub-distributors: the list, creating one through a dialog form,
 * refusing a user name that is taken, signing in as the new account, and deleting one for good.
 * openSubDistributors waits until either the no-data text or a row shows, so callers can count
 * rows straight away.
 */
package com.app.artiindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.app.artiindia.ui.ViewMySubDistributorsActivity;
import com.app.artiindia.utils.MySharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SubDistributorsTest extends AppTest {
    ViewMySubDistributorsActivity openSubDistributors() {
        clickDrawer("My Sub-Distributors");
        ViewMySubDistributorsActivity screen = next(home, ViewMySubDistributorsActivity.class);
        waitUntil(() -> screen.findViewById(R.id.no_data).getVisibility() == View.VISIBLE
                || rows(screen, R.id.subDistributorsRecyclerView) > 0);
        return screen;
    }

    @Test
    public void createdSubDistributorIsListedAndSignsIn() {
        signIn("9876543210", "secret1");
        ViewMySubDistributorsActivity screen = openSubDistributors();
        assertEquals(1, rows(screen, R.id.subDistributorsRecyclerView));
        View first = row(screen, R.id.subDistributorsRecyclerView, 0);
        assertEquals("City Medicals", text(first, R.id.name_loc));
        assertEquals("Username: citymed", text(first, R.id.username));

        screen.findViewById(R.id.btn_create).performClick();
        String[] values = {"Lake Pharmacy", "Nagpur", "lakeph", "lake42"};
        int[] fields = {R.id.edt_name, R.id.edt_location, R.id.edt_user_name, R.id.edt_password};
        // Submits once per field, each time with only the earlier fields filled. This checks each
        // field's "This is required" error in form order before the field gets its value.
        for (int i = 0; i < fields.length; i++) {
            latestDialog().findViewById(R.id.btn_submit).performClick();
            assertEquals("This is required", ((EditText) latestDialog().findViewById(fields[i])).getError().toString());
            ((EditText) latestDialog().findViewById(fields[i])).setText(values[i]);
        }
        latestDialog().findViewById(R.id.btn_submit).performClick();
        waitForToast("Sub-distributor created!");
        waitUntil(() -> rows(screen, R.id.subDistributorsRecyclerView) == 2);

        // A second form with the same values, reusing the user name lakeph, must fail with the
        // toast asking for another user name.
        screen.findViewById(R.id.btn_create).performClick();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) latestDialog().findViewById(fields[i])).setText(values[i]);
        }
        latestDialog().findViewById(R.id.btn_submit).performClick();
        waitForToast("Could not create the sub-distributor, please try another user name!");

        logout();
        signIn("lakeph", "lake42");
        // The new sub-distributor signs in with its own credentials and stores its parent
        // distributor's id, "1".
        assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", MySharedPreferences.getDistributorId());
    }

    @Test
    public void deletedSubDistributorIsGoneForGood() {
        signIn("9876543210", "secret1");
        ViewMySubDistributorsActivity screen = openSubDistributors();
        row(screen, R.id.subDistributorsRecyclerView, 0).findViewById(R.id.delete).performClick();
        waitForToast("Sub-distributor deleted!");
        assertEquals(0, rows(screen, R.id.subDistributorsRecyclerView));
        assertEquals("No Sub-Distributors to show", text(screen, R.id.no_data));

        ViewMySubDistributorsActivity again = openSubDistributors();
        assertEquals(0, rows(again, R.id.subDistributorsRecyclerView));
        logout();
        signIn("citymed", "sub123");
        assertFalse(MySharedPreferences.getIsLoggedIn());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid login credentials"));
    }
}
