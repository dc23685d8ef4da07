/*
 * Exercises the three cloud pages (featured, trending and video) against the local server. It
 * checks their first load, a pull-to-refresh, what each page shows when the server is down, and
 * recovery after a refresh that gets an unusable answer. The helpers page, list and count take a
 * test from the main activity to a laid-out list and its number of item rows.
 */
package com.sm.xmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.sm.xmusic.fragment.SoundFeatureFragment;
import com.sm.xmusic.fragment.SoundTrendingFragment;
import com.sm.xmusic.fragment.VideoFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class CloudTest extends AppHost {
    /** Selects the "Feature" tab, then the cloud page at position, as taps on their titles do. */
    static <T extends Fragment> T page(MainActivity activity, int position, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The inner pager gets its adapter only once the Feature tab is built, so setting its page
        // earlier would have no effect.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager_cloud)).getAdapter() != null);
        ((ViewPager) activity.findViewById(R.id.pager_cloud)).setCurrentItem(position);
        // Searched recursively, because a page can be a child of another fragment.
        return fragment(activity.getSupportFragmentManager(), type);
    }

    /** The page's list once its answer is in, laid out. */
    static AdapterView<?> list(Fragment page, int id) {
        // The page hides its loading view once its answer has been handled; layout then creates
        // the rows that rowWith looks for.
        waitFor(() -> page.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        layout(page.getActivity());
        return (AdapterView<?>) page.getView().findViewById(id);
    }

    static int count(AdapterView<?> list) {
        // A page listing 20 songs therefore has an adapter count of 21.
        return list.getAdapter().getCount() - 1; // the load-more footer
    }

    @Test
    public void cloudTabsListFeaturedTrendingAndVideos() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AdapterView<?> featured = list(page(activity, 0, SoundFeatureFragment.class), R.id.listSong);
        assertEquals(20, count(featured)); // the first 20 of the chart top_worldwide
        // rowWith throws when no row shows the title, so this line acts as an assertion.
        rowWith(featured, "Midnight Harbor");
        AdapterView<?> trending = list(page(activity, 1, SoundTrendingFragment.class), R.id.listSong);
        assertEquals(10, count(trending));
        rowWith(trending, "Orange Window");
        AdapterView<?> videos = list(page(activity, 2, VideoFragment.class), R.id.listVideo);
        assertEquals(8, count(videos));
        rowWith(videos, "Midnight Harbor - Official Video");
    }

    @Test
    public void aPullToRefreshReplacesTrendingAndVideos() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Only the trending and video pages are refreshed here; the featured page is left out.
        for (Fragment page : new Fragment[] {page(activity, 1, SoundTrendingFragment.class), page(activity, 2, VideoFragment.class)}) {
            int id = page instanceof VideoFragment ? R.id.listVideo : R.id.listSong;
            int before = count(list(page, id));
            // as a pull: the layout shows its spinner, calls its listener, and lays out again
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.refreshLayout);
            // The listener field is private, so reflection reaches it; calling it directly skips
            // the drag gesture.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            layout(activity); // a layout pass before the answer lands
            waitFor(() -> !refresh.isRefreshing());
            // A refresh from unchanged server data must give the same count, so the list is
            // replaced and not appended to.
            assertEquals(before, count(list(page, id)));
        }
    }

    @Test
    public void withTheServersDownEachCloudTabShowsItsEmptyLayout() {
        // With nothing on the port every request fails, and each page must show its empty layout
        // instead of a list.
        stopServer();
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            for (Fragment page : new Fragment[] {page(activity, 0, SoundFeatureFragment.class),
                    page(activity, 1, SoundTrendingFragment.class), page(activity, 2, VideoFragment.class)}) {
                waitFor(() -> page.getView().findViewById(R.id.layout_emply).getVisibility() == View.VISIBLE);
            }
        } finally {
            startServer();
        }
    }

    @Test
    public void aRefreshThatFailsStopsItsSpinnerAndTheNextHidesTheEmptyLayout() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (Fragment page : new Fragment[] {page(activity, 1, SoundTrendingFragment.class), page(activity, 2, VideoFragment.class)}) {
            int before = count(list(page, page instanceof VideoFragment ? R.id.listVideo : R.id.listSong));
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.refreshLayout);
            View empty = page.getView().findViewById(R.id.layout_emply);
            // Every path under /chart/ now answers with status 0 and no data. Every other path has
            // no handler, so those requests fail too.
            HttpServer fake = serve("/chart/", "{\"status\":0}");
            try {
                refresh.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
                waitFor(() -> empty.getVisibility() == View.VISIBLE);
                // A failed refresh must also stop the spinner, not only show the empty layout.
                assertFalse(refresh.isRefreshing());
            } finally {
                // stop(0) frees the port at once, so startServer can bind it again.
                fake.stop(0);
                startServer();
            }
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            waitFor(() -> !refresh.isRefreshing());
            // With the usual server back, a successful refresh hides the empty layout and restores
            // the first count.
            assertEquals(View.GONE, empty.getVisibility());
            assertEquals(before, count(list(page, page instanceof VideoFragment ? R.id.listVideo : R.id.listSong)));
        }
    }
}
