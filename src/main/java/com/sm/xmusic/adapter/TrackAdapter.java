/*
 * Shows songs as numbered cards with a title and Picasso-loaded cover art; tapping a card replaces
 * the MusicService.listPlay queue with that single song and broadcasts START_MUSIC with its id.
 */
package com.sm.xmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sm.xmusic.R;
import com.sm.xmusic.database.MyCloudDatabase;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.service.MusicService;
import com.sm.xmusic.view.SquareImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TrackAdapter extends ArrayAdapter<Songs> {
    private Context context = null;
    private ArrayList<Songs> list = null;
    private MyCloudDatabase myCloudDatabase=null;

    /**
     * resource is handed to ArrayAdapter, but getView always inflates adapter_one_song itself.
     */
    public TrackAdapter(Context context, int resource, ArrayList<Songs> objects) {
        super(context, resource, objects);
        this.context = context;
        list = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_one_song, null);
            viewHolder = new ViewHolder();
            viewHolder.image_song = (SquareImageView) convertView.findViewById(R.id.image_song);
            viewHolder.tvname = (TextView) convertView.findViewById(R.id.tvname);
            viewHolder.tvnumber = (TextView) convertView.findViewById(R.id.tvnumber);
            viewHolder.card = (CardView) convertView.findViewById(R.id.card);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Songs songs = getItem(position);
        viewHolder.tvname.setText(songs.getSong_name());
        // Numbers are one-based from the adapter position, so the first row shows 1; they follow
        // the current order of the list, not anything stored in the song.
        viewHolder.tvnumber.setText((position + 1) + "");
        // The placeholder covers whatever a recycled row showed until the new cover arrives.
        Picasso.with(context).load(songs.getAlbum_art()).placeholder(R.drawable.image_song).into(viewHolder.image_song);


        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before adding leaves the queue with exactly this song, and the
                // broadcast is sent only after the queue is set.
                MusicService.listPlay.clear();
                MusicService.listPlay.add(songs);
                Intent intent = new Intent("START_MUSIC");
                intent.putExtra("com.sm.xmusic.ID_TRACK", songs.getSong_id());
                context.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvname;
        TextView tvnumber;
        SquareImageView image_song;
        CardView card;
    }
}
