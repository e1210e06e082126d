/*
 * Keeps one track's six tags in final fields set once by the constructor. The constructor maps
 * each null argument to the empty string, so every getter returns a non-null string and a caller
 * can test a missing tag with isEmpty rather than a null check.
 */
package com.CYNEREN.OUMKALTHOUM;

/** The tags read from a track: title, artist, album, year, genre and composer ("" when absent). */
public class TrackInfo {
	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String genre;
	private final String composer;

	public TrackInfo(String title, String artist, String album, String year, String genre,
			String composer) {
		this.title = title == null ? "" : title;
		this.artist = artist == null ? "" : artist;
		this.album = album == null ? "" : album;
		this.year = year == null ? "" : year;
		this.genre = genre == null ? "" : genre;
		this.composer = composer == null ? "" : composer;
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

	public String getGenre() {
		return genre;
	}

	public String getComposer() {
		return composer;
	}
}
