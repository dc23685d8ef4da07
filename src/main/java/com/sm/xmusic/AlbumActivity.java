/*
 * Shows one album's header from the launching intent's extras, then fills a song list with that
 * album's tracks. onCreate reads the album id, cover path, name and artist, and binds an empty
 * list to a SongAdapter before starting GetSongs. GetSongs runs SongsFragment.getSongs on a
 * background thread. Back on the main thread it appends the rows to that same list and switches
 * between the loading and empty views.
 */
package com.sm.xmusic;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.xmusic.adapter.SongAdapter;
import com.sm.xmusic.common.Constant;
import com.sm.xmusic.fragment.SongsFragment;
import com.sm.xmusic.model.Songs;

import java.util.ArrayList;

/**
 * One album, opened from AlbumAdapter: its cover (the shared element "album"), name, artist and
 * songs.
 */
public class AlbumActivity extends AppCompatActivity {
    private ListView listSongs;
    private ProgressBar loading;
    private RelativeLayout layout_emply;
    private SongAdapter adapter;
    /**
     * The one list the adapter shows; GetSongs appends to it on the main thread and never replaces
     * it.
     */
    private ArrayList<Songs> list = new ArrayList<>();
    /**
     * Album id from the intent, bound as the single query argument in GetSongs.
     */
    private String albumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        ImageView image_album = (ImageView) findViewById(R.id.image_album);
        TextView tvname = (TextView) findViewById(R.id.tvname);
        TextView tvArtist = (TextView) findViewById(R.id.tvArtist);
        listSongs = (ListView) findViewById(R.id.listSong);
        loading = (ProgressBar) findViewById(R.id.loading);
        layout_emply = (RelativeLayout) findViewById(R.id.layout_emply);

        Intent intent = getIntent();
        albumId = intent.getStringExtra(Constant.ID);
        String cover = intent.getStringExtra(Constant.COVER);
        // Matches the name the launching screen used for the cover, so the enter transition can
        // pair the two images.
        ViewCompat.setTransitionName(image_album, "album");
        // The cover is a bare path, shown as AlbumAdapter shows it.
        if (cover != null) {
            image_album.setImageURI(new Uri.Builder().encodedPath(cover).build());
        } else {
            // No cover path came with the intent, so the bundled placeholder is shown.
            image_album.setImageResource(R.drawable.image_song);
        }
        tvname.setText(intent.getStringExtra(Constant.NAME));
        tvArtist.setText(intent.getStringExtra(Constant.ARTIST));

        adapter = new SongAdapter(this, Constant.ALBUM_TYPE, list);
        listSongs.setAdapter(adapter);

        // Started only after the adapter is attached, so onPostExecute finds both the adapter and
        // the list ready.
        new GetSongs().execute();
    }

    private class GetSongs extends AsyncTask<Void, Void, ArrayList<Songs>> {
        @Override
        protected ArrayList<Songs> doInBackground(Void... params) {
            // Keeps only tracks whose ALBUM_ID equals albumId, passed as a bound argument. _ID is
            // the song's own id in these rows, and the rows are sorted by title.
            return SongsFragment.getSongs(AlbumActivity.this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID + " = ?", new String[]{albumId},
                    MediaStore.Audio.Media.TITLE + " ASC");
        }

        @Override
        protected void onPostExecute(ArrayList<Songs> songs) {
            super.onPostExecute(songs);
            loading.setVisibility(View.GONE);
            // addAll appends, and onCreate starts a single task, so each track appears once.
            list.addAll(songs);
            adapter.notifyDataSetChanged();
            // The empty view shows only when the query found nothing: 0 rows gives VISIBLE, 3 rows
            // gives GONE.
            layout_emply.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
