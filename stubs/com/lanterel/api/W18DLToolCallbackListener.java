/*
 * A stand-in for the camera maker's SDK (its download callback), written from the app's callers.
 * W18DVToolApi.downloadFile calls these from its download thread, never from the main thread.
 */
package com.lanterel.api;

public interface W18DLToolCallbackListener {

    void downloadStartRtn(String name);

    /**
     * progress is the fraction done, 0 to 1.
     */
    void downloadProgressRtn(String name, float progress);

    /**
     * speed is in bytes per second.
     */
    void downloadSpeedRtn(String name, long speed);

    /**
     * path is the file written.
     */
    void downloadSuccessRtn(String name, String path);

    void downloadFailRtn(String name);

    void downloadCancelRtn(String name);
}
