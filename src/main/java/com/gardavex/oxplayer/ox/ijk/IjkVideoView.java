/*
 * Wraps one IjkMediaPlayer that start() creates lazily, configures from options queued beforehand
 * and prepares asynchronously. Every state change goes through setPlayState(), which stores it and
 * forwards it to the attached SlideFullController, so the controller's components follow
 * preparing, playing, paused and idle. Options, looping and the url are read only when a player is
 * created, so they take effect on the first start() or the first start() after release().
 * onLayout() sizes the render view from the player's video size and the chosen scale type.
 */
package com.gardavex.oxplayer.ox.ijk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.gardavex.oxplayer.ox.controller.SlideFullController;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one url at a time with an ijk player, sizing its render view by the screen scale type and
 * telling its controller the play state.
 */
public class IjkVideoView extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    private final View mRenderView;
    /**
     * Each entry is {category, name, value}; at start() a String value is set as text and any
     * other value is cast to Number, so other types throw ClassCastException there.
     */
    private final List<Object[]> mOptions = new ArrayList<>();
    private IjkMediaPlayer mMediaPlayer;
    private SlideFullController mController;
    private String mUrl;
    private boolean mLooping;
    private int mScreenScaleType;
    private int mPlayState = STATE_IDLE;

    public IjkVideoView(Context context) {
        super(context);
        mRenderView = new View(context);
        addView(mRenderView);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setScreenScaleType(int screenScaleType) {
        mScreenScaleType = screenScaleType;
        requestLayout();
    }

    /**
     * Queued as player option 1 or 0, so it applies only to a player created afterwards.
     */
    public void setEnableAccurateSeek(boolean enable) {
        addPlayerOption("enable-accurate-seek", enable ? 1 : 0);
    }

    public void setVideoController(SlideFullController controller) {
        mController = controller;
        controller.setVideoView(this);
        addView(controller);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void addFormatOption(String name, Object value) {
        mOptions.add(new Object[]{IjkMediaPlayer.OPT_CATEGORY_FORMAT, name, value});
    }

    public void addCodecOption(String name, Object value) {
        mOptions.add(new Object[]{IjkMediaPlayer.OPT_CATEGORY_CODEC, name, value});
    }

    public void addSwsOption(String name, Object value) {
        mOptions.add(new Object[]{IjkMediaPlayer.OPT_CATEGORY_SWS, name, value});
    }

    public void addPlayerOption(String name, Object value) {
        mOptions.add(new Object[]{IjkMediaPlayer.OPT_CATEGORY_PLAYER, name, value});
    }

    /**
     * Prepares and plays the url from the start, or resumes after a pause.
     */
    public void start() {
        // A player is built only when none exists; with a player present, only a paused one is
        // resumed and any other state is left as it is.
        if (mMediaPlayer == null) {
            mMediaPlayer = new IjkMediaPlayer();
            for (Object[] option : mOptions) {
                if (option[2] instanceof String) {
                    mMediaPlayer.setOption((int) option[0], (String) option[1], (String) option[2]);
                } else {
                    mMediaPlayer.setOption((int) option[0], (String) option[1], ((Number) option[2]).longValue());
                }
            }
            mMediaPlayer.setLooping(mLooping);
            mMediaPlayer.setDataSource(mUrl);
            // Playback begins as soon as preparing ends; layout is requested again because the
            // video size is known only now.
            mMediaPlayer.setOnPreparedListener(mp -> {
                mMediaPlayer.start();
                setPlayState(STATE_PLAYING);
                requestLayout();
            });
            mMediaPlayer.prepareAsync();
            // PREPARING is reported right after prepareAsync() returns; the prepared callback
            // later moves the state to PLAYING.
            setPlayState(STATE_PREPARING);
        } else if (mPlayState == STATE_PAUSED) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /**
     * Only a playing video is paused, so a pause during preparing is ignored and playback still
     * starts once prepared.
     */
    public void pause() {
        if (mPlayState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void replay() {
        // Restarts from 0 in any state but preparing, including after a pause; without a player it
        // does nothing.
        if (mMediaPlayer != null && mPlayState != STATE_PREPARING) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /**
     * Dropping the player makes the next start() build a fresh one; IDLE is reported even when no
     * player existed.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setPlayState(STATE_IDLE);
    }

    /**
     * Sets both channels to 0 or 1; without a player nothing is stored, so muting before start()
     * has no effect on the later player.
     */
    public void setMute(boolean isMute) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(isMute ? 0 : 1, isMute ? 0 : 1);
        }
    }

    public boolean isPlaying() {
        return mPlayState == STATE_PLAYING;
    }

    /**
     * Both getters return 0 while no player exists.
     */
    public long getDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    private void setPlayState(int playState) {
        mPlayState = playState;
        if (mController != null) {
            mController.setPlayState(playState);
        }
    }

    /**
     * Fits the render view to the video: whole inside the view (default), over the whole view
     * (match parent), or over it keeping the video's shape and cropping (centre crop).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        int videoWidth = mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
        // With match parent or an unknown video size, the render view keeps the place
        // super.onLayout() gave it; scale types other than centre crop fit the whole video.
        if (videoWidth > 0 && videoHeight > 0 && mScreenScaleType != SCREEN_SCALE_MATCH_PARENT) {
            float scaleX = width / (float) videoWidth;
            float scaleY = height / (float) videoHeight;
            // Example for a 1080×1920 view and 1280×720 video: scaleX 0.84375, scaleY about 2.667;
            // fitting takes 0.84375, giving 1080×608 at top (1920-608)/2 = 656, while centre crop
            // takes 2.667, giving 3413×1920 with left (1080-3413)/2 = -1166, off screen on both
            // sides.
            float scale = mScreenScaleType == SCREEN_SCALE_CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            int renderWidth = Math.round(videoWidth * scale);
            int renderHeight = Math.round(videoHeight * scale);
            mRenderView.layout((width - renderWidth) / 2, (height - renderHeight) / 2,
                    (width + renderWidth) / 2, (height + renderHeight) / 2);
        }
    }
}
