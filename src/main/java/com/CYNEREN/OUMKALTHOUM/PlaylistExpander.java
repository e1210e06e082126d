package com.CYNEREN.OUMKALTHOUM;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist: a screen builds its list from its four track arrays (fromResources), a playlist
 * manager rebuilds one with the tracks of the arrays (withTracks). build() expands each EXPANDABLE
 * entry, an M3U file on the track server, into its tracks. Entries that are not assets and not full
 * URLs are relative to the track server, which the system property TRACK_SERVER_PROPERTY names
 * (http://localhost:8080/ when unset). Another thread may cancel() a running build.
 */
public class PlaylistExpander {
	static final String TRACK_SERVER_PROPERTY = "com.CYNEREN.OUMKALTHOUM.TRACK_SERVER";

	private volatile TaskState state = TaskState.PENDING;
	private String id;
	private String name;
	private String title;
	private String description;
	private String owner;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> items = new ArrayList<AudioItem>();

	public PlaylistExpander(Context context) {
	}

	public PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public PlaylistExpander setId(String id) {
		this.id = id;
		return this;
	}

	public PlaylistExpander setTitle(String title) {
		this.title = title;
		return this;
	}

	public PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	/** The class name of the screen the list belongs to. */
	public PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/** AUTOMATIC is the only source, so the list takes nothing from it. */
	public PlaylistExpander setSource(PlaylistSource source) {
		return this;
	}

	public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** Adds the tracks of a screen's four parallel arrays (files, titles, descriptions, types). */
	public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int trackTypesResId) {
		Resources resources = context.getResources();
		return withTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
	}

	/** Adds one track per entry of files; the types are StreamType names. */
	public PlaylistExpander withTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		for (int i = 0; i < files.length; i++) {
			StreamType type = StreamType.valueOf(trackTypes[i]);
			items.add(new AudioItem(resolve(files[i], type), titles[i], descriptions[i], type));
		}
		return this;
	}

	/** Adds tracks that are already built, such as those of the list being expanded again. */
	public PlaylistExpander withTracks(List<AudioItem> tracks) {
		items.addAll(tracks);
		return this;
	}

	/** The playlist, or null when an entry could not be expanded or the build was cancelled. */
	public Playlist build() {
		synchronized (this) {
			if (state == TaskState.CANCELLED) {
				return null;
			}
			state = TaskState.RUNNING;
		}
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try {
			for (AudioItem item : items) {
				if (item.getStreamType() == StreamType.EXPANDABLE) {
					expand(item, tracks);
				} else {
					tracks.add(item);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (state != TaskState.CANCELLED) {
				state = TaskState.FAILED;
			}
			return null;
		}
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.FINISHED;
		Playlist playlist = new Playlist(id, name, title, description, owner, tracks);
		playlist.setRepeatMode(repeatMode);
		playlist.setPlayOrder(playOrder);
		playlist.shuffle();
		return playlist;
	}

	public synchronized void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/** Reads an M3U list: each line that is not a comment is a track, titled by the #EXTINF line before it. */
	private void expand(AudioItem entry, List<AudioItem> tracks) throws IOException {
		URL url = new URL(entry.getUri());
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			String trackTitle = null;
			for (String line; (line = reader.readLine()) != null && state != TaskState.CANCELLED;) {
				line = line.trim();
				if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
					trackTitle = line.substring(line.indexOf(',') + 1).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {
					String uri = new URL(url, line).toString();
					tracks.add(new AudioItem(uri, trackTitle != null ? trackTitle : line, entry.getDescription(),
							StreamType.REMOTE));
					trackTitle = null;
				}
			}
		} finally {
			reader.close();
		}
	}

	/** Asset files and full URLs stay as they are; other names are taken relative to the track server. */
	private static String resolve(String file, StreamType type) {
		if (type == StreamType.ASSET || file.contains("://")) {
			return file;
		}
		String server = System.getProperty(TRACK_SERVER_PROPERTY, "http://localhost:8080/");
		return server.endsWith("/") ? server + file : server + "/" + file;
	}
}
