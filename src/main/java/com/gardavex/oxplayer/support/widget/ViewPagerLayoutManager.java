/*
 * Maps the pager's callbacks onto OnViewPagerListener. A real move sends onPageRelease for the
 * page being left. Every change, including a rebind to the same index, then sends onPageSelected
 * with whether the new page is the last. The listener must be set before the pager lays out, since
 * no call checks it for null.
 */
package com.gardavex.oxplayer.support.widget;

import android.content.Context;

import com.gardavex.oxplayer.ox.listener.OnViewPagerListener;

/**
 * Pages vertically (orientation 1) or horizontally (0), and tells the listener which page leaves and
 * which one settles.
 */
public class ViewPagerLayoutManager extends RecyclerView.LayoutManager {

    private final int mOrientation;
    private OnViewPagerListener mOnViewPagerListener;

    public ViewPagerLayoutManager(Context context, int orientation) {
        mOrientation = orientation;
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public boolean canScrollVertically() {
        // Any value other than 1 pages horizontally.
        return mOrientation == 1;
    }

    @Override
    protected void onInitComplete() {
        mOnViewPagerListener.onInitComplete();
    }

    @Override
    protected void onPageChanged(int from, int to, int itemCount) {
        if (from != to) {
            // to > from marks a forward move: going from page 2 to page 3 reports (true, 2).
            mOnViewPagerListener.onPageRelease(to > from, from);
        }
        // With 10 items, selecting index 9 passes true.
        mOnViewPagerListener.onPageSelected(to, to == itemCount - 1);
    }

    @Override
    protected void onScroll(int position, boolean forward) {
        mOnViewPagerListener.onPageScroll(position, forward);
    }
}
