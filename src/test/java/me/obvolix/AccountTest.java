/*
 * Drives the account screens through the Phone from OnPhone and then checks three things: what the
 * screen shows, what phone.server recorded, and what AccountManager stored. Tests that need a
 * signed-in user start through phone.signIn or the signedIn helper. The others launch from the
 * intro screen and fill the forms step by step.
 */
package me.obvolix;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import me.obvolix.api.ApiService;
import me.obvolix.manager.AccountManager;
import me.obvolix.model.Account;
import me.obvolix.ui.help.HelpActivity;
import me.obvolix.ui.intro.IntroActivity;
import me.obvolix.ui.settings.SettingsActivity;
import me.obvolix.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing up and in, a forgotten password, logging out and a new password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends OnPhone {

    @Test
    public void signUp() {
        // The first send gets every field wrong at once: a malformed address, passwords that
        // differ, a phone that is not a number and terms left unticked, so all four errors must
        // show.
        phone.launch();
        phone.click(R.id.sign_up_button);
        phone.type(R.id.sign_up_email, "not an e-mail");
        phone.type(R.id.sign_up_password, "secret");
        phone.type(R.id.sign_up_re_password, "secret2");
        phone.type(R.id.sign_up_phone_number, "call me");
        phone.click(R.id.sign_up_send);
        for (int error : new int[]{R.id.sign_up_email_error, R.id.sign_up_password_error,
                R.id.sign_up_terms_error, R.id.sign_up_phone_number_error}) {
            assertTrue(phone.view(error).isShown());
        }
        // A field with an error is also marked activated.
        assertTrue(phone.view(R.id.sign_up_email).isActivated());

        phone.type(R.id.sign_up_email, "new@example.com");
        phone.type(R.id.sign_up_re_password, "secret");
        phone.type(R.id.sign_up_phone_number, "+390123456789");
        phone.click(R.id.sign_up_terms_check);
        // Each error is corrected, and the terms are ticked, before the form is sent again.
        phone.click(R.id.sign_up_send);
        phone.await(() -> phone.shows(R.string.sign_up_wait_for_confirmation));
        // A successful sign-up moves the intro from the sign-up form to the sign-in form, and the
        // server keeps the new user unconfirmed.
        assertTrue(phone.view(R.id.sign_in).isShown());
        assertFalse(phone.view(R.id.sign_up).isShown());
        assertFalse(phone.server.getUser("new@example.com").confirmed);

        // A second sign-up, sent straight after the first, must end in the sign-up error.
        phone.click(R.id.sign_up_button);
        phone.click(R.id.sign_up_send);
        phone.await(() -> phone.shows(R.string.sign_up_error));
    }

    @Test
    public void signIn() {
        // The user is registered through the API rather than the screens, and the test waits until
        // the server holds it, still unconfirmed.
        new ApiService().register("new@example.com", "secret", "+390123456789");
        phone.await(() -> phone.server.getUser("new@example.com") != null);
        phone.launch();
        phone.click(R.id.sign_in_button);

        // The port is kept so the restarted server comes back where the app already sends its
        // requests.
        int port = phone.server.getPort();
        phone.server.stop();
        signIn(EMAIL, PASSWORD);
        // With the server down, sign-in shows the general error and marks the password field.
        phone.await(() -> phone.shows(R.string.sign_in_error_general));
        assertTrue(phone.view(R.id.sign_in_password_error).isShown());
        restart(port);

        // Each row holds an e-mail, a password and the expected message: wrong password, blocked
        // user, and user not yet approved.
        String[][] refused = {
                {EMAIL, "wrong", phone.app.getString(R.string.sign_in_error_password_incorrect)},
                {"blocked@example.com", "blocked1", phone.app.getString(R.string.sign_in_error_user_blocked)},
                {"new@example.com", "secret", phone.app.getString(R.string.sign_in_error_user_not_approved)}};
        for (String[] attempt : refused) {
            signIn(attempt[0], attempt[1]);
            phone.await(() -> phone.shows(attempt[2]));
            // A refused sign-in never leaves the intro screen.
            assertTrue(phone.front() instanceof IntroActivity);
        }

        signIn(EMAIL, PASSWORD);
        phone.await(() -> phone.front() instanceof MainActivity);
        // The stored account must carry the signed-in e-mail and a token the server still accepts.
        Account account = new AccountManager(Utils.getActivationPreferencesManager(phone.app)).getAccount();
        assertEquals(EMAIL, account.getEmail());
        assertTrue(phone.server.isSignedIn(account.getToken()));
        // The rented-lock request shows that the main screen has started its own calls, and its
        // content must sit inside a drawer.
        phone.await(() -> phone.server.getLog().contains("GET lock/rented"));
        ViewGroup content = phone.front().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof DrawerLayout);
    }

    @Test
    public void aSlowAnswerStillSignsIn() {
        // Every server answer arrives 1.5 seconds late; sign-in must still get through to the main
        // screen's rented-lock request.
        phone.server.answerAfter(1500);
        phone.signIn(EMAIL, PASSWORD);
        phone.await(() -> phone.server.getLog().contains("GET lock/rented"));
    }

    @Test
    public void forgotPassword() {
        phone.launch();
        phone.click(R.id.sign_in_button);
        phone.type(R.id.sign_in_email, "not an e-mail");
        phone.click(R.id.sign_in_forgot);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView email = dialog.findViewById(R.id.et_forgot_password_email);
        TextView error = dialog.findViewById(R.id.tv_forgot_password_email_error);
        // An invalid address typed on the sign-in form is carried over into the dialog.
        assertEquals("not an e-mail", email.getText().toString());

        phone.click(dialog.findViewById(R.id.btn_send));
        assertTrue(error.isShown());
        assertEquals(phone.app.getString(R.string.sign_up_error_email_not_valid), error.getText().toString());
        // A bad address is caught on the phone, so no reset request reaches the server.
        assertFalse(phone.server.getLog().contains("POST user/forgotpassword"));

        email.setText("nobody@example.com");
        // Editing the address hides the old error at once.
        assertFalse(error.isShown());
        phone.click(dialog.findViewById(R.id.btn_send));
        phone.await(error::isShown);
        // For an unknown address, the server's own message is shown word for word.
        assertEquals("No account with this e-mail", error.getText().toString());

        email.setText(EMAIL);
        phone.click(dialog.findViewById(R.id.btn_send));
        phone.await(() -> !dialog.isShowing());
        assertTrue(phone.shows(R.string.forgot_password_send_successfully));
        // Success closes the dialog and shows the confirmation, and the server's first recorded
        // reset is for this account.
        assertEquals(EMAIL, phone.server.getPasswordResets().get(0));
    }

    @Test
    public void logOut() {
        String token = signedIn();
        // Here row 4 opens help and row 3 opens settings; both activities are kept so the test can
        // check that logging out closed them.
        phone.drawerRow(4);
        Activity help = phone.front();
        assertTrue(help instanceof HelpActivity);
        phone.drawerRow(3);
        Activity settings = phone.front();
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(phone.shows(R.string.logout_description, EMAIL));

        // Logging out must return to the intro, end the token on the server, clear the stored
        // account and destroy every screen left open.
        phone.click(R.id.btn_logout);
        phone.await(() -> phone.front() instanceof IntroActivity);
        assertFalse(phone.server.isSignedIn(token));
        assertNull(new AccountManager(Utils.getActivationPreferencesManager(phone.app)).getAccount());
        assertTrue(help.isDestroyed());
        assertTrue(settings.isDestroyed());
    }

    @Test
    public void changePassword() {
        signedIn();
        phone.drawerRow(3);
        phone.click(R.id.btn_change_password);
        // An empty form shows all three missing-field messages.
        assertTrue(phone.shows(R.string.change_password_no_old_password));
        assertTrue(phone.shows(R.string.change_password_no_new_password));
        assertTrue(phone.shows(R.string.change_password_no_retype_password));

        phone.type(R.id.et_old_password, "wrong");
        phone.type(R.id.et_new_password, "new-secret");
        phone.type(R.id.et_retype_password, "new-secrets");
        phone.click(R.id.btn_change_password);
        // A mismatch replaces the earlier messages; the old password, now filled in, no longer
        // shows as missing.
        assertTrue(phone.shows(R.string.change_password_do_not_match));
        assertFalse(phone.shows(R.string.change_password_no_old_password));

        phone.type(R.id.et_retype_password, "new-secret");
        phone.click(R.id.btn_change_password);
        // The server refuses a wrong current password with its own message and leaves the stored
        // password unchanged.
        phone.await(() -> phone.shows("The current password is wrong"));
        assertEquals(PASSWORD, phone.server.getUser(EMAIL).password);

        phone.type(R.id.et_old_password, PASSWORD);
        phone.click(R.id.btn_change_password);
        // With the right password, the server stores the new one and the app signs out, which
        // clears the stored account.
        phone.await(() -> phone.front() instanceof IntroActivity);
        assertEquals("new-secret", phone.server.getUser(EMAIL).password);
        assertNull(new AccountManager(Utils.getActivationPreferencesManager(phone.app)).getAccount());
    }

    /**
     * Fills in and sends the sign-in form already on screen; it neither launches the app nor waits
     * for an answer.
     */
    private void signIn(String email, String password) {
        phone.type(R.id.sign_in_email, email);
        phone.type(R.id.sign_in_password, password);
        phone.click(R.id.sign_in_send);
    }

    /** Signs in from a fresh install and returns the token. */
    private String signedIn() {
        phone.signIn(EMAIL, PASSWORD);
        return token();
    }

    private void restart(int port) {
        // IOException is rethrown unchecked, so the tests need not declare it.
        try {
            phone.server.start(port);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
