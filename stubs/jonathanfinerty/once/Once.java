/*
 * Stands in for the library jonathanfinerty Once (not served), with the members the code calls: a tag is
 * done once markDone has been called for it, kept in the SharedPreferences file "once".
 */
package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;

public class Once {
    private static SharedPreferences prefs;

    public static void initialise(Context context) {
        prefs = context.getSharedPreferences("once", Context.MODE_PRIVATE);
    }

    public static boolean beenDone(String tag) {
        return prefs.contains(tag);
    }

    /** Keeps the time it was done. */
    public static void markDone(String tag) {
        prefs.edit().putLong(tag, System.currentTimeMillis()).apply();
    }
}
