/*
 * Exposes the inherited mScale flag, which SwipyRefreshLayout reads on each move to size its
 * indicator by the pull distance.
 */
package com.gardavex.oxplayer.support.fresh.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BothSwipeRefresh extends SwipyRefreshLayout {

    public BothSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * scale: whether the indicator grows with the pull.
     */
    public void setProgressViewOffset(boolean scale) {
        mScale = scale;
    }
}
