/*
 * Plain holder for a container entry: a string id and a numeric id, image URL, title, numeric
 * type, description, playlist id and app URL. Getters and setters store and return these values
 * unchanged, with no checks.
 */
package com.caldador.hillsongworshipvideos.Models;

public class Container {
    /**
     * ContainerID (string) and ID (int) are independent, so setting one never changes the other.
     */
    private String ContainerID;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    private int ID;
    private String ImageURL;
    private String Title;
    /**
     * Type starts at 0 until set. This class gives its values no meaning, so callers must agree on
     * them.
     */
    private int Type;
    private String Description;
    private String PlayListID;
    /**
     * app_url is a plain string and is not checked as a URL.
     */
    private String app_url;

    public String getContainerID() {
        return ContainerID;
    }

    public void setContainerID(String containerID) {
        ContainerID = containerID;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPlayListID() {
        return PlayListID;
    }

    public void setPlayListID(String playListID) {
        PlayListID = playListID;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }
}
