package com.gardavex.oxplayer.ox.util;

import com.gardavex.oxplayer.ox.bean.VideoInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ModuleUtil {

    /**
     * One item per object of data (url, vid, cover, userInfo), each live when islive is set.
     */
    public static List<VideoInfoModel> getdbList(JSONArray data, boolean islive) {
        List<VideoInfoModel> list = new ArrayList<>();
        // A null array gives an empty list. Entries that are not objects are skipped, so list
        // indexes can differ from data indexes.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null) {
                list.add(new VideoInfoModel(item.optString("url"), item.optString("vid"), item.optString("cover"),
                        item.optJSONObject("userInfo"), islive));
            }
        }
        return list;
    }
}
