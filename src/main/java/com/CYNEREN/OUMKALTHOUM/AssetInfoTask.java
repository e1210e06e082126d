/*
 * Reads a track's tags with the platform's MediaMetadataRetriever and hands them to a listener.
 * doInBackground picks the data source by the parameter's type and builds a TrackInfo, and
 * onPostExecute passes that TrackInfo, or null on failure, to the listener.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track: of an asset, from its AssetFileDescriptor, or, for RemoteInfoTask,
 * by its URI, an http(s) URL that the platform's retriever reads over the network, or a file path.
 */
class AssetInfoTask extends TrackInfoTask3 {
    final TrackInfoListener3 listener;

    AssetInfoTask(TrackInfoListener3 listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The source must be an AssetFileDescriptor or a String; any other type fails the String
        // cast, and that ClassCastException is caught below and gives null.
        Object source = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source instanceof AssetFileDescriptor) {
                AssetFileDescriptor file = (AssetFileDescriptor) source;
                retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } else if (((String) source).startsWith("http://") || ((String) source).startsWith("https://")) {
                retriever.setDataSource((String) source, new HashMap<String, String>());
            } else {
                retriever.setDataSource((String) source);
            }
            // Absent tags become "".
            return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
        } catch (RuntimeException e) {
            // Any runtime failure, such as an unreadable source, gives null, which listeners treat
            // as no tags.
            return null;
        } finally {
            try {
                // Runs on success and failure alike, so the task owns the descriptor it is given
                // and always closes it.
                retriever.release();
                if (source instanceof AssetFileDescriptor) {
                    ((AssetFileDescriptor) source).close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result passes through the cast unchanged.
        listener.onTrackInfo((TrackInfo) result);
    }
}
