/*
 * Drives the login screen with Robolectric, starting from the launch check activity and talking to
 * the test server that the base class holds. Helpers start LoginActivity from the intent that
 * CheckActivity fires, find the step fragment in the content container and read field errors.
 * registered() completes the email step and waits for the access-code step. mailedCode() reads the
 * code the server wrote to that address's outbox file. Each test then types into fields, clicks
 * buttons and polls preferences, the started intents or the server's records, because server
 * answers arrive asynchronously.
 */
package com.norrerio.snapshot;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.norrerio.snapshot.activities.CheckActivity;
import com.norrerio.snapshot.activities.LoginActivity;
import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.fragments.LoginAccessFragment;
import com.norrerio.snapshot.fragments.LoginFragment;
import com.norrerio.snapshot.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 to 6: the email and access-code steps, resend, and the Facebook and Google logins, each
 * from the app's start against the server replacement.
 */
public class LoginTest extends AppTestBase {

    /**
     * The login activity is built from the intent the check step actually starts, not from a
     * hand-made one, so it sees whatever that intent carries.
     */
    private LoginActivity startLogin() {
        Activity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
    }

    /**
     * The fragment in the content container tells the tests which login step is showing.
     */
    private static Fragment step(LoginActivity login) {
        return login.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Ids are looked up only inside the current step's view, so an id used by both steps, like the
     * sign-in button, resolves to the one on screen.
     */
    private static TextView view(LoginActivity login, int id) {
        return (TextView) step(login).getView().findViewById(id);
    }

    /**
     * Returns null when the field has no error, so a result can be compared directly with a
     * resource string.
     */
    private static String error(TextView field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    /**
     * Submits the address and waits until the access-code fragment replaces the email step, which
     * happens only after the server has answered.
     */
    private LoginActivity registered(String email) {
        LoginActivity login = startLogin();
        view(login, R.id.email).setText(email);
        view(login, R.id.email_sign_in_button).performClick();
        waitFor("the access-code step", () -> step(login) instanceof LoginAccessFragment);
        return login;
    }

    /**
     * The outbox file holds the mailed code as its whole UTF-8 content, with nothing around it.
     */
    private String mailedCode(String email) throws IOException {
        return new String(Files.readAllBytes(server.getOutboxFile(email).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void invalidEmailShowsTheFieldError() {
        LoginActivity login = startLogin();
        TextView email = view(login, R.id.email);
        // Without an @ the address fails a local check, so the error is set at once and is
        // asserted without waiting.
        email.setText("anna.example.com");
        view(login, R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_popup_email), error(email));
        assertTrue(step(login) instanceof LoginFragment);
    }

    @Test
    public void validEmailIsSavedRegisteredAndTheAccessCodeLogsIn() throws IOException {
        LoginActivity login = registered("anna@example.com");
        // The empty default makes this fail if nothing was saved under the key.
        assertEquals("anna@example.com", PrefsUtils.getStringPreference(LoginFragment.EMAIL_KEY, ""));
        assertTrue(view(login, R.id.tv_check_email).getText().toString().contains("anna@example.com"));

        view(login, R.id.et_access_code).setText(mailedCode("anna@example.com"));
        view(login, R.id.email_sign_in_button).performClick();
        // The answer to the code arrives asynchronously, so the test polls the logged-in flag
        // instead of asserting right after the click.
        waitFor("the login", PrefsUtils::isLogged);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A finishing login activity means it does not stay in the back stack behind the main
        // screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void anAcceptedCodeAnsweredAfterARotationIsDropped() throws IOException {
        LoginActivity login = registered("dora@example.com");
        view(login, R.id.et_access_code).setText(mailedCode("dora@example.com"));
        view(login, R.id.email_sign_in_button).performClick();
        // Recreating right after the click means the server's answer reaches an activity instance
        // that no longer exists.
        login.recreate();
        // A non-empty cookie store shows that the server accepted the code and set a session.
        waitFor("the session", () -> !new PersistentCookieStore(login).getCookies().isEmpty());
        // The extra 500 ms of wall-clock time gives a late callback the chance to run, and the
        // flag must still be false afterwards.
        long answered = System.currentTimeMillis() + 500;
        waitFor("the answer", () -> System.currentTimeMillis() > answered);
        assertFalse(PrefsUtils.isLogged());
    }

    @Test
    public void wrongLengthAndRefusedCodesShowTheFieldError() {
        LoginActivity login = registered("bert@example.com");
        TextView code = view(login, R.id.et_access_code);

        // Three characters fail the local length check, so the error appears without any request.
        code.setText("ABC");
        view(login, R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.message_wrong_access_code_validation), error(code));

        // Ten characters pass the length check and reach the server, whose refusal arrives later,
        // hence the wait.
        code.setText("WRONGCODE0");
        view(login, R.id.email_sign_in_button).performClick();
        waitFor("the refusal", () -> login.getString(R.string.message_wrong_access_code).equals(error(code)));
        assertFalse(PrefsUtils.isLogged());
    }

    @Test
    public void resendMailsANewCodeAndDifferentEmailFlipsBack() throws IOException {
        LoginActivity login = registered("cleo@example.com");
        // Deleting the first mail makes the later read see only the code sent by the resend.
        server.getOutboxFile("cleo@example.com").delete();

        view(login, R.id.resend_access_code).performClick();
        waitFor("the resend toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.message_resend_access_code, "cleo@example.com"), ShadowToast.getTextOfLatestToast());
        // A resent code is again ten characters long.
        assertEquals(10, mailedCode("cleo@example.com").length());

        view(login, R.id.email_choose_different).performClick();
        waitFor("the email step", () -> step(login) instanceof LoginFragment);
    }

    @Test
    public void facebookTokenFromTheSignInScreenLogsIn() {
        LoginActivity login = startLogin();
        ShadowActivity shadow = shadowOf(login);

        view(login, R.id.facebook_sign_in_button).performClick();
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        // A cancelled result without data must not log anyone in. Idling the main looper runs any
        // pending work before the check.
        shadow.receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(PrefsUtils.isLogged());

        view(login, R.id.facebook_sign_in_button).performClick();
        signIn = shadow.getNextStartedActivityForResult().intent;
        // The token travels under the "access_token" extra of a successful result.
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        waitFor("the Facebook login", PrefsUtils::isLogged);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleTokenFromTheSignInScreenLogsInWithTheDeviceToken() {
        // A push registration id is stored before login, so the Google login has a device token to
        // send.
        PrefsUtils.saveGCMRegisterId("device-1");
        LoginActivity login = startLogin();
        ShadowActivity shadow = shadowOf(login);

        view(login, R.id.google_sign_in_button).performClick();
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        // A successful result without an "id_token" extra must neither log in nor reach the
        // server.
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(PrefsUtils.isLogged());
        assertNull(server.getDeviceToken("Google:g-token"));

        view(login, R.id.google_sign_in_button).performClick();
        signIn = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id_token", "g-token"));
        waitFor("the Google login", PrefsUtils::isLogged);
        // The server keys the device token by the provider prefix joined to the sign-in token.
        assertEquals("device-1", server.getDeviceToken("Google:g-token"));
    }
}
