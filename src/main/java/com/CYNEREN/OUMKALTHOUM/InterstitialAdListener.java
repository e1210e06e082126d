package com.CYNEREN.OUMKALTHOUM;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * Used to track events for the interstitial ads, specifically to trigger autoplay after
 * certain ads if necessary.
 */
final class InterstitialAdListener extends AdListener {

	final InterstitialAdController owner;
	
	InterstitialAdListener(InterstitialAdController owner) {
		this.owner = owner;
	}

	@Override
	public final void onAdClosed() {
		this.owner.currentAd = null;  // current ad is finished and unloaded
		
		// if playback was pending for this ad, start the audio service now to resume playback
		Context context = InterstitialHelperBase.pendingContext;
		// Playback is resumed only if a context was saved and playback is pending. Otherwise only
		// the context is cleared below.
		if (context != null && InterstitialHelperBase.playbackPending) {

			InterstitialHelperBase.allowPlayback(context);
			
			// A waiting item is sent to the service and then dropped, so a later close cannot
			// replay it. Without one, autoPlayPending is just cleared.
			if (InterstitialHelperBase.autoPlayItem != null) {
				// tell service to start playback now
				Intent autoPlayIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.PLAY_IF_PAUSED",
	        		null, context, AudioService.class);
	        	autoPlayIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUDIO_ITEM",
	        		InterstitialHelperBase.autoPlayItem);
	        	context.startService(autoPlayIntent);
	        	InterstitialHelperBase.autoPlayItem = null;
			} else {
				InterstitialHelperBase.autoPlayPending = false;
			}
		}
		
		// Cleared on every close, so a stale context is never reused by a later ad.
		InterstitialHelperBase.pendingContext = null;
		
		this.owner.requestNextAd();
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		this.owner.clearLoading();  // not loading an ad now
		this.owner.currentAd = null;  // always set current ad to null on failure

		// start a new load if any are pending
		this.owner.loadPendingAd();
	}

	@Override
	public final void onAdLoaded() {
		this.owner.clearLoading();  // not loading an ad now
	}
	
}
