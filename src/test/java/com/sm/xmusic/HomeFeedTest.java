/*
 * Exercises the home feed grid, whose adapter items are section objects added one by one as a
 * chain of requests completes; the class names of those objects give the section order. Tests
 * check the full order against the local server, a feed reduced to the rating prompt when every
 * request fails, and the prompt left out once a rating of 4 is stored. Others cover the rating
 * bar's effect on preferences and the store link, incomplete song data, a detach and attach
 * rebuild, and destroying the activity while the chain is still running.
 */
package com.sm.xmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.sm.xmusic.fragment.HomeFragment;
import com.sm.xmusic.view.WrapListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


public class HomeFeedTest extends AppHost {
    /**
     * Set by home, so last and rating can read this activity's preferences.
     */
    private MainActivity activity;

    /** Starts the app and waits until the home feed's chain has ended in its last step. */
    private StaggeredGridView home() {
        activity = Robolectric.setupActivity(MainActivity.class);
        StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.listHome);
        // A hidden loading view alone is not enough, because the chain ends by adding its last
        // section, so the wait also needs that section.
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE
                && sections(grid.getAdapter()).contains(last()));
        layout(activity);
        return grid;
    }

    private String last() {
        // A stored star below 4 (0 when none is stored) means the rating prompt ends the feed;
        // otherwise HotVideoView does. With 4 stored, the wait therefore looks for HotVideoView.
        return activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getFloat("star", 0) < 4 ? "RateView" : "HotVideoView";
    }

    private static List<String> sections(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null) {
                // Null items are skipped, so only real sections are named.
                names.add(item.getClass().getSimpleName());
            }
        }
        return names;
    }

    /** The grid's rows, each built by its section as the grid builds it. */
    private static List<View> rows(StaggeredGridView grid) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes each section build a new row.
            rows.add(grid.getAdapter().getView(i, null, grid));
        }
        // Drains the looper once, so work posted while the rows were built runs before they are
        // inspected.
        waitFor(() -> true);
        return rows;
    }

    private static List<String> allTexts(View row) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(row, TextView.class)) {
            // Keeps hidden and empty texts as well, unlike texts, so that positions stay fixed for
            // subList.
            texts.add(view.getText().toString());
        }
        return texts;
    }

    @Test
    public void homeFeedShowsItsSectionsInOrder() {
        StaggeredGridView grid = home();
        assertEquals("[RecommendView, TrackView, AdsItemView, HotVideoView, RateView]", sections(grid.getAdapter()).toString());
        List<View> rows = rows(grid);
        // the stand-in's recommends chart, top_worldwide chart and first featured video
        WrapListView recommended = find(rows.get(0), WrapListView.class).get(0);
        assertEquals(3, recommended.getAdapter().getCount());
        assertEquals("Love in the Rain", ((com.sm.xmusic.model.Songs) recommended.getAdapter().getItem(0)).getSong_name());
        // subList(1, 11) skips the first text, then takes ten texts: a rank and a title for each
        // of the first five tracks.
        assertEquals("[1, Midnight Harbor, 2, Summer Love Letter, 3, Slow Love, 4, Lovesick Lighthouse, 5, Quiet Engines]",
                allTexts(rows.get(1)).subList(1, 11).toString());
        // the ad stand-in fails to load, and the ad row hides itself
        assertEquals(View.GONE, rows.get(2).getVisibility());
        assertEquals(true, allTexts(rows.get(3)).contains("Midnight Harbor - Official Video"));
        assertEquals(1, find(rows.get(4), RatingBar.class).size());
    }

    @Test
    public void everyStepFailingStillEndsInTheRatePrompt() {
        // With no server every request fails, yet the chain must still reach its last step.
        stopServer();
        try {
            assertEquals("[RateView]", sections(home().getAdapter()).toString());
        } finally {
            startServer();
        }
    }

    @Test
    public void aStoredRatingOfFourLeavesThePromptOut() {
        // commit writes synchronously, so the rating is stored before the app starts and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putFloat("star", 4f).commit();
        assertEquals("[RecommendView, TrackView, AdsItemView, HotVideoView]", sections(home().getAdapter()).toString());
    }

    @Test
    public void rating() {
        RatingBar bar = find(rows(home()).get(4), RatingBar.class).get(0);
        // A rating of 2 is stored but starts no activity.
        bar.setRating(2f);
        assertEquals(2f, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getFloat("star", 0), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A rating of 5 is stored, opens the store page by its market URI and shows the rate
        // toast.
        bar.setRating(5f);
        assertEquals(5f, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getFloat("star", 0), 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.sm.xmusic", store.getDataString());
        assertEquals(activity.getString(R.string.rate), ShadowToast.getTextOfLatestToast());

        // With activity checks on, starting an intent that no activity resolves throws; the rating
        // of 4 must still be stored without a crash.
        shadowOf(activity.getApplication()).checkActivities(true); // a device with no store app
        bar.setRating(4f);
        assertEquals(4f, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getFloat("star", 0), 0);
    }

    @Test
    public void songsLackingAFieldAreSkippedAndEachStepRunsOnce() throws Exception {
        // Every chart answers one song holding only an id, song details are just as bare, and the
        // video list is empty; the songs lacking fields are skipped, yet every section must still
        // appear.
        HttpServer fake = serve("/chart/", "{\"status\":1,\"data\":[{\"id\":\"1\"}]}",
                "/songs/", "[{\"id\":\"1\"}]", "/videos/", "{\"items\":[]}");
        try {
            StaggeredGridView grid = home();
            // Waits past the end of the chain, so a step that ran twice would have added a
            // duplicate section before the assertion.
            Thread.sleep(500);
            waitFor(() -> true);
            assertEquals("[RecommendView, TrackView, AdsItemView, HotVideoView, RateView]", sections(grid.getAdapter()).toString());
        } finally {
            fake.stop(0);
            startServer();
        }
    }

    @Test
    public void aRebuiltViewShowsEachSectionOnce() {
        home();
        FragmentManager fm = activity.getSupportFragmentManager();
        HomeFragment fragment = fragment(fm, HomeFragment.class);
        // Detach and attach destroy and recreate the fragment's view while keeping the fragment,
        // so the feed is built again.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        StaggeredGridView grid = (StaggeredGridView) fragment.getView().findViewById(R.id.listHome);
        waitFor(() -> fragment.getView().findViewById(R.id.loading).getVisibility() == View.GONE
                && sections(grid.getAdapter()).contains("RateView"));
        // Each section appears once: the rebuilt feed does not keep the old sections next to the
        // new ones.
        assertEquals("[RecommendView, TrackView, AdsItemView, HotVideoView, RateView]", sections(grid.getAdapter()).toString());
    }

    @Test
    public void leavingBeforeTheChainEndsDoesNotCrash() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StaggeredGridView grid = (StaggeredGridView) controller.get().findViewById(R.id.listHome);
        // The activity is destroyed before the wait. Responses that arrive afterwards must not
        // crash, and the chain still goes on to add HotVideoView to the adapter.
        controller.destroy();
        waitFor(() -> sections(grid.getAdapter()).contains("HotVideoView"));
    }
}
