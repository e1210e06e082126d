package com.CYNEREN.OUMKALTHOUM;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Downloads the files AudioCacheService asks for, one at a time, and reports each through its
 * broadcasts: DOWNLOADING when it starts, then DOWNLOADED, CANCELLED or ERROR. A file left
 * incomplete is deleted.
 */
public class FileDownloader extends IntentService {
    private static final String PREFIX = "com.CYNEREN.OUMKALTHOUM.";

    /** The uri whose download is to stop; set by a CANCEL intent, read by the worker thread. */
    private volatile String cancelUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A CANCEL is taken here, as it arrives, because queued behind the download it would
        // come too late.
        if (intent != null && (PREFIX + "FileDownloader.action.CANCEL").equals(intent.getAction()))
            cancelUri = intent.getStringExtra(PREFIX + "extra.FROM_URI");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() != null)
            return;
        String fromUri = intent.getStringExtra(PREFIX + "extra.FROM_URI");
        String toPath = intent.getStringExtra(PREFIX + "extra.TO_PATH");
        boolean autoplay = intent.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false);
        cancelUri = null;
        broadcast("DOWNLOADING", fromUri, toPath, autoplay, null);
        // The system makes the app's external cache folder when asked for it; from API 30 on, the
        // app's own mkdirs may not.
        getExternalCacheDir();
        File file = new File(toPath);
        // The file of another download is never written over unless OVERWRITE says so.
        if (file.exists() && !intent.getBooleanExtra(PREFIX + "extra.OVERWRITE", false)) {
            broadcast("ERROR", fromUri, toPath, autoplay, "File exists: " + toPath);
            return;
        }
        String error = null;
        boolean cancelled = false;
        try {
            URLConnection connection = new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER"));
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400)
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + ": " + fromUri);
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
            if (type != null && refused != null)
                for (String refusedType : refused)
                    if (type.startsWith(refusedType))
                        throw new IOException("Unacceptable type " + type + ": " + fromUri);
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; !(cancelled = fromUri.equals(cancelUri)) && (n = in.read(buffer)) != -1; )
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        }
        if (error != null || cancelled) {
            file.delete();
            broadcast(cancelled ? "CANCELLED" : "ERROR", fromUri, toPath, autoplay, error);
        } else {
            broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
        }
    }

    private void broadcast(String name, String fromUri, String toPath, boolean autoplay, String error) {
        Intent response = new Intent(PREFIX + "FileDownloader.broadcast." + name);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(PREFIX + "extra.FROM_URI", fromUri);
        response.putExtra(PREFIX + "extra.TO_PATH", toPath);
        response.putExtra(PREFIX + "extra.AUTOPLAY", autoplay);
        response.putExtra(PREFIX + "extra.ERROR_MESSAGE", error);
        sendBroadcast(response);
    }
}
