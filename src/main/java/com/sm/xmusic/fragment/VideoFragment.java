/*
 * Loads featured videos through two chained requests. init starts the first load, and getVideoID
 * asks for the ids in the "featured_videos" list. Its success listener joins those ids and calls
 * getDetailVideo, whose listener builds a Video for each returned item in the list the adapter
 * displays. Failures hide the progress bar, stop the refresh spinner and show the empty layout.
 * The exception is a parse error in the details, which shows the empty layout only if nothing was
 * parsed. Pull-to-refresh clears the list and restarts the chain. onViewCreated must run before
 * init, because every listener touches the views it looks up.
 */
package com.sm.xmusic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.sm.xmusic.adapter.VideoAdapter;
import com.sm.xmusic.model.Video;
import com.sm.xmusic.network.NetworkOperator;
import com.sm.xmusic.view.StaggeredLoadModeView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment implements StaggeredLoadModeView.OnLoadMode,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared with the adapter as the same instance, so changes show after notifyDataSetChanged.
     */
    private ArrayList<Video> list = new ArrayList<>();
    private StaggeredLoadModeView listVideo;
    private VideoAdapter adapter;
    private ProgressBar loading;
    private RelativeLayout layout_emply;
    private NetworkOperator networkOperator;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by the first init call and never reset in this class, so only the first init sends a
     * request; onRefresh calls getVideoID directly.
     */
    private boolean isLoad = false;
    private ArrayList<String> listId = new ArrayList<>();

    public VideoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it is ready before init or onRefresh sends anything.
        networkOperator = NetworkOperator.getInstance().init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_video, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listVideo = (StaggeredLoadModeView) view.findViewById(R.id.listVideo);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);

        adapter = new VideoAdapter(getActivity(), list);
        listVideo.setOnLoadMode(this);
        listVideo.setAdapter(adapter);
        listVideo.onLoadMoreComplete();
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_color));
        refreshLayout.setOnRefreshListener(this);
        listVideo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top offset of the first visible row, or 0 when nothing is laid out, so an empty
                // list can still be refreshed.
                int topRowVerticalPosition = (listVideo == null || listVideo.getChildCount() == 0) ? 0 : listVideo.getChildAt(0).getTop();
                // Enables the pull only when the first item is showing and not scrolled above the
                // top. A top of -40 on item 0 disables it, so a downward swipe scrolls the list
                // back instead.
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
    }

    public void init() {
        if (!isLoad) {
            isLoad = true;
            getVideoID();
        }
    }

    private void getVideoID() {
        networkOperator.getTopIds("featured_videos",0,20,getIdsVideoSuccess(),getIdsVideoError());
    }

    private Response.Listener<JSONObject> getIdsVideoSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("VIdeo id:",response.toString());
                try {
                    // Only status 1 continues to the detail request; any other value, or a missing
                    // key that throws, shows the empty state.
                    int status = response.getInt("status");
                    if (status == 1) {
                        JSONArray data = response.getJSONArray("data");
                        String si[] = new String[data.length()];
                        for (int i=0;i<data.length();i++){
                            si[i] = data.getJSONObject(i).getString("id");
                        }
                        // Joins the ids as a bracketed, comma-space list, so ids a and b give "[a,
                        // b]". An empty data array still sends "[]" to the detail request.
                        String ids = Arrays.toString(si);
                        getDetailVideo(ids);
                    }else {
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

    private Response.ErrorListener getIdsVideoError() {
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

    private void getDetailVideo(String ids) {
        networkOperator.getVideoDetatil(ids,getDetailVideoSuccess(),getDetailVideoError());
    }

    private Response.Listener<JSONObject> getDetailVideoSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("VIDEO Hot",response.toString());
                // Both indicators are cleared first, so they stop whatever the parsing does. A
                // response without "items" changes nothing else, and the empty layout keeps its
                // previous state.
                loading.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (response.has("items")){
                    try {
                        JSONArray items = response.getJSONArray("items");
                        // An empty items array leaves the list unchanged and shows the empty
                        // layout.
                        if (items.length() > 0){
                            // One try covers the whole loop, so a malformed item ends parsing.
                            // Items added before it stay in the list and are shown.
                            for (int i = 0; i < items.length(); i++){
                                JSONObject data = items.getJSONObject(i);
                                // In these detail items the id is a plain string field on each
                                // item.
                                String id = data.getString("id");
                                Video video = new Video();
                                video.setId(id);
                                JSONObject snippet = data.getJSONObject("snippet");
                                video.setTitle(snippet.getString("title"));
                                video.setDescription(snippet.getString("description"));
                                video.setChannelTitle(snippet.getString("channelTitle"));
                                // Reads the medium thumbnail URL; a missing thumbnails or medium
                                // object throws and ends the loop at this item.
                                video.setThumbnails(snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
                                list.add(video);
                            }
                            if (list.size() > 0){
                                layout_emply.setVisibility(View.GONE);
                            }else{
                                layout_emply.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            layout_emply.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After a parse error the adapter is still notified, so items added before
                        // the bad one appear. The empty layout is shown only when the list is
                        // still empty.
                        adapter.notifyDataSetChanged();
                        layout_emply.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                    }

                }
            }
        };
    }

    private Response.ErrorListener getDetailVideoError() {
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
        // The user's pull already shows the refresh spinner. The progress bar is not shown again,
        // and clearing the list before the request stops the new videos being appended to the old
        // ones.
        listId.clear();
        list.clear();
        adapter.notifyDataSetChanged();
        getVideoID();
    }
}
