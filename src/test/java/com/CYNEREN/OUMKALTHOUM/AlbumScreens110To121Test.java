package com.CYNEREN.OUMKALTHOUM;

import java.util.Arrays;
import java.util.Collection;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Audio121109 to Audio121121, each with helpers of its own, run through AlbumScreens124To148Test's job:
 * opened from the launcher screen's album list, it plays a track of its list, pauses, moves to the
 * next track and shows that track's info.
 */
public class AlbumScreens110To121Test extends AlbumScreens124To148Test {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Audio121110"}, {"Audio121111"}, {"Audio121113"}, {"Audio121114"}, {"Audio121116"}, {"Audio121118"}, {"Audio121119"}, {"Audio121121"}});
    }

    public AlbumScreens110To121Test(String screenName) {
        super(screenName);
    }
}
