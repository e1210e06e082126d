/*
 * Each run applies the blinkVisible flag of the Audio121189 activity to blinkView, then flips the
 * flag for the next run.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable7 implements Runnable {
   final Audio121189 audio;

    BlinkRunnable7(Audio121189 audio) {
        this.audio = audio;
    }

    public final void run() {
      // With no blinkView the flag is not flipped either.
      if (audio.blinkView != null) {
           if (audio.blinkVisible) {
               audio.blinkView.setVisibility(View.VISIBLE);
              } else {
               audio.blinkView.setVisibility(View.INVISIBLE);
              }
           audio.blinkVisible = !audio.blinkVisible;
         }
   
    }
}
