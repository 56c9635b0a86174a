/*
 * Checks that accounts added through the account service, reached by binder via ServiceFetcher,
 * are kept per user id and survive a restart of the engine server. The restart is made by setting
 * up ServiceProvider again under the host's service authority and clearing ServiceFetcher. The
 * next service() call then fetches a binder from the newly published services instead of a cached
 * one.
 */
package com.garritix.main.li.server.robservice.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;

import com.garritix.main.li.client.env.EnvConstants;
import com.garritix.main.li.client.system.ServiceFetcher;
import com.garritix.main.li.server.ServiceProvider;
import com.garritix.main.location.interfaces.LocalAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The clones' accounts through the service's binder as a clone reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private LocalAccountManager service() {
        // Fetches anew on every call, so after ServiceFetcher.clear() it picks up the binder from
        // the restarted provider.
        return LocalAccountManager.Stub.asInterface(ServiceFetcher.getService(AccountManagerService.SERVICE));
    }

    @Test
    public void anAccountAddedForAUserIsListedForItAloneAndSurvivesANewServiceInstance() throws Exception {
        Account account = new Account("alice@example.com", "com.example.mail");

        // The first argument is the user id. The password is stored with the account, and the
        // extras are null.
        assertTrue(service().addAccountExplicitly(0, account, "secret", null));

        assertArrayEquals(new Account[]{account}, service().getAccountsByType(0, "com.example.mail"));
        // User 1 sees none of user 0's accounts of the same type.
        assertEquals(0, service().getAccountsByType(1, "com.example.mail").length);

        // the engine server starts anew: its provider is created again and publishes new services
        Robolectric.setupContentProvider(ServiceProvider.class, app.getPackageName() + EnvConstants.SERVICE_AUTHORITY_SUFFIX);
        ServiceFetcher.clear();

        assertArrayEquals(new Account[]{account}, service().getAccountsByType(0, "com.example.mail"));
        // The password also survives the restart together with the account.
        assertEquals("secret", service().getPassword(0, account, "com.example.mail"));
    }
}
