package com.elrovex.uniplugin_videocompress.util;

/**
 * Called on the thread running process, once per decoded frame.
 */
public interface VideoProgressListener {

    /**
     * progress goes from 0 to 1.
     */
    void onProgress(float progress);
}
