/*
 * Re-encodes the first video track of a content Uri into an MPEG-4 file as H.264 at the size,
 * bitrate and frame rate set on a Processor, then copies the first audio track's samples into the
 * same file without decoding them. process() runs one loop that feeds extractor samples to a
 * decoder, drops decoded frames to reach the output rate, scales each kept frame with scale()
 * straight into an encoder input buffer, and drains the encoder into the muxer. The encoder, the
 * muxer and the muxer's video track index are fields because drainEncoder() and encoderInput()
 * work on them during process(). The muxer starts only when the encoder reports its output format,
 * so the audio track must be added before the loop begins.
 */
package com.elrovex.uniplugin_videocompress;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import com.elrovex.uniplugin_videocompress.util.VideoProgressListener;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Transcodes a video to H.264 at a new size, bitrate and frame rate: decoded YUV420 planar frames are
 * scaled and encoded, and an audio track is copied through unchanged.
 */
public class VideoProcessor {

    /**
     * Every dequeue call on either codec waits at most 10 ms, so no single step of the loops
     * blocks for long.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Width, height and bitrate stay 0 unless set on the returned builder; process() reads only
     * what was set.
     */
    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {
        private final Context mContext;
        private Uri mInput;
        private String mOutput;
        private int mOutWidth;
        private int mOutHeight;
        private int mBitrate;
        private int mFrameRate;
        private VideoProgressListener mListener;
        private MediaCodec mEncoder;
        private MediaMuxer mMuxer;
        /**
         * Stays -1 until drainEncoder() sees the encoder's output format and adds the video track.
         */
        private int mMuxerVideoTrack = -1;

        Processor(Context context) {
            mContext = context;
        }

        public Processor input(Uri input) {
            mInput = input;
            return this;
        }

        public Processor output(String output) {
            mOutput = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            mOutWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            mOutHeight = outHeight;
            return this;
        }

        public Processor bitrate(int bitrate) {
            mBitrate = bitrate;
            return this;
        }

        /**
         * A value of 0 or less keeps the source frame rate, and a value above the source rate is
         * capped to it.
         */
        public Processor frameRate(int frameRate) {
            mFrameRate = frameRate;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Runs synchronously on the calling thread until the whole output file has been written.
         */
        public void process() throws IOException {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(mContext, mInput, null);
            int videoTrack = -1;
            int audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Only the first video track and the first audio track are taken; any later ones
                // are ignored.
                if (mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = i;
                } else if (mime.startsWith("audio/") && audioTrack < 0) {
                    audioTrack = i;
                }
            }
            if (videoTrack < 0) {
                throw new IOException("no video track in " + mInput);
            }
            MediaFormat in = extractor.getTrackFormat(videoTrack);
            int width = in.getInteger(MediaFormat.KEY_WIDTH);
            int height = in.getInteger(MediaFormat.KEY_HEIGHT);
            // A source without a frame rate is treated as 30 fps.
            int sourceRate = in.containsKey(MediaFormat.KEY_FRAME_RATE) ? in.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            int rate = mFrameRate > 0 ? Math.min(mFrameRate, sourceRate) : sourceRate;
            // Expected frame count, used only for progress: a 10 s track (10,000,000 µs) at 30 fps
            // gives 300; the floor of 1 keeps the progress division from dividing by zero.
            long frames = Math.max(1, in.getLong(MediaFormat.KEY_DURATION) * sourceRate / 1000000);

            MediaFormat out = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mOutWidth, mOutHeight);
            // Planar YUV420 is requested because scale() writes Y, U and V as three consecutive
            // planes.
            out.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            out.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            out.setInteger(MediaFormat.KEY_FRAME_RATE, rate);
            // Asks for one key frame per second of video.
            out.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            MediaCodec decoder = MediaCodec.createDecoderByType(in.getString(MediaFormat.KEY_MIME));
            decoder.configure(in, null, null, 0);
            decoder.start();
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mEncoder.configure(out, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
            mMuxer = new MediaMuxer(mOutput, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Added now because the muxer starts inside drainEncoder() as soon as the encoder
            // reports its format, and tracks cannot be added after that.
            int muxerAudioTrack = audioTrack < 0 ? -1 : mMuxer.addTrack(extractor.getTrackFormat(audioTrack));

            extractor.selectTrack(videoTrack);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decodeDone = false;
            long decoded = 0;
            long kept = 0;
            // Each pass drains the encoder first, then feeds at most one sample to the decoder and
            // takes at most one decoded frame; only the encoder's end-of-stream buffer ends the
            // loop.
            while (!drainEncoder()) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        // readSampleData returns a negative size at the end, which is then passed
                        // on as an empty buffer with the end-of-stream flag and time 0.
                        inputDone = size < 0;
                        decoder.queueInputBuffer(index, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                if (!decodeDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        // Empty decoder buffers are skipped. Keep test below with source 30 and
                        // output 15 fps: decoded 0 gives 0 ≥ 0 (keep), 1 gives 0 ≥ 1 (drop), 2
                        // gives 1 ≥ 1 (keep), so every second frame is encoded; the post-increment
                        // tests the old count while progress uses the new one.
                        if (info.size > 0) {
                            // Frames are kept in the ratio of the output rate to the source rate.
                            if (decoded++ * rate / sourceRate >= kept) {
                                kept++;
                                // Blocks until the encoder has a free input buffer, draining its
                                // output meanwhile.
                                int input = encoderInput();
                                int size = scale(decoder.getOutputBuffer(index), width, height,
                                        mEncoder.getInputBuffer(input), mOutWidth, mOutHeight);
                                // A kept frame keeps its decoded timestamp, so dropped frames
                                // leave gaps in time instead of speeding playback up.
                                mEncoder.queueInputBuffer(input, 0, size, info.presentationTimeUs, 0);
                            }
                            if (mListener != null) {
                                mListener.onProgress(Math.min(1f, decoded / (float) frames));
                            }
                        }
                        // Each decoder output is released without rendering, whether it was empty,
                        // dropped or encoded.
                        decoder.releaseOutputBuffer(index, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            decodeDone = true;
                            // The decoder's end is handed to the encoder, which answers with its
                            // own end-of-stream buffer that stops the loop.
                            mEncoder.queueInputBuffer(encoderInput(), 0, 0, info.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }
            }
            // Audio is copied only after every video sample has been written.
            if (muxerAudioTrack >= 0) {
                extractor.unselectTrack(videoTrack);
                extractor.selectTrack(audioTrack);
                // One 1 MiB buffer reused for every sample; each sample is read into it whole.
                ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
                int size;
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    // Reuses info to carry the sample's size, time and extractor flags into the
                    // muxer.
                    info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                    mMuxer.writeSampleData(muxerAudioTrack, buffer, info);
                    buffer.clear();
                    extractor.advance();
                }
            }
            decoder.stop();
            decoder.release();
            mEncoder.stop();
            mEncoder.release();
            // The muxer is stopped after both codecs, once every video and audio sample has been
            // written.
            mMuxer.stop();
            mMuxer.release();
            extractor.release();
        }

        /**
         * Each failed dequeue drains the encoder so its output buffers are freed; without that, an
         * encoder with full outputs would never hand out an input buffer.
         */
        private int encoderInput() {
            int index;
            while ((index = mEncoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drainEncoder();
            }
            return index;
        }

        /**
         * Writes what the encoder has ready to the muxer, which starts once the encoder gives its format.
         * Returns true at the end of the stream.
         */
        private boolean drainEncoder() {
            // Its own BufferInfo, so the decoder's info in process() is not overwritten.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int index = mEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Returns as soon as nothing is ready within the timeout; otherwise keeps
                // draining.
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return false;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The track takes the encoder's own output format, which carries the
                    // codec-specific data, so codec-config buffers need not be written below.
                    mMuxerVideoTrack = mMuxer.addTrack(mEncoder.getOutputFormat());
                    mMuxer.start();
                } else if (index >= 0) {
                    // Empty and codec-config buffers are skipped but still released.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        mMuxer.writeSampleData(mMuxerVideoTrack, mEncoder.getOutputBuffer(index), info);
                    }
                    mEncoder.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return true;
                    }
                }
            }
        }

        /**
         * Scales a YUV420 planar frame by nearest neighbour, plane by plane; returns the bytes written.
         */
        private static int scale(ByteBuffer src, int width, int height, ByteBuffer dst, int outWidth, int outHeight) {
            // Reads from the decoder buffer's current position and writes from index 0 with
            // absolute puts, so neither buffer's position moves.
            int from = src.position();
            int to = 0;
            for (int plane = 0; plane < 3; plane++) {
                // Y is full size; U and V are halved each way, rounding up, so a 1281-wide frame
                // has 641-wide chroma planes.
                int d = plane == 0 ? 1 : 2;
                int w = (width + d - 1) / d;
                int h = (height + d - 1) / d;
                int ow = (outWidth + d - 1) / d;
                int oh = (outHeight + d - 1) / d;
                // Source rows are read as packed, w bytes each, with planes back to back, and the
                // output planes are written the same way.
                for (int y = 0; y < oh; y++) {
                    for (int x = 0; x < ow; x++) {
                        // Nearest source pixel: for 1280×720 to 640×360, output (1, 1) reads row
                        // 1*720/360 = 2 and column 1*1280/640 = 2; the row is divided before it is
                        // multiplied by w, so it stays a whole row.
                        dst.put(to + y * ow + x, src.get(from + y * h / oh * w + x * w / ow));
                    }
                }
                from += w * h;
                to += ow * oh;
            }
            // Total bytes written, queued to the encoder as the frame size: 640×360 gives 230400 +
            // 2×(320×180) = 345600.
            return to;
        }
    }
}
