/*
 * Shows the songs stored in the local cloud database and reloads them when the view is created and
 * whenever a broadcast with action "UPDATE_MY_CLOUD" arrives. Each reload runs an AsyncTask that
 * reads the rows into its own list in the background, then replaces the adapter's list on the main
 * thread and shows or hides the empty layout. The receiver is registered on the activity in
 * onViewCreated and unregistered in onDestroy.
 */
package com.sm.xmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.sm.xmusic.database.MyCloudDatabase;
import com.sm.xmusic.model.Songs;

import java.util.ArrayList;

public class MyCloudFragment extends Fragment {
    private ListView listSongs;
    private ProgressBar loading;
    private RelativeLayout layout_emply;
    private SongAdapter adapter;
    private ArrayList<Songs> list;
    private MyCloudDatabase myCloudDatabase;
    private boolean isLoad;

    public MyCloudFragment() {
        this.list = new ArrayList<>();
        this.isLoad = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCloudDatabase = new MyCloudDatabase(getContext());
        // Both handles are asked for once here, before any GetSongs task queries the database.
        myCloudDatabase.getReadableDatabase();
        myCloudDatabase.getWritableDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_cloud, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listSongs = (ListView) view.findViewById(R.id.listSong);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);

        adapter = new SongAdapter(getActivity(), Constant.MY_CLOUD_TYPE, list);
        listSongs.setAdapter(adapter);

        new GetSongs().execute();
        // Register for update mycloud fragment
        getActivity().registerReceiver(update_list, new IntentFilter("UPDATE_MY_CLOUD"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onViewCreated; getActivity() must still return the activity
        // at this point.
        getActivity().unregisterReceiver(update_list);
    }

    private BroadcastReceiver update_list = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a new task; since each task replaces the list wholesale, the
            // task that finishes last decides what is shown.
            new GetSongs().execute();
        }
    };

    public void init() {
        if (!isLoad) {

            isLoad = true;
        }
    }

    private class GetSongs extends AsyncTask<Void, Void, Void> {
        /**
         * Passed to getListCloud and replaced by the list it returns.
         */
        private ArrayList<Songs> found = new ArrayList<>();
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loading.setVisibility(View.GONE);
            list.clear();
            list.addAll(found);
            adapter.notifyDataSetChanged();
            // The empty layout is hidden again when rows exist, so a reload after an empty result
            // shows the list.
            layout_emply.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {
            found = myCloudDatabase.getListCloud(found);
            Log.e("Lise_size", found.size() + "");
            return null;
        }
    }
}
