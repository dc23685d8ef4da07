/*
 * Shows cloud songs as cards with title, artist and a cover loaded by Picasso. Tapping a card
 * replaces MusicService's static play queue with that one song, then broadcasts START_MUSIC with
 * the song's id. The overflow menu's add-to-mycloud item saves the song to MyCloudDatabase and
 * shows a toast. It then broadcasts UPDATE_MY_CLOUD so that receivers can refresh.
 */
package com.sm.xmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.xmusic.R;
import com.sm.xmusic.database.MyCloudDatabase;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.service.MusicService;
import com.sm.xmusic.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecommendAdapter extends ArrayAdapter<Songs>{
    private ArrayList<Songs>list=null;
    private Context context;
    /**
     * Created anew each time the add-to-mycloud item is chosen.
     */
    private MyCloudDatabase myCloudDatabase=null;
    private class ViewHolder{
        ImageView image_song;
        TextView tvname;
        TextView tvartistname;
        CardView card;
        ImageButton btmenu;
    }
    /**
     * The resource id is passed to ArrayAdapter, but getView ignores it and always inflates
     * adapter_recomment.
     */
    public RecommendAdapter(Context context, int resource, ArrayList<Songs> objects) {
        super(context, resource, objects);
        this.context=context;
        this.list=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.adapter_recomment,null);
            viewHolder=new ViewHolder();
            viewHolder.image_song=(ImageView)convertView.findViewById(R.id.image_song);
            viewHolder.tvname=(TextView)convertView.findViewById(R.id.tvtitle);
            viewHolder.tvartistname=(TextView)convertView.findViewById(R.id.tvArtist);
            viewHolder.card=(CardView) convertView.findViewById(R.id.card);
            viewHolder.btmenu=(ImageButton)convertView.findViewById(R.id.btmenu);

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();

        }
        final Songs songs=getItem(position);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // passing null to setText.
        viewHolder.tvname.setText(""+songs.getSong_name());
        viewHolder.tvartistname.setText(songs.getArtist_name());

        // The placeholder is shown until the cover loads. Picasso ties each request to its
        // ImageView, so a new load on a recycled row replaces the earlier one.
        Picasso.with(context)
                .load(songs.getAlbum_art())
                .placeholder(R.drawable.image_song)
                .into(viewHolder.image_song);

        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The queue is cleared before adding, so it holds only the tapped song when the
                // broadcast is received.
                MusicService.listPlay.clear();
                MusicService.listPlay.add(songs);
                Intent intent=new Intent("START_MUSIC");
                // The song id travels under the key com.sm.xmusic.ID_TRACK.
                intent.putExtra("com.sm.xmusic.ID_TRACK",songs.getSong_id());
                context.sendBroadcast(intent);
            }
        });
       viewHolder.btmenu.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               PopupMenu popupMenu = new PopupMenu(context, viewHolder.btmenu);
               popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                   @Override
                   public boolean onMenuItemClick(MenuItem item) {
                       switch (item.getItemId()) {
                           case R.id.menu_add_mycloud:
                               myCloudDatabase = new MyCloudDatabase(context);
                               myCloudDatabase.getWritableDatabase();
                               myCloudDatabase.getReadableDatabase();
                               // The song's id, name, cover, full path and artist are stored, in
                               // the argument order addSong declares.
                               myCloudDatabase.addSong(songs.getSong_id(),songs.getSong_name(),songs.getAlbum_art(),songs.getFullpath(),songs.getArtist_name());
                               Util.showToast(context, context.getString(R.string.add_to_mycloud));
                               // The broadcast is sent after addSong returns, so receivers that
                               // reload see the new entry.
                               context.sendBroadcast(new Intent("UPDATE_MY_CLOUD"));
                               break;
                           default:
                               break;
                       }
                       // Returns true for every item, marking it handled even when the switch
                       // falls to default.
                       return true;
                   }
               });
               popupMenu.inflate(R.menu.menu_search_cloud);
               popupMenu.show();
           }
       });

        return convertView;
    }
}
