package openref.android.os;

import android.os.IBinder;

import java.util.Map;

import openref.RefClass;
import openref.RefStaticMethod;
import openref.RefStaticObject;

/**
 * Mirror of android.os.ServiceManager: the system services by name, and the process's cache of
 * their binders.
 */
public class ServiceManager {
    public static Class<?> TYPE = RefClass.load(ServiceManager.class, "android.os.ServiceManager");
    public static RefStaticMethod<IBinder> getService;
    public static RefStaticObject<Map<String, IBinder>> sCache;
}
