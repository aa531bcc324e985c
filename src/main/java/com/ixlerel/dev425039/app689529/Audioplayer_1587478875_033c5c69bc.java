/*
 * Shows one screen's playlist in a RecyclerView and plays the row the user taps. onCreate
 * registers for the playlist manager's local broadcasts and then asks the manager to LOAD the
 * saved JSON file. A NOT_LOADED reply calls expandPlaylist(), which seeds an empty template and
 * asks the manager to EXPAND the four resource arrays and save the result. LOADED and EXPANDED
 * replies replace the adapter's list. AudioService is bound only between onStart and onStop, and a
 * tap while it is unbound does nothing.
 */
package com.ixlerel.dev425039.app689529;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;

/**
 * Lists the playlist that its PlaylistManager loads (or expands from the screen's four arrays when
 * no fresh saved copy exists) and plays a tapped row through AudioService.
 */
public class Audioplayer_1587478875_033c5c69bc extends AndromoActivity implements PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {

    /**
     * Both LOAD and EXPAND name this file, so the next LOAD can find a list that was saved after
     * expanding.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1587478875_033c5c69bc_playlist.json";

    /**
     * Prefix of the manager's extra keys; each extra name is this plus a suffix such as FILENAME.
     */
    private static final String EXTRAS_PREFIX = "com.ixlerel.dev425039.app689529.PlaylistManager.extra.";

    /**
     * Null until the first LOADED or EXPANDED broadcast arrives. It is the object handed to
     * AudioService when a row is tapped.
     */
    private Playlist playlist;
    private PlaylistAdapter adapter;
    /**
     * Set only while bound. It is null before the connection, after a disconnect and after onStop.
     */
    private AudioService audioService;

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the service's LocalBinder, so the service comes from its weak
            // reference, whose get() gives null once the service object is gone.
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
            // On NOT_LOADED the list is rebuilt from the resource arrays instead of being taken
            // from the manager.
            if ((Audioplayer_1587478875_033c5c69bc_PlaylistManager.getNamePrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                expandPlaylist();
            } else {
                // LOADED or EXPANDED: the manager holds the new list.
                playlist = Audioplayer_1587478875_033c5c69bc_PlaylistManager.getCurrentPlaylist();
                // The adapter shows the same object that a tap later passes to the service, so
                // adapter positions are item indices.
                adapter.setPlaylist(playlist);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no playlist, and rows appear once a broadcast delivers one.
        adapter = new PlaylistAdapter(this, this, this, null, R.layout.audio_list_row_audioplayer_1587478875_033c5c69bc);
        recycler.setAdapter(adapter);

        String prefix = Audioplayer_1587478875_033c5c69bc_PlaylistManager.getNamePrefix();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(prefix + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered before the LOAD request goes out, so no reply can come before
        // it is listening. It stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);

        // Without a max age the manager takes a saved copy only when it is less than a day old.
        Intent intent = new Intent(prefix + "action.LOAD", null, this, Audioplayer_1587478875_033c5c69bc_PlaylistManager.class);
        intent.putExtra(EXTRAS_PREFIX + "FILENAME", PLAYLIST_FILE);
        startService(intent);
    }

    // The manager expands the playlist it holds, so an empty one with this screen's id and class goes first.
    private void expandPlaylist() {
        Playlist.PlaylistExpander empty = new Playlist.PlaylistExpander("Audioplayer_1587478875_033c5c69bc/playlist_0", null);
        empty.ownerClassName = getClass().getName();
        Audioplayer_1587478875_033c5c69bc_PlaylistManager.setCurrentPlaylist(empty.build());

        Intent intent = new Intent(Audioplayer_1587478875_033c5c69bc_PlaylistManager.getNamePrefix() + "action.EXPAND", null, this, Audioplayer_1587478875_033c5c69bc_PlaylistManager.class);
        // Resource ids are sent instead of strings, and the manager reads the arrays itself.
        intent.putExtra(EXTRAS_PREFIX + "FILES_RES_ID", R.array.Audioplayer_1587478875_033c5c69bc_track_files);
        intent.putExtra(EXTRAS_PREFIX + "TITLES_RES_ID", R.array.Audioplayer_1587478875_033c5c69bc_track_titles);
        intent.putExtra(EXTRAS_PREFIX + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587478875_033c5c69bc_track_descriptions);
        intent.putExtra(EXTRAS_PREFIX + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1587478875_033c5c69bc_track_types);
        intent.putExtra(EXTRAS_PREFIX + "FILENAME", PLAYLIST_FILE);
        // Asks for the expanded list to be written to PLAYLIST_FILE, so a later LOAD can use it
        // instead of expanding again.
        intent.putExtra(EXTRAS_PREFIX + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent("com.ixlerel.dev425039.app689529.audio.action.START", null, this, AudioService.class);
        // BIND_AUTO_CREATE creates the service if needed but does not start it. Playback starts
        // only through startService in onItemClick.
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // This pairs with the bind in onStart. The field is cleared by hand because
        // onServiceDisconnected does not run on a voluntary unbind.
        unbindService(audioServiceConnection);
        audioService = null;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        // A tap before the service connects, or after onStop, is ignored.
        if (audioService != null) {
            // The service gets this screen's list before the play request, so TRACK_INDEX refers
            // to the same list the adapter shows.
            audioService.setPlaylist(playlist);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev425039.app689529.extra.TRACK_INDEX", position);
            startService(intent);
        }
    }

    // The rows of this screen offer no menu.
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1587478875_033c5c69bc_activity_title);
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
        return new AndromoActivity.ParentResolver().isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
