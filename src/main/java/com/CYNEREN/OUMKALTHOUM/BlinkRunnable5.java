package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable5 implements Runnable
{
    final Audio121185 audio;
    
    BlinkRunnable5(Audio121185 audio1)
    {
        this.audio = audio1;
    }
    
    @Override
	public final void run()
    {
        // Each run flips the view. View.INVISIBLE keeps its
        // layout space. When blinkVisible is true the view is shown and the flag then becomes
        // false.
        if (audio.timeCurrentView != null)
        {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = audio.blinkVisible ^ true;
        }
    }
}
