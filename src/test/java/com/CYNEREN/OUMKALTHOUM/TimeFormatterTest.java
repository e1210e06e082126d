package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Positions and durations show as m:ss; the service's -1 for unknown shows as 0:00. */
public class TimeFormatterTest {
    @Test
    public void formatsMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(-1));
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("62:03", TimeFormatter.format(3723000));
    }
}
