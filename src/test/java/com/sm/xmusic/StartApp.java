/*
 * Draws and prints the app's opening screen with native graphics at 720 by 1280 px, which is 360
 * by 640 dp at xhdpi's 2 px per dp. MainActivity is started, and the test waits until the home
 * feed's adapter ends with a RateView item. The window is then measured, laid out and polled fifty
 * times so late answers can arrive. Finally it prints the pager's tab titles and each shown feed
 * row's texts, and saves the window drawn into a bitmap as a PNG.
 */
package com.sm.xmusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.sm.xmusic.view.RateView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start example (README): the host's part, then the app's start. Prints the tabs and the home
 * feed's rows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppHost {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        StaggeredGridView home = (StaggeredGridView) activity.findViewById(R.id.listHome);
        // The feed counts as complete when its last item is a RateView.
        waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0
                && home.getAdapter().getItem(home.getAdapter().getCount() - 1) instanceof RateView);
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 50; i++) {
            // lets the covers and the ad stand-in's answer arrive
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            // 720 by 1280 px is 360 by 640 dp at xhdpi's 2 px per dp.
            decor.layout(0, 0, 720, 1280);
            waitFor(() -> true);
            // Fifty passes with 20 ms sleeps give about one second of real time for work on other
            // threads.
            Thread.sleep(20);
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            out.append(" [").append(pager.getAdapter().getPageTitle(i)).append(']');
        }
        out.append("\nHome feed:\n");
        for (int i = 0; i < home.getChildCount(); i++) {
            // Only rows that are shown go into the printed feed.
            if (home.getChildAt(i).isShown()) {
                out.append("  ").append(String.join(" | ", texts(home.getChildAt(i)))).append('\n');
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The bitmap has the same size as the layout, so the whole window is drawn.
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (OutputStream file = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println(out.append("Screenshot: target/start.png"));
    }
}
