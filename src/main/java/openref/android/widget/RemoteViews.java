package openref.android.widget;

import android.app.PendingIntent;

import java.util.List;

import openref.RefClass;
import openref.RefObject;

/**
 * Mirror of android.widget.RemoteViews: its actions and the click actions that carry a
 * PendingIntent. A nested class missing on this Android version has a null Class (Android 15 has
 * SetOnClickResponse and RemoteResponse; SetOnClickPendingIntent and its JellyBean17 form are
 * older).
 */
public class RemoteViews {
    public static Class<?> TYPE = RefClass.load(RemoteViews.class, "android.widget.RemoteViews");
    public static RefObject<List<Object>> mActions;

    public static class SetOnClickPendingIntent {
        public static java.lang.Class<?> Class = RefClass.load(SetOnClickPendingIntent.class, "android.widget.RemoteViews$SetOnClickPendingIntent");
        public static RefObject<PendingIntent> pendingIntent;
    }

    public static class SetOnClickPendingIntentJellyBean17 {
        public static java.lang.Class<?> Class = RefClass.load(SetOnClickPendingIntentJellyBean17.class, "android.widget.RemoteViews$SetOnClickPendingIntentJellyBean17");
        public static RefObject<PendingIntent> pendingIntent;
    }

    public static class SetOnClickResponse {
        public static java.lang.Class<?> Class = RefClass.load(SetOnClickResponse.class, "android.widget.RemoteViews$SetOnClickResponse");
        public static RefObject<Object> mResponse;
    }

    public static class RemoteResponse {
        public static java.lang.Class<?> Class = RefClass.load(RemoteResponse.class, "android.widget.RemoteViews$RemoteResponse");
        public static RefObject<PendingIntent> mPendingIntent;
    }
}
