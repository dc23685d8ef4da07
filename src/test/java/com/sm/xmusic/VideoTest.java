package com.sm.xmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.sm.xmusic.fragment.VideoFragment;
import com.sm.xmusic.service.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VideoTest extends AppHost {
    /** Taps the video card under row and returns the page it opens, after checking whether music was paused. */
    private static Intent tap(MainActivity activity, View row, boolean paused) {
        find(row, CardView.class).get(0).performClick();
        assertEquals(paused, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> MusicService.PAUSE_MUSIC.equals(intent.getAction())));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    @Test
    public void aTapOnAVideoPausesTheMusicAndOpensItsPage() {
        MusicService.isPlay = true;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AdapterView<?> videos = CloudTest.list(CloudTest.page(activity, 2, VideoFragment.class), R.id.listVideo);
        Intent page = tap(activity, rowWith(videos, "Copper Sky (Live)"), true);
        assertEquals("v114", page.getStringExtra("ID"));
        YoutubeActivity youtube = Robolectric.buildActivity(YoutubeActivity.class, page).setup().get();
        assertEquals("http://localhost:8765/videos/embed/v114",
                shadowOf((WebView) youtube.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theHomeFeedsVideoCardOpensItsPageAndLeavesStoppedMusicAlone() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AdapterView<?> home = (AdapterView<?>) activity.findViewById(R.id.listHome);
        waitFor(() -> { // on a screen tall enough to show the card below the songs
            home.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            home.layout(0, 0, 720, 4000);
            return texts(home).contains("Midnight Harbor - Official Video");
        });
        assertEquals("v113", tap(activity, rowWith(home, "Midnight Harbor - Official Video"), false).getStringExtra("ID"));
    }
}
