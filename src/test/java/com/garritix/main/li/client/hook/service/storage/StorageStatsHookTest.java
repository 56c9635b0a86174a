/*
 * Checks that when a clone asks the storage-stats service for another package's stats, the call
 * reaches the system naming the host's package instead. setUp registers a proxy
 * IStorageStatsManager that records each method name with its second argument and returns null. It
 * then installs and launches the clone, so the clone's hook wraps that recorder.
 */
package com.garritix.main.li.client.hook.service.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.usage.IStorageStatsManager;
import android.os.ServiceManager;

import com.robot.ui.inf.DeviceApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A clone's storage-stats query, through the "storagestats" service of its process once the
 * engine has installed StorageStatsHook at the clone's start. The system's service is a
 * recording stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageStatsHookTest {
    private final List<String> queried = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowServiceManager.addBinderService("storagestats", IStorageStatsManager.class, (IStorageStatsManager) Proxy.newProxyInstance(
                IStorageStatsManager.class.getClassLoader(), new Class<?>[]{IStorageStatsManager.class}, (p, method, args) -> {
                    // For queryStatsForPackage the second argument is the package whose stats are
                    // asked for. Recording it shows what the hook sends in place of the clone's
                    // choice.
                    queried.add(method.getName() + " " + args[1]);
                    return null;
                }));
        DeviceApps.cloneApks(0, DeviceApps.install("com.example.chat", "Chat"));
        DeviceApps.launch("com.example.chat");
    }

    @Test
    public void anotherPackagesStatsAreAskedAsTheHostWithoutUsageAccess() throws Exception {
        // The clone asks for com.example.maps, giving itself as the calling package.
        IStorageStatsManager.Stub.asInterface(ServiceManager.getService("storagestats"))
                .queryStatsForPackage(null, "com.example.maps", 0, "com.example.chat");

        // One call, naming the host package rather than the other app. The host may read its own
        // stats without the usage-access permission.
        assertEquals(List.of("queryStatsForPackage " + app.getPackageName()), queried);
    }
}
