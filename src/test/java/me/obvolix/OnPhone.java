/*
 * Gives each test a new Phone before it runs and closes it afterwards, so no screen, lock or
 * server reaches the next test.
 */
package me.obvolix;

import me.obvolix.manager.AccountManager;
import me.obvolix.utils.Utils;

import org.junit.After;
import org.junit.Before;

/** A test that runs the app on a fresh phone, with the confirmed rider of the server's data. */
public abstract class OnPhone {
    /**
     * Sign-in of the rider in the server's data.
     */
    static final String EMAIL = "rider@example.com";
    static final String PASSWORD = "ride2work";

    protected Phone phone;

    @Before
    public void open() throws Exception {
        phone = new Phone();
    }

    @After
    public void close() throws Exception {
        phone.close();
    }

    /** The signed-in rider's token, as the app stored it. */
    protected String token() {
        // Reads the account the app stored at sign-in, so it is only meaningful after signIn.
        return new AccountManager(Utils.getActivationPreferencesManager(phone.app)).getAccount().getToken();
    }
}
