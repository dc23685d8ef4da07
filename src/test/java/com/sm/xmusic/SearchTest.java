/*
 * Robolectric tests of the search screen's three tabs: cloud songs, videos and device songs.
 * search() submits the keyword through MainActivity's SearchView and checks that it sets
 * Constant.keyword and starts SearchActivity; it then builds that activity from the intent and
 * selects page 2. Each list is read only after its tab's loading view is gone. The tests cover
 * results, paged video loading, empty layouts with no matches or with the servers stopped, and a
 * rebuilt cloud view.
 */
package com.sm.xmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sm.xmusic.common.Constant;
import com.sm.xmusic.fragment.CloudSearchFragment;
import com.sm.xmusic.fragment.LocalSearchFragment;
import com.sm.xmusic.fragment.VideoSearchFragment;
import com.sm.xmusic.view.StaggeredLoadModeView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppHost {
    private SearchActivity activity;

    /** Submits the keyword in the main screen's SearchView and opens the search screen it asks for, all three tabs. */
    private void search(String keyword) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The SearchView is looked up only once it can be found in the window.
        waitFor(() -> !find(main.getWindow().getDecorView(), SearchView.class).isEmpty());
        // The true argument submits the query as well as setting it.
        find(main.getWindow().getDecorView(), SearchView.class).get(0).setQuery(keyword, true);
        assertEquals(keyword, Constant.keyword);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager_search)).setCurrentItem(2);
    }

    private View tab(Class<? extends Fragment> type) {
        // Looked up again on each call, so a view remade by detach and attach is the one returned.
        return fragment(activity.getSupportFragmentManager(), type).getView();
    }

    private AdapterView<?> list(Class<? extends Fragment> type, int id) {
        // Waits for the loading view to be GONE, then lays out so the list's rows are made.
        waitFor(() -> tab(type).findViewById(R.id.loading).getVisibility() == View.GONE);
        layout(activity);
        return (AdapterView<?>) tab(type).findViewById(id);
    }

    @Test
    public void aKeywordListsCloudSongsVideosAndDeviceSongs() {
        search("paper");
        AdapterView<?> cloud = list(CloudSearchFragment.class, R.id.listSong);
        // Exactly two cloud songs match paper.
        assertEquals(2, cloud.getCount());
        rowWith(cloud, "Paper Lanterns");
        rowWith(cloud, "Paper Love");
        AdapterView<?> videos = list(VideoSearchFragment.class, R.id.listVideo);
        assertEquals(1, CloudTest.count(videos));
        rowWith(videos, "Paper Love - Dance Practice");
        AdapterView<?> device = list(LocalSearchFragment.class, R.id.listSong);
        // Only Paper Boats matches among the device songs.
        assertEquals(1, device.getCount());
        rowWith(device, "Paper Boats.mp3");
    }

    @Test
    public void videosLoadPageByPageAtTheEndOfTheList() throws Exception {
        search("love"); // 12 videos, pages of 5
        StaggeredLoadModeView videos = (StaggeredLoadModeView) list(VideoSearchFragment.class, R.id.listVideo);
        // Pages of 5 give 5, then 10, then 12, the last page holding only 2.
        for (int shown : new int[] {5, 10, 12}) {
            waitFor(() -> CloudTest.count(videos) == shown);
            // a scroll that brings the end of the list into view
            int total = videos.getAdapter().getCount();
            videos.onScrollStateChanged(videos, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            // First visible total-2 with 2 visible puts the last visible row at total-1, the
            // list's end; with 5 rows, for example, that is rows 3 and 4.
            videos.onScroll(videos, total - 2, 2, total);
        }
        Thread.sleep(500); // time for a further load, which the last page must not have started
        // A single waitFor pass, whose condition holds at once, before counting.
        waitFor(() -> true);
        assertEquals(12, CloudTest.count(videos));
    }

    @Test
    public void aKeywordMatchingNothingShowsEachEmptyLayout() {
        search("zzz");
        for (Class<? extends Fragment> type : new Class[] {CloudSearchFragment.class, VideoSearchFragment.class, LocalSearchFragment.class}) {
            // zzz matches nothing, so each of the three tabs must show its empty layout.
            waitFor(() -> tab(type).findViewById(R.id.layout_emply).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void withTheServersDownCloudAndVideoSearchShowTheirEmptyLayouts() {
        // The finally block restarts the servers so that later tests get answers again.
        stopServer();
        try {
            search("love");
            for (Class<? extends Fragment> type : new Class[] {CloudSearchFragment.class, VideoSearchFragment.class}) {
                waitFor(() -> tab(type).findViewById(R.id.layout_emply).getVisibility() == View.VISIBLE);
            }
        } finally {
            startServer();
        }
    }

    @Test
    public void aRebuiltCloudSearchViewListsEachSongOnce() {
        search("paper");
        list(CloudSearchFragment.class, R.id.listSong);
        Fragment cloud = fragment(activity.getSupportFragmentManager(), CloudSearchFragment.class);
        activity.getSupportFragmentManager().beginTransaction().detach(cloud).commitNow();
        // Detaching and then attaching remakes the cloud tab's view and its list.
        activity.getSupportFragmentManager().beginTransaction().attach(cloud).commitNow();
        // Still two songs after the remake.
        assertEquals(2, list(CloudSearchFragment.class, R.id.listSong).getCount());
    }
}
