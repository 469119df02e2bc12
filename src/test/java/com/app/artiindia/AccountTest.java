/*
 * Tests sign-in, sign-up, password change and logout end to end. Each test drives the real screens
 * through AppTest's helpers against the seeded backend. Results are checked through toasts, saved
 * preferences and the number of drawer entries. Distributor and sub-distributor logins differ in
 * login type, drawer size and failure message. A guest drawer has one entry.
 */
package com.app.artiindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.artiindia.ui.ChangePasswordActivity;
import com.app.artiindia.ui.SearchProductsActivity;
import com.app.artiindia.ui.SignInSignUpActivity;
import com.app.artiindia.utils.MySharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    /**
     * The drawer's entry count stands for the signed-in role: the tests expect 7 for a
     * distributor, 4 for a sub-distributor and 1 for a guest.
     */
    int drawerEntries() {
        return ((ListView) home.findViewById(R.id.list_drawer)).getAdapter().getCount();
    }

    @Test
    public void distributorSignsInWithMobile() {
        SignInSignUpActivity signIn = signIn("9876543210", "secret1");
        assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn.isFinishing());
        // "D" is the login type saved for a distributor account.
        assertEquals("D", MySharedPreferences.getLoginType());
        assertEquals(7, drawerEntries());
        // Throws if the distributor-only entry is missing, so this checks the drawer contents and
        // not just its size.
        clickDrawer("Sub-Distributor Orders");
    }

    @Test
    public void subDistributorSignsInWithUserName() {
        signIn("citymed", "sub123");
        assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
        assertEquals("S", MySharedPreferences.getLoginType());
        // A sub-distributor also saves the id of the distributor it belongs to.
        assertEquals("1", MySharedPreferences.getDistributorId());
        assertEquals(4, drawerEntries());
        // Read under the backend's lock because the backend writes its log while serving; the
        // password must reach the backend without being recorded in that log.
        synchronized (backend) {
            assertFalse(backend.accessLog.toString(), backend.accessLog.toString().contains("sub123"));
        }
    }

    @Test
    public void wrongCredentialsAreRefused() {
        SignInSignUpActivity signIn = signIn("9876543210", "wrong");
        assertEquals("Invalid login credentials, please try again or contact admin!", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        // The same wrong password gives a different refusal for a user-name login than for a
        // mobile login.
        signIn("citymed", "wrong");
        assertEquals("Invalid login credentials, please contact your distributor!", ShadowToast.getTextOfLatestToast());
        assertFalse(MySharedPreferences.getIsLoggedIn());
        assertEquals(1, drawerEntries());
    }

    @Test
    public void signUpSendsARequestAfterFieldChecks() {
        startHome();
        clickDrawer("Login");
        SignInSignUpActivity signUp = next(home, SignInSignUpActivity.class);
        signUp.findViewById(R.id.text_signup).performClick();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.sign_up_card).getVisibility());
        ((EditText) signUp.findViewById(R.id.edt_name)).setText("Asha Medicos");
        ((EditText) signUp.findViewById(R.id.edt_phone)).setText("9123456780");
        EditText email = signUp.findViewById(R.id.edt_email);
        email.setText("asha@");
        ((EditText) signUp.findViewById(R.id.edt_address)).setText("Nashik");
        signUp.findViewById(R.id.btn_signup).performClick();
        // The malformed address is refused on the screen, before any request is sent.
        assertEquals("This is invalid", email.getError().toString());
        email.setText("asha@example.com");
        signUp.findViewById(R.id.btn_signup).performClick();
        waitForToast("Please wait for admin to verify the details, Thank you!");
        // After a successful sign-up the screen switches back to the sign-in card.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.sign_in_card).getVisibility());
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        signIn("9876543210", "secret1");
        clickDrawer("Change Password");
        ChangePasswordActivity change = next(home, ChangePasswordActivity.class);
        EditText confirm = change.findViewById(R.id.edt_confirm_new_password);
        ((EditText) change.findViewById(R.id.edt__old_password)).setText("not it");
        ((EditText) change.findViewById(R.id.edt_new_password)).setText("fresh2");
        confirm.setText("fresh3");
        change.findViewById(R.id.btn_change_password).performClick();
        // A mismatched confirmation is caught locally and set as a field error at once, with no
        // wait.
        assertEquals("Both Passwords Should be Same", confirm.getError().toString());
        confirm.setText("fresh2");
        change.findViewById(R.id.btn_change_password).performClick();
        // A wrong old password passes the local checks and is refused by the backend, using the
        // sign-in failure message.
        waitForToast("Invalid login credentials, please try again or contact admin!");
        ((EditText) change.findViewById(R.id.edt__old_password)).setText("secret1");
        change.findViewById(R.id.btn_change_password).performClick();
        waitForToast("Password Changed Successfully!");

        logout();
        signIn("9876543210", "secret1");
        // After the change, the old password no longer signs in.
        assertFalse(MySharedPreferences.getIsLoggedIn());
        signIn("9876543210", "fresh2");
        assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsEverythingAndBackAsksBeforeExit() {
        signIn("9876543210", "secret1");
        logout();
        assertEquals("Logged out successfully!", ShadowToast.getTextOfLatestToast());
        assertFalse(MySharedPreferences.getIsLoggedIn());
        // Logout clears the saved cart as well as the login flag.
        assertEquals(null, MySharedPreferences.getCartList());
        assertEquals(1, drawerEntries());
        home.findViewById(R.id.search).performClick();
        SearchProductsActivity search = next(home, SearchProductsActivity.class);
        ((EditText) search.findViewById(R.id.edt_search)).setText("acme");
        // A guest can still search; the seed returns two matches for this term.
        waitUntil(() -> rows(search, R.id.productsRecyclerView) == 2);
        // Laying out the first row checks that a guest's search result binds without error.
        row(search, R.id.productsRecyclerView, 0);

        // Back on the home screen asks for confirmation, and the positive button closes the
        // activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Do you want to exit?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
