package com.sm.xmusic.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sm.xmusic.R;
import com.sm.xmusic.common.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's requests to its chart server, the song service and the video service. Each call is
 * one GET whose answer goes to the given listeners; the server addresses are the settings in
 * values/servers.xml.
 */
public class NetworkOperator {
    private static NetworkOperator instance;
    private RequestQueue requestQueue;
    private String chartServer;
    private String songServer;
    private String videoServer;

    public static NetworkOperator getInstance() {
        if (instance == null) {
            instance = new NetworkOperator();
        }
        return instance;
    }

    /**
     * Makes the request queue on the first call; later calls only return the same operator.
     */
    public NetworkOperator init(Context context) {
        if (requestQueue == null) {
            Context app = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(app);
            chartServer = app.getString(R.string.chart_server);
            songServer = app.getString(R.string.song_server);
            videoServer = app.getString(R.string.video_server);
        }
        return this;
    }

    public void getTopIds(String chart, int offset, int limit, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        getObject(url(chartServer, "charts", "chart", chart, "offset", String.valueOf(offset), "limit", String.valueOf(limit)), listener, errorListener);
    }

    public void getTrending(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        getObject(url(chartServer, "trending"), listener, errorListener);
    }

    /**
     * ids is the bracketed list the callers make with Arrays.toString, e.g. "[12, 34]".
     */
    public void getFeatureDetatil(String ids, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        getArray(url(songServer, "tracks", "ids", ids, "client_id", Constant.CLIENT_ID), listener, errorListener);
    }

    public void getSearchMusic(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        getArray(url(songServer, "tracks", "q", Constant.keyword, "client_id", Constant.CLIENT_ID), listener, errorListener);
    }

    public void getVideoDetatil(String ids, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        getObject(url(videoServer, "videos", "id", ids, "part", "snippet"), listener, errorListener);
    }

    /**
     * pageToken is "" for the first page, then the nextPageToken of the page before.
     */
    public void getSearchVideo(String pageToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        getObject(url(videoServer, "search", "q", Constant.keyword, "pageToken", pageToken, "type", "video", "part", "snippet"), listener, errorListener);
    }

    private void getObject(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener));
    }

    private void getArray(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        requestQueue.add(new JsonArrayRequest(Request.Method.GET, url, null, listener, errorListener));
    }

    /**
     * server + path, then the name/value pairs as URL-encoded query parameters.
     */
    private static String url(String server, String path, String... query) {
        Uri.Builder builder = Uri.parse(server + path).buildUpon();
        for (int i = 0; i < query.length; i += 2) {
            builder.appendQueryParameter(query[i], query[i + 1]);
        }
        return builder.build().toString();
    }
}
