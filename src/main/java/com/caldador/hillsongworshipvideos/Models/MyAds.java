/*
 * Holds one ad's fields as strings plus its Gallery of image URLs. It also defines a listener
 * interface through which ad-loading code reports a filled ad or a failure message.
 */
package com.caldador.hillsongworshipvideos.Models;

/**
 * One ad from the ad network; type "0" installs an app, "1" opens a web page, "2" only shows.
 */
public class MyAds {
    private String id;
    private String title;
    private String description;
    private String link_url;
    /**
     * Kept as a string, so callers compare it with text such as "0" rather than a number.
     */
    private String type;
    /**
     * Status and priority can be set, but they have no getters here.
     */
    private String status;
    private String priority;
    /**
     * The ad's image URLs, held as a nested object.
     */
    private Gallery gallery;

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

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
    }

    /**
     * onAdLoaded receives the filled ad; onFailed receives only a message.
     */
    public interface MyAdsListener {
        void onAdLoaded(MyAds ads);

        void onFailed(String message);
    }
}
