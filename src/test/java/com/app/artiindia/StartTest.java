/*
 * Checks what a user meets before signing in: a guest's drawer, the home screen without a network,
 * and the sign-in form's checks on the user id.
 */
package com.app.artiindia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.app.artiindia.ui.HomeActivity;
import com.app.artiindia.ui.SignInSignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
    @Test
    public void guestDrawerHoldsOnlyLoginWhichOpensSignIn() {
        startHome();
        ListView drawer = home.findViewById(R.id.list_drawer);
        assertEquals(1, drawer.getAdapter().getCount());
        clickDrawer("Login");
        next(home, SignInSignUpActivity.class);
    }

    @Test
    public void offlineHomeAsksForConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the connection toast must show as soon as
        // HomeActivity is set up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The password is filled so that only the user id can fail. An empty id gives "This is
     * required", and the five-digit "98765" gives "This is invalid".
     */
    @Test
    public void signInFormChecksUserId() {
        SignInSignUpActivity signIn = Robolectric.buildActivity(SignInSignUpActivity.class).setup().get();
        EditText userId = signIn.findViewById(R.id.edt_userid);
        ((EditText) signIn.findViewById(R.id.edt_password)).setText("secret1");
        signIn.findViewById(R.id.btn_signin).performClick();
        assertEquals("This is required", userId.getError().toString());
        userId.setText("98765");
        signIn.findViewById(R.id.btn_signin).performClick();
        assertEquals("This is invalid", userId.getError().toString());
    }
}
