/*
 * Keeps a list of the device's playlists, with song counts, in step with changes. The receiver is
 * registered in onCreate and removed in onDestroy, so it lives longer than the view. Each
 * UPDATE_PLAYLIST starts another GetPlaylists, whose result replaces the list contents. The static
 * getPlaylists is also used by PlaylistDialogFragment: it runs one query for the playlists by
 * name, then one count query per playlist.
 */
package com.sm.xmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import com.sm.xmusic.adapter.PlaylistAdapter;
import com.sm.xmusic.common.Constant;
import com.sm.xmusic.model.Playlist;

import java.util.ArrayList;

/**
 * Lists the device's playlists with their song counts, and reloads them whenever an
 * UPDATE_PLAYLIST broadcast arrives.
 */
public class PlaylistFragment extends Fragment {
    private ListView listPlaylist;
    private ProgressBar loading;
    private RelativeLayout layout_emply;
    private PlaylistAdapter adapter;
    /**
     * The one list the adapter shows; every load clears and refills it.
     */
    private ArrayList<Playlist> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the host activity, not on the fragment, and removed from the same activity
        // in onDestroy.
        getActivity().registerReceiver(update_list, new IntentFilter(Constant.UPDATE_PLAYLIST));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listPlaylist = (ListView) view.findViewById(R.id.listSong);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);

        // FRAGMENT mode, where the dialog uses DIALOG mode.
        adapter = new PlaylistAdapter(getActivity(), PlaylistAdapter.FRAGMENT, list);
        listPlaylist.setAdapter(adapter);

        new GetPlaylists().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(update_list);
    }

    private BroadcastReceiver update_list = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast reloads every playlist from MediaStore.
            new GetPlaylists().execute();
        }
    };

    /**
     * Reads the device's playlists by name, each with the number of its members.
     */
    public static ArrayList<Playlist> getPlaylists(Context context) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // Order matters: index 0 is the id and index 1 the name, read by position below.
        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Playlists.NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // A second query per playlist asks its members URI for count(*), so 5 playlists
                // cost 6 queries in all.
                Cursor count = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                        new String[]{"count(*)"}, null, null, null);
                // count(*) yields one row, with the number in its first column.
                count.moveToFirst();
                // The id is kept as a string: id 12 becomes "12".
                playlists.add(new Playlist(id + "", cursor.getString(1), count.getInt(0)));
                // Closed inside the loop, so only one count cursor is open at a time.
                count.close();
            }
            cursor.close();
        }
        // Empty when the query returns null or no rows.
        return playlists;
    }

    private class GetPlaylists extends AsyncTask<Void, Void, ArrayList<Playlist>> {
        /**
         * Captured on the main thread when the task is built.
         */
        private Context context = getActivity();

        @Override
        protected ArrayList<Playlist> doInBackground(Void... params) {
            return getPlaylists(context);
        }

        @Override
        protected void onPostExecute(ArrayList<Playlist> playlists) {
            super.onPostExecute(playlists);
            loading.setVisibility(View.GONE);
            // A reload replaces the earlier rows instead of adding to them.
            list.clear();
            list.addAll(playlists);
            adapter.notifyDataSetChanged();
            layout_emply.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
