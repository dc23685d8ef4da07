/*
 * Loads featured songs from a remote service in two chained requests and shows them in a staggered
 * grid. init asks NetworkOperator for up to 20 chart ids. getIdsSuccess packs those ids into one
 * string and requests their details, and getDetailSuccess turns each returned object into a cloud
 * Songs in the adapter's list. isWait and isLoad let init be called before or after the views
 * exist while the load still starts only once. A failed request, or an id response without status
 * 1, hides the spinner and shows the empty view.
 */
package com.sm.xmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sm.xmusic.R;
import com.sm.xmusic.adapter.SongAdapter;
import com.sm.xmusic.common.Constant;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.network.NetworkOperator;
import com.sm.xmusic.view.StaggeredLoadModeView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the featured songs in two steps: the ids of the "top_worldwide" chart, then one detail
 * request for all of them. Nothing loads until init() is called.
 */
public class SoundFeatureFragment extends Fragment {

    private ArrayList<Songs> list = new ArrayList<>();
    private ProgressBar loading;
    private StaggeredLoadModeView listSongs;
    private SongAdapter adapter;
    /**
     * Shared instance from getInstance, set up with this fragment's context in onCreate.
     */
    private NetworkOperator networkOperator;
    private RelativeLayout layout_emply;
    /**
     * true once the chart request is sent; later init calls then do nothing.
     */
    private boolean isLoad = false;
    /**
     * true when init came before the views existed; onViewCreated then calls init again.
     */
    private boolean isWait = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkOperator = NetworkOperator.getInstance().init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sound_trending, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listSongs = (StaggeredLoadModeView) view.findViewById(R.id.listSong);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);
        // The shared layout has a pull-to-refresh; this page has none.
        view.findViewById(R.id.refreshLayout).setEnabled(false);

        adapter = new SongAdapter(getActivity(), Constant.CLOUD_SEARCH_TYPE, list);
        listSongs.setAdapter(adapter);
        listSongs.onLoadMoreComplete();
        // Replays an early init; listSongs is now set, so this time the request is sent.
        if (isWait) {
            init();
        }
    }

    /**
     * Loads at most once. Called before the views exist, it only marks the load, which then
     * starts in onViewCreated.
     */
    public void init() {
        // listSongs is assigned only in onViewCreated, so null means the views do not exist yet.
        if (listSongs == null) {
            isWait = true;
        } else if (!isLoad) {
            isLoad = true;
            // Each request gets freshly built listeners; both steps share the same error handling.
            networkOperator.getTopIds("top_worldwide", 0, 20, getIdsSuccess(), getError());
        }
    }

    private Response.Listener<JSONObject> getIdsSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only status 1 counts; any other status, or a missing key, falls through to
                    // the empty view below.
                    if (response.getInt("status") == 1) {
                        JSONArray data = response.getJSONArray("data");
                        // One id per entry, kept in chart order.
                        String si[] = new String[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            si[i] = data.getJSONObject(i).getString("id");
                        }
                        // Sent as one string such as "[1, 2]".
                        networkOperator.getFeatureDetatil(Arrays.toString(si), getDetailSuccess(), getError());
                        // Skips the empty-state lines below.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a status other than 1 or on a parse error.
                loading.setVisibility(View.GONE);
                layout_emply.setVisibility(View.VISIBLE);
            }
        };
    }

    private Response.Listener<JSONArray> getDetailSuccess() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Hidden before parsing, so it goes away even if every entry fails.
                loading.setVisibility(View.GONE);
                for (int i = 0; i < response.length(); i++) {
                    // A malformed entry is skipped; the others are still added.
                    try {
                        JSONObject object = response.getJSONObject(i);
                        Songs songs = new Songs();
                        songs.setSong_id(object.getString("id"));
                        songs.setSong_name(object.getString("title"));
                        // A JSON null artwork_url leaves the art null. Otherwise the suffix is
                        // swapped, so ".../abc-large.jpg" becomes ".../abc-t500x500.jpg".
                        songs.setAlbum_art(object.get("artwork_url") == JSONObject.NULL ? null : object.getString("artwork_url").replace("large.jpg", "t500x500.jpg"));
                        songs.setFullpath(object.getString("stream_url") + "?client_id=" + Constant.CLIENT_ID);
                        // Marks the song as remote rather than a local file.
                        songs.setIsCloud(true);
                        // A missing user object throws, and the whole entry is skipped.
                        songs.setArtist_name(object.getJSONObject("user").getString("username"));
                        list.add(songs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Empty only when the array was empty or every entry failed.
                if (list.size() == 0) {
                    layout_emply.setVisibility(View.VISIBLE);
                }
                // Called even with nothing added, so the adapter matches the list.
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * The same handling serves both the id request and the detail request.
     */
    private Response.ErrorListener getError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged; isLoad stays true, so a later init sends nothing again.
                error.printStackTrace();
                loading.setVisibility(View.GONE);
                layout_emply.setVisibility(View.VISIBLE);
            }
        };
    }
}
