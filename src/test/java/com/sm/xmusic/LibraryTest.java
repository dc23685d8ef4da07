/*
 * Robolectric tests of the device music library shown in MainActivity's local pages: the songs,
 * albums and playlists lists, the album and playlist screens they open, and removing, adding and
 * deleting playlist members. Results are checked in two ways: through the visible rows (texts,
 * rowWith) and directly in the MediaStore tables through ids() and members(). Before each test,
 * AsyncTask work runs inline on the calling thread, so a list is filled as soon as its load
 * starts. The last test instead collects the background parts and runs them later, after the views
 * they were started for have been rebuilt or removed.
 */
package com.sm.xmusic;

import static com.sm.xmusic.FavouritesTest.confirm;
import static com.sm.xmusic.FavouritesTest.list;
import static com.sm.xmusic.FavouritesTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sm.xmusic.adapter.AlbumAdapter;
import com.sm.xmusic.common.Constant;
import com.sm.xmusic.fragment.AlbumFragment;
import com.sm.xmusic.fragment.ArtistFragment;
import com.sm.xmusic.fragment.LocalSearchFragment;
import com.sm.xmusic.fragment.PlaylistDialogFragment;
import com.sm.xmusic.fragment.PlaylistFragment;
import com.sm.xmusic.fragment.SongsFragment;
import com.sm.xmusic.model.Songs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class LibraryTest extends AppHost {
    private MainActivity main;

    @Before
    public void myMusic() {
        // Every AsyncTask's background part now runs at once on the thread that executes it, so
        // each fragment's load finishes before the following step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Main is laid out after the outer pager moves to page 3, so that page's fragments and the
        // inner pager_local exist before the next step looks up pager_local.
        layout(main);
        // the middle page (Album), so that Songs and Playlist are made as well
        ((ViewPager) main.findViewById(R.id.pager_local)).setCurrentItem(1, false);
    }

    /**
     * Finds the fragment of that type in main's fragment manager and hands its view to
     * FavouritesTest.list. rows is the expected row count, such as 6 for songs, 3 for albums, and
     * 0 after the only playlist is deleted.
     */
    private AdapterView<?> page(Class<? extends Fragment> type, int rows) {
        return list(main, fragment(main.getSupportFragmentManager(), type).getView(), rows);
    }

    private <T extends android.app.Activity> T opened(Class<T> type) {
        // Takes the next intent main started; if a click started nothing, this is null and the
        // test fails at the next line.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from that same intent so it receives whatever album or playlist
        // the click put into it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The _id column of a media library table, in its order. */
    private static List<Long> ids(Uri uri, String column) {
        // Reads whichever column is named, such as audio_id or play_order, as longs. No selection
        // or sort order is given, so rows come in the provider's own order.
        List<Long> ids = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (c.moveToNext()) {
                // Index 0 works because the projection asks for a single column.
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    private static Uri members(long playlist) {
        // Gives the members table of one playlist on the external volume; these tests use playlist
        // 1, named Evening.
        return MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
    }

    @Test
    public void songsAndAlbumsAreListedAndAnAlbumOpensItsSongs() {
        assertTrue(texts(page(SongsFragment.class, 6)).contains("Little Lamp.mp3"));
        AdapterView<?> albums = page(AlbumFragment.class, 3);
        assertTrue(texts(albums).contains("Far Fields"));
        rowWith(albums, "Quiet Streets").performClick();
        // Reading Night Bus's metadata is made to fail before the album screen is built; the
        // assertion below shows the song is still listed with its artist.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/Music/Night Bus.mp3"), new IllegalArgumentException()); // can't be read

        AlbumActivity album = opened(AlbumActivity.class);
        AdapterView<?> songs = list(album, album.getWindow().getDecorView(), 3);
        // Each row contributes its name and then its artist, so the three rows give six entries.
        assertEquals("[Morning Walk.mp3, Blue Kettle, Night Bus.mp3, Blue Kettle, Paper Boats.mp3, Blue Kettle]",
                texts(songs).toString());
        assertTrue(texts(album.getWindow().getDecorView()).contains("Quiet Streets"));

        Songs unreadable = new Songs(); // an album whose cover file can't be read shows the placeholder
        unreadable.setAlbum_art("/sdcard/Music/missing.jpg");
        // Builds one AlbumAdapter row directly for a song whose album_art path names a file that
        // does not exist.
        View row = new AlbumAdapter(main, new ArrayList<>(List.of(unreadable))).getView(0, null, albums);
        assertNotNull(((ImageView) row.findViewById(R.id.image_song)).getDrawable());
    }

    @Test
    public void aPlaylistOpensItsSongsAndRemovingOneChangesItsCount() {
        AdapterView<?> playlists = page(PlaylistFragment.class, 1);
        // One playlist row, whose texts are its name and its member count.
        assertEquals("[Evening, 2 songs]", texts(playlists).toString());
        rowWith(playlists, "Evening").performClick();

        PlaylistActivity playlist = opened(PlaylistActivity.class);
        AdapterView<?> songs = list(playlist, playlist.getWindow().getDecorView(), 2);
        assertEquals("[Paper Boats.mp3, Blue Kettle, Cedar Hill.mp3, Lena Marsh]", texts(songs).toString());
        menu(songs, "Paper Boats.mp3", R.id.btmenusong, "Remove from playlist");
        // Playlist 1 held audio ids 2 and 4; removing Paper Boats leaves only 4, Cedar Hill.
        assertEquals("[4]", ids(members(1), "audio_id").toString());
        // The playlist screen's own list now shows one row.
        assertEquals("[Cedar Hill.mp3, Lena Marsh]", texts(list(playlist, playlist.getWindow().getDecorView(), 1)).toString());
        // the Playlist page reloads on UPDATE_PLAYLIST
        waitFor(() -> { layout(main); return texts(playlists).contains("1 songs"); });
    }

    @Test
    public void aPlaylistIsDeletedAfterTheConfirmation() {
        // Opens the Evening row's btmenu menu and picks Delete; nothing is removed until the
        // dialog is confirmed below.
        menu(page(PlaylistFragment.class, 1), "Evening", R.id.btmenu, "Delete playlist");
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The playlists table itself is empty, not only the page.
        assertEquals(0, ids(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id").size());
        assertFalse(texts(page(PlaylistFragment.class, 0)).contains("Evening"));
    }

    @Test
    public void aSongAddedToAPlaylistFromItsMenuJoinsIt() {
        // Choosing Add to playlist shows a PlaylistDialogFragment in main's fragment manager.
        menu(page(SongsFragment.class, 6), "Little Lamp.mp3", R.id.btmenusong, "Add to playlist");
        PlaylistDialogFragment dialog = fragment(main.getSupportFragmentManager(), PlaylistDialogFragment.class);
        View decor = dialog.getDialog().getWindow().getDecorView();
        AdapterView<?> choices = (AdapterView<?>) decor.findViewById(R.id.listSong);
        // Waits until the dialog's list has loaded the single playlist.
        waitFor(() -> choices.getCount() == 1);
        // The dialog window is measured at 600 px wide and at most 800 px high, then laid out, so
        // its list gives rowWith laid-out rows to find and click.
        decor.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 600, decor.getMeasuredHeight());
        rowWith(choices, "Evening").performClick();

        // Little Lamp's audio id 6 is appended after the existing members 2 and 4.
        assertEquals("[2, 4, 6]", ids(members(1), "audio_id").toString());
        assertEquals("[1, 2, 3]", ids(members(1), "play_order").toString()); // at the end, whatever the song's id
        // The dialog closes itself once a playlist is chosen.
        waitFor(() -> !dialog.isAdded());
        AdapterView<?> playlists = page(PlaylistFragment.class, 1);
        waitFor(() -> { layout(main); return texts(playlists).contains("3 songs"); });
    }

    /** A fragment of that type added over main's pages. */
    private Fragment host(Class<?> type) throws Exception {
        // newInstance needs a public no-argument constructor. commitNow adds the fragment over
        // android.R.id.content synchronously, so its view exists on return.
        Fragment f = (Fragment) type.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void aDeviceListMadeAgainOrLeftWhileItLoadsListsEachRowOnce() throws Exception {
        // The device search reads this keyword; with paper it lists one song, while the album and
        // artist pages list three rows each.
        Constant.keyword = "paper";
        // a file that can't be read is listed with the bundled image
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/Music/Paper Boats.mp3"), new IllegalArgumentException());
        FragmentManager fm = main.getSupportFragmentManager();
        // Collects the background parts that loads hand to the executor, so they can be run
        // together later.
        List<Runnable> tasks = new ArrayList<>();
        for (Class<?> type : new Class<?>[] {AlbumFragment.class, ArtistFragment.class, LocalSearchFragment.class}) {
            // Runs inline again, so each fresh fragment's first load completes during host() and
            // layout().
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Fragment f = host(type);
            layout(main);
            // its view made again, and another such fragment left, before their loads' background parts run
            ShadowPausedAsyncTask.overrideExecutor(tasks::add);
            // Detaching and then attaching destroys and remakes the fragment's view, which starts
            // a second load that waits in tasks.
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
            // A second fragment of the same type is added and removed at once; its load also waits
            // in tasks.
            fm.beginTransaction().remove(host(type)).commitNow();
            // Runs every held background part now, after the views they began for have been
            // replaced or removed.
            tasks.forEach(Runnable::run);
            // Emptied so the next type's pass does not run these parts a second time.
            tasks.clear();
            layout(main); // the first layout of the view made again comes before the result
            // One row for the paper device search and three for albums or artists. A list filled
            // by both the first and the second load, or touched by the removed fragment's load,
            // would show a different count.
            assertEquals(type == LocalSearchFragment.class ? 1 : 3, ((AdapterView<?>) f.getView().findViewById(R.id.listSong)).getAdapter().getCount());
        }
    }
}
