/*
 * Base for a full-screen, swipeable video list: it holds the shared video view, the item list, the
 * current position, the adapter and the option flags that subclasses read, and forwards the host's
 * start, pause, replay, stop and mute calls straight to the video view. Subclasses decide how an
 * index is played, how data is inserted and how refresh and options are applied. mVideoView,
 * mBeans and mTiktok2Adapter must be set before the calls that use them, or those calls throw
 * NullPointerException.
 */
package com.gardavex.oxplayer.ox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gardavex.oxplayer.ox.bean.VideoInfoModel;
import com.gardavex.oxplayer.ox.ijk.IjkVideoView;
import com.gardavex.oxplayer.ox.listener.OnPlayerListener;
import com.gardavex.oxplayer.ox.widget.AroundCircleView;
import com.gardavex.oxplayer.ox.widget.CoverImageView;
import com.gardavex.oxplayer.support.fresh.adapter.SlideFullAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * The full-screen video list's state and the calls a host makes on it.
 */
public abstract class FullBaseView<T extends IjkVideoView> extends FrameLayout {

    protected T mVideoView;
    protected List<VideoInfoModel> mBeans;
    protected int mCurPos;
    protected int slideType;
    protected boolean openCache;
    protected boolean mShowBack;
    protected boolean freshUp;
    protected boolean freshDown;
    protected boolean rightSlide;
    protected boolean leftSlide;
    protected boolean isShowLoad;
    protected OnPlayerListener listener;
    protected JSONObject param;
    protected Context hostContext;
    protected SlideFullAdapter mTiktok2Adapter;
    protected SlideFullView currentSlideFullView;
    protected AroundCircleView hongbaoView;
    protected String backgroundColor;
    protected String backgroundHolder;

    public FullBaseView(Context context) {
        super(context);
    }

    public FullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * param must not be null; a missing slideType reads as 0.
     */
    public void setData(JSONObject param, boolean islive, Context mContext) {
        this.param = param;
        this.hostContext = mContext;
        slideType = param.optInt("slideType", 0);
    }

    public void setLoadGif(String gifurl, boolean showLoad) {
        isShowLoad = showLoad;
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void replay() {
        mVideoView.replay();
    }

    /**
     * Releasing the player sends IDLE to the controller, and the next start() builds a fresh
     * player.
     */
    public void stop() {
        mVideoView.release();
    }

    /**
     * true mutes both channels, false restores full volume.
     */
    public void setMute(boolean isEnabled) {
        mVideoView.setMute(isEnabled);
    }

    public void next() {
    }

    public void prev() {
    }

    public abstract void playIndex(int index);

    public abstract void insertDataBefore(List<VideoInfoModel> videos, int index);

    public abstract void stopFresh();

    public abstract void setOptionValue(JSONObject optionObject);

    public abstract void setOptionIntValue(JSONObject optionObject);

    public abstract void setScaleType(int type);

    /**
     * Replaces the item, binds the page again and plays the item at index.
     */
    public void updateDataAtIndex(int index, VideoInfoModel videoInfoModel) {
        // index must lie within mBeans, or set() throws IndexOutOfBoundsException; the whole
        // adapter is notified, not only this item.
        mBeans.set(index, videoInfoModel);
        mTiktok2Adapter.notifyDataSetChanged();
        playIndex(index);
    }

    /**
     * Lays an image over the list: src, left, top, width and height in px.
     */
    public void addComponent(JSONObject component) {
        // Missing keys read as 0, and a missing src as an empty string that setImageUrl() ignores;
        // each call stacks a new image above the earlier children.
        CoverImageView image = new CoverImageView(getContext());
        LayoutParams params = new LayoutParams(component.optInt("width"), component.optInt("height"));
        params.leftMargin = component.optInt("left");
        params.topMargin = component.optInt("top");
        addView(image, params);
        image.setImageUrl(component.optString("src"));
    }
}
