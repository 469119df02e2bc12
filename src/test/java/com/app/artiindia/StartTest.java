package com.app.artiindia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.app.artiindia.ui.HomeActivity;
import com.app.artiindia.ui.SignInSignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void guestDrawerHoldsOnlyLoginWhichOpensSignIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.list_drawer);
        assertEquals(1, drawer.getAdapter().getCount());
        TextView row = (TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.txt);
        assertEquals("Login", row.getText().toString());
        drawer.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(SignInSignUpActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
