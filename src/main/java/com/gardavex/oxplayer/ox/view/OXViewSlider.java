/*
 * Turns a touch stream on one view into a horizontal slide: ACTION_DOWN records the start, and a
 * move claims the gesture once it is past touch slop, more horizontal than vertical and in an
 * enabled direction; from then the target's translationX follows the finger. On release or cancel
 * the target snaps back and the listener hears either completion or a short release. onTouch()
 * needs the whole stream from ACTION_DOWN, and a listener must be set before a slide is claimed.
 */
package com.gardavex.oxplayer.ox.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Takes a horizontal drag in an allowed direction: the target follows it, springs back when let go
 * short, and completes past a third of its width.
 */
public class OXViewSlider {

    public interface OnSliderListener {
        /**
         * type 0 while moving, 1 when let go short; event 2 for a right slide, 3 for a left one.
         */
        void onSlidling(float x, int type, int event);

        void onComplete();
    }

    private final View mTarget;
    private final boolean mRightSlide;
    private final boolean mLeftSlide;
    private final int mTouchSlop;
    private OnSliderListener mListener;
    private float mDownX;
    private float mDownY;
    private int mEvent;

    public OXViewSlider(View target, boolean rightSlide, boolean leftSlide) {
        mTarget = target;
        mRightSlide = rightSlide;
        mLeftSlide = leftSlide;
        mTouchSlop = ViewConfiguration.get(target.getContext()).getScaledTouchSlop();
    }

    public void setOnSliderListener(OnSliderListener listener) {
        mListener = listener;
    }

    public boolean onTouch(MotionEvent event) {
        // Computed before the switch, so on ACTION_DOWN it still uses the previous start point,
        // but that value is not used there.
        float dx = event.getRawX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mEvent = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                // The direction is fixed once per gesture: with a 24 px slop, dx 30 and dy 10
                // claim a right slide (event 2) if right slides are enabled; dx -30 with left
                // slides disabled is never claimed.
                if (mEvent == 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getRawY() - mDownY)
                        && (dx > 0 ? mRightSlide : mLeftSlide)) {
                    mEvent = dx > 0 ? 2 : 3;
                }
                if (mEvent != 0) {
                    mTarget.setTranslationX(dx);
                    mListener.onSlidling(dx, 0, mEvent);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mEvent != 0) {
                    mTarget.setTranslationX(0);
                    // For a 900 px wide target the threshold is 300: dx 320 completes, dx 250
                    // reports type 1.
                    if (Math.abs(dx) > mTarget.getWidth() / 3f) {
                        mListener.onComplete();
                    } else {
                        mListener.onSlidling(dx, 1, mEvent);
                    }
                }
                break;
        }
        // True from the move that claims a slide through its up or cancel event, so the caller can
        // keep those events from other handlers.
        return mEvent != 0;
    }
}
