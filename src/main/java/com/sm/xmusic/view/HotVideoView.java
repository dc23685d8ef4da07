/*
 * Builds a home card for the first video in a shared list. The card shows the title and a
 * Picasso-loaded thumbnail, and has two click targets that open YoutubeActivity with the video id.
 * A two-step Volley chain can also fill that list. getTopIds returns ids under "data", which are
 * joined and passed to getVideoDetatil. Its "items" are parsed into Video objects, appended to the
 * list, and the card is rebound. The viewHolder field keeps the last row bound by getView, and it
 * is the row the detail callback updates.
 */
package com.sm.xmusic.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sm.xmusic.R;
import com.sm.xmusic.YoutubeActivity;
import com.sm.xmusic.model.Video;
import com.sm.xmusic.network.NetworkOperator;
import com.sm.xmusic.service.MusicService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotVideoView implements DelegateView {
	private NetworkOperator networkOperator;
	private ViewHolder viewHolder = null;
	private Context context;
	private ArrayList<Video> list = null;

	/**
	 * The type argument is not stored. The list is kept by reference, so videos appended here also
	 * appear in the caller's list.
	 */
	public HotVideoView(Context context, ArrayList<Video> list, String type) {
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(final int position, View view) {

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_video_home, null);
			viewHolder = new ViewHolder();
			viewHolder.image_cover = (ImageView) view
					.findViewById(R.id.image_cover);
			viewHolder.tvtitle = (TextView) view.findViewById(R.id.tvtitle);
			viewHolder.btwatch = (TextView) view.findViewById(R.id.btwatch);
			viewHolder.card = (CardView) view.findViewById(R.id.card);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Only list.get(0) is shown. With an empty list, the row keeps whatever title, image and
		// listeners it had from an earlier bind, or the layout defaults.
		if (list.size() > 0 && viewHolder != null) {
			final Video video = list.get(0);
			viewHolder.tvtitle.setText(video.getTitle());
			Picasso.with(context).load(video.getThumbnails()).into(viewHolder.image_cover);
			viewHolder.btwatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sends PAUSE_MUSIC only when the static MusicService.isPlay flag is set at
					// click time, and does so before opening the video.
					if( MusicService.isPlay){
						context.sendBroadcast(new Intent("PAUSE_MUSIC"));
					}
					Intent intent = new Intent(context, YoutubeActivity.class);
					intent.putExtra("ID", video.getId());
					context.startActivity(intent);
				}
			});

			// Clicking the whole card behaves exactly like the watch button.
			viewHolder.card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if( MusicService.isPlay){
						context.sendBroadcast(new Intent("PAUSE_MUSIC"));
					}
					Intent intent = new Intent(context, YoutubeActivity.class);
					intent.putExtra("ID", video.getId());
					context.startActivity(intent);
				}
			});
		}

		return view;
	}

	@Override
	public String getTypeView() {
		// Returns null rather than a type name such as AdsItemView's "ads".
		return null;
	}

	private class ViewHolder {
		CardView card;
		ImageView image_cover;
		TextView tvtitle;
		TextView btwatch;
	}

	private void getID() {
		// Asks for ids of "featured_videos", passing 0 and 3. The result continues in
		// getIdsSuccess or getIdsError.
		networkOperator.getTopIds("featured_videos", 0, 3, getIdsSuccess(),getIdsError());
	}

	private Response.Listener<JSONObject> getIdsSuccess() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// Only status 1 proceeds. A missing status, data or id throws JSONException,
					// which is only printed.
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						String ids[] = new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							ids[i] = object.getString("id");
						}
						// Arrays.toString joins the ids into one string with brackets and
						// comma-space separators. For example, ids a, b, c become "[a, b, c]", and
						// that exact string is what getVideoDetatil receives.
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
		networkOperator.getVideoDetatil(ids, getDetailSuccess(), getDetailError());
	}

	private Response.Listener<JSONObject> getDetailSuccess() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Log.e("VIDEO Hot", jsonObject.toString());
				// Each item gives id.videoId, plus the snippet title, description, channelTitle
				// and medium thumbnail url. A missing field throws and abandons the remaining
				// items, though items already added stay in the list.
				if (jsonObject.has("items")) {
					try {
						JSONArray jsonArray = jsonObject.getJSONArray("items");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								JSONObject jId = object.getJSONObject("id");
								Video video = new Video();
								String vId = jId.getString("videoId");
								video.setId(vId);
								JSONObject jSnipped = object.getJSONObject("snippet");
								video.setTitle(jSnipped.getString("title"));
								video.setDescription(jSnipped.getString("description"));
								video.setChannelTitle(jSnipped.getString("channelTitle"));
								String thumb = jSnipped.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
								video.setThumbnails(thumb);
								// Appends to the list, so earlier entries stay in front and
								// list.get(0) below may still be an older video.
								list.add(video);
							}

							// Rebinds the row last built by getView with the same title, image and
							// click handling. If getView has not run yet, viewHolder is null and
							// nothing is shown until the next bind.
							if (list.size() > 0 && viewHolder != null) {
								final Video video = list.get(0);
								viewHolder.tvtitle.setText(video.getTitle());
								Picasso.with(context).load(video.getThumbnails()).into(viewHolder.image_cover);
								viewHolder.btwatch.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if( MusicService.isPlay){
											context.sendBroadcast(new Intent("PAUSE_MUSIC"));
										}
										Intent intent = new Intent(context, YoutubeActivity.class);
										intent.putExtra("ID", video.getId());
										context.startActivity(intent);
									}
								});

								viewHolder.card.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if( MusicService.isPlay){
											context.sendBroadcast(new Intent("PAUSE_MUSIC"));
										}
										Intent intent = new Intent(context, YoutubeActivity.class);
										intent.putExtra("ID", video.getId());
										context.startActivity(intent);
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	private Response.ErrorListener getDetailError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
			}
		};
	}

}
