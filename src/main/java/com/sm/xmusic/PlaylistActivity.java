/*
 * Shows the songs of the playlist whose id arrives in the PLAYLIST_ID extra, in the playlist's own
 * order. It reuses the plain list layout and hands playlistId to SongAdapter for the row actions.
 * The rows load off the main thread through SongsFragment.getSongs and are appended on the main
 * thread.
 */
package com.sm.xmusic;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sm.xmusic.adapter.SongAdapter;
import com.sm.xmusic.common.Constant;
import com.sm.xmusic.fragment.SongsFragment;
import com.sm.xmusic.model.Songs;

import java.util.ArrayList;

/**
 * The songs of one playlist, opened from PlaylistAdapter; their menu removes a song from it.
 */
public class PlaylistActivity extends AppCompatActivity {
    private ListView listSongs;
    private ProgressBar loading;
    private RelativeLayout layout_emply;
    private SongAdapter adapter;
    private ArrayList<Songs> list = new ArrayList<>();
    /**
     * 0 when the extra is absent, the default passed to getLongExtra.
     */
    private long playlistId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_local_search);
        listSongs = (ListView) findViewById(R.id.listSong);
        loading = (ProgressBar) findViewById(R.id.loading);
        layout_emply = (RelativeLayout) findViewById(R.id.layout_emply);

        playlistId = getIntent().getLongExtra(Constant.PLAYLIST_ID, 0);
        adapter = new SongAdapter(this, Constant.PLAYLIST_TYPE, list);
        // Set before the list is bound, so every row is built with the id already known.
        adapter.setPlaylistId(playlistId);
        listSongs.setAdapter(adapter);

        new GetSongs().execute();
    }

    private class GetSongs extends AsyncTask<Void, Void, ArrayList<Songs>> {
        @Override
        protected ArrayList<Songs> doInBackground(Void... params) {
            // A member row's own _id is not the song's: the song's id is its AUDIO_ID.
            return SongsFragment.getSongs(PlaylistActivity.this,
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
        }

        @Override
        protected void onPostExecute(ArrayList<Songs> songs) {
            super.onPostExecute(songs);
            loading.setVisibility(View.GONE);
            list.addAll(songs);
            adapter.notifyDataSetChanged();
            // Shown for a playlist with no members.
            layout_emply.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
