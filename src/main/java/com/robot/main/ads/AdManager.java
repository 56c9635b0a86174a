/*
 * Manages a banner slot, an interstitial slot and a placement slot through one process-wide
 * instance that also holds the views they draw into. init() creates each slot once, with this
 * object as its listener, and starts loading. attachBanner, attachSecondary and the set methods
 * then store a container and pass a position to a slot, which may call back into addView,
 * addSecondaryView or show. Interstitial close events are relayed to one CloseListener, and
 * destroy() or releaseSecondary() empty the containers and release the slots.
 */
package com.robot.main.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.google.android.gms.ads.InterstitialAd;
import com.garritix.main.li.helper.utils.LibLog;
import com.robot.main.BaseApplication;

import java.util.Random;

public class AdManager implements BannerAd.BannerListener,
        InterstitialAdHolder.InterstitialListener,
        PlacementAd.PlacementListener {
    /**
     * The instance is built when this nested class is first loaded, on the first getInstance()
     * call, and JVM class initialization runs that creation once.
     */
    private static class SingletonHolder {
        private static AdManager instance = new AdManager();
        public static AdManager get() {
            return instance;
        }
    }

    private BannerAd        bannerAd                    ;
    private InterstitialAdHolder    interstitialAd      ;
    private PlacementAd     placementAd                 ;
    private ViewGroup       bannerContainer             ;
    private ViewGroup       secondaryContainer          ;
    private CloseListener   listener                    ;

    /**
     * Called back by BannerAd.setPosition; when no banner container is set, the view is not added
     * anywhere.
     */
    @Override
    public void addView(View view) {
        if (bannerContainer != null)
            bannerContainer.addView(view);
    }

    /**
     * Shows the first non-null choice in Facebook, AdMob, AppLovin order, and the AppLovin case
     * needs both the dialog and the ad. Returns false when nothing usable is given.
     * InterstitialAdHolder passes one choice per call.
     */
    @Override
    public boolean show(final InterstitialAd admInterstitial, final com.facebook.ads.InterstitialAd fbLoadedInterstitial,
                        final AppLovinInterstitialAdDialog appLovinDialog, final AppLovinAd loadedAd) {
        if (fbLoadedInterstitial != null) {
            fbLoadedInterstitial.show();
            return true;
        }

        if (admInterstitial != null) {
            admInterstitial.show();
            return true;
        }

        if (appLovinDialog != null && loadedAd != null) {
            appLovinDialog.showAndRender(loadedAd);
            return true;
        }

        return false;
    }

    @Override
    public void onClosed() {
        if (listener != null)
            listener.onClose();
    }

    @Override
    public void addSecondaryView(View view) {
        if (secondaryContainer != null)
            secondaryContainer.addView(view);
    }

    public interface CloseListener {
        void onClose();
    }

    public static AdManager getInstance() {
        return AdManager.SingletonHolder.get();
    }

    public void attachBanner(Activity activity, int viewId,int position){
        ViewGroup container = activity.findViewById(viewId);
        setBannerContainer(container,position);
    }

    /**
     * Emptying the old container detaches the banner view, which can have only one parent, before
     * setPosition adds it to the new container through addView. Before init() the container is
     * stored but no ad is placed.
     */
    public void setBannerContainer(ViewGroup viewGroup,int position) {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer = null;
        }
        bannerContainer = viewGroup;
        if (bannerAd != null)
            bannerAd.setPosition(position);
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }


    /**
     * Passes the position to the interstitial slot, which shows a loaded interstitial at once;
     * whether one was shown is not returned.
     */
    public void setAdType(int position) {
        if (interstitialAd != null)
            interstitialAd.setPosition(position);
    }

    public boolean showInterstitial(int position) {
        if (interstitialAd != null)
            return interstitialAd.showIfReady(position);

        return false;
    }

    /**
     * Unlike setSecondaryContainer, the old container is dropped even when the lookup finds
     * nothing, so none is left set.
     */
    public void attachSecondary(Activity activity, int viewId, int position) {
        if (secondaryContainer != null) {
            secondaryContainer.removeAllViews();
            secondaryContainer = null;
        }
        secondaryContainer = activity.findViewById(viewId);
        if (secondaryContainer == null)
            return;

        if (placementAd != null)
            placementAd.setPosition(position);
    }

    public void setSecondaryContainer(ViewGroup viewGroup, int position) {
        if (viewGroup == null)
            return;
        if (secondaryContainer != null) {
            secondaryContainer.removeAllViews();
            secondaryContainer = null;
        }
        secondaryContainer = viewGroup;
        if (placementAd != null)
            placementAd.setPosition(position);
    }

    /**
     * Each slot is created only when missing, but every call runs load() on all three slots and
     * restarts their requests.
     */
    public void init() {
        if (bannerAd == null) {
            bannerAd = new BannerAd(BaseApplication.getInstance());
            bannerAd.setListener(this);
        }
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAdHolder(BaseApplication.getInstance());
            interstitialAd.setListener(this);
        }
        if (placementAd == null) {
            placementAd = new PlacementAd(BaseApplication.getInstance());
            placementAd.setListener(this);
        }

        bannerAd.load();
        interstitialAd.load();
        placementAd.load();
    }


    /**
     * The slot fields stay set, so a later init() calls load() on the same slot objects; the close
     * listener is cleared as well.
     */
    public void destroy() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer = null;
        }
        if (bannerAd != null)
            bannerAd.destroy();
        if (interstitialAd != null)
            interstitialAd.destroy();
        if (placementAd != null)
            placementAd.destroy();
        if (secondaryContainer != null) {
            secondaryContainer.removeAllViews();
            secondaryContainer = null;
        }
        clearListener();
    }

    /**
     * Releases only the placement slot and its container; the banner and interstitial slots are
     * left as they are.
     */
    public void releaseSecondary() {
        if (placementAd != null)
            placementAd.destroy();
        if (secondaryContainer != null) {
            secondaryContainer.removeAllViews();
            secondaryContainer = null;
        }
    }


    /**
     * Returns a value from 0 to 9 inclusive and logs it at error level, with a new Random built on
     * each call.
     */
    public static int pickRandom(){
        Random random = new Random();
        int pos = random.nextInt(10);
        LibLog.e("InterstitialWrap","  show "+pos);
        return pos;
    }
}
