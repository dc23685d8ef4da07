/*
 * Shows paged video search results. onViewCreated wires the list and sends the first request, and
 * each later page is asked for when the list calls onLoadMode. getSearch sends the current page
 * token. The success listener stores the next token and appends each result to the list the
 * adapter shows, notifying the adapter once per page. The empty layout is shown whenever a
 * response or error leaves the list with nothing in it; it is never hidden again here.
 */
package com.sm.xmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchFragment extends Fragment implements StaggeredLoadModeView.OnLoadMode{

    private StaggeredLoadModeView listVideo;
    private ArrayList<Video> list = new ArrayList<>();
    private VideoAdapter adapter;
    private NetworkOperator networkOperator;
    private ProgressBar loading;
    /**
     * Page token sent with each search. Each response that carries "nextPageToken" replaces it, so
     * the next onLoadMode continues from that page.
     */
    private String nextToken = "";
    private RelativeLayout layout_emply;

    public VideoSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkOperator = NetworkOperator.getInstance().init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_search, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listVideo = (StaggeredLoadModeView) view.findViewById(R.id.listVideo);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);

        adapter = new VideoAdapter(getActivity(),list);
        listVideo.setAdapter(adapter);
        listVideo.setOnLoadMode(this);
        listVideo.onLoadMoreComplete();

        // The first page is requested as soon as the view is set up; no separate init call is
        // needed.
        getSearch();
    }

    private void getSearch() {
        networkOperator.getSearchVideo(nextToken,getSuccess(),getError());
    }

    private Response.Listener<JSONObject> getSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Video",response.toString());
                loading.setVisibility(View.GONE);
                // The last page has no "nextPageToken": its items are still added, but the
                // load-more state stays busy, so no further page is asked for.
                if (response.has("items")){
                    try {
                        if (response.has("nextPageToken")) {
                            nextToken = response.getString("nextPageToken");
                            listVideo.onLoadMoreComplete();
                        }

                        JSONArray items = response.getJSONArray("items");
                        if (items.length() > 0){
                            for (int i = 0; i < items.length(); i++){
                                JSONObject data = items.getJSONObject(i);
                                // Search results nest the id in an object, and the video id is
                                // read from its "videoId" field.
                                JSONObject id = data.getJSONObject("id");
                                Video video = new Video();
                                video.setId(id.getString("videoId"));
                                JSONObject snippet = data.getJSONObject("snippet");
                                video.setTitle(snippet.getString("title"));
                                video.setDescription(snippet.getString("description"));
                                video.setChannelTitle(snippet.getString("channelTitle"));
                                video.setThumbnails(snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
                                list.add(video);
                            }
                            // One notify per page, after every item on it has been added.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every response, including ones without "items", so an empty first page
                // shows the empty layout.
                if (list.size() == 0) {
                    layout_emply.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private Response.ErrorListener getError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loading.setVisibility(View.GONE);
                // Results already shown stay visible when a request fails; the empty layout is
                // shown only when nothing was loaded.
                if (list.size() == 0) {
                    layout_emply.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void onLoadMode() {
        // Called by the list when it wants more, and appends the next page using the stored token.
        getSearch();
    }
}
