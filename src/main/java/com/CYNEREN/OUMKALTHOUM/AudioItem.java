package com.CYNEREN.OUMKALTHOUM;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a file name in the playlist's asset folder, or a URL), title,
 * description and kind. Passed in Intents as a Parcelable.
 */
public class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", StreamType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final StreamType streamType;

	AudioItem(String uri, String title, String description, StreamType streamType) {
		this.uri = uri == null ? "" : uri;
		this.title = title == null ? "" : title;
		this.description = description == null ? "" : description;
		this.streamType = streamType;
	}

	/** The shared "no item" value. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** True when both are null, or both have the same URI and kind. */
	public static boolean isSameItem(AudioItem first, AudioItem second) {
		return first == null ? second == null : first.isSameAs(second);
	}

	public boolean isSameAs(AudioItem other) {
		return other != null && uri.equals(other.uri) && streamType == other.streamType;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public StreamType getStreamType() {
		return streamType;
	}

	/** An asset is opened with getAssets().openFd(playlist.getFolder() + "/" + getUri()). */
	public boolean isAsset() {
		return streamType == StreamType.ASSET;
	}

	/** Only remote files can be downloaded into the cache; assets are local and streams never end. */
	public boolean isCacheable() {
		return streamType == StreamType.REMOTE;
	}

	/** Whether share and info texts add the URI: only a URL means something to the reader. */
	public boolean showsUri() {
		return !isAsset();
	}

	/**
	 * Tracks built from a screen's arrays carry no tags: artist, album, year, genre and composer
	 * are "", and the track info dialog reads the tags from the file itself.
	 */
	public String getArtist() {
		return "";
	}

	public String getAlbum() {
		return "";
	}

	public String getYear() {
		return "";
	}

	public String getGenre() {
		return "";
	}

	public String getComposer() {
		return "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(streamType.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					StreamType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
