/*
 * Exercises the ad singleton against a plain activity whose content is a vertical layout holding a
 * banner container and a secondary container. Before each test, the singleton's holder instance is
 * replaced with a fresh one and init is called, so views from an earlier test are not kept. One
 * test covers a banner that stays at zero height when no ad fills. Another covers an interstitial
 * request that returns false without firing the close listener, and the last covers destroy
 * emptying the containers so later attachments add nothing.
 */
package com.robot.main.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.robot.main.R;
import com.robot.main.util.AdReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private AdManager ads;
    private Activity activity;
    private FrameLayout banner;
    private FrameLayout secondary;

    @Before
    public void startedApp() throws Exception {
        // The singleton keeps the views of the test that made it.
        ReflectionHelpers.setStaticField(Class.forName("com.robot.main.ads.AdManager$SingletonHolder"), "instance",
                ReflectionHelpers.callConstructor(AdManager.class));
        // getInstance now returns the instance set above, built by reflection.
        ads = AdManager.getInstance();
        ads.init(); // SplashActivity
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        banner = new FrameLayout(activity);
        // Only the banner gets an id, because attachBanner takes the container by id; the
        // secondary container is passed as a view.
        banner.setId(View.generateViewId());
        secondary = new FrameLayout(activity);
        content.addView(banner);
        content.addView(secondary);
        activity.setContentView(content);
    }

    @Test
    public void aBannerOnTheHomeScreenStaysHiddenOnNoFill() {
        ads.attachBanner(activity, banner.getId(), AdReporter.positionHomeBanner); // MainActivity
        shadowOf(getMainLooper()).idle(); // the networks answer no fill
        // One child is added even on no fill; its loaded tag stays null and the container keeps
        // zero height.
        assertEquals(1, banner.getChildCount());
        assertNull(banner.getChildAt(0).getTag(R.id.ad_loaded_tag_id));
        assertEquals(0, banner.getHeight());
    }

    @Test
    public void anInterstitialAskedBeforeALaunchLetsTheLaunchGoOnWhenNoneIsShown() {
        shadowOf(getMainLooper()).idle();
        boolean[] closed = {false};
        ads.setListener(() -> closed[0] = true); // HomePresenterImpl.shouldDeferLaunch
        // A false return tells the caller no interstitial is shown, so the launch goes on without
        // waiting for the listener.
        assertFalse(ads.showInterstitial(AdReporter.positionLaunchLoading)); // not deferred: the launch goes on
        ads.setAdType(AdReporter.positionHomeInterstitial);
        shadowOf(getMainLooper()).idle();
        // Switching the ad type and idling must not fire the close listener, since nothing was
        // shown.
        assertFalse(closed[0]);
    }

    @Test
    public void destroyReleasesTheViews() {
        ads.attachBanner(activity, banner.getId(), AdReporter.positionHomeBanner);
        ads.setSecondaryContainer(secondary, AdReporter.positionInstallDialog); // InstallLoadingDialog
        shadowOf(getMainLooper()).idle();
        ads.destroy(); // MainActivity.onDestroy
        assertEquals(0, banner.getChildCount());
        // After destroy, setting both containers again must add no children to either one.
        ads.setBannerContainer(banner, AdReporter.positionHomeBanner);
        ads.setSecondaryContainer(secondary, AdReporter.positionInstallDialog);
        assertEquals(0, banner.getChildCount());
        assertEquals(0, secondary.getChildCount());
    }
}
