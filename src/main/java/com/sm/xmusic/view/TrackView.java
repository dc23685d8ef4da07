/*
 * Builds a list row holding a horizontal song list and fetches cloud tracks into the same song
 * list that the row's adapter shows. The fetch takes two requests. The top-ids success listener
 * joins the returned ids into one string and requests their details. The detail listener then
 * turns up to three entries into Songs and appends them to the shared list. Errors from either
 * request are only printed.
 */
package com.sm.xmusic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.sm.xmusic.R;
import com.sm.xmusic.adapter.TrackAdapter;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.network.NetworkOperator;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackView implements DelegateView {
	private Context context;
	private ViewHolder viewHolder = null;
	private TrackAdapter adapter;
	/**
	 * This list is shared with the caller and with the detail listener, which appends fetched
	 * songs to it.
	 */
	private ArrayList<Songs> list = null;
	private NetworkOperator networkOperator;
	public TrackView(Context context, ArrayList<Songs> list, String type) {
		this.context = context;
		this.list = list;
	}

	@Override
	public String getTypeView() {
		return null;
	}

	@Override
	public View getView(int position, View convertView) {
		// A new row is inflated and its holder stored as the tag, so a recycled row skips the
		// findViewById lookup.
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.item_tracks, null);
			viewHolder = new ViewHolder();
			viewHolder.listItem = (HListView) convertView.findViewById(R.id.listItem);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches build a fresh adapter over the shared list on every call.
		adapter = new TrackAdapter(context, 0, list);
		viewHolder.listItem.setAdapter(adapter);

		return convertView;
	}
	private void getID() {
		networkOperator.getTopIds("top_worldwide", 0, 3, getIdsSuccess(),
				getIdsError());

	}
	private Listener<JSONObject> getIdsSuccess() {
		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only status 1 goes on to the detail request; any other status ends the chain
					// silently.
					if (response.getInt("status") == 1) {
						JSONArray data = response.getJSONArray("data");
						String[] list = new String[data.length()];
						for (int i = 0; i < data.length(); i++) {
							JSONObject object = data.getJSONObject(i);
							list[i] = object.getString("id");
						}
						// For ids 12, 34 and 56 this yields "[12, 34, 56]", brackets and
						// comma-spaces included, and that exact string is sent.
						String ids = Arrays.toString(list);
						getDetail(ids);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		return listener;
	}

	private ErrorListener getIdsError() {
		ErrorListener listener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();

			}
		};
		return listener;
	}
	private void getDetail(String ids) {
		networkOperator.getFeatureDetatil(ids, getDetailSuccess(),
				getDetailError());
	}
	private ErrorListener getDetailError() {
		ErrorListener listener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};
		return listener;
	}
	private Listener<JSONArray> getDetailSuccess() {
		Listener<JSONArray> listener = new Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				if (response.length() != 0) {
					// Exactly three indexes are read. With a one-entry response, indexes 1 and 2
					// throw JSONException, which is caught per iteration, so the parsed entries
					// are still added.
					for (int i = 0; i < 3; i++) {
						try {
							JSONObject object = response.getJSONObject(i);
							Songs song_info = new Songs();
							song_info.setSong_id(object.getString("id"));
							song_info.setSong_name(object.getString("title"));
							String image_path = object
									.getString("artwork_url");
							// Use the larger artwork size
							if (image_path != null) {
								// For example, "a-large.jpg" becomes "a-t500x500.jpg"; paths
								// without "large.jpg" stay unchanged.
								image_path = image_path.replace("large.jpg",
										"t500x500.jpg");
							}
							song_info.setAlbum_art(image_path);
							// The stream URL gets a client_id query parameter appended.
							song_info
									.setFullpath(object.getString("stream_url")
											+ "?client_id=YOUR_CLIENT_ID");
							song_info.setIsCloud(true);
							song_info.setArtist_name(object
									.getJSONObject("user").getString(
											"username"));
							// An entry missing any field throws before this line and is skipped
							// whole.
							list.add(song_info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
		};
		return listener;
	}
	private class ViewHolder {
		HListView listItem;

	}

}
