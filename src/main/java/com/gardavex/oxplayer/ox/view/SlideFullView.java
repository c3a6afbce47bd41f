/*
 * Binds one list page to the controller as a control component: the cover hides when playback
 * starts and returns, with the progress bar reset to 0, when the player goes idle. The cover and
 * progress bar are found by id in the inflated layout, so every method here works only after
 * onFinishInflate().
 */
package com.gardavex.oxplayer.ox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gardavex.oxplayer.R;
import com.gardavex.oxplayer.ox.controller.SlideFullController;
import com.gardavex.oxplayer.ox.ijk.IjkVideoView;
import com.gardavex.oxplayer.ox.widget.CoverImageView;

/**
 * One page of the list: the item's cover until its video plays, and the playback progress.
 */
public class SlideFullView extends FrameLayout implements SlideFullController.ControlComponent {

    private CoverImageView mCover;
    private ProgressBar mProgress;

    public SlideFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCover = findViewById(R.id.iv_cover);
        mProgress = findViewById(R.id.pb_progress);
    }

    public void setCover(String url) {
        mCover.setImageUrl(url);
    }

    /**
     * Live items hide the progress bar; others show it.
     */
    public void hideProgress(boolean isLive) {
        mProgress.setVisibility(isLive ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == IjkVideoView.STATE_PLAYING) {
            mCover.setVisibility(View.GONE);
        } else if (playState == IjkVideoView.STATE_IDLE) {
            mCover.setVisibility(View.VISIBLE);
            mProgress.setProgress(0);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // The max is set on every update, so a duration known only after preparing is picked up.
        mProgress.setMax(duration);
        mProgress.setProgress(position);
    }
}
