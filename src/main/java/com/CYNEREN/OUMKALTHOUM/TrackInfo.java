package com.CYNEREN.OUMKALTHOUM;

/** The tags read from a track: title, artist, album and year ("" when absent). */
public class TrackInfo {
	private final String title;
	private final String artist;
	private final String album;
	private final String year;

	public TrackInfo(String title, String artist, String album, String year) {
		this.title = title == null ? "" : title;
		this.artist = artist == null ? "" : artist;
		this.album = album == null ? "" : album;
		this.year = year == null ? "" : year;
	}

	public String getTitle() {
		return title;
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
}
