package com.gardavex.oxplayer.ox.listener;

import org.json.JSONObject;

/**
 * FullBaseView takes the host's implementation through setListener.
 */
public interface OnPlayerListener {

    /**
     * Every event of the player view reaches the host here; "code" tells which.
     */
    void onClick(JSONObject event);
}
