/*
 * Plain holder for an album entry: album id, container id, title, description and video URL, all
 * strings that the getters and setters store and return unchanged, with no checks.
 */
package com.caldador.hillsongworshipvideos.Models;

public class Album {
    private String AlbumID;
    private String ContainerID;
    private String Title;
    private String VideoURL;
    public String getAlbumID() {
        return AlbumID;
    }

    public void setAlbumID(String albumID) {
        AlbumID = albumID;
    }

    public String getContainerID() {
        return ContainerID;
    }

    public void setContainerID(String containerID) {
        ContainerID = containerID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Description is declared after its accessors. Like the other fields it stays null until its
     * setter is called.
     */
    private String Description;

    public String getVideoURL() {
        return VideoURL;
    }

    public void setVideoURL(String videoURL) {
        VideoURL = videoURL;
    }
}
