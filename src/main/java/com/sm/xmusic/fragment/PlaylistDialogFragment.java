/*
 * Dialog that lists the playlists so that one song can be added. onViewCreated builds a
 * PlaylistAdapter in DIALOG mode and gives it the song. The adapter performs the add and then
 * calls back here to broadcast and close. The list is read off the main thread with
 * PlaylistFragment.getPlaylists and appended on the main thread.
 */
package com.sm.xmusic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.sm.xmusic.model.Songs;

import java.util.ArrayList;

/**
 * Lists the playlists; a tap adds the given song to the tapped one, closes the dialog and
 * broadcasts UPDATE_PLAYLIST so that the counts follow.
 */
public class PlaylistDialogFragment extends DialogFragment {
    private ListView listPlaylist;
    private ProgressBar loading;
    private RelativeLayout layout_emply;
    private PlaylistAdapter adapter;
    private ArrayList<Playlist> list = new ArrayList<>();
    /**
     * The song to add; null when the framework has re-created the fragment through the empty
     * constructor.
     */
    private Songs songs;

    /** For the framework, which re-creates fragments through the no-argument constructor. */
    public PlaylistDialogFragment() {
    }

    /**
     * The song is kept only in this field, not in the arguments Bundle.
     */
    public PlaylistDialogFragment(Songs songs) {
        this.songs = songs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set on the dialog before its content view is returned.
        getDialog().setTitle(R.string.title_add_playlist);
        return inflater.inflate(R.layout.fragment_local_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listPlaylist = (ListView) view.findViewById(R.id.listSong);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);

        adapter = new PlaylistAdapter(getActivity(), PlaylistAdapter.DIALOG, list);
        // Set before the adapter is bound, so the first tap already has the song.
        adapter.setSongs(songs);
        adapter.setOnAddPlayListComplete(new PlaylistAdapter.OnAddPlayListComplete() {
            @Override
            public void onAddPlayistComplete() {
                // Sent before dismiss, while getActivity still returns the host; PlaylistFragment
                // reloads on this action.
                getActivity().sendBroadcast(new Intent(Constant.UPDATE_PLAYLIST));
                dismiss();
            }
        });
        listPlaylist.setAdapter(adapter);

        new GetPlaylists().execute();
    }

    private class GetPlaylists extends AsyncTask<Void, Void, ArrayList<Playlist>> {
        /**
         * Captured when the task is built on the main thread, so doInBackground does not call
         * getActivity.
         */
        private Context context = getActivity();

        @Override
        protected ArrayList<Playlist> doInBackground(Void... params) {
            return PlaylistFragment.getPlaylists(context);
        }

        @Override
        protected void onPostExecute(ArrayList<Playlist> playlists) {
            super.onPostExecute(playlists);
            loading.setVisibility(View.GONE);
            // Appends to the bound list; each view creation starts one task.
            list.addAll(playlists);
            adapter.notifyDataSetChanged();
            layout_emply.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
