/*
 * Shows a playlist of audio tracks as a list with playback controls, and drives a separate audio
 * service from it. The activity binds to the service in onStart and sends it play, pause, stop,
 * next and previous intents. It also registers three receivers whose callbacks update the seek
 * bar, buttons, title and list; onStop unbinds and unregisters them. Expandable playlists are
 * loaded, expanded and saved by a playlist manager service that passes the playlist through a
 * static slot, while plain ones are built straight from resource arrays in onCreate. Repeat and
 * shuffle modes live in shared preferences, and background tasks fetch track details into a
 * dialog.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * Package-private fields and methods are read and called by the three receiver classes, so changes
 * to their null handling affect those receivers too.
 */
public class Audio121164 
	extends SherlockListActivity
	implements View.OnClickListener
{
	/** Attributes */
	private static boolean sFirstLaunch = true;
	private static HomeUpHelper sThemeHelper = new HomeUpHelper();
	/**
	 * -1 means the theme is not yet resolved; onCreate resolves it once through ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Null until onCreate builds it from resources or the playlist manager receiver delivers one;
	 * most uses check for null first.
	 */
	Playlist playlist;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView timeTotalView;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * showToast reuses this one toast, so a new message replaces the text of the toast on screen.
	 */
	private Toast toast = null;
	/**
	 * updateSeekBar looks it up afresh and onStop clears it, so no view is kept after the activity
	 * stops.
	 */
	SeekBar seekBar;
	/**
	 * Null until the service connection supplies it and again after onDestroy. Callers test it
	 * directly or call isPlayingPlaylist, which is false while it is null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	PlaylistLoader pendingLoadTask;
	private CacheSyncTask17 expandTask;
	/**
	 * This flag and bindRequested together keep onStart from binding twice; onStop unbinds when
	 * either is set and clears both.
	 */
	boolean isServiceBound = false;
	boolean cacheServiceBound;
	/**
	 * Set as soon as bindService is called, before the connection reports, so onStart does not
	 * bind again while the connection is pending.
	 */
	private boolean bindRequested = false;
	/**
	 * pauseProgressTimer starts it and resumeProgressTimer stops it.
	 */
	ProgressTimer positionUpdater;
	/**
	 * updateSeekBar posts it on the seek bar one second ahead whenever the service is playing.
	 */
	Runnable positionPoller;
	/**
	 * This flag and the four below gate the context menu and share menu entries; all start true
	 * and no code in this class changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareTrackEnabled = true;
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	/**
	 * True when the track resources need expanding. It decides loading in onCreate, reloading in
	 * onRestart and saving in onStop, and survives recreation through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, refreshList starts track 0 on a stopped service and then clears it; onCreate
	 * resets it to false.
	 */
	boolean playlistNeedsReload;
    /**
     * Set when the activity is retained across a configuration change and cleared again in
     * onPause.
     */
    private boolean configChanging;
	boolean blinkVisible = false;
	boolean finishOnStop;
	/**
	 * Created with the activity, so its posts run on the thread that built the activity; track
	 * info results and errors go through it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Filled in onRestoreInstanceState and applied once in onResume, then cleared so later resumes
	 * keep the current scroll.
	 */
	private Parcelable listState;
	/**
	 * savePlaybackPosition stores the playlist's state and current index in the activity's own
	 * preferences under these keys.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	/**
	 * Each receiver is null while unregistered. onStart registers only null ones and onStop
	 * unregisters and nulls them, so none is registered twice.
	 */
	private Audio121164$AudioServiceReceiver audioServiceReceiver;
	private Audio121164$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio121164$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and also null when that item was
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Means the spinner is wanted but could not be shown yet; onCreateOptionsMenu shows it once
	 * the menu item exists.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; only expandable playlists set
	 * it.
	 */
	private boolean needRefreshAction;
	/**
	 * applyTrackInfo fills these track info fields and dialog 2 in onPrepareDialog shows them; the
	 * saved state keeps them across recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the description, saved only while dialog 2 is showing.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose details are being fetched; a non-null value in the saved state marks a fetch
	 * still pending when onCreate runs.
	 */
	AudioItem trackInfoItem;
    /**
     * The running detail fetch, cancelled in onDestroy and cleared by postTrackInfo.
     */
    TrackInfoTask3 trackInfoTask;
    /**
     * volatile makes a write on one thread visible to others; isNewHtml compares live stream URIs
     * against it before fetching.
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    private int lastRotation = -1;
    /**
     * Last text given to setTrackTitle; the receivers compare it with the no-track string to
     * decide whether to blank the title.
     */
    String statusText;
    /**
     * Added to list positions to get playlist indexes; no code assigns it, so it stays 0 and
     * positions equal indexes.
     */
    private int listOffset;

    private ServiceConnection cacheServiceConnection;

    private ServiceConnection audioServiceConnection;

    
	/** Constructor */
	public Audio121164()
	{
		this.playlist = null;
		this.positionUpdater = null;
		this.pendingLoadTask = null;
		this.expandTask = null;
        // The connections and runnables are built here with this, so they already exist when
        // onStart first binds or updateSeekBar posts the poller.
        audioServiceConnection = new PlaybackServiceConnectionAlt2(this);
        cacheServiceConnection = new CacheServiceConnectionAlt5(this);
		positionUpdater = new ProgressTimer(new BlinkRunnableAlt5(this));
		positionPoller = new ProgressUpdateRunnableAlt4(this);
	}

	
	/** Helper methods */
	final void expandPlaylist()
	{
		// Builds an empty playlist with the fixed id and current modes and publishes it as the
		// manager's current playlist. It then asks the manager to fill it from the four resource
		// arrays and save it. On success the refresh spinner shows until a broadcast hides it. If
		// build returns null, a toast appears and the list is redrawn with the old playlist.
		Intent intent = new Intent( 
				"com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.action.EXPAND", 
				null,
				this.getApplicationContext(),
				Audio121164_PlaylistManager.class);
		// onCreate builds its resource playlist with this same id.
		final String playlistId = "Audio121164/playlist_578173_608504_121164";
		Playlist pl = new PlaylistExpander(this)
				.setId(playlistId)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(this.getShuffleMode())
				.setRepeatMode(this.getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
		if (pl != null)
		{
			// Published before startService; PlaylistManagerReceiver later reads the result back
			// from the same static slot.
			Audio121164_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121164_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121164_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121164_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121164_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121164_playlist.json");
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshSpinner();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(getListView());
		}
	}

	
	/**
	 * Asks the manager to load the saved playlist file if it is younger than maxAge milliseconds.
	 * onCreate passes 0 when track info was showing and 86400000 (24 hours) otherwise, as
	 * onRestart does. A not-loaded reply makes the receiver expand instead.
	 */
	private final void requestPlaylistLoad(long maxAge)
	{
		Intent intent = new Intent( 
				"com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.action.LOAD", 
				null,
				this,
				Audio121164_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121164_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(intent);					
	}

	
	/**
	 * Publishes this playlist as the manager's current one and asks the manager to write it to the
	 * same file the load reads.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent( 
				"com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.action.SAVE", 
				null,
				this,
				Audio121164_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121164_playlist.json");
		Audio121164_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);					
	}

	
	/**
	 * statusText is stored even when the view is absent, so the receivers and saved state still
	 * see it. The share intent is rebuilt so the share menu follows title changes.
	 */
	final void setTrackTitle(String text)
	{
		this.statusText = text;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(text);
		if (this.shareActionProvider != null)
			this.shareActionProvider.setShareIntent(this.buildShareIntent());
	}

	/**
	 * Starts positionUpdater; the Paused state calls this.
	 */
	void pauseProgressTimer()
	{
		if (this.positionUpdater != null)
			this.positionUpdater.start();
	}
	
	/**
	 * Stops positionUpdater and forces the elapsed-time view visible, but only once
	 * timeCurrentView has been found; the Stopped, Preparing and Playing states call this.
	 */
	void resumeProgressTimer()
	{
		if (this.positionUpdater != null)
		{
			if (this.timeCurrentView != null)
			{
				this.positionUpdater.stop();
				this.timeCurrentView.setVisibility(View.VISIBLE);
			}
		}
	}
    		
	/**
	 * Reads the stored mode from the file applyRepeatMode writes, with OFF when none is stored.
	 * valueOf throws for an unknown name and never returns null, so the playlist and service
	 * fallbacks are reached only if getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences prefs = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null)
		{
			if (this.playlist != null)
				mode = this.playlist.getRepeatMode();
			else if (this.audioService != null)
				mode = this.audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}
	
		
	/**
	 * Same scheme as getRepeatMode under the PLAYLIST_MODE key, with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder playOrder = null;
		SharedPreferences prefs = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (playOrder == null)
		{
			if (this.playlist != null)
				playOrder = this.playlist.getPlayOrder();
			else if (this.audioService != null)
				playOrder = this.audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
	}
		
		
	/**
	 * Sets the order on the activity's playlist and shuffles it for SHUFFLE, then does the same
	 * for the service's playlist. That one is reshuffled only when its order differs from the
	 * activity's or the activity has no playlist. The indicator, stored preference and optional
	 * toast follow.
	 */
	private final void applyShuffleMode(PlayOrder mode, String toastText)
	{
		if (this.playlist != null)
		{
			this.playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
				this.playlist.shuffle();
		}
		Playlist pl = null;
		if (this.audioService != null)
			pl = this.audioService.getPlaylist();
		if (pl != null)
		{
			pl.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
			{
				boolean remake = false;
				if (this.playlist != null)
					remake = !pl.hasSameOrder(this.playlist);
				else
					remake = true;
				if (remake)
					pl.shuffle();
			}
		}
		this.updateShuffleIndicator(mode);
		SharedPreferences prefs = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the next getShuffleMode already reads the new
				// mode.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			this.showToast(toastText);
	}
	
	
	/**
	 * Applies the mode to the service and the playlist, whichever exist, then updates the
	 * indicator, the stored preference and the optional toast; a null or empty toastText shows
	 * nothing.
	 */
	private final void applyRepeatMode(RepeatMode mode, String toastText)
	{
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(mode);
		this.updateRepeatIndicator(mode);
		SharedPreferences prefs = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			this.showToast(toastText);
	}
	
	
	/**
	 * Stores the list's first visible position and that row's top offset, which refreshList
	 * restores with setSelectionFromTop. It also stores the playlist's player state and current
	 * index when a playlist exists. With no visible row the top offset is 0.
	 */
	private void savePlaybackPosition()
	{
		int index = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null)
				{
					editor.putString(PLAYER_STATE, this.playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	

	/**
	 * False whenever the service or the playlist is null; otherwise isSamePlaylist decides.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean result = false;
		if (this.audioService != null && this.playlist != null)
			result = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		return result;
	}


	/**
	 * False for null html; otherwise true unless the text equals lastBadHtml, which includes the
	 * case where lastBadHtml is null.
	 */
	boolean isNewHtml(String html)
	{
		boolean isNew = false;
		if (html != null)
			isNew = !html.equals(this.lastBadHtml);
		return isNew;
	}


	/**
	 * Only a device reporting PHONE_TYPE_NONE counts as lacking phone service; an absent
	 * TelephonyManager counts as having it. The ringtone items depend on this.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	

	/**
	 * When the service has a track, the text is the listening-to line for its now-playing title,
	 * skipped when that title is empty or the no-track string, plus the item URI when it shows
	 * one. Otherwise buildTrackLabel labels the activity playlist's current item. Empty text falls
	 * back to listening to the app name.
	 */
	private Intent buildShareIntent()
	{
		String text = "";
		if (this.audioService != null && this.audioService.hasTrack())
		{
			String title = this.audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track)))
				text = this.getString(R.string.listening_to, title);
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.showsUri())
			{
				if (text.length() > 0)
					text += " ";
				text += item.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
			text = this.buildTrackLabel(this.playlist.getCurrentItem());
		// sharedText starts empty, so this test depends only on text.
		String sharedText = "";
		if (sharedText.length() == 0 && text.length() == 0)
			sharedText = this.getString(R.string.listening_to,  
								ActionBarHelper.getAppName(this, this.themeId));
		else
			sharedText = text;
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
		return shareIntent;
	}


	/**
	 * Builds the "listening to" text. Example: title "Song", album "A", no artist, year "1960"
	 * gives "Song (A, 1960)", followed by the URI when shouldShareUri is true. An untitled item
	 * uses its URI alone, with no details appended. A null item, or one with no title and no URI,
	 * gives "".
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String title = "";
		String titleLabel = "";
		if (item != null)
		{
			title = item.getTitle();
			if (title == null || title.length() == 0)
			{
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					title = item.getUri();
				else
					title = "";
			}
			else
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null
						&& album.length() > 0;				
				boolean hasArtist = artist != null
						&& artist.length() > 0;
				boolean hasYear = year != null
						&& year.length() > 0;
				// Example without an album: title "Song", artist "B" and year "1960" give "Song
				// (B, 1960)"; a year alone gives "Song (1960)".
				if (hasAlbum || hasArtist || hasYear)
				{
					title += " (";
					if (hasAlbum)
					{
						title += album;
						if (hasArtist)
							title += ", " + artist;
						if (hasYear)
							title += ", " + year;
					}
					else if (hasArtist)
					{
						title += artist;
						if (hasYear)
							title += ", " + year;
					}
					else if (hasYear)
						title += year;
					title += ")";
				}
				if (item.showsUri())
				{
					if (title.length() > 0)
						title += " ";
					title += item.getUri();
				}
			}
			titleLabel = title;
		}
		return (titleLabel.length() > 0) ? this.getString(R.string.listening_to,  
						titleLabel) : "";
	}
	
	
    /**
     * Copies the service's current track and state into customPlaylist and hands it to the
     * service. If the service playlist equals this.playlist, the index is kept. If it has the same
     * identity as customPlaylist, its index is reused when its item matches the service's current
     * item; otherwise the service track is searched in customPlaylist by item, then by URI. An
     * unrelated service playlist returns with nothing changed, and a service with no playlist
     * receives customPlaylist directly.
     */
    void syncPlaylist(Playlist customPlaylist)
    {
    	if (this.audioService != null && customPlaylist != null)
    	{
    		Playlist pl = this.audioService.getPlaylist();
    		if (pl != null)
    		{
    			boolean needNewTrackIndex = true;
    			if (pl.equals(this.playlist))
    				needNewTrackIndex = false;
				else if (pl.isSamePlaylist(customPlaylist))
				{
					int j = pl.getCurrentIndex();
					if (j != -1)
					{
						AudioItem track = pl.getItem(j);
						AudioItem serviceTrack = this.audioService.getCurrentItem();
						if (AudioItem.isSameItem(track, serviceTrack))
							needNewTrackIndex = false;
					}
					if (needNewTrackIndex)
					{
						AudioItem serviceTrack = this.audioService.getCurrentItem();
						if (serviceTrack != null)
						{
							// Example: the service plays item Y while pl's index 3 holds X; Y sits
							// at 5 in customPlaylist, so j becomes 5 and the index is set. If
							// neither search finds it, j is -1 and isValidIndex decides whether
							// anything is set.
							j = customPlaylist.indexOf(serviceTrack);
							if (j == -1)
								j = customPlaylist.indexOfUri(serviceTrack.getUri());
						}
						else
							j = -1;
					}
					if (customPlaylist.isValidIndex(j))
						customPlaylist.setCurrentIndex(j);
				}
				else	// They are completely different playlists
				{
					return;
				}
    			// Reached only for an equal or same-identity playlist, so the state copy never
    			// applies to an unrelated one.
    			customPlaylist.setPlayerState(this.audioService.getState());
    			
    		}
    		this.audioService.setPlaylist(customPlaylist);
    		this.audioService.refresh();
    	}
    }


	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, an item is at the
	 * index, the stream is not live, and the device has phone service unless the type is
	 * notification or alarm. Each failure shows its own toast. Passing starts SetRingtoneService
	 * with the item, playlist folder and type.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType)
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(this,
					this.getString(R.string.unable_to_set_no_external_storage, 
									this.getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = null;
		if (this.playlist != null)
		{
			if (this.playlist.isValidIndex(trackIndex))
				item = this.playlist.getItem(trackIndex);
			if (item != null)
			{
				if (!item.getStreamType().isLive())
				{
					if (this.hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
					{
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						ringtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(ringtoneIntent);
					}
					else
					{
						Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this,
							this.getString(R.string.unable_to_set_live_stream, 
											this.getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
				}
				
			}
			else
			{
				Toast.makeText(this,
								R.string.error_could_not_get_selected_item, 
								Toast.LENGTH_LONG).show();
				
			}
		}
		else
		{
			Toast.makeText(this,
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
			
		}
	}
	
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException while setAsRingtone builds its toast.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String type = "";
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_ALARM:
			type = this.getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			type = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			type = this.getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return type;
	}
	
		
	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null)
			{
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	
	/**
	 * Finds the view lazily on first use; when the view cannot be found, the text is dropped.
	 */
	private final void setTimeTotal(String text)
	{
		if (this.timeTotalView == null)
			this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
		if (this.timeTotalView != null)
			this.timeTotalView.setText(text);
	}

	
	final void setTimeCurrent(String text)
	{
		if (this.timeCurrentView == null)
			this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		if (this.timeCurrentView != null)
			this.timeCurrentView.setText(text);
	}		
	
	
	/**
	 * When the menu item is available, the progress view replaces it and the pending flag is
	 * cleared; otherwise the flag asks onCreateOptionsMenu to show it later.
	 */
	private final void showRefreshSpinner()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		}
		else
			this.refreshInProgress = true;
	}


	/**
	 * Also clears the pending flag, so a menu built later does not show an old spinner.
	 */
	final void hideRefreshSpinner()
	{
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.refreshInProgress = false;
	}


	/**
	 * Fills the dialog fields from item and optional metadata; item must not be null. Metadata
	 * counts only when it is not the shared empty instance, compared by reference. Example: item
	 * "Radio" with song "Tune" gives the title Radio, two line separators, then Tune, and the
	 * status reads online when getStatus is nonzero. Artist, album and year are always blank, so
	 * dialog 2 hides their rows.
	 */
	void applyTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		String br = System.getProperty("line.separator");
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			if (metadata.getSongTitle().length() > 0)
				this.trackInfoTitle = item.getTitle() + br + br + metadata.getSongTitle();
			else
				this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = (metadata.getStatus() != 0) ?
					this.getString(R.string.metadata_status_online) :
					this.getString(R.string.metadata_status_offline);
			this.trackInfoShoutcast += br;
			this.trackInfoShoutcast += this.getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners());
			this.trackInfoShoutcast += br;
			this.trackInfoShoutcast += this.getString(R.string.metadata_peak_listeners,
					metadata.getPeakListeners());
			this.trackInfoShoutcast += br;
			this.trackInfoShoutcast += this.getString(R.string.metadata_max_listeners,
					metadata.getMaxListeners());
			this.trackInfoShoutcast += br;
			this.trackInfoShoutcast += this.getString(R.string.metadata_bitrate,
					metadata.getBitrate());
		}
		else
		{
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}
		
	
	/**
	 * The view is looked up on every call. Without a service, or while the service holds another
	 * playlist, the bar is just disabled. With a track, the maximum is the service duration and
	 * progress and times come from the service, with -1 shown as 0:00. While the service is
	 * playing, positionPoller is posted one second ahead. The listener is reinstalled and the
	 * buttons refreshed each time.
	 */
	final void updateSeekBar()
	{
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
		{
			if (this.audioService == null || !this.isPlayingPlaylist())
			{
				this.seekBar.setEnabled(false);
				return;
			}
			this.seekBar.setEnabled(true);		
			if (this.audioService.hasTrack())
			{
				int duration = this.audioService.getDuration();
				this.seekBar.setMax(duration);
				// playTrackAt clears trackTitleView, so the first update after starting a track
				// also refreshes the title.
				if (this.trackTitleView == null)
					this.setTrackTitle(this.audioService.getNowPlayingText());
				int position = this.audioService.getPosition();
				if (position != -1)
				{
					this.seekBar.setProgress(position);
					this.setTimeCurrent(TimeFormatter.format(position));
				}
				else
				{
					this.seekBar.setProgress(0);
					this.setTimeCurrent("0:00");
				}
				duration = this.audioService.getDuration();
				if (duration != -1)
					this.setTimeTotal(TimeFormatter.format(duration));
				else
					this.setTimeTotal("0:00");
				if (this.audioService.isPlaying())
					this.seekBar.postDelayed(this.positionPoller, 1000);
			}
			else
				this.seekBar.setProgress(0);
			
			this.seekBar.setOnSeekBarChangeListener(new SeekProgressListener3(this));
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}
	
	
	/**
	 * Unlike updateSeekBar, this reuses the cached view when present.
	 */
	void resetSeekBar()
	{
		if (this.seekBar == null)
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		this.setTimeCurrent("0:00");
	}


	/**
	 * When both buttons exist, exactly one is visible: pause only when isPlaying is true and the
	 * service holds this playlist. Absent buttons are skipped.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
    {
		boolean playing = (isPlaying && this.isPlayingPlaylist());
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null)
		{
			if (playing)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null)
		{
			if (playing)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
    }
    

	/**
	 * Any mode other than SHUFFLE shows the off image.
	 */
	void updateShuffleIndicator(PlayOrder mode)
	{
		ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					v.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;					
				case SHUFFLE:
					v.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					v.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	
	/**
	 * Modes other than ONE_TRACK and ALL_TRACKS show the off image.
	 */
	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null)
		{
			switch (mode)
			{
				case OFF:
					v.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					v.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					v.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					v.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	
	/**
	 * Moves the playlist to position, hands it to the service with autoplay off and starts the
	 * service's play action for that index. Without a service, only the index moves. The title
	 * view is cleared so updateSeekBar refreshes it. An unbound activity binds with the play
	 * intent; otherwise the seek bar updates at once.
	 */
	final void playTrackAt(int position)
	{
		if (this.playlist != null)
			this.playlist.setCurrentIndex(position);
		AudioItem track = (AudioItem) this.getListAdapter().getItem(position);
		if (track != null && this.audioService != null)
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(
					this.audioService.getPlayAction(), 
					null,
					this,
					this.audioService.getClass());
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
			this.startService(intent);
			this.trackTitleView = null;
			if (!this.isServiceBound)
			{
				this.bindRequested = true;
				this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
				this.updateSeekBar();
		}
	}
	
	
	/**
	 * True only when the cache service is bound and a file exists at the path it gives for the
	 * URI; null or empty URIs give false.
	 */
	boolean isCacheFileReady(String uri)
	{
		boolean ready = false;
		if (this.audioCacheService != null && uri != null && uri.length() > 0)
		{
			String path = this.audioCacheService.getPath(uri);
			ready = (new File(path)).exists();
		}
		return ready;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
    }


	@Override
	public void onBackPressed()
	{
		// The ad manager is told before the default back handling finishes the activity.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	
	@Override
	public void onClick(View v)
	{
		int buttonId = 0;
		if (v != null)
		{
			buttonId = v.getId();
			if (buttonId == R.id.play)
			{
				if (this.audioService != null)
				{
					// The service is given this playlist first, so the track index below refers to
					// it.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					Intent intent = new Intent(
							this.audioService.getPlayAction(), 
							null,
							this,
							this.audioService.getClass());
					// Index 0 is used when there is no playlist.
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
			}
			else if (buttonId == R.id.pause)
			{
				if (this.audioService != null)
				{
					Intent intent = new Intent(
							this.audioService.getPauseAction(), 
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if (buttonId == R.id.stop)
			{
				if (this.audioService != null)
				{
					Intent intent = new Intent(
							this.audioService.getStopAction(), 
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if (buttonId == R.id.prev)
			{
				// The service moves only when it holds this playlist; otherwise only the list's
				// current index steps back and the rows redraw, with no playback.
				if (this.isPlayingPlaylist())
				{
					Intent intent = new Intent(
							this.audioService.getPrevAction(), 
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				}
				else if (this.playlist != null)
				{
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this,
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.next)
			{
				// Same rule as prev, using advance with a manual reason.
				if (this.isPlayingPlaylist())
				{
					Intent intent = new Intent(
							this.audioService.getNextAction(), 
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				}
				else if (this.playlist != null)
				{
					this.playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this,
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.indicator_shuffle_box)
			{
				// Shuffle toggles between its two orders. Repeat below cycles OFF to ONE_TRACK to
				// ALL_TRACKS and back to OFF, each with a toast.
				if (this.getShuffleMode() == PlayOrder.SEQUENTIAL)
					this.applyShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					this.applyShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (buttonId == R.id.indicator_repeat_box)
			{
				RepeatMode currentMode = getRepeatMode();
				switch (currentMode)
				{
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
		return;
	}
	

	/**
	 * The group id picks the action and the item id holds the row; onCreateContextMenu adds groups
	 * 1, 2, 3, 4 and 6. Items of known groups report handled even when their action was disabled
	 * or skipped, and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1)
		{
			// The menu item id holds the list position of the track
			int trackIndex = this.listOffset + itemId;
			switch (item.getGroupId())
			{
				// Groups 1 to 3 set the track as ringtone, notification or alarm sound when that
				// option is enabled.
				case 1:
					if (this.ringtoneEnabled)
						this.setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					handled = true;
					break;
				case 2:
					if (this.notificationEnabled)
						this.setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					handled = true;
					break;
				case 3:
					if (this.alarmEnabled)
						this.setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					handled = true;
					break;
				// The share text falls back to listening to the app name when the track gives no
				// label.
				case 4:
					if (this.shareTrackEnabled)
					{
						Intent intent = null;
						if (this.playlist != null)
						{
							AudioItem selected = this.playlist.getItem(trackIndex);
							if (selected != null)
							{
								String shareText = this.buildTrackLabel(selected);
								if (shareText.length() == 0)
									shareText = this.getString(R.string.listening_to,  
													ActionBarHelper.getAppName(this, this.themeId));
								intent = new Intent();
						        intent.setAction(Intent.ACTION_SEND);
						        intent.setType("text/plain");
						        intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();							
							}
						}
						else
						{
							Toast.makeText(this,
											R.string.error_no_playlist, 
											Toast.LENGTH_LONG).show();							
						}
						if (intent != null)
					        this.startActivity(intent);
					}	
					handled = true;
					break;
				// Only the item is stored here; dialog 3's onPrepareDialog starts the fetch for
				// it.
				case 6:
					if (this.playlist != null)
					{
						AudioItem track = this.playlist.getItem(trackIndex);
						if (track != null)
						{
							this.trackInfoItem = track;
							this.showDialog(3);
						}
					}
					handled = true;
					break;
				// Groups 11 and 12 differ only in the autoplay flag. Downloads apply only to
				// cacheable non-live tracks, through the bound cache service or, when it is
				// unbound, a DOWNLOAD intent.
				case 11:
					if (this.playlist != null)
					{
						AudioItem track = this.playlist.getItem(trackIndex);
						if (track != null)
						{
							boolean isLive = track.getStreamType().isLive();
							if (track.isCacheable() && !isLive)
							{
								if (this.audioCacheService != null)
								{
									this.audioCacheService.startDownload(track.getUri(), false, true);
								}
								else
								{
									Intent intent = new Intent(
											"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
											null,
											this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", track.getUri());
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
									this.startService(intent);
								}
							}
						}
					}
					handled = true;
					break;
				case 12:
					if (this.playlist != null)
					{
						AudioItem track = this.playlist.getItem(trackIndex);
						if (track != null)
						{
							boolean isLive = track.getStreamType().isLive();
							if (track.isCacheable() && !isLive)
							{
								if (this.audioCacheService != null)
								{
									this.audioCacheService.startDownload(track.getUri(), false, false);
								}
								else
								{
									Intent intent = new Intent(
											"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
											null,
											this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", track.getUri());
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
									this.startService(intent);
								}
							}
						}
					}
					handled = true;
					break;
				// Cancelling needs a bound cache service; otherwise nothing happens.
				case 13:
					if (this.playlist != null && this.audioCacheService != null)
					{
						AudioItem track = this.playlist.getItem(trackIndex);
						if (track != null)
						{
							this.audioCacheService.cancelDownload(track.getUri());
						}
					}
					handled = true;
					break;
				// Groups 14 and 15 both play the track through playTrackAt.
				case 14:	// Play
					this.playTrackAt(trackIndex);
					handled = true;
					break;
				case 15:
					this.playTrackAt(trackIndex);
					handled = true;
					break;
				// Pause and stop act only when the service holds this playlist and the row is its
				// current track.
				case 16:	// Pause
					if (this.audioService != null 
							&& this.playlist != null 
							&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(trackIndex))
					{
						this.audioService.refresh();
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(
								this.audioService.getPauseAction(), 
								null,
								this,
								this.audioService.getClass());
						this.startService(intent);
					}
					handled = true;
					break;
				case 17:	// Stop
					if (this.audioService != null 
							&& this.playlist != null 
							&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(trackIndex))
					{
						this.audioService.refresh();
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(
								this.audioService.getStopAction(), 
								null,
								this,
								this.audioService.getClass());
						this.startService(intent);
					}
					handled = true;
					break;
				case 18:	// Jump to start
					if (this.audioService != null 
							&& this.playlist != null)
					{
						// For the current track, the service seeks to 0 and the cached length
						// resets. For another track, only the cached length resets, which needs a
						// bound cache service. The rows redraw when either happened.
						boolean restartCurrent = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
								&& this.playlist.isCurrentIndex(trackIndex));						
						boolean redisplay = false;
						if (restartCurrent)
						{
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null)
							{
								this.audioCacheService.setLength(this.playlist.getItemUri(trackIndex), 0);
							}
							redisplay = true;
						}
						else if (this.audioCacheService != null)
						{
							this.audioCacheService.setLength(this.playlist.getItemUri(trackIndex), 0);
							redisplay = true;
						}
						if (redisplay)
						{
							BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					handled = true;
					break;
				// Deletes the cached file directly when the cache service is bound, otherwise
				// through a DELETE intent.
				case 19:
					if (this.playlist != null)
					{
						AudioItem track = this.playlist.getItem(trackIndex);
						if (track != null)
						{
							if (this.audioCacheService != null)
							{
								this.audioCacheService.deleteItem(track.getUri());
							}
							else
							{
								Intent intent = new Intent(
										"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", 
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", track.getUri());
								this.startService(intent);
							}
						}
					}
					handled = true;
					break;
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		} 
		return handled;
	}


	/**
	 * Builds the layout, wires the buttons and theme, restores saved state, then requests a
	 * playlist load, builds the playlist or waits for the manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);

		
		// The controls layout is inflated into the stub; a null result hides the stub.
		ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated layout keeps its own root id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
			else
			{
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					try
					{
						// The title is tinted light grey; a malformed colour would only leave it
						// unchanged.
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException iae)
					{
					}
				}
			}
		}
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		View indicatorShuffleBox = this.findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null)
			indicatorShuffleBox.setOnClickListener(this);
		View indicatorRepeatBox = this.findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null)
			indicatorRepeatBox.setOnClickListener(this);
		
		if (this.themeId == -1)
			this.themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, 
					false, 
					sThemeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}

		
		ListView lv = this.getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		this.registerForContextMenu(lv);

		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null)
			ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.audio121164_background_image);
		View frosting = this.findViewById(R.id.background_frosting);
		// ARGB 0x7F333333 means alpha 0x7F, about half opaque, over dark grey.
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);
				
		
		// Also true when a detail fetch was pending, which makes the load below use maxAge 0.
		boolean showingTrackInfo = false;
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			showingTrackInfo = (this.trackInfoItem != null) || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The restored title is shown again through setTrackTitle.
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				this.setTrackTitle(this.statusText);
			this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.playlistNeedsReload = false;
		// When the manager is idle, an expandable playlist gets the refresh item and a load
		// request, whose answer reaches the receiver. Otherwise the playlist is built straight
		// from the resource arrays and shown now.
		if (!Audio121164_PlaylistManager.isLoadingOrExpanding(this))
		{
			this.playlistExpandable = Playlist.isExpandable(this, 
											R.array.Audio121164_track_types, 
											R.array.Audio121164_track_files);
			if (this.playlistExpandable)
			{
				needRefreshAction = true;
				this.requestPlaylistLoad(
						(this.showingTrackInfo || showingTrackInfo)
						? 0 : 86400000L);
			}
			else
			{
				this.playlist = new PlaylistExpander(this)
						.setId("Audio121164/playlist_578173_608504_121164")
						.fromResources(this, 
								R.array.Audio121164_track_files, 
								R.array.Audio121164_track_titles,
								R.array.Audio121164_track_descriptions,
								R.array.Audio121164_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(this.getShuffleMode())
						.setRepeatMode(this.getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();
				this.refreshList(lv);
			}
		}
		else
		{
			// The manager is busy. On a fresh start expandability is decided here; on recreation
			// it came from the saved state. The spinner shows while expanding, and results arrive
			// through the receiver registered in onStart.
			if (savedInstanceState == null)
			{
				this.playlistExpandable = Playlist.isExpandable(this, 
												R.array.Audio121164_track_types, 
												R.array.Audio121164_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio121164_PlaylistManager.isExpanding(this))
				this.showRefreshSpinner();
		}
		// Volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		InterstitialAdManager.showBanner(this, 
							(LinearLayout) this.findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);

        // The rotation at creation is kept in lastRotation.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        	this.lastRotation = display.getRotation();
	}


	/**
	 * Items use the row position as id and the action as group, matching onContextItemSelected.
	 * Rows whose index is invalid get no entries. An existing item gets a header with its title
	 * and a track info entry, and the ringtone entry also needs phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, 
			View view, 
			ContextMenu.ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, view, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int position = info.position + this.listOffset;
	    if (this.playlist != null && this.playlist.isValidIndex(position))
	    {
			AudioItem item = this.playlist.getItem(position);
		    if (item != null)
		    {
	    		menu.setHeaderTitle(item.getTitle());
		    	menu.add(6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
		    }
		    else
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (this.ringtoneEnabled)
			{
				if (this.hasPhoneService())
					menu.add(1,
							info.position,
							0,
							R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled)
				menu.add(2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			if (this.alarmEnabled)
				menu.add(3,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			if (this.shareTrackEnabled)
				menu.add(4,
						info.position,
						0,
						R.string.audio_context_menu_share);
	    }
	}


	/**
	 * Dialog ids: 0 is about; 2 shows track details, with its view kept in trackInfoView for
	 * onPrepareDialog; 3 is an indeterminate progress dialog while details load. Other ids go to
	 * the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id)
		{
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case 2:
				{
					LayoutInflater factory = LayoutInflater.from(this);
					this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
					dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this))
						.setOnCancelListener(new LoadCancelListener6(this))
						.create();
				}
				break;
			case 3:
				ProgressDialog loadDialog = new ProgressDialog(this);
                loadDialog.setMessage(this.getString(R.string.getting_track_info));
                loadDialog.setIndeterminate(true);
                loadDialog.setOnCancelListener(new LoadCancelTaskListener(this));
                dialog = loadDialog;
                break;
            default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}




	/**
	 * refreshMenuItem is reset on every menu creation because items from an earlier menu no longer
	 * apply. The share provider gets the intent here, and setTrackTitle renews it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater marketMenuInflater = this.getSupportMenuInflater();
		marketMenuInflater.inflate(R.menu.audio_list_options_menu, menu); 
		if (this.shareMenuEnabled)
		{
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
				this.shareActionProvider = actionProvider;
				if (actionProvider != null)
				{
					// ShareActionProvider ranks share targets using the history kept in this file.
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(this.buildShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		// The default items are appended after the list's own items.
		marketMenuInflater.inflate(R.menu.default_options_menu, menu);
		this.refreshMenuItem = null;
		if (this.needRefreshAction)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress)
				this.showRefreshSpinner();
		}
		else
			menu.removeItem(R.id.refresh);
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * The pending detail fetch is cancelled and the service reference dropped; the background
	 * drawables are cleared so the view no longer holds the image.
	 */
	@Override
	protected void onDestroy()
	{
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if (this.trackInfoTask != null)
		{
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoItem = null;
	    this.audioService = null;
	    if (this.backgroundImage != null)
	    {
	    	this.backgroundImage.setImageDrawable(null);
	    	this.backgroundImage.setBackgroundDrawable(null);
	    	this.backgroundImage = null;
	    }
	}


	@Override
	protected void onListItemClick(ListView list, View v, int position, long id)
	{
		// listOffset maps the row to a playlist index; negative indexes are ignored.
		int trackIndex = position + this.listOffset;
		if (trackIndex >= 0)
			this.playTrackAt(trackIndex);
		super.onListItemClick(list, v, position, id);
	}

	
	/**
	 * Handled items stop here; unhandled ones go to ActionBarHelper, then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		switch (item.getItemId()) 
		{
			case R.id.refresh:
				// The list position is saved first, so refreshList restores it after the expanded
				// playlist arrives.
				this.savePlaybackPosition();
				this.expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = this.buildShareIntent();
				this.startActivity(shareIntent);				
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				this.applyShuffleMode(PlayOrder.SHUFFLE, null);
				// The shuffle items stay unhandled, so ActionBarHelper and the superclass still
				// see them.
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				this.applyShuffleMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Without a playlist the repeat items do nothing and fall through to the helpers.
				if (this.playlist != null)
				{
					this.applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null)
				{
					this.applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null)
				{
					this.applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.stop:
				if (this.audioService != null)
				{
					Intent intent = new Intent(
							this.audioService.getStopAction(), 
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				}
				handled = true;
				break;
			case R.id.goto_current_track:
				Toast.makeText(this,
					R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		if (!handled)
			handled = ActionBarHelper.handleMenuItem(this, item);
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}
	
	
	/**
	 * Creates the adapter on the first call and otherwise swaps in the current playlist, then
	 * scrolls to the position savePlaybackPosition stored. A pending reload then starts track 0
	 * when the service is stopped, or paused on another playlist, and clears the flag.
	 */
	final void refreshList(ListView lv)
	{
		if (lv != null)
		{
			if (this.getListAdapter() == null)
			{
				this.setListAdapter(new PlaylistAdapter(
						this,
						this.playlist,
						R.layout.audio_list_row_audio121164));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(this.playlist);
			}
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}
			if (this.playlistNeedsReload && this.playlist != null && this.audioService != null)
			{
				boolean playlistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped()
						|| (this.audioService.isPaused() && !playlistActive))
					this.playTrackAt(0);
				this.playlistNeedsReload = false;
			}
		}
    }


	@Override
	protected void onPause()
	{
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// Saving on every pause keeps the list position for refreshList.
		this.savePlaybackPosition();
	    this.configChanging = false;
	}


	/**
	 * Dialog 2 fills each section and hides its heading, line and text when the value is null or
	 * empty. Dialog 3 starts the fetch that suits the item: stream info for live streams, asset
	 * info for packaged files and remote info otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case 2:
				if (this.showingTrackInfo && this.trackInfoView != null)
				{
					TextView titleTV = (TextView) this.trackInfoView.findViewById(R.id.title_text);
					if (titleTV != null)
					{
						if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
							titleTV.setText(this.trackInfoTitle);
						else 
							titleTV.setText(this.getString(R.string.track_has_no_title));
					}
					View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
					TextView artistTV = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
					if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistTV != null)
						{
							artistTV.setText(this.trackInfoArtist);
							artistTV.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistTV != null)
							artistTV.setVisibility(View.GONE);
					}
					View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
					View albumLine = this.trackInfoView.findViewById(R.id.album_line);
					TextView albumTV = (TextView) this.trackInfoView.findViewById(R.id.album_text);
					if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumTV != null)
						{
							albumTV.setText(this.trackInfoAlbum);
							albumTV.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumTV != null)
							albumTV.setVisibility(View.GONE);
					}
					View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
					View yearLine = this.trackInfoView.findViewById(R.id.year_line);
					TextView yearTV = (TextView) this.trackInfoView.findViewById(R.id.year_text);
					if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearTV != null)
						{
							yearTV.setText(this.trackInfoYear);
							yearTV.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearTV != null)
							yearTV.setVisibility(View.GONE);
					}
					View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTV = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastTV != null)
						{
							shoutcastTV.setText(this.trackInfoShoutcast);
							shoutcastTV.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastTV != null)
							shoutcastTV.setVisibility(View.GONE);
					}
					View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTV = (TextView) this.trackInfoView.findViewById(R.id.description_text);
					if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionTV != null)
						{
							descriptionTV.setText(this.trackInfoDescription);
							descriptionTV.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted to the scroll view's queue rather than run at once.
								Runnable task = new ScrollToPositionRunnable13(this, scrollView);
								scrollView.post(task);
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionTV != null)
							descriptionTV.setVisibility(View.GONE);
					}
				}
				break;
			case 3:
				AudioItem item = this.trackInfoItem;
				if (item != null)
				{
					boolean isLive = item.getStreamType().isLive();
					if (isLive)
					{
						String uri = item.getUri();
						// A URI equal to lastBadHtml skips the fetch and posts empty metadata at
						// once.
						boolean isNew = this.isNewHtml(uri);
						if (isNew)
						{
							this.trackInfoItem = item;
							TrackLoadCallback6 callback = new TrackLoadCallback6(this, item);
							StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
							this.trackInfoTask = streamInfoTask;
							streamInfoTask.execute(new String[] { uri });
						}
						else
							this.postTrackInfo(item, StreamMetadata.empty());
					}
					else
					{
						this.trackInfoItem = item;
						TrackInfoCallback17 callback = new TrackInfoCallback17(this, item);
						if (item.isAsset())
						{
							AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
							this.trackInfoTask = assetInfoTask;
							try 
							{
								String uriOrFileName = item.getUri();
								String assetDir = (this.playlist != null) ? this.playlist.getFolder() : null;
								String fileName;
								// Assets are opened inside the playlist folder when that folder is
								// non-empty, otherwise by the bare name.
								if (assetDir != null && !"".equals(assetDir))
									fileName = assetDir + "/" + uriOrFileName;
								else
									fileName = uriOrFileName;
								AssetFileDescriptor afd = this.getAssets().openFd(fileName);
								assetInfoTask.execute(new AssetFileDescriptor[] {afd});
							} 
							catch (IOException e)
							{
								// On failure the fetch markers are cleared and a refresher is
								// posted for the item.
								e.printStackTrace();
								this.trackInfoTask = null;
								this.trackInfoItem = null;
								if (this.uiHandler != null)
									this.uiHandler.post(new TrackInfoRefresher2(this, item));
							}
						}
						else
						{
							RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
							this.trackInfoTask = remoteInfoTask;
							remoteInfoTask.execute(new String[] { item.getUri() });
						}
					}
				}
				else
				{
					// A null item posts an error toast.
					if (this.uiHandler != null)
						this.uiHandler.post(new TrackInfoErrorToast4(this));
				}
				break;
		}

	}

	
	/**
	 * Clears the fetch markers first, so state saved afterwards no longer reports a pending fetch,
	 * then posts the result to the UI thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		this.trackInfoTask = null;
		this.trackInfoItem = null;
		if (this.uiHandler != null)
			this.uiHandler.post(new TrackReadyTask2(this, item, metadata));
	}


	/**
	 * Checks the submenu item that matches each stored mode; unknown repeat modes check off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null)
			{
				int modeItemId = (this.getShuffleMode() == PlayOrder.SEQUENTIAL) 
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on;
				MenuItem modeItem = shuffleMenu.findItem(modeItemId);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null)
			{
				int modeItemId = 0;
				RepeatMode currentMode = this.getRepeatMode();
				switch (currentMode)
				{
					case OFF:
						modeItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						modeItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeItemId = R.id.repeat_mode_all;
						break;
					default:
						modeItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem modeItem = repeatMenu.findItem(modeItemId);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Only expandable playlists react: an expanded status re-expands, and a saved one reloads with
	 * a 24 hour limit.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (this.playlistExpandable)
		{
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus playlistStatus = Audio121164_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				this.expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED)
				this.requestPlaylistLoad(86400000L);
		}
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it.
		this.listState = savedInstanceState.getParcelable("listState");
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		if (this.listState != null)
		{
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		InterstitialAdManager.onActivityResumed(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change; onPause clears the flag.
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	
	/**
	 * The keys here match those read in onCreate and onRestoreInstanceState, including
	 * LastBad7Html. The description scroll is captured only while dialog 2 is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null)
		{
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}
	
	
    /**
     * Binds once, registers each receiver once, then refreshes the seek bar.
     */
    @Override
    protected void onStart() 
    {
        super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
    	this.playerType = PodcastPreferences.getStreamType(this);
        if (!this.isServiceBound && !this.bindRequested)
        {
        	this.bindRequested = true;
    		Intent intent = new Intent(	"com.CYNEREN.OUMKALTHOUM.audio.action.START", 
										null,
										this,
										AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
    		// BIND_AUTO_CREATE creates the service if it is not running.
    		this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
		if (this.audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio121164$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				this.registerReceiver(this.audioServiceReceiver, filter);
		}
		if (this.setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio121164$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
				this.registerReceiver(this.setRingtoneReceiver, filter);
		}
		if (this.playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio121164$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				this.registerReceiver(this.playlistManagerReceiver, filter);
		}
		this.updateSeekBar();
    }
   
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels expansion, unbinds, unregisters all three receivers and drops cached views so they
     * are found again after a restart.
     */
    @Override
    protected void onStop() 
    {
        super.onStop();
        
		if (this.playlistExpandable && !Audio121164_PlaylistManager.isSavingOrExpanding(this))
		{
			this.savePlaylist();
		}
		
		if (this.expandTask != null)
		{
			this.expandTask.cancel(true);
			this.expandTask = null;
		}

        // Unbinds even when a bind was only requested, since the connection may not have reported
        // yet.
        if (this.isServiceBound || this.bindRequested)
        {
        	this.unbindService(this.audioServiceConnection);
			this.isServiceBound = false;
			this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null)
        {
        	this.unregisterReceiver(this.audioServiceReceiver);
        	this.audioServiceReceiver = null;
        }
		if (this.setRingtoneReceiver != null)
		{
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null)
		{
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		
		this.trackTitleView = null;
    	this.seekBar = null;
		// Hiding the spinner also clears its pending flag when the activity stops.
		this.hideRefreshSpinner();
		InterstitialAdManager.onActivityStopped(this);
    }
    

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = this.audioService;
	}

}
