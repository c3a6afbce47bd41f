/*
 * Shows a cover from a url using the shared AssetUtil settings for scale mode and background
 * colour. A bitmap already cached under the url is shown at once; an http url is downloaded on a
 * new thread and posted back to the UI thread; any other url is read through
 * AssetUtil.getBitmap(). Every bitmap that loads is cached under its url.
 */
package com.gardavex.oxplayer.ox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardavex.oxplayer.ox.util.AssetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a cover from the web or from the host's assets, keeping each loaded bitmap in AssetUtil.
 */
public class CoverImageView extends ImageView {

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url) {
        // An empty or null url returns before any settings are applied.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AssetUtil assets = AssetUtil.getInstance();
        setScaleType(assets.getScaleMode() == 0 ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
        String color = assets.getBackgroundColor();
        // A colour without a leading # falls back to black; a malformed # value makes parseColor()
        // throw IllegalArgumentException.
        setBackgroundColor(Color.parseColor(color.startsWith("#") ? color : "#000000"));
        Bitmap cached = assets.getCovers().get(url);
        if (cached != null) {
            setImageBitmap(cached);
        } else if (url.startsWith("http")) {
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A failed download or undecodable data leaves the view unchanged, since
                    // show() ignores a null bitmap.
                    post(() -> show(url, bitmap));
                } catch (IOException e) {
                }
            }).start();
        } else {
            show(url, assets.getBitmap(url));
        }
    }

    private void show(String url, Bitmap bitmap) {
        if (bitmap != null) {
            AssetUtil.getInstance().putCover(url, bitmap);
            setImageBitmap(bitmap);
        }
    }
}
