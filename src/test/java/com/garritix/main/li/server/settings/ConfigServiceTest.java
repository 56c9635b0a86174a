/*
 * Checks that a per-user string written through the storage service's binder can still be read
 * after the service provider is set up again. The value is put for user 0, the provider is
 * registered anew under the package's service authority, and the fetcher is cleared. The read that
 * follows must return the same string.
 */
package com.garritix.main.li.server.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garritix.main.li.client.env.EnvConstants;
import com.garritix.main.li.client.system.ServiceFetcher;
import com.garritix.main.li.server.ServiceProvider;
import com.garritix.main.location.interfaces.RobStorageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's per-user config through the service's binder.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

    private static RobStorageService service() {
        // Each call fetches the binder by its service name and wraps it in the AIDL proxy, so the
        // test keeps no reference of its own.
        return RobStorageService.Stub.asInterface(ServiceFetcher.getService(RobStorageService.SERVICE));
    }

    @Test
    public void aValueSetForAUserIsReadBackAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        service().putString("locale", 0, "zh-CN");
        Robolectric.setupContentProvider(ServiceProvider.class, app.getPackageName() + EnvConstants.SERVICE_AUTHORITY_SUFFIX);
        // The read comes after clear(), so service() asks ServiceFetcher for the binder again
        // after the provider was set up anew.
        ServiceFetcher.clear();

        assertEquals("zh-CN", service().getString("locale", 0));
    }
}
