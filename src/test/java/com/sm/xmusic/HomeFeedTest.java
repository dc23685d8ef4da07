package com.sm.xmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.sm.xmusic.view.WrapListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;

public class HomeFeedTest extends AppHost {
    private MainActivity activity;

    /** Starts the app and waits until the home feed's chain has ended in its last step. */
    private StaggeredGridView home() {
        activity = Robolectric.setupActivity(MainActivity.class);
        StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.listHome);
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE
                && sections(grid.getAdapter()).contains(last()));
        layout(activity);
        return grid;
    }

    private String last() {
        return activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getFloat("star", 0) < 4 ? "RateView" : "HotVideoView";
    }

    private static List<String> sections(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null) {
                names.add(item.getClass().getSimpleName());
            }
        }
        return names;
    }

    @Test
    public void homeFeedShowsItsSectionsInOrder() {
        StaggeredGridView grid = home();
        assertEquals("[RecommendView, TrackView, AdsItemView, HotVideoView, RateView]", sections(grid.getAdapter()).toString());
        assertEquals(3, find(grid, WrapListView.class).get(0).getAdapter().getCount());
        assertEquals(5, find(grid, HListView.class).get(0).getChildAt(0) instanceof android.view.ViewGroup
                ? ((android.view.ViewGroup) find(grid, HListView.class).get(0).getChildAt(0)).getChildCount() : -1);
        // the first recommended song of the stand-in's chart, and its first featured video
        List<String> shown = texts(grid);
        assertEquals(true, shown.contains("Love in the Rain"));
        assertEquals(true, shown.contains(texts(find(grid, android.support.v7.widget.CardView.class).get(0)).get(0)));
        // the ad stand-in fails to load, and the ad row hides itself
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.adView).getParent()).getVisibility());
        assertEquals(1, find(grid, RatingBar.class).size());
    }

    @Test
    public void everyStepFailingStillEndsInTheRatePrompt() {
        stopServer();
        try {
            assertEquals("[RateView]", sections(home().getAdapter()).toString());
        } finally {
            startServer();
        }
    }

    @Test
    public void aStoredRatingOfFourLeavesThePromptOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putFloat("star", 4f).commit();
        assertEquals("[RecommendView, TrackView, AdsItemView, HotVideoView]", sections(home().getAdapter()).toString());
    }

    @Test
    public void rating() {
        RatingBar bar = find(home(), RatingBar.class).get(0);
        bar.setRating(2f);
        assertEquals(2f, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getFloat("star", 0), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        bar.setRating(5f);
        assertEquals(5f, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getFloat("star", 0), 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.sm.xmusic", store.getDataString());
        assertEquals(activity.getString(R.string.rate), ShadowToast.getTextOfLatestToast());
    }
}
