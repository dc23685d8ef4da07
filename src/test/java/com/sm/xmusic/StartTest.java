package com.sm.xmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.sm.xmusic.service.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppHost {
    @Test
    public void startShowsTheFourTabsAndStartsTheService() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class).get(0);
        String[] titles = new String[pager.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = pager.getAdapter().getPageTitle(i).toString();
        }
        assertEquals("[Home, Feature, Favorite, My Music]", java.util.Arrays.toString(titles));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
    }
}
