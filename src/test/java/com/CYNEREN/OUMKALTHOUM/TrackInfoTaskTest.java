/*
 * Runs the three track info tasks to completion and collects, in call order, whatever their
 * listeners receive. run waits up to ten seconds for the background work, then idles the main
 * looper so the delivery posted there happens before the asserts. Asset and remote tags come from
 * Robolectric's retriever shadow, registered per data source. The stream test serves a page whose
 * body it changes between runs, and expects the parsed fields, a -3 for an unreadable page and a
 * -1 for a missing one.
 */
package com.CYNEREN.OUMKALTHOUM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The track info tasks read tags and stream status off the main thread and hand them back on it.
 * Tags come from the platform retriever, which Robolectric answers from the tags registered for a
 * data source, so no remote file is fetched; the stream status page comes from a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    /**
     * Every listener in a test shares this list, so results.get(n) is the nth result delivered.
     */
    private final List<Object> results = new ArrayList<>();

    private void run(TrackInfoTask3 task, Object... params) throws Exception {
        // The wait covers the background work; the listener is called from the main looper, which
        // the idle call then runs.
        task.execute(params).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TrackInfoListener3 tagListener() {
        return info -> {
            // Fails the test if a result reaches the listener on any thread other than the main
            // one.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(info);
        };
    }

    @Test
    public void assetTagsAreReadFromTheFileDescriptor() throws Exception {
        // Robolectric keys a descriptor's tags by text; the offset tells this asset from others.
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
        AssetFileDescriptor file = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio121107/playlist_578173_608504_121107/track1.ogg");
        // Builds the same key the retriever gets from this descriptor and byte range, so the tags
        // added below are the ones found.
        DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Oum Kalthoum");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1964");
        run(new AssetInfoTask(tagListener()), file);
        TrackInfo info = (TrackInfo) results.get(0);
        assertEquals("Oum Kalthoum", info.getArtist());
        assertEquals("1964", info.getYear());
        // A tag that was never registered comes back as an empty string, not null.
        assertEquals("", info.getAlbum());
        // Restores the shadow's default handling of descriptors for later tests.
        DataSource.reset();
    }

    @Test
    public void remoteTagsOrNullWhenTheTrackCannotBeRead() throws Exception {
        String good = "http://localhost/Audio121107/track1.ogg";
        String bad = "http://localhost/missing.ogg";
        // Remote sources are keyed by uri together with a header map, empty here.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(good, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "Enta Omri");
        // Reading the bad uri throws, and the task turns that into a null result.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad, new HashMap<String, String>()),
                new IllegalArgumentException("not found"));
        run(new RemoteInfoTask(tagListener()), good);
        // The task takes varargs, so a String[] passes a single uri just as the call above does.
        run(new RemoteInfoTask(tagListener()), new String[] { bad });
        assertEquals("Enta Omri", ((TrackInfo) results.get(0)).getAlbum());
        // The failed read reaches the listener as null instead of as an exception.
        assertNull(results.get(1));
    }

    @Test
    public void streamStatusPageGivesMetadataOrAnErrorCode() throws Exception {
        // A one-element array lets the server's lambda read whatever page the test sets before
        // each run.
        String[] page = { "" };
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = page[0].getBytes(StandardCharsets.UTF_8);
            // An empty page gets a 404 with no body (-1); any other page gets a 200 with its byte
            // length.
            exchange.sendResponseHeaders(page[0].isEmpty() ? 404 : 200, page[0].isEmpty() ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Only /7.html is served, so parsed metadata in the first result shows the task fetched
        // that path on the stream's host.
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/Audio121107/stream";
        PlaybackListener3 listener = new PlaybackListener3() {
            @Override
            public void onMetadata(StreamMetadata metadata) {
                results.add(metadata);
            }

            @Override
            public void onError(String uri, int code) {
                results.add(uri + " " + code);
            }
        };
        try {
            // The body holds comma-separated fields in order: current listeners, status, peak,
            // max, unique, bitrate, then the title; any comma inside the title stays part of it.
            page[0] = "<html><body>5,1,12,100,4,128,Alf Leila wa Leila, part 1</body></html>";
            run(new StreamInfoTask(listener), stream);
            // A 200 page whose body is not that field list gives onError with code -3.
            page[0] = "<html><body>Server offline</body></html>";
            run(new StreamInfoTask(listener), new String[] { stream });
            // An empty page makes the server answer 404, which the task reports as -1.
            page[0] = "";
            run(new StreamInfoTask(listener), stream);
        } finally {
            server.stop(0);
        }
        StreamMetadata metadata = (StreamMetadata) results.get(0);
        assertEquals(5, metadata.getCurrentListeners());
        assertEquals(1, metadata.getStatus());
        assertEquals(12, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(4, metadata.getUniqueListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Alf Leila wa Leila, part 1", metadata.getSongTitle());
        // onError is recorded as the uri, a space and the code, so each entry names the stream
        // that failed.
        assertEquals(stream + " -3", results.get(1));
        assertEquals(stream + " -1", results.get(2));
    }
}
