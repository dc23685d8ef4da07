/*
 * Shows trending cloud songs fetched through two chained requests. init starts the first load, and
 * getTrendId asks for the trending entries. Its success listener joins their ids and passes them
 * to getDetail, whose listener turns each returned track into a Songs entry in the list the
 * adapter displays. Every failure hides the progress bar, stops the refresh spinner and shows the
 * empty layout. Pull-to-refresh clears the list and reruns the same chain. onViewCreated must run
 * before init or any listener, since every listener uses the views it looks up.
 */
package com.sm.xmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class SoundTrendingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,StaggeredLoadModeView.OnLoadMode {

    /**
     * The adapter is built on this same list instance, so adding or clearing here and then calling
     * notifyDataSetChanged is what changes the screen.
     */
    private ArrayList<Songs> list = new ArrayList<>();
    private ProgressBar loading;
    private StaggeredLoadModeView listSongs;
    private SongAdapter adapter;
    private NetworkOperator networkOperator;
    private RelativeLayout layout_emply;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by the first init call and never reset in this class, so later init calls do nothing;
     * onRefresh calls getTrendId directly and bypasses it.
     */
    private boolean isLoad = false;

    public SoundTrendingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate so the helper exists before init or onRefresh can send a request.
        networkOperator = NetworkOperator.getInstance().init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sound_trending, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listSongs = (StaggeredLoadModeView) view.findViewById(R.id.listSong);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);

        adapter = new SongAdapter(getActivity(), Constant.CLOUD_SEARCH_TYPE, list);
        listSongs.setAdapter(adapter);
        listSongs.setOnLoadMode(this);
        listSongs.onLoadMoreComplete();
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_color));
        refreshLayout.setOnRefreshListener(this);
        listSongs.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top offset of the first visible row, taken as 0 when no child is laid out, so an
                // empty list still allows a refresh.
                int topRowVerticalPosition = (listSongs == null || listSongs.getChildCount() == 0) ? 0 : listSongs.getChildAt(0).getTop();
                // Refresh is allowed only at the very top: the first item is visible and its top
                // is not above the list. For example, firstVisibleItem 0 with a top of -40 means
                // the row is partly scrolled off, so the swipe scrolls the list instead of
                // refreshing.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Public entry point called from outside the fragment to start the first load.
     */
    public void init() {
        if (!isLoad) {
            isLoad = true;
            getTrendId();
        }
    }

    private void getTrendId() {
        networkOperator.getTrending(getIdTrendSuccess(), getIdError());
    }

    private Response.Listener<JSONObject> getIdTrendSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Trend",response.toString());
                try {
                    // Only status 1 counts as success; any other value, or a missing key that
                    // throws, ends in the empty state.
                    int status = response.getInt("status");
                    if (status == 1) {
                        JSONArray data = response.getJSONArray("data");
                        String si[] = new String[data.length()];
                        for (int i=0;i<data.length();i++){
                            si[i] = data.getJSONObject(i).getString("id");
                        }
                        // Arrays.toString wraps the ids in brackets with comma-space separators,
                        // so ids 11 and 22 become "[11, 22]". That string is what the detail
                        // request receives. An empty data array still sends "[]".
                        String ids = Arrays.toString(si);
                        getDetail(ids);
                    }else{
                        loading.setVisibility(View.GONE);
                        layout_emply.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                    layout_emply.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }
        };
    }

    private Response.ErrorListener getIdError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
                layout_emply.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        };
    }

    private void getDetail(String ids) {
        networkOperator.getFeatureDetatil(ids,getDetailSuccess(),getDetailError());
    }

    private Response.Listener<JSONArray> getDetailSuccess() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("Detail",response.toString());
                // The spinner and progress bar are cleared before parsing, so they stop whether or
                // not any track parses.
                refreshLayout.setRefreshing(false);
                loading.setVisibility(View.GONE);
                listSongs.onLoadMoreComplete();
                // An empty array only shows the empty layout and leaves the list as it was.
                if (response.length() == 0){
                    layout_emply.setVisibility(View.VISIBLE);
                }else{
                    // Hides an empty layout left by an earlier failure.
                    layout_emply.setVisibility(View.GONE);
                    for (int i = 0;i<response.length();i++){
                        // The try sits inside the loop, so a malformed track is skipped and the
                        // remaining tracks are still added.
                        try {
                            JSONObject object = response.getJSONObject(i);
                            Songs songs = new Songs();

                            songs.setSong_id(object.getString("id"));
                            songs.setSong_name(object.getString("title"));
                            // Compared with JSONObject.NULL so that a JSON null artwork is stored
                            // as Java null rather than read as text.
                            String art = object.get("artwork_url") == JSONObject.NULL ? null : object.getString("artwork_url");
                            if (art!=null){
                                // Swaps the size suffix in the artwork URL, so ".../a-large.jpg"
                                // becomes ".../a-t500x500.jpg". URLs without that text are left
                                // unchanged.
                                art = art.replace("large.jpg","t500x500.jpg");
                            }
                            songs.setAlbum_art(art);

                            // The playback path is the stream URL with a client_id query parameter
                            // appended.
                            String path = object.getString("stream_url")
                                    + "?client_id=YOUR_CLIENT_ID";
                            songs.setFullpath(path);
                            songs.setIsCloud(true);
                            songs.setArtist_name(object.getJSONObject("user").getString("username"));
                            list.add(songs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Notified once after the loop, covering every track added in it.
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    private Response.ErrorListener getDetailError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loading.setVisibility(View.GONE);
                layout_emply.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        };
    }

    @Override
    public void onLoadMode() {
    }

    @Override
    public void onRefresh() {
        // The list is cleared and the adapter notified before the new chain starts. This removes
        // the old rows at once, and without it the detail listener would append the new tracks
        // after them.
        refreshLayout.setRefreshing(true);
        list.clear();
        adapter.notifyDataSetChanged();
        getTrendId();
    }
}
