package com.sm.xmusic.model;

/**
 * A playlist of the device's media library; the id is MediaStore's _ID as a string.
 */
public class Playlist {
    private String id;
    private String name;
    private int totalSong;

    public Playlist(String id, String name, int totalSong) {
        this.id = id;
        this.name = name;
        this.totalSong = totalSong;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotalSong() {
        return totalSong;
    }
}
