/*
 * Shows a full-screen paged list of videos and plays one video at a time inside whichever page is
 * current. setData applies appearance options at once, while it parses the list and its flags in a
 * posted Runnable that then messages mHandler; the handler runs setFullAdater, which builds the
 * adapter and layout manager and wires every callback. A single IjkVideoView is shared by all
 * pages: startPlay detaches it from its old page and attaches it to the target page. The layout
 * manager's release and select callbacks, together with isRelease and mCurPos, decide which
 * position plays after a swipe. Every user-visible event is reported to listener as a JSONObject
 * with a numeric "code".
 */
package com.gardavex.oxplayer.ox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gardavex.oxplayer.R;
import com.gardavex.oxplayer.ox.bean.VideoInfoModel;
import com.gardavex.oxplayer.ox.controller.SlideFullController;
import com.gardavex.oxplayer.ox.ijk.IjkVideoView;
import com.gardavex.oxplayer.ox.listener.OnViewPagerListener;
import com.gardavex.oxplayer.ox.util.AssetUtil;
import com.gardavex.oxplayer.ox.util.ModuleUtil;
import com.gardavex.oxplayer.ox.util.PreloadManager;
import com.gardavex.oxplayer.ox.util.Utils;
import com.gardavex.oxplayer.ox.widget.CoverImageView;
import com.gardavex.oxplayer.ox.widget.SmartImageView;
import com.gardavex.oxplayer.support.fresh.adapter.SlideFullAdapter;
import com.gardavex.oxplayer.support.fresh.widget.BothSwipeRefresh;
import com.gardavex.oxplayer.support.fresh.widget.SwipyRefreshLayout;
import com.gardavex.oxplayer.support.fresh.widget.SwipyRefreshLayoutDirection;
import com.gardavex.oxplayer.support.widget.RecyclerView;
import com.gardavex.oxplayer.support.widget.ViewPagerLayoutManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullPlayView extends FullBaseView<IjkVideoView> implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Paged by ViewPagerLayoutManager; each attached child carries a SlideFullAdapter.ViewHolder
     * in its tag, which startPlay reads to find the page for a position.
     */
    private RecyclerView mViewPager;       //列表
    private ViewPagerLayoutManager layoutManager;   //管理器
    /**
     * Filled from backgroundHolder in setData; setFullAdater hides it only when isShowLoad is set.
     */
    private CoverImageView backgroud;
    /**
     * Shows the first-cover image from AssetUtil and is handed to the adapter when it is built.
     */
    private CoverImageView cover;
    /**
     * Hidden only when showShade is true and showTopShade is false.
     */
    private LinearLayout top;
    /**
     * Its direction comes from freshDown and freshUp in setFullAdater; this view is its refresh
     * listener, so pulls arrive in onRefresh.
     */
    private BothSwipeRefresh mRefreshLayout;
    /**
     * Attached to mVideoView once; startPlay adds the current page's view to it as a control
     * component on every switch.
     */
    private SlideFullController mController;
    private ProgressBar loadingView;    //网络加载进度条
    /**
     * Used instead of loadingView when setLoadGif gets a non-empty URL; setFullAdater hides both
     * once the list is ready.
     */
    private SmartImageView loadingGifView;
    private ImageView back;
    /**
     * True at start and after the page being released was the playing one; false when some other
     * page was released. onPageSelected filters neighbouring positions only while it is true.
     */
    private boolean isRelease = true;

    /**
     * Message 0 runs setFullAdater; the no-argument Handler binds to the Looper of the thread that
     * constructs the view, so the list is built on that thread after setData's posted Runnable
     * fills mBeans.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setFullAdater();
            }
        }
    };
    /**
     * Exists only when rightSlide or leftSlide is set; dispatchTouchEvent gives it the first look
     * at every touch.
     */
    private OXViewSlider slider;

    /**
     * Each constructor inflates the layout into this view before any findViewById, so the lookups
     * in initViewPager and below find the inflated children; the player is created here but gets
     * no URL until startPlay.
     */
    public FullPlayView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        top = findViewById(R.id.top_container);
        backgroud = findViewById(R.id.iv_background);
        cover = findViewById(R.id.iv_firstCover);
        cover.setImageUrl(AssetUtil.getInstance().getFirstCover());
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
        loadingGifView = findViewById(R.id.load_gif);
    }

    public FullPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        top = findViewById(R.id.top_container);
        backgroud = findViewById(R.id.iv_background);
        cover = findViewById(R.id.iv_firstCover);
        cover.setImageUrl(AssetUtil.getInstance().getFirstCover());
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
        loadingGifView = findViewById(R.id.load_gif);
    }

    public FullPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        top = findViewById(R.id.top_container);
        backgroud = findViewById(R.id.iv_background);
        cover = findViewById(R.id.iv_firstCover);
        cover.setImageUrl(AssetUtil.getInstance().getFirstCover());
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
        loadingGifView = findViewById(R.id.load_gif);
    }

    /**
     * Runs once per setData, through mHandler, after mBeans, mCurPos and the flags are parsed. It
     * builds the adapter, uses orientation 1 for slideType 0 and 0 otherwise, registers the paging
     * callbacks, configures refresh and slider, and scrolls to the start index. It then hides the
     * loading indicators and adds the configured components.
     */
    private void setFullAdater() {

        mTiktok2Adapter = new SlideFullAdapter(mBeans, openCache, cover);

        if (slideType == 0) {
            // vertical paging
            layoutManager = new ViewPagerLayoutManager(getContext(), 1);
        } else {
            // horizontal paging
            layoutManager = new ViewPagerLayoutManager(getContext(), 0);
        }
        mViewPager.setLayoutManager(layoutManager);
        mViewPager.setAdapter(mTiktok2Adapter);
        mViewPager.setOverScrollMode(OVER_SCROLL_NEVER);


        // These callbacks are the only path that starts playback after a swipe; they keep mCurPos
        // in step with the page that should play.
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                // mCurPos comes from the caller's "index", which can exceed the list: with index 5
                // and three items, nothing is reported or played.
                if (mCurPos > mBeans.size() - 1) {
                    return;
                }
                VideoInfoModel video = mBeans.get(mCurPos);

                // Reports the first video with code 19 and action "down" before playback starts.
                if (listener != null) {
                    try {
                        JSONObject setActionJson = new JSONObject();
                        setActionJson.put("code", 19);
                        setActionJson.put("index", mCurPos);
                        setActionJson.put("action", "down");
                        setActionJson.put("vid", video.getVid());
                        setActionJson.put("userInfo", video.getUserInfo());
                        listener.onClick(setActionJson);
                    } catch (JSONException e) {
                    }
                }
                startPlay(mCurPos);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Only the page holding the player releases it; for example, with mCurPos 3 and
                // page 3 leaving, playback stops and isRelease becomes true.
                if (mCurPos == position) {
                    mVideoView.release();
                    isRelease = true;
                    if (isNext) {
                        // Leaving the second-to-last page forward sends code 4: with 10 items,
                        // leaving position 8 triggers it, giving the host a chance to append more.
                        if (mCurPos == mBeans.size() - 2) {
                            if (listener != null) {
                                try {
                                    JSONObject loadEvent = new JSONObject();
                                    loadEvent.put("code", 4);
                                    loadEvent.put("text", "滑动到最后一个视频");
                                    listener.onClick(loadEvent);
                                } catch (JSONException e) {

                                }
                            }
                        }
                        // Moves mCurPos ahead to the expected next page and reports it with code
                        // 19 "down"; e.g. leaving 3 sets mCurPos to 4 when at least five items
                        // exist.
                        int position1 = position + 1;
                        if (position1 < mBeans.size()) {
                            mCurPos = position1;
                            VideoInfoModel video = mBeans.get(position1);
                            if (listener != null) {
                                try {
                                    JSONObject setActionJson = new JSONObject();
                                    setActionJson.put("code", 19);
                                    setActionJson.put("index", position1);
                                    setActionJson.put("action", "down");
                                    setActionJson.put("vid", video.getVid());
                                    setActionJson.put("userInfo", video.getUserInfo());
                                    listener.onClick(setActionJson);
                                } catch (JSONException e) {
                                }
                            }
                        }

                    } else {
                        // Going backward reports the previous page, position - 1, with action
                        // "up"; at position 0 nothing is reported.
                        int position1 = position - 1;
                        if (position1 >= 0) {
                            mCurPos = position + 1;
                            VideoInfoModel video = mBeans.get(position1);
                            if (listener != null) {
                                try {
                                    JSONObject setActionJson = new JSONObject();
                                    setActionJson.put("code", 19);
                                    setActionJson.put("index", position1);
                                    setActionJson.put("action", "up");
                                    setActionJson.put("vid", video.getVid());
                                    setActionJson.put("userInfo", video.getUserInfo());
                                    listener.onClick(setActionJson);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    }
                } else {
                    // A non-playing page was recycled, so the next selection plays without the
                    // neighbour filter below.
                    isRelease = false;
                }

            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // After a release, a selection one away from mCurPos is ignored. E.g. leaving 3
                // forward sets mCurPos 4, and selecting 4 plays it; if the swipe snaps back to 3,
                // mCurPos - 1 equals 3 and nothing plays.
                if (isRelease) {
                    System.out.println("---------------------22222" + position + "-------" + mCurPos);
                    if (mCurPos - 1 == position) {
                        return;
                    }
                    if (mCurPos + 1 == position) {
                        return;
                    }
                    // Guards mBeans.get inside startPlay against a position past the list end.
                    if (position > mBeans.size() - 1) {
                        return;
                    }
                    mCurPos = position;
                    startPlay(mCurPos);
                } else {
                    System.out.println("---------------------111111" + position + "------" + mCurPos);
                    if (position > mBeans.size() - 1) {
                        return;
                    }
                    mCurPos = position;
                    startPlay(mCurPos);
                }
            }

            @Override
            public void onPageScroll(int position, boolean forward) {
            }
        });
        // The back icon is only made visible here; with showBack false it is left as the layout
        // declares it.
        if (mShowBack) {
            back.setVisibility(View.VISIBLE);
        }

        // Both flags give BOTH, only freshDown gives TOP, only freshUp gives BOTTOM; with neither
        // set, refresh is disabled entirely.
        if (freshDown && freshUp) {
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        } else if (freshDown && !freshUp) {
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        } else if (!freshDown && freshUp) {
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        } else {
            mRefreshLayout.setEnabled(false);
        }

        if (rightSlide || leftSlide) {
            slider = new OXViewSlider(this, rightSlide, leftSlide);
            slider.setOnSliderListener(new OXViewSlider.OnSliderListener() {
                @Override
                public void onSlidling(float x, int type, int event) {
                    if (listener != null) {
                        try {
                            JSONObject loadEvent = new JSONObject();
                            loadEvent.put("code", event);
                            loadEvent.put("state", type);
                            loadEvent.put("x", x);
                            listener.onClick(loadEvent);
                        } catch (JSONException e) {

                        }
                    }
                }

                @Override
                public void onComplete() {
                    if (listener != null) {
                        try {
                            mVideoView.release();
                            JSONObject loadEvent = new JSONObject();
                            loadEvent.put("code", 1);
                            loadEvent.put("text", "滑动事件");
                            listener.onClick(loadEvent);
                        } catch (JSONException e) {

                        }
                    }
                }
            });
        }

        // The adapter receives the listener, param and host context before the refresh, so bound
        // pages can report events.
        mTiktok2Adapter.setStyleListenr(listener, param, hostContext);
        mTiktok2Adapter.notifyDataSetChanged();
        // The list starts at position 0, so only a non-zero start index needs a scroll.
        if (mCurPos > 0) {
            mViewPager.scrollToPosition(mCurPos);
        }
        // Both indicators are hidden whichever one setLoadGif showed.
        loadingView.setVisibility(View.INVISIBLE);
        loadingGifView.setVisibility(View.INVISIBLE);
        if (isShowLoad) {
            backgroud.setVisibility(View.INVISIBLE);
        }
        mRefreshLayout.setVisibility(View.VISIBLE);
        // Each entry of "components" goes to addComponent; an entry that is not a JSON object is
        // skipped by the empty catch.
        JSONArray components = param.optJSONArray("components");
        if (components != null && components.length() > 0) {
            for (int i = 0; i < components.length(); i++) {
                try {
                    JSONObject componentItem = components.getJSONObject(i);
                    addComponent(componentItem);
                } catch (JSONException e) {

                }
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slider != null) {
            if (slider.onTouch(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * One player serves every page, so these settings hold for all videos; setScaleType can later
     * change the scale type.
     */
    private void initVideoView() {
        mVideoView = new IjkVideoView(getContext());
        //循环播放
        mVideoView.setLooping(true);
        //以铺满全屏的方式适配
        mVideoView.setScreenScaleType(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
        //精准seek
        mVideoView.setEnableAccurateSeek(true);
        //使用自定义的控制器
        mController = new SlideFullController(getContext());
        mVideoView.setVideoController(mController);
    }


    @Override
    public void setLoadGif(String gifurl, boolean showLoad) {
        super.setLoadGif(gifurl, showLoad);
        if (gifurl != null && gifurl.length() > 0) {
            loadingGifView.setGifImage(gifurl);
            if (showLoad) {
                loadingGifView.setVisibility(View.VISIBLE);
            } else {
                loadingGifView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (showLoad) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setData(final JSONObject param, final boolean islive, Context mContext) {
        super.setData(param, islive, mContext);
        post(new Runnable() {
            @Override
            public void run() {
                JSONArray data = param.optJSONArray("data");
                mBeans = ModuleUtil.getdbList(data, islive);
                // Defaults: index 0, showBack and openCache true, sliding and both refresh
                // directions false.
                mCurPos = param.optInt("index", 0);
                mShowBack = param.optBoolean("showBack", true);
                openCache = param.optBoolean("openCache", true);
                rightSlide = param.optBoolean("rightSlide", false);
                leftSlide = param.optBoolean("leftSlide", false);
                freshUp = param.optBoolean("freshUp", false);
                freshDown = param.optBoolean("freshDown", false);
                mHandler.sendEmptyMessage(0);
            }
        });

        // Colours not starting with "#" fall back to black before parsing; e.g. "red" becomes
        // "#000000".
        backgroundColor = param.optString("backgroundColor", "#000000");
        boolean showShade = param.optBoolean("showShade", true);
        boolean showTopShade = param.optBoolean("showTopShade", true);
        // AssetUtil receives the raw colour string, read again before the "#" check above.
        AssetUtil.getInstance().setScaleMode(param.optInt("scaleMode", 0));
        AssetUtil.getInstance().setBackgroundColor(param.optString("backgroundColor", "#000000"));
        if (showShade) {
            if (!showTopShade) {
                top.setVisibility(View.INVISIBLE);
            }
        }
        if (!backgroundColor.startsWith("#")) {
            backgroundColor = "#000000";
        }
        backgroundHolder = param.optString("backgroundHolder", "");
        setBackgroundColor(Color.parseColor(backgroundColor));
        // Values starting with "http" are loaded as image URLs; anything else is looked up as a
        // bitmap by name, and when none is returned the background is left unchanged.
        if (backgroundHolder.startsWith("http")) {
            backgroud.setImageUrl(backgroundHolder);
        } else {
            Bitmap bit = AssetUtil.getInstance().getBitmap(backgroundHolder);
            if (bit != null) {
                BitmapDrawable bd = new BitmapDrawable(bit);
                backgroud.setBackground(bd);
            }
        }

        // Applied synchronously, before any startPlay, so these options are on the player before
        // the first URL is set; string options come first, then the long-valued ones.
        JSONArray optionValues = param.optJSONArray("optionValues");
        if (optionValues != null && optionValues.length() > 0) {
            for (int i = 0; i < optionValues.length(); i++) {
                try {
                    JSONObject optionItem = optionValues.getJSONObject(i);
                    setOptionValue(optionItem);
                } catch (JSONException e) {

                }
            }
        }
        JSONArray optionIntValues = param.optJSONArray("optionIntValues");
        if (optionIntValues != null && optionIntValues.length() > 0) {
            for (int i = 0; i < optionIntValues.length(); i++) {
                try {
                    JSONObject optionItem = optionIntValues.getJSONObject(i);
                    setOptionIntValue(optionItem);
                } catch (JSONException e) {

                }
            }
        }
    }


    /**
     * The back icon sends code 0; the refresh offset and listener are set once here, and the list
     * is only looked up, since its adapter comes later.
     */
    private void initViewPager() {
        back = findViewById(R.id.vv_back_icon);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    JSONObject loadEvent;
                    try {
                        loadEvent = new JSONObject();
                        loadEvent.put("code", 0);
                        loadEvent.put("text", "返回事件");
                        listener.onClick(loadEvent);
                    } catch (JSONException e) {

                    }
                }
            }
        });
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setProgressViewOffset(true);
        mRefreshLayout.setOnRefreshListener(this);
        mViewPager = findViewById(R.id.vvp);
    }


    /**
     * Searches only the attached children for a holder whose mPosition matches, so if the page for
     * position is not laid out yet, nothing plays and mCurPos is unchanged.
     */
    private void startPlay(int position) {
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPager.getChildAt(i);
            SlideFullAdapter.ViewHolder viewHolder = (SlideFullAdapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition == position) {
                VideoInfoModel tiktokModel = mBeans.get(position);

                String playUrl = tiktokModel.getUrl();
                // With caching on, the URL is passed through PreloadManager, which may return a
                // different address to play from.
                if (openCache) {
                    playUrl = PreloadManager.getInstance(getContext()).getPlayUrl(playUrl);
                }
                // Release and detach before reuse, because one view cannot have two parents and
                // the previous video must stop.
                mVideoView.release();
                Utils.removeViewFormParent(mVideoView);
                mVideoView.setUrl(playUrl);
                currentSlideFullView = viewHolder.mTikTokView;
                viewHolder.mTikTokView.hideProgress(tiktokModel.isLive());
                // The page's own view becomes a control component, so it receives player state for
                // this video.
                mController.addControlComponent(viewHolder.mTikTokView, true);
                // Index 0 puts the video beneath the page's other children, which stay drawn on
                // top.
                viewHolder.mPlayerContainer.addView(mVideoView, 0);
                mVideoView.start();
                this.mCurPos = position;
                if (listener != null) {
                    try {
                        VideoInfoModel video = mBeans.get(position);
                        JSONObject setActionJson = new JSONObject();
                        // Code 5 reports that playback started, with the index, vid and userInfo
                        // of that item.
                        setActionJson.put("code", 5);
                        setActionJson.put("index", position);
                        setActionJson.put("vid", video.getVid());
                        setActionJson.put("userInfo", video.getUserInfo());
                        listener.onClick(setActionJson);
                    } catch (JSONException e) {

                    }
                }
            }
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void replay() {
        super.replay();
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Stops at the last item; e.g. with 5 items and mCurPos 4, nothing changes.
     */
    @Override
    public void next() {
        super.next();
        if (mCurPos < mBeans.size() - 1) {
            mCurPos++;
            mViewPager.scrollToPosition(mCurPos);
        }
    }


    /**
     * Stops at the first item; at mCurPos 0 nothing changes.
     */
    @Override
    public void prev() {
        super.prev();
        if (mCurPos > 0) {
            mCurPos--;
            mViewPager.scrollToPosition(mCurPos);
        }
    }

    /**
     * Only the upper bound is checked; any index up to size - 1 becomes mCurPos and is scrolled
     * to.
     */
    @Override
    public void playIndex(int index) {
        super.prev();
        if (index <= mBeans.size() - 1) {
            mCurPos = index;
            mViewPager.scrollToPosition(mCurPos);
        }
    }

    /**
     * Prepending shifts every existing item by videos.size(): inserting 3 while on item 0 means
     * index 3 keeps the same video current. A null or empty list changes nothing. The adapter
     * exists only after setFullAdater.
     */
    @Override
    public void insertDataBefore(List<VideoInfoModel> videos, int index) {
        if (videos != null && videos.size() > 0) {
            mBeans.addAll(0, videos);
            mTiktok2Adapter.updateAdapter(mBeans, openCache);
            mCurPos = index;
            mTiktok2Adapter.notifyDataSetChanged();
            mViewPager.scrollToPosition(index);
        }

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            if (listener != null) {
                try {
                    JSONObject loadEvent = new JSONObject();
                    loadEvent.put("code", 14);
                    loadEvent.put("text", "下拉");
                    listener.onClick(loadEvent);
                } catch (JSONException e) {

                }
            }
        } else {
            if (listener != null) {
                try {
                    JSONObject loadEvent = new JSONObject();
                    loadEvent.put("code", 15);
                    loadEvent.put("text", "上拉");
                    listener.onClick(loadEvent);
                } catch (JSONException e) {

                }
            }
        }
    }

    @Override
    public void stopFresh() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setOptionValue(JSONObject optionObject) {
        if (mVideoView != null) {
            String optionValue = optionObject.optString("value", "0");
            String str_name = optionObject.optString("key", "");
            int category = optionObject.optInt("category", 0);
            if (category == 1) {
                mVideoView.addFormatOption(str_name, optionValue);
            } else if (category == 2) {
                mVideoView.addCodecOption(str_name, optionValue);
            } else if (category == 3) {
                mVideoView.addSwsOption(str_name, optionValue);
            } else if (category == 4) {
                mVideoView.addPlayerOption(str_name, optionValue);
            }
        }
    }

    @Override
    public void setOptionIntValue(JSONObject optionObject) {
        if (mVideoView != null) {
            long optionValue = optionObject.optLong("value", 0);
            String str_name = optionObject.optString("key", "");
            int category = optionObject.optInt("category", 0);
            if (category == 1) {
                mVideoView.addFormatOption(str_name, optionValue);
            } else if (category == 2) {
                mVideoView.addCodecOption(str_name, optionValue);
            } else if (category == 3) {
                mVideoView.addSwsOption(str_name, optionValue);
            } else if (category == 4) {
                mVideoView.addPlayerOption(str_name, optionValue);
            }
        }
    }

    @Override
    public void setScaleType(int type) {
        if (mVideoView != null) {
            if (type == 1) {
                mVideoView.setScreenScaleType(IjkVideoView.SCREEN_SCALE_DEFAULT);
            } else if (type == 2) {

                mVideoView.setScreenScaleType(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
            } else if (type == 3) {
                mVideoView.setScreenScaleType(IjkVideoView.SCREEN_SCALE_MATCH_PARENT);
            }
        }
    }

    @Override
    public void updateDataAtIndex(int index, VideoInfoModel videoInfoModel) {
        super.updateDataAtIndex(index, videoInfoModel);
    }

    @Override
    public void setMute(boolean isEnabled) {
        super.setMute(isEnabled);
    }

}
