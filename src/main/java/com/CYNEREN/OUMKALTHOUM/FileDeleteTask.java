package com.CYNEREN.OUMKALTHOUM;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the UI thread, then tells its callback whether every one of them went.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final CacheDeleteCallback callback;

    FileDeleteTask(CacheDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths)
            deleted &= new File(path).delete();
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleteFinished(deleted);
    }
}
