/*
 * Feeds an UltimateRecyclerView with YouTube videos and an optional header row, taken from the
 * base class's customHeaderView. When a header is set, adapter position p shows DATA entry p - 1;
 * otherwise it shows entry p. Each bound row gets title, duration, publish date and thumbnail. A
 * row click sends its video id to the callback. The overflow popup can save the video as a
 * favorite through the ORM, skipping it when a record with the same id exists, or share it. Rows
 * past mLastPosition slide in from the left on their first bind.
 */
package com.caldador.hillsongworshipvideos.Adapters;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.animators.internal.ViewHelper;
import com.caldador.hillsongworshipvideos.Models.YoutubeVideo;
import com.caldador.hillsongworshipvideos.MySingleton;
import com.caldador.hillsongworshipvideos.R;
import com.caldador.hillsongworshipvideos.Resource.Utils;
import com.caldador.hillsongworshipvideos.Services.OnVideoSelectedListener;

import java.util.List;

public class VideoListAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {

    private static int TYPE_MUSIC = 1;
    private static int TYPE_ADS;
    /**
     * The caller's list, read by index both when binding and from the popup actions.
     */
    private final List<YoutubeVideo> DATA;
    /**
     * Shared app-wide Volley image loader from the singleton.
     */
    private final ImageLoader IMAGE_LOADER;
    private Context context;

    private OnVideoSelectedListener mCallBack;

    public VideoListAdapter(Context context, List<YoutubeVideo> videos, OnVideoSelectedListener onVideoSelectedListener) {
        DATA = videos;

        IMAGE_LOADER = MySingleton.getInstance(context).getImageLoader();
        this.context = context;
        mCallBack = onVideoSelectedListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_list_2, null);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Only positions that map onto a video or the header get data. With a header, positions
        // 0..DATA.size() pass; without one, 0..DATA.size()-1. For example, three videos plus a
        // header allow positions 0 to 3. Other positions skip binding but still reach the
        // animation step below.
        if (position < getItemCount() && (customHeaderView != null ? position <= DATA.size() : position < DATA.size()) ) {
            // Position 0 is the header when one is set and gets no video data.
            if (customHeaderView != null && position == 0) {
                // header row, nothing to bind
            } else {


                // Shifts past the header. For example, with a header, position 3 reads DATA index
                // 2.
                final YoutubeVideo item = DATA.get(customHeaderView != null ? position - 1 : position);
                final ViewHolder viewHolder = ((ViewHolder) holder);

                viewHolder.mTxtTitle.setText(item.getTitle());

                viewHolder.mTxtDuration.setText(item.getDuration());
                viewHolder.mTxtPublishedAt.setText(item.getPubDate());

                // empty_photo is shown while the thumbnail loads and again if the load fails.
                IMAGE_LOADER.get(item.getThumbnails(), ImageLoader.getImageListener(viewHolder.mImgThumbnail, R.mipmap.empty_photo, R.mipmap.empty_photo));
                viewHolder.mImgMoreOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup gets the header-shifted index, as DATA is read above.
                        showPopupMenu(viewHolder.mImgMoreOption, customHeaderView != null ? position - 1 : position);
                    }
                });


                viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("ListTest", "Clicked");
                        // The click uses the item captured at bind time, not a fresh lookup by
                        // position.
                        mCallBack.onVideoSelected(item.getVideoID());
                    }
                });


            }
        }

        // Here you apply the animation when the view is bound
        if (position > mLastPosition) {
            // Each slide-in animator from the base class gets the 300 ms duration and the linear
            // interpolator.
            for (Animator anim : this.getAdapterAnimations(holder.itemView, AdapterAnimationType.SlideInLeft)) {
                anim.setDuration(ANIMATION_DURATION).start();
                anim.setInterpolator(mInterpolator);
            }
            // Recording the position keeps a row from sliding in again when it is rebound later.
            mLastPosition = position;
        } else {
            // Rows at or before mLastPosition are reset, so a recycled view does not keep a
            // half-finished slide.
            ViewHelper.clear(holder.itemView);//for the refresh case
        }

    }


    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }


    /**
     * Linear timing for the slide-in animators.
     */
    private Interpolator mInterpolator = new LinearInterpolator();
    private final int ANIMATION_DURATION = 300;
    /**
     * Starting at 5 means positions 0 to 5 never slide in on first bind; position 6 is the first
     * that animates.
     */
    private int mLastPosition = 5;

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        // Plain library holder for views the base class creates itself, not the video row holder.
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public int getAdapterItemCount() {
        // Counts videos only; the header and any extra rows the base class adds are outside this
        // count.
        return DATA.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Every position reports header id 0.
        return 0;
    }

    /**
     * Caches the row's views once so binding avoids repeated findViewById calls.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener{
        private TextView mTxtTitle;
        private TextView mTxtPublishedAt;
        private TextView mTxtDuration;
        private ImageView mImgThumbnail;
        private ImageView mImgMoreOption;
        private LinearLayout linearLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            mTxtPublishedAt = (TextView) itemView.findViewById(R.id.txtPublishedAt);
            mTxtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
            mImgThumbnail = (ImageView) itemView.findViewById(R.id.imgThumbnail);
            mImgMoreOption = (ImageView) itemView.findViewById(R.id.iv_more_options);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.layout_video_list);

        }


        @Override
        public void onClick(View view) {

        }
    }

    public void sendFavoriteLog(int position) {
    }

    /**
     * Setting up menu for each list item
     *
     * @param view     view this menu to be setup on
     * @param position position of the item
     */
    private void showPopupMenu(View view, final int position) {
        //inflating menu from xml resource
        PopupMenu popup = new PopupMenu(context, view);
        // Inflates the video-list menu (add to favorites, share) onto the popup.
        popup.getMenuInflater().inflate(R.menu.menu_videos, popup.getMenu());

        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_add_favourite) {
                    // Looks for a stored YoutubeVideo whose VIDEO_ID column matches this entry. It
                    // saves only when none exists, so the same video is never stored twice, and it
                    // shows a toast in either case.
                    if (Select.from(YoutubeVideo.class).where(Condition.prop("VIDEO_ID").eq(DATA.get(position).getVideoID())).first() == null) {
                        // Persists the list's own object, which then appears among the favorites
                        // records.
                        DATA.get(position).save();

                        Utils.showToastMessage(context, "Video is successfully added to favorites");
                    } else {

                        Utils.showToastMessage(context, "Video already saved to favorites.");
                    }
                } else if (item.getItemId() == R.id.action_share_to_friend) {
                    shareToFriend(position);
                }

                // Returning false leaves the click unmarked as handled, after the action has
                // already run.
                return false;
            }
        });
        //displaying the pop up
        popup.show();
    }
    private void shareToFriend(int position) {
        String videoTitle = DATA.get(position).getTitle();
        // The body has the app name, the title, a watch URL built from the video id, the share_app
        // text and the app link. The subject is the title alone.
        String videoSharingText = context.getResources().getString(R.string.app_name) + " \n \n " + videoTitle + " \n " + "https://www.youtube.com/watch?v=" + DATA.get(position).getVideoID() +
                "\n \n" + context.getString(R.string.share_app) + " \n" + context.getResources().getString(R.string.share_app_link_2_web);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, videoTitle);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, videoSharingText);
        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.app_name)));
    }
}
