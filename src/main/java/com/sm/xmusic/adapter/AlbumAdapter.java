/*
 * Shows album entries from a list of Songs as tiles with cover art, album name and artist. Each
 * row's caption strip and text are recolored from a Palette swatch of the bitmap being shown.
 * Tapping a tile opens AlbumActivity with the album's details and a shared-element transition on
 * the cover. Recycled rows reuse child views through a holder kept in the view's tag. The context
 * given to the constructor must be an AppCompatActivity, because the click handler casts it to
 * one.
 */
package com.sm.xmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.xmusic.AlbumActivity;
import com.sm.xmusic.R;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.view.SquareImageView;

import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter<Songs> {
    private ArrayList<Songs>list;
    private Context context;
    public AlbumAdapter(Context context, ArrayList<Songs> objects){
        super(context,0,objects);
        this.context=context;
        this.list=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlbumViewHolder viewHolder;
        // A new row is inflated only when the list has no recycled view to hand back; otherwise
        // the cached holder is reused.
        if(convertView==null){
            viewHolder=new AlbumViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.adapter_album,null);
            viewHolder.image_song=(SquareImageView)convertView.findViewById(R.id.image_song);

            viewHolder.tvArtist=(TextView)convertView.findViewById(R.id.tvArtist);

            viewHolder.tvname=(TextView)convertView.findViewById(R.id.tvname);
             viewHolder.layout_color=(RelativeLayout) convertView.findViewById(R.id.layout_color);
           viewHolder.layout_root=(RelativeLayout)convertView.findViewById(R.id.layout_root);
            // Storing the holder in the tag lets later binds of this view skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(AlbumViewHolder)convertView.getTag();
        }
        final Songs songs=getItem(position);
        // The album art string is used as a bare encoded path with no scheme. Without art, or with
        // art that can't be read, the bundled placeholder image is shown.
        if(songs.getAlbum_art()!=null){
            viewHolder.image_song.setImageURI(new Uri.Builder().encodedPath(songs.getAlbum_art()).build());
        }
        // This check also runs when art is present: if the URI could not be decoded, the view has
        // no drawable. Resetting to the placeholder every time also keeps a recycled row from
        // showing the previous album's cover.
        if(songs.getAlbum_art()==null||viewHolder.image_song.getDrawable()==null){
            viewHolder.image_song.setImageResource(R.drawable.image_song);
        }

        viewHolder.tvname.setText(songs.getAlbum_name());
        viewHolder.tvArtist.setText(songs.getArtist_name());
        // The bitmap is taken from whatever is shown now, either the album art or the placeholder,
        // so the palette always reflects the visible image.
        Bitmap bitmap=((BitmapDrawable)viewHolder.image_song.getDrawable()).getBitmap();
        if(bitmap!=null){
            // Palette generation runs asynchronously and the listener applies colors later. When
            // no vibrant swatch is found, the strip and text colors are left as they were.
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {

                    if(palette!=null&&palette.getVibrantSwatch()!=null){

                        viewHolder.layout_color.setBackgroundColor(palette.getVibrantSwatch().getRgb());
                        viewHolder.tvname.setTextColor(palette.getVibrantSwatch().getTitleTextColor());
                        viewHolder.tvArtist.setTextColor(palette.getVibrantSwatch().getBodyTextColor());
                    }
                }
            });
        }
        // The listener is set again on every bind so that it captures this position's Songs.
        // Without that, a recycled row would open the album it showed before.
        viewHolder.layout_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(AlbumAdapter.this.context,AlbumActivity.class);
                // The album id, name, artist and cover path travel as extras under the keys ID,
                // NAME, ARTIST and COVER.
                intent.putExtra("ID",songs.getAlbum_id());
                intent.putExtra("NAME",songs.getAlbum_name());
                intent.putExtra("ARTIST",songs.getArtist_name());
                intent.putExtra("COVER",songs.getAlbum_art());
                AppCompatActivity appCompatActivity=(AppCompatActivity)AlbumAdapter.this.context;
                // The cover view is the shared element, matched by the transition name "album".
                ActivityOptionsCompat compat=ActivityOptionsCompat.makeSceneTransitionAnimation(appCompatActivity,viewHolder.image_song,"album");
                ActivityCompat.startActivity(appCompatActivity,intent,compat.toBundle());

            }
        });

        return convertView;
    }
    /**
     * Caches a row's child views so that getView does not look them up on every bind.
     */
    private class AlbumViewHolder{
        SquareImageView image_song;
        TextView tvname;
        TextView tvArtist;
        RelativeLayout layout_color,layout_root;

    }
}
