/*
 * Keeps songs in one local SQLite table keyed by id_song. addSong inserts a row, deleteSong
 * removes the row with a given id, and getListCloud reads every row back as a Songs marked as
 * cloud. Each method opens the database through the helper itself, and the first open of a new
 * database file runs onCreate to build the table.
 */
package com.sm.xmusic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sm.xmusic.model.Songs;

import java.util.ArrayList;

public class MyCloudDatabase extends SQLiteOpenHelper{
    private Context context;
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "MyCloud";

    public MyCloudDatabase(Context context) {
        // The database file is named after the table, so it is called MyCloud.
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id_song is the primary key, so a second row with the same id is rejected.
        String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME +" (id_song TEXT PRIMARY KEY, title TEXT, artwork_url TEXT,stream_url TEXT,artist_name TEXT)";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void  addSong(String id_song, String title,String artwork_url,String stream_url,String artist_name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id_song", id_song);
        values.put("title", title);
        values.put("artwork_url", artwork_url);
        values.put("stream_url", stream_url);
        values.put("artist_name", artist_name);

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }


    public void deleteSong(String id_song)
    {
        String WHERE = "id_song=?";
        String [] ARGS  = {id_song};
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME,WHERE,ARGS);
    }


    /**
     * Appends to the list given rather than to a new one and returns that same list, so songs
     * already in it stay; passing one list in twice leaves each row in it twice.
     */
    public ArrayList<Songs> getListCloud(ArrayList<Songs> list)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String SQL = "SELECT * FROM "+ TABLE_NAME;

        Cursor cursor  = db.rawQuery(SQL,null);

        if(cursor!=null)
        {
            while (cursor.moveToNext())
            {
                Songs songs = new Songs();
                songs.setIsCloud(true);
                // Columns are looked up by name because SELECT * fixes no column order in this
                // code.
                songs.setSong_id(cursor.getString(cursor.getColumnIndex("id_song")));
                songs.setSong_name(cursor.getString(cursor.getColumnIndex("title")));

                songs.setAlbum_art(cursor.getString(cursor.getColumnIndex("artwork_url")));

                songs.setFullpath(cursor.getString(cursor.getColumnIndex("stream_url")));
                songs.setArtist_name(cursor.getString(cursor.getColumnIndex("artist_name")));

                list.add(songs);
            }
        }

        cursor.close();
        db.close();

        return list;
    }
}
