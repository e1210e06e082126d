/*
 * Checks the Playlist rules for navigation and lookup, using lists built by PlaylistExpander
 * either from plain strings or from a screen's resource arrays. One test walks advance and
 * previous under each repeat mode, one makes a shuffled pass over six tracks, and one covers index
 * lookups, identity and order comparisons, a parcel round trip and isExpandable.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Playlist rules that playback rests on, on lists built from a screen's arrays. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each uri also serves as title and description, and every track is ASSET, so lists built here
     * differ only in their uris.
     */
    private Playlist playlist(String... uris) {
        String[] types = new String[uris.length];
        java.util.Arrays.fill(types, "ASSET");
        return new PlaylistExpander("id", "name").withTracks(uris, uris, uris, types).build();
    }

    @Test
    public void advanceAndPreviousFollowTheRepeatMode() {
        Playlist list = playlist("a", "b", "c");
        // A new list is not yet on track 0: its first MANUAL advance moves there.
        assertTrue(list.advance(AdvanceReason.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        list.setCurrentIndex(2);
        // With repeat off, an AUTOMATIC advance past the last track fails and leaves the index
        // where it was.
        assertFalse(list.advance(AdvanceReason.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats only on AUTOMATIC advances: the index stays at 2 here, while the
        // MANUAL advance below wraps from 2 to 0.
        assertTrue(list.advance(AdvanceReason.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());
        list.advance(AdvanceReason.MANUAL);
        assertEquals(0, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.OFF);
        // Repeat OFF stops previous at index 0; ALL_TRACKS wraps 0 back to 2, and AUTOMATIC wraps
        // 2 forward to 0.
        assertFalse(list.previous());
        assertEquals(0, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(list.previous());
        assertEquals(2, list.getCurrentIndex());
        list.advance(AdvanceReason.AUTOMATIC);
        assertEquals(0, list.getCurrentIndex());
    }

    @Test
    public void shuffleStartsAtTheCurrentTrackAndPlaysEachOnce() {
        Playlist list = playlist("a", "b", "c", "d", "e", "f");
        list.setCurrentIndex(3);
        // Shuffling while index 3 is current puts track 3 first in the play order, so the pass
        // starts there.
        list.setPlayOrder(PlayOrder.SHUFFLE);
        list.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        played.add(list.getCurrentIndex());
        // Each advance must reach a track not played before; six plays with no repeats cover all
        // six tracks.
        while (list.advance(AdvanceReason.AUTOMATIC)) {
            assertTrue(played.add(list.getCurrentIndex()));
        }
        assertEquals(6, played.size());
        list.setCurrentIndex(3);
        // Track 3 is first in the shuffled order, so previous has nowhere to go.
        assertFalse(list.previous());
        list.setPlayOrder(PlayOrder.SEQUENTIAL);
        // Under SEQUENTIAL, shuffle restores the plain order, which hasSameOrder checks against a
        // newly built six-track list.
        list.shuffle();
        assertTrue(list.hasSameOrder(playlist("a", "b", "c", "d", "e", "f")));
    }

    @Test
    public void lookupsAndComparisons() {
        Playlist list = new PlaylistExpander(context).setId("Audio121107/playlist_578173_608504_121107")
                .fromResources(context, R.array.Audio121107_track_files, R.array.Audio121107_track_titles,
                        R.array.Audio121107_track_descriptions, R.array.Audio121107_track_types)
                .build();
        AudioItem remote = list.getItem(2);
        assertEquals(2, list.indexOf(remote));
        assertEquals(2, list.indexOfUri(remote.getUri()));
        assertEquals(-1, list.indexOfUri("missing.ogg"));
        assertTrue(remote.getUri().startsWith("http://localhost:8080/"));
        assertTrue(list.getItem(3).getStreamType().isLive());
        assertEquals("Audio121107/playlist_578173_608504_121107", list.getFolder());
        // The same list (its id), the very same object, and the same play order are three tests.
        Playlist rebuilt = new PlaylistExpander(context).setId(list.getId()).build();
        // The rebuilt list has no tracks, yet it counts as the same playlist because the ids
        // match.
        assertTrue(list.isSamePlaylist(rebuilt));
        assertFalse(list.equals(rebuilt));
        assertFalse(list.isSamePlaylist(null));
        Playlist otherAlbum = playlist("a", "b", "c", "d");
        // hasSameOrder looks only at the play order, so a list with other uris and another id
        // still matches.
        assertTrue(list.hasSameOrder(otherAlbum));
        assertFalse(list.isSamePlaylist(otherAlbum));

        Parcel parcel = Parcel.obtain();
        remote.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end, so it must be rewound before the item
        // is read back.
        parcel.setDataPosition(0);
        assertTrue(AudioItem.isSameItem(remote, AudioItem.CREATOR.createFromParcel(parcel)));

        assertFalse(Playlist.isExpandable(context, R.array.Audio121107_track_types, R.array.Audio121107_track_files));
        // isExpandable is decided from the two arrays passed in; the Audio121109 arrays are the
        // ones PlaylistManagerTest expands from its local server.
        assertTrue(Playlist.isExpandable(context, R.array.Audio121109_track_types, R.array.Audio121109_track_files));
    }
}
