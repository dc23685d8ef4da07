/*
 * Lists MediaStore playlists by name and song count, in one of two modes chosen at construction.
 * In FRAGMENT mode each row shows an overflow menu whose delete item asks for confirmation, then
 * deletes the playlist from MediaStore and removes the row. Tapping a row in that mode opens
 * PlaylistActivity. DIALOG mode hides the menu, and a tap appends the song set through setSongs to
 * the tapped playlist. It then calls the optional OnAddPlayListComplete listener.
 */
package com.sm.xmusic.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.xmusic.PlaylistActivity;
import com.sm.xmusic.R;
import com.sm.xmusic.model.Playlist;
import com.sm.xmusic.model.Songs;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter<Playlist> {
    /**
     * Mode values for the constructor's type argument. Any other value hides the menu and makes
     * row taps do nothing.
     */
    public static final int FRAGMENT = 0x001;
    public static final int DIALOG = 0x002;
    private int type = 0;

    public Songs getSongs() {
        return songs;
    }

    public void setSongs(Songs songs) {
        this.songs = songs;
    }

    /**
     * Must be set before a row is tapped in DIALOG mode, because the click handler reads this
     * song's id.
     */
    private Songs songs = null;

    private ArrayList<Playlist> list;
    private Context context;
    private OnAddPlayListComplete onAddPlayListComplete;

    public void setOnAddPlayListComplete(OnAddPlayListComplete onAddPlayListComplete) {
        this.onAddPlayListComplete = onAddPlayListComplete;
    }

    public PlaylistAdapter(Context context, int type, ArrayList<Playlist> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlaylistViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PlaylistViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_playlist, null);
            viewHolder.tvname = (TextView) convertView.findViewById(R.id.tvname);
            viewHolder.tvsongs = (TextView) convertView.findViewById(R.id.tvsongs);
            viewHolder.layout_root = (RelativeLayout) convertView.findViewById(R.id.layout_root);
            viewHolder.btmenu = (ImageButton) convertView.findViewById(R.id.btmenu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlaylistViewHolder) convertView.getTag();

        }
        final Playlist playlist = getItem(position);
        viewHolder.tvname.setText(playlist.getName());
        // The count is joined to a fixed suffix, so a playlist with 3 songs shows "3 songs".
        viewHolder.tvsongs.setText(playlist.getTotalSong() + " songs");
        // Visibility is set on every bind, so a recycled row always matches the adapter's mode.
        if (this.type == FRAGMENT) {
            viewHolder.btmenu.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btmenu.setVisibility(View.GONE);
        }


        viewHolder.layout_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaylistAdapter.this.type == FRAGMENT) {
                    Intent intent = new Intent(PlaylistAdapter.this.context, PlaylistActivity.class);
                    // The playlist id is kept as a String and parsed here, so it must be numeric
                    // or parseLong throws.
                    intent.putExtra("PLAYLIST_ID", Long.parseLong(playlist.getId()));
                    PlaylistAdapter.this.context.startActivity(intent);

                }
                if (PlaylistAdapter.this.type == DIALOG) {
                    // The song id is parsed as an int and the playlist id as a long, matching
                    // addSongToPlaylist's parameters.
                    addSongToPlaylist(Integer.parseInt(songs.getSong_id()), Long.parseLong(playlist.getId()));
                    // The listener is optional and is only called after the insert has returned.
                    if (onAddPlayListComplete != null) {
                        onAddPlayListComplete.onAddPlayistComplete();
                    }
                }
            }
        });
        viewHolder.btmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(PlaylistAdapter.this.context, viewHolder.btmenu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_delete_playlist:
                                AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistAdapter.this.getContext());
                                builder.setTitle(PlaylistAdapter.this.getContext().getString(R.string.delete_title_playlist));
                                builder.setMessage(PlaylistAdapter.this.getContext().getString(R.string.do_you_want_delete_playlist));
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The playlist is deleted from the provider first; only
                                        // then are the row removed and the list refreshed.
                                        deletePlaylist(playlist.getId());
                                        PlaylistAdapter.this.remove(playlist);
                                        PlaylistAdapter.this.notifyDataSetChanged();

                                    }
                                });
                                builder.show();

                                break;
                        }
                        // Returning true marks every menu item as handled, including ids this
                        // switch does not match.
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.menu_list_playlist);
                popupMenu.show();
            }
        });
        return convertView;
    }

    public interface OnAddPlayListComplete {
        void onAddPlayistComplete();
    }


    /**
     * Deletes the playlist row whose _ID equals the given id. The id is passed as a selection
     * argument rather than joined into the clause.
     */
    private void deletePlaylist(String playlistid) {
        ContentResolver contentResolver = getContext().getContentResolver();
        String whereClause = MediaStore.Audio.Playlists._ID + "=?";
        String[] whereVal = {playlistid};
        contentResolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, whereClause, whereVal);
    }

    private void addSongToPlaylist(int songid, long playlistId) {
        // Counts the playlist's current members; the new entry's play order is that count plus
        // one. For example, a playlist with 4 members gets the song at play order 5.
        String[] proj = {"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, proj, null, null, null);
        // count(*) returns a single row, so the first column of the first row holds the total.
        cursor.moveToFirst();
        int base = cursor.getInt(0);
        cursor.close();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + 1);
        contentValues.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songid);
        contentResolver.insert(uri, contentValues);

    }

    /**
     * Caches a playlist row's child views between binds.
     */
    private class PlaylistViewHolder {
        TextView tvname;
        TextView tvsongs;
        ImageButton btmenu;
        RelativeLayout layout_root;

    }
}
