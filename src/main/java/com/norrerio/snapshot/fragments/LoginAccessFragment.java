/*
 * Runs the second login step, where the user enters the access code sent to the email stored under
 * "email-key". Signing in, from the button or the keyboard, checks the code locally and then sends
 * an AccessRequest. On acceptance it opens the main screen, marks the user logged in and finishes
 * the login activity; on a wrong response it puts an error on the field. Resend sends a
 * RegisterRequest again for the same email. Both requests run through executeWithProgressBar with
 * the same progress bar and layout. Choosing a different email calls flipFragment on the host,
 * which must be a LoginActivity.
 */
package com.norrerio.snapshot.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.activities.LoginActivity;
import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.request.AccessRequest;
import com.norrerio.snapshot.request.RegisterRequest;
import com.norrerio.snapshot.utils.PrefsUtils;
import com.norrerio.snapshot.utils.StrUtils;
import com.norrerio.snapshot.utils.ValidationUtils;
import com.norrerio.snapshot.utils.ViewUtils;

public class LoginAccessFragment extends Fragment {

	// UI references.
	AutoCompleteTextView accessCodeView;
	String email;
	Button signInButton;
	Button resendButton;
	Button chooseDifferentEmailButton;
	View rootView;
	private ProgressBar progressBar;
	private LinearLayout loginAccessLayout;
	TextView tvCheckEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once with an empty default. The same value fills the message, the resend request
		// and the access request.
		email = PrefsUtils.getStringPreference("email-key", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.confirm_layout, container, false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.login_progress);
		loginAccessLayout = (LinearLayout) rootView.findViewById(R.id.login_access_layout);
		tvCheckEmail = (TextView) rootView.findViewById(R.id.tv_check_email);
		tvCheckEmail.setText(StrUtils.getCompoundString(getActivity(), R.string.message_check_email, email));
		accessCodeView = (AutoCompleteTextView) rootView.findViewById(R.id.et_access_code);
		accessCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// IME_NULL is the action id given when Enter is pressed, so Enter signs in like
				// the button does.
				if (id == EditorInfo.IME_NULL) {
					onSignInClick();
					return true;
				}
				return false;
			}
		});

		signInButton = (Button) rootView.findViewById(R.id.email_sign_in_button);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSignInClick();
			}
		});
		resendButton = (Button) rootView.findViewById(R.id.resend_access_code);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new RegisterRequest(getActivity(), email, new RegisterRequest.Callback() {
					@Override
					public void onRegistered() {
						// Dropped, like the access answer, once the fragment is detached.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), StrUtils.getCompoundString(getActivity(),
									R.string.message_resend_access_code, email), Toast.LENGTH_LONG).show();
						}
					}
				}).executeWithProgressBar(progressBar, loginAccessLayout, true);
			}
		});
		chooseDifferentEmailButton = (Button) rootView.findViewById(R.id.email_choose_different);
		chooseDifferentEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((LoginActivity) getActivity()).flipFragment();
			}
		});
		return rootView;
	}

	private void onSignInClick() {
		String accessCode = accessCodeView.getText().toString();
		// Codes that fail local validation are never sent; the field shows an error instead.
		if (ValidationUtils.isAccessCodeValid(accessCode)) {
			performAccessRequest(accessCode);
		}
		else {
			ViewUtils.setEditTextError(accessCodeView, getResources().getString(R.string.message_wrong_access_code_validation));
		}
	}

	private void performAccessRequest(String accessCode) {
		new AccessRequest(getActivity(), accessCode, email, new AccessRequest.Callback() {
			@Override
			public void onAcceptRegistration() {
				// The login activity is finished after the main screen starts, so Back does not
				// return to login. The request can finish after the fragment is detached;
				// getActivity() is then null and the result is dropped.
				Activity activity = getActivity();
				if (activity != null) {
					MainActivity.start(activity);
					PrefsUtils.setLogged();
					activity.finish();
				}
			}

			@Override public void onWrongResponse() {
				// getResources() throws once the fragment is detached, so this check must come
				// before it.
				if (getActivity() != null) {
					ViewUtils.setEditTextError(accessCodeView,
							getResources().getString(R.string.message_wrong_access_code));
				}
			}
		}).executeWithProgressBar(progressBar, loginAccessLayout, false);
	}
}
