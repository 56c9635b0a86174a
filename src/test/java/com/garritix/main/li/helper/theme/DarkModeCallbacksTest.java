/*
 * Checks night theming of a cloned chat app's screens. Launched with the dark-mode bundle, its
 * home, conversation and settings screens take ThemeUtils colours. A launch without the bundle, or
 * a relaunch after a force-stop, keeps the app's own colours. The launch helper drives the clone's
 * launch intent through LibActivityManager and uses next() to step through each started activity,
 * and later screens are reached by a click followed by next(). The last three tests skip the clone
 * launch: they attach DarkModeCallbacks or ActivityThemer to activities Robolectric builds
 * directly, setting ThemeSettings.themeMode themselves, and the @After resets it.
 */
package com.garritix.main.li.helper.theme;

import static com.robot.ui.inf.DeviceApps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;
import com.robot.main.R;
import com.robot.ui.inf.LibActivityManager;
import com.robot.ui.inf.DeviceApps;
import com.robot.ui.inf.LibAppPluginOps;
import com.whatsapp.Conversation;
import com.whatsapp.HomeActivity;
import com.whatsapp.Main;
import com.whatsapp.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

/**
 * The WhatsApp clone launched as the home screen's dark tile launches it, its screens being the
 * stand-ins under stubs/com/whatsapp.
 */
@RunWith(RobolectricTestRunner.class)
public class DarkModeCallbacksTest {
    /**
     * The app's own bar colour, expected on toolbar and tabs whenever the dark bundle is absent.
     */
    private static final int TEAL = Color.parseColor("#075E54");
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Main is passed as the clone's launch activity, which the helper expects right after the
        // stub.
        DeviceApps.cloneApks(0, DeviceApps.install("com.whatsapp", "WhatsApp", Main.class.getName()));
    }

    @After
    public void dayAsTheAppHasIt() {
        ThemeSettings.themeMode = "day"; // a test sets night; the app never changes it
    }

    /**
     * As the dark tile does: the clone's launch intent, with the dark-mode bundle when dark, to
     * LibActivityManager; then the stub, WhatsApp's Main and its home screen.
     */
    private HomeActivity openWhatsApp(boolean dark) throws ClassNotFoundException {
        Intent intent = LibAppPluginOps.getLaunchIntent("com.whatsapp", 0);
        if (dark) {
            // Without the bundle the intent goes out unchanged, which the day-colour tests depend
            // on.
            intent.putExtras(DarkModeExtras.createDarkModeBundle(true));
        }
        assertTrue(LibActivityManager.startActivity(intent, 0));
        // The first started activity is the host's stub and is not checked. Main comes next and
        // then starts the home screen.
        next();
        assertTrue(next() instanceof Main);
        return (HomeActivity) next();
    }

    private Conversation openFirstChat(HomeActivity home) throws ClassNotFoundException {
        ListView chats = home.findViewById(R.id.conversations);
        // Clicks row 0, and the conversation it opens is the next started activity. The first test
        // expects its contact to be Alice.
        shadowOf(chats).performItemClick(0);
        return (Conversation) next();
    }

    private static int background(View view) {
        // Expects a plain colour background. A themer that set any other drawable would make this
        // cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void theDarkTilesLaunchShowsTheHomeAndConversationScreensInNightColours() throws Exception {
        HomeActivity home = openWhatsApp(true);

        assertEquals(ThemeUtils.primaryColor, home.getWindow().getStatusBarColor());
        assertEquals(ThemeUtils.primaryColor, background(home.findViewById(R.id.toolbar)));
        assertEquals(ThemeUtils.primaryColor, background(home.findViewById(R.id.tabs)));
        ListView chats = home.findViewById(R.id.conversations);
        assertEquals(ThemeUtils.backgroundColor, background(chats));
        View row = chats.getChildAt(0);
        // Row text and the status icon take the night colours, while the contact photo gets no
        // tint, so photos are left as they are.
        assertEquals(ThemeUtils.textColor, ((TextView) row.findViewById(R.id.conversations_row_contact_name)).getCurrentTextColor());
        assertEquals(ThemeUtils.iconColor, ((ImageView) row.findViewById(R.id.status_indicator)).getImageTintList().getDefaultColor());
        assertNull(((ImageView) row.findViewById(R.id.contact_photo)).getImageTintList());

        Conversation chat = openFirstChat(home);

        assertEquals("Alice", ((TextView) chat.findViewById(R.id.conversation_contact_name)).getText().toString());
        assertEquals(ThemeUtils.primaryColor, background(chat.findViewById(R.id.toolbar)));
        assertEquals(ThemeUtils.primaryColor, background(chat.findViewById(R.id.input_layout_content)));
        // The entry text turns white and the emoji button takes a fixed tint, not one of the
        // ThemeUtils colours.
        assertEquals(Color.WHITE, text(chat, R.id.entry));
        assertEquals(Color.parseColor("#848D91"), ((ImageView) chat.findViewById(R.id.emoji_picker_btn)).getImageTintList().getDefaultColor());
        // The conversation background gets a bitmap, and its corner pixel is checked against a
        // fixed colour.
        Bitmap wallpaper = ((BitmapDrawable) ((ImageView) chat.findViewById(R.id.conversation_background)).getDrawable()).getBitmap();
        assertEquals(Color.parseColor("#0B141A"), wallpaper.getPixel(0, 0));
    }

    @Test
    public void theSameLaunchWithoutTheDarkFlagLeavesTheScreensAsTheyWere() throws Exception {
        HomeActivity home = openWhatsApp(false);

        assertEquals(TEAL, background(home.findViewById(R.id.toolbar)));
        assertEquals(TEAL, background(home.findViewById(R.id.tabs)));
        View row = ((ListView) home.findViewById(R.id.conversations)).getChildAt(0);
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.conversations_row_contact_name)).getCurrentTextColor());
        // In day mode the status icon has no tint at all, not a day-coloured tint.
        assertNull(((ImageView) row.findViewById(R.id.status_indicator)).getImageTintList());

        Conversation chat = openFirstChat(home);

        assertEquals(TEAL, background(chat.findViewById(R.id.toolbar)));
        // The input bar keeps its own day colour, which differs from the toolbar's.
        assertEquals(Color.parseColor("#F0F0F0"), background(chat.findViewById(R.id.input_layout_content)));
        assertEquals(Color.BLACK, text(chat, R.id.entry));
        // Without the flag no wallpaper drawable is set.
        assertNull(((ImageView) chat.findViewById(R.id.conversation_background)).getDrawable());
    }

    @Test
    public void theSettingsIconsAreTintedAsTheScreenShowsNotOnlyAfterItIsLeft() throws Exception {
        HomeActivity home = openWhatsApp(true);
        // Settings opens from the home screen's menu item. The assertions below run right after
        // next(), while the screen still shows, so tinting must not wait until it is left.
        home.findViewById(R.id.menuitem_settings).performClick();

        Settings settings = (Settings) next();

        assertEquals(ThemeUtils.primaryColor, background(settings.findViewById(R.id.toolbar)));
        ImageView chatsIcon = settings.findViewById(R.id.settings_chat_icon);
        assertEquals(ThemeUtils.iconColor, chatsIcon.getImageTintList().getDefaultColor());
        // The label beside the icon is the second child of the icon's parent row.
        assertEquals(ThemeUtils.textColor, ((TextView) ((ViewGroup) chatsIcon.getParent()).getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void aRelaunchWithoutTheFlagAfterTheCloneWasStoppedIsNotDark() throws Exception {
        openWhatsApp(true);
        // Stops the clone between launches. The second launch carries no bundle and must not
        // inherit night mode from the first.
        LibAppPluginOps.forceStopApp("com.whatsapp");

        HomeActivity home = openWhatsApp(false);

        assertEquals(TEAL, background(home.findViewById(R.id.toolbar)));
    }

    @Test
    public void anActivityWithNoThemerOfItsOwnGetsTheGenericOne() {
        // Set directly, since this activity is built outside the clone launch that would carry the
        // dark bundle.
        ThemeSettings.themeMode = "night";
        // Registered before the activity is built, so its creation and resume pass through the
        // callbacks.
        app.registerActivityLifecycleCallbacks(new DarkModeCallbacks());

        StarredMessages starred = Robolectric.buildActivity(StarredMessages.class).setup().get();

        assertEquals(ThemeUtils.textColor, starred.text.getCurrentTextColor());
        assertEquals(ThemeUtils.backgroundColor, background(starred.list));
        // The generic themer recolours text and layout backgrounds but leaves the ImageView's
        // background unset.
        assertNull(starred.image.getBackground());
    }

    @Test
    public void aHomeScreenResumedAgainRecoloursOnceOnEachLayout() {
        ThemeSettings.themeMode = "night";
        app.registerActivityLifecycleCallbacks(new DarkModeCallbacks());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Two extra pause/resume cycles. A themer that added a global layout listener on each
        // resume would now hold three of them.
        home.pause().resume().pause().resume();
        // Turned on only after setup and followed by a clear, so ShadowLog holds only what the
        // single dispatch below logs.
        LibLog.OPEN_LOG = true; // each pass of its global layout listener logs a line
        ShadowLog.clear();

        home.get().getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();

        // One line under the home screen's tag means exactly one listener answered the layout,
        // however often the screen resumed.
        assertEquals(1, ShadowLog.getLogsForTag("WAHomeActivityp").stream()
                .filter(log -> log.msg.equals("onGlobalLayout is change")).count());
    }

    @Test
    public void inDayModeTheStatusBarTakesTheDayColourNotTheToolbars() {
        // No themeMode is set here, and the test expects day behaviour.
        Activity eula = Robolectric.buildActivity(Activity.class).setup().get();

        // ActivityThemer driven by hand: onResume alone sets the status bar.
        new ActivityThemer(new DarkModeCallbacks(), eula).onResume();

        assertEquals(ThemeUtils.textColor, eula.getWindow().getStatusBarColor());
    }

    /**
     * A screen DarkModeCallbacks names no themer for.
     */
    public static class StarredMessages extends Activity {
        TextView text;
        ImageView image;
        LinearLayout list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The text and image sit in a LinearLayout under a FrameLayout root, so the generic
            // themer must walk into child groups to reach them.
            list = new LinearLayout(this);
            text = new TextView(this);
            text.setText("starred");
            image = new ImageView(this);
            list.addView(text);
            list.addView(image);
            FrameLayout root = new FrameLayout(this);
            root.addView(list);
            setContentView(root);
        }
    }
}
