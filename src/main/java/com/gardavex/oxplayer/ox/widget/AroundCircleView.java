/*
 * A plain View with no drawing or state of its own, only the inflation constructor.
 */
package com.gardavex.oxplayer.ox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AroundCircleView extends View {

    public AroundCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
