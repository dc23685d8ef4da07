/*
 * Fills a staggered grid with the device's album rows from MediaStore, each carrying its artist
 * name, by the same path as AlbumFragment but with the fragment_artist layout. onViewCreated hands
 * list to an AlbumAdapter and starts GetAlbums. The query runs off the UI thread into found.
 * onPostExecute, on the UI thread, hides the spinner, swaps found into list and notifies the
 * adapter.
 */
package com.sm.xmusic.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.sm.xmusic.R;
import com.sm.xmusic.adapter.AlbumAdapter;
import com.sm.xmusic.model.Songs;

import java.util.ArrayList;

public class ArtistFragment extends Fragment {

    private StaggeredGridView listSongs;
    private ProgressBar loading;
    private RelativeLayout layout_emply;

    /**
     * Refilled from the task's rows and shown on the UI thread in onPostExecute; the adapter
     * holds this same list.
     */
    private ArrayList<Songs> list = new ArrayList<>();

    private AlbumAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artist,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listSongs = (StaggeredGridView) view.findViewById(R.id.listSong);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);

        adapter = new AlbumAdapter(getActivity(),list);
        // Adapter and fragment share one list object, which is why onPostExecute edits it in place
        // and only calls notifyDataSetChanged.
        listSongs.setAdapter(adapter);

        // The task's rows replace the list's in onPostExecute, so a view created again shows each
        // row once.
        new GetAlbums().execute();
    }


    /**
     * An inner class, so its UI-thread callback can update the fragment's views and list without
     * having them passed in.
     */
    private class GetAlbums extends AsyncTask<Void,Void,Void>
    {
        /**
         * Captured on the UI thread when onViewCreated builds the task; doInBackground uses it to
         * reach the content resolver.
         */
        private Context context = getActivity();
        /**
         * Written only by the background query and read in onPostExecute, which AsyncTask runs
         * after doInBackground finishes.
         */
        private ArrayList<Songs> found = new ArrayList<>();

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            loading.setVisibility(View.GONE);
            list.clear();
            list.addAll(found);
            adapter.notifyDataSetChanged();

            // An empty result shows the empty layout over the empty grid.
            if(list.size()==0)
                layout_emply.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getAlbum();
            return null;
        }

        private void getAlbum()
        {
            String[] projection = new String[]{"*"};
            // Queries the album table, not a per-artist table, so one artist with three albums
            // yields three rows.
            Uri allsongsuri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            String[] album_projection = { // 定义返回的列名
                    MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS
            };
            // A null selection returns all albums, unfiltered.
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC"; // 排序字段
            // Runs on the AsyncTask's worker thread, so a slow provider does not block the UI.
            Cursor cursor = context.getContentResolver().query(allsongsuri, album_projection, selection, selectionArgs,
                    sortOrder);
            // A null cursor or a cursor with no rows leaves found empty.
            if (cursor != null) {
                // moveToFirst is false for an empty cursor, which skips the loop; otherwise the
                // do-while reads the first row and then each next one.
                if (cursor.moveToFirst()) {
                    do {
                        // 歌曲专辑的名称
                        String album_name = cursor.getString(cursor.getColumnIndex("album"));

                        // 歌曲专辑的ID
                        int album_id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // 歌手名称
                        String artist_name = cursor.getString(cursor.getColumnIndex("artist"));
                        // 专辑封面文件的绝对路径
                        String albumart = cursor.getString(cursor.getColumnIndex("album_art"));

                        // Only the album fields are filled; the song's own id, title and path are
                        // left unset.
                        Songs songs = new Songs();
                        songs.setAlbum_name(album_name);
                        // The int id is concatenated with an empty string, e.g. 7 becomes "7".
                        songs.setAlbum_id(album_id+"");
                        songs.setArtist_name(artist_name);
                        // This is null when the provider has no cover path for the album.
                        songs.setAlbum_art(albumart);

                        found.add(songs);

                    } while (cursor.moveToNext());
                }
                // Closed only when non-null, and after the last row is read.
                cursor.close();
            }
        }

        /**
         * Returns the file's embedded picture decoded as a Bitmap, or a bundled drawable when
         * getEmbeddedPicture returns null.
         */
        public Bitmap getImageCover(Context context, String path) {
            Bitmap art;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            BitmapFactory.Options bfo = new BitmapFactory.Options();

            mmr.setDataSource(path);
            byte[] rawArt = mmr.getEmbeddedPicture();
            if (null != rawArt) {
                art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo);
            } else {
                art = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_song);
            }
            return art;
        }

    }
}
