/*
 * Turns a list of VideoInfoModel items into full-screen pages for the custom pager. Each page is
 * inflated from item_slide_full and given its item's cover, and the shared first-cover image is
 * hidden once any page is bound. With openCache, binding also queues the item's url and the next
 * one with PreloadManager. updateAdapter swaps the list and the cache flag without telling the
 * pager, so the page on screen only changes when it is bound again.
 */
package com.gardavex.oxplayer.support.fresh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gardavex.oxplayer.R;
import com.gardavex.oxplayer.ox.bean.VideoInfoModel;
import com.gardavex.oxplayer.ox.listener.OnPlayerListener;
import com.gardavex.oxplayer.ox.util.PreloadManager;
import com.gardavex.oxplayer.ox.view.SlideFullView;
import com.gardavex.oxplayer.ox.widget.CoverImageView;
import com.gardavex.oxplayer.support.widget.RecyclerView;

import org.json.JSONObject;

import java.util.List;

public class SlideFullAdapter extends RecyclerView.Adapter<SlideFullAdapter.ViewHolder> {

    private List<VideoInfoModel> mVideos;
    private boolean mOpenCache;
    private final CoverImageView mFirstCover;
    private OnPlayerListener mListener;
    private JSONObject mParam;
    private Context mContext;

    public SlideFullAdapter(List<VideoInfoModel> videos, boolean openCache, CoverImageView firstCover) {
        mVideos = videos;
        mOpenCache = openCache;
        mFirstCover = firstCover;
    }

    /**
     * Keeps a listener, style parameters and a context for later use; binding does not read them.
     */
    public void setStyleListenr(OnPlayerListener listener, JSONObject param, Context context) {
        mListener = listener;
        mParam = param;
        mContext = context;
    }

    /**
     * The page on screen keeps its old item until it is bound again, for example by
     * notifyDataSetChanged.
     */
    public void updateAdapter(List<VideoInfoModel> videos, boolean openCache) {
        mVideos = videos;
        mOpenCache = openCache;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slide_full, parent, false));
    }

    /**
     * Shows the item's cover in place of the first cover and, with openCache, preloads it and the next.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The pager reuses one holder for every page, so this field is the only record of which
        // item the holder now shows.
        holder.mPosition = position;
        holder.mTikTokView.setCover(mVideos.get(position).getCover());
        // Hidden on every bind, so the first cover shows only until the first page is bound.
        mFirstCover.setVisibility(View.GONE);
        if (mOpenCache) {
            PreloadManager preload = PreloadManager.getInstance(holder.itemView.getContext());
            // Queues the bound item and the one after it, clamped to the end of the list: position
            // 4 of 5 items queues only index 4.
            for (int i = position; i < Math.min(position + 2, mVideos.size()); i++) {
                preload.addPreloadTask(mVideos.get(i).getUrl());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int mPosition;
        public SlideFullView mTikTokView;
        public FrameLayout mPlayerContainer;

        ViewHolder(View itemView) {
            super(itemView);
            mTikTokView = itemView.findViewById(R.id.slide_view);
            // The layout's root is taken as the player container, so it must be a FrameLayout or
            // this cast throws.
            mPlayerContainer = (FrameLayout) itemView;
            // The tag lets code that holds only the page view get this holder back.
            itemView.setTag(this);
        }
    }
}
