package com.CYNEREN.OUMKALTHOUM;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a file name in the playlist's asset folder, or a URL), title,
 * description and kind, plus the tags once they are known. Passed in Intents as a Parcelable.
 */
public class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", StreamType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final StreamType streamType;
	private String artist = "";
	private String album = "";
	private String year = "";
	private String genre = "";
	private String composer = "";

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

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}

	public String getComposer() {
		return composer;
	}

	/** Keeps the tags read from the track. */
	public void setTrackInfo(TrackInfo info) {
		artist = info.getArtist();
		album = info.getAlbum();
		year = info.getYear();
		genre = info.getGenre();
		composer = info.getComposer();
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
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(genre);
		out.writeString(composer);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					StreamType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.genre = in.readString();
			item.composer = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
