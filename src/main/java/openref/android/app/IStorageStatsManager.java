package openref.android.app;

import android.os.IInterface;

import openref.RefClass;
import openref.RefStaticMethod;

/**
 * Mirror of android.app.usage.IStorageStatsManager (the "storagestats" service).
 */
public class IStorageStatsManager {
    public static class Stub {
        public static Class<?> TYPE = RefClass.load(Stub.class, "android.app.usage.IStorageStatsManager$Stub");
        public static RefStaticMethod<IInterface> asInterface;
    }
}
