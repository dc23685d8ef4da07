/*
 * Base class for the Robolectric tests. Before each test it makes sure a local HTTP server on port
 * 8765 is serving the files under stubs/server/data, registers the media content provider and
 * seeds it from stubs/media/media.tsv, and gives every MediaPlayer source a length of 180 seconds.
 * It also resets MusicService's static play state and Constant.keyword, so that state from one
 * test does not reach the next. The static helpers drive the UI: waitFor pumps the main looper
 * until a condition holds, layout forces a 720x1280 pass, and the other helpers find views,
 * fragments, rows and menu entries.
 */
package com.sm.xmusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.xmusic.common.Constant;
import com.sm.xmusic.service.MusicService;
import com.sm.xmusic.stubs.ApiServer;
import com.sm.xmusic.stubs.MediaProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: the servers' stand-in on the settings' port, the media library's
 * stand-in registered and seeded, MediaPlayer told of every data source, the app's statics reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Static, so it outlives each test instance; null means no server is running and the next
     * startServer creates one.
     */
    static ApiServer server;

    @Before
    public void host() throws Exception {
        // Reuses a server that an earlier test left running, so only a test that stopped it causes
        // a restart.
        startServer();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.seed(RuntimeEnvironment.getApplication().getContentResolver(), Paths.get("stubs/media/media.tsv"));
        // Every data source reports a duration of 180000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // MusicService keeps these as statics, which survive between tests in the same JVM;
        // clearing them keeps a song queued in one test out of the next.
        MusicService.listPlay.clear();
        MusicService.song_playing = null;
        MusicService.isPlay = false;
        MusicService.isPause = false;
        Constant.keyword = "";
    }

    static void startServer() {
        if (server == null) {
            server = ApiServer.start(8765, Paths.get("stubs/server/data"));
        }
    }

    static void stopServer() {
        // Clearing the field lets startServer, or the next test's setup, start a fresh server.
        server.stop();
        server = null;
    }

    /** Stops the stand-in and answers each path under prefix with body in its place: prefix, body, prefix, body... */
    static HttpServer serve(String... answers) throws IOException {
        // Frees port 8765 first, because both servers bind it. The caller stops the returned
        // server and calls startServer to bring the usual one back.
        stopServer();
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        // Reads the arguments in pairs: answers[i] is a path prefix and answers[i+1] its body.
        // Paths under no registered prefix get the HttpServer's 404.
        for (int i = 0; i < answers.length; i += 2) {
            byte[] body = answers[i + 1].getBytes(StandardCharsets.UTF_8);
            fake.createContext(answers[i], ex -> {
                // Sends the byte count of the UTF-8 body rather than the string length, so
                // non-ASCII text arrives whole.
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
        }
        fake.start();
        return fake;
    }

    /** Runs the main looper, letting background work (Volley, AsyncTask) land, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds with the assertion message "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before checking, so posted callbacks such as a Volley response delivered to
            // the main thread run first; waitFor(() -> true) therefore drains the looper once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Exact 720x1280 specs give the decor a fixed size, so list views create their child rows;
        // without this pass there may be no rows to search.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every view of that type under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts, and the walk is depth-first, so a parent comes before its
        // children.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the visible TextViews under root. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            // Skips hidden views and empty texts, so labels inside a GONE layout are left out.
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The fragment of that type among the manager's fragments and theirs, or null. */
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // A null fragment list counts as no fragments, and null entries are skipped.
        for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
            // Depth-first: a fragment of the wrong type has its child fragments searched before
            // its next sibling.
            T found = f == null ? null : type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item of the popup menu that is showing. */
    static void tapMenuItem(String title) {
        // Uses the most recently shown popup window, so the menu must already be open.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = find(content, ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                // A null view is passed; the item listener gets the position and id.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static View rowWith(AdapterView<?> list, String text) {
        for (View row : find(list, View.class)) {
            // Only direct children of the list count as rows, and the first one whose visible
            // texts include the text is returned.
            if (row.getParent() == list && texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }
}
