/*
 * Loads image bytes either from the network on a new thread or from the app's assets on the
 * caller's thread, then passes them to show. show decodes them with ImageDecoder into a drawable,
 * sets it on the view and starts it if it animates. The network path hands its bytes back through
 * post, so show runs on the view's thread.
 */
package com.gardavex.oxplayer.ox.widget;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardavex.oxplayer.ox.util.AssetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Shows an animated image (a gif) from the web or from the host's assets.
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(final String url) {
        // Any url that starts with http, https included, is fetched; anything else is taken as an
        // asset name and mapped through AssetUtil first.
        if (url.startsWith("http")) {
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    byte[] bytes = in.readAllBytes();
                    // The view may only be changed on its own thread, so the bytes are posted back
                    // rather than shown from the worker.
                    post(() -> show(bytes));
                } catch (IOException e) {
                }
            }).start();
        } else {
            try (InputStream in = getContext().getAssets().open(AssetUtil.getInstance().getAssetsUrl(url))) {
                show(in.readAllBytes());
            } catch (IOException e) {
            }
        }
    }

    private void show(byte[] bytes) {
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            setImageDrawable(drawable);
            // Only an animated drawable, such as a gif decoded by ImageDecoder, needs start; a
            // still image is shown as it is.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (IOException e) {
        }
    }
}
