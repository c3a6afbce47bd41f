/*
 * Relays an IjkVideoView's play state to every registered component and, while it plays, polls
 * duration and position once a second for them. setVideoView() must be called before the first
 * PLAYING state, since the polling runnable reads the view directly. Components share one list;
 * private ones are also tracked separately so that an IDLE state removes them.
 */
package com.gardavex.oxplayer.ox.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.gardavex.oxplayer.ox.ijk.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the video view's play state to its components and, while playing, the position every second.
 */
public class SlideFullController extends FrameLayout {

    public interface ControlComponent {
        void onPlayStateChanged(int playState);

        void setProgress(int duration, int position);
    }

    private final List<ControlComponent> mComponents = new ArrayList<>();
    private final List<ControlComponent> mPrivateComponents = new ArrayList<>();
    private IjkVideoView mVideoView;

    /**
     * Reposts itself only while the view reports playing, so a pause or stop ends polling after
     * one last update.
     */
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            for (ControlComponent component : mComponents) {
                component.setProgress((int) mVideoView.getDuration(), (int) mVideoView.getCurrentPosition());
            }
            if (mVideoView.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    public SlideFullController(Context context) {
        super(context);
    }

    public void setVideoView(IjkVideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * A private component is only told the play state; the others are shown over the video too.
     */
    public void addControlComponent(ControlComponent component, boolean isPrivate) {
        mComponents.add(component);
        if (isPrivate) {
            mPrivateComponents.add(component);
        } else {
            // A component that is not private must be a View, or this cast throws
            // ClassCastException.
            addView((View) component);
        }
    }

    public void setPlayState(int playState) {
        for (ControlComponent component : mComponents) {
            component.onPlayStateChanged(playState);
        }
        // Clearing any pending poll first keeps at most one polling chain running, even when
        // PLAYING arrives twice.
        removeCallbacks(mProgress);
        if (playState == IjkVideoView.STATE_PLAYING) {
            post(mProgress);
        } else if (playState == IjkVideoView.STATE_IDLE) {
            // Private components are dropped only after they have been told IDLE; shown components
            // stay in the list and as child views.
            mComponents.removeAll(mPrivateComponents);
            mPrivateComponents.clear();
        }
    }
}
