/*
 * Binds Songs items to list rows with a title, artist and cover, and turns row taps and per-row
 * popup menus into playback and library actions. A row tap refills the shared
 * MusicService.listPlay queue and broadcasts START_MUSIC with the tapped song's id. Which songs go
 * into the queue, and which popup menu appears, depend on the type given to the constructor. Popup
 * actions open a playlist picker, remove a song from a MediaStore playlist, or add or delete the
 * song in MyCloudDatabase, and announce changes through UPDATE_PLAYLIST or UPDATE_MY_CLOUD
 * broadcasts.
 */
package com.sm.xmusic.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.xmusic.R;
import com.sm.xmusic.common.Constant;
import com.sm.xmusic.database.MyCloudDatabase;
import com.sm.xmusic.fragment.PlaylistDialogFragment;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.service.MusicService;
import com.sm.xmusic.util.SaveUtil;
import com.sm.xmusic.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SongAdapter extends ArrayAdapter<Songs> {

    private Context context = null;
    private ArrayList<Songs> list = null;
    /**
     * Screen kind, compared against the Constant.*_TYPE values; it picks the cover source, the
     * queue built on tap and the popup menu. A value matching none of them gives rows that do
     * nothing on tap and show no menu.
     */
    private int type = 0;
    /**
     * MediaStore playlist whose members deleteSongInPlaylist edits; it stays 0 until setPlaylistId
     * is called, so a playlist screen must set it before a delete is chosen.
     */
    private long playlistId = 0;
    private MyCloudDatabase myCloudDatabase=null;

    /**
     * objects is passed to ArrayAdapter as its backing list and also kept as list, so the shuffle
     * done on tap reorders the same list the rows are drawn from.
     */
    public SongAdapter(Context context, int type, ArrayList<Songs> objects) {
        super(context, 0, objects);
        this.context = context;
        list = objects;
        this.type = type;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SongViewHolder viewHolder;

        // Inflates and looks up the child views once per new row and keeps them in the tag; a
        // recycled convertView reuses that holder, so each bind only resets text, image and
        // listeners.
        if (convertView == null) {

            viewHolder = new SongViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_song, null);
            viewHolder.image_song = (ImageView) convertView.findViewById(R.id.image_song);
            viewHolder.tvname = (TextView) convertView.findViewById(R.id.tvname);
            viewHolder.tvartistname = (TextView) convertView.findViewById(R.id.tvArtist);
            viewHolder.layout_root = (RelativeLayout) convertView.findViewById(R.id.layout_root);
            viewHolder.btmenu = (ImageButton) convertView.findViewById(R.id.btmenusong);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (SongViewHolder) convertView.getTag();
        }

        // Get the data item for this position
        final Songs songs = getItem(position);
        viewHolder.tvname.setText(songs.getSong_name());
        viewHolder.tvartistname.setText(songs.getArtist_name());
        // Cloud types carry an album-art address that Picasso loads, showing the image_song
        // placeholder meanwhile; the other types already hold a decoded bitmap in the Songs item.
        if (type == Constant.CLOUD_SEARCH_TYPE || type == Constant.MY_CLOUD_TYPE) {
            Picasso.with(context).load(songs.getAlbum_art()).placeholder(R.drawable.image_song).into(viewHolder.image_song);
        } else {
            viewHolder.image_song.setImageBitmap(songs.getImageSong());
        }
        viewHolder.layout_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the song list the whole list becomes the queue, so playback can continue past
                // the tapped song; the tapped song is named only by its id in the broadcast, not
                // by its position.
                if (type == Constant.SONG_TYPE) {
                    MusicService.listPlay.clear();
                    if (MusicService.listPlay.size() <= 0) {
                        // The SHUFFE preference, false when unset, decides whether the list is
                        // shuffled in place with a time-seeded Random before being copied into the
                        // queue.
                        if (SaveUtil.getDataBoolean(context, "SHUFFE", false)) {
                            long seed = System.nanoTime();
                            Collections.shuffle(list, new Random(seed));
                            for (int i = 0; i < list.size(); i++) {
                                MusicService.listPlay.add(list.get(i));
                            }
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                MusicService.listPlay.add(list.get(i));
                            }
                        }


                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            MusicService.listPlay.add(list.get(i));
                        }
                    }
                    // START_MUSIC carries the chosen track under the com.sm.xmusic.ID_TRACK extra;
                    // it is sent after listPlay is filled, so the queue is complete when the
                    // broadcast goes out.
                    Intent intent = new Intent("START_MUSIC");
                    intent.putExtra("com.sm.xmusic.ID_TRACK", songs.getSong_id());
                    context.sendBroadcast(intent);
                }

                // Album and playlist rows queue only the tapped song, so the queue holds one
                // entry.
                if (type == Constant.ALBUM_TYPE || type == Constant.PLAYLIST_TYPE) {
                    MusicService.listPlay.clear();
                    MusicService.listPlay.add(songs);
                    Intent intent = new Intent("START_MUSIC");
                    intent.putExtra("com.sm.xmusic.ID_TRACK", songs.getSong_id());
                    Log.e("AdaterID",songs.getSong_id());
                    context.sendBroadcast(intent);
                }

                if (type == Constant.CLOUD_SEARCH_TYPE) {
                    MusicService.listPlay.clear();
                    MusicService.listPlay.add(songs);
                    Intent intent = new Intent("START_MUSIC");
                    intent.putExtra("com.sm.xmusic.ID_TRACK", songs.getSong_id());
                    context.sendBroadcast(intent);
                }

                // My-cloud rows build the queue the same way as the song list: every item,
                // shuffled first when SHUFFE is set.
                if (type == Constant.MY_CLOUD_TYPE) {
                    MusicService.listPlay.clear();
                    if (MusicService.listPlay.size() <= 0) {
                        if (SaveUtil.getDataBoolean(context, "SHUFFE", false)) {
                            long seed = System.nanoTime();
                            Collections.shuffle(list, new Random(seed));
                            for (int i = 0; i < list.size(); i++) {
                                MusicService.listPlay.add(list.get(i));
                            }
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                MusicService.listPlay.add(list.get(i));
                            }
                        }


                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            MusicService.listPlay.add(list.get(i));
                        }
                    }
                    Intent intent = new Intent("START_MUSIC");
                    intent.putExtra("com.sm.xmusic.ID_TRACK", songs.getSong_id());
                    context.sendBroadcast(intent);
                }
            }
        });

        viewHolder.btmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item listener is attached before the menu is inflated; the switch below
                // picks the menu resource by type and shows the popup only for the five known
                // types.
                PopupMenu popupMenu = new PopupMenu(context, viewHolder.btmenu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_add_playlist:
                                // Requires the adapter to have been built with an
                                // AppCompatActivity as its context; any other Context throws
                                // ClassCastException here.
                                AppCompatActivity activity = (AppCompatActivity) context;
                                FragmentManager fm = activity.getSupportFragmentManager();
                                new PlaylistDialogFragment(songs).show(fm, "show_playlist");
                                break;
                            case R.id.menu_delete_playlist:
                                // The song id is stored as a string and parsed as an int for the
                                // MediaStore query, so a non-numeric id throws
                                // NumberFormatException before anything is removed. After the
                                // MediaStore delete the item is also removed from this adapter and
                                // the list redrawn, then UPDATE_PLAYLIST tells other listeners.
                                deleteSongInPlaylist(Integer.parseInt(songs.getSong_id()));
                                remove(songs);
                                notifyDataSetChanged();
                                context.sendBroadcast(new Intent("UPDATE_PLAYLIST"));
                                break;
                            case R.id.menu_add_mycloud:
                                // Stores id, name, art address, path and artist of the song in
                                // MyCloudDatabase, then shows a toast and broadcasts
                                // UPDATE_MY_CLOUD.
                                myCloudDatabase=new MyCloudDatabase(context);
                                myCloudDatabase.getWritableDatabase();
                                myCloudDatabase.getReadableDatabase();
                                myCloudDatabase.addSong(songs.getSong_id(),songs.getSong_name(),songs.getAlbum_art(),songs.getFullpath(),songs.getArtist_name());
                                Util.showToast(context,context.getString(R.string.add_to_mycloud));
                                context.sendBroadcast(new Intent("UPDATE_MY_CLOUD"));
                                break;
                            case R.id.menu_delete_cloud:
                                // Deletion from my cloud waits for confirmation: Cancel closes the
                                // dialog with no change, Ok runs the delete. Unlike the playlist
                                // case, the row is not removed from this adapter here.
                                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                                builder.setTitle(getContext().getString(R.string.delete_song));
                                builder.setMessage(getContext().getString(R.string.do_you_want_delete_song));
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        myCloudDatabase=new MyCloudDatabase(context);
                                        myCloudDatabase.getWritableDatabase();
                                        myCloudDatabase.getReadableDatabase();
                                        myCloudDatabase.deleteSong(songs.getSong_id());
                                        Util.showToast(context,context.getString(R.string.delete_song_cloud));
                                        context.sendBroadcast(new Intent("UPDATE_MY_CLOUD"));
                                    }
                                });
                                builder.show();
                                break;


                        }
                        return true;
                    }
                });

                switch (type) {
                    case Constant.SONG_TYPE:
                        popupMenu.inflate(R.menu.menu_song);
                        popupMenu.show();
                        break;
                    case Constant.ALBUM_TYPE:
                        popupMenu.inflate(R.menu.menu_song);
                        popupMenu.show();
                        break;
                    case Constant.PLAYLIST_TYPE:
                        popupMenu.inflate(R.menu.menu_playlist);
                        popupMenu.show();
                        break;
                    case Constant.CLOUD_SEARCH_TYPE:
                        popupMenu.inflate(R.menu.menu_search_cloud);
                        popupMenu.show();
                        break;
                    case Constant.MY_CLOUD_TYPE:
                        popupMenu.inflate(R.menu.menu_my_cloud);
                        popupMenu.show();
                        break;


                }
            }
        });
        return convertView;
    }

    /**
     * Deletes the member rows whose AUDIO_ID equals songid from the playlist set by setPlaylistId
     * on external storage. The id is joined into the selection text as a number; with playlistId 7
     * and songid 42 the URI names playlist 7 and the selection reads audio_id = 42.
     */
    private void deleteSongInPlaylist(int songid) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                getPlaylistId());
        ContentResolver resolver = context.getContentResolver();

        resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = "
                + songid, null);
    }

    /**
     * Cached child views of one row, stored as the row's tag and reused when the row is recycled.
     */
    private class SongViewHolder {
        TextView tvname;
        TextView tvartistname;
        RelativeLayout layout_root;
        ImageView image_song;
        ImageButton btmenu;
    }
}
