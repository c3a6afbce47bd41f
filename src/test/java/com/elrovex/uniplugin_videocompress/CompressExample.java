/*
 * Runs VideoCompressModule from start to finish under Robolectric. A real Activity supplies the
 * application and the files directory, VideoHost fakes the media stack, and JSCallback objects
 * take the place of the script side. The latch counts down on invoke, while invokeAndKeepAlive
 * calls only print, so the wait ends with the final reply. The info and frame calls then run on
 * the same source.
 */
package com.elrovex.uniplugin_videocompress;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the Weex host for the plug-in: a synthetic clip at oriPath (its size and bitrate from the
 * width, height and bitrate properties), compressAction with the options property, then
 * getVideoInfo and getVideoFrame; every callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXEnvironment.setApplication(activity.getApplication());
        VideoCompressModule module = new VideoCompressModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);

        // The options system property is parsed as JSON, for example -Doptions={outWidth:320};
        // without it the run uses an empty object and the defaults below.
        JSONObject options = JSON.parseObject(System.getProperty("options", "{}"));
        // putIfAbsent keeps any oriPath the caller gave; otherwise the clip goes in the activity's
        // files directory.
        options.putIfAbsent("oriPath", activity.getFilesDir() + "/clip.mp4");
        String oriPath = options.getString("oriPath");
        // The defaults give a 960x540 clip at 2 Mbit/s with 10 frames at 10 frames per second.
        VideoHost.registerClip(oriPath, Integer.getInteger("width", 960), Integer.getInteger("height", 540),
                Integer.getInteger("bitrate", 2000000), 10, 10);
        if (options.containsKey("outPath")) {
            // Registers a frame for the output file too, so MediaMetadataRetriever can return one
            // from it.
            VideoHost.addFrame(options.getString("outPath"));
        }

        CountDownLatch done = new CountDownLatch(1);
        module.compressAction(options, new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("compressAction: " + data);
                done.countDown();
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("compressAction: " + data);
            }
        });
        // Carries on after 60 seconds whether or not compression finished.
        done.await(60, TimeUnit.SECONDS);
        // Lists every format the fake encoder was configured with, where the chosen size and
        // bitrate appear.
        System.out.println("encoder: " + VideoHost.encoderFormats);

        JSONObject source = new JSONObject();
        source.put("oriPath", oriPath);
        // These reply before returning, as the tests read their reply at once.
        module.getVideoInfo(source, new Printer("getVideoInfo"));
        module.getVideoFrame(source, new Printer("getVideoFrame"));
    }

    /**
     * Prints both kinds of callback the same way, after the method name.
     */
    private static class Printer implements JSCallback {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            System.out.println(name + ": " + data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }
}
