/*
 * Callback contract for a paging view, reporting initialization, page release, page selection and
 * scroll steps with position and direction flags.
 */
package com.gardavex.oxplayer.ox.listener;

public interface OnViewPagerListener {

    void onInitComplete();

    void onPageRelease(boolean isNext, int index);

    void onPageSelected(int position, boolean isBottom);

    void onPageScroll(int position, boolean forward);
}
