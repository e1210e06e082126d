package com.CYNEREN.OUMKALTHOUM;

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
        // Each run flips the view: 0 is View.VISIBLE, and 4 is View.INVISIBLE, which keeps its
        // layout space. When blinkVisible is true the view is shown and the flag then becomes
        // false.
        if (audio.timeCurrentView != null)
        {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(0);
            } else {
                audio.timeCurrentView.setVisibility(4);
            }
            audio.blinkVisible = audio.blinkVisible ^ true;
        }
    }
}
