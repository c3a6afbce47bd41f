/*
 * onInterceptTouchEvent uses the first move past the touch slop to decide whether a gesture is a
 * refresh pull and which way it goes, and keeps that choice in mPull. Once a direction is set,
 * onTouchEvent handles the rest of the gesture: it moves and scales the ProgressBar and, on
 * release, may call the listener. The first child is taken as the scroll target when inflation
 * finishes. While refreshing, nothing is intercepted until setRefreshing(false).
 */
package com.gardavex.oxplayer.support.fresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh around one scrolling child: a pull down where the child can't scroll back (TOP),
 * or up where it can't scroll on (BOTTOM), shows an indicator that follows the pull; let go far
 * enough, it refreshes in that direction until setRefreshing(false).
 */
public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final int mTouchSlop;
    private final float mRefreshDistance;
    private final ProgressBar mProgress;
    protected boolean mScale;
    private View mTarget;
    private OnRefreshListener mListener;
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.BOTH;
    private SwipyRefreshLayoutDirection mPull;
    private boolean mRefreshing;
    private float mDownY;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels. A release must pass this distance to refresh, and with mScale the
        // indicator reaches full size here; at density 2 it is 128 px.
        mRefreshDistance = 64 * getResources().getDisplayMetrics().density;
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is read before the progress bar is added, so the target is the content and the
        // bar is drawn above it.
        mTarget = getChildAt(0);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    /**
     * The layout also calls this on every release, which hides the indicator after a short or
     * cancelled pull.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    private boolean allows(SwipyRefreshLayoutDirection direction) {
        return mDirection == SwipyRefreshLayoutDirection.BOTH || mDirection == direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        // This is computed before ACTION_DOWN resets mDownY, so its value on a down event is
        // stale; it is only read for moves.
        float dy = event.getY() - mDownY;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPull = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == null) {
            // The direction is chosen once per gesture and kept until release, even if the finger
            // then reverses. Example: with a touch slop of 16, a move 20 px below the down point,
            // while the target can't scroll back, starts a TOP pull.
            if (dy > mTouchSlop && allows(SwipyRefreshLayoutDirection.TOP) && !mTarget.canScrollVertically(-1)) {
                mPull = SwipyRefreshLayoutDirection.TOP;
            } else if (dy < -mTouchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM) && !mTarget.canScrollVertically(1)) {
                mPull = SwipyRefreshLayoutDirection.BOTTOM;
            }
        }
        // Returning true takes the gesture away from the child, and the events that follow go to
        // onTouchEvent.
        return mPull != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a chosen direction the event is not consumed here.
        if (mPull == null) {
            return false;
        }
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mProgress.setVisibility(View.VISIBLE);
                // The bar moves half the pull distance, so it trails the finger: a 200 px pull
                // down puts it 100 px from the top. For BOTTOM, dy is negative, so the bar rises
                // from the bottom edge by half the pull.
                mProgress.setTranslationY(mPull == SwipyRefreshLayoutDirection.TOP ? dy / 2 : getHeight() - mProgress.getHeight() + dy / 2);
                // With a 128 px refresh distance, a 64 px pull shows the bar at half size, and
                // past 128 px it stays at full size.
                float scale = mScale ? Math.min(1f, Math.abs(dy) / mRefreshDistance) : 1f;
                mProgress.setScaleX(scale);
                mProgress.setScaleY(scale);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never refreshes, whatever its distance.
                boolean refresh = event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > mRefreshDistance;
                setRefreshing(refresh);
                if (refresh && mListener != null) {
                    mListener.onRefresh(mPull);
                }
                // Cleared so the next gesture picks its direction afresh.
                mPull = null;
                break;
        }
        return true;
    }
}
