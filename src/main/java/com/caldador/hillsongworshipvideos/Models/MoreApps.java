/*
 * Bean for one more-apps entry, with a getter and setter for each field. MoreAppsActivity builds
 * it with DataSnapshot.getValue, which matches database keys to these property names.
 */
package com.caldador.hillsongworshipvideos.Models;

/**
 * One entry of the more-apps table; appID holds the app's store link.
 */
public class MoreApps {
    private String title;
    private String description;
    private String imgURL;
    private String appID;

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

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }
}
