/*
 * Shows one fixed playlist of tracks as a list and controls a bound audio playback service from
 * it. The playlist is built straight from resource arrays or, when it is expandable, loaded or
 * expanded by the playlist manager service, whose broadcasts install the result. onStart binds the
 * service and registers three receivers, and onStop unbinds, unregisters them and saves the
 * playlist. Buttons, list taps, the context menu and the options menu become intents to the
 * service or changes to the local playlist, while shuffle and repeat choices are stored in the
 * "AudioActivity" shared preferences and read back on each query. Package-visible fields such as
 * seekBar, progressTimer, statusText, playlist and audioService are state shared with the
 * receivers and helper runnables.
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
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Audio121163 extends SherlockListActivity implements View.OnClickListener
{
   private static boolean debugEnabled = true;
   
   /**
    * Static helper asked in onCreate whether the action bar's home button acts as up for the
    * "list" screen.
    */
   private static HomeUpHelper themeManager = new HomeUpHelper();
   
   private Audio121163$PlaylistManagerReceiver playlistReceiver;
   private Audio121163$AudioServiceReceiver audioServiceReceiver;
   private Audio121163$SetRingtoneReceiver ringtoneReceiver;

   private ImageView backgroundImage;

   private View trackInfoView;
   
   /**
    * The trackInfo fields hold the text of the track info dialog; setTrackInfo fills them,
    * onPrepareDialog displays them, and they are saved and restored with the instance state so the
    * dialog survives recreation.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   
   /**
    * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
    */
   private boolean retainingConfig;
   /**
    * List scroll state: saved in onSaveInstanceState, read in onRestoreInstanceState, then applied
    * and cleared in onResume.
    */
   private Parcelable listState;
   /**
    * Added to each list position to get a playlist index; it is private and never reassigned, so
    * list positions and playlist indices are equal.
    */
   private int listOffset;
   
   private ImageButton playButton;
   private ImageButton pauseButton;

   /**
    * Cancelled and set to null in onStop.
    */
   private CacheSyncWorker metadataTask;
   
   /**
    * Item whose details dialog 3 is fetching. It is non-null while a fetch is pending and is saved
    * in the instance state, so after recreation onCreate treats the fetch as still pending.
    */
   AudioItem gettingTrackItem;
   TrackInfoTask3 metadataAsyncTask;
   /**
    * URI whose stream info last failed, checked by isNewTrack; volatile makes a write from any
    * thread visible to the next read on the UI thread.
    */
   volatile String lastBadHtml;
   
   /**
    * The refresh menu item, kept only while the options menu contains it.
    */
   private MenuItem refreshMenuItem;
   /**
    * True when a refresh spinner was requested before the menu item existed; onCreateOptionsMenu
    * shows it then.
    */
   private boolean refreshInProgress;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
    * expandable.
    */
   private boolean needRefreshAction;
   
   /**
    * True when the resource arrays need the playlist manager's expansion; it gates loading, saving
    * and re-syncing in onCreate, onRestart and onStop.
    */
   private boolean playlistExpandable;
   
   PlaylistLoader loadTask;
   /**
    * When true, the next refreshList with a bound service and a playlist starts track 0 if the
    * service is stopped, or paused on another playlist, and then clears the flag.
    */
   boolean needsPlaylistSync;
   
   /**
    * -1 means the theme has not been looked up yet; onCreate fills it once.
    */
   int themeId = -1;

   private TextView trackTitleView;
   /**
    * Shared with the audio service receiver; onStop sets it to null and updateSeekBar looks it up
    * again on every call.
    */
   SeekBar seekBar;
   TextView timeCurrentView;
   private TextView timeTotalView;
   /**
    * Refreshed in onStart from PodcastPreferences.
    */
   private StreamType playerType = StreamType.STREAM;

   /**
    * A single Toast is reused so a new short message replaces the text of the previous one instead
    * of queuing behind it.
    */
   private Toast toast = null;
   
   AudioService audioService;
   AudioCacheService audioCacheService;
   boolean serviceBound;
   /**
    * connected and bindingRequested together prevent a second bindService in onStart; onStop
    * unbinds when either is set and clears both.
    */
   boolean connected = false;
   private boolean bindingRequested = false;
   /**
    * Last text passed to setTrackTitle; the receivers compare it with the no-track string and it
    * is saved in the instance state.
    */
   String statusText;
   
   /**
    * True while the track info dialog is meant to be displayed; it controls dialog 2's filling and
    * the scroll position saved in onSaveInstanceState.
    */
   boolean showingTrackInfo;
   
   /**
    * These four flags control both which context menu entries are added and whether selecting them
    * does anything.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   
   /**
    * When false, onCreateOptionsMenu removes the share item and no share provider is kept.
    */
   private boolean shareActionEnabled = true;
   // Share provider of the options menu, kept so its intent can follow track changes
   private ShareActionProvider shareActionProvider;
   
   /**
    * This screen's own playlist object; it can differ from the one the service holds, and
    * isSamePlaylist is used to tell whether both are the same playlist.
    */
   Playlist playlist;
   boolean blinkVisible = false;
   
   /**
    * Results are posted through this handler so their runnables run on the thread that created the
    * activity.
    */
   private final Handler uiHandler = new Handler();
  
   /**
    * Display rotation recorded at the end of onCreate; -1 until then.
    */
   private int rotationValue = -1;
  
   private ServiceConnection audioConnection = new PlaybackServiceConnection13 (this);
   
   private ServiceConnection cacheConnection = new CacheServiceConnection35 (this);
   
   /**
    * Started while playback is paused on this playlist and stopped in every other state by the
    * audio service receiver.
    */
   ProgressTimer progressTimer = 
         new ProgressTimer(new BlinkRunnable26 (this));
   
   /**
    * Posted to the seek bar one second after updateSeekBar while the service is playing.
    */
   Runnable progressUpdater = 
         
         new  ProgressUpdateRunnable20 (this);
   
   /**
    * Builds the share text for an item. For example, title "Song", author "A", performer "P" gives
    * "Song (A, P)". The URI is appended when isUriVisible is set. With an empty title only the URI
    * is used. The result is wrapped in R.string.listening_to, or is "" for a null item or one with
    * no title and no URI.
    */
   private String buildTitle(AudioItem item)
   {
      String text = "";
      if (item != null)
      {
         text = item.getTitle();
         if (text != null && text.length() > 0)
         {
            String author = item.getArtist();
            // composer holds the album and performer the year, so for example an item with artist
            // "A" and year "1960" gives "Song (A, 1960)".
            String composer = item.getAlbum();
            String performer = item.getYear();
            boolean hasAuthor = (author != null &&
                  author.length() > 0);
            boolean hasComposer = (composer != null &&
                  composer.length() > 0);
            boolean hasPerformer = (performer != null &&
                  performer.length() > 0);
            
            if (hasAuthor || hasComposer || hasPerformer)
            {
               String byString = " (";
               if (hasAuthor)
               {
                  byString += author;
                  if (hasComposer)
                  {
                     byString += ", " + composer;
                  }
                  if (hasPerformer)
                  {
                     byString += ", " + performer;
                  }
               }
               else if (hasComposer)
               {
                  byString += composer;
                  if (hasPerformer)
                  {
                     byString += ", " + performer;
                  }
               }
               else if (hasPerformer)
               {
                  byString += performer;
               }
               byString += ")";
      
               text += byString;
            }
            if (item.showsUri())
            {
               if (text.length() > 0)
               {
                  text += " ";
               }
               text += item.getUri();
            }
         }
         else
         {
            String url = item.getUri();
            if (url != null && url.length() > 0)
            {
               text = item.getUri();
            }
            else
            {
               text = "";
            }
         }
      }
   
      // The text is placed into the listening_to format string; an empty text skips that string
      // and gives "".
      return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
   }
   
   /**
    * Sets a playlist item as ringtone, notification or alarm sound by starting SetRingtoneService.
    * It goes ahead only when external storage is mounted, a playlist exists, the index is valid,
    * the item is not a live stream, and, for the ringtone type, the device is a phone. Each
    * failure shows a long toast instead. type must be one of the three RingtoneManager constants
    * that getRingtoneTypeName accepts, or the toast text throws IllegalArgumentException. The
    * service reports back through the broadcasts that SetRingtoneReceiver listens for.
    */
   private void setRingtone(int index, int type)
   {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         if (playlist != null)
         {
            AudioItem item;
            if (playlist.isValidIndex(index))
            {
               item = playlist.getItem(index);
            }
            else
            {
               item = null;
            }
            
            if (item != null)
            {
               if (item.getStreamType().isLive())
               {
                  Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream,
                              getRingtoneTypeName(type)),
                        Toast.LENGTH_LONG).show();
               }
               else if (!isCellularPhone() &&
                     type == RingtoneManager.TYPE_RINGTONE)
               {
                  Toast.makeText(this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
               }
               else
               {
                  Intent ringtoneIntent =
                        new Intent(this, SetRingtoneService.class);
                  ringtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM",
                        item);
                  ringtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                  ringtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
                        type);
                  startService(ringtoneIntent);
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
            Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         Toast.makeText(this,
               getString(R.string.unable_to_set_no_external_storage,
                     getRingtoneTypeName(type)),
               Toast.LENGTH_LONG).show();
      }
   }
   
   /**
    * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis through
    * unchanged; onCreate passes 0 while track info is shown or being fetched and one day
    * otherwise, and onRestart passes one day. The answer arrives as PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAgeMillis)
   {
      Intent loadIntent =
            new Intent("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.action.LOAD",
                  null, this, Audio121163_PlaylistManager.class);
      loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
            "Audio121163_playlist.json");
      loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
      startService(loadIntent);
   }
   
   /**
    * The first call creates the adapter and later calls only swap its playlist. The scroll
    * position saved by savePlaylistPosition is then restored. Nothing happens when listView is
    * null.
    */
   void refreshList(ListView listView)
   {
      if (listView != null)
      {
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, playlist,
                  R.layout.audio_list_row_audio121163));
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null)
            {
               adapter.setPlaylist(playlist);
            }
         }
         
         SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if (preferences != null)
         {
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            // listIndex and listTop come from the activity's private preferences, not from the
            // "AudioActivity" file that holds the modes; both default to the top of the list.
            getListView().setSelectionFromTop(index, top);
         }
         
         if (needsPlaylistSync && playlist != null && audioService != null)
         {
            boolean isSamePlaylist =
                  playlist.isSamePlaylist(audioService.getPlaylist());
            // && binds tighter than ||, so the cases are: stopped starts track 0; paused on
            // another playlist starts track 0; paused on this playlist or playing leaves playback
            // alone.
            if (audioService.isStopped() ||
                  audioService.isPaused() && !isSamePlaylist)
            {
               playTrack(0);
            }
            needsPlaylistSync = false;
         }
      }
   }
   
   /**
    * Prepares the track info dialog text. With real metadata, the title gets the stream's song
    * title after a blank line and a status block lists online state, listeners, peak, maximum and
    * bitrate, one per line. Without it the title is the item title alone and the status block is
    * empty. Artist, album and year are always blanked here, so onPrepareDialog hides those
    * sections, while the description comes from the item.
    */
   void setTrackInfo(AudioItem item, StreamMetadata metadata)
   {
      // The empty metadata is recognised by reference, as the object returned by
      // StreamMetadata.empty().
      if (metadata != null && metadata != StreamMetadata.empty())
      {
         String lineSeparator = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0)
         {
            trackInfoTitle = item.getTitle() + lineSeparator +
                  lineSeparator + metadata.getSongTitle();
         }
         else
         {
            trackInfoTitle = item.getTitle();
         }
         
         // A status of 0 prints offline and any other value prints online.
         trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0 ?
                     getString(R.string.metadata_status_online) :
                     getString(R.string.metadata_status_offline))
               .append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(metadata.getCurrentListeners()),
                     Integer.valueOf(metadata.getUniqueListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(metadata.getPeakListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners,
                     Integer.valueOf(metadata.getMaxListeners())))
               .append(lineSeparator)
               .append(getString(R.string.metadata_bitrate,
                     Integer.valueOf(metadata.getBitrate())))
               .toString();
      }
      else
      {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }
   
   /**
    * Clears the pending-fetch state before posting, so a pause or recreation in between does not
    * start the same fetch again; TrackReadyRunnable then runs on the handler's thread.
    */
   void showMetadata(AudioItem item, StreamMetadata metadata)
   {
      metadataAsyncTask = null;
      gettingTrackItem = null;
      
      if (uiHandler != null)
      {
         uiHandler.post(new TrackReadyRunnable(this, item, metadata));
      }
   }
   
   /**
    * Any order other than SHUFFLE, including values added to PlayOrder later, shows the off icon.
    */
   void updateShuffleIndicator(PlayOrder order)
   {
      ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
      if (indicator != null)
      {
         switch (order)
         {
         case SEQUENTIAL:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
            
         case SHUFFLE:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
            
         default:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }
   
   /**
    * Applies the play order to the local playlist and to the service's, persists it under
    * PLAYLIST_MODE and shows message when it is non-empty; menu selections pass null and so show
    * no toast. The local playlist is reshuffled each time SHUFFLE is chosen.
    */
   private void setPlaylistMode(PlayOrder order, String message)
   {
      if (playlist != null)
      {
         playlist.setPlayOrder(order);
         if (order == PlayOrder.SHUFFLE)
         {
            playlist.shuffle();
         }
      }
      
      Playlist servicePlaylist;
      if (audioService != null)
      {
         servicePlaylist = audioService.getPlaylist();
      }
      else
      {
         servicePlaylist = null;
      }
      
      if (servicePlaylist != null)
      {
         servicePlaylist.setPlayOrder(order);
         // The service playlist is shuffled only when it does not already have the local
         // playlist's order, which lets both share one shuffled sequence; with no local playlist
         // it is always shuffled.
         if (order == PlayOrder.SHUFFLE &&
               (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
         {
            servicePlaylist.shuffle();
         }
      }
      
      updateShuffleIndicator(order);
      
      SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
      if (preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putString("PLAYLIST_MODE", order.name());
            // commit writes synchronously, so getPlaylistMode called right after already reads the
            // new value.
            editor.commit();
         }
      }
      
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }
   
   void updateRepeatIndicator(RepeatMode mode)
   {
      ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
      if (indicator != null)
      {
         switch (mode)
         {
         case OFF:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
            
         case ONE_TRACK:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
            
         case ALL_TRACKS:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
            
         default:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
   }
   
   /**
    * Sets the repeat mode on the service and on the local playlist, updates the icon, persists it
    * under REPEAT_MODE, and shows message when it is non-empty.
    */
   private void setRepeatMode(RepeatMode mode, String message)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null)
      {
         playlist.setRepeatMode(mode);
      }
      
      updateRepeatIndicator(mode);
      
      SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
      if (preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }
   
   void updatePlayPauseButtons(boolean playing)
   {
      // The pause button is shown only while playing and only when the service holds this
      // playlist; exactly one of the two buttons is visible whenever both are found.
      boolean showPause = playing && isPlayingThisPlaylist();
      
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null)
      {
         if (showPause)
         {
            playButton.setVisibility(View.GONE);
         }
         else
         {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         if (showPause)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }
   
   /**
    * True only when the cache service is bound, the URI is non-empty and a file exists at the
    * cache path the service gives for it.
    */
   boolean isCachedFile(String uri)
   {
      return audioCacheService != null && uri != null && uri.length() > 0 &&
            new File(audioCacheService.getPath(uri)).exists();
   }
   
   // The last URI whose stream info could not be read is not fetched again.
   boolean isNewTrack(String uri)
   {
      // A null URI returns false, the same answer as for the URI that failed last.
      return uri != null && !uri.equals(lastBadHtml);
   }
   
   /**
    * Makes index the current track, gives the service this playlist with auto play off, and asks
    * it to play that index. The list adapter must already exist, because its item at index is read
    * before anything else is checked. The play intent is also used to bind when no connection
    * exists yet; otherwise the seek bar is refreshed at once.
    */
   void playTrack(int index)
   {
      if (playlist != null)
      {
         playlist.setCurrentIndex(index);
      }
      
      if ((AudioItem)getListAdapter().getItem(index) != null &&
            audioService != null)
      {
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoPlay(false);
         
         Intent playIntent =
               new Intent(audioService.getPlayAction(), null, this,
                     audioService.getClass());
         playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
         startService(playIntent);
         
         // Dropping the title view makes the next updateSeekBar look it up again and also set the
         // title from the service's now-playing text.
         trackTitleView = null;
         
         if (!connected)
         {
            bindingRequested = true;
            bindService(playIntent, audioConnection,
                  Context.BIND_AUTO_CREATE);
         }
         else
         {
            updateSeekBar();
         }
      }
   }
   
   /**
    * Hands newPlaylist to the service while keeping its current track. When the service holds a
    * different object than the activity's playlist, a service playlist that is not the same
    * playlist makes this return without any change. Otherwise the service's index is kept if its
    * item is the one playing; if not, the playing item is searched in newPlaylist, first as an
    * item and then by URI. For example, with the index at -1 and the playing track at position 5
    * of newPlaylist, index 5 is set. The player state is copied whenever the service had a
    * playlist.
    */
   void updateServicePlaylist(Playlist newPlaylist)
   {
      if (audioService != null && newPlaylist != null)
      {
         Playlist current = audioService.getPlaylist();
         if (current != null)
         {
            
            // Compared with the activity's playlist field, which the receivers have already
            // replaced with newPlaylist, so this branch runs when the service still holds an older
            // object.
            if (!current.equals(playlist))
            {
               if (!current.isSamePlaylist(newPlaylist))
               {
                  return;
               }
               
               int currentId = current.getCurrentIndex();
               if (currentId == -1 ||
                     !AudioItem.isSameItem(current.getItem(currentId),
                           audioService.getCurrentItem()))
               {
                  AudioItem nowPlaying = audioService.getCurrentItem();
                  if (nowPlaying != null)
                  {
                     currentId = newPlaylist.indexOf(nowPlaying);
                     if (currentId == -1)
                     {
                        currentId = newPlaylist.indexOfUri(nowPlaying.getUri());
                     }
                  }
                  else
                  {
                     currentId = -1;
                  }
               }
               
               // An index of -1, or one out of range for newPlaylist, leaves newPlaylist's own
               // current index unchanged.
               if (newPlaylist.isValidIndex(currentId))
               {
                  newPlaylist.setCurrentIndex(currentId);
               }
            }
            
            newPlaylist.setPlayerState(audioService.getState());
         }
         
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }
   
   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
      {
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }
   
   /**
    * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
    */
   private String getRingtoneTypeName(int type)
   {
      String name;
      switch (type)
      {
      case RingtoneManager.TYPE_RINGTONE:
         name = getString(R.string.ringtone);
         break;
         
      case RingtoneManager.TYPE_NOTIFICATION:
         name = getString(R.string.notification_sound);
         break;
         
      case RingtoneManager.TYPE_ALARM:
         name = getString(R.string.alarm_sound);
         break;
         
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      }
      return name;
   }
   
   /**
    * The label is looked up on first use and kept; a missing view leaves the text unset without an
    * error.
    */
   private void setTotalTime(String time)
   {
      if (timeTotalView == null)
      {
         timeTotalView = (TextView)findViewById(R.id.time_total);
      }
      if (timeTotalView != null)
      {
         timeTotalView.setText(time);
      }
   }
   
   final void setCurrentTime(String time)
   {
      if (timeCurrentView == null)
      {
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      }
      if (timeCurrentView != null)
      {
         timeCurrentView.setText(time);
      }
   }
   
   /**
    * Starts a fresh expansion through the playlist manager. A skeleton playlist with this screen's
    * id, modes and owner is stored as the manager's current playlist, and an EXPAND intent
    * carrying the four resource array ids, the file name and save-after-expanding is sent. The
    * result comes back as PLAYLIST_EXPANDED or ERROR, and the spinner shown here is hidden by
    * either. If the skeleton cannot be built, a toast is shown and the list is refreshed with the
    * existing playlist.
    */
   final void expandPlaylist()
   {
      Intent expandIntent =
            new Intent("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.action.EXPAND",
                  null, getApplicationContext(),
                  Audio121163_PlaylistManager.class);
      Playlist expanded =
            new PlaylistExpander(this)
         .setId("Audio121163/playlist_578173_608504_121163")
         .setSource(PlaylistSource.AUTOMATIC)
         .setPlayOrder(getPlaylistMode())
         .setRepeatMode(getRepeatMode())
         .setOwner(getClass().getName())
         .build();
      if (expanded != null)
      {
         Audio121163_PlaylistManager.setCurrentPlaylist(expanded);
         expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio121163_track_files);
         expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio121163_track_titles);
         expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio121163_track_descriptions);
         expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio121163_track_types);
         expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
               "Audio121163_playlist.json");
         expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
               true);
         startService(expandIntent);
         
         showRefreshProgress();
      }
      else
      {
         Toast.makeText(this, R.string.unable_to_expand_playlist,
               Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }
   
   /**
    * Besides showing the text, it records it in statusText and renews the share intent, so the
    * share button always carries the current title.
    */
   final void setTrackTitle(String title)
   {
      statusText = title;
      if (trackTitleView == null)
      {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null)
      {
         trackTitleView.setText(title);
      }
      if (shareActionProvider != null)
      {
         shareActionProvider.setShareIntent(createShareIntent());
      }
   }
   
   /**
    * Reads REPEAT_MODE, defaulting to OFF. valueOf never returns null, so the fallback to the
    * playlist, then the service, then OFF runs only when preferences is null; an unknown stored
    * name throws IllegalArgumentException.
    */
   final RepeatMode getRepeatMode()
   {
      RepeatMode mode = null;
      SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
      if (preferences != null)
      {
         mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
               RepeatMode.OFF.name()));
      }
      
      if (mode == null)
      {
         if (playlist != null)
         {
            mode = playlist.getRepeatMode();
         }
         else if (audioService != null)
         {
            mode = audioService.getRepeatMode();
         }
         else
         {
            mode = RepeatMode.OFF;
         }
      }
      return mode;
   }
   
   /**
    * Same rules as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
    */
   final PlayOrder getPlaylistMode()
   {
      PlayOrder order = null;
      SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
      if (preferences != null)
      {
         order = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
               PlayOrder.SEQUENTIAL.name()));
      }
      
      if (order == null)
      {
         if (playlist != null)
         {
            order = playlist.getPlayOrder();
         }
         else if (audioService != null)
         {
            order = audioService.getPlayOrder();
         }
         else
         {
            order = PlayOrder.SEQUENTIAL;
         }
      }
      return order;
   }
   
   /**
    * Saves the first visible row and its top offset in pixels; for example row 12 scrolled 30
    * pixels above the top stores listIndex 12 and listTop -30, which refreshList feeds to
    * setSelectionFromTop.
    */
   private void savePlaylistPosition()
   {
      int firstVisiblePosition = getListView().getFirstVisiblePosition();
      View firstChild = getListView().getChildAt(0);
      int top = firstChild == null ? 0 : firstChild.getTop();
      
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putInt("listIndex", firstVisiblePosition);
            editor.putInt("listTop", top);
            if (playlist != null)
            {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }
   
   /**
    * False whenever the service is unbound or there is no local playlist.
    */
   final boolean isPlayingThisPlaylist()
   {
      return audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist());
   }
   
   /**
    * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports that there is
    * none.
    */
   private boolean isCellularPhone()
   {
      TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
      return telephonyManager == null ||
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }
   
   /**
    * The text is chosen in order: the service's now-playing text, unless it is the no-track
    * string, plus the item URI when the item shows it; else buildTitle of the local playlist's
    * current item; else "listening to" with the app name. For example, now-playing "Song" with a
    * shown URI gives the listening_to text for "Song" followed by a space and the URI.
    */
   private Intent createShareIntent()
   {
      String text = "";
      if (audioService != null && audioService.hasTrack())
      {
         String nowPlaying = audioService.getNowPlayingText();
         if (nowPlaying != null && nowPlaying.length() > 0 &&
               !nowPlaying.equals(getString(R.string.no_track)))
         {
            text = getString(R.string.listening_to, nowPlaying);
         }
         
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.showsUri())
         {
            if (text.length() > 0)
            {
               text += " ";
            }
            text += item.getUri();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1)
      {
         text = buildTitle(playlist.getCurrentItem());
      }
      
      String shareText = text.length() == 0 ?
            getString(R.string.listening_to,
                  ActionBarHelper.getAppName(this, themeId)) : text;
      
      Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
      return shareIntent;
   }
   
   /**
    * Uses the menu item when it exists; otherwise it sets refreshInProgress so onCreateOptionsMenu
    * shows the spinner once the menu is built.
    */
   private void showRefreshProgress()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      }
      else
      {
         // Shown once the options menu has been created.
         refreshInProgress = true;
      }
   }
   
   /**
    * Clears the pending flag even when there is no menu item, so a later menu creation does not
    * show the spinner again.
    */
   final void hideRefreshProgress()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(null);
      }
      refreshInProgress = false;
   }
   
   /**
    * The seek bar is looked up again on each call and is enabled only while the service holds this
    * playlist.
    */
   final void updateSeekBar()
   {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null)
      {
         if (audioService != null && isPlayingThisPlaylist())
         {
            seekBar.setEnabled(true);
            if (audioService.hasTrack())
            {
               // Maximum and progress both come from the service, so POSITION_CHANGED values fit
               // the same scale.
               seekBar.setMax(audioService.getDuration());
               // The title is set from the service only after trackTitleView has been dropped, by
               // onStop or playTrack, so an existing title is left alone.
               if (trackTitleView == null)
               {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               
               int position = audioService.getPosition();
               // -1 from the service means there is no position yet, and the bar and label reset
               // to zero.
               if (position != -1)
               {
                  seekBar.setProgress(position);
                  setCurrentTime(TimeFormatter.format(position));
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               
               int duration = audioService.getDuration();
               if (duration != -1)
               {
                  setTotalTime(TimeFormatter.format(duration));
               }
               else
               {
                  setTotalTime("0:00");
               }
               
               // Progress keeps moving only while playing: the updater is posted one second ahead,
               // and the listener is attached again on every call.
               if (audioService.isPlaying())
               {
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
            }
            else
            {
               seekBar.setProgress(0);
            }
            
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener10(this));
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else
         {
            seekBar.setEnabled(false);
         }
      }
   }
   
   /**
    * The static current playlist must be set before the service starts, since the SAVE intent
    * carries only the file name.
    */
   final void savePlaylist()
   {
      Intent saveIntent =
            new Intent("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.action.SAVE",
                  null, this, Audio121163_PlaylistManager.class);
      saveIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
            "Audio121163_playlist.json");
      Audio121163_PlaylistManager.setCurrentPlaylist(playlist);
      startService(saveIntent);
   }
   
   @Override
   protected void onActivityResult(int requestCode,
         int resultCode,
         Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   } 
   
   @Override
   public void onBackPressed()
  {
     // The ad manager is told about the back press before the default handling finishes the
     // activity.
     InterstitialAdManager.onActivityBackPressed(this);
     super.onBackPressed();
  }
   
   /**
    * Handles the playback controls and the shuffle and repeat boxes.
    */
   @Override
   public void onClick(View v)
   {
      if (v == null)
      {
         return;
      }

      int id = v.getId();
      if (id == R.id.play)
      {
         if (audioService != null)
         {
            // Play always moves the service to this playlist and starts its current index, or 0
            // with no playlist.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            Intent startIntent =
                  new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
            startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
                  playlist != null ? playlist.getCurrentIndex() : 0);
            startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
                  0);
            startService(startIntent);
         }
      }
      else if (id == R.id.pause)
      {
         if (audioService != null)
         {
            Intent pauseIntent =
                  new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
            startService(pauseIntent);
         }
      }
      else if (id == R.id.stop)
      {
         if (audioService != null)
         {
            Intent stopIntent =
                  new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
            startService(stopIntent);
         }
      }
      else if (id == R.id.prev)
      {
         // When the service holds this playlist, the service moves to the previous track;
         // otherwise only the local playlist's cursor moves and the list is redrawn, without
         // playing anything.
         if (isPlayingThisPlaylist())
         {
            Intent prevIntent =
                  new Intent(audioService.getPrevAction(), null, this,
                        audioService.getClass());
            startService(prevIntent);
         }
         else if (playlist != null)
         {
            playlist.previous();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
         else
         {
            Toast.makeText(Audio121163.this, 
                  R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
         }
      }
      else if (id == R.id.next)
      {
         if (isPlayingThisPlaylist())
         {
            Intent nextIntent =
                  new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
            startService(nextIntent);
         }
         else if (playlist != null)
         {
            playlist.advance(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
         else
         {
            Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
         }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
         // Shuffle toggles between SEQUENTIAL and SHUFFLE; any other order counts as on and is
         // turned off.
         if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
         {
            setPlaylistMode(PlayOrder.SHUFFLE,
                  getString(R.string.audio_shuffle_is_on));
         }
         else
         {
            setPlaylistMode(PlayOrder.SEQUENTIAL,
                  getString(R.string.audio_shuffle_is_off));
         }
      }
      else if (id == R.id.indicator_repeat_box)
      {
         // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast at
         // each step.
         RepeatMode mode = getRepeatMode();
         switch (mode)
         {
         case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK,
                  getString(R.string.repeating_current_song));
            break;
         
         case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS,
                  getString(R.string.repeating_all_songs));
            break;
         
         case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF,
                  getString(R.string.repeat_is_off));
            break;
            
         default:
            break;
         }
      }
   }
   
   /**
    * The menu item id is the list position (onCreateContextMenu passes info.position as the id)
    * and the group id selects the action. An id of -1 or an unknown group is passed to super;
    * every handled group returns true even when its flag or preconditions stop it from acting.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem)
   {
      boolean result = false;
      int index = menuItem.getItemId();
      if (index != -1)
      {
         result = true;
         
         index += listOffset;
         switch (menuItem.getGroupId())
         {
         case 1:
            if (ringtoneEnabled)
            {
               setRingtone(index, RingtoneManager.TYPE_RINGTONE);
            }
            break;
      
         case 2:
            if (notificationEnabled)
            {
               setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
      
         case 3:
            if (alarmEnabled)
            {
               setRingtone(index, RingtoneManager.TYPE_ALARM);
            }
            break;
      
         case 4:
            if (shareEnabled)
            {
               Intent shareIntent = null;
               if (playlist != null)
               {
                  AudioItem item = playlist.getItem(index);
                  if (item != null)
                  {
                     String title = buildTitle(item);
                     if (title.length() == 0)
                     {
                        title = getString(R.string.listening_to,
                              ActionBarHelper.getAppName(Audio121163.this, themeId));
                     }
      
                     shareIntent =
                           new Intent(android.content.Intent.ACTION_SEND);
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                           title);
                  }
                  else
                  {
                     Toast.makeText(Audio121163.this,
                           R.string.error_could_not_get_selected_item,
                           Toast.LENGTH_LONG).show();
                  }
               }
               else
               {
                  Toast.makeText(Audio121163.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
               }
      
               if (shareIntent != null)
               {
                  startActivity(shareIntent);
               }
            }
            break;
      
         case 6:
            if (playlist != null)
            {
               AudioItem item = playlist.getItem(index);
               if (item != null)
               {
                  item.getStreamType().isLive();
                  // Storing the item before showDialog is required: onPrepareDialog for dialog 3
                  // reads gettingTrackItem to start the fetch.
                  gettingTrackItem = item;
                  showDialog(3);
               }
            }
            break;
      
         case 11:
            if (playlist != null)
            {
               AudioItem item = playlist.getItem(index);
               // Only cacheable, non-live items are downloaded; groups 11 and 12 differ only in
               // auto play after the download. The bound cache service is used when available,
               // otherwise a DOWNLOAD intent starts it.
               if (item != null && item.isCacheable() &&
                     !item.getStreamType().isLive())
               {
                  if (audioCacheService != null)
                  {
                     audioCacheService.startDownload(item.getUri(), false, true);
                  }
                  else
                  {
                     Intent downloadIntent =
                           new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                                 getApplicationContext(),
                                 AudioCacheService.class);
                     downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                           item.getUri());
                     downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                     startService(downloadIntent);
                  }
               }
            }
            break;
      
         case 12:
            if (playlist != null)
            {
               AudioItem item = playlist.getItem(index);
               if (item != null && item.isCacheable() &&
                     !item.getStreamType().isLive())
               {
                  if (audioCacheService != null)
                  {
                     audioCacheService.startDownload(item.getUri(), false, false);
                  }
                  else
                  {
                     Intent downloadIntent =
                           new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                                 getApplicationContext(),
                                 AudioCacheService.class);
                     downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                           item.getUri());
                     downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                     startService(downloadIntent);
                  }
               }
            }
            break;
      
         case 13:
            // Cancelling needs the bound cache service; without it the request is ignored.
            if (playlist != null && audioCacheService != null)
            {
               AudioItem item = playlist.getItem(index);
               if (item != null)
               {
                  audioCacheService.cancelDownload(item.getUri());
               }
            }
            break;
      
         case 14:
            playTrack(index);
            break;
      
         case 15:
            playTrack(index);
            break;
      
         case 16:
            // Pause and stop act only on the track that is current in the playlist the service
            // holds, so they cannot affect another screen's playback.
            if (audioService != null && playlist != null &&
                  playlist.isSamePlaylist(audioService.getPlaylist()) &&
                  playlist.isCurrentIndex(index))
            {
               audioService.refresh();
               audioService.setAutoPlay(false);
               Intent pauseIntent =
                     new Intent(audioService.getPauseAction(), null, this,
                           audioService.getClass());
               startService(pauseIntent);
            }
            break;
      
         case 17:
            if (audioService != null && playlist != null &&
                  playlist.isSamePlaylist(audioService.getPlaylist()) &&
                  playlist.isCurrentIndex(index))
            {
               audioService.refresh();
               audioService.setAutoPlay(false);
               Intent stopIntent =
                     new Intent(audioService.getStopAction(), null, this,
                           audioService.getClass());
               startService(stopIntent);
            }
            break;
      
         case 18:
            if (audioService != null && playlist != null)
            {
               // On the playing track this also seeks to 0; on any other track only the cached
               // length is reset, which needs the cache service. The list is redrawn only when
               // something changed.
               boolean needsSync = false;
               if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(index))
               {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  audioService.seekTo(0);
                  if (audioCacheService != null)
                  {
                     audioCacheService.setLength(playlist.getItemUri(index), 0);
                  }
                  needsSync = true;
               }
               else if (audioCacheService != null)
               {
                  audioCacheService.setLength(playlist.getItemUri(index), 0);
                  needsSync = true;
               }
      
               if (needsSync)
               {
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null)
                  {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
      
         case 19:
            if (playlist != null)
            {
               AudioItem item = playlist.getItem(index);
               if (item != null)
               {
                  if (audioCacheService != null)
                  {
                     audioCacheService.deleteItem(item.getUri());
                  }
                  else
                  {
                     Intent deleteIntent =
                           new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
                                 getApplicationContext(),
                                 AudioCacheService.class);
                     deleteIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                           item.getUri());
                     startService(deleteIntent);
                  }
               }
            }
            break;
      
         default:
            result = super.onContextItemSelected(menuItem);
            break;
         }
      }
      else
      {
         result = super.onContextItemSelected(menuItem);
      }
      
      return result;
   }

   /**
    * Builds the screen and decides where the playlist comes from. Saved state restores the track
    * info text, the pending fetch, the title and the refresh flags. If the manager is already
    * loading or expanding, no new request is made and its broadcasts will install the result.
    * Otherwise an expandable playlist is loaded from the saved file, and a plain one is built from
    * the resource arrays and shown at once.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.audio_list);
      
      ViewStub stub =
            (ViewStub)findViewById(R.id.music_controls);
      if (stub != null)
      {
         stub.setLayoutResource(R.layout.music_controls);
         // With View.NO_ID, the inflated view keeps the id from its own layout.
         stub.setInflatedId(View.NO_ID);
         View inflated = stub.inflate();
         if (inflated == null)
         {
            stub.setVisibility(View.GONE);
         }
         else
         {
            TextView titleView =
                  (TextView)inflated.findViewById(R.id.track_title);
            if (titleView != null)
            {
               try
               {
                  // The try keeps a color string that cannot be parsed from stopping onCreate; the
                  // title then keeps its layout color.
                  int color = Color.parseColor("#bebebe");
                  titleView.setTextColor(color);
               }
               catch (IllegalArgumentException e)
               {
                  // Do nothing.
               }
            }
         }
      }
      
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }
      
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }
      
      ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
      if (prevButton != null)
      {
         prevButton.setOnClickListener(this);
      }
      
      ImageButton nextButton = (ImageButton)findViewById(R.id.next);
      if (nextButton != null)
      {
         nextButton.setOnClickListener(this);
      }
      
      View shuffleStatus = findViewById(R.id.indicator_shuffle_box);
      if (shuffleStatus != null)
      {
         shuffleStatus.setOnClickListener(this);
      }
      
      View repeatStatus = findViewById(R.id.indicator_repeat_box);
      if (repeatStatus != null)
      {
         repeatStatus.setOnClickListener(this);
      }
      
      if (themeId == -1)
      {
         themeId = ActionBarHelper.getThemeId(this);
      }
      ActionBar ab = getSupportActionBar();
      if (ab != null)
      {
         ActionBarHelper.setupActionBar(ab, false, 
               themeManager.shouldUseHomeAsUp
               (Audio121163.this, "list"));
         ActionBarHelper.applyTheme(this, ab, themeId);
      }
      ListView listView = getListView();

      // List rows open the context menu built in onCreateContextMenu.
      registerForContextMenu(listView);
      
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      
      if (backgroundImage != null)
      {
         ImageLoader.load(backgroundImage,
               getResources(),
               R.drawable.audio121163_background_image);
      }
      
      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null)
      {
         frosting.setBackgroundColor(0x7f333333);
      }

      boolean gettingMetadata = false;
      if (savedInstanceState != null)
      {
         showingTrackInfo =
            savedInstanceState.getBoolean("ShowingTrackInfo");
         // The key is read exactly as onSaveInstanceState writes it; the two must stay identical.
         lastBadHtml =
               savedInstanceState.getString("LastBad7Html");
         
         gettingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if (gettingTrackItem != null)
         {
            // A pending fetch makes the later load use a maximum age of 0, like an open track info
            // dialog.
            gettingMetadata = true;
         }
         
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast =
               savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription =
               savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY =
               savedInstanceState.getInt("TrackInfoScrollY", 0);
         
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null)
         {
            setTrackTitle(statusText);
         }
         
         refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         
         playlistExpandable =
               savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      
      needsPlaylistSync = false;
      if (Audio121163_PlaylistManager.isLoadingOrExpanding(this))
      {
         // On recreation, playlistExpandable and needRefreshAction were already restored above, so
         // they are computed only on a first start.
         if (savedInstanceState == null)
         {
            playlistExpandable =
                  Playlist.isExpandable(this,
                        R.array.Audio121163_track_types,
                        R.array.Audio121163_track_files);
            needRefreshAction = playlistExpandable;
         }
         
         // Only an expansion shows the spinner; a load in progress does not.
         if (Audio121163_PlaylistManager.isExpanding(this))
         {
            showRefreshProgress();
         }
      }
      else
      {
         playlistExpandable =
               Playlist.isExpandable(this,
                     R.array.Audio121163_track_types,
                     R.array.Audio121163_track_files);
         if (playlistExpandable)
         {
            needRefreshAction = true;
            long createInfoMaxAgeMillis;
            if (showingTrackInfo || gettingMetadata)
            {
               createInfoMaxAgeMillis = 0;
            }
            else
            {
               createInfoMaxAgeMillis = DateUtils.DAY_IN_MILLIS;
            }
            
            loadPlaylist(createInfoMaxAgeMillis);
         }
         else
         {
            playlist =
                  new PlaylistExpander(this)
            .setId("Audio121163/playlist_578173_608504_121163")
            .fromResources(this,
                        R.array.Audio121163_track_files,
                        R.array.Audio121163_track_titles,
                        R.array.Audio121163_track_descriptions,
                        R.array.Audio121163_track_types)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
            
            refreshList(listView);
         }
      }
      
      // Volume keys change the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
      
      ScreenHelper.apply(this);
   
      Display display =
            ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null)
      {
         rotationValue = display.getRotation();
      }
   }

   /**
    * Entries are added only for a valid index; their ids are the raw list positions, to which
    * onContextItemSelected adds listOffset again. The track info entry needs a non-null item, and
    * the ringtone entry also needs a phone.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu,
         View v,
         ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
   
      AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
      
      int id = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(id))
      {
         AudioItem item = playlist.getItem(id);
         if (item != null)
         {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
      
         if (ringtoneEnabled && isCellularPhone())
         {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled)
         {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled)
         {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled)
         {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }
   
   /**
    * Managed dialogs: 0 is the about box, 2 the track info, 3 the progress shown while track info
    * is fetched. Each is created once and refilled in onPrepareDialog each time it is shown.
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;
      switch (id)
      {
      case 0:
         dialog = DialogFactory.createAboutDialog(this);
         break;
         
      // Track info
      case 2:
         {
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView because onPrepareDialog and
            // onSaveInstanceState look up its children later.
            trackInfoView = factory.inflate(R.layout.audio_track_info,
                  null);
               
            dialog = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)               
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok,
                     new CancelClickListener (this))
               .setOnCancelListener(new DismissCancelListener7 (this))
               .create();
         }
         break;
   
      // Getting track info
      case 3:
         {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes through CancelTaskListener13 rather than leaving
            // the fetch running silently.
            progressDialog.setOnCancelListener(new CancelTaskListener13 (this));
         }
         break;
      
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      
      return dialog;
   }
   
   /**
    * Inflates the list menu and then the default menu. The share provider is kept so setTrackTitle
    * can renew its intent. The refresh item is kept only when needRefreshAction is set, and a
    * spinner requested earlier is shown now.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      
      if (shareActionEnabled)
      {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null)
         {
            ShareActionProvider provider =
                  (ShareActionProvider)item.getActionProvider();
            shareActionProvider = provider;
            if (provider != null)
            {
               provider.setShareHistoryFileName("share_history.xml");
               // The share intent is built when the menu is created and renewed by setTrackTitle.
               provider.setShareIntent(createShareIntent());
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }
      
      inflater.inflate(R.menu.default_options_menu, menu);
      
      if (needRefreshAction)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshInProgress)
         {
            showRefreshProgress();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      
      return super.onCreateOptionsMenu(menu);
   }
   
   /**
    * Cancels any track info fetch, drops the service reference so later calls see it as unbound,
    * and releases the background image's drawables.
    */
   @Override
   protected void onDestroy()
   {
      InterstitialAdManager.onActivityDestroyed(this);
      super.onDestroy();
      
      AudioService service = audioService;
      
      if (metadataAsyncTask != null)
      {
         metadataAsyncTask.cancel(true);
         metadataAsyncTask = null;
      }
      gettingTrackItem = null;
      
      audioService = null;
      
      if (backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }
   
   /**
    * A negative index never plays; every tap is still passed to super.
    */
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
      int index = listOffset + position;
      if (index >= 0)
      {
         playTrack(index);
      }
      
      super.onListItemClick(l, v, position, id);
   }
   
   /**
    * Stop, refresh, share and go-to-current-track always count as handled. The shuffle choices
    * leave result false, so the item is also passed to ActionBarHelper.handleMenuItem and, if that
    * declines, to super. The repeat choices act only when a playlist exists.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean result = false;
      switch (item.getItemId())
      {
      case R.id.stop:
         if (audioService != null)
         {
            Intent stopIntent =
                  new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
            startService(stopIntent);
         }
         result = true;
         break;
      
      case R.id.refresh:
         // The scroll position is saved first so refreshList can restore it once the expanded
         // playlist arrives.
         savePlaylistPosition();         
         expandPlaylist();
         result = true;
         break;
         
      case R.id.share:
         {
            startActivity(createShareIntent());
         }
         result = true;
         break;
         
      case R.id.shuffle_mode_on:
         setPlaylistMode(PlayOrder.SHUFFLE, null);
         break;
      
      case R.id.shuffle_mode_off:
         setPlaylistMode(PlayOrder.SEQUENTIAL, null);
         break;
      
      case R.id.repeat_mode_off:
         if (playlist != null)
         {
            setRepeatMode(RepeatMode.OFF, null);
            result = true;
         }
         break;
      
      case R.id.repeat_mode_single:
         if (playlist != null)
         {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            result = true;
         }
         break;
      
      case R.id.repeat_mode_all:
         if (playlist != null)
         {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            result = true;
         }
         break;
   
      case R.id.goto_current_track:
         if (playlist != null)         
         {   
            AudioService service = audioService;
         }
         // This toast is shown every time the item is chosen, with or without a playlist.
         Toast.makeText(this, R.string.no_current_track,
               Toast.LENGTH_LONG).show();
         result = true;
         break;
      }
   
      if (!result)
      {
         if (!ActionBarHelper.handleMenuItem(this, item))
         {
            result = super.onOptionsItemSelected(item);
         }
         else
         {
            result = true;
         }
      }
      
      return result;
   }
   
   @Override
   protected void onPause()
   {
      InterstitialAdManager.onActivityPaused(this);
      super.onPause();
      
      // The list scroll is saved on every pause, so refreshList can restore it in a later
      // instance.
      savePlaylistPosition();
      retainingConfig = false;
   }
   
   /**
    * Dialog 2 is filled from the trackInfo fields: each section with empty text has its heading,
    * rule and text hidden. Dialog 3 starts the fetch for gettingTrackItem every time it is shown,
    * choosing the task by item type.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      
      // Track info
      if (id == 2)
      {
         if (showingTrackInfo && trackInfoView != null)
         {
            TextView titleView =
                  (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleView != null)
            {
               if ((trackInfoTitle != null &&
                     trackInfoTitle.length() > 0))
               {
                  titleView.setText(trackInfoTitle);
               }
               else
               {
                  titleView.setText(getString(R.string.track_has_no_title));
               }
            }
            
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText =
                  (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null &&
                  trackInfoArtist.length() > 0)
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artistText != null)
               {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.GONE);
               }
               if (artistText != null)
               {
                  artistText.setVisibility(View.GONE);
               }
            }
                  
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText =
                  (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null &&
                  trackInfoAlbum.length() > 0)
            {
               if (albumHeading != null)
               {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (albumText != null)
               {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (albumHeading != null)
               {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.GONE);
               }
               if (albumText != null)
               {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText =
                  (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0)
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (yearText != null)
               {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.GONE);
               }
               if (yearText != null)
               {
                  yearText.setVisibility(View.GONE);
               }
            }
            
            View shoutcastHeading =
                  trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine =
                  trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText =
                  (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null &&
                  trackInfoShoutcast.length() > 0)
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcastText != null)
               {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (shoutcastText != null)
               {
                  shoutcastText.setVisibility(View.GONE);
               }
            }
            
            View descriptionHeading =
                  trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine =
                  trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText =
                  (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null &&
                  trackInfoDescription.length() > 0)
            {
               if (descriptionHeading != null)
               {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (descriptionText != null)
               {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  
                  ScrollView scrollView =
                        (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null)
                  {
                     // Posted so that it runs once layout is complete.
                     scrollView.post(new ScrollToPositionRunnable12 (this, scrollView));
                  }
               }
            }
            else
            {
               if (descriptionHeading != null)
               {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (descriptionText != null)
               {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      }
      // Getting track info
      else if (id == 3)
      {
         AudioItem item = gettingTrackItem;
         if (item != null)
         {
            if (item.getStreamType().isLive())
            {
               // A live stream whose URI failed last time is not queried again; it gets empty
               // metadata right away, which shows only the title and description.
               if (isNewTrack(item.getUri()))
               {
                  gettingTrackItem = item;
                  AudioLoadListener loadListener =
                        new AudioLoadListener (this, item);
                  StreamInfoTask streamTask =
                        new StreamInfoTask(loadListener);
                  metadataAsyncTask = streamTask;
                  streamTask.execute(item.getUri());
               }
               else
               {
                  StreamMetadata newMetadata =
                        StreamMetadata.empty();
                  showMetadata(item, newMetadata);
               }
            }
            else
            {
               gettingTrackItem = item;
               TrackInfoLoadListener2 loadListener =
                     new TrackInfoLoadListener2 (this, item);
         
               if (item.isAsset())
               {
                  AssetInfoTask assetTask =
                        new AssetInfoTask(loadListener);
                  metadataAsyncTask = assetTask;
                  try
                  {
                     String url = item.getUri();
                     // Assets are opened relative to the playlist folder; for example folder
                     // "audio" and URI "a.mp3" open "audio/a.mp3", and an empty or missing folder
                     // uses the URI alone.
                     String folder = playlist != null ? playlist.getFolder() : null;
                        
                     if (folder != null && !"".equals(folder))
                     {
                        url = folder + "/" + url;
                     }
         
                     assetTask.execute(getAssets().openFd(url));
                  }
                  catch (IOException e)
                  {
                     e.printStackTrace();
                     metadataAsyncTask = null;
                     gettingTrackItem = null;
   
                     if (uiHandler != null)
                     {
                        uiHandler.post(
                              new TrackInfoLoadRunnable (this, item));
                     }
                  }
               }
               else
               {
                  RemoteInfoTask remoteTask =
                        new RemoteInfoTask(loadListener);
                  metadataAsyncTask = remoteTask;
                  remoteTask.execute(new String[] { item.getUri() });
               }
            }
         }
         else if (uiHandler != null)
         {
            // With no item to fetch, an error runnable is posted instead of leaving the progress
            // dialog open.
            uiHandler.post(new ShowTrackInfoErrorRunnable (this));
         }
      }
   }
   
   /**
    * Checks the submenu entries that match the stored order and repeat mode each time the menu
    * opens; any order other than SEQUENTIAL checks shuffle on.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleItem != null)
      {
         SubMenu subMenu = shuffleItem.getSubMenu();
         if (subMenu != null)
         {
            MenuItem item = subMenu.findItem(
                  getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (item != null)
            {
               item.setChecked(true);
            }
         }
      }
      
      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if (repeatItem != null)
      {
         SubMenu subMenu = repeatItem.getSubMenu();
         if (subMenu != null)
         {
            int id;
            RepeatMode mode = getRepeatMode();
            switch (mode)
            {
            case OFF:
               id = R.id.repeat_mode_off;
               break;
            
            case ONE_TRACK:
               id = R.id.repeat_mode_single;
               break;
            
            case ALL_TRACKS:
               id = R.id.repeat_mode_all;
               break;
            
            default:
               id = R.id.repeat_mode_off;
               break;
            }
            
            MenuItem item = subMenu.findItem(id);
            if (item != null)
            {
               item.setChecked(true);
            }
         }
      }
      
      return super.onPrepareOptionsMenu(menu);
   }
   
   /**
    * For an expandable playlist, coming back re-syncs with the manager: after an expansion it
    * expands again, after a save it reloads from the file with a one-day maximum age; other states
    * do nothing.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();
      
      if (playlistExpandable)
      {
         InterstitialAdManager.onActivityRestarted();
         PlaylistStatus status = Audio121163_PlaylistManager.getStatus(this);
         if (status == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED)
         {
            loadPlaylist(DateUtils.DAY_IN_MILLIS);
         }
      }
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      
      listState = savedInstanceState.getParcelable("listState");
   }
   
   @Override
   protected void onResume()
   {
      super.onResume();
      
      if (listState != null)
      {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      
      InterstitialAdManager.onActivityResumed(this);
   }
   
   /**
    * Marks that the activity is being recreated for a configuration change; onPause resets the
    * flag.
    */
   @Override
   public Object onRetainNonConfigurationInstance()
   {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }
   
   /**
    * Keys must match those read in onCreate and onRestoreInstanceState. The dialog's scroll offset
    * is captured only while track info is shown, so other saves keep the last value in the field.
    */
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      
      if (gettingTrackItem != null)
      {
         outState.putParcelable("GettingTrackInfo", gettingTrackItem);
      }
      
      outState.putString("LastBad7Html", lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      
      if (showingTrackInfo && trackInfoView != null)
      {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null)
         {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      
      outState.putString("StatusText", statusText);
   }
   
   /**
    * Binds the audio service with a START intent unless a bind is already pending or done,
    * registers each receiver only if it is not registered yet, and updates the seek bar. Each
    * receiver is unregistered and set to null in onStop, so every onStart registers it again.
    */
   @Override
   protected void onStart()
   {
      super.onStart();
      
      InterstitialAdManager.onActivityStarted(this);
      
      ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
    
      playerType = PodcastPreferences.getStreamType(this);
      
      if (!connected && !bindingRequested)
      {
         bindingRequested = true;
         Intent startIntent =
               new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
                     AudioService.class);
         startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
               0);
         bindService(startIntent, audioConnection,
               Context.BIND_AUTO_CREATE);
      }
      
      if (audioServiceReceiver == null)
      {
         IntentFilter refreshFilter =
               new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
         refreshFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
         refreshFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
         refreshFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
         refreshFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
         refreshFilter.addCategory(Intent.CATEGORY_DEFAULT);
         
         audioServiceReceiver = new Audio121163$AudioServiceReceiver (this);
         if (audioServiceReceiver != null)
         {
            registerReceiver(audioServiceReceiver, refreshFilter);
         }
      }
      
      if (ringtoneReceiver == null)
      {
         IntentFilter statusFilter =
               new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
         statusFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
         statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
         
         ringtoneReceiver = new Audio121163$SetRingtoneReceiver (this);
         if (ringtoneReceiver != null)
         {
            registerReceiver(ringtoneReceiver, statusFilter);
         }
      }
      
      if (playlistReceiver == null)
      {
         IntentFilter loadFilter =
               new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_LOADED");
         loadFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         loadFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_SAVED");
         loadFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         loadFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.ERROR");
         loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
         
         playlistReceiver = new Audio121163$PlaylistManagerReceiver (this);
         if (playlistReceiver != null)
         {
            registerReceiver(playlistReceiver, loadFilter);
         }
      }
      
      updateSeekBar();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
    * metadata task, unbinds and unregisters what onStart set up, and hides the spinner.
    */
   @Override
   protected void onStop()
   {
      super.onStop();
      
      if (playlistExpandable &&
            !Audio121163_PlaylistManager.isSavingOrExpanding(this))
      {
         savePlaylist();
      }
      
      if (metadataTask != null)
      {
         metadataTask.cancel(true);
         metadataTask = null;
      }
      
      if (connected || bindingRequested)
      {
         unbindService(audioConnection);
         connected = false;
         bindingRequested = false;
      }
      
      if (audioServiceReceiver != null)
      {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      if (ringtoneReceiver != null)
      {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      
      if (playlistReceiver != null)
      {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }
      
      // Dropping these view references makes updateSeekBar and setTrackTitle look them up again
      // after a restart.
      trackTitleView = null;
      seekBar = null;
      
      hideRefreshProgress();
      
      InterstitialAdManager.onActivityStopped(this);
   }
   
   @Override
   protected void onUserLeaveHint()
   {
      AudioService service = audioService;
   }
}
