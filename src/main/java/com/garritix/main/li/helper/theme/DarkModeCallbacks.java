/*
 * Chooses and drives per-screen theming delegates for the activities of one target package. Each
 * lifecycle hook looks up the delegate for an activity's key in the delegates map, creates one
 * through createDelegate when none is held, and forwards create, pause, resume and destroy to it.
 * createDelegate maps an activity class name to a specific themer and falls back to a generic one
 * for most other names. It returns null where no theming applies. Colours are applied on resume,
 * where onResume and then applyTheme run each time the screen comes back.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garritix.main.li.helper.ui.ThemeDelegate;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;

import java.util.HashMap;
import java.util.Map;

public class DarkModeCallbacks extends ThemeSettings {
    /**
     * Public and static, so it can be reassigned from outside. isTargetPackage compares by exact
     * string equality, so a null or differently cased name never matches.
     */
    public static String targetPackage = "com.whatsapp";
    /**
     * Delegates keyed by getActivityKey, kept from the first create or resume until destroy. A
     * null from createDelegate is stored too. Lookups treat a stored null like a missing entry, so
     * creation is tried again on the next create or resume.
     */
    private Map<String, ThemeDelegate> delegates = new HashMap<>();

    @Override
    public boolean isTargetPackage(String packageName) {
        return DarkModeCallbacks.targetPackage.equals(packageName);
    }

    @Override
    public ThemeDelegate createDelegate(String activityClassName, Activity activity) {
        // This check comes before the day-mode test, so the main screen gets a MainThemer in every
        // mode. For example, with themeMode "day" the name "Main" still gets a delegate while
        // "Settings" gets null.
        if ("Main".equals(activityClassName))
            return new MainThemer(this,activity);

        // In day mode only the main screen gets a delegate
        if (ThemeSettings.themeMode.equals("day"))
            return null;

        // Names must match exactly, including case, and the first equal name wins. Several names
        // share one themer class: "EULA", for example, gets the plain ActivityThemer.
        if ("HomeActivity".equals(activityClassName)) {
            return new HomeActivityTheme(this, activity);
        } else if ("EULA".equals(activityClassName)) {
            return new ActivityThemer(this, activity);
        } else if ("Conversation".equals(activityClassName)) {
            return new ConversationThemer(this, activity);
        } else if ("ContactInfo".equals(activityClassName)) {
            return new ContactInfoThemer(this, activity);
        } else if ("MediaGallery".equals(activityClassName)) {
            return new MediaGalleryThemer(this, activity);
        } else if ("GroupMembersSelector".equals(activityClassName)) {
            return new GroupMembersSelectorTheme(this, activity);
        } else if ("ContactPicker".equals(activityClassName)) {
            return new ContactPickerThemer(this, activity);
        } else if ("NewGroup".equals(activityClassName)) {
            return new NewGroupTheme(this, activity);
        } else if ("MyStatusesActivity".equals(activityClassName)) {
            return new MyStatusesThemer(this, activity);
        } else if ("StatusPrivacyActivity".equals(activityClassName)) {
            return new StatusPrivacyTheme(this, activity);
        } else if("StatusRecipientsActivity".equals(activityClassName)){
            return new StatusRecipientsThemer(this, activity);
        }else if ("GroupChatInfo".equals(activityClassName)) {
            return new GroupChatInfoTheme(this, activity);
        } else if ("CameraActivity".equals(activityClassName)) {
            return new CameraThemer(this, activity);
        } else if ("MediaPreviewActivity".equals(activityClassName)) {
            return new MediaPreviewThemer(this, activity);
        } else if ("MediaPicker".equals(activityClassName)) {
            return new MediaPickerThemer(this, activity);
        } else if ("Settings".equals(activityClassName)) {
            return new SettingsTheme(this, activity);
        } else if ("ProfileInfoActivity".equals(activityClassName)) {
            return new ProfileInfoTheme(this, activity);
        } else if ("SettingsAccount".equals(activityClassName)) {
            return new SettingsAccountTheme(this, activity);
        } else if ("SettingsChat".equals(activityClassName)) {
            return new SettingsChatTheme(this, activity);
        } else if ("SettingsHelp".equals(activityClassName)) {
            return new SettingsHelpTheme(this, activity);
        } else if ("GroupCallParticipantPickerSheet".equals(activityClassName)) {
            return new BottomSheetThemer(this, activity);
        } else if ("WebQrScannerActivity".equals(activityClassName)) {
            return new StatusBarThemer(this, activity);
        } else if ("GroupCallParticipantPicker".equals(activityClassName)) {
            return new GroupCallThemer(this, activity);
        } else if ("ViewSharedContactArrayActivity".equals(activityClassName)) {
            return new SharedContactArrayTheme(this, activity);
        } else if ("TextStatusComposerActivity".equals(activityClassName)) {
            return new TextStatusThemer(this, activity);
        } else if ("CallLogActivity".equals(activityClassName)) {
            return new HeaderThemer(this, activity);
        } else if ("CountryPicker".equals(activityClassName)) {
            return new CountryPickerThemer(this, activity);
        } else if ("RegisterName".equals(activityClassName)) {
            return new RegisterNameTheme(this, activity);
        } else if("GdprReportActivity".equals(activityClassName)){
            return new DelayedTextThemer(this,activity);
        } else if("SetStatus".equals(activityClassName)){
            return new StatusListTheme(this,activity);
        } else if("DeleteAccountActivity".equals(activityClassName)){
            return new DecorThemer(this,activity);
        } else if("DeleteAccountFeedback".equals(activityClassName)){
            return new DecorThemerAlt(this,activity);
        } else if("AddGroupParticipantsSelector".equals(activityClassName)){
            return new DescriptionCardThemer(this, activity);
        } else if("DocumentPickerActivity".equals(activityClassName)){
            return new DocumentPickerThemer(this, activity);
        }else if("PhoneContactsSelector".equals(activityClassName)){
            return new DocumentPickerTheme(this, activity);
        }else if("SettingsChatHistory".equals(activityClassName)){
            return new SettingsChatHistoryTheme(this, activity);
        }else if(!TextUtils.isEmpty(activityClassName) && activity != null && !isExcludedActivity(activityClassName)){
            // Any other activity gets the generic fix
            return new CommendFixThemer(this, activity);
        }
        // Reached for names no branch matched: an empty or null name, a null activity, or one of
        // the names in isExcludedActivity. Those screens get no delegate and so no theming.
        return null;
    }

    /**
     * True only for an exact match with one of the three listed names. A null name compares
     * unequal to each and gives false. The array is built anew on each call.
     */
    private boolean isExcludedActivity(String activityClassName) {
        String[] excludedActivities = new String[] {
                "VoipActivityV2",
                "VoipPermissionsActivity",
                "RequestPermissionActivity"
        };
        for (String excluded : excludedActivities) {
            if (excluded.equals(activityClassName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreateBefore(Activity activity) {
        super.onActivityCreateBefore(activity);
        // The key picks the delegate, not the Activity object. A delegate found here therefore
        // keeps the Activity it was built with until destroy removes its entry.
        String activityName = getActivityKey(activity);
        ThemeDelegate delegate = delegates.get(activityName);
        if (delegate == null) {
            delegate = createDelegate(activityName, activity);
            delegates.put(activityName, delegate);
        }
        // Create forwards only onCreate. Colours are applied later, in onActivityResumeBefore.
        if (delegate != null) {
            delegate.onCreate();
        }
        LibLog.e("fixDarkModle", "onActivityCreateBefore:" + delegate);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        String activityName = getActivityKey(activity);
        ThemeDelegate delegate = delegates.get(activityName);
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onActivityResumeBefore(Activity activity) {
        super.onActivityResumeBefore(activity);
        String activityName = getActivityKey(activity);
        ThemeDelegate delegate = delegates.get(activityName);
        LibLog.e("fixDarkModle", "onActivityResumeBefore " + delegate);
        // Covers an activity whose create hook built no delegate, or whose entry was null. A retry
        // here can succeed once themeMode is no longer "day".
        if (delegate == null) {
            delegate = createDelegate(activityName, activity);
            delegates.put(activityName, delegate);
        }
        if (delegate != null) {
            delegate.onResume();
            // The screen-specific colours follow each resume, so a screen is coloured as it shows.
            delegate.applyTheme();
        }
    }

    /**
     * Left empty without a super call, so nothing runs for this event. The work is done in the
     * Before hooks.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Also empty, with no super call.
     */
    @Override
    public void onLifecycleEvent(Object event, Object activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        String activityName = getActivityKey(activity);
        ThemeDelegate delegate = delegates.get(activityName);
        // The entry is removed only for a non-null delegate, so a stored null entry stays in the
        // map until it is replaced.
        if (delegate != null) {
            delegate.onDestroy();
            delegates.remove(activityName);
        }
    }
}
