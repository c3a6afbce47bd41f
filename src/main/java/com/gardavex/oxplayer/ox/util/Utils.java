/*
 * Detaches a view from its parent ViewGroup, doing nothing when it has none.
 */
package com.gardavex.oxplayer.ox.util;

import android.view.View;
import android.view.ViewGroup;

public class Utils {

    public static void removeViewFormParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
