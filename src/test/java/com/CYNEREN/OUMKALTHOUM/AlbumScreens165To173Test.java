package com.CYNEREN.OUMKALTHOUM;

import java.util.Arrays;
import java.util.Collection;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Audio121165 to Audio121173, each with helpers of its own, run through AlbumScreens124To148Test's job:
 * opened from the launcher screen's album list, it plays a track of its list, pauses, moves to the
 * next track and shows that track's info.
 */
public class AlbumScreens165To173Test extends AlbumScreens124To148Test {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Audio121165"}, {"Audio121166"}, {"Audio121168"}, {"Audio121169"}, {"Audio121170"}, {"Audio121171"}, {"Audio121172"}, {"Audio121173"}});
    }

    public AlbumScreens165To173Test(String screenName) {
        super(screenName);
    }
}
