package com.caldador.hillsongworshipvideos.Services;

/**
 * Gets the body of a finished request, or the error message of a failed one.
 */
public interface RequestCallBack {
    void successCallback(String response);

    /**
     * From RequestServices the message is never null; it falls back to the error's toString().
     */
    void failedCallback(String message);
}
