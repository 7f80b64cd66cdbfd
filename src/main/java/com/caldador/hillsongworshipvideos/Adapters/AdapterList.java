/*
 * Shows a list of YoutubeVideo records as animated rows in an UltimateRecyclerView. Each row gets
 * its title, duration, publish date and a thumbnail fetched through the shared Volley ImageLoader.
 * The row's more-options icon opens a popup with two actions: store the video as a favourite after
 * a Select query on VIDEO_ID, or send a text message to the system share chooser. When a custom
 * header view is set, adapter positions are shifted down by one before indexing DATA, and that
 * shifted index is the one handed to the popup and share code.
 */
package com.caldador.hillsongworshipvideos.Adapters;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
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

import java.util.List;

public class AdapterList extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    private final int ANIMATION_DURATION = 300;
    private final List<YoutubeVideo> DATA;
    private final ImageLoader IMAGE_LOADER;
    private Interpolator mInterpolator = new LinearInterpolator();
    /**
     * Highest position that has played the slide-in so far. Starting at 5 means positions 0 to 5
     * never animate on first display. Scrolling to 6 animates it and sets this to 6; binding 4
     * again afterwards clears its animation state instead.
     */
    private int mLastPosition = 5;
    private Context context;

    public AdapterList(Context mContext, List<YoutubeVideo> data) {
        DATA = data;
        // One loader is taken from the singleton at construction and shared by every row's
        // thumbnail request.
        IMAGE_LOADER = MySingleton.getInstance(mContext).getImageLoader();
        context = mContext;
    }

    /**
     * Builds a plain-text share message from the item's title and a watch URL made from its video
     * id, then opens the system chooser. The position indexes DATA directly, so callers pass the
     * header-adjusted index.
     */
    private void shareToFriend(final int position) {
        final String title = DATA.get(position).getTitle();
        String shareBody =
                context.getResources().getString(R.string.app_name) + " \n \n " + title + " \n " +
                        "https://www.youtube.com/watch?v=" +
                        DATA.get(position).getVideoID() + "\n \n" +
                        "Get Ethiopian Drama & Movies app to watch more at \n"
                        + context.getResources().getString(R.string.share_app_link_2_web);

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.app_name)));
    }

    public void sendFavoriteLog(final int position) {
    }

    private void showPopupMenu(View view, final int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_videos, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_add_favourite) {
                    // The lookup on VIDEO_ID with first() yields null when no stored row has this
                    // id, so save() runs only for new ids and a second add just shows the "already
                    // saved" toast.
                    YoutubeVideo youtubeVideo = Select.from(YoutubeVideo.class)
                            .where(Condition.prop("VIDEO_ID")
                                    .eq(DATA.get(position).getVideoID())).first();
                    if (youtubeVideo == null) {
                        DATA.get(position).save();
                        String msg = "Video is successfully added to favorites";
                        Utils.showToastMessage(context, msg);
                    } else {
                        String msg = "Video already saved to favorites.";
                        Utils.showToastMessage(context, msg);
                    }

                } else if (item.getItemId() == R.id.action_share_to_friend) {
                    shareToFriend(position);
                }
                // Returning false reports the menu click as not consumed, after the chosen action
                // has already run.
                return false;
            }
        });
        popup.show();
    }

    @Override
    public int getAdapterItemCount() {
        return DATA.size();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Accepts only positions that map to a real item. Without a header the range is 0..size-1.
        // With a header, position 0 is the header and items sit at 1..size. For example, with a
        // header and 3 videos, positions 1, 2 and 3 bind DATA 0, 1 and 2, and position 0 binds
        // nothing here.
        if (position < getItemCount() && (customHeaderView != null ? position <= DATA.size() : position < DATA.size()) && (customHeaderView != null ? position > 0 : true)) {
            // Converts the adapter position to a DATA index by removing the header slot when there
            // is one.
            final YoutubeVideo video = DATA.get(customHeaderView != null ? position - 1 : position);
            final ViewHolder mHolder = (ViewHolder) holder;
            mHolder.mImgMoreOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This passes the header-adjusted index used above, since the popup and
                    // shareToFriend index DATA with it directly.
                    showPopupMenu(mHolder.mImgMoreOption, customHeaderView != null ? position - 1 : position);
                }
            });
            mHolder.mTxtTitle.setText(video.getTitle());
            mHolder.mTxtDuration.setText(video.getDuration());
            mHolder.mTxtPublishedAt.setText(video.getPubDate());
            // The placeholder image shows while loading and also on error, since both arguments
            // are the same resource.
            IMAGE_LOADER.get(video.getThumbnails(),
                    ImageLoader.getImageListener(
                            mHolder.mImgThumbnail, R.mipmap.empty_photo,
                            R.mipmap.empty_photo));
        }
        // This runs for every bound position, including the header and positions rejected by the
        // guard above, so those can also trigger the slide-in.
        if (position > mLastPosition) {
            for (Animator anim : getAdapterAnimations(holder.itemView, AdapterAnimationType.SlideInLeft)) {
                anim.setDuration(ANIMATION_DURATION).start();
                anim.setInterpolator(mInterpolator);
            }
            mLastPosition = position;
        } else {
            // Resets alpha, translation and similar view properties so a recycled row doesn't keep
            // a half-finished animation.
            ViewHelper.clear(holder.itemView);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    /**
     * Looks up the five row views once, so each bind only sets text, images and the click
     * listener.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private TextView mTxtTitle;
        private TextView mTxtPublishedAt;
        private TextView mTxtDuration;
        private ImageView mImgThumbnail;
        private ImageView mImgMoreOption;

        public ViewHolder(View view) {
            super(view);
            mTxtTitle = (TextView) view.findViewById(R.id.txtTitle);
            mTxtPublishedAt = (TextView) view.findViewById(R.id.txtPublishedAt);
            mTxtDuration = (TextView) view.findViewById(R.id.txtDuration);
            mImgThumbnail = (ImageView) view.findViewById(R.id.imgThumbnail);
            mImgMoreOption = (ImageView) view.findViewById(R.id.iv_more_options);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
