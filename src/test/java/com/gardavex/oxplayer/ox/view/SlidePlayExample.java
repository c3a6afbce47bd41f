/*
 * Drives FullPlayView under Robolectric the way a host app would. show wires AssetUtil and a fresh
 * Activity to the view. run then feeds it JSON and idles the main looper so posted work runs. drag
 * replays a synthetic swipe, and playing reads mUrl from mVideoView by reflection to report the
 * result before and after.
 */
package com.gardavex.oxplayer.ox.view;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gardavex.oxplayer.ox.listener.OnPlayerListener;
import com.gardavex.oxplayer.ox.util.AssetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays a host app: puts FullPlayView in an Activity, prints every event, sets the data property
 * (three items by default), drags up to the next video and prints what plays.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidePlayExample {

    /**
     * Used when the data system property is unset; each item carries url, vid, an empty cover and
     * userInfo.name.
     */
    static final String DATA = "{\"data\":["
            + "{\"url\":\"/videos/0.mp4\",\"vid\":\"v0\",\"cover\":\"\",\"userInfo\":{\"name\":\"first\"}},"
            + "{\"url\":\"/videos/1.mp4\",\"vid\":\"v1\",\"cover\":\"\",\"userInfo\":{\"name\":\"second\"}},"
            + "{\"url\":\"/videos/2.mp4\",\"vid\":\"v2\",\"cover\":\"\",\"userInfo\":{\"name\":\"third\"}}]}";

    /**
     * The host's part: AssetUtil gets the app's context, the view an Activity and a listener.
     */
    static FullPlayView show(OnPlayerListener listener) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AssetUtil.getInstance().setContext(activity);
        AssetUtil.getInstance().setBaseUrl("");
        FullPlayView view = new FullPlayView(activity);
        activity.setContentView(view);
        view.setListener(listener);
        return view;
    }

    /**
     * Sends a down, four evenly spaced moves 10 ms apart and an up at 50 ms, all sharing one down
     * time. For example, from y 400 to 100 the moves land at 325, 250, 175 and 100. Idling
     * afterwards runs whatever the view posted while handling the gesture.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(getMainLooper()).idle();
    }

    static String playing(FullPlayView view) {
        // ReflectionHelpers.getField throws if mUrl does not exist on mVideoView's class.
        return ReflectionHelpers.getField(view.mVideoView, "mUrl");
    }

    @Test
    public void run() throws Exception {
        FullPlayView view = show(event -> System.out.println("event: " + event));
        // System.getProperty falls back to DATA, so a run without -Ddata uses the three items;
        // malformed JSON makes the JSONObject constructor throw and fails the test.
        view.setData(new JSONObject(System.getProperty("data", DATA)), false, view.getContext());
        // Runs work that setData posted to the main looper before the index and url are read.
        shadowOf(getMainLooper()).idle();
        System.out.println("playing " + playing(view) + " at index " + view.mCurPos);
        // An upward swipe of 300 px at x 160; the next printout shows whether mCurPos and the url
        // changed.
        drag(view, 160, 400, 160, 100);
        System.out.println("after a drag up: playing " + playing(view) + " at index " + view.mCurPos);
    }
}
