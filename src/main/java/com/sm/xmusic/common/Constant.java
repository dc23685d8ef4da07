/*
 * Holds shared constants: CLIENT_ID, which CloudSearchFragment appends to each stream URL, a set
 * of string keys, the integer list-type codes 1 to 5, a folder name, and keyword, the one field
 * that is not final.
 */
package com.sm.xmusic.common;

public class Constant {
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String SECRECT_ID = "YOUR_CLIENT_SECRET";

    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String COVER = "COVER";
    public static final String PLAYLIST_ID = "PLAYLIST_ID";

    public static final String SHUFFE = "SHUFFE";
    public static final String REPEAT = "REPEAT";
    public static final String ISLOGIN = "ISLOGIN";

    public static final String UPDATE_PLAYLIST = "UPDATE_PLAYLIST";
    public static final String UPDATE_MY_CLOUD = "UPDATE_MY_CLOUD";

    /**
     * CloudSearchFragment hands CLOUD_SEARCH_TYPE (4) to SongAdapter; the five codes are distinct
     * values.
     */
    public static final int SONG_TYPE = 1;
    public static final int ALBUM_TYPE = 2;
    public static final int PLAYLIST_TYPE = 3;
    public static final int CLOUD_SEARCH_TYPE = 4;
    public static final int MY_CLOUD_TYPE = 5;

    public static final String ARTIST = "ARTIST";

    public static final String SAVE_FILE = "Music";

    /**
     * Mutable and static, so there is one value for the whole process, empty until some code
     * assigns it.
     */
    public static String keyword = "";
}
