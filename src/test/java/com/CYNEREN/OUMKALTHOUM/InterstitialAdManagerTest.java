/*
 * Checks the interstitial ad manager's pacing by putting a fake network into its static selector
 * and reading the pacing state back from the manager's preferences. setUp installs a new selector
 * and clears the current interstitial before each test, so a network picked in one test cannot
 * carry into the next. The tests cover a shown ad and the blocked call after it,
 * showInterstitial2's event counter, a network that is never ready, and the intent that
 * launchByName starts.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The interstitial rules: four minutes between ads, the event count, the not-ready switch, and screen starts. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    /** A network whose readiness the test sets; it keeps the dismiss action of a shown ad. */
    static final class TestNetwork extends InterstitialHelperBase {
        /**
         * Set by useTestNetwork; isReady returns it unchanged, so readiness stays fixed for the
         * whole test.
         */
        boolean ready;
        /**
         * Stays at 1 through four not-ready calls and reaches 2 on the fifth, when the manager
         * selects a network again.
         */
        int initializations;
        int shows;

        @Override
        boolean initializeInterstitial(Activity activity) {
            initializations++;
            return true;
        }

        @Override
        boolean showInterstitial(Activity activity, Runnable dismissAction) {
            shows++;
            // Reports the ad as shown without calling dismissAction, which is why dismissed stays
            // 0 after the first show.
            return true;
        }

        @Override
        boolean isReady() {
            return ready;
        }
    }

    /** The screen that launchByName opens. */
    public static final class TargetScreen extends Activity {
    }

    private Activity activity;
    private SharedPreferences prefs;
    private int dismissed;
    /**
     * Counts each time the manager hands control back: a refused or not-ready call runs this at
     * once, and a shown ad leaves it to the network.
     */
    private final Runnable dismissAction = new Runnable() {
        @Override
        public void run() {
            dismissed++;
        }
    };

    @Before
    public void setUp() {
        // Replacing the selector and clearing the current interstitial keeps static state from an
        // earlier test out of this one.
        ReflectionHelpers.setStaticField(InterstitialAdManager.class, "networkSelector", new InterstitialNetworkSelector());
        ReflectionHelpers.setStaticField(InterstitialAdManager.class, "interstitial", null);
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // This is the manager's own preferences file; the tests read and rewrite its expiry and
        // event-count keys directly.
        prefs = activity.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.interstitial", 0);
    }

    /**
     * Makes the fake the selector's only network, so the manager's pick can land nowhere else.
     */
    private TestNetwork useTestNetwork(boolean ready) {
        TestNetwork network = new TestNetwork();
        network.ready = ready;
        InterstitialNetworkSelector selector = ReflectionHelpers.getStaticField(InterstitialAdManager.class, "networkSelector");
        selector.networks.clear();
        selector.networks.add(network);
        InterstitialAdManager.selectNextInterstitialNetwork();
        return network;
    }

    @Test
    public void shownAdHoldsOffTheNextForFourMinutesAndTheEventCount() {
        TestNetwork network = useTestNetwork(true);
        assertTrue(InterstitialAdManager.showInterstitial(activity, dismissAction));
        assertEquals(0, dismissed);
        // The shown ad stored an expiry about 240000 ms (four minutes) ahead; the 230000 lower
        // bound allows ten seconds between the show and this read.
        long wait = prefs.getLong("interstitialAdExpiration", -1L) - System.currentTimeMillis();
        assertTrue(wait > 230000L && wait <= 240000L);

        // Inside that window the call is refused, runs the dismiss action itself and never reaches
        // the network.
        assertFalse(InterstitialAdManager.showInterstitial(activity, dismissAction));
        assertEquals(1, dismissed);
        assertEquals(1, network.shows);

        // An expiry 1 ms in the past lifts the time gate, so only the event count decides the next
        // call.
        prefs.edit().putLong("interstitialAdExpiration", System.currentTimeMillis() - 1).apply();
        int events = prefs.getInt("interstitialAdEventCount", 0);
        assertFalse(InterstitialAdManager.showInterstitial2(activity, dismissAction));
        // showInterstitial2 lowers the stored count by one even when it refuses; with no stored
        // count, events is 0 and -1 is expected.
        assertEquals(events - 1, prefs.getInt("interstitialAdEventCount", 0));
        assertEquals(2, dismissed);

        // From a count of 1, one more event is enough for the ad to show, which the second
        // network.shows confirms.
        prefs.edit().putInt("interstitialAdEventCount", 1).apply();
        assertTrue(InterstitialAdManager.showInterstitial2(activity, dismissAction));
        assertEquals(2, network.shows);
    }

    @Test
    public void fourthNotReadySwitchesNetworkAndEveryCallDismisses() {
        TestNetwork network = useTestNetwork(false);
        // The network is never ready, so every call returns false and runs the dismiss action.
        for (int i = 0; i < 4; i++) {
            assertFalse(InterstitialAdManager.showInterstitial(activity, dismissAction));
        }
        assertEquals(1, network.initializations);
        // The fifth call comes after four not-ready calls and makes the manager select again; with
        // one network in the list, it re-initializes the same fake.
        InterstitialAdManager.showInterstitial(activity, dismissAction);
        assertEquals(2, network.initializations);
        assertEquals(5, dismissed);
        assertEquals(0, network.shows);
    }

    @Test
    public void launchByNameStartsTheScreenWhenNoAdShows() {
        // setUp leaves no interstitial selected, so no ad shows and the screen starts at once; the
        // name is given relative to the package, as a nested binary class name.
        ActivityLauncher.launchByName(activity, "InterstitialAdManagerTest$TargetScreen", "Audio121107");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TargetScreen.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse a running instance of the screen in the task
        // and drop whatever sits above it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
