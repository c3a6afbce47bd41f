/*
 * Imitates ijkplayer's player with a clock: the position grows with uptime from start until pause
 * or release, and is capped at, or when looping wrapped by, the duration read while preparing.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ijkplayer Java player (served by no registry; a player is a renderer): it keeps
 * its options, data source and state, reads duration and video size with MediaMetadataRetriever,
 * reports prepared on the main thread and counts the position from the clock while playing. It
 * decodes and draws nothing.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<Integer, Map<String, Object>> mOptions = new HashMap<>();
    private String mDataSource;
    private boolean mLooping;
    private float mVolume = 1f;
    private OnPreparedListener mOnPreparedListener;
    private long mDuration;
    private int mVideoWidth;
    private int mVideoHeight;
    private long mPosition;
    private long mStartedAt = -1;

    public void setOption(int category, String name, String value) {
        mOptions.computeIfAbsent(category, c -> new HashMap<>()).put(name, value);
    }

    public void setOption(int category, String name, long value) {
        mOptions.computeIfAbsent(category, c -> new HashMap<>()).put(name, value);
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * The right channel is ignored here, whereas ijkplayer sets both channel volumes.
     */
    public void setVolume(float left, float right) {
        mVolume = left;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void prepareAsync() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (mDataSource.startsWith("http")) {
                retriever.setDataSource(mDataSource, new HashMap<>());
            } else {
                retriever.setDataSource(mDataSource);
            }
            mDuration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mVideoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            mDuration = mVideoWidth = mVideoHeight = 0;
        }
        new Handler(Looper.getMainLooper()).post(() -> mOnPreparedListener.onPrepared(this));
    }

    private static long parse(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    public void start() {
        if (mStartedAt < 0) {
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mStartedAt = -1;
    }

    public void seekTo(long msec) {
        mPosition = msec;
        if (mStartedAt >= 0) {
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    public boolean isPlaying() {
        return mStartedAt >= 0;
    }

    public long getCurrentPosition() {
        long position = mStartedAt < 0 ? mPosition : mPosition + SystemClock.uptimeMillis() - mStartedAt;
        if (mDuration <= 0) {
            return position;
        }
        return mLooping ? position % mDuration : Math.min(position, mDuration);
    }

    public long getDuration() {
        return mDuration;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Unlike ijkplayer, which frees its native player, this only stops the clock and swaps in an
     * empty listener, so a prepared post still pending does nothing.
     */
    public void release() {
        mStartedAt = -1;
        mOnPreparedListener = mp -> { };
    }
}
