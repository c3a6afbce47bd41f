/*
 * Drives a FullPlayView built by SlidePlayExample.show and collects every event it emits. It
 * checks the pager, refresh layout, player and looks after setData, touch drags and direct calls.
 * Each step runs the main looper until idle, so posted work and player callbacks finish before the
 * next assertion. events() turns the collected events into a short string and clears them, so each
 * assertion sees only what the last step produced. The player, its options and its volume are read
 * through ReflectionHelpers.
 */
package com.gardavex.oxplayer.ox.view;

import static android.os.Looper.getMainLooper;
import static com.gardavex.oxplayer.ox.view.SlidePlayExample.drag;
import static com.gardavex.oxplayer.ox.view.SlidePlayExample.playing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gardavex.oxplayer.R;
import com.gardavex.oxplayer.ox.util.AssetUtil;
import com.gardavex.oxplayer.ox.util.ModuleUtil;
import com.gardavex.oxplayer.ox.util.PreloadManager;
import com.gardavex.oxplayer.support.fresh.adapter.SlideFullAdapter;
import com.gardavex.oxplayer.support.widget.RecyclerView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FullPlayViewTest {

    /**
     * Filled by the listener given to SlidePlayExample.show and drained by events().
     */
    private final List<JSONObject> events = new ArrayList<>();
    private FullPlayView view;

    @Before
    public void setUp() {
        view = SlidePlayExample.show(events::add);
    }

    /**
     * Builds items whose url is /videos/i.mp4, vid is vi and userInfo is {n: i}, then adds the
     * extra options given as JSON body text: more = "index:1" gives {index:1, data:[...]}.
     */
    private void setData(int items, String more) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < items; i++) {
            data.put(new JSONObject().put("url", "/videos/" + i + ".mp4").put("vid", "v" + i).put("userInfo", new JSONObject().put("n", i)));
        }
        JSONObject param = new JSONObject("{" + more + "}").put("data", data);
        view.setData(param, false, view.getContext());
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The events since the last call, as "code:index" ("code:index:action" for 19, "code" alone without an index).
     */
    private String events() {
        StringBuilder text = new StringBuilder();
        for (JSONObject event : events) {
            text.append(' ').append(event.optInt("code"));
            text.append(event.has("index") ? ":" + event.optInt("index") : "");
            text.append(event.has("action") ? ":" + event.optString("action") : "");
            // State follows a slash, as in 2/0.
            text.append(event.has("state") ? "/" + event.optInt("state") : "");
        }
        events.clear();
        return text.toString().trim();
    }

    private Object player() {
        // null when there is no player, which is how these tests see that playback stopped.
        return ReflectionHelpers.getField(view.mVideoView, "mMediaPlayer");
    }

    private void dragUp() {
        // A 300 px drag up, from y 400 to 100.
        drag(view, 160, 400, 160, 100);
    }

    private void dragDown() {
        drag(view, 160, 100, 160, 400);
    }

    @Test
    public void setDataPlaysTheItemAtIndex() throws Exception {
        setData(3, "index:1");
        // Once data arrives, the loading view is hidden and the refresh layout is shown.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_swipe_refresh).getVisibility());
        // The first two events carry the vid and then the userInfo of the item at index 1.
        assertEquals("v1", events.get(0).getString("vid"));
        assertEquals(1, events.get(1).getJSONObject("userInfo").getInt("n"));
        assertEquals("19:1:down 5:1", events());
        RecyclerView pager = view.findViewById(R.id.vvp);
        // The page view's tag is its SlideFullAdapter.ViewHolder, set in the holder's constructor.
        SlideFullAdapter.ViewHolder holder = (SlideFullAdapter.ViewHolder) pager.getChildAt(0).getTag();
        assertEquals(1, holder.mPosition);
        // The video view is moved into the bound page's container.
        assertSame(holder.mPlayerContainer, view.mVideoView.getParent());
        assertEquals("/videos/1.mp4", playing(view));
        assertTrue(view.mVideoView.isPlaying());
    }

    @Test
    public void anIndexPastTheEndPlaysNothing() throws Exception {
        // Index 5 of 3 items emits nothing and creates no player, although the pager by itself
        // would clamp 5 to page 2.
        setData(3, "index:5");
        assertEquals("", events());
        assertNull(player());
    }

    @Test
    public void dragsPageBetweenVideos() throws Exception {
        setData(3, "");
        // Drops the events from the first load.
        events();
        dragUp();
        // Paging from 0 to 1 gives the same events as starting at index 1.
        assertEquals("19:1:down 5:1", events());
        assertEquals("/videos/1.mp4", playing(view));
        dragDown();
        // Going back gives action up with the earlier index.
        assertEquals("19:0:up 5:0", events());
        assertEquals("/videos/0.mp4", playing(view));
        // no page before the first, and a short drag stays
        dragDown();
        // A 50 px drag is too short to page, so the page snaps back with no event.
        drag(view, 160, 400, 160, 350);
        assertEquals("", events());
        assertEquals(0, view.mCurPos);
    }

    @Test
    public void slideTypeOnePagesSidewaysAndTheItemBeforeTheLastIsReported() throws Exception {
        setData(10, "slideType:1,index:8");
        events();
        // slideType 1 pages sideways: a 280 px drag left moves from 8 to 9.
        drag(view, 300, 200, 20, 200);
        assertEquals("4 19:9:down 5:9", events());
        // A vertical drag does nothing once paging is sideways.
        dragUp();
        assertEquals("", events());
    }

    @Test
    public void nextPrevAndPlayIndexMoveThePager() throws Exception {
        setData(3, "");
        events();
        // next, prev and playIndex take effect after the looper runs.
        view.next();
        idle();
        assertEquals("5:1", events());
        view.prev();
        // From 1, the first prev reaches 0 and the second is ignored, so only one event follows.
        view.prev();
        idle();
        assertEquals("5:0", events());
        view.playIndex(2);
        view.next();
        // playIndex(2), then next past the end and playIndex(3) out of range, leave page 2 with a
        // single event.
        view.playIndex(3);
        idle();
        assertEquals("5:2", events());
        assertEquals("/videos/2.mp4", playing(view));
    }

    @Test
    public void insertAndUpdateChangeTheListAndPlayTheIndex() throws Exception {
        setData(3, "");
        events();
        // Inserting two items before index 2 grows the list to 5; an event names index 2 while the
        // first video keeps playing.
        view.insertDataBefore(ModuleUtil.getdbList(new JSONArray("[{url:'/new/a.mp4',vid:'a'},{url:'/new/b.mp4',vid:'b'}]"), false), 2);
        idle();
        assertEquals(5, view.mBeans.size());
        assertEquals("5:2", events());
        assertEquals("/videos/0.mp4", playing(view));
        // Replacing item 0 switches the player to the new url.
        view.updateDataAtIndex(0, ModuleUtil.getdbList(new JSONArray("[{url:'/new/c.mp4',vid:'c'}]"), false).get(0));
        idle();
        assertEquals("5:0", events());
        assertEquals("/new/c.mp4", playing(view));
    }

    @Test
    public void pullsRefreshByDirection() throws Exception {
        setData(3, "freshDown:true");
        events();
        // With freshDown, a pull down on page 0 emits 14. A second pull while refreshing emits
        // nothing, and stopFresh lets the next one through.
        dragDown();
        assertEquals("14", events());
        dragDown();
        assertEquals("", events());
        view.stopFresh();
        dragDown();
        assertEquals("14", events());
        view.stopFresh();
        view.playIndex(2);
        idle();
        events();
        // On the last page with only freshDown, a pull up emits nothing: the pager can't move and
        // that edge isn't enabled.
        dragUp();
        assertEquals("", events());

        setUp();
        // With both edges on, a pull up on the last page emits 15, and a pull down there still
        // pages back because the pager can scroll that way.
        setData(3, "freshDown:true,freshUp:true,index:2");
        events();
        dragUp();
        assertEquals("15", events());
        view.stopFresh();
        dragDown();
        assertEquals("19:1:up 5:1", events());

        setUp();
        // With one item the pager can't move either way and no refresh is enabled, so both drags
        // are silent.
        setData(1, "");
        events();
        dragDown();
        dragUp();
        assertEquals("", events());
    }

    @Test
    public void sideSlidesReportAndCompleteSlides() throws Exception {
        setData(3, "rightSlide:true");
        events();
        drag(view, 20, 200, 60, 200);
        // Each move of a rightward drag from the left edge is reported as 2 with a state; this
        // short drag ends with state 1 and leaves the view where it was.
        assertEquals("2/0 2/0 2/0 2/1", events());
        assertEquals(0, view.getTranslationX(), 0);
        drag(view, 20, 200, 300, 200);
        // A 280 px drag ends with an event 1 and releases the player.
        assertEquals("2/0 2/0 2/0 2/0 1", events());
        assertNull(player());
        drag(view, 300, 200, 20, 200);
        // A leftward drag isn't reported when only rightSlide is set.
        assertEquals("", events());

        setUp();
        setData(3, "leftSlide:true");
        events();
        drag(view, 300, 200, 20, 200);
        // leftSlide does the same for a leftward drag, reporting 3.
        assertEquals("3/0 3/0 3/0 3/0 1", events());
    }

    @Test
    public void backIconReportsBack() throws Exception {
        setData(3, "");
        events();
        View back = view.findViewById(R.id.vv_back_icon);
        // The back icon is shown by default and its click emits 0, while showBack:false hides it.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals("0", events());

        setUp();
        setData(3, "showBack:false");
        assertEquals(View.GONE, view.findViewById(R.id.vv_back_icon).getVisibility());
    }

    @Test
    public void playerOptionsReachThePlayerByCategory() throws Exception {
        // Each option has a category, key and value, with string and int values in separate
        // arrays.
        setData(3, "optionValues:[{category:1,key:'probesize',value:'1024'},{category:4,key:'fps',value:'30'},{category:7,key:'no',value:'1'}],"
                + "optionIntValues:[{category:2,key:'skip_loop_filter',value:48},{category:3,key:'sws_flags',value:4}]");
        Map<Integer, Map<String, Object>> options = ReflectionHelpers.getField(player(), "mOptions");
        // Category 7 gets no option map, and category 4 also holds enable-accurate-seek, which the
        // data never passed.
        assertEquals("[1, 2, 3, 4]", options.keySet().toString());
        assertEquals("1024", options.get(1).get("probesize"));
        // Int values arrive as longs.
        assertEquals(48L, options.get(2).get("skip_loop_filter"));
        assertEquals(4L, options.get(3).get("sws_flags"));
        assertEquals("30", options.get(4).get("fps"));
        assertEquals(1L, options.get(4).get("enable-accurate-seek"));
    }

    @Test
    public void scaleTypesSizeTheRenderView() throws Exception {
        // Metadata for the first url gives a 640x360 video to fit.
        ShadowMediaMetadataRetriever.addMetadata("/videos/0.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata("/videos/0.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        setData(3, "");
        View render = view.mVideoView.getChildAt(0);
        int width = view.getWidth();
        int height = view.getHeight();
        // Expected render sizes by scale type: 1 keeps the view's width with height width*360/640,
        // so a 320-wide view gives 180; 3 and 4 fill the view; 2 keeps the height with width
        // height*640/360.
        int[][] sizes = {{1, width, width * 360 / 640}, {3, width, height}, {4, width, height}, {2, height * 640 / 360, height}};
        for (int[] size : sizes) {
            view.setScaleType(size[0]);
            idle();
            // The scale type is in both arrays, so a failure names it.
            assertArrayEquals(size, new int[]{size[0], render.getWidth(), render.getHeight()});
        }
    }

    @Test
    public void playbackCallsActOnThePlayer() throws Exception {
        setData(3, "");
        Object player = player();
        view.pause();
        assertEquals(false, ReflectionHelpers.callInstanceMethod(player, "isPlaying"));
        view.start();
        assertTrue(view.mVideoView.isPlaying());
        // After three seconds of looper time, replay puts the position back at 0.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        view.replay();
        assertEquals(0L, (long) ReflectionHelpers.callInstanceMethod(player, "getCurrentPosition"));
        // setMute(true) sets the player's volume to 0.
        view.setMute(true);
        assertEquals(0f, ReflectionHelpers.getField(player, "mVolume"), 0);
        // stop releases the player, and a later start builds a new one.
        view.stop();
        assertNull(player());
        view.start();
        idle();
        assertNotEquals(player, player());
    }

    @Test
    public void looksFollowTheData() throws Exception {
        // A first cover set before the view is built is shown at once.
        AssetUtil.getInstance().setFirstCover("cover.png");
        setUp();
        ImageView firstCover = view.findViewById(R.id.iv_firstCover);
        assertNotNull(firstCover.getDrawable());
        // A gif name shows the gif view; an empty name shows the loading view instead.
        view.setLoadGif("loading.gif", true);
        assertEquals(View.VISIBLE, view.findViewById(R.id.load_gif).getVisibility());
        AssetUtil.getInstance().setFirstCover(null);
        // Sets a background colour, a holder image, no top shade, scale mode 1 and one image
        // component placed by margins.
        setData(3, "backgroundColor:'#ff0000',backgroundHolder:'cover.png',showTopShade:false,scaleMode:1,"
                + "components:[{src:'cover.png',left:10,top:20,width:30,height:40}]");
        assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
        assertNotNull(view.findViewById(R.id.iv_background).getBackground());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.top_container).getVisibility());
        // After data, the first cover and the loading gif are hidden.
        assertEquals(View.GONE, firstCover.getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.load_gif).getVisibility());
        // The component is the last child, on top of everything else.
        ImageView component = (ImageView) view.getChildAt(view.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) component.getLayoutParams();
        assertArrayEquals(new int[]{10, 20, 30, 40}, new int[]{params.leftMargin, params.topMargin, params.width, params.height});
        assertEquals(ImageView.ScaleType.FIT_CENTER, component.getScaleType());
        assertNotNull(component.getDrawable());

        setUp();
        view.setLoadGif("", true);
        assertEquals(View.VISIBLE, view.findViewById(R.id.loading).getVisibility());
        // The name red, unlike '#ff0000', leaves the background black.
        setData(3, "backgroundColor:'red'");
        assertEquals(Color.BLACK, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void httpImagesAndCachedVideosComeFromTheServer() throws Exception {
        byte[] video = "synthetic video bytes".getBytes();
        byte[] image = Files.readAllBytes(new File("src/test/assets/cover.png").toPath());
        // A local HTTP server on a free port: .png paths get the cover image and every other path
        // gets the video bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? image : video;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            view.setData(new JSONObject().put("backgroundHolder", base + "/holder.png")
                    .put("data", new JSONArray().put(new JSONObject().put("url", base + "/0.mp4"))), false, view.getContext());
            idle();
            assertEquals(base + "/0.mp4", playing(view));
            PreloadManager preload = PreloadManager.getInstance(view.getContext());
            ImageView background = view.findViewById(R.id.iv_background);
            // Polls for up to 10 s until PreloadManager gives a non-http play url and the
            // background image has loaded.
            for (int i = 0; i < 100 && (preload.getPlayUrl(base + "/0.mp4").startsWith("http") || background.getDrawable() == null); i++) {
                Thread.sleep(100);
                idle();
            }
            assertNotNull(background.getDrawable());
            view.playIndex(0);
            idle();
            // After playIndex the player uses the cached file, whose bytes match what the server
            // sent.
            assertArrayEquals(video, Files.readAllBytes(new File(playing(view)).toPath()));
        } finally {
            // Stopped at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
