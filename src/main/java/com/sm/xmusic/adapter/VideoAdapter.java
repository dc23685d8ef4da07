/*
 * Lists video search results as cards showing title, channel, a shortened description and a
 * Picasso-loaded thumbnail. Both the card and its watch button log a Play video event to the
 * analytics Tracker, broadcast PAUSE_MUSIC when MusicService.isPlay says music is playing, and
 * open YoutubeActivity with the video id under the ID extra. The tracker is fetched once in the
 * constructor and shared by every row's listeners.
 */
package com.sm.xmusic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sm.xmusic.MusicApplication;
import com.sm.xmusic.R;
import com.sm.xmusic.YoutubeActivity;
import com.sm.xmusic.model.Video;
import com.sm.xmusic.service.MusicService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<Video> {

    private Context context;
    private ArrayList<Video> list;
    private Tracker mTracker;


    /**
     * Requires an Activity whose Application is a MusicApplication; any other context fails the
     * casts with ClassCastException while the adapter is being built.
     */
    public VideoAdapter(Context context, ArrayList<Video> objects) {
        super(context, 0, objects);
        this.context = context;
        list = objects;
        MusicApplication application = (MusicApplication) ((Activity) context).getApplication();
        mTracker = application.getDefaultTracker();

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_video_search, null);
            viewHolder.image_cover = (ImageView) convertView.findViewById(R.id.image_cover);
            viewHolder.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
            viewHolder.tvchannel = (TextView) convertView.findViewById(R.id.tvchannel);
            viewHolder.tvdes = (TextView) convertView.findViewById(R.id.tvdes);
            viewHolder.btwatch = (TextView) convertView.findViewById(R.id.btwatch);
            viewHolder.card = (CardView) convertView.findViewById(R.id.card);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Video video = getItem(position);
        viewHolder.tvtitle.setText(video.getTitle());
        viewHolder.tvchannel.setText("Channel: " + video.getChannelTitle());
        // An empty description hides the view with GONE so the row collapses; otherwise it is made
        // visible again, which matters for a recycled row that had hidden it.
        if (video.getDescription().length() > 0) {
            viewHolder.tvdes.setVisibility(View.VISIBLE);
            // Descriptions of 250 characters or more are cut to their first 250 and followed by an
            // ellipsis, so a 400-character text shows as 253 characters.
            if (video.getDescription().length() >= 250) {
                String shortDes = video.getDescription().substring(0, 250) + "...";
                viewHolder.tvdes.setText(shortDes);
            } else {
                viewHolder.tvdes.setText(video.getDescription());
            }
        } else {
            viewHolder.tvdes.setVisibility(View.GONE);
        }
        Picasso.with(context).load(video.getThumbnails()).into(viewHolder.image_cover);

        viewHolder.btwatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Track activity using tracking in google
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CATEGORY_BEHAVIOR")
                        .setAction("ACTION_BEHAVIOR")
                        .setLabel("Play video")
                        .build());
                // The pause broadcast goes out only while MusicService.isPlay is true, and always
                // before YoutubeActivity is started.
                if (MusicService.isPlay) {
                    context.sendBroadcast(new Intent("PAUSE_MUSIC"));
                }
                Intent intent = new Intent(context, YoutubeActivity.class);
                intent.putExtra("ID", video.getId());
                context.startActivity(intent);
            }
        });
        // The card repeats the watch button's steps exactly, so the whole row and the button
        // behave alike; a change to one listener needs the same change in the other.
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Track activity using tracking in google
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CATEGORY_BEHAVIOR")
                        .setAction("ACTION_BEHAVIOR")
                        .setLabel("Play video")
                        .build());
                if (MusicService.isPlay) {
                    context.sendBroadcast(new Intent("PAUSE_MUSIC"));
                }
                Intent intent = new Intent(context, YoutubeActivity.class);
                intent.putExtra("ID", video.getId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag and reused when convertView is
     * recycled.
     */
    private class ViewHolder {
        private ImageView image_cover;
        private TextView tvtitle;
        private TextView tvchannel;
        private TextView tvdes;
        private TextView btwatch;
        private CardView card;
    }
}
