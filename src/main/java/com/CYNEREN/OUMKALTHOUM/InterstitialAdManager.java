/*
 * Static, process-wide coordinator for interstitial and banner ads, driven by activity lifecycle
 * callbacks. It tracks one activity, one selected interstitial helper and whether that helper
 * initialized. initializeInterstitial picks a network through the selector when none is set,
 * initializes it only when the stored expiration is less than five minutes away, and retries once
 * on another network. showInterstitial shows an ad only after the stored expiration has passed,
 * then pushes the expiration four minutes ahead and draws a new event count of 2 to 4.
 * showInterstitial2 counts one event down and offers an ad only when the count reaches zero or
 * below.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

public final class InterstitialAdManager {
    /**
     * Current network helper; null until selectNextInterstitialNetwork gets one from the selector.
     */
    private static InterstitialHelperBase interstitial;
    /**
     * Consecutive not-ready checks; once it passes 3 the next network is selected, which resets it
     * to 0.
     */
    private static int notReadyCount;
    /**
     * The activity the helper was last initialized for; lifecycle hooks reach the helper only for
     * this activity, and onActivityDestroyed clears it.
     */
    private static Activity activity;
    /**
     * True only after a helper's initializeInterstitial returned true; cleared on each new
     * selection and at the start of each initialization attempt.
     */
    private static boolean interstitialInitialized;

    private static BannerAdProvider adProvider = new BannerAdProvider();
    private static AdFallbackManager fallbackManager = new AdFallbackManager();
    private static InterstitialNetworkSelector networkSelector = new InterstitialNetworkSelector();
    private static AdNetworkManager adNetworkManager = new AdNetworkManager();

    static void releaseAll() {
        networkSelector.release();
        adNetworkManager.release();
        adProvider.release();
        fallbackManager.warmUp();
    }

    /**
     * Tracks the created activity in place of any earlier one and attempts initialization for it.
     */
    static void onActivityCreated(Activity activity) {
        String createdLog = "onActivityCreated: " + activity;
        String settingLog = "Setting mActivity: " + activity + ", was: " + InterstitialAdManager.activity;
        InterstitialAdManager.activity = activity;
        initializeInterstitial(activity);
    }

    public static boolean showBanner(Activity activity, ViewGroup adContainer) {
        adProvider.prepare();
        SwipeDirection swipeDirection = SwipeDirection.NONE;
        adProvider.prepare();
        AdHelper ads = adProvider.getBannerHelper();
        BannerConfig config = BannerConfigs.current;
        // Returns false when the provider has no banner helper; otherwise the helper's own result
        // is returned.
        return ads != null ? ads.showBanner(activity, adContainer, swipeDirection) : false;
    }

    public static boolean showInterstitial(Activity activity, Runnable dismissAction) {
        boolean isReady = false;
        // A missing or uninitialized helper gets one initialization attempt here, which can still
        // leave it uninitialized, for example when the expiration is more than five minutes away.
        if (interstitial == null || !interstitialInitialized) {
            Log.w("AdManager", "showInterstitialAd called without any ad network selected, calling initializeInterstitial() to select one and initialize it...");
            initializeInterstitial(activity);
        }
        if (interstitial != null && interstitialInitialized) {
            long expiration = activity.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.interstitial", 0)
                    .getLong("interstitialAdExpiration", -1L);
            // The expiration defaults to -1, so with nothing stored the time check passes.
            boolean enoughTime = System.currentTimeMillis() > expiration;
            String enoughTimeLog = "hasEnoughTimePassed enoughTime: " + enoughTime;
            if (enoughTime) {
                if (interstitial.isReady()) {
                    String readyLog = "Ready to show, calling " + interstitial.getClass().getSimpleName() + ".showInterstitial()";
                    SharedPreferences.Editor editor = activity.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.interstitial", 0).edit();
                    // The next show is allowed 240000 ms (4 minutes) later, and the event count is
                    // redrawn as 2, 3 or 4. With a count of 2, the first showInterstitial2 call
                    // stores 1 and skips, and the second stores 0 and tries again.
                    long expirationTime = System.currentTimeMillis() + 240000L;
                    editor.putLong("interstitialAdExpiration", expirationTime);
                    editor.apply();
                    String timestampLog = "updateTimestamp expirationTime: " + expirationTime;
                    int eventCount = new Random().nextInt(3) + 2;
                    String eventCountLog = "resetEventCount eventCount: " + eventCount;
                    SharedPreferences.Editor countEditor = activity.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.interstitial", 0).edit();
                    countEditor.putInt("interstitialAdEventCount", eventCount);
                    countEditor.apply();
                    isReady = interstitial.showInterstitial(activity, dismissAction);
                    // Cleared so the action is left to the helper and is not also run by the
                    // fallback below.
                    dismissAction = null;
                } else {
                    String notReadyLog = "Not ready to show an ad yet. mNotReadyCounter = " + notReadyCount;
                    // Pre-increment means the fourth consecutive not-ready call switches networks:
                    // counts 1, 2 and 3 stay, and 4 switches.
                    if (++notReadyCount > 3) {
                        Log.w("AdManager", "Too many not readies in a row, switching to another ad network.");
                        selectNextInterstitialNetwork();
                    }
                }
            }
        }
        // When nothing was shown, whether because of time, readiness or no network, the caller's
        // action runs right away so the screen flow continues.
        if (!isReady && dismissAction != null) {
            dismissAction.run();
        }
        return isReady;
    }

    /**
     * Readies the tracked screen's network for the show that follows, when it is not initialized.
     */
    static void prepareInterstitial() {
        if (activity != null && !interstitialInitialized) {
            initializeInterstitial(activity);
        }
    }

    /**
     * A screen change counts one event down from the count drawn at the last show; an ad is
     * offered only when none remain. Otherwise the dismiss action runs right away.
     */
    static boolean showInterstitial2(Activity activity, Runnable dismissAction) {
        if (countEvent(activity) > 0) {
            dismissAction.run();
            return false;
        }
        return showInterstitial(activity, dismissAction);
    }

    private static int countEvent(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.interstitial", 0);
        // With nothing stored the count starts at 0, so the first call stores -1 and an ad is
        // offered; the count keeps falling until a show redraws it.
        int eventCount = prefs.getInt("interstitialAdEventCount", 0) - 1;
        prefs.edit().putInt("interstitialAdEventCount", eventCount).apply();
        return eventCount;
    }

    /**
     * Leaving a screen with Back is a screen change too.
     */
    static void onActivityBackPressed(Activity activity) {
        countEvent(activity);
    }

    static void onActivityRestarted() {
        prepareInterstitial();
    }

    /**
     * The not-ready count and the initialized flag are reset before the swap, so the new helper
     * must be initialized before it can show.
     */
    static void selectNextInterstitialNetwork() {
        notReadyCount = 0;
        interstitialInitialized = false;
        // This can be null when the selector has nothing, and then every show path falls through
        // to running the dismiss action.
        interstitial = networkSelector.selectNext();
        new StringBuilder("SELECTED: ").append(interstitial != null ? interstitial.getClass().getSimpleName() : "(null)").toString();
        if (interstitial != null) {
            InterstitialHelperBase selected = interstitial;
        }
    }

    static void onActivityStarted(Activity activity) {
        String startedLog = "onActivityStarted: " + activity;
        fallbackManager.releaseNetworkRefs();
        adProvider.onStart();
        new StringBuilder("activity ").append(activity == InterstitialAdManager.activity ? "matches mActivity" : "does not match mActivity").toString();
        String initializedLog = "mInterstitialInitialized: " + interstitialInitialized;
        // Takes over tracking and reinitializes unless this same activity is already tracked and
        // initialized.
        if (!(activity == InterstitialAdManager.activity && interstitialInitialized)) {
            String settingLog = "Setting mActivity: " + activity + ", was: " + InterstitialAdManager.activity;
            InterstitialAdManager.activity = activity;
            initializeInterstitial(activity);
        }
        if (!(activity == InterstitialAdManager.activity || interstitialInitialized)) {
            String settingLog = "Setting mActivity: " + activity + ", was: " + InterstitialAdManager.activity;
            InterstitialAdManager.activity = activity;
            initializeInterstitial(activity);
        }
        // The helper's start hook runs only for the tracked activity and only while the helper
        // class's resumeOnStart flag is set.
        if (InterstitialAdManager.activity == activity && interstitial != null && InterstitialHelperBase.resumeOnStart) {
            InterstitialHelperBase.onActivityStarted(activity);
        }
    }

    static void onActivityStopped(Activity activity) {
        fallbackManager.validateNetworks();
        adProvider.onStop();
        // The stop hook reaches the helper only for the tracked activity.
        if (InterstitialAdManager.activity == activity && interstitial != null) {
            InterstitialHelperBase.onActivityStopped(activity);
        }
    }

    static boolean isAvailable() {
        return true;
    }

    static void onActivityResumed(Activity activity) {
        fallbackManager.resumeAll(activity);
        adProvider.onResume(activity);
        if (InterstitialAdManager.activity == activity && interstitial != null) {
            InterstitialHelperBase current = interstitial;
        }
    }

    static void onActivityPaused(Activity activity) {
        fallbackManager.pauseAll(activity);
        adProvider.onPause(activity);
        if (InterstitialAdManager.activity == activity && interstitial != null) {
            InterstitialHelperBase current = interstitial;
        }
    }

    static void onActivityDestroyed(Activity activity) {
        fallbackManager.destroyAll(activity);
        adProvider.onDestroy(activity);
        // Destroying the tracked activity destroys the helper's state for it and clears tracking.
        // interstitial and interstitialInitialized stay set, and because the tracked activity is
        // now null, the next onActivityStarted reinitializes.
        if (InterstitialAdManager.activity == activity) {
            if (interstitial != null) {
                interstitial.destroy(activity);
            }
            String settingLog = "Setting mActivity: null, was: " + InterstitialAdManager.activity;
            InterstitialAdManager.activity = null;
        }
    }

    static void onActivityPostResume(Activity activity) {
        if (InterstitialAdManager.activity == activity && interstitial != null) {
            InterstitialHelperBase current = interstitial;
        }
    }

    private static void initializeInterstitial(Activity context) {
        boolean timeToInitialize = false;
        interstitialInitialized = false;
        if (interstitial == null) {
            Log.w("AdManager",
                    "initializeInterstitial called without any ad network selected, calling selectNextInterstitialNetwork()...");
            selectNextInterstitialNetwork();
        }
        if (interstitial != null) {
            // Initializes only when the stored expiration is less than 300000 ms (5 minutes)
            // ahead. Right after a show it is 240000 ms ahead, so this passes at once; with
            // nothing stored, -1 minus now is negative, so it passes too.
            if (context.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.interstitial", 0)
                    .getLong("interstitialAdExpiration", -1L) - System.currentTimeMillis() < 300000L) {
                timeToInitialize = true;
            }
            String timeLog = "isTimeToInitialize based on time: " + timeToInitialize;
            if (timeToInitialize) {
                String readyLog = "Ready to initialize, calling " + interstitial.getClass().getSimpleName() + ".initializeInterstitial()";
                boolean initResult = interstitial.initializeInterstitial(context);
                // One retry on the next network; if that also fails, or the selector returns null,
                // initResult stays false.
                if (!initResult) {
                    Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
                    selectNextInterstitialNetwork();
                    if (interstitial != null) {
                        String retryLog = "Second time's the charm, calling " + interstitial.getClass().getSimpleName() + ".initializeInterstitial()";
                        initResult = interstitial.initializeInterstitial(context);
                    }
                }
                // When the time check fails this line is not reached, and the flag stays false
                // from the reset at the start.
                interstitialInitialized = initResult;
            }
        }
    }
}
