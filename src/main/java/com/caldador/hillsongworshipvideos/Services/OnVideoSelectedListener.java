/*
 * Callback interface that passes the id of a chosen video to its listener.
 */
package com.caldador.hillsongworshipvideos.Services;

public interface OnVideoSelectedListener {
    void onVideoSelected(String videoId);
}
