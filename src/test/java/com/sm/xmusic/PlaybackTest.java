/*
 * Robolectric tests of playback through MusicService. They cover tapping search rows, the
 * notification's buttons, the next, previous and seek broadcasts, the PlayerActivity controls,
 * repeat and shuffle. The service is built directly, and its private mediaPlayer is read by
 * reflection so the tests can check the ShadowMediaPlayer's state and position. State that tests
 * and service share lives in MusicService's static fields listPlay, song_playing and isPlay. Time
 * moves only through the main looper: idle() runs what is already due, and idleFor advances the
 * clock, which drives prepare delays, time updates and the end of a song.
 */
package com.sm.xmusic;

import static com.sm.xmusic.service.MusicService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sm.xmusic.common.Constant;
import com.sm.xmusic.model.Songs;
import com.sm.xmusic.service.MusicService;
import com.sm.xmusic.util.SaveUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 6-8: playing a song, controlling it from the notification and from the player screen. */
public class PlaybackTest extends AppHost {
    /**
     * The application context, used to send broadcasts and to read the notification manager.
     */
    private Context app;
    private MusicService service;

    /** The host's part: startService creates no service here. */
    @Before
    public void createService() {
        app = RuntimeEnvironment.getApplication();
        // Only onCreate runs; the tests then drive this instance with broadcasts and notification
        // intents.
        service = Robolectric.buildService(MusicService.class).create().get();
    }

    @Test
    public void aTappedSongPlaysWithItsNotificationAndTimeUpdates() {
        // a song takes half a second to prepare; no time update may ask for its place before that
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 500));
        player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device: a call in the wrong state is an error
        // The keyword must be set before SearchActivity is built, since the search reads it then.
        SearchActivity search = search("Paper");
        // Paper Lanterns is a cloud result, so it streams: a toast appears and the player stays in
        // PREPARING for the 500 ms prepare time.
        tap(search, "Paper Lanterns");
        assertEquals(app.getString(R.string.start_steaming), ShadowToast.getTextOfLatestToast());
        assertEquals(PREPARING, player().getState());
        // Advancing exactly the prepare time lets preparation complete, and the song starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(STARTED, player().getState());
        assertEquals("Paper Lanterns", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        ((ViewPager) search.findViewById(R.id.pager_search)).setCurrentItem(2);
        // Page 2 holds the device songs, whose data source is the file path itself.
        tap(search, "Paper Boats.mp3");
        assertEquals(DataSource.toDataSource("/sdcard/Music/Paper Boats.mp3"), player().getDataSource());
        assertEquals(STARTED, player().getState());
        assertEquals("Paper Boats.mp3", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Blue Kettle", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second, the latest time update carries the 180000 ms length from the media
        // info and the 1000 ms position.
        Intent update = lastUpdate();
        assertEquals(180000, update.getIntExtra(TOTAL_MUSIC_DURATION, 0));
        assertEquals(1000, update.getIntExtra(CURRENT_MUSIC_DURATION, 0));
    }

    @Test
    public void theNotificationsButtonsPauseResumeAndSkipAndTheServiceSeeks() throws Exception {
        // An empty keyword lists all six device songs.
        SearchActivity search = search("");
        ((ViewPager) search.findViewById(R.id.pager_search)).setCurrentItem(2);
        tap(search, "Paper Boats.mp3");
        tap(search, "Morning Walk.mp3");
        assertEquals(6, MusicService.listPlay.size()); // the list again, not added to the queue
        // Recorded broadcasts are cleared so the count below covers only the coming second.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One update in that second, not one for each of the two tapped songs.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> UPDATE_TIME_MUSIC.equals(i.getAction())).count());
        // The third action is next: Morning Walk is at index 0 of the device order, so next moves
        // to index 1.
        action(2);
        assertEquals(MusicService.listPlay.get(1), song_playing);
        // The first action is previous, which returns to Morning Walk.
        action(0);
        assertEquals("Morning Walk.mp3", song_playing.getSong_name());
        action(1);
        assertEquals(PAUSED, player().getState());
        assertFalse(isPlay);
        action(1); // the paused notification's middle button resumes
        assertEquals(STARTED, player().getState());
        assertTrue(isPlay);
        // Asks the service to seek to 60 s; getCurrentPositionRaw reads the position without
        // advancing the clock.
        app.sendBroadcast(new Intent(SEEK_TIME_MUSIC).putExtra(PROGRESS_MUSIC, 60000));
        idle();
        assertEquals(60000, player().getCurrentPositionRaw());
    }

    @Test
    public void nextAndPreviousStayAtTheEndsWithRepeatOffWrapWithItOnAndAnEndedSongGoesOn() {
        // With repeat off, previous on the first song stays on a, and next on the last song stays
        // on c.
        play("a");
        send(PREVIOUS_MUSIC);
        assertEquals("a", song_playing.getSong_name());
        play("c");
        send(NEXT_MUSIC);
        assertEquals("c", song_playing.getSong_name());
        // Once repeat is saved as true, next from c wraps to a and previous from a wraps to c.
        SaveUtil.saveDataBoolean(app, Constant.REPEAT, true);
        send(NEXT_MUSIC);
        assertEquals("a", song_playing.getSong_name());
        send(PREVIOUS_MUSIC);
        assertEquals("c", song_playing.getSong_name());
        // Three minutes covers c's 180000 ms length; when it ends the service goes on, and with
        // repeat on it wraps to a.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals("a", song_playing.getSong_name());
    }

    @Test
    public void thePlayerScreenFromTheNotificationControlsTheService() {
        play("b");
        // getSavedIntent returns the intent inside the notification's PendingIntent, so the player
        // screen opens as a tap on the notification would open it.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        assertEquals("b", text(player, R.id.tvname));
        assertEquals("Artist b", text(player, R.id.tvartist));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        assertEquals(180000, seekBar.getMax());
        // The seek bar follows the time update: its maximum is the length and its progress is the
        // 1000 ms position.
        assertEquals(1000, seekBar.getProgress());
        click(player, R.id.btplay);
        assertEquals(PAUSED, player().getState());
        // The seek bar's default key step is max/20, so 180000/20 = 9000, and one right press
        // moves progress from 1000 to 10000; the change also seeks the player.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals(10000, seekBar.getProgress());
        assertEquals(10000, player().getCurrentPositionRaw());
        click(player, R.id.btplay);
        assertEquals(STARTED, player().getState());

        click(player, R.id.btnext);
        assertEquals("c", text(player, R.id.tvname));
        click(player, R.id.btprevious);
        assertEquals("b", text(player, R.id.tvname));
        click(player, R.id.cbrepeat);
        // With repeat on, two nexts from b go b to c, then wrap from c to a.
        click(player, R.id.btnext);
        click(player, R.id.btnext);
        assertEquals("a", text(player, R.id.tvname));
    }

    @Test
    public void withNothingPlayedThePlayerScreenShowsNoSongAndShuffleShufflesTheNextListTap() {
        // Built without an intent and with nothing played; the three buttons below must leave
        // song_playing null and the player idle.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals("", text(player, R.id.tvname));
        click(player, R.id.btprevious);
        click(player, R.id.btplay);
        click(player, R.id.btnext);
        assertNull(song_playing);
        assertEquals(IDLE, player().getState());
        // Shuffle is turned on here and takes effect at the next list tap.
        click(player, R.id.cbshuffle);

        SearchActivity search = search("");
        ((ViewPager) search.findViewById(R.id.pager_search)).setCurrentItem(2);
        String inOrder = "[Morning Walk.mp3, Paper Boats.mp3, Night Bus.mp3, Cedar Hill.mp3, Open Window.mp3, Little Lamp.mp3]";
        // A shuffle may keep the order by chance (1 in 720); three in a row will not.
        for (int i = 0; i < 3 && (i == 0 || queued().equals(inOrder)); i++) {
            // The queue is emptied before each tap so the tap fills a fresh one instead of testing
            // the previous pass.
            MusicService.listPlay.clear();
            tap(search, "Little Lamp.mp3");
        }
        assertEquals("Little Lamp.mp3", song_playing.getSong_name());
        assertNotEquals(inOrder, queued());
        // Sorting by name shows the shuffled queue holds the same six songs, each once.
        MusicService.listPlay.sort((a, b) -> a.getSong_name().compareTo(b.getSong_name()));
        assertEquals("[Cedar Hill.mp3, Little Lamp.mp3, Morning Walk.mp3, Night Bus.mp3, Open Window.mp3, Paper Boats.mp3]", queued());
    }

    private static String queued() {
        // Song names in queue order, in List.toString form, for comparison with literal strings.
        List<String> names = new ArrayList<>();
        for (Songs song : MusicService.listPlay) {
            names.add(song.getSong_name());
        }
        return names.toString();
    }

    private ShadowMediaPlayer player() {
        // Reads the field on each call, so the assertions always see the player the service
        // currently holds.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer"));
    }

    private Notification notification() {
        // The notification posted with id 1 by the service.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private Intent lastUpdate() {
        // Keeps the latest UPDATE_TIME_MUSIC among all recorded broadcasts; null if there was
        // none.
        Intent update = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            update = UPDATE_TIME_MUSIC.equals(sent.getAction()) ? sent : update;
        }
        return update;
    }

    /** Queues the device songs a, b, c as a list tap does, and starts the one named. */
    private void play(String name) {
        // Clears the queue and adds songs a, b and c at /sdcard/Music/<name>.mp3, then asks the
        // service to start the named one.
        MusicService.listPlay.clear();
        for (String id : new String[]{"a", "b", "c"}) {
            MusicService.listPlay.add(new Songs(id, id, "/sdcard/Music/" + id + ".mp3", "Album", "1", "Artist " + id, "1"));
        }
        app.sendBroadcast(new Intent(START_MUSIC).putExtra(ID_TRACK, name));
        idle();
    }

    private void send(String action) {
        // Broadcasts are delivered on the main looper, so idle() lets the service's receiver run
        // before the caller checks.
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private void action(int index) throws Exception {
        // Fires the PendingIntent of the notification action at that index: 0 is previous, 1 is
        // play or pause, 2 is next.
        notification().actions[index].actionIntent.send();
        idle();
    }

    private static SearchActivity search(String keyword) {
        Constant.keyword = keyword;
        return Robolectric.setupActivity(SearchActivity.class);
    }

    /** Taps the list row showing that text once it has loaded. */
    private static void tap(Activity activity, String text) {
        // A one-element array, because the lambda cannot assign to a local variable but can fill
        // an array slot.
        View[] row = new View[1];
        waitFor(() -> {
            // Lays out on each poll so rows appear as lists load. The search then scans every
            // ListView's current children and keeps the last one whose texts contain the text.
            layout(activity);
            for (ListView list : find(activity.getWindow().getDecorView(), ListView.class)) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    row[0] = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : row[0];
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs everything already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
