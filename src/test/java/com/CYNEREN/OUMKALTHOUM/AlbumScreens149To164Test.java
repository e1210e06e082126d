package com.CYNEREN.OUMKALTHOUM;

import java.util.Arrays;
import java.util.Collection;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Audio121149 to Audio121164, each with helpers of its own (Audio121153 with its one-letter
 * calls), run through AlbumScreens124To148Test's job: opened from the launcher screen's album list, it
 * plays a track of its list, pauses, moves to the next track and shows that track's info.
 */
public class AlbumScreens149To164Test extends AlbumScreens124To148Test {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Audio121149"}, {"Audio121153"}, {"Audio121155"}, {"Audio121158"},
                {"Audio121160"}, {"Audio121161"}, {"Audio121162"}, {"Audio121163"}, {"Audio121164"}});
    }

    public AlbumScreens149To164Test(String screenName) {
        super(screenName);
    }
}
