/*
 * Lists cloud search results. onViewCreated clears list, binds a SongAdapter in cloud-search mode
 * and asks NetworkOperator for the search with a success listener and an error listener. The
 * success listener turns each JSON object into a Songs marked as cloud, appends it and notifies
 * the adapter once. The error listener hides the spinner and shows the empty view.
 */
package com.sm.xmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sm.xmusic.R;
import com.sm.xmusic.adapter.SongAdapter;
import com.sm.xmusic.common.Constant;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.network.NetworkOperator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSearchFragment extends Fragment {

    private ListView listSong;

    private NetworkOperator networkOperator;

    private SongAdapter adapter;
    private ArrayList<Songs> list = new ArrayList<>();

    private ProgressBar loading;
    private RelativeLayout emply_view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained once per fragment instance in onCreate, before any view exists, and reused by
        // every getSearch call.
        networkOperator = NetworkOperator.getInstance().init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_search,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listSong = (ListView) view.findViewById(R.id.listSong);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        emply_view = (RelativeLayout) view.findViewById(R.id.layout_emply);

        // The fragment keeps its list when its view is rebuilt, and the search below runs again.
        list.clear();
        adapter = new SongAdapter(getActivity(), Constant.CLOUD_SEARCH_TYPE,list);
        listSong.setAdapter(adapter);


        // Runs after the adapter is set, since the listeners write into list and notify adapter.
        getSearch();

    }

    private void getSearch()
    {
        networkOperator.getSearchMusic(getSearchSuccess(),getSearchError());
    }
    /**
     * Volley delivers this callback on the main thread, so it can touch views and the adapter's
     * list directly.
     */
    private Response.Listener<JSONArray> getSearchSuccess()
    {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("JSON",""+response.toString());

                loading.setVisibility(View.GONE);

                // An empty array shows the empty view and adds nothing; list was already cleared
                // in onViewCreated.
                if(response.length()==0)
                    emply_view.setVisibility(View.VISIBLE);
                else {
                    for(int i =0;i<response.length();i++){
                        // Each item has its own try, and a missing id, title, artwork_url,
                        // stream_url, user or username throws before list.add, so only that item
                        // is dropped. Of three items where the second lacks title, two are added.
                        try {
                            JSONObject object = response.getJSONObject(i);
                            Songs songs = new Songs();
                            songs.setSong_id(object.getString("id"));
                            songs.setSong_name(object.getString("title"));
                            // A JSON null artwork_url becomes a Java null, which skips the rewrite
                            // below.
                            String image = object.get("artwork_url") == JSONObject.NULL ? null : object.getString("artwork_url");
                            if(image!=null)
                                image = image.replace("large.jpg","t500x500.jpg");
                            songs.setAlbum_art(image);
                            // The playback path is stream_url with ?client_id= and
                            // Constant.CLIENT_ID appended.
                            songs.setFullpath(object.getString("stream_url")+"?client_id="+Constant.CLIENT_ID);
                            songs.setIsCloud(true);
                            songs.setArtist_name(object.getJSONObject("user").getString("username"));
                            list.add(songs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                    // Notified once after the loop, covering all items added.
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    private Response.ErrorListener getSearchError()
    {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // list is left unchanged on error; only the spinner and the empty view change.
                error.printStackTrace();
                loading.setVisibility(View.GONE);
                emply_view.setVisibility(View.VISIBLE);
            }
        };
    }

}
