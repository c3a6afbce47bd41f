/*
 * registerClip stores everything under one path string, so the module must be given that same
 * string. It adds the extractor tracks, the retriever metadata and a frame, and registers an AVC
 * decoder and encoder sized for the clip. encoderFormats is static and keeps growing across calls
 * until it is cleared.
 */
package com.elrovex.uniplugin_videocompress;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device under Robolectric: registers a synthetic clip of raw YUV420 planar frames (and a
 * short audio track) with the media shadows, and codecs that pass frames through unchanged. The
 * formats the encoder is configured with are kept in encoderFormats.
 */
public class VideoHost {

    public static final int AUDIO_BYTES = 1000;
    public static final List<MediaFormat> encoderFormats = new ArrayList<>();

    public static void registerClip(String path, int width, int height, int bitrate, int frameRate, int frames) {
        // Bytes in one YUV420 planar frame, a full luma plane plus two quarter-size chroma planes:
        // 640x360 gives 345600.
        int frameSize = width * height * 3 / 2;
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Duration in microseconds: 3 frames at 10 fps gives 300000.
        video.setLong(MediaFormat.KEY_DURATION, frames * 1000000L / frameRate);
        DataSource source = DataSource.toDataSource(path);
        // The payload is all zero bytes, frameSize per frame, so the output size counts frames.
        ShadowMediaExtractor.addTrack(source, video, new byte[frameSize * frames]);
        // Mono AAC at 44100 Hz with AUDIO_BYTES of payload, which shows up unchanged in the output
        // size.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[AUDIO_BYTES]);
        // Metadata values are strings, the form MediaMetadataRetriever.extractMetadata returns.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "" + bitrate);
        addFrame(path);
        // The decoder copies each input buffer to its output, so decoded frames are the stored
        // bytes.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        // Encoder buffers hold twice a source frame, and input is copied to output, so the written
        // video bytes equal the encoded frames' YUV size.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(2 * frameSize, 2 * frameSize, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Records the format of each configure call; tests read size, bitrate and frame
                // rate from it.
                encoderFormats.add(format);
            }
        }));
    }

    /**
     * The frame that MediaMetadataRetriever gives for the file at path.
     */
    public static void addFrame(String path) {
        // A 16x9 solid blue bitmap, registered at time 1.
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
    }
}
