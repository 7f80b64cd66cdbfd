/*
 * Renders a list of Container records as a RecyclerView with several layouts, choosing one from
 * each container's numeric type. getItemViewType maps container type codes 5 to 9 onto adapter
 * view types, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder
 * then branches on the holder's class to fill text, load the image with Glide and attach click
 * handlers. A click on a playlist item starts VideoListLoader with the container's fields as
 * extras. Ads open their app URL in a VIEW intent, website items open MyWebView, and the three
 * live kinds go through handleLiveStreamOpen using the type saved in their holder.
 */
package com.caldador.hillsongworshipvideos.Adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldador.hillsongworshipvideos.Activities.LiveStreamVideoPlayer;
import com.caldador.hillsongworshipvideos.Activities.MyWebView;
import com.caldador.hillsongworshipvideos.Activities.PlayerActivity;
import com.caldador.hillsongworshipvideos.Activities.VideoListLoader;
import com.caldador.hillsongworshipvideos.Activities.VideoPlayerWebView;
import com.caldador.hillsongworshipvideos.Activities.YoutubeLiveStreamPlayerActivity;
import com.caldador.hillsongworshipvideos.Models.Container;
import com.caldador.hillsongworshipvideos.R;
import com.caldador.hillsongworshipvideos.Resource.Utils;

import java.util.List;

public class ContainerListAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These adapter view-type values differ from Container.getType codes; getItemViewType
     * translates between them, for example container type 7 becomes 3.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_ADS = 1;
    private final int VIEW_TYPE_WEBSITE = 2;
    private final int VIEW_TYPE_LIVE_YOUTUBE = 3;
    private final int VIEW_TYPE_LIVE_WEBVIEW = 4;
    private final int VIEW_TYPE_LIVE_STREAM_PLAYER = 5;
    private Context myContext;
    private List<Container> myContainers;

    public ContainerListAdapater(Context context, List<Container> containers) {
        myContext = context;
        myContainers = containers;
    }

    /**
     * substring youtube id in query string
     *
     * @param url originalUrl
     * @return resultUrl
     */
    private String getYoutubeImageUrl(String url) {

        String resultUrl = url;

        if (resultUrl.startsWith("http://www.youtube") || resultUrl.startsWith("https://www.youtube")) {
            Uri uri = Uri.parse(resultUrl);

            String videoID = uri.getQueryParameter("v");

            resultUrl = "https://img.youtube.com/vi/" + videoID + "/0.jpg";
            return resultUrl;
        }

        return resultUrl;
    }

    @Override
    public int getItemCount() {
        return myContainers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Container types 5 to 9 each get their own layout; every other type value falls through
        // to the standard playlist item.
        if (myContainers.get(position).getType() == 5) {
            return VIEW_TYPE_ADS;
        } else if (myContainers.get(position).getType() == 6) {
            return VIEW_TYPE_WEBSITE;
        } else if (myContainers.get(position).getType() == 7) {
            return VIEW_TYPE_LIVE_YOUTUBE;
        } else if (myContainers.get(position).getType() == 8) {
            return VIEW_TYPE_LIVE_WEBVIEW;
        }  else if (myContainers.get(position).getType() == 9) {
            return VIEW_TYPE_LIVE_STREAM_PLAYER;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * handle integer view types and open the matching
     * activity to live stream
     *
     * @param type live stream view type (youtube, webview, stream player)
     */
    public void handleLiveStreamOpen(int type, String url) {
        // Takes adapter view-type values (3, 4, 5), not container type codes. Any other value
        // opens nothing.
        switch (type) {
            case VIEW_TYPE_LIVE_YOUTUBE: {
                openLive_Youtube(url);
            }
            break;
            case VIEW_TYPE_LIVE_WEBVIEW: {
                openLive_Webview(url);
            }
            break;
            case VIEW_TYPE_LIVE_STREAM_PLAYER: {
                openLive_stream(url);
            }
            break;
        }
    }

    /**
     * install required application depending on the url
     *
     * @param url url of the app install destination
     */
    public void installApp(String url) {
        //open the url in a viewer, e.g. the market.
        Uri marketUri = Uri.parse(url);
        // Opens the URL with whatever app handles it, which for a market link is the store app.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // The cast requires the adapter's context to be an Activity. If no app can handle the URL,
        // the exception is caught and the click has no visible effect.
        try {
            ((Activity) myContext).startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's class was fixed in onCreateViewHolder from getItemViewType, so each branch
        // here matches one container category.
        if (holder instanceof DataObjectHolder) {
            DataObjectHolder hold = (DataObjectHolder) holder;
            hold.Title.setText(myContainers.get(position).getTitle());
            // The image URL goes through getYoutubeImageUrl, so a YouTube watch link shows that
            // video's thumbnail.
            Glide.with(myContext)
                    .load(getYoutubeImageUrl(myContainers.get(position).getImageURL()))
                    .into(hold.AlbumImage);
            hold.AlbumImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(myContext, VideoListLoader.class);
                    // open_type is passed as the string "0", not an int. The type extra carries
                    // the container's raw type code.
                    intent.putExtra("open_type", "0");
                    intent.putExtra("playlist_id", myContainers.get(position).getPlayListID());
                    // The raw image URL is sent here, not the thumbnail form made by
                    // getYoutubeImageUrl.
                    intent.putExtra("video_link_id", myContainers.get(position).getImageURL());
                    intent.putExtra("title", myContainers.get(position).getTitle());
                    intent.putExtra("description", myContainers.get(position).getDescription());
                    intent.putExtra("type", myContainers.get(position).getType());
                    myContext.startActivity(intent);
                }
            });
        } else if (holder instanceof AdsViewHolder) {
            AdsViewHolder hold = (AdsViewHolder) holder;
            hold.Title.setText(myContainers.get(position).getTitle());
            hold.Description.setText(myContainers.get(position).getDescription());
            Glide.with(myContext)
                    .load(getYoutubeImageUrl(myContainers.get(position).getImageURL()))
                    .into(hold.adImage);
            // The whole row and the install button both start the same install intent.
            hold.linearLayout_ads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installApp(myContainers.get(position).getApp_url());

                }
            });
            hold.btn_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installApp(myContainers.get(position).getApp_url());

                }
            });
        } else if (holder instanceof WebsiteViewHolder) {
            final WebsiteViewHolder hold = (WebsiteViewHolder) holder;
            hold.Title.setText(myContainers.get(position).getTitle());
            hold.Description.setText(myContainers.get(position).getDescription());
            Glide.with(myContext)
                    .load(getYoutubeImageUrl(myContainers.get(position).getImageURL()))
                    .into(hold.adImage);
            // The row and its open button both start MyWebView with the container's app URL.
            hold.linearLayout_website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebsite(myContainers.get(position).getApp_url());
                }
            });
            hold.btn_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebsite(myContainers.get(position).getApp_url());
                }
            });
        } else if (holder instanceof LiveStreamViewHolder) {
            final LiveStreamViewHolder hold = (LiveStreamViewHolder) holder;
            // The type comes from the holder, fixed when it was created. RecyclerView reuses a
            // holder only for the same view type, so this type always matches the row's live kind.
            final int type = hold.type;
            hold.Title.setText(myContainers.get(position).getTitle());
            hold.Description.setText(myContainers.get(position).getDescription());
            Glide.with(myContext)
                    .load(getYoutubeImageUrl(myContainers.get(position).getImageURL()))
                    .into(hold.adImage);
            hold.linearLayout_website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLiveStreamOpen(type, myContainers.get(position).getApp_url());
                }
            });
            hold.btn_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLiveStreamOpen(type, myContainers.get(position).getApp_url());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            // The view is inflated with no parent, so layout_ attributes on the layout's root
            // element are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_item, null);
            return new DataObjectHolder(view);
        } else if (viewType == VIEW_TYPE_ADS) {
            View view = LayoutInflater.from(myContext).inflate(R.layout.container_item_ads, null);
            return new AdsViewHolder(view);
        } else if (viewType == VIEW_TYPE_WEBSITE) {
            View view = LayoutInflater.from(myContext).inflate(R.layout.container_item_website, null);
            return new WebsiteViewHolder(view);
        } else if (viewType == VIEW_TYPE_LIVE_YOUTUBE) {
            // All three live kinds share one layout and differ only in the type given to
            // LiveStreamViewHolder, which later chooses the player activity.
            View view = LayoutInflater.from(myContext).inflate(R.layout.container_item_live_stream, null);
            return new LiveStreamViewHolder(view, VIEW_TYPE_LIVE_YOUTUBE);
        } else if (viewType == VIEW_TYPE_LIVE_WEBVIEW) {
            View view = LayoutInflater.from(myContext).inflate(R.layout.container_item_live_stream, null);
            return new LiveStreamViewHolder(view, VIEW_TYPE_LIVE_WEBVIEW);
        } else if (viewType == VIEW_TYPE_LIVE_STREAM_PLAYER) {
            View view = LayoutInflater.from(myContext).inflate(R.layout.container_item_live_stream, null);
            return new LiveStreamViewHolder(view, VIEW_TYPE_LIVE_STREAM_PLAYER);
        }
        // getItemViewType only returns the six values handled above, so this adapter never reaches
        // this line for its own items.
        return null;
    }

    /**
     * open webview activity
     *
     * @param LiveURL url for live streaming
     */
    public void openLive_Webview(String LiveURL) {
        // The web view player receives the unmodified URL under the key "url".
        Intent intent = new Intent(myContext, VideoPlayerWebView.class);
        intent.putExtra("url", LiveURL);
        myContext.startActivity(intent);
    }

    /**
     * open youtube activity
     *
     * @param LiveURL youtube url
     */
    public void openLive_Youtube(String LiveURL) {
        // This is the only live path that converts the link before starting the activity.
        Intent intent = new Intent(myContext, YoutubeLiveStreamPlayerActivity.class);
        Bundle bundle = new Bundle();
        // Only the id from PlayerActivity.getVideoId goes under the key "video_url", not the full
        // URL.
        bundle.putString("video_url", PlayerActivity.getVideoId(LiveURL));
        intent.putExtras(bundle);
        myContext.startActivity(intent);
    }

    /**
     * open live stream player activity
     *
     * @param LiveURL url for live streaming
     */
    public void openLive_stream(String LiveURL) {
        // The stream player receives the unmodified URL under the key "url", the same key used by
        // the web view paths.
        Intent intent = new Intent(myContext, LiveStreamVideoPlayer.class);
        intent.putExtra("url", LiveURL);
        myContext.startActivity(intent);
    }

    /**
     * open webview for website container type
     *
     * @param Url content Url
     */
    public void openWebsite(String Url) {
        // Website containers use the same "url" extra key as the live web view and stream player
        // activities.
        Intent intent = new Intent(myContext, MyWebView.class);
        intent.putExtra("url", Url);
        myContext.startActivity(intent);
    }

    /**
     * Only Title and AlbumImage are looked up; Overflow, PubDate and Content are never assigned
     * and stay null.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView Title;
        private ImageView Overflow;
        private ImageView AlbumImage;
        private TextView PubDate;
        private TextView Content;

        public DataObjectHolder(View itemView) {
            super(itemView);
            Title = (TextView) itemView.findViewById(R.id.title);
            AlbumImage = (ImageView) itemView.findViewById(R.id.img_container_img);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    /**
     * These non-static inner holders keep a reference to the enclosing adapter instance, unlike
     * the static DataObjectHolder.
     */
    public class AdsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView Title;
        private ImageView adImage;
        private TextView Description;
        private LinearLayout linearLayout_ads;
        private Button btn_install;

        public AdsViewHolder(View itemView) {
            super(itemView);
            Title = (TextView) itemView.findViewById(R.id.tv_ads_title);
            Description = (TextView) itemView.findViewById(R.id.tv_ads_description);
            adImage = (ImageView) itemView.findViewById(R.id.img_ads_img);
            linearLayout_ads = (LinearLayout) itemView.findViewById(R.id.LinearLayout_ads);
            btn_install = (Button) itemView.findViewById(R.id.btn_ads_install);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    public class WebsiteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView Title;
        private ImageView adImage;
        private TextView Description;
        private LinearLayout linearLayout_website;
        private Button btn_open;

        public WebsiteViewHolder(View itemView) {
            super(itemView);
            Title = (TextView) itemView.findViewById(R.id.tv_website_title);
            Description = (TextView) itemView.findViewById(R.id.tv_website_description);
            // The website layout reuses the img_ads_img id for its image, so this lookup shares
            // its name with the ads holder.
            adImage = (ImageView) itemView.findViewById(R.id.img_ads_img);
            linearLayout_website = (LinearLayout) itemView.findViewById(R.id.LinearLayout_website);
            btn_open = (Button) itemView.findViewById(R.id.btn_website_open);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    public class LiveStreamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Holds one of the three VIEW_TYPE_LIVE values. The default 0 is always replaced in the
         * constructor.
         */
        private int type = 0;
        private TextView Title;
        private ImageView adImage;
        private TextView Description;
        private LinearLayout linearLayout_website;
        private Button btn_open;

        public LiveStreamViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            // The live stream layout reuses the website layout's view ids, so these lookups match
            // WebsiteViewHolder's.
            Title = (TextView) itemView.findViewById(R.id.tv_website_title);
            Description = (TextView) itemView.findViewById(R.id.tv_website_description);
            adImage = (ImageView) itemView.findViewById(R.id.img_ads_img);
            linearLayout_website = (LinearLayout) itemView.findViewById(R.id.LinearLayout_website);
            btn_open = (Button) itemView.findViewById(R.id.btn_website_open);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }
}
