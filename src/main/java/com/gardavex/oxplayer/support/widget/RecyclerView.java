/*
 * Keeps one ViewHolder for the whole adapter. onMeasure creates and binds it on the first pass
 * that has items, and onLayout then marks the pager laid out and calls onInitComplete once. After
 * that, every page change rebinds the same holder to a new position. Touch handling moves the
 * holder's view with the finger and, on release, moves at most one page through scrollToPosition,
 * which reports the change to the layout manager. setLayoutManager must come before the first
 * layout or touch, because those paths call the manager without a null check.
 */
package com.gardavex.oxplayer.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A pager that shows one page of its adapter at a time, filling the view. A drag along the layout
 * manager's orientation moves the page; let go past a quarter of the view, the next or previous page
 * is shown. Only the page on screen is a child.
 */
public class RecyclerView extends FrameLayout {

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Binds the page on screen again, in place.
         */
        public void notifyDataSetChanged() {
            // Does nothing before the holder exists; the first bind then happens in onMeasure with
            // the current data.
            if (mRecyclerView != null && mRecyclerView.mHolder != null) {
                onBindViewHolder((VH) mRecyclerView.mHolder, mRecyclerView.mPosition);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Gives the pager its orientation and hears where it goes.
     */
    public abstract static class LayoutManager {
        public abstract boolean canScrollVertically();

        /**
         * Orientation is one or the other: a manager that scrolls vertically never scrolls
         * horizontally unless it overrides this.
         */
        public boolean canScrollHorizontally() {
            return !canScrollVertically();
        }

        protected abstract void onInitComplete();

        protected abstract void onPageChanged(int from, int to, int itemCount);

        protected abstract void onScroll(int position, boolean forward);
    }

    private final int mTouchSlop;
    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ViewHolder mHolder;
    private int mPosition;
    private boolean mLaidOut;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
    }

    public void setAdapter(Adapter adapter) {
        // Drops the old page view; the next measure pass creates a new holder.
        removeAllViews();
        mAdapter = adapter;
        adapter.mRecyclerView = this;
        mHolder = null;
        mPosition = 0;
        // Reset so that onInitComplete is reported again for the new adapter.
        mLaidOut = false;
        requestLayout();
    }

    /**
     * Before the first layout this only picks the first page; after it, the page at position is
     * shown and the layout manager told.
     */
    public void scrollToPosition(int position) {
        // Before layout there is no holder to bind, so only the index is kept; onMeasure clamps it
        // later, so 5 with 3 items becomes 2.
        if (!mLaidOut) {
            mPosition = position;
        } else if (position >= 0 && position < mAdapter.getItemCount()) {
            int from = mPosition;
            mPosition = position;
            mAdapter.onBindViewHolder(mHolder, position);
            // Called even when position equals the current one, so a rebind in place still reports
            // a selection.
            mLayout.onPageChanged(from, position, mAdapter.getItemCount());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first measure that has items creates the holder; an empty adapter leaves the
        // pager without a child until a later measure finds items.
        if (mHolder == null && mAdapter != null && mAdapter.getItemCount() > 0) {
            mPosition = Math.max(0, Math.min(mPosition, mAdapter.getItemCount() - 1));
            mHolder = mAdapter.onCreateViewHolder(this, 0);
            mAdapter.onBindViewHolder(mHolder, mPosition);
            addView(mHolder.itemView);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Set once per adapter, after the holder's view has had its first layout, so
        // onInitComplete comes only when a page is on screen.
        if (!mLaidOut && mHolder != null) {
            mLaidOut = true;
            mLayout.onInitComplete();
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mLayout != null && mLayout.canScrollVertically() && hasPage(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return mLayout != null && mLayout.canScrollHorizontally() && hasPage(direction);
    }

    private boolean hasPage(int direction) {
        // Whether a page exists before the current one (direction < 0) or after it: at position 0
        // of 3, only forward is true, so canScrollVertically(-1) there returns false.
        return mHolder != null && (direction < 0 ? mPosition > 0 : mPosition < mAdapter.getItemCount() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no page there is no gesture, and returning false lets the down event go elsewhere.
        if (mHolder == null) {
            return false;
        }
        boolean vertical = mLayout.canScrollVertically();
        // Distance from the down point along the manager's axis; it is negative when dragging up
        // or left, which moves forward.
        float delta = vertical ? event.getY() - mDownY : event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the touch slop, the gesture stays a drag until release, even if the
                // finger comes back.
                mDragging |= Math.abs(delta) > mTouchSlop;
                if (mDragging) {
                    move(vertical, delta);
                    mLayout.onScroll(mPosition, delta < 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The page always snaps back to offset 0; a page change rebinds the same view
                // instead of sliding it out.
                move(vertical, 0);
                int size = vertical ? getHeight() : getWidth();
                // The threshold is a quarter of the view's height or width: on an 800 px tall
                // pager, a 300 px drag up moves forward a page and a 150 px drag stays.
                if (mDragging && event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(delta) > size / 4f) {
                    // Past either end, scrollToPosition ignores the index, so on the first page a
                    // pull down changes nothing.
                    scrollToPosition(mPosition + (delta < 0 ? 1 : -1));
                }
                mDragging = false;
                break;
        }
        return true;
    }

    /**
     * Only the holder's view moves; the pager itself stays in place.
     */
    private void move(boolean vertical, float offset) {
        if (vertical) {
            mHolder.itemView.setTranslationY(offset);
        } else {
            mHolder.itemView.setTranslationX(offset);
        }
    }
}
