package com.CYNEREN.OUMKALTHOUM;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

/** Loads a saved playlist file in the background; its result is null when the file can't be read. */
public class PlaylistLoader extends AsyncTask<String, Void, Playlist> {
	private final Context context;

	public PlaylistLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected Playlist doInBackground(String... filenames) {
		PlaylistStore store = new PlaylistStore();
		try {
			store.load(context, filenames[0]);
			return store.getPlaylist(context);
		} catch (IOException e) {
			return null;
		}
	}
}
