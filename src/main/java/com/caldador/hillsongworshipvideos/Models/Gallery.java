/*
 * Plain holder for an ad's image. Setters fill the id and both URLs, but only the thumbnail URL
 * can be read back.
 */
package com.caldador.hillsongworshipvideos.Models;

/**
 * An ad's image, as full URLs.
 */
public class Gallery {
    private int id;
    private String img_url;
    private String thumbnail_url;

    public void setId(int id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }
}
