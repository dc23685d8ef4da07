/*
 * Builds a row holding a WrapListView of songs, backed by RecommendAdapter over a shared Songs
 * list. A Volley chain can fill that list. getTopIds for "recommends" returns ids, which are
 * joined and passed to getFeatureDetatil. The returned array entries become cloud Songs, appended
 * to the list, and a new adapter is then set on the row last bound by getView.
 */
package com.sm.xmusic.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sm.xmusic.R;
import com.sm.xmusic.adapter.RecommendAdapter;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.network.NetworkOperator;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendView implements DelegateView {
	private Context context;
	private ViewHolder viewHolder = null;
	private ArrayList<Songs> list = null;
	private RecommendAdapter adapter;
	private NetworkOperator networkOperator;

	/**
	 * The type argument is not stored. The list is kept by reference, so songs appended here also
	 * appear in the caller's list.
	 */
	public RecommendView(Context context, ArrayList<Songs> songses, String type) {
		this.context = context;
		this.list = songses;
	}

	@Override
	public View getView(int position, View view) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
			viewHolder = new ViewHolder();
			viewHolder.listItem = (WrapListView) view.findViewById(R.id.listItem);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Creates a new adapter on every bind, so songs appended to the shared list since the
		// previous bind are shown.
		adapter = new RecommendAdapter(context, 0, list);
		viewHolder.listItem.setAdapter(adapter);

		return view;
	}

	@Override
	public String getTypeView() {
		return null;
	}

	private class ViewHolder {
		WrapListView listItem;
	}

	private void getID() {
		// Asks for ids of "recommends", passing 0 and 3. The result continues in getIdsSuccess or
		// getIdsError.
		networkOperator.getTopIds("recommends", 0, 3, getIdsSuccess(),getIdsError());
	}

	private Response.Listener<JSONObject> getIdsSuccess() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						String ids[] = new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							ids[i] = object.getString("id");
						}
						// Arrays.toString joins the ids as one bracketed string, e.g. "[a, b, c]",
						// which is what getFeatureDetatil receives.
						getDetail(Arrays.toString(ids));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener getIdsError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
			}
		};
	}

	private void getDetail(String ids) {
		networkOperator.getFeatureDetatil(ids, getDetailSuccess(), getDetailError());
	}

	private Response.ErrorListener getDetailError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
			}
		};
	}

	private Response.Listener<JSONArray> getDetailSuccess() {
		return new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonArray) {
				Log.e("Recommend", jsonArray.toString());
				if (jsonArray.length() != 0) {
					// Reads exactly indexes 0 to 2. With fewer than three entries, the missing
					// indexes throw JSONException, each caught and printed, so two entries yield
					// two songs. Entries past the third are ignored.
					for (int i = 0; i < 3; i++) {
						try {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Songs songs = new Songs();
							songs.setSong_id(jsonObject.getString("id"));
							songs.setSong_name(jsonObject.getString("title"));
							String arwork = jsonObject.getString("artwork_url");
							if (arwork != null) {
								// Swaps the size suffix in the artwork URL, so ".../x-large.jpg"
								// becomes ".../x-t500x500.jpg". A URL without "large.jpg" passes
								// through unchanged.
								arwork = arwork.replace("large.jpg","t500x500.jpg");
							}
							songs.setAlbum_art(arwork);
							// Builds the playable path by appending a client_id query parameter to
							// stream_url.
							songs.setFullpath(jsonObject.getString("stream_url") + "?client_id=YOUR_CLIENT_ID");
							songs.setIsCloud(true);
							// The artist name comes from the nested user.username.
							songs.setArtist_name(jsonObject.getJSONObject("user").getString("username"));
							list.add(songs);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter = new RecommendAdapter(context, 0, list);
					// Uses the row saved by the last getView. If no row has been bound yet,
					// viewHolder is still null here.
					viewHolder.listItem.setAdapter(adapter);
				}
			}
		};
	}
}
