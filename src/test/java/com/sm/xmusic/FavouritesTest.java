/*
 * Exercises the My Cloud favourites list. It covers adding a cloud search result from its row
 * menu, deleting a song through a confirmation dialog, and reloading on the UPDATE_MY_CLOUD
 * broadcast. Each test drives the UI through row menus and dialogs, then checks both the list on
 * screen and the rows stored in MyCloudDatabase. AsyncTasks run synchronously by default here, so
 * a reload has finished by the time its result is posted.
 */
package com.sm.xmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.sm.xmusic.common.Constant;
import com.sm.xmusic.database.MyCloudDatabase;
import com.sm.xmusic.fragment.CloudSearchFragment;
import com.sm.xmusic.fragment.MyCloudFragment;
import com.sm.xmusic.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class FavouritesTest extends AppHost {
    /**
     * Kept in a field so favourites can find MyCloudFragment in the main activity even after
     * SearchActivity has started.
     */
    private MainActivity main;

    /** AsyncTasks run their background part at once, so a reload has ended when its result lands. */
    @Before
    public void serialTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The first fragment of that type, pages of pages included. */
    /** The list (id listSong) under root, laid out once it has been told (notified) of that many rows. */
    static AdapterView<?> list(FragmentActivity activity, View root, int rows) {
        AdapterView<?> list = (AdapterView<?>) root.findViewById(R.id.listSong);
        // getCount reflects what the list view was last notified of, so a waited-for count of 0
        // also proves the emptying reached the view.
        waitFor(() -> list.getCount() == rows);
        layout(activity);
        return list;
    }

    static void menu(AdapterView<?> list, String row, int button, String item) {
        // Opens the row's popup menu through its button, then taps the named entry.
        rowWith(list, row).findViewById(button).performClick();
        tapMenuItem(item);
    }

    static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdapterView<?> favourites(int rows) {
        return list(main, fragment(main.getSupportFragmentManager(), MyCloudFragment.class).getView(), rows);
    }

    private static int stored() {
        // Counts the stored rows directly, whatever the list shows.
        return new MyCloudDatabase(RuntimeEnvironment.getApplication()).getListCloud(new ArrayList<>()).size();
    }

    @Test
    public void aCloudSongAddedTwiceFromItsMenuIsListedOnceAndPlays() {
        main = Robolectric.setupActivity(MainActivity.class);
        // The cloud search query comes from Constant.keyword, so the keyword must be set before
        // SearchActivity starts.
        Constant.keyword = "Copper";
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        // The server's data must give exactly one result for this keyword.
        AdapterView<?> found = list(search, fragment(search.getSupportFragmentManager(), CloudSearchFragment.class).getView(), 1);
        menu(found, "Copper Sky", R.id.btmenusong, "Add to My Cloud");
        // Adding the same song a second time must not store a second row.
        menu(found, "Copper Sky", R.id.btmenusong, "Add to My Cloud");

        AdapterView<?> list = favourites(1);
        assertEquals(1, stored());
        // The row shows the artist name as well as the title.
        assertTrue(texts(list).contains("Tidewater Club"));
        // the empty layout of the first (empty) load is gone once a song is listed
        assertFalse(texts((View) list.getParent()).contains("Nothing here yet"));

        // Tapping the row queues the song in MusicService and broadcasts START_MUSIC with the
        // track id as a string extra.
        rowWith(list, "Copper Sky").performClick();
        assertEquals("Copper Sky", MusicService.listPlay.get(0).getSong_name());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "START_MUSIC".equals(i.getAction())).findFirst().get();
        assertEquals("108", start.getStringExtra("com.sm.xmusic.ID_TRACK"));
    }

    @Test
    public void deleteWaitsForTheConfirmationAndTheLastOneLeavesAnEmptyTab() {
        // Seeded before the activity starts, so the first load already lists the song.
        new MyCloudDatabase(RuntimeEnvironment.getApplication()).addSong("108", "Copper Sky", null, null, "Tidewater Club");
        main = Robolectric.setupActivity(MainActivity.class);
        menu(favourites(1), "Copper Sky", R.id.btmenusong, "Delete");
        // The negative button cancels, so the stored row must survive.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stored());

        menu(favourites(1), "Copper Sky", R.id.btmenusong, "Delete");
        // Only the positive button deletes the song.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored());
        AdapterView<?> list = favourites(0);
        assertFalse(texts(list).contains("Copper Sky"));
        // The empty layout sits beside the list, so the search starts from the list's parent.
        assertTrue(texts((View) list.getParent()).contains("Nothing here yet"));
    }

    @Test
    public void aReloadChangesTheListOnlyWithItsResult() {
        MyCloudDatabase db = new MyCloudDatabase(RuntimeEnvironment.getApplication());
        db.addSong("108", "Copper Sky", null, null, "Tidewater Club");
        main = Robolectric.setupActivity(MainActivity.class);
        AdapterView<?> list = favourites(1);
        List<Runnable> tasks = new ArrayList<>();
        // From here tasks are only collected, so the test decides when the reload's background
        // part runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        db.addSong("109", "Paper Love", null, null, "Tidewater Club");
        // The broadcast starts a reload of the favourites list.
        main.sendBroadcast(new Intent("UPDATE_MY_CLOUD"));
        shadowOf(Looper.getMainLooper()).idle();
        tasks.forEach(Runnable::run);
        // the list view has not been told of a change yet, so its adapter holds what it shows
        assertEquals(1, list.getAdapter().getCount());
        // favourites(2) idles and lays out, and only then does the new song appear.
        assertTrue(texts(favourites(2)).contains("Paper Love"));
    }
}
