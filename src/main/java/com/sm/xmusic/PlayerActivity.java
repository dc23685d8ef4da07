/*
 * Now-playing screen that keeps no playback state of its own. It reads the current song and the
 * play state from MusicService's static fields. Button taps and seek drags go out as broadcasts,
 * and the shuffle and repeat toggles are written through SaveUtil. The receiver is registered in
 * onResume and removed in onPause, so updates arrive only while the screen is in front; onResume
 * then calls showSong to catch up on anything missed while away.
 */
package com.sm.xmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sm.xmusic.common.Constant;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.service.MusicService;
import com.sm.xmusic.util.SaveUtil;
import com.squareup.picasso.Picasso;

/**
 * The now-playing screen. It drives MusicService by broadcasts and follows it through its
 * UPDATE_TIME_MUSIC broadcasts.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ImageView image_song;
    private TextView tvname;
    private TextView tvartist;
    private SeekBar seekBar;
    private ImageButton btplay;
    private CheckBox cbshuffle;
    private CheckBox cbrepeat;
    /**
     * Last song drawn, compared by reference with MusicService.song_playing; null until the first
     * draw.
     */
    private Songs song;

    /**
     * Handles both actions registered in onResume: PAUSE_MUSIC only resets the button, and every
     * other action updates the seek bar and the song.
     */
    private BroadcastReceiver update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MusicService.PAUSE_MUSIC)) {
                // The service stops its time updates once paused.
                btplay.setImageResource(R.drawable.ic_play_dark_app);
                return;
            }
            // Max is set before progress so the new position is not clamped to an older, shorter
            // maximum. A missing extra gives 0.
            seekBar.setMax(intent.getIntExtra(MusicService.TOTAL_MUSIC_DURATION, 0));
            seekBar.setProgress(intent.getIntExtra(MusicService.CURRENT_MUSIC_DURATION, 0));
            // Also picks up a song change, for example after next or previous.
            showSong();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        image_song = (ImageView) findViewById(R.id.image_song);
        tvname = (TextView) findViewById(R.id.tvname);
        tvartist = (TextView) findViewById(R.id.tvartist);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        btplay = (ImageButton) findViewById(R.id.btplay);
        cbshuffle = (CheckBox) findViewById(R.id.cbshuffle);
        cbrepeat = (CheckBox) findViewById(R.id.cbrepeat);

        findViewById(R.id.btprevious).setOnClickListener(this);
        findViewById(R.id.btnext).setOnClickListener(this);
        btplay.setOnClickListener(this);
        // The saved toggles are restored before the listeners are attached, so setting them here
        // writes nothing back.
        cbshuffle.setChecked(SaveUtil.getDataBoolean(this, Constant.SHUFFE, false));
        cbrepeat.setChecked(SaveUtil.getDataBoolean(this, Constant.REPEAT, false));
        cbshuffle.setOnCheckedChangeListener(this);
        cbrepeat.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are sent; progress set from the update broadcasts arrives
                // with fromUser false and so does not echo back as a seek.
                if (fromUser) {
                    Intent intent = new Intent(MusicService.SEEK_TIME_MUSIC);
                    // progress is on the same scale as the max taken from TOTAL_MUSIC_DURATION.
                    intent.putExtra(MusicService.PROGRESS_MUSIC, progress);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(MusicService.UPDATE_TIME_MUSIC);
        filter.addAction(MusicService.PAUSE_MUSIC);
        // The receiver is registered first, so no update can fall between the catch-up draw and
        // the first broadcast.
        registerReceiver(update, filter);
        showSong();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the register in onResume; each unregister needs a prior register on the same
        // receiver.
        unregisterReceiver(update);
    }

    /**
     * Shows the service's song; the views are filled again only when it has changed. Nothing is
     * shown while no song has played.
     */
    private void showSong() {
        // The play icon is refreshed on every call, even when the song has not changed.
        btplay.setImageResource(MusicService.isPlay ? R.drawable.ic_pause : R.drawable.ic_play_dark_app);
        Songs playing = MusicService.song_playing;
        // Reference comparison: the same object means the views already show this song.
        if (playing == null || playing == song) {
            return;
        }
        song = playing;
        tvname.setText(song.getSong_name());
        tvartist.setText(song.getArtist_name());
        // The bitmap read from the file takes precedence; otherwise Picasso loads the album art
        // with a placeholder, which covers songs without an embedded cover.
        if (song.getImageSong() != null) {
            image_song.setImageBitmap(song.getImageSong());
        } else {
            Picasso.with(this).load(song.getAlbum_art()).placeholder(R.drawable.image_song).into(image_song);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btprevious:
                sendBroadcast(new Intent(MusicService.PREVIOUS_MUSIC));
                break;
            case R.id.btplay:
                // START_MUSIC without an id resumes the paused song.
                sendBroadcast(new Intent(MusicService.isPlay ? MusicService.PAUSE_MUSIC : MusicService.START_MUSIC));
                break;
            case R.id.btnext:
                sendBroadcast(new Intent(MusicService.NEXT_MUSIC));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both checkboxes share this listener; any button other than cbshuffle is saved under
        // REPEAT.
        SaveUtil.saveDataBoolean(this, buttonView == cbshuffle ? Constant.SHUFFE : Constant.REPEAT, isChecked);
    }
}
