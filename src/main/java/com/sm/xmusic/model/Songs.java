/*
 * Holds one song's ids, names, file path and album art as plain strings, plus an optional decoded
 * Bitmap and a flag that tells cloud songs from device songs. The seven-argument constructor fills
 * the ids, names and path. Album art, the image and the cloud flag are set later through their
 * setters, and the flag stays false until one is called.
 */
package com.sm.xmusic.model;

import android.graphics.Bitmap;

/**
 * A song of the device or of the cloud. Ids are kept as strings for both.
 */
public class Songs {
    private String song_id;
    private String song_name;
    private String fullpath;
    private String album_name;
    private String album_id;
    private String artist_name;
    private String artist_id;
    /**
     * The art is kept two ways: album_art as a string and imageSong as a decoded Bitmap. Each
     * setter changes only its own field, so setting one leaves the other as it was.
     */
    private String album_art;
    private Bitmap imageSong;
    /**
     * Starts false, so a song built by either constructor counts as a device song until
     * setIsCloud(true) is called.
     */
    private boolean isCloud = false;

    /**
     * Leaves every reference field null and isCloud false; callers fill the song through the
     * setters.
     */
    public Songs() {
    }

    /**
     * Sets seven of the ten fields; album_art and imageSong stay null and isCloud stays false.
     */
    public Songs(String song_id, String song_name, String fullpath, String album_name, String album_id,
                 String artist_name, String artist_id) {
        this.song_id = song_id;
        this.song_name = song_name;
        this.fullpath = fullpath;
        this.album_name = album_name;
        this.album_id = album_id;
        this.artist_name = artist_name;
        this.artist_id = artist_id;
    }

    public String getSong_id() {
        return song_id;
    }

    public void setSong_id(String song_id) {
        this.song_id = song_id;
    }

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public String getFullpath() {
        return fullpath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getAlbum_art() {
        return album_art;
    }

    public void setAlbum_art(String album_art) {
        this.album_art = album_art;
    }

    public Bitmap getImageSong() {
        return imageSong;
    }

    public void setImageSong(Bitmap imageSong) {
        this.imageSong = imageSong;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setIsCloud(boolean isCloud) {
        this.isCloud = isCloud;
    }
}
