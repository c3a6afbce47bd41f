/*
 * Checks VideoCompressModule against the fake media stack in VideoHost. Each case registers a
 * synthetic clip, calls compressAction, getVideoInfo or getVideoFrame with a JSON options object,
 * and inspects the JSON replies and the files written. compressAction replies asynchronously, so
 * compress polls until a reply carries code; the other two calls are read as soon as they return.
 */
package com.elrovex.uniplugin_videocompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressModuleTest {

    private VideoCompressModule module;
    private String dir;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXEnvironment.setApplication(activity.getApplication());
        module = new VideoCompressModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        dir = activity.getFilesDir().getPath();
        // The list is static and shared across cases; clearing it makes index 0 the first encoder
        // configured in this case.
        VideoHost.encoderFormats.clear();
    }

    /**
     * Builds options from key, value pairs: ("oriPath", p, "outWidth", 200) gives {oriPath: p,
     * outWidth: 200}, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static JSONObject options(Object... pairs) {
        JSONObject options = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            options.put((String) pairs[i], pairs[i + 1]);
        }
        return options;
    }

    /**
     * Keeps every callback; the last one is the result.
     */
    private static class Replies extends CopyOnWriteArrayList<JSONObject> implements JSCallback {
        /**
         * A copy-on-write list, because replies may be added from another thread while the test
         * reads them.
         */
        @Override
        public void invoke(Object data) {
            add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            add((JSONObject) data);
        }

        JSONObject last() {
            // Throws when no reply has come, which is why compress checks isEmpty first.
            return get(size() - 1);
        }
    }

    private Replies compress(JSONObject options) throws InterruptedException {
        Replies replies = new Replies();
        module.compressAction(options, replies);
        // Polls every 100 ms for up to 600 rounds (60 s) until the latest reply has code, the key
        // of the final result, which progress replies lack. It then returns whatever came, so a
        // stalled call shows up as a failed assertion.
        for (int i = 0; i < 600 && (replies.isEmpty() || !replies.last().containsKey("code")); i++) {
            Thread.sleep(100);
        }
        return replies;
    }

    /**
     * Both calls reply before returning, so the last reply is read at once.
     */
    private JSONObject call(boolean frame, JSONObject options) {
        Replies replies = new Replies();
        if (frame) {
            module.getVideoFrame(options, replies);
        } else {
            module.getVideoInfo(options, replies);
        }
        return replies.last();
    }

    /**
     * Compresses a one-frame clip named after its size and returns the width, height and bitrate
     * from the latest encoder format.
     */
    private int[] encoded(int width, int height, int bitrate) throws InterruptedException {
        String path = dir + "/" + width + "x" + height + ".mp4";
        VideoHost.registerClip(path, width, height, bitrate, 30, 1);
        assertEquals("0", compress(options("oriPath", path)).last().getString("code"));
        MediaFormat format = VideoHost.encoderFormats.get(VideoHost.encoderFormats.size() - 1);
        return new int[]{format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT),
                format.getInteger(MediaFormat.KEY_BIT_RATE)};
    }

    @Test
    public void compressActionTranscodesIntoTheCacheWithProgress() throws Exception {
        String clip = dir + "/clip.mp4";
        VideoHost.registerClip(clip, 1920, 1080, 4000000, 10, 3);
        Replies replies = compress(options("oriPath", clip));

        // Four replies: the first three have no code, the first of them showing progress 1/3, and
        // the fourth is the result.
        assertEquals(4, replies.size());
        assertEquals(1 / 3f, replies.get(0).getFloatValue("progress"), 0.001);
        assertFalse(replies.get(2).containsKey("code"));
        JSONObject result = replies.last();
        assertEquals("0", result.getString("code"));
        // With no outPath the output goes under movie/ in the Weex cache directory, named from the
        // input's base name plus scale_video.mp4.
        File out = new File(WXEnvironment.getCacheDir(), "movie/clipscale_video.mp4");
        assertEquals(out.getPath(), result.getString("path"));
        // three frames at 1280x720, then the audio copied through
        assertEquals(3 * 1280 * 720 * 3 / 2 + VideoHost.AUDIO_BYTES, out.length());
        // A 1920x1080 clip at 4 Mbit/s is encoded at 1.6 Mbit/s, and the file holds 3*1280*720*3/2
        // = 4147200 video bytes plus 1000 of audio.
        assertEquals(1600000, VideoHost.encoderFormats.get(0).getInteger(MediaFormat.KEY_BIT_RATE));

        // Existing outputs are kept: the second and third runs add 1 and 2 before the extension.
        assertTrue(compress(options("oriPath", clip)).last().getString("path").endsWith("/clipscale_video1.mp4"));
        assertTrue(compress(options("oriPath", clip)).last().getString("path").endsWith("/clipscale_video2.mp4"));
        // a content URI whose only dots are in its authority
        String uri = "content://com.example.videos/media/7";
        VideoHost.registerClip(uri, 640, 360, 1000000, 10, 1);
        // The last path segment, 7, becomes the base name.
        assertTrue(compress(options("oriPath", uri)).last().getString("path").endsWith("/movie/7scale_video.mp4"));
    }

    @Test
    public void sizeAndBitrateRulesAroundTheirThresholds() throws Exception {
        // At exactly 1280x720 and 1.6 Mbit/s, the encoder gets the clip's own size and bitrate.
        assertEquals("[1280, 720, 1600000]", java.util.Arrays.toString(encoded(1280, 720, 1600000)));
        // Just under both thresholds, each value is halved with integer division: 1278x719 becomes
        // 639x359, and 1599999 becomes 799999.
        assertEquals("[639, 359, 799999]", java.util.Arrays.toString(encoded(1278, 719, 1599999)));
        // Portrait 1080x1920 keeps its orientation at 720x1280 and comes out at 1.6 Mbit/s.
        assertEquals("[720, 1280, 1600000]", java.util.Arrays.toString(encoded(1080, 1920, 4000000)));
    }

    @Test
    public void compressActionHonoursItsOptions() throws Exception {
        String clip = dir + "/clip.mp4";
        String outPath = dir + "/out.mp4";
        VideoHost.registerClip(clip, 640, 360, 1000000, 10, 10);
        // A frame registered for outPath lets isNeedFramePic read a picture from the output.
        VideoHost.addFrame(outPath);
        JSONObject result = compress(options("oriPath", clip, "outWidth", 200, "outHeight", 100,
                "outBitrate", 300000, "outFrameRate", 5, "outPath", outPath, "isNeedFramePic", true)).last();

        assertEquals("0", result.getString("code"));
        assertEquals(outPath, result.getString("path"));
        // every other frame kept at 200x100
        assertEquals(5 * 200 * 100 * 3 / 2 + VideoHost.AUDIO_BYTES, new File(outPath).length());
        // outBitrate and outFrameRate reach the encoder as given; going from 10 fps to 5 keeps 5
        // of 10 frames, which is 5*200*100*3/2 = 150000 video bytes.
        MediaFormat format = VideoHost.encoderFormats.get(0);
        assertEquals(300000, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(5, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        // framePicPath must name a file that BitmapFactory can decode.
        assertNotNull(BitmapFactory.decodeFile(result.getString("framePicPath")));
    }

    @Test
    public void compressActionErrors() throws Exception {
        // A path with no registered clip and no extension fails with code 1 and an empty path
        // string.
        JSONObject result = compress(options("oriPath", "/videos/clip")).last();
        assertEquals("1", result.getString("code"));
        assertEquals("", result.getString("path"));
        // a source whose metadata can't be read
        assertEquals("1", compress(options("oriPath", dir + "/missing.mp4")).last().getString("code"));

        Replies replies = new Replies();
        // An empty oriPath gets no reply at all, not even an error, within half a second.
        module.compressAction(options("oriPath", ""), replies);
        Thread.sleep(500);
        assertTrue(replies.isEmpty());
    }

    @Test
    public void getVideoInfoReadsSizeAndBitrate() {
        String clip = dir + "/clip.mp4";
        VideoHost.registerClip(clip, 640, 360, 1000000, 10, 1);
        // The values come from the width, height and bitrate metadata that VideoHost registers.
        JSONObject info = call(false, options("oriPath", clip));
        assertEquals("0", info.getString("code"));
        assertEquals(640, info.getIntValue("width"));
        assertEquals(360, info.getIntValue("height"));
        assertEquals(1000000, info.getIntValue("bitrate"));

        // A file with no metadata answers code 1 with a msg.
        JSONObject error = call(false, options("oriPath", dir + "/missing.mp4"));
        assertEquals("1", error.getString("code"));
        assertTrue(error.containsKey("msg"));
    }

    @Test
    public void getVideoFrameSavesAJpeg() {
        String clip = dir + "/clip.mp4";
        VideoHost.registerClip(clip, 640, 360, 1000000, 10, 1);
        JSONObject frame = call(true, options("oriPath", clip));
        assertEquals("0", frame.getString("code"));
        assertNotNull(BitmapFactory.decodeFile(frame.getString("framePicPath")));

        JSONObject error = call(true, options("oriPath", dir + "/missing.mp4"));
        assertEquals("1", error.getString("code"));
        // On failure framePicPath is an empty string and no width key is sent.
        assertEquals("", error.getString("framePicPath"));
        assertNull(error.get("width"));
    }
}
