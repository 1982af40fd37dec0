package com.norrerio.snapshot.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrerio.snapshot.push.SaveTokenService;
import com.norrerio.snapshot.utils.PrefsUtils;

/**
 * Launcher: opens the main screen for a logged-in user and the login screen otherwise. A push
 * token not yet sent is fetched and sent on the way.
 */
public class CheckActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PrefsUtils.isGCMRegisterIdSent()) {
            startService(new Intent(this, SaveTokenService.class));
        }
        if (PrefsUtils.isLogged()) {
            MainActivity.start(this);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
