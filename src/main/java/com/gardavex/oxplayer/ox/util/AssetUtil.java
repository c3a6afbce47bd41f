/*
 * Process-wide holder for asset-loading settings and loaded cover bitmaps, created on first
 * getInstance call. A base path is prepended to relative asset names, both for getAssetsUrl and
 * for getBitmap, which opens and decodes that path from the app's assets. getBitmap neither reads
 * nor fills the cover map; callers store results through putCover and read them back via
 * getCovers. setBaseUrl should run before either URL method, since concatenating an unset base
 * prefixes the text "null".
 */
package com.gardavex.oxplayer.ox.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetUtil {

    private Context mContext;
    private String mBaseUrl;
    private int scaleMode = 0;

    private static AssetUtil instance;

    private Map<String, Bitmap> covers = new HashMap<>();//保存已经加载过得图片
    private String backgroundColor = "#000000";
    private String firstCover;

    /**
     * Not synchronized; setInstance can swap the shared object, and every later call returns the
     * swapped one.
     */
    public static AssetUtil getInstance() {
        if (instance == null) {
            instance = new AssetUtil();
        }
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getAssetsUrl(String url) {
        return mBaseUrl + url;
    }

    public Bitmap getBitmap(String url) {
        // For example, base "covers/" and name "a.png" give "covers/a.png".
        url = mBaseUrl + url;
        Bitmap bitmap = null;
        try {
            // Needs setContext first.
            InputStream is = mContext.getAssets().open(url);
            Drawable drawable = Drawable.createFromStream(is, null);
            is.close();
            // Assumes the decoded drawable is a BitmapDrawable.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (IOException e) {
        }
        // Null when opening or closing the asset threw IOException.
        return bitmap;
    }

    public static void setInstance(AssetUtil instance) {
        AssetUtil.instance = instance;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getFirstCover() {
        return firstCover;
    }

    public void setFirstCover(String firstCover) {
        this.firstCover = firstCover;
    }

    public Map<String, Bitmap> getCovers() {
        return covers;
    }

    /**
     * Replaces any bitmap already stored under the same key; the key is the name as passed, not
     * the base-prefixed path.
     */
    public void putCover(String url, Bitmap bitmap) {
        this.covers.put(url, bitmap);
    }

}
