/*
 * Steps through fallback ad provider indices for a view, swaps the chosen provider's ad layout
 * into the layout, and passes the host Activity's lifecycle on to every provider it holds. All
 * state is static, so every instance and the static methods share one cursor,
 * currentFallbackIndex. attach advances the cursor and onRelease resets it to 0. attach scans from
 * the cursor up to maxFallbackIndex and creates the chosen provider on first use. It then sets
 * this manager as the provider's callback and shows the provider in the view that ViewReplacer
 * returns. pauseAll, resumeAll and destroyAll pass the Activity to each provider field that is
 * set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager
    implements ActivityViewCallback
{

	
    /**
     * attach pre-increments this before scanning, and onRelease puts it back to 0. Unless a pick
     * moves it, nine attach calls without a release leave it at 9, so the next scan starts at 10,
     * above maxFallbackIndex, and checks nothing.
     */
    private static int currentFallbackIndex = 0;
    /**
     * A compile-time constant that gates the LeadBolt branch in attach and also feeds
     * maxFallbackIndex.
     */
    private static final boolean leadBoltEnabled = false;
    private static final boolean sandboxMode = false;
    /**
     * The inclusive upper bound of the index scan in attach, set once by the static initializer.
     */
    private static final int maxFallbackIndex;
    private static boolean fallbackLoaded = false;
    private static int networkIndex1 = -1;
    private static int networkIndex2 = -1;
    private static int networkIndex3 = -1;
    private static int networkIndex4 = -1;
    private static int networkIndex5 = -1;
    private static int networkIndex6 = -1;
    private static int networkIndex7 = 0;
    private static int networkIndex8 = -1;
    private static int networkIndex9 = -1;
    private static int networkIndex10 = -1;
    private static int networkIndex11 = -1;
    private static int networkIndex12 = -1;
    private static int networkIndex13 = -1;
    private static int networkIndex14 = -1;
    private static int networkIndex15 = -1;
    private static int networkIndex16 = -1;
    private static int networkIndex17 = -1;
    private static int networkIndex18 = -1;
    private static int networkIndex19 = -1;
    private static int networkIndex20 = -1;
    private static int networkIndex21 = -1;
    private static int networkIndex22 = -1;
    private static int networkIndex23 = -1;
    private static int networkIndex24 = -1;
    private static int networkIndex25 = -1;
    private static int networkIndex26 = -1;
    private static int networkIndex27 = -1;
    private static int networkIndex28 = -1;
    private static int networkIndex29 = -1;
    private static int networkIndex30 = -1;
    private static AdNetworkOne adNetworkOne;
    private static AdNetworkTwo adNetworkTwo;
    private static AdNetworkThree adNetworkThree;
    private static AdNetworkFour adNetworkFour;
    private static NoAdsStub adNetworkFive;
    private static AdNetworkSix adNetworkSix;
    /**
     * The only provider field that attach assigns; it is created on the first pick and reused
     * afterwards, and from then on destroyAll, pauseAll and resumeAll reach it.
     */
    private static LeadBoltAdNetwork leadBoltNetwork;
    private static AdNetworkEight adNetworkEight;
    private static NoAdHelper adNetworkNine;
    private static AdNetworkTen adNetworkTen;
    private static DisabledAdHelper adNetworkEleven;
    private static AdNetworkTwelve adNetworkTwelve;
    private static NoOpAdProvider adNetworkThirteen;
    private static NoOpDialogHelper adNetworkFourteen;
    private static AdNetworkFifteen adNetworkFifteen;

    static 
    {
        int i = 0;
        if(leadBoltEnabled)
            i = 1;
        else
            i = 0;
        // Math.max holds the bound at 9 whatever the flag gives: i is 0 when leadBoltEnabled is
        // false and 1 when it is true, and both max(0, 9) and max(1, 9) are 9.
        maxFallbackIndex = Math.max(i, 9);
    }

    static void releaseNetworkRefs()
    {
        if(adNetworkOne != null)
        {
            AdNetworkOne network = adNetworkOne;
        }
        if(adNetworkTwo != null)
        {
            AdNetworkTwo network = adNetworkTwo;
        }
        if(adNetworkThree != null)
        {
            AdNetworkThree network = adNetworkThree;
        }
        if(adNetworkFour != null)
        {
            AdNetworkFour network = adNetworkFour;
        }
        if(adNetworkFive != null)
        {
            NoAdsStub network = adNetworkFive;
        }
        if(adNetworkSix != null)
        {
            AdNetworkSix network = adNetworkSix;
        }
        if(leadBoltNetwork != null)
        {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if(adNetworkEight != null)
        {
            AdNetworkEight network = adNetworkEight;
        }
        if(adNetworkNine != null)
        {
            NoAdHelper network = adNetworkNine;
        }
        if(adNetworkTen != null)
        {
            AdNetworkTen network = adNetworkTen;
        }
        if(adNetworkEleven != null)
        {
            DisabledAdHelper network = adNetworkEleven;
        }
        if(adNetworkTwelve != null)
        {
            AdNetworkTwelve network = adNetworkTwelve;
        }
        if(adNetworkThirteen != null)
        {
            NoOpAdProvider network = adNetworkThirteen;
        }
        if(adNetworkFourteen != null)
        {
            NoOpDialogHelper network = adNetworkFourteen;
        }
        if(adNetworkFifteen != null)
        {
            AdNetworkFifteen network = adNetworkFifteen;
        }
    }

    static void validateNetworks()
    {
        if(adNetworkOne != null)
        {
            AdNetworkOne network = adNetworkOne;
        }
        if(adNetworkTwo != null)
        {
            AdNetworkTwo network = adNetworkTwo;
        }
        if(adNetworkThree != null)
        {
            AdNetworkThree network = adNetworkThree;
        }
        if(adNetworkFour != null)
        {
            AdNetworkFour network = adNetworkFour;
        }
        if(adNetworkFive != null)
        {
            NoAdsStub network = adNetworkFive;
        }
        if(adNetworkSix != null)
        {
            AdNetworkSix network = adNetworkSix;
        }
        if(leadBoltNetwork != null)
        {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if(adNetworkEight != null)
        {
            AdNetworkEight network = adNetworkEight;
        }
        if(adNetworkNine != null)
        {
            NoAdHelper network = adNetworkNine;
        }
        if(adNetworkTen != null)
        {
            AdNetworkTen network = adNetworkTen;
        }
        if(adNetworkEleven != null)
        {
            DisabledAdHelper network = adNetworkEleven;
        }
        if(adNetworkTwelve != null)
        {
            AdNetworkTwelve network = adNetworkTwelve;
        }
        if(adNetworkThirteen != null)
        {
            NoOpAdProvider network = adNetworkThirteen;
        }
        if(adNetworkFourteen != null)
        {
            NoOpDialogHelper network = adNetworkFourteen;
        }
        if(adNetworkFifteen != null)
        {
            AdNetworkFifteen network = adNetworkFifteen;
        }
    }

    @Override
    public final void attach(Activity activity, View view)
    {
        // Returning here comes before the increment, so a call without a view leaves the shared
        // cursor where it was.
        if(view == null)
            return;
        AdHelper adprovider = null;
        // The pre-increment moves the shared cursor even when no provider is found, so each call
        // starts one step past the previous start; a first call after a reset scans indices 1
        // through 9.
        for(int i = ++currentFallbackIndex; i <= maxFallbackIndex; i++)
        {
            if(leadBoltEnabled && i == -1)
            {
                // Storing the picked index means the next attach continues scanning after this
                // provider.
                currentFallbackIndex = i;
                // The provider is created lazily, and the same instance is reused for every later
                // pick.
                if(leadBoltNetwork == null)
                    leadBoltNetwork = new LeadBoltAdNetwork();
                adprovider = leadBoltNetwork;
                break;
            }
        }

        if(adprovider != null)
        {
            // The callback and the fallback flag are set before the view swap, so the provider
            // already carries them when show runs.
            adprovider.fallbackCallback = this;
            adprovider.fromFallback = true;
        }
        if(adprovider != null)
        {
            // show is called only with a non-null view returned by ViewReplacer.replaceView for
            // the provider's ad layout; a null return means nothing is shown.
            View view1 = ViewReplacer.replaceView(view, adprovider.getAdLayout());
            if(view1 != null)
                adprovider.show(activity, view1);
        }
    }

    /**
     * Calls destroy on each provider field that is set, in field order; providers that were never
     * created stay null and are skipped.
     */
    static void destroyAll(Activity activity)
    {
        if(adNetworkOne != null)
            adNetworkOne.destroy(activity);
        if(adNetworkTwo != null)
            adNetworkTwo.destroy(activity);
        if(adNetworkThree != null)
            adNetworkThree.destroy(activity);
        if(adNetworkFour != null)
            adNetworkFour.destroy(activity);
        if(adNetworkFive != null)
            adNetworkFive.destroy(activity);
        if(adNetworkSix != null)
            adNetworkSix.destroy(activity);
        if(leadBoltNetwork != null)
            leadBoltNetwork.destroy(activity);
        if(adNetworkEight != null)
            adNetworkEight.destroy(activity);
        if(adNetworkNine != null)
            adNetworkNine.destroy(activity);
        if(adNetworkTen != null)
            adNetworkTen.destroy(activity);
        if(adNetworkEleven != null)
            adNetworkEleven.destroy(activity);
        if(adNetworkTwelve != null)
            adNetworkTwelve.destroy(activity);
        if(adNetworkThirteen != null)
            adNetworkThirteen.destroy(activity);
        if(adNetworkFourteen != null)
            adNetworkFourteen.destroy(activity);
        if(adNetworkFifteen != null)
            adNetworkFifteen.destroy(activity);
    }

    /**
     * Calls pause on each provider field that is set, in the same field order as destroyAll,
     * skipping null fields.
     */
    static void pauseAll(Activity activity)
    {
        if(adNetworkOne != null)
            adNetworkOne.pause(activity);
        if(adNetworkTwo != null)
            adNetworkTwo.pause(activity);
        if(adNetworkThree != null)
            adNetworkThree.pause(activity);
        if(adNetworkFour != null)
            adNetworkFour.pause(activity);
        if(adNetworkFive != null)
            adNetworkFive.pause(activity);
        if(adNetworkSix != null)
            adNetworkSix.pause(activity);
        if(leadBoltNetwork != null)
            leadBoltNetwork.pause(activity);
        if(adNetworkEight != null)
            adNetworkEight.pause(activity);
        if(adNetworkNine != null)
            adNetworkNine.pause(activity);
        if(adNetworkTen != null)
            adNetworkTen.pause(activity);
        if(adNetworkEleven != null)
            adNetworkEleven.pause(activity);
        if(adNetworkTwelve != null)
            adNetworkTwelve.pause(activity);
        if(adNetworkThirteen != null)
            adNetworkThirteen.pause(activity);
        if(adNetworkFourteen != null)
            adNetworkFourteen.pause(activity);
        if(adNetworkFifteen != null)
            adNetworkFifteen.pause(activity);
    }

    /**
     * Calls resume on each provider field that is set, in the same field order, skipping null
     * fields.
     */
    static void resumeAll(Activity activity)
    {
        if(adNetworkOne != null)
            adNetworkOne.resume(activity);
        if(adNetworkTwo != null)
            adNetworkTwo.resume(activity);
        if(adNetworkThree != null)
            adNetworkThree.resume(activity);
        if(adNetworkFour != null)
            adNetworkFour.resume(activity);
        if(adNetworkFive != null)
            adNetworkFive.resume(activity);
        if(adNetworkSix != null)
            adNetworkSix.resume(activity);
        if(leadBoltNetwork != null)
            leadBoltNetwork.resume(activity);
        if(adNetworkEight != null)
            adNetworkEight.resume(activity);
        if(adNetworkNine != null)
            adNetworkNine.resume(activity);
        if(adNetworkTen != null)
            adNetworkTen.resume(activity);
        if(adNetworkEleven != null)
            adNetworkEleven.resume(activity);
        if(adNetworkTwelve != null)
            adNetworkTwelve.resume(activity);
        if(adNetworkThirteen != null)
            adNetworkThirteen.resume(activity);
        if(adNetworkFourteen != null)
            adNetworkFourteen.resume(activity);
        if(adNetworkFifteen != null)
            adNetworkFifteen.resume(activity);
    }

    static void warmUp()
    {
    }

    @Override
    public final void onRelease()
    {
        // Resetting to 0 makes the next attach scan again from index 1.
        currentFallbackIndex = 0;
    }
}
