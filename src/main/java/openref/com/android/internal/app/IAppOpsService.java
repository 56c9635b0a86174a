package openref.com.android.internal.app;

import android.os.IInterface;

import openref.RefClass;
import openref.RefStaticMethod;

/**
 * Mirror of com.android.internal.app.IAppOpsService (the "appops" service).
 */
public class IAppOpsService {
    public static class Stub {
        public static Class<?> TYPE = RefClass.load(Stub.class, "com.android.internal.app.IAppOpsService$Stub");
        public static RefStaticMethod<IInterface> asInterface;
    }
}
