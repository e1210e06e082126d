package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable27
    implements Runnable
{

    BlinkRunnable27(Audio121165 audio121165)
    {
        audio = audio121165;
    }

    @Override
    public final void run()
    {
        boolean toggled = false;
        // With no time view nothing toggles. Otherwise visibility follows blinkVisible (0
        // visible, 4 invisible), and then the flag inverts.
        if (audio.currentTimeView != null)
        {
            if (audio.blinkVisible)
            {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!audio.blinkVisible)
            {
                toggled = true;
            }
            audio.blinkVisible = toggled;
        }
    }

    final Audio121165 audio;
}
