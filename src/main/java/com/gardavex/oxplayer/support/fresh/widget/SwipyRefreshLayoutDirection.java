/*
 * The edges a refresh can start from; BOTH only configures, and a pull itself is set to TOP or
 * BOTTOM.
 */
package com.gardavex.oxplayer.support.fresh.widget;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
