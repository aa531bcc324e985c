/*
 * Binds each playlist entry to an inflated row that shows its title and description, and activates
 * the row of the current track. The screen supplies the two listeners, the Playlist and the row
 * layout. setPlaylist swaps the list and redraws every row, and a null playlist reads as empty.
 * Listeners are attached once per holder when it is created, and they report the holder's adapter
 * position at the moment of the event rather than the position it was bound with, so a click still
 * names the right entry after rows move.
 */
package com.ixlerel.dev425039.app689529;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a playlist. A row click and a row's context menu are handed to the screen with the
 * row's position; the row of the current track is shown activated.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    /**
     * Looks up the title and description views once per row, so the row layout must contain
     * R.id.row_title and R.id.row_description.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_title);
            description = (TextView) itemView.findViewById(R.id.row_description);
        }
    }

    private final Context context;
    private final OnItemClickListener clickListener;
    private final OnItemContextMenuListener contextMenuListener;
    private final int rowLayoutRes;
    private Playlist playlist;

    public PlaylistAdapter(Context context, OnItemClickListener clickListener,
            OnItemContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutRes) {
        this.context = context;
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    /**
     * Replaces the whole list and redraws every row, which also covers a list object changed in
     * place.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    // The item at the position, or null when there is no list or no such position.
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(rowLayoutRes, parent, false);
        final Holder holder = new Holder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it reflects moves made since
                // binding. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                contextMenuListener.onCreateItemContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Only positions below getItemCount reach this method, so a null playlist binds no rows,
        // while a non-null one must return an item for every such position.
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // The activated state is set on every bind, so a recycled row never keeps the highlight of
        // the track it showed before.
        holder.itemView.setActivated(playlist.isCurrentIndex(position));
    }
}
