/*
 * Checks under Robolectric that CheckActivity routes by the PrefsUtils login flag: unset, it
 * starts LoginActivity and finishes itself; set, it starts MainActivity. The logged-out case then
 * builds LoginActivity from that started intent and expects a LoginFragment as the content
 * fragment, showing an email field.
 */
package com.norrerio.snapshot;

import android.app.Activity;
import android.content.Intent;

import com.norrerio.snapshot.activities.CheckActivity;
import com.norrerio.snapshot.activities.LoginActivity;
import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.fragments.LoginFragment;
import com.norrerio.snapshot.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the app's start routes by the login flag.
 */
public class StartTest extends AppTestBase {

    @Test
    public void loggedOutStartShowsTheEmailStep() {
        Activity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CheckActivity only routes, so it must finish after starting the login screen.
        assertTrue(check.isFinishing());

        // Built from the very intent CheckActivity started, so any extras it set reach
        // LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.getFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
        assertNotNull(login.findViewById(R.id.email));
    }

    @Test
    public void loggedInStartOpensTheMainScreen() {
        // Set before the activity is built, since the route is chosen during setup.
        PrefsUtils.setLogged();
        Activity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }
}
