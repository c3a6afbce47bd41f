/*
 * Holds one item of the video list: its url, vid, cover, the user info object and whether it is
 * live. Every field is final, set once in the constructor and only read back through the getters.
 */
package com.gardavex.oxplayer.ox.bean;

import org.json.JSONObject;

public class VideoInfoModel {

    private final String url;
    private final String vid;
    private final String cover;
    private final JSONObject userInfo;
    private final boolean isLive;

    public VideoInfoModel(String url, String vid, String cover, JSONObject userInfo, boolean isLive) {
        this.url = url;
        this.vid = vid;
        this.cover = cover;
        this.userInfo = userInfo;
        this.isLive = isLive;
    }

    public String getUrl() {
        return url;
    }

    public String getVid() {
        return vid;
    }

    public String getCover() {
        return cover;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public boolean isLive() {
        return isLive;
    }
}
