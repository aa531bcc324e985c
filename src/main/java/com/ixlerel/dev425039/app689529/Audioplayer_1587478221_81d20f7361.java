/*
 * Drives one playlist screen through three asynchronous channels: a PlaylistManager service that
 * answers with local broadcasts, a bound AudioService, and background info tasks whose helpers
 * report back by writing this activity's package-private fields. onCreate registers the receiver
 * before it starts the load, so a NOT_LOADED reply leads to expandPlaylist and a LOADED or
 * EXPANDED reply swaps the adapter's list. Playback needs the service bound between onStart and
 * onStop, and a tap while unbound is dropped. Track info moves from dialog 3, the progress dialog,
 * to dialog 2, the info dialog.
 */
package com.ixlerel.dev425039.app689529;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

/**
 * Lists the playlist that its PlaylistManager loads (or expands from the screen's four arrays when
 * no fresh saved copy exists), plays a tapped row through AudioService, and shows a row's track
 * info through its _ItemDownloadListener, _ItemTrackInfoCallback, _ItemTrackInfoFallback and
 * _TrackInfoFailedRunnable helpers.
 */
public class Audioplayer_1587478221_81d20f7361 extends AndromoActivity implements PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {

    /**
     * Passed both when loading and when expanding with save, so the same file is read and written.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1587478221_81d20f7361_playlist.json";

    // Read and written by those helpers.
    String lastBadUrl;
    /**
     * The one running info task; set when dialog 3 starts it, cleared on cancel, in onDestroy and
     * in showTrackInfoDialog.
     */
    TrackInfoTask pendingTask;
    /**
     * Row picked from the context menu; dialog 3's preparation reads it, and a null value there
     * posts the failure runnable instead of a lookup.
     */
    AudioItem pendingItem;
    /**
     * Vertical scroll applied to dialog 2's ScrollView after layout; showTrackInfoDialog resets it
     * to 0.
     */
    int trackInfoScrollY;
    /**
     * onPrepareDialog copies these into dialog 2's views on every showing, so they must be set
     * before showDialog(2); null or empty hides a field, and an empty title shows a placeholder
     * string.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;

    /**
     * Created with the activity on the main thread, so posted runnables run there after the
     * current callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Null until the first LOADED or EXPANDED broadcast, then replaced on each one.
     */
    private Playlist playlist;
    private PlaylistAdapter adapter;
    /**
     * Non-null only between a connection and onStop or a disconnect; onItemClick checks it rather
     * than waiting.
     */
    private AudioService audioService;
    /**
     * Inflated in onCreateDialog(2) and reused, because a managed dialog is created once per id
     * until removeDialog drops it.
     */
    private View trackInfoView;

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast expects the binder to be a LocalBinder from AudioService in this process.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than NOT_LOADED counts as success; the filter admits only the three
            // manager actions.
            if (Audioplayer_1587478221_81d20f7361_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(intent.getAction())) {
                // No saved copy could be used, so the list is built from the screen's resource
                // arrays.
                expandPlaylist();
            } else {
                // LOADED or EXPANDED: the manager holds the new list.
                playlist = Audioplayer_1587478221_81d20f7361_PlaylistManager.getCurrentPlaylist();
                // The adapter is created in onCreate before the receiver is registered, so it is
                // never null here.
                adapter.setPlaylist(playlist);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistAdapter(this, this, this, null, R.layout.audio_list_row_audioplayer_1587478221_81d20f7361);
        recycler.setAdapter(adapter);

        IntentFilter filter = new IntentFilter(Audioplayer_1587478221_81d20f7361_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(Audioplayer_1587478221_81d20f7361_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(Audioplayer_1587478221_81d20f7361_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before startService below, so a reply cannot arrive before the receiver
        // exists; it is removed in onDestroy, not onStop, so replies while stopped still update
        // the list.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);

        // Without a max age the manager takes a saved copy only when it is less than a day old.
        Intent intent = new Intent(Audioplayer_1587478221_81d20f7361_PlaylistManager.ACTION_LOAD, null, this, Audioplayer_1587478221_81d20f7361_PlaylistManager.class);
        intent.putExtra(Audioplayer_1587478221_81d20f7361_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
        // Nothing is listed until the manager replies through playlistReceiver.
        startService(intent);
    }

    // The manager expands the playlist it holds, so an empty one with this screen's id and class goes first.
    private void expandPlaylist() {
        Playlist.PlaylistExpander empty = new Playlist.PlaylistExpander("Audioplayer_1587478221_81d20f7361/playlist_0", null);
        empty.ownerClassName = getClass().getName();
        Audioplayer_1587478221_81d20f7361_PlaylistManager.setCurrentPlaylist(empty.build());

        Intent intent = new Intent(Audioplayer_1587478221_81d20f7361_PlaylistManager.ACTION_EXPAND, null, this, Audioplayer_1587478221_81d20f7361_PlaylistManager.class);
        // The tracks are described by four resource arrays passed by id: files, titles,
        // descriptions and types.
        intent.putExtra(Audioplayer_1587478221_81d20f7361_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audioplayer_1587478221_81d20f7361_track_files);
        intent.putExtra(Audioplayer_1587478221_81d20f7361_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audioplayer_1587478221_81d20f7361_track_titles);
        intent.putExtra(Audioplayer_1587478221_81d20f7361_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audioplayer_1587478221_81d20f7361_track_descriptions);
        intent.putExtra(Audioplayer_1587478221_81d20f7361_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audioplayer_1587478221_81d20f7361_track_types);
        intent.putExtra(Audioplayer_1587478221_81d20f7361_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
        // Saving under PLAYLIST_FILE lets a later load in onCreate read the expanded list, subject
        // to the one-day age rule.
        intent.putExtra(Audioplayer_1587478221_81d20f7361_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent("com.ixlerel.dev425039.app689529.audio.action.START", null, this, AudioService.class);
        // BIND_AUTO_CREATE creates AudioService if needed; the intent names the class, so the
        // action only travels along with it.
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        unbindService(audioServiceConnection);
        // Cleared here because onServiceDisconnected is not called for a normal unbind.
        audioService = null;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        // A running lookup is cancelled and dropped when the activity is destroyed.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        // Taps while the service is unbound do nothing and are not queued.
        if (audioService != null) {
            // The service gets the current list on every tap, so one replaced by a broadcast since
            // the last tap is used.
            audioService.setPlaylist(playlist);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
            // The adapter row is sent as the track index into the list just handed over.
            intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", position);
            startService(intent);
        }
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        AudioItem item = adapter.getItem(position);
        // When the adapter has no item for the position, no menu entry is added.
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // Group 6 marks the track-info entry and the item id carries the row position, which
            // onContextItemSelected reads back.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem.getGroupId() == 6) { // track info
            // getItem may give null here; dialog 3's preparation handles that case.
            pendingItem = adapter.getItem(menuItem.getItemId());
            // Showing dialog 3 runs onPrepareDialog, which starts the lookup.
            showDialog(3);
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) { // track info
            // Kept in trackInfoView so onPrepareDialog can fill it on each showing.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        } else if (id == 3) { // getting track info
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling stops the lookup and removes dialog 3, so the next showDialog(3) builds
            // it anew.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (pendingTask != null) {
                        pendingTask.cancel(true);
                        pendingTask = null;
                        pendingItem = null;
                        // Drops the cached dialog, so the next request goes through onCreateDialog
                        // again.
                        removeDialog(3);
                    }
                }
            });
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                    trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
            showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
            showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
            showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
            showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
            final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            // Posted so the scroll happens after the ScrollView has laid out the new text; an
            // earlier scrollTo is clamped to the old content height.
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.scrollTo(0, trackInfoScrollY);
                }
            });
        } else if (id == 3) {
            // Dialog 3 starts one lookup; its helper closes dialog 3 and opens dialog 2.
            final AudioItem item = pendingItem;
            // Every path below ends in a posted helper or task callback, never a direct dialog
            // change during preparation.
            if (item == null) {
                // Posted rather than run now, because the helper removes dialog 3 while dialog 3
                // is still being prepared.
                handler.post(new Audioplayer_1587478221_81d20f7361_TrackInfoFailedRunnable(this));
            } else if (item.type.isLiveStream()) {
                // A uri equal to lastBadUrl skips the network lookup and goes straight to the
                // dialog with an empty result.
                if (item.uri.equals(lastBadUrl)) {
                    // showTrackInfoDialog compares against DownloadResult.empty() by identity, so
                    // this shows title and description only.
                    showTrackInfoDialog(item, DownloadResult.empty());
                } else {
                    ShoutcastInfoTask task = new ShoutcastInfoTask(new Audioplayer_1587478221_81d20f7361_ItemDownloadListener(this, item));
                    // Stored before execute, so a cancel or onDestroy can reach the task.
                    pendingTask = task;
                    task.execute(item.uri);
                }
            } else if (item.isAsset()) {
                AssetInfoTask task = new AssetInfoTask(new Audioplayer_1587478221_81d20f7361_ItemTrackInfoCallback(this, item));
                pendingTask = task;
                try {
                    // openFd runs on this thread and throws IOException, for example when the
                    // asset is missing or stored compressed; the fallback then shows the item's
                    // own text.
                    task.execute(getAssets().openFd(item.uri));
                } catch (IOException e) {
                    handler.post(new Audioplayer_1587478221_81d20f7361_ItemTrackInfoFallback(this, item));
                }
            } else {
                // Anything that is neither a live stream nor an asset is looked up by its uri.
                UrlInfoTask task = new UrlInfoTask(new Audioplayer_1587478221_81d20f7361_ItemTrackInfoCallback(this, item));
                pendingTask = task;
                task.execute(item.uri);
            }
        }
    }

    // A field is shown with its heading and line only when it has text.
    private void showTrackInfoField(int headingId, int lineId, int textId, String text) {
        int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        trackInfoView.findViewById(lineId).setVisibility(visibility);
        TextView textView = (TextView) trackInfoView.findViewById(textId);
        // Text is set even when the field is hidden, replacing a previous track's text.
        textView.setText(text);
        textView.setVisibility(visibility);
    }

    /**
     * Shows the info of a live stream: its status page's figures, or only the item's title and
     * description when there is no result. Posted, because it can be called while dialog 3 is
     * being prepared.
     */
    void showTrackInfoDialog(final AudioItem item, final DownloadResult result) {
        // Cleared at once, before the post, so a cancel of dialog 3 in between finds no task and
        // does nothing.
        pendingTask = null;
        pendingItem = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing rather than dismissing lets the next lookup create dialog 3 fresh.
                removeDialog(3);
                trackInfoTitle = item.title;
                trackInfoShoutcast = "";
                // A distinct result object, even an empty one, still takes the figures branch.
                if (result != null && result != DownloadResult.empty()) {
                    String newLine = System.getProperty("line.separator");
                    if (result.getSongTitle().length() > 0) {
                        // With item title Radio and song title News, the title reads Radio, a
                        // blank line, then News.
                        trackInfoTitle = item.title + newLine + newLine + result.getSongTitle();
                    }
                    // Five lines: online or offline status, current and unique listeners, peak,
                    // max and bitrate, each from a formatted string resource.
                    trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
                            + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newLine
                            + getString(R.string.metadata_peak_listeners, result.peakListeners) + newLine
                            + getString(R.string.metadata_max_listeners, result.maxListeners) + newLine
                            + getString(R.string.metadata_bitrate, result.bitrate);
                }
                // Emptied, so showTrackInfoField hides these fields for a stream.
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;
                // Reset so dialog 2 opens at its top, not where a previous track left it.
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                // Shown last, after every field is set, because onPrepareDialog reads them.
                showDialog(2);
            }
        });
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a shared array resource, not from this screen's own arrays.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587478221_81d20f7361_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The base class's resolver decides reachability, given this activity and the "material"
        // value.
        return new AndromoActivity.ParentResolver().isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
