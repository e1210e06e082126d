package com.CYNEREN.OUMKALTHOUM;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its server's SHOUTcast status page, /7.html on the stream's
 * host. The page's body is one line: current listeners, stream status, peak, max and unique
 * listeners, bitrate and song title, separated by commas.
 */
final class StreamInfoTask extends TrackInfoTask3 {
    /** The server answered, but with no status page (an HTTP error). */
    static final int ERROR_NO_PAGE = -1;
    /** The server could not be reached or the read broke off; another try may work. */
    static final int ERROR_READ = -2;
    /** The page is not a status line. */
    static final int ERROR_BAD_PAGE = -3;

    final PlaybackListener3 listener;
    String uri;

    StreamInfoTask(PlaybackListener3 listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        uri = (String) params[0];
        String page;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(uri), "/7.html").openConnection();
            // The server sends the stream itself, not the page, to clients that are no browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return ERROR_NO_PAGE;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder text = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line);
                }
                page = text.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return ERROR_READ;
        }
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return ERROR_BAD_PAGE;
        }
        try {
            return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return ERROR_BAD_PAGE;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof StreamMetadata) {
            listener.onMetadata((StreamMetadata) result);
        } else {
            listener.onError(uri, (Integer) result);
        }
    }
}
