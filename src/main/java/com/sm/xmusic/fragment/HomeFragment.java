/*
 * Builds the home screen as a grid of sections filled by a chain of network requests: recommended
 * songs, then top tracks with an ad row, then featured videos, then a rate prompt. Each step's
 * success and failure callbacks both start the next step, so sections always arrive in that order
 * and one failure never stops the chain. All sections are DelegateView rows added to one list that
 * backs the HomeAdapter, and each add is followed by notifyDataSetChanged. The views and adapter
 * must be bound in onViewCreated before the chain starts, because the callbacks touch them.
 */
package com.sm.xmusic.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.etsy.android.grid.StaggeredGridView;
import com.sm.xmusic.R;
import com.sm.xmusic.adapter.HomeAdapter;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.model.Video;
import com.sm.xmusic.network.NetworkOperator;
import com.sm.xmusic.view.AdsItemView;
import com.sm.xmusic.view.DelegateView;
import com.sm.xmusic.view.HotVideoView;
import com.sm.xmusic.view.RateView;
import com.sm.xmusic.view.RecommendView;
import com.sm.xmusic.view.TrackView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private HomeAdapter adapter;
    private ProgressBar loading;
    private RelativeLayout layout_emply;
    private StaggeredGridView listHome;

    /**
     * Backing rows of the grid, one DelegateView per section; the order of adds during the chain
     * is the order shown on screen.
     */
    private ArrayList<DelegateView> list = new ArrayList<DelegateView>();
    private NetworkOperator networkOperator;

    /**
     * Each of these three lists is handed whole to a single section view, which shows every entry
     * it holds.
     */
    private ArrayList<Songs> listRecommend;
    private ArrayList<Songs> listTrack;
    private ArrayList<Video> listVideo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listRecommend = new ArrayList<>();
        this.listTrack = new ArrayList<>();
        this.listVideo = new ArrayList<>();

        // Initialised in onCreate, so the context passed is that of the activity the fragment has
        // just been attached to.
        this.networkOperator = NetworkOperator.getInstance().init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listHome = (StaggeredGridView) view.findViewById(R.id.listHome);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        layout_emply = (RelativeLayout) view.findViewById(R.id.layout_emply);
        // The fragment keeps its lists when its view is rebuilt; the chain below fills them again.
        list.clear();
        listRecommend.clear();
        listTrack.clear();
        listVideo.clear();
        // Callbacks change this list and then call notifyDataSetChanged on this adapter, instead
        // of building a new adapter.
        adapter = new HomeAdapter(getActivity(), 0, list);
        listHome.setAdapter(adapter);
        // Starts the chain; each later request is sent from a callback of the one before, so at
        // most one home request is in flight at a time.
        getRecommendID();
    }

    private void getRecommendID() {
        // Recommend feature
        networkOperator.getTopIds("recommends", 0, 3,
                getIdsRecommendSuccess(), getIdsRecommendError());
    }

    /**
     * A status of 1 means "data" holds id objects; any other status, or a missing or malformed
     * field, skips straight to the top tracks step.
     */
    private Response.Listener<JSONObject> getIdsRecommendSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if (status == 1) {
                        JSONArray songs = response.getJSONArray("data");
                        String[] ids = new String[songs.length()];
                        for (int i = 0; i < songs.length(); i++) {
                            JSONObject item = songs.getJSONObject(i);
                            ids[i] = item.getString("id");
                        }
                        // Arrays.toString joins the ids into one bracketed text, e.g. ids "12" and
                        // "34" become "[12, 34]", which is sent as a single argument.
                        getDetailRecommend(Arrays.toString(ids));
                    } else {
                        getTrackID();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getTrackID();
                }
            }
        };
    }

    private Response.ErrorListener getIdsRecommendError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The spinner is hidden before moving on, since no recommend section will be added
                // on this path.
                loading.setVisibility(View.GONE);
                getTrackID();
            }
        };
    }

    private void getDetailRecommend(String ids) {
        // The detail request answers with a JSON array of song objects, handled by the success
        // listener below.
        networkOperator.getFeatureDetatil(ids, getDetailRecommendSuccess(), getDetailRecommendError());
    }

    private Response.ErrorListener getDetailRecommendError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                getTrackID();
            }
        };
    }

    private Response.Listener<JSONArray> getDetailRecommendSuccess() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("Recommend", response.toString());
                if (response.length() != 0) {
                    // At most three songs are kept: five results give three; an item that fails to
                    // parse still uses up one of the three slots.
                    for (int i = 0; i < 3 && i < response.length(); i++) {
                        try {
                            JSONObject item = response.getJSONObject(i);
                            Songs song = new Songs();
                            song.setSong_id(item.getString("id"));
                            song.setSong_name(item.getString("title"));
                            // artwork_url may be JSON null; checking for JSONObject.NULL stores a
                            // real null instead of the text form of the null marker.
                            String art = item.get("artwork_url") == JSONObject.NULL ? null : item.getString("artwork_url");
                            if (art != null) {
                                // Swaps the size suffix, e.g. "…/abc-large.jpg" becomes
                                // "…/abc-t500x500.jpg"; a URL without "large.jpg" is kept as is.
                                art = art.replace("large.jpg", "t500x500.jpg");
                            }
                            song.setAlbum_art(art);
                            // The playback path is the stream URL with a client_id query parameter
                            // appended.
                            song.setFullpath(item.getString("stream_url")
                                    + "?client_id=YOUR_CLIENT_ID");
                            song.setIsCloud(true);
                            JSONObject user = item.getJSONObject("user");
                            song.setArtist_name(user.getString("username"));
                            listRecommend.add(song);
                        } catch (JSONException e) {
                            // The song is skipped; the chain goes on once, after the loop.
                            e.printStackTrace();
                        }
                    }
                    loading.setVisibility(View.GONE);
                    // The section is added even if every item failed to parse, in which case it
                    // holds an empty list.
                    list.add(new RecommendView(getActivity(), listRecommend, null));
                    adapter.notifyDataSetChanged();
                    getTrackID();
                } else {
                    // An empty array adds no recommend section.
                    getTrackID();
                }
            }
        };
    }

    private void getTrackID() {
        // Asks for ten ids from "top_worldwide", but the track detail step keeps only the first
        // five.
        networkOperator.getTopIds("top_worldwide", 0, 10,
                getTrackIdsSuccess(), getIdsTrackError());
    }

    private Response.ErrorListener getIdsTrackError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is not logged here; the chain just moves on to videos.
                getVideoID();
            }
        };
    }

    /**
     * Same rules as the recommend id listener: status 1 continues to details, anything else or a
     * parse failure goes on to videos.
     */
    private Response.Listener<JSONObject> getTrackIdsSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if (status == 1) {
                        JSONArray songs = response.getJSONArray("data");
                        String[] ids = new String[songs.length()];
                        for (int i = 0; i < songs.length(); i++) {
                            JSONObject item = songs.getJSONObject(i);
                            ids[i] = item.getString("id");
                        }

                        // Same bracketed joining as for recommends, e.g. "[12, 34, 56]".
                        getDetailTrack(Arrays.toString(ids));
                    } else {
                        getVideoID();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getVideoID();
                }
            }
        };
    }

    private void getDetailTrack(String ids) {
        networkOperator.getFeatureDetatil(ids, getDetailTrakSuccess(), getDetailTrackError());
    }

    private Response.ErrorListener getDetailTrackError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                getVideoID();
            }
        };
    }

    private Response.Listener<JSONArray> getDetailTrakSuccess() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() != 0) {
                    // Keeps up to five songs, e.g. ten ids returned give five tracks; a bad item
                    // is logged and still uses one of the five slots.
                    for (int i = 0; i < 5 && i < response.length(); i++) {
                        try {
                            JSONObject item = response.getJSONObject(i);
                            Songs song = new Songs();
                            song.setSong_id(item.getString("id"));
                            song.setSong_name(item.getString("title"));
                            String art = item.get("artwork_url") == JSONObject.NULL ? null : item.getString("artwork_url");
                            if (art != null) {
                                art = art.replace("large.jpg", "t500x500.jpg");
                            }
                            song.setAlbum_art(art);
                            song.setFullpath(item.getString("stream_url")
                                    + "?client_id=YOUR_CLIENT_ID");
                            song.setIsCloud(true);
                            JSONObject user = item.getJSONObject("user");
                            song.setArtist_name(user.getString("username"));
                            listTrack.add(song);
                        } catch (JSONException e) {
                            // The song is skipped; the chain goes on once, after the loop.
                            e.printStackTrace();
                        }
                    }
                    // The track section is always followed by one ad row, and both are added only
                    // when the detail array is not empty.
                    list.add(new TrackView(getActivity(), listTrack, null));
                    list.add(new AdsItemView(getActivity()));
                    adapter.notifyDataSetChanged();
                    getVideoID();
                } else {
                    getVideoID();
                }
            }
        };
    }

    private void getVideoID() {
        // Asks for three ids from "featured_videos"; unlike songs, every video the detail request
        // returns is kept.
        networkOperator.getTopIds("featured_videos", 0, 3,
                getIdsVideoSuccess(), getIdsVideoError());
    }

    private Response.Listener<JSONObject> getIdsVideoSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("VIdeo id:", response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 1) {
                        JSONArray videos = response.getJSONArray("data");
                        String[] ids = new String[videos.length()];
                        for (int i = 0; i < videos.length(); i++) {
                            JSONObject item = videos.getJSONObject(i);
                            ids[i] = item.getString("id");
                        }

                        // Ids are joined the same way as for songs before the video detail
                        // request.
                        getDetailVideo(Arrays.toString(ids));
                    } else {
                        addRatingView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    addRatingView();
                }
            }
        };
    }

    private Response.ErrorListener getIdsVideoError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                addRatingView();
            }
        };
    }

    private void getDetailVideo(String ids) {
        // The video detail request answers with a JSON object whose "items" array holds the
        // videos.
        networkOperator.getVideoDetatil(ids, getDetailVideoSuccess(), getDetailVideoError());
    }

    private Response.Listener<JSONObject> getDetailVideoSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("VIDEO Hot", response.toString());
                // A response with no "items" key adds no video section and goes straight to the
                // last step.
                if (response.has("items")) {
                    try {
                        JSONArray items = response.getJSONArray("items");
                        if (items.length() > 0) {
                            // Unlike the song loops, one malformed item ends the whole loop
                            // through the outer catch: videos parsed so far stay in listVideo but
                            // no section is added.
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                String id = item.getString("id");
                                Video video = new Video();
                                video.setId(id);

                                JSONObject snippet = item.getJSONObject("snippet");
                                video.setTitle(snippet.getString("title"));
                                video.setDescription(snippet.getString("description"));
                                video.setChannelTitle(snippet.getString("channelTitle"));
                                JSONObject thumbnail = snippet.getJSONObject("thumbnails");
                                JSONObject medium = thumbnail.getJSONObject("medium");
                                // Only the medium thumbnail URL is stored for each video.
                                video.setThumbnails(medium.getString("url"));
                                listVideo.add(video);
                            }
                            if (list.size() > 0) {
                                list.add(new HotVideoView(getActivity(), listVideo, null));
                            } else {
                                list.add(new HotVideoView(getActivity(), listVideo, null));
                            }
                            addRatingView();
                        } else {
                            // An empty "items" array still adds a video section, holding an empty
                            // list.
                            list.add(new HotVideoView(getActivity(), listVideo, null));
                            addRatingView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        addRatingView();
                    }
                } else {
                    addRatingView();
                }
            }
        };
    }

    private Response.ErrorListener getDetailVideoError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                addRatingView();
            }
        };
    }

    /**
     * Last step of the chain, reached by every path. It shows the rate prompt unless a stored
     * rating of 4 or more exists, then refreshes the grid and hides the spinner. A chain that ends
     * after the fragment has left its activity stops here.
     */
    private void addRatingView() {
        if (getActivity() == null) {
            return;
        }
        SharedPreferences pre = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // With no stored "star" value the default 0 counts as below 4, e.g. a new user sees the
        // prompt and a stored 4.0 hides it.
        float rating = pre.getFloat("star", 0);
        if (rating < 4) {
            list.add(new RateView(getActivity(), null, null));
        }
        // Refreshes once more so the rate row, if added, is drawn along with whatever the earlier
        // steps added.
        adapter.notifyDataSetChanged();
        loading.setVisibility(View.GONE);
    }
}
