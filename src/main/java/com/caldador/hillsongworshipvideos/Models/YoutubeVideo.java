/*
 * Carries one video's description, publication date, title, video id, duration and thumbnail as
 * plain strings. Extending SugarRecord lets Sugar ORM save instances as database rows and read
 * them back, mapping each private field to a column.
 */
package com.caldador.hillsongworshipvideos.Models;

import com.orm.SugarRecord;

/**
 * Holder for one video's fields; SugarRecord stores it as a favourite.
 */
public class YoutubeVideo extends SugarRecord {
    private String Description;

    /**
     * pubDate and duration are stored as raw text and never parsed here, so any sorting or
     * arithmetic depends on the format the caller supplies.
     */
    private String pubDate;

    private String Title;
    private String VideoID;
    private String duration;
    private String thumbnails;
    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }



    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getVideoID() {
        return VideoID;
    }

    public void setVideoID(String videoID) {
        VideoID = videoID;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }
}
