package com.CYNEREN.OUMKALTHOUM;

import java.util.Arrays;
import java.util.Collection;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Audio121174 to Audio121182, each with helpers of its own (Audio121178 and Audio121179 with their
 * one-letter calls, Audio121174, Audio121180 and Audio121182 through their static accessors), run
 * through AlbumScreens124To148Test's job: opened from the launcher screen's album list, it plays a track
 * of its list, pauses, moves to the next track and shows that track's info.
 */
public class AlbumScreens174To182Test extends AlbumScreens124To148Test {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Audio121174"}, {"Audio121175"}, {"Audio121176"}, {"Audio121178"}, {"Audio121179"}, {"Audio121180"},
                {"Audio121181"}, {"Audio121182"}});
    }

    public AlbumScreens174To182Test(String screenName) {
        super(screenName);
    }
}
