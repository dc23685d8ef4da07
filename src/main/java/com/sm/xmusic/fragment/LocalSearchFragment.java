/*
 * Searches the device's music store for songs whose title contains the current search keyword and
 * shows them in a list. The query runs in an AsyncTask so it stays off the main thread; rows are
 * gathered in a list owned by the task and copied into the adapter's list only in onPostExecute,
 * on the main thread. A new search starts each time the view is created, and an empty result shows
 * the empty layout.
 */
package com.sm.xmusic.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class LocalSearchFragment extends Fragment {
    private ListView listSongs;
    private ProgressBar loading;
    private RelativeLayout layout_emply;
    private SongAdapter adapter;
    /**
     * Backing list of the adapter; it is changed only in onPostExecute, so the background thread
     * never touches it.
     */
    private ArrayList<Songs> list;

    public LocalSearchFragment() {
        this.list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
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

        // The keyword is read when the task runs its query, not when the fragment is created.
        new GetSongs().execute();
    }

    private class GetSongs extends AsyncTask<Void, Void, Void> {
        /**
         * Captured when the task object is built on the main thread, so the background query has a
         * context to use.
         */
        private Context context = getActivity();
        /**
         * Filled on the background thread and moved into the shared list only after the work is
         * done.
         */
        private ArrayList<Songs> found = new ArrayList<>();
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loading.setVisibility(View.GONE);
            // Replaced, so a view created again does not list the rows twice.
            list.clear();
            list.addAll(found);
            adapter.notifyDataSetChanged();
            // Shown when the search found no matching music.
            if (list.size() == 0) {
                layout_emply.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            getAllSongsFromSDCARD();
            return null;
        }

        private void getAllSongsFromSDCARD() {
            String[] STAR = {"*"};
            Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // IS_MUSIC != 0 drops audio not flagged as music; the keyword goes in as a bound
            // argument wrapped in %, so it matches anywhere in the title, e.g. "love" matches
            // "Lovely day".
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 and " + MediaStore.Audio.Media.TITLE + " LIKE ?";
            String[] selectionArgs = {"%" + Constant.keyword + "%"};
            Log.e("SELECTION", selection);
            // The "*" projection asks for every column; the null sort order leaves ordering to the
            // provider.
            Cursor cursor = context.getContentResolver().query(allsongsuri, STAR, selection, selectionArgs, null);

            // A null cursor leaves found empty, so the empty layout is shown.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The name shown is DISPLAY_NAME, the file's display name, not the TITLE
                        // column the search matched on.
                        String song_name = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        int song_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String album_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String artist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        int artist_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                        // A cover bitmap is loaded for every row here, on the background thread,
                        // before the song is added.
                        Bitmap art = MediaUtil.getImageCover(context, fullpath);

                        // Numeric ids are turned into strings by concatenating with "", e.g. 42
                        // becomes "42".
                        Songs songs = new Songs(song_id + "", song_name, fullpath, album_name, album_id + "", artist_name, artist_id + "");
                        songs.setImageSong(art);
                        found.add(songs);
                    } while (cursor.moveToNext());
                }

                // Closed after every row is read so the cursor is released before the task
                // returns.
                cursor.close();
                Log.e("LOCAL_SEARCH_SIZE", found.size() + "");
            }


        }
    }


}
