/*
 * Runs music playback in a background service that takes all its commands as broadcasts: onCreate
 * creates one MediaPlayer and registers a receiver for start, pause, previous, next and seek
 * actions. Track changes are broadcasts too, since next and previous find a neighbour in the
 * static listPlay queue and send START_MUSIC with its id, and the end of a track sends NEXT_MUSIC.
 * The static song_playing, isPlay and isPause fields hold the shared playback state. A Handler
 * loop broadcasts the position once a second, and a notification with previous, play or pause, and
 * next buttons mirrors the state.
 */
package com.sm.xmusic.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sm.xmusic.MusicApplication;
import com.sm.xmusic.PlayerActivity;
import com.sm.xmusic.R;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.util.SaveUtil;
import com.sm.xmusic.util.Util;

import java.io.IOException;
import java.util.ArrayList;

public class MusicService extends Service {

    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * Actions handled by the receiver registered in onCreate; START_MUSIC with a song id under
     * ID_TRACK switches tracks, while START_MUSIC without an id only resumes a paused track.
     */
    public static final String START_MUSIC = "START_MUSIC";
    public static final String PAUSE_MUSIC = "PAUSE_MUSIC";
    public static final String NEXT_MUSIC = "NEXT_MUSIC";
    public static final String PREVIOUS_MUSIC = "PREVIOUS_MUSIC";
    public static final String ID_TRACK = "com.sm.xmusic.ID_TRACK";
    /**
     * Outgoing broadcast from runUpdate, carrying TOTAL_MUSIC_DURATION and CURRENT_MUSIC_DURATION
     * as millisecond ints read from the MediaPlayer.
     */
    public static final String UPDATE_TIME_MUSIC = "UPDATE_TIME_MUSIC";
    public static final String TOTAL_MUSIC_DURATION = "TOTAL_MUSIC_DURATION";
    public static final String CURRENT_MUSIC_DURATION = "CURRENT_MUSIC_DURATION";
    /**
     * Incoming seek action; PROGRESS_MUSIC holds the target position in milliseconds and defaults
     * to 0, which seeks to the start.
     */
    public static final String SEEK_TIME_MUSIC = "SEEK_TIME_MUSIC";
    public static final String PROGRESS_MUSIC = "PROGRESS_MUSIC";

    /**
     * Playback queue, public and static so any class can read or replace it; next, previous and id
     * lookups all walk it in index order.
     */
    public static ArrayList<Songs> listPlay = new ArrayList<Songs>();
    /**
     * Song last chosen by START_MUSIC; it is set before preparing, so it stays set even if
     * preparation then throws.
     */
    public static Songs song_playing = null;
    /**
     * isPlay and isPause are kept as an exclusive pair by the receiver; isPause alone decides
     * whether a START_MUSIC without an id resumes.
     */
    public static boolean isPlay = false;
    public static boolean isPause = false;

    /**
     * Created once in onCreate and reused for every track through reset and setDataSource, then
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private MediaSession mediaSession;
    private NotificationManager notificationManager;
    /**
     * A no-argument Handler posts to the looper of the thread that creates the service, so
     * runUpdate runs there.
     */
    private Handler update_time = new Handler();
    private NotificationCompat.Builder notificationCompat;
    private Songs prevSong;

    private Tracker mTracker;

    /**
     * Progress loop: while the player exists it reposts itself every second, but it broadcasts
     * only while audio is actually playing, so a paused player costs one idle tick per second.
     */
    private Runnable runUpdate = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    Log.e("Current", "" + mediaPlayer.getCurrentPosition());
                    Log.e("Duration", "" + mediaPlayer.getDuration());
                    Intent sendUpdateIntent = new Intent(UPDATE_TIME_MUSIC);
                    sendUpdateIntent.putExtra(TOTAL_MUSIC_DURATION, mediaPlayer.getDuration());
                    sendUpdateIntent.putExtra(CURRENT_MUSIC_DURATION, mediaPlayer.getCurrentPosition());
                    sendBroadcast(sendUpdateIntent);
                }

                update_time.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Central command handler; each action is tested in turn, and several branches return early so
     * one intent triggers at most one behaviour.
     */
    private BroadcastReceiver musicBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(START_MUSIC)) {
                Log.e(TAG, START_MUSIC);

                String id = intent.getStringExtra(ID_TRACK);
                Log.e("Id", "" + id);

                // With no id, a paused track is resumed; with no id and nothing paused, the
                // START_MUSIC intent does nothing.
                if (id != null) {
                    Songs song = getPlayingSongById(id);
                    // Ids not found in listPlay are ignored, leaving the current song and flags
                    // untouched.
                    if (song == null) {
                        return;
                    }
                    song_playing = song;
                    try {
                        // The two branches are alike apart from stopping a track that is still
                        // playing before reset; reset returns the player to the idle state that
                        // setDataSource needs.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            // A song without a path ends here with the player reset, so the old
                            // track is gone but isPlay and isPause keep their earlier values.
                            if (song_playing.getFullpath() == null) {
                                return;
                            }
                            mediaPlayer.setDataSource(song_playing.getFullpath());
                            // Cloud songs are streamed: the toast warns of the delay and
                            // prepareAsync keeps the receiver from blocking while the stream
                            // buffers.
                            if (song_playing.isCloud()) {

                                Util.showToast(MusicService.this,getString(R.string.start_steaming));
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                // Clearing the listener means no NEXT_MUSIC can fire from the old
                                // track while the stream is preparing; a new listener is attached
                                // only once playback starts.
                                mediaPlayer.setOnCompletionListener(null);
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        // On completion the service broadcasts NEXT_MUSIC to
                                        // itself, so the queue advances through the same
                                        // next-track path as the notification button.
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                Intent intent = new Intent(NEXT_MUSIC);
                                                sendBroadcast(intent);
                                            }
                                        });
                                    }
                                });
                                mediaPlayer.prepareAsync();

                                // Analytics event recording a streamed play.
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("CATEGORY_BEHAVIOR")
                                        .setAction("ACTION_BEHAVIOR")
                                        .setLabel("Play Could Music")
                                        .build());

                            } else {
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                Intent intent = new Intent(NEXT_MUSIC);
                                                sendBroadcast(intent);
                                            }
                                        });
                                    }
                                });
                                // Local files are prepared synchronously, so an IOException from
                                // an unreadable file reaches the catch below.
                                mediaPlayer.prepare();
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("CATEGORY_BEHAVIOR")
                                        .setAction("ACTION_BEHAVIOR")
                                        .setLabel("Play Local Music")
                                        .build());
                            }

                            // Set right after prepare is requested; for streams this happens
                            // before the audio has actually started.
                            isPlay = true;
                            isPause = false;

                        } else {
                            // The player is not playing here, for example when it is paused, idle
                            // or newly created.
                            mediaPlayer.reset();
                            if (song_playing.getFullpath() == null) {
                                return;
                            }
                            mediaPlayer.setDataSource(song_playing.getFullpath());
                            if (song_playing.isCloud()) {

                                Util.showToast(MusicService.this,getString(R.string.start_steaming));
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.setOnCompletionListener(null);
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                Intent intent = new Intent(NEXT_MUSIC);
                                                sendBroadcast(intent);
                                            }
                                        });
                                    }
                                });
                                mediaPlayer.prepareAsync();

                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("CATEGORY_BEHAVIOR")
                                        .setAction("ACTION_BEHAVIOR")
                                        .setLabel("Play Could Music")
                                        .build());
                            } else {
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                Intent intent = new Intent(NEXT_MUSIC);
                                                sendBroadcast(intent);
                                            }
                                        });
                                    }
                                });

                                mediaPlayer.prepare();
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("CATEGORY_BEHAVIOR")
                                        .setAction("ACTION_BEHAVIOR")
                                        .setLabel("Play Local Music")
                                        .build());
                            }
                            isPlay = true;
                            isPause = false;
                        }
                        // Shows the playing notification and restarts the progress loop; removing
                        // callbacks first keeps a second copy of runUpdate from being queued.
                        notificationStart();
                        update_time.removeCallbacks(runUpdate);
                        update_time.post(runUpdate);
                    } catch (IOException e) {
                        e.printStackTrace();
                        isPlay = false;
                        isPause = false;
                    }
                } else if (isPause) {
                    // Resumes from the paused position without resetting the data source.
                    mediaPlayer.start();
                    isPause = false;
                    isPlay = true;
                    update_time.post(runUpdate);
                    notificationStart();
                    return;
                }
            }

            // Flags switch to paused even when nothing is playing; the notification and the pause
            // itself happen only while audio is playing.
            if (intent.getAction().equalsIgnoreCase(PAUSE_MUSIC)) {

                isPlay = false;
                isPause = true;
                if (mediaPlayer.isPlaying()) {
                    // Paused notification: dismissable and not ongoing, with the middle button
                    // sending START_MUSIC without an id, which takes the resume branch above.
                    NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle();
                    style.setShowActionsInCompactView(0, 1, 2);
                    Intent goNotification = new Intent(MusicService.this, PlayerActivity.class);
                    PendingIntent penNotification = PendingIntent.getActivity(MusicService.this, 0, goNotification, 0);

                    notificationCompat = (NotificationCompat.Builder) new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.ic_noti_music)
                            .setAutoCancel(true)
                            .setContentTitle(song_playing.getSong_name())
                            .setContentIntent(penNotification)
                            .setLargeIcon(song_playing.getImageSong())
                            .setContentText(song_playing.getArtist_name())
                            .setContentInfo(song_playing.getAlbum_name())
                            .setOngoing(false)
                            .addAction(R.drawable.ic_previour, "", retreivePlaybackAction(0))
                            .addAction(R.drawable.ic_play_dark_app, "", retreivePlaybackAction(1))
                            .addAction(R.drawable.ic_next, "", retreivePlaybackAction(2))
                            .setStyle(style);
                    // Id 1 is shared with notificationStart and onTaskRemoved, so this replaces
                    // the playing notification instead of adding a second one.
                    notificationManager.notify(1, notificationCompat.build());

                    mediaPlayer.pause();
                    // Stops the progress loop so no position updates are sent while paused.
                    update_time.removeCallbacks(runUpdate);
                }
            }

            // Finds the current song by id and sends START_MUSIC for the entry before it; if the
            // current song is not in the queue, nothing is sent.
            if (intent.getAction().equalsIgnoreCase(PREVIOUS_MUSIC)) {
                Log.e(PREVIOUS_MUSIC, PREVIOUS_MUSIC);
                if (song_playing == null) {
                    return;
                }
                for (int i = 0; i < listPlay.size(); i++) {
                    if (listPlay.get(i).getSong_id().equalsIgnoreCase(song_playing.getSong_id())) {
                        if (i == 0) {

                            // At the first entry, REPEAT wraps to the last one; for a queue of 4
                            // that is index 3. Without REPEAT, previous does nothing.
                            if (SaveUtil.getDataBoolean(MusicService.this, "REPEAT", false)) {
                                Intent startNext = new Intent(START_MUSIC);
                                startNext.putExtra(ID_TRACK, listPlay.get(listPlay.size() - 1).getSong_id());
                                sendBroadcast(startNext);
                            }

                            return;
                        } else {
                            Intent startNext = new Intent(START_MUSIC);
                            startNext.putExtra(ID_TRACK, listPlay.get(i - 1).getSong_id());
                            sendBroadcast(startNext);

                            return;
                        }
                    }
                }
            }

            // Sends START_MUSIC for the entry after the current one, or wraps to index 0 when
            // REPEAT is on.
            if (intent.getAction().equalsIgnoreCase(NEXT_MUSIC)) {

                Log.e(NEXT_MUSIC, NEXT_MUSIC);
                if (song_playing == null) {
                    return;
                }

                for (int i = 0; i < listPlay.size(); i++) {
                    // The last-index check runs before the id match, so a current song at the end
                    // or missing from the queue takes this path. For 3 songs with the current at
                    // index 2, i=0 and i=1 miss, and i=2 wraps to index 0. An empty queue skips
                    // the loop, so nothing is sent.
                    if (i == listPlay.size() - 1) {
                        if (SaveUtil.getDataBoolean(MusicService.this, "REPEAT", false)) {
                            Intent startNext = new Intent(START_MUSIC);
                            startNext.putExtra(ID_TRACK, listPlay.get(0).getSong_id());
                            sendBroadcast(startNext);
                        }

                        return;
                    } else {
                        if (listPlay.get(i).getSong_id().equalsIgnoreCase(song_playing.getSong_id())) {
                            Intent startNext = new Intent(START_MUSIC);
                            startNext.putExtra(ID_TRACK, listPlay.get(i + 1).getSong_id());
                            sendBroadcast(startNext);

                            return;
                        }
                    }
                }
            }

            if (intent.getAction().equalsIgnoreCase(SEEK_TIME_MUSIC)) {
                int progress = intent.getIntExtra(PROGRESS_MUSIC, 0);
                if (mediaPlayer != null) {
                    // Seeks only; playing or paused state and the flags are unchanged.
                    mediaPlayer.seekTo(progress);
                }
            }
        }
    };


    /**
     * Builds and shows the playing notification for song_playing, which must be non-null here; it
     * is ongoing and not auto-cancelled, and its middle button sends PAUSE_MUSIC.
     */
    private void notificationStart() {
        NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle();
        // Indexes 0, 1 and 2 are the three addAction buttons, so all of them appear in the compact
        // view.
        style.setShowActionsInCompactView(0, 1, 2);
        Intent goNotification = new Intent(MusicService.this, PlayerActivity.class);
        PendingIntent penNotification = PendingIntent.getActivity(MusicService.this, 0, goNotification, 0);

        notificationCompat = (NotificationCompat.Builder) new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_noti_music)
                .setAutoCancel(false)
                .setContentTitle(song_playing.getSong_name())
                .setContentIntent(penNotification)
                .setLargeIcon(song_playing.getImageSong())
                .setContentText(song_playing.getArtist_name())
                .setContentInfo(song_playing.getAlbum_name())
                .setOngoing(true)
                .addAction(R.drawable.ic_previour, "", retreivePlaybackAction(0))
                .addAction(R.drawable.ic_pause, "", retreivePlaybackAction(3))
                .addAction(R.drawable.ic_next, "", retreivePlaybackAction(2))
                .setStyle(style);
        notificationManager.notify(1, notificationCompat.build());
    }


    /**
     * Maps a button index to a broadcast PendingIntent: 0 previous, 1 start, 2 next, 3 pause, and
     * null for any other value. Every case uses request code 1, and the intents still stay
     * distinct because their actions differ.
     */
    private PendingIntent retreivePlaybackAction(int which) {
        Intent action;
        PendingIntent pendingIntent;
        switch (which) {
            case 0:
                action = new Intent(PREVIOUS_MUSIC);
                pendingIntent = PendingIntent.getBroadcast(this, 1, action, 0);
                return pendingIntent;
            case 1:
                action = new Intent(START_MUSIC);
                pendingIntent = PendingIntent.getBroadcast(this, 1, action, 0);
                return pendingIntent;
            case 2:
                action = new Intent(NEXT_MUSIC);
                pendingIntent = PendingIntent.getBroadcast(this, 1, action, 0);
                return pendingIntent;
            case 3:
                action = new Intent(PAUSE_MUSIC);
                pendingIntent = PendingIntent.getBroadcast(this, 1, action, 0);
                return pendingIntent;
            default:
                break;
        }
        return null;
    }

    /**
     * Setup needed before any command works: the tracker, the single MediaPlayer and the
     * notification manager are created, and the receiver is registered for the five actions.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MusicApplication application = (MusicApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mediaPlayer = new MediaPlayer();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAUSE_MUSIC);
        intentFilter.addAction(START_MUSIC);
        intentFilter.addAction(PREVIOUS_MUSIC);
        intentFilter.addAction(NEXT_MUSIC);
        intentFilter.addAction(SEEK_TIME_MUSIC);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        registerReceiver(musicBroadcast, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Returns the value of the base class and does nothing else; the work is driven by broadcasts,
     * not start intents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Unregisters the receiver and stops the progress loop before releasing the player, so neither
     * can reach the released MediaPlayer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(musicBroadcast);
        update_time.removeCallbacks(runUpdate);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * Removes the playback notification when the app's task is removed; playback and the receiver
     * keep running.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        notificationManager.cancel(1);
    }

    /**
     * Case-insensitive id lookup over the whole queue; if ids repeat, the last match wins, and the
     * result is null when nothing matches or the queue is empty.
     */
    private Songs getPlayingSongById(String id) {
        Songs s = null;
        for (int i = 0; i < listPlay.size(); i++) {
            if (listPlay.get(i).getSong_id().equalsIgnoreCase(id)) {
                s = listPlay.get(i);
            }
        }
        return s;
    }
}
