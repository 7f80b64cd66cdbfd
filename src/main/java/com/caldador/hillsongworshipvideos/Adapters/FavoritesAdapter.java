/*
 * Shows the user's favorite YouTube videos in a RecyclerView, one row per entry of the list given
 * to the constructor, which the adapter keeps and edits in place rather than copying. Binding
 * fills each row's title and thumbnail and wires two clicks. The row itself passes the video id to
 * the listener. The overflow icon opens a popup that either deletes the stored record and removes
 * the entry from the list, or shares the video through a chooser. sort() reorders that same list
 * by descending id and does not refresh the view itself.
 */
package com.caldador.hillsongworshipvideos.Adapters;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.caldador.hillsongworshipvideos.Models.YoutubeVideo;
import com.caldador.hillsongworshipvideos.MySingleton;
import com.caldador.hillsongworshipvideos.R;
import com.caldador.hillsongworshipvideos.Services.OnVideoSelectedListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.DataObjectHolder> {

    /**
     * Backing list for every row; the remove action shrinks it directly, so getItemCount and later
     * binds see the change.
     */
    private List<YoutubeVideo> videos;
    private Context favContext;
    /**
     * Highest position already animated by setAnimation; starting at -1 lets position 0 animate
     * the first time it appears.
     */
    private int lastPosition = -1;
    /**
     * Taken once from the app-wide singleton, so all rows share one Volley image loader.
     */
    private final ImageLoader IMAGE_LOADER;

    private OnVideoSelectedListener onVideoSelectedListener;

    public FavoritesAdapter(List<YoutubeVideo> videos, Context favContext, OnVideoSelectedListener onVideoSelectedListener) {
        this.videos = videos;
        this.favContext = favContext;
        this.onVideoSelectedListener = onVideoSelectedListener;
        IMAGE_LOADER = MySingleton.getInstance(this.favContext).getImageLoader();

    }

    @Override
    public FavoritesAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        // Inflated against the parent with attachToRoot false: the layout params come from the
        // RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_video_list, parent, false);
        FavoritesAdapter.DataObjectHolder dataObjectHolder = new FavoritesAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final FavoritesAdapter.DataObjectHolder holder, final int position) {


        //setting title and duration
        holder.mTxtTitle.setText(videos.get(position).getTitle());
        holder.mTxtDuration.setText(videos.get(position).getDuration());
        // The duration text is filled but then hidden, so favorite rows show no duration.
        holder.mTxtDuration.setVisibility(View.GONE);

        //setting the image
        IMAGE_LOADER.get(videos.get(position).getThumbnails(), ImageLoader.getImageListener(holder.mImgThumbnail, R.mipmap.empty_photo, R.mipmap.empty_photo));

        //showing popup menu for more option button
        holder.mImgMoreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is the list index the popup acts on.
                showPopupMenu(holder.mImgMoreOption, position);
            }
        });

        //on video item click
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the video id reaches the listener, not the row position.
                onVideoSelectedListener.onVideoSelected(videos.get(position).getVideoID());
            }
        });
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }


    /**
     * Setting up menu for each list item
     *
     * @param view     view this menu to be setup on
     * @param position position of the item
     */
    private void showPopupMenu(View view, final int position) {
        //inflating menu from xml resource
        PopupMenu popup = new PopupMenu(favContext, view);
        popup.getMenuInflater().inflate(R.menu.menu_favorite, popup.getMenu());

        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_remove_favourite:
                        // The stored record is deleted before the list entry goes, while index
                        // position still points at this video; after remove(position) that index
                        // holds the next one. The full refresh rebinds every row, so click
                        // listeners capture the shifted indexes. For example, removing index 1 of
                        // three moves the old index 2 to 1, and its row is rebound with position
                        // 1.
                        videos.get(position).delete();
                        videos.remove(position);
                        notifyDataSetChanged();
                        break;
                    case R.id.action_share_to_friend:
                        shareToFriend(position);
                        break;
                }

                // Returning false leaves the click unmarked as handled, after the action has
                // already run.
                return false;
            }
        });
        //displaying the pop up
        popup.show();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond the last animated one scale in, so scrolling back to earlier rows
        // does not replay the effect.
        if (position > lastPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(new Random().nextInt(501));//to make duration random number between [0,501)
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    private void shareToFriend(int position) {
        String videoTitle = videos.get(position).getTitle();
        // Title and link are on lines of their own.
        String videoSharingText = favContext.getResources().getString(R.string.app_name) + " \n \n " + videoTitle + " \n " + "https://www.youtube.com/watch?v=" + videos.get(position).getVideoID() +
                "\n \nGet Ethiopian Drama & Movies app to watch more at \n" + favContext.getResources().getString(R.string.share_app_link_2_web);
        // Plain-text send: the subject is the title, and the body holds the app name, title, watch
        // link and app link, each on its own lines.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, videoTitle);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, videoSharingText);
        // The chooser is titled with the app name and started from the adapter's context.
        favContext.startActivity(Intent.createChooser(sharingIntent, favContext.getResources().getString(R.string.app_name)));
    }

    public void sort() {
        Collections.sort(videos, new Comparator<YoutubeVideo>() {

            @Override
            public int compare(YoutubeVideo lhs, YoutubeVideo rhs) {
                // Larger ids sort first. For example, ids 3, 7, 5 become 7, 5, 3, and equal ids
                // return 0 and keep their relative order.
                if (lhs.getId() > rhs.getId()) {
                    return -1;
                } else if (lhs.getId() < rhs.getId()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView mTxtTitle;
        private TextView mTxtPublishedAt;
        private TextView mTxtDuration;
        private ImageView mImgThumbnail;
        private ImageView mImgMoreOption;
        private LinearLayout linearLayout;

        public DataObjectHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            mTxtPublishedAt = (TextView) itemView.findViewById(R.id.txtPublishedAt);
            mTxtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
            mImgThumbnail = (ImageView) itemView.findViewById(R.id.imgThumbnail);
            mImgMoreOption = (ImageView) itemView.findViewById(R.id.iv_more_options);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.layout_video_list);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press.
            return true;
        }

        @Override
        public void onClick(View view) {
        }

    }
}
