/*
 * Loads the device's music into a list, and provides the static getSongs that AlbumActivity and
 * PlaylistActivity use for their own queries. getSongs turns each row of an audio query into a
 * Songs, stores numeric ids as strings, and decodes each file's cover through MediaUtil. GetSongs
 * runs it off the main thread, then swaps the result into the list the adapter shows.
 */
package com.sm.xmusic.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sm.xmusic.R;
import com.sm.xmusic.adapter.SongAdapter;
import com.sm.xmusic.common.Constant;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.util.MediaUtil;

import java.util.ArrayList;

/**
 * Lists every song of the device (MediaStore audio flagged as music), loaded off the main thread.
 */
public class SongsFragment extends Fragment {
    private ListView listSongs;
    private ProgressBar loading;
    private RelativeLayout layout_emply;
    private SongAdapter adapter;
    /**
     * Shared with the adapter and changed only in onPostExecute.
     */
    private ArrayList<Songs> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listSongs = (ListView) view.findViewById(R.id.listSong);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);

        adapter = new SongAdapter(getActivity(), Constant.SONG_TYPE, list);
        listSongs.setAdapter(adapter);

        // Started once the adapter is bound, so onPostExecute can fill it directly.
        new GetSongs().execute();
    }

    /**
     * Reads the songs of a MediaStore query, each with its cover. idColumn names the column that
     * holds the song's id (a playlist member's is AUDIO_ID).
     */
    public static ArrayList<Songs> getSongs(Context context, Uri uri, String idColumn, String selection,
                                            String[] selectionArgs, String sortOrder) {
        ArrayList<Songs> songs = new ArrayList<>();
        // The "*" projection returns every column, so any audio URI whose rows carry these columns
        // works, including playlist members. Each column is then found by name.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"*"}, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // File path, used both for the song and to read its cover.
                String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Ids become strings, so 42 becomes "42". The shown name is DISPLAY_NAME, the file
                // name, not the TITLE that callers sort by.
                Songs song = new Songs(cursor.getLong(cursor.getColumnIndex(idColumn)) + "",
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)), fullpath,
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)) + "",
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)) + "");
                // Runs once per row on the calling thread; every caller shown runs getSongs inside
                // doInBackground.
                song.setImageSong(MediaUtil.getImageCover(context, fullpath));
                songs.add(song);
            }
            cursor.close();
        }
        // Empty when the query returns null or no rows.
        return songs;
    }

    private class GetSongs extends AsyncTask<Void, Void, ArrayList<Songs>> {
        /**
         * Captured on the main thread when the task is built.
         */
        private Context context = getActivity();

        @Override
        protected ArrayList<Songs> doInBackground(Void... params) {
            // IS_MUSIC != 0 leaves out audio not flagged as music, such as ringtones; rows are
            // sorted by title.
            return getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        }

        @Override
        protected void onPostExecute(ArrayList<Songs> songs) {
            super.onPostExecute(songs);
            loading.setVisibility(View.GONE);
            // Replaced on the main thread, so a view created again does not add the rows twice.
            list.clear();
            list.addAll(songs);
            adapter.notifyDataSetChanged();
            layout_emply.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
