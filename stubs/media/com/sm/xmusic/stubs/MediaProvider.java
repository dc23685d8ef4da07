package com.sm.xmusic.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands in for the device's media library (MediaStore's provider, authority "media"), which
 * Robolectric, the app's host here, lacks. It is not in the app's manifest: the start example and
 * the tests register it with Robolectric.setupContentProvider(MediaProvider.class, "media") and
 * fill it with seed(resolver, file), e.g. from stubs/media/media.tsv.
 *
 * An in-memory SQLite database holds the audio files and the playlists with their members; albums
 * are a view grouping the audio by album_id, and a playlist's members are joined to their songs.
 * URIs as MediaStore builds them: external/audio/media, external/audio/albums,
 * external/audio/playlists and external/audio/playlists/ID/members.
 */
public class MediaProvider extends ContentProvider {
    private static final int MEDIA = 1, ALBUMS = 2, PLAYLISTS = 3, MEMBERS = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT,"
                        + " album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                        + " count(*) AS numsongs FROM audio GROUP BY album_id");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, audio_id INTEGER, play_order INTEGER, playlist_id INTEGER)");
                db.execSQL("CREATE VIEW members_songs AS SELECT members.*, title, _display_name, _data, album, album_id,"
                        + " artist, artist_id, is_music FROM members JOIN audio ON audio._id = members.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table (or view) for the uri; a members uri also narrows the selection to its playlist. */
    private String table(Uri uri, boolean read) {
        switch (MATCHER.match(uri)) {
            case MEDIA: return "audio";
            case ALBUMS: return "albums";
            case PLAYLISTS: return "playlists";
            case MEMBERS: return read ? "members_songs" : "members";
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private String where(Uri uri, String selection) {
        if (MATCHER.match(uri) != MEMBERS) return selection;
        return selection == null ? "playlist_id = ?" : "playlist_id = ? AND (" + selection + ")";
    }

    /** The arguments for where(): a members uri's playlist id comes first. */
    private String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != MEMBERS) return selectionArgs;
        String[] all = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        all[0] = uri.getPathSegments().get(3);
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String columns = projection == null ? "*" : String.join(", ", projection);
        String where = where(uri, selection);
        return helper.getReadableDatabase().rawQuery("SELECT " + columns + " FROM " + table(uri, true)
                + (where == null ? "" : " WHERE " + where)
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder), args(uri, selectionArgs));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (MATCHER.match(uri) == MEMBERS) {
            row.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = helper.getWritableDatabase().insertOrThrow(table(uri, false), null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(table(uri, false), where(uri, selection), args(uri, selectionArgs));
        if (MATCHER.match(uri) == PLAYLISTS) {
            // A deleted playlist takes its members with it.
            db.delete("members", "playlist_id NOT IN (SELECT _id FROM playlists)", null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never updates the media library");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Loads a tab-separated file through the resolver, one row a line ('#' starts a comment):
     * "song id title artist artist_id album album_id is_music" (the file is /sdcard/Music/TITLE.mp3),
     * "playlist id name", "member playlist_id audio_id play_order".
     */
    public static void seed(ContentResolver resolver, Path file) throws IOException {
        for (String line : Files.readAllLines(file)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            ContentValues v = new ContentValues();
            switch (f[0]) {
                case "song":
                    v.put(MediaStore.Audio.Media._ID, Long.parseLong(f[1]));
                    v.put(MediaStore.Audio.Media.TITLE, f[2]);
                    v.put(MediaStore.Audio.Media.DISPLAY_NAME, f[2] + ".mp3");
                    v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + f[2] + ".mp3");
                    v.put(MediaStore.Audio.Media.ARTIST, f[3]);
                    v.put(MediaStore.Audio.Media.ARTIST_ID, Long.parseLong(f[4]));
                    v.put(MediaStore.Audio.Media.ALBUM, f[5]);
                    v.put(MediaStore.Audio.Media.ALBUM_ID, Long.parseLong(f[6]));
                    v.put(MediaStore.Audio.Media.IS_MUSIC, Integer.parseInt(f[7]));
                    resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
                    break;
                case "playlist":
                    v.put(MediaStore.Audio.Playlists._ID, Long.parseLong(f[1]));
                    v.put(MediaStore.Audio.Playlists.NAME, f[2]);
                    resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
                    break;
                case "member":
                    v.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(f[2]));
                    v.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.parseInt(f[3]));
                    resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(f[1])), v);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown row " + line);
            }
        }
    }
}
