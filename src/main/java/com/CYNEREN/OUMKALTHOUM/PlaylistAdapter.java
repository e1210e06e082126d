/*
 * Lists the held playlist's tracks, reusing rows the list view recycles; setPlaylist swaps the
 * list and redraws, and a null playlist shows as empty.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in a screen's list, one row of layoutResId per track: the title in
 * track_row_title, the description in track_row_description, and track_row_playing shown on the
 * current track only.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layoutResId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int layoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.layoutResId = layoutResId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Without this the list view keeps the old count and rows until something else redraws it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist gives zero rows, so getView is never called for it.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so they say nothing about which track a row holds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; false leaves attaching the row to the list view.
		View row = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
		AudioItem item = getItem(position);
		((TextView) row.findViewById(R.id.track_row_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.track_row_description)).setText(item.getDescription());
		// INVISIBLE, not GONE, keeps the marker's space, so every row lines up the same.
		row.findViewById(R.id.track_row_playing)
				.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
