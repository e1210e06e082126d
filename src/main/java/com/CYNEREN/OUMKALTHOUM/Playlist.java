package com.CYNEREN.OUMKALTHOUM;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with the current track, the play order (sequential or shuffled) and
 * the repeat mode. Built by PlaylistExpander and PlaylistStore; handed between a screen, its
 * playlist manager and the AudioService through static fields.
 */
public class Playlist {
	private static final Random RANDOM = new Random();

	private final String id;
	private final String name;
	private final String title;
	private final String description;
	private final String owner;
	private final List<AudioItem> items;
	private int currentIndex = -1;
	/** order[k] is the index of the k-th track to play. */
	private int[] order;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String name, String title, String description, String owner, List<AudioItem> items) {
		this.id = id == null ? "" : id;
		this.name = name == null ? "" : name;
		this.title = title == null ? "" : title;
		this.description = description == null ? "" : description;
		this.owner = owner == null ? "" : owner;
		this.items = new ArrayList<AudioItem>(items);
		shuffle();
	}

	/**
	 * Whether a screen's track arrays hold an EXPANDABLE entry, so its list must be expanded by its
	 * playlist manager rather than built at once.
	 */
	public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(trackTypesResId);
		String[] files = resources.getStringArray(trackFilesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (StreamType.EXPANDABLE.name().equals(types[i]) && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The class name of the screen that built the list. */
	public String getOwner() {
		return owner;
	}

	/** The asset folder of the list's ASSET tracks, the playlist id. */
	public String getFolder() {
		return id;
	}

	public List<AudioItem> getTracks() {
		return Collections.unmodifiableList(items);
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** The item at index, or null for an invalid index. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/** The current index, -1 when there is none. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index) {
		return index >= 0 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	/** Takes effect with the next shuffle(). */
	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/**
	 * Rebuilds the play order: the list order when SEQUENTIAL; when SHUFFLE, a random order that
	 * starts with the current track, so that the rest of the list follows it.
	 */
	public void shuffle() {
		order = new int[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		if (playOrder == PlayOrder.SHUFFLE) {
			for (int i = order.length - 1; i > 0; i--) {
				int j = RANDOM.nextInt(i + 1);
				int swap = order[i];
				order[i] = order[j];
				order[j] = swap;
			}
			int position = positionOf(currentIndex);
			if (position > 0) {
				order[position] = order[0];
				order[0] = currentIndex;
			}
		}
	}

	/**
	 * Moves to the next track in play order. A track that ends under ONE_TRACK is played again.
	 * After the last track the list starts over unless the repeat mode is OFF; then nothing moves
	 * and false is returned. With no current track, the first in play order is taken.
	 */
	public boolean advance(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		int position = positionOf(currentIndex);
		if (position + 1 < order.length) {
			currentIndex = order[position + 1];
		} else if (repeatMode != RepeatMode.OFF) {
			currentIndex = order[0];
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Moves to the previous track in play order; from the first, to the last unless the repeat mode
	 * is OFF (then nothing moves and false is returned). With no current track, the first is taken.
	 */
	public boolean previous() {
		if (items.isEmpty()) {
			return false;
		}
		int position = positionOf(currentIndex);
		if (position < 0) {
			currentIndex = order[0];
		} else if (position > 0) {
			currentIndex = order[position - 1];
		} else if (repeatMode != RepeatMode.OFF) {
			currentIndex = order[order.length - 1];
		} else {
			return false;
		}
		return true;
	}

	/** Whether other is the same list (the same id), whatever its tracks; null-safe. */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/** Whether other plays its tracks in the same order as this list. */
	public boolean hasSameOrder(Playlist other) {
		return other != null && Arrays.equals(order, other.order);
	}

	private int positionOf(int index) {
		for (int k = 0; k < order.length; k++) {
			if (order[k] == index) {
				return k;
			}
		}
		return -1;
	}
}
