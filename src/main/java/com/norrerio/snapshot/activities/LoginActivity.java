package com.norrerio.snapshot.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norrerio.snapshot.fragments.LoginAccessFragment;
import com.norrerio.snapshot.fragments.LoginFragment;

/**
 * Hosts the two login steps: the email step (LoginFragment) and the access-code step
 * (LoginAccessFragment). flipFragment swaps one for the other.
 */
public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFragment(new LoginFragment());
        }
    }

    public void flipFragment() {
        Fragment current = getFragmentManager().findFragmentById(android.R.id.content);
        showFragment(current instanceof LoginFragment ? new LoginAccessFragment() : new LoginFragment());
    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Opens login as the only screen of a new task, so Back cannot return to the logged-in
     * screens.
     */
    public static void startInNewTask(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
