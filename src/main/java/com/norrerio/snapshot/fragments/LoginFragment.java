/*
 * Runs a login screen with three ways in: an email field with its sign-in button, a Facebook login
 * button and a Google sign-in button. The email path checks the address, saves it under EMAIL_KEY
 * and sends a RegisterRequest. When that request succeeds, the hosting LoginActivity flips its
 * fragment. Both social paths end in a LoginSocialRequest that carries a provider token and name.
 * Its success opens MainActivity, finishes the host and marks the user logged in. Activity results
 * drive both social flows: Google's arrives under RC_GOOGLE_SIGN_IN, and every result is also
 * handed to the Facebook callback manager.
 */
package com.norrerio.snapshot.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.norrerio.snapshot.R;
import com.norrerio.snapshot.activities.LoginActivity;
import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.request.LoginSocialRequest;
import com.norrerio.snapshot.request.RegisterRequest;
import com.norrerio.snapshot.utils.AccountsUtils;
import com.norrerio.snapshot.utils.KeyboardUtils;
import com.norrerio.snapshot.utils.PrefsUtils;
import com.norrerio.snapshot.utils.ValidationUtils;
import com.norrerio.snapshot.utils.ViewUtils;

public class LoginFragment extends Fragment {

    /**
     * Preference key under which onSignInClick stores the address once it passes validation,
     * before the registration request goes out.
     */
    public static final String EMAIL_KEY = "email-key";
    /**
     * Request code that ties the Google sign-in activity started in googleSignIn to its result in
     * onActivityResult.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    private AutoCompleteTextView mEmailView;
    private Button mSignInButton;
    LoginButton loginButtonFacebook;
    /**
     * Created in onCreateView before the Facebook button registers with it; it only sees Facebook
     * results because onActivityResult forwards each result to it.
     */
    CallbackManager callbackManager;
    SignInButton signInButtonGoogle;
    GoogleApiClient googleApiClient;

    View loginLayout;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_layout, container, false);
        callbackManager = CallbackManager.Factory.create();

        // Asks Google sign-in for the email and an ID token; that token is what
        // handleGoogleSignInResult sends on, and the same options give the scopes set on the
        // Google button.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();
        // enableAutoManage needs the host to be a FragmentActivity, so the cast throws
        // ClassCastException under any other host; connection failures are only logged.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage((FragmentActivity) getActivity(), new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.w("LoginFragment", "Google API client connection failed");
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        loginLayout = view.findViewById(R.id.login_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.login_progress);
        // Hidden until a request runs; each request receives this bar and loginLayout through
        // executeWithProgressBar.
        progressBar.setVisibility(View.GONE);

        signInButtonGoogle = (SignInButton) view.findViewById(R.id.google_sign_in_button);
        signInButtonGoogle.setSize(SignInButton.SIZE_WIDE);
        signInButtonGoogle.setScopes(gso.getScopeArray());
        signInButtonGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleSignIn();
            }
        });

        mEmailView = (AutoCompleteTextView) view.findViewById(R.id.email);
        mEmailView.setText(AccountsUtils.getEmail(getActivity()));
        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The IME_NULL action submits the same way as the button; other actions return
                // false so the field handles them itself.
                if (id == EditorInfo.IME_NULL) {
                    onSignInClick();
                    return true;
                }
                return false;
            }
        });

        mSignInButton = (Button) view.findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignInClick();
            }
        });

        loginButtonFacebook = (LoginButton) view.findViewById(R.id.facebook_sign_in_button);
        // Binding the button to this fragment makes the Facebook login result come back to this
        // fragment's onActivityResult.
        loginButtonFacebook.setFragment(this);
        loginButtonFacebook.setReadPermissions("email");
        loginButtonFacebook.registerCallback(callbackManager, new FacebookLoginCallback());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is parsed here; every result, Google's included, is still
        // forwarded to the Facebook callback manager below.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(googleSignInResult);
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void performLoginViaFacebookRequest(String token) {
        new LoginSocialRequest(getActivity(), token, "Facebook", new SocialRequestCallback()).executeWithProgressBar(progressBar, loginLayout, false);
    }

    private void performLoginViaGoogleRequest(String token) {
        new LoginSocialRequest(getActivity(), token, "Google", new SocialRequestCallback()).executeWithProgressBar(progressBar, loginLayout, false);
    }

    /**
     * An address that fails validation only sets an error on the field and sends nothing; a valid
     * one closes the keyboard, is saved under EMAIL_KEY, then goes out in a RegisterRequest.
     */
    private void onSignInClick() {
        String email = mEmailView.getText().toString();
        if (!ValidationUtils.isEmailValid(email)) {
            ViewUtils.setEditTextError(mEmailView, getResources().getString(R.string.error_popup_email));
        } else {
            KeyboardUtils.closeKeyboard(getActivity());
            PrefsUtils.setStringPreference(EMAIL_KEY, email);
            new RegisterRequest(getActivity(), email, new RegisterRequestCallback()).executeWithProgressBar(progressBar, loginLayout, false);
        }
    }

    private void googleSignIn() {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(intent, RC_GOOGLE_SIGN_IN);
    }

    /**
     * A null result, a failed sign-in or a missing account ends here with no request and no
     * message.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            if (account != null) {
                performLoginViaGoogleRequest(account.getIdToken());
            }
        }
    }

    /**
     * Shared by both providers. getActivity returns null once the fragment is detached, and then
     * nothing happens; otherwise MainActivity starts, the host finishes and only then is the
     * logged-in flag set.
     */
    private class SocialRequestCallback implements LoginSocialRequest.Callback {
        @Override
        public void onLoggedViaSocial(String provider) {
            Activity activity = getActivity();
            if (activity != null) {
                MainActivity.start(activity);
                activity.finish();
                PrefsUtils.setLogged();
            }
        }

        @Override
        public void onErrorLoggedViaSocial(String provider) {
        }
    }

    private class RegisterRequestCallback implements RegisterRequest.Callback {
        @Override
        public void onRegistered() {
            // The cast means the email path needs LoginActivity as host; a null host after
            // detaching skips the flip.
            LoginActivity activity = (LoginActivity) getActivity();
            if (activity != null) {
                activity.flipFragment();
            }
        }
    }

    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            performLoginViaFacebookRequest(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            // Errors show a short toast, while a cancelled login changes nothing.
            Toast.makeText(getActivity(), "Error signing into Facebook", Toast.LENGTH_SHORT).show();
        }
    }
}
