package com.CYNEREN.OUMKALTHOUM;

import java.util.Arrays;
import java.util.Collection;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Audio121183 to Audio121197, each with helpers of its own, run through AlbumScreens124To148Test's job:
 * opened from the launcher screen's album list, it plays a track of its list, pauses, moves to the
 * next track and shows that track's info.
 */
public class AlbumScreens183To197Test extends AlbumScreens124To148Test {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Audio121183"}, {"Audio121185"}, {"Audio121186"}, {"Audio121188"},
                {"Audio121193"}, {"Audio121194"}, {"Audio121195"}, {"Audio121197"}});
    }

    public AlbumScreens183To197Test(String screenName) {
        super(screenName);
    }
}
