package com.CYNEREN.OUMKALTHOUM;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to, and loads one from, a JSON file in the app's private files: its id, name,
 * title, description, owner, the time it was saved and its tracks (uri, title, description, type).
 * Another thread may set state to CANCELLED to stop a load.
 */
public class PlaylistStore {
	public volatile TaskState state = TaskState.PENDING;
	/** When the playlist was saved (ms since the epoch); read back by load. */
	public long timestamp;
	private Playlist playlist;

	/** A store to load into. */
	public PlaylistStore() {
	}

	/** A store to save playlist with. */
	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	/** Reads the file; FileNotFoundException when there is none, IOException when it can't be read. */
	public void load(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			InputStream in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0 && state != TaskState.CANCELLED;) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			if (state == TaskState.CANCELLED) {
				return;
			}
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				items.add(new AudioItem(track.getString("uri"), track.getString("title"),
						track.getString("description"), StreamType.valueOf(track.getString("type"))));
			}
			playlist = new Playlist(json.getString("id"), json.optString("name"), json.optString("title"),
					json.optString("description"), json.optString("owner"), items);
			timestamp = json.getLong("timestamp");
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(filename + " is not a playlist", e);
		} catch (IllegalArgumentException e) {
			state = TaskState.FAILED;
			throw new IOException(filename + " has an unknown track type", e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/** The playlist that load read. */
	public Playlist getPlaylist(Context context) {
		return playlist;
	}

	/** Writes the playlist with the current time as its timestamp. */
	public void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			timestamp = System.currentTimeMillis();
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getStreamType().name()));
			}
			JSONObject out = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
					.put("title", playlist.getTitle()).put("description", playlist.getDescription())
					.put("owner", playlist.getOwner()).put("timestamp", timestamp).put("tracks", tracks);
			OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				stream.write(out.toString().getBytes("UTF-8"));
			} finally {
				stream.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("playlist not saved", e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}
}
