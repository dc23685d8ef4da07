/*
 * Holds one video result as five strings: the id, title, description, channel title and a
 * thumbnail reference. Each is filled through its setter after the no-argument constructor.
 */
package com.sm.xmusic.model;

public class Video {
    private String id;
    private String title;
    private String description;
    private String channelTitle;
    /**
     * A single string, not a set of sizes; the getter returns whatever the setter last stored.
     */
    private String thumbnails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }
}
