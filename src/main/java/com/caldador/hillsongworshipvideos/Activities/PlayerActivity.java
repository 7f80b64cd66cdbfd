/*
 * Plays YouTube videos in an embedded player and shows below it a paged grid of videos. The grid's
 * source is a playlist, a channel, a keyword taken from the launching intent, or a typed search.
 * Each page takes two requests: getQueryData stages up to 45 items and gathers their IDs, then
 * getDuration fetches durations for those IDs and only then copies the merged items into the list
 * the adapter shows. The mIsStillLoading flag and mNextPageToken are shared by the load-more
 * listener and the response handlers; they keep page requests one at a time and mark when paging
 * has ended. Grid taps and the next and previous buttons move play_pos through the shown list and
 * cue that video once the player has been initialized.
 */
package com.caldador.hillsongworshipvideos.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.caldador.hillsongworshipvideos.AdService;
import com.caldador.hillsongworshipvideos.Adapters.AdapterList;
import com.caldador.hillsongworshipvideos.Models.YoutubeVideo;
import com.caldador.hillsongworshipvideos.MySingleton;
import com.caldador.hillsongworshipvideos.R;
import com.caldador.hillsongworshipvideos.Resource.PrefManager;
import com.caldador.hillsongworshipvideos.Resource.Utils;
import com.caldador.hillsongworshipvideos.Services.OnVideoSelectedListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own player-initialization listener, search-bar listener, popup-menu listener
 * and OnVideoSelectedListener, so all of those events act on the same fields below.
 */
public class PlayerActivity extends YouTubeBaseActivity implements PopupMenu.OnMenuItemClickListener, YouTubePlayer.OnInitializedListener, MaterialSearchBar.OnSearchActionListener, OnVideoSelectedListener {

    /**
     * Request code handed to the recoverable-error dialog shown by onInitializationFailure.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private YouTubePlayerView youTubeView;

    /**
     * Source ID from the intent, read as a playlist ID when Type is 0 and as a channel ID when
     * Type is 1.
     */
    private String PlayListID;
    private String Title;
    private String Description;

    /**
     * Stays null until onInitializationSuccess runs; the play methods check it and do nothing
     * before then.
     */
    private YouTubePlayer YouTube_Player;
    private String YoutubeURL;
    /**
     * Raw link from the intent; onInitializationSuccess cuts the video ID out of it with
     * getVideoId before the first load.
     */
    private String VideoLinkID;
    private Button playNext;
    private Button playPrev;

    /**
     * Replaced, together with youtubeVideoList, whenever a search starts or is cleared, so rows
     * from the old source never mix with the new one.
     */
    private AdapterList mAdapterList = null;

    private RecyclerView recyclerView;
    private MaterialSearchBar searchBar;
    /**
     * Seed suggestions shown by the search bar; nothing in this class adds to them later.
     */
    private List<String> lastSearches;
    /**
     * Index into youtubeVideoList of the video last chosen by tap, next or previous; reset to 0
     * whenever the list is replaced.
     */
    private int play_pos = 0;

    /**
     * Chooses the source in getQueryData: 0 for a playlist, 1 for a channel, any other value for a
     * keyword search on Description.
     */
    private int Type;
    /**
     * While true, getQueryData searches searchText instead of the intent's source; set by
     * onSearchConfirmed and cleared by the clear-search menu item.
     */
    public boolean isSearching;
    /**
     * Holds the query already URL-encoded, because getQueryData pastes it into the URL as it
     * stands.
     */
    public String searchText;
    private TextView mLblNoResult;
    private LinearLayout mLytRetry;
    private CircleProgressBar mPrgLoading;
    /**
     * Staging list for the page being loaded: items wait here until getDuration adds their
     * durations and copies them into youtubeVideoList.
     */
    private List<YoutubeVideo> mTempVideoData = new ArrayList<>();

    /**
     * Empty sends an empty pageToken, which asks for the first page; a short page empties it again
     * to mark that paging is over.
     */
    private String mNextPageToken = "";
    /**
     * Gate for load-more: true means no page request is pending and the next load-more may send
     * one.
     */
    private boolean mIsStillLoading = true;

    /**
     * Comma-joined IDs of the staged page, e.g. "a,b," for two items, rebuilt from empty by each
     * page request and sent to getDuration as its id list.
     */
    private String mVideoIds = "";
    private String mDuration = "00:00";
    /**
     * Points at this activity, so grid taps reach onVideoSelected below.
     */
    private OnVideoSelectedListener mCallback;
    private UltimateRecyclerView mUltimateRecyclerView;
    /**
     * The list the adapter draws; play_pos indexes it, and getDuration is the only place rows are
     * added to it.
     */
    private List<YoutubeVideo> youtubeVideoList;
    public Context myContext;
    private PrefManager prefManager;
    private TextView tvTitle;
    // YouTube youtubeVideo id regular expression pattern
    static final String reg = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_player_activity);

        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        myContext = this;
        mCallback = PlayerActivity.this;
        prefManager = new PrefManager(this);




        isSearching = false;
        searchText = "";

        // Only warns; the player and the first page request are still started below.
        if (!Utils.isNetworkAvailable(PlayerActivity.this)) {
            Utils.showDialog(getString(R.string.no_connection_found), PlayerActivity.this);
        }
        playNext = (Button) findViewById(R.id.btn_play_next);
        playNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               getNextVideo();
            }
        });

        playPrev = (Button) findViewById(R.id.btn_play_prev);
        playPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               getPrevVideo();
            }
        });



        // Reached only through retryView, which shows when a request fails while the grid is
        // empty; it resends getQueryData with whatever mNextPageToken holds at that moment.
        AppCompatButton mRaisedRetry = (AppCompatButton) findViewById(R.id.raisedRetry);
        mRaisedRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrgLoading.setVisibility(View.VISIBLE);
                haveResultView();
                getQueryData();
            }
        });



        // Initialization is asynchronous; the result comes back through onInitializationSuccess or
        // onInitializationFailure.
        youTubeView.initialize(getString(R.string.youtube_apikey), this);

        //getting extras form previous activity

        PlayListID = getIntent().getExtras().getString("playlist_id");
        // Every launch must carry an extras bundle with these keys; reloadActivity writes back the
        // same five.
        VideoLinkID = getIntent().getExtras().getString("video_link_id");
        Title = getIntent().getExtras().getString("title");
        Type = getIntent().getExtras().getInt("type");
        Description = getIntent().getExtras().getString("description");

        // The header shows the launch title until a video is chosen from the grid, then that
        // video's title.
        tvTitle=(TextView)findViewById(R.id.txt_title);
        tvTitle.setText(Title);

        mUltimateRecyclerView = (UltimateRecyclerView)findViewById(R.id.ultimate_recycler_view);
        mLblNoResult = (TextView)findViewById(R.id.lblNoResult);
        mLytRetry = (LinearLayout)findViewById(R.id.lytRetry);
        mPrgLoading = (CircleProgressBar)findViewById(R.id.prgLoading);
        mPrgLoading.setColorSchemeResources(R.color.accent_color);
        mPrgLoading.setVisibility(View.VISIBLE);


        // The adapter is built on this very list object, so adding to youtubeVideoList and
        // notifying the adapter is how new rows appear.
        youtubeVideoList = new ArrayList<>();
        mAdapterList = new AdapterList(this, youtubeVideoList);
        mUltimateRecyclerView.setAdapter(mAdapterList);
        mUltimateRecyclerView.setHasFixedSize(false);

        // Column count comes from getWidthDP, roughly one column per 170 dp of screen width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, getWidthDP());
        mUltimateRecyclerView.setLayoutManager(gridLayoutManager);

        // Load-more fires as the user nears the end of the grid; the listener below turns that
        // into at most one pending page request.
        mUltimateRecyclerView.enableLoadmore();
        mAdapterList.setCustomLoadMoreView(LayoutInflater.from(this)
                .inflate(R.layout.loadmore_progressbar, null));
        mUltimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // mIsStillLoading acts as a gate, so only one page request is in flight at a time.
                // It is set back to true only once getDuration has answered for a page.
                if (mIsStillLoading) {
                    mIsStillLoading = false;
                    // A fresh footer is inflated before each page request, because a failed page
                    // request sets the footer to null.
                    mAdapterList.setCustomLoadMoreView(LayoutInflater.from(PlayerActivity.this).
                            inflate(R.layout.loadmore_progressbar, null));
                    // getQueryData runs one second after load-more fires; the gate is already
                    // closed, so repeat triggers in that second send nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getQueryData();
                        }
                    }, 1000);

                } else if (mNextPageToken.isEmpty()) {
                    // Reached when a load-more fires after paging has ended. One that fires while a
                    // page is still pending is left to that page's answer.
                    disableLoadmore();
                }
            }
        });
        ItemTouchListenerAdapter itemTouchListenerAdapter = new ItemTouchListenerAdapter(mUltimateRecyclerView.mRecyclerView,
                new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {

                    @Override
                    public void onItemClick(RecyclerView parent, View clickedView, int position) {
                        // Taps on the more-options view, and taps at positions at or past the list
                        // size, leave the video unchanged.
                        if (position < youtubeVideoList.size() && clickedView.getId() != R.id.iv_more_options) {

                            // Next and previous go on from the tapped video.
                            play_pos = position;
                            tvTitle.setText(youtubeVideoList.get(position).getTitle());
                            // The ID goes through mCallback to onVideoSelected, which hands it to
                            // PlayNewVideoID.
                            mCallback.onVideoSelected(youtubeVideoList.get(position).getVideoID());

                        }

                    }

                    @Override
                    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

                    }

                }
        );

        mUltimateRecyclerView.mRecyclerView.addOnItemTouchListener(itemTouchListenerAdapter);



        // First page request; its answer, and then getDuration's, fill the grid.
        getQueryData();


        //SEARCH ITEM
        searchBar = (MaterialSearchBar)findViewById(R.id.searchBar);
        searchBar.setHint("Search everything...");
        searchBar.setSpeechMode(true);
        //enable searchbar callbacks
        searchBar.setOnSearchActionListener(this);
        searchBar.setOnSearchActionListener(this);

        lastSearches = new ArrayList<>();
        lastSearches.add("Ethiopian comedy");
        lastSearches.add("Fun Videos");
        lastSearches.add("Prank compilation");
        searchBar.setCardViewElevation(10);

        searchBar.setLastSuggestions(lastSearches);

        // The inflated menu holds the clear-search item handled in onMenuItemClick.
        searchBar.inflateMenu(R.menu.search_menu);

        searchBar.getMenu().setOnMenuItemClickListener(this);

        searchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Closes the gate and turns off the view's load-more if it is on, then redraws the whole
     * adapter. The response handlers call it when a page comes back short, empty, or with no
     * durations to merge.
     */
    private void disableLoadmore() {
        mIsStillLoading = false;

        if (mUltimateRecyclerView.isLoadMoreEnabled()) {
            mUltimateRecyclerView.disableLoadmore();
        }
        mAdapterList.notifyDataSetChanged();
    }

    /**
     * Rounds dp times screen density; e.g. 8 dp at density 2.625 gives 21 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * User-recoverable failures get the library's own dialog tied to RECOVERY_DIALOG_REQUEST; any
     * other failure shows a long toast with the error_player string formatted with the reason.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On a fresh start the intent's video is loaded and the default style set; on a restore the
     * player keeps its own state and only the reference is stored.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (!wasRestored) {
            YouTube_Player=player;
            if(VideoLinkID!=null){
                // loadVideo starts playback at once, whereas the cueVideo used by the play methods
                // needs a following play() call.
                YouTube_Player.loadVideo(getVideoId(VideoLinkID));
            }

            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
        // Stored in both branches, so the play methods also work after a restore.
        YouTube_Player=player;



    }


    /*get duration*/
    private void getDuration() {
        // Second step of every page load: asks the videos endpoint for contentDetails of the IDs
        // in mVideoIds, with the fields filter trimming the answer to durations. It must run after
        // getQueryData has filled mTempVideoData and mVideoIds, because the answer is matched to
        // the staged items by position alone.
        String url = "https://www.googleapis.com/youtube/v3/videos?part=contentDetails&fields=pageInfo(totalResults),items(contentDetails(duration))&&key=" + getResources().getString(R.string.youtube_apikey) + "&id=" + mVideoIds;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            JSONObject itemContentObject;
            JSONArray dataItemArrays;

            @Override
            public void onResponse(JSONObject response) {
                if (PlayerActivity.this == null)
                    return;

                try {
                    // Shown before the items are checked, so a retry view left by an earlier
                    // failure is hidden again.
                    haveResultView();

                    dataItemArrays = response.getJSONArray("items");


                    // Both the answer and the staging list must be non-empty; otherwise there is
                    // nothing to merge and paging ends.
                    if (dataItemArrays.length() > 0 && !mTempVideoData.isEmpty()) {
                        // Item i of the answer pairs with staged item i: with 3 staged items and 3
                        // durations, row k gets duration k plus the thumbnail, title, ID and date
                        // of staged item k.
                        for (int i = 0; i < dataItemArrays.length(); i++) {
                            // An item that throws, for example one past the end of the staging
                            // list, is skipped and the loop goes on with the next.
                            try {
                                YoutubeVideo dataItem = new YoutubeVideo();

                                itemContentObject = dataItemArrays.getJSONObject(i).getJSONObject("contentDetails");
                                mDuration = itemContentObject.getString("duration");
                                // The raw duration string is passed through
                                // Utils.getTimeFromString before being stored on the row.
                                dataItem.setDuration(Utils.getTimeFromString(mDuration));
                                dataItem.setThumbnails(mTempVideoData.get(i).getThumbnails());
                                dataItem.setTitle(mTempVideoData.get(i).getTitle());
                                dataItem.setVideoID(mTempVideoData.get(i).getVideoID());
                                dataItem.setPubDate(mTempVideoData.get(i).getPubDate());

                                youtubeVideoList.add(dataItem);
                                mAdapterList.notifyItemInserted(youtubeVideoList.size());
                            } catch (Exception e) {

                            }
                        }

                        // Reopens the gate for the next load-more and empties the staging list
                        // before the next page is staged.
                        mIsStillLoading = true;
                        mTempVideoData.clear();
                        mTempVideoData = new ArrayList<>();
                    } else {
                        // The no-result view replaces the grid only when the grid is empty; rows
                        // already shown stay.
                        if (mAdapterList.getAdapterItemCount() <= 0) {
                            noResultView();
                        }

                        disableLoadmore();
                    }
                } catch (JSONException e) {
                    Log.i("Thumnail Test @getDura","No Thumbain Roger ");
                    Log.d("AppDev:", "JSON Parsing error: " + e.getMessage());
                    // The staged page is dropped and the gate reopened, as after a good answer.
                    mIsStillLoading = true;
                    mTempVideoData = new ArrayList<>();
                    mPrgLoading.setVisibility(View.GONE);
                }

                // The spinner is hidden after every answer, whichever branch ran.
                mPrgLoading.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (PlayerActivity.this == null)
                    return;

                Log.d("AppDev:", "on Error Response: " + error.getMessage());
                // The staged page is dropped and the gate reopened, as after a good answer.
                mIsStillLoading = true;
                mTempVideoData = new ArrayList<>();
                try {
                    String errorMessage;

                    if ((error instanceof NoConnectionError)){
                        errorMessage = getResources().getString(R.string.no_internet_connection);
                    } else {
                        errorMessage = getResources().getString(R.string.response_error);
                    }

                    // Only an empty grid switches to the retry view; rows already shown stay on
                    // screen.
                    if (youtubeVideoList.size() == 0) {
                        retryView();
                    }
                    mPrgLoading.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.d("AppDev:", "failed catch volley " + ex.toString());
                    mPrgLoading.setVisibility(View.GONE);
                }
            }
        });

        // Volley retry policy: timeout from Utils.ARG_TIMEOUT_MS, one retry, and a backoff
        // multiplier of 1, so the retry waits the same time as the first try.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.ARG_TIMEOUT_MS, 1, 1.0f));
        // Queued on the request queue held by MySingleton; the answer is delivered back to the
        // listeners above.
        MySingleton.getInstance(PlayerActivity.this).getRequestQueue().add(jsObjRequest);
    }

    /*get query data*/
    private void getQueryData() {
        // First step of a page load: picks the URL from isSearching and Type, stages up to 45
        // items in mTempVideoData, builds mVideoIds, then starts getDuration. Resetting mVideoIds
        // here keeps the ID list to this page only.
        mVideoIds = "";

        final String[] lastVideoId = new String[1];
        String url;

        // Type 0 loads a playlist, type 1 a channel, anything else searches by the description
        if(isSearching){
            // Search results are ordered by date and limited to videos; pageToken and
            // maxResults=45 are the same in every branch.
            url="https://www.googleapis.com/youtube/v3/search?part=snippet,id&order=date&type=video&fields=nextPageToken,pageInfo(totalResults),items(id(videoId),snippet(title,thumbnails,publishedAt))&key=" + getResources().getString(R.string.youtube_apikey)+"&"+"q=" + searchText+ "&"+"pageToken=" + mNextPageToken + "&" + "maxResults=" + 45;
        }else {
            if (Type == 0) {
                url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet,id&fields=nextPageToken,pageInfo(totalResults),items(snippet(title,thumbnails,publishedAt,resourceId(videoId)))&key=" + getResources().getString(R.string.youtube_apikey) + "&" + "playlistId=" + PlayListID + "&" + "pageToken=" + mNextPageToken + "&" + "maxResults=" + 45;
            } else if (Type == 1) {
                url = "https://www.googleapis.com/youtube/v3/search?part=snippet,id&order=date&type=video&fields=nextPageToken,pageInfo(totalResults),items(id(videoId),snippet(title,thumbnails,publishedAt))&key=" + getResources().getString(R.string.youtube_apikey) + "&" + "channelId=" + PlayListID + "&" + "pageToken=" + mNextPageToken + "&" + "maxResults=" + 45;
            } else {
                try {

                    // Description is URL-encoded here, unlike searchText, which arrives already
                    // encoded.
                    url = "https://www.googleapis.com/youtube/v3/search?part=snippet,id&order=date&type=video&fields=nextPageToken,pageInfo(totalResults),items(id(videoId),snippet(title,thumbnails,publishedAt))&key=" + getResources().getString(R.string.youtube_apikey) + "&" + "q=" + URLEncoder.encode(Description, "UTF-8") + "&" + "pageToken=" + mNextPageToken + "&" + "maxResults=" + 45;
                } catch (Exception e) {
                    // If encoding throws, a fixed query term is searched instead of Description.
                    url = "https://www.googleapis.com/youtube/v3/search?part=snippet,id&order=date&type=video&fields=nextPageToken,pageInfo(totalResults),items(id(videoId),snippet(title,thumbnails,publishedAt))&key=" + getResources().getString(R.string.youtube_apikey) + "&" + "q=" +"Neshida&"+ "pageToken=" + mNextPageToken + "&" + "maxResults=" + 45;
                }
            }
        }


        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            JSONObject itemSnippetObject;
            JSONObject itemSnippetThumbnailsObject;
            JSONObject itemSnippetResourceIdObject;
            JSONObject itemIdObject;
            JSONArray dataItemArray;

            @Override
            public void onResponse(JSONObject response) {
                if (PlayerActivity.this == null)
                    return;

                try {
                    dataItemArray = response.getJSONArray("items");
                    // An empty items array means no more results: the no-result view shows only if
                    // the grid is still empty, and paging stops either way.
                    if (dataItemArray.length() > 0) {
                        haveResultView();

                        for (int i = 0; i < dataItemArray.length(); i++) {
                            YoutubeVideo dataItem = new YoutubeVideo();

                            JSONObject tempItemObject = dataItemArray.getJSONObject(i);

                            itemSnippetObject = tempItemObject.getJSONObject("snippet");


                            // The ID sits in id.videoId for search results and in
                            // snippet.resourceId.videoId for playlist items, matching the two
                            // endpoint kinds in the URLs above.
                            if (isSearching) {
                                itemIdObject = tempItemObject.getJSONObject("id");
                                dataItem.setVideoID(itemIdObject.getString("videoId"));
                                lastVideoId[0] = itemIdObject.getString("videoId");

                                mVideoIds += itemIdObject.getString("videoId") + ",";
                            } else {
                                if (Type == 0) {
                                    itemSnippetResourceIdObject = itemSnippetObject.getJSONObject("resourceId");
                                    dataItem.setVideoID(itemSnippetResourceIdObject.getString("videoId"));
                                    lastVideoId[0] = itemSnippetResourceIdObject.getString("videoId");

                                    mVideoIds += itemSnippetResourceIdObject.getString("videoId") + ",";
                                } else {
                                    itemIdObject = tempItemObject.getJSONObject("id");
                                    dataItem.setVideoID(itemIdObject.getString("videoId"));
                                    lastVideoId[0] = itemIdObject.getString("videoId");

                                    mVideoIds += itemIdObject.getString("videoId") + ",";
                                }
                            }

                            dataItem.setTitle(itemSnippetObject.getString("title"));
                            // publishedAt is passed through Utils.formatPublishedDate before being
                            // stored.
                            dataItem.setPubDate(Utils.formatPublishedDate(PlayerActivity.this, itemSnippetObject.getString("publishedAt")));


                            // Only the medium size is used: an item with thumbnails but no medium
                            // size keeps no thumbnail, and one with no thumbnails at all gets a
                            // fixed placeholder image URL.
                            if(itemSnippetObject.has("thumbnails")) {
                                itemSnippetThumbnailsObject = itemSnippetObject.getJSONObject("thumbnails");
                                if(itemSnippetThumbnailsObject.has("medium")){
                                    itemSnippetThumbnailsObject = itemSnippetThumbnailsObject.getJSONObject("medium");
                                    String mImageThumbnail = itemSnippetThumbnailsObject.getString("url");
                                    dataItem.setThumbnails(mImageThumbnail);
                                }
                            }else {
                                Log.i("Thumnail Test","No Thumbain Roger ");
                                dataItem.setThumbnails("http://charteredbankermba.bangor.ac.uk/images/Photo-Video-Film2-icon.png");
                            }

                            // Staged, not shown: the row reaches the grid only once getDuration
                            // merges it.
                            mTempVideoData.add(dataItem);
                        }

                        // getDuration is only queued here; its answer is delivered later, after
                        // the page token below has been updated.
                        getDuration();

                        // A full page means more may follow: 45 items store nextPageToken for the
                        // next load-more, while 30 items clear the token and end paging.
                        if (dataItemArray.length() == 45) {
                            mNextPageToken = response.getString("nextPageToken");
                        } else {
                            mNextPageToken = "";
                            disableLoadmore();
                        }
                    } else {
                        if (mAdapterList.getAdapterItemCount() <= 0) {
                            noResultView();
                        }

                        disableLoadmore();
                    }

                } catch (JSONException e) {
                    Log.i("Thumnail Test @getQuery","No Thumbain Roger ");
                    Log.d("AppDev:", "JSON Parsing error: " + e.getMessage());
                    mPrgLoading.setVisibility(View.GONE);
                }

                mPrgLoading.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (PlayerActivity.this == null)
                    return;

                Log.d("AppDev:", "on Error Response: " + error.getMessage());
                try {
                    String errorMessage;

                    if ((error instanceof NoConnectionError)){
                        errorMessage = getResources().getString(R.string.no_internet_connection);
                    } else {
                        errorMessage = getResources().getString(R.string.response_error);
                    }

                    // With rows already shown, the load-more footer is removed and the list kept;
                    // with none, the retry view appears instead.
                    if (youtubeVideoList.size() == 0) {
                        retryView();
                    } else {
                        mAdapterList.setCustomLoadMoreView(null);
                        mAdapterList.notifyDataSetChanged();
                    }
                    mPrgLoading.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.d("AppDev:", "failed catch volley " + ex.toString());
                    mPrgLoading.setVisibility(View.GONE);
                }
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.ARG_TIMEOUT_MS, 1, 1.0f));
        MySingleton.getInstance(PlayerActivity.this).getRequestQueue().add(jsObjRequest);
    }


    /**
     * Loads a page like getQueryData but with no search or keyword branch: Type 0 reads a playlist
     * and any other Type reads a channel. It shares mVideoIds, mTempVideoData, mNextPageToken and
     * getDuration with getQueryData, so pages from both would mix if both were pending.
     */
    private void getVideoData() {
        mVideoIds = "";

        final String[] lastVideoId = new String[1];

        String url;

        if (Type == 0) {
            url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet,id&fields=nextPageToken,pageInfo(totalResults),items(snippet(title,thumbnails,publishedAt,resourceId(videoId)))&key=" + getResources().getString(R.string.youtube_apikey) + "&" + "playlistId=" + PlayListID + "&" + "pageToken=" + mNextPageToken + "&" + "maxResults=" + 45;
        } else {
            url = "https://www.googleapis.com/youtube/v3/search?part=snippet,id&order=date&type=video&fields=nextPageToken,pageInfo(totalResults),items(id(videoId),snippet(title,thumbnails,publishedAt))&key=" + getResources().getString(R.string.youtube_apikey) + "&" + "channelId=" + PlayListID + "&" + "pageToken=" + mNextPageToken + "&" + "maxResults=" + 45;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            JSONObject itemSnippetObject;
            JSONObject itemSnippetThumbnailsObject;
            JSONObject itemSnippetResourceIdObject;
            JSONObject itemIdObject;
            JSONArray dataItemArray;

            @Override
            public void onResponse(JSONObject response) {
                if (PlayerActivity.this == null)
                    return;

                try {
                    dataItemArray = response.getJSONArray("items");

                    if (dataItemArray.length() > 0) {
                        haveResultView();

                        for (int i = 0; i < dataItemArray.length(); i++) {
                            YoutubeVideo dataItem = new YoutubeVideo();

                            JSONObject tempItemObject = dataItemArray.getJSONObject(i);

                            itemSnippetObject = tempItemObject.getJSONObject("snippet");

                            // Same ID lookup as in getQueryData: resourceId for playlist items, id
                            // for channel search results.
                            if (Type == 0) {
                                itemSnippetResourceIdObject = itemSnippetObject.getJSONObject("resourceId");
                                dataItem.setVideoID(itemSnippetResourceIdObject.getString("videoId"));
                                lastVideoId[0] = itemSnippetResourceIdObject.getString("videoId");

                                mVideoIds += itemSnippetResourceIdObject.getString("videoId") + ",";
                            } else {
                                itemIdObject = tempItemObject.getJSONObject("id");
                                dataItem.setVideoID(itemIdObject.getString("videoId"));
                                lastVideoId[0] = itemIdObject.getString("videoId");

                                mVideoIds += itemIdObject.getString("videoId") + ",";
                            }
                            dataItem.setTitle(itemSnippetObject.getString("title"));
                            dataItem.setPubDate(Utils.formatPublishedDate(PlayerActivity.this, itemSnippetObject.getString("publishedAt")));


                            if(itemSnippetObject.has("thumbnails")) {
                                itemSnippetThumbnailsObject = itemSnippetObject.getJSONObject("thumbnails");
                                if(itemSnippetThumbnailsObject.has("medium")){
                                    itemSnippetThumbnailsObject = itemSnippetThumbnailsObject.getJSONObject("medium");
                                    String mImageThumbnail = itemSnippetThumbnailsObject.getString("url");
                                    dataItem.setThumbnails(mImageThumbnail);
                                }
                            }else {
                                Log.i("Thumnail Test","No Thumbain Roger ");
                                dataItem.setThumbnails("http://charteredbankermba.bangor.ac.uk/images/Photo-Video-Film2-icon.png");
                            }

                            mTempVideoData.add(dataItem);
                        }

                        getDuration();

                        // Same paging rule as getQueryData: exactly 45 items keep a token, fewer
                        // end paging.
                        if (dataItemArray.length() == 45) {
                            mNextPageToken = response.getString("nextPageToken");
                        } else {
                            mNextPageToken = "";
                            disableLoadmore();
                        }
                    } else {
                        if (mAdapterList.getAdapterItemCount() <= 0) {
                            noResultView();
                        }

                        disableLoadmore();
                    }
                } catch (JSONException e) {
                    Log.i("Thumnail Test @getVideo","No Thumbain Roger ");
                    Log.d("AppDev:", "JSON Parsing error: " + e.getMessage());
                    mPrgLoading.setVisibility(View.GONE);
                }

                mPrgLoading.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (PlayerActivity.this == null)
                    return;

                Log.d("AppDev:", "on Error Response: " + error.getMessage());
                try {
                    String errorMessage;

                    if ((error instanceof NoConnectionError)){
                        errorMessage = getResources().getString(R.string.no_internet_connection);
                    } else {
                        errorMessage = getResources().getString(R.string.response_error);
                    }

                    if (youtubeVideoList.size() == 0) {
                        retryView();
                    } else {
                        mAdapterList.setCustomLoadMoreView(null);
                        mAdapterList.notifyDataSetChanged();
                    }
                    mPrgLoading.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.d("AppDev:", "failed catch volley " + ex.toString());
                    mPrgLoading.setVisibility(View.GONE);
                }
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.ARG_TIMEOUT_MS, 1, 1.0f));
        MySingleton.getInstance(PlayerActivity.this).getRequestQueue().add(jsObjRequest);
    }


    /**
     * Estimates screen width in dp from the physical x dpi, then counts 170 dp columns. E.g. 1080
     * px at 420 xdpi gives 1080 / (420 / 160) ≈ 411 dp, and 411 / 170 = 2 columns by integer
     * division.
     */
    private int getWidthDP() {
        Resources resources = getResources();
        float dpWidth = resources.getDisplayMetrics().widthPixels;
        float xdpi = resources.getDisplayMetrics().xdpi;
        // DENSITY_DEFAULT is the static 160 dpi baseline, read here through the instance.
        float dpi = resources.getDisplayMetrics().DENSITY_DEFAULT;
        float dp = dpWidth / (xdpi / dpi);

        return Math.round(dp) / 170;
    }

    /**
     * This and the next two methods each show one of the grid, the retry layout or the no-result
     * label and hide the other two.
     */
    private void haveResultView() {
        mLytRetry.setVisibility(View.GONE);
        mUltimateRecyclerView.setVisibility(View.VISIBLE);
        mLblNoResult.setVisibility(View.GONE);
    }

    private void retryView() {
        mLytRetry.setVisibility(View.VISIBLE);
        mUltimateRecyclerView.setVisibility(View.GONE);
        mLblNoResult.setVisibility(View.GONE);
    }

    private void noResultView() {
        mLytRetry.setVisibility(View.GONE);
        mUltimateRecyclerView.setVisibility(View.GONE);
        mLblNoResult.setVisibility(View.VISIBLE);
    }


    /**
     * Cuts the video ID out of a full link with getVideoId, then cues and plays it; a link with no
     * match, or a player not yet initialized, leaves playback as it is. Any exception from the
     * player restarts the activity through reloadActivity.
     */
    public void PlayNewVideo(String link) {
        try {
            if (YouTube_Player != null) {
                String Video =getVideoId(link);
                if (Video != null) {
                    YouTube_Player.cueVideo(Video);
                    YouTube_Player.play();
                }
            }
        }catch (Exception e){
            reloadActivity();
        }
    }


    /**
     * Calls AdService first, then cues the ID and starts playback; before the player is ready only
     * the AdService call happens. Any exception from the player restarts the activity through
     * reloadActivity.
     */
    public void PlayNewVideoID(String VideoID) {
        AdService.getAdIfVisibile(this, null);
        try {
            if (YouTube_Player != null) {
                YouTube_Player.cueVideo(VideoID);
                YouTube_Player.play();
            }
        }catch (Exception e){
            reloadActivity();
        }
    }

    /**
     * Returns group 1 of the first match of reg, matched case-insensitively: the 11 characters of
     * letters, digits, underscore or hyphen that follow a v= parameter, a /v/, /e/ or /embed/
     * path, or the short-link host. Null, blank or unmatched input returns null; the pattern is
     * compiled anew on each call.
     */
    public static String getVideoId(String videoLink) {
        String videoID = null;
        if(videoLink != null && videoLink.trim().length() > 0 ){
            Pattern compiledPattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
            Matcher matcher = compiledPattern.matcher(videoLink);
            if (matcher.find()) {
                videoID = matcher.group(1);
            }
        }

        return videoID;
    }


    ////////// Search FUNCTION/////////////////

    @Override
    public void onSearchStateChanged(boolean enabled) {
    }

    /**
     * Starts a search from the first page: a new list and adapter, an empty page token and
     * play_pos 0 drop the previous source's rows, so next and previous then walk the search
     * results.
     */
    @Override
    public void onSearchConfirmed(CharSequence text) {
        isSearching = true;
        mPrgLoading.setVisibility(View.VISIBLE);
        youtubeVideoList = new ArrayList<>();
        mNextPageToken = "";
        play_pos = 0;
        mAdapterList = new AdapterList(this, youtubeVideoList);
        mUltimateRecyclerView.setAdapter(mAdapterList);
        mUltimateRecyclerView.enableLoadmore();
        Log.i("Searching","Searching data");
        try {
            // The typed text is URL-encoded once here; if encoding throws, no request is sent.
            searchText = URLEncoder.encode(text.toString(), "UTF-8");
            getQueryData();
        } catch (Exception e) {
        }
    }

    /**
     * Only the back button is handled; it closes the search bar but keeps the search results and
     * isSearching as they are.
     */
    @Override
    public void onButtonClicked(int buttonCode) {
        switch (buttonCode) {
            // back button of the search bar
            case MaterialSearchBar.BUTTON_BACK:
                searchBar.disableSearch();
                break;
        }
    }

    /**
     * Clear-search returns the grid to the intent's source with the same resets as
     * onSearchConfirmed, then loads its first page again.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear_search:
                isSearching = false;
                mPrgLoading.setVisibility(View.VISIBLE);
                youtubeVideoList = new ArrayList<>();
                mNextPageToken = "";
                play_pos = 0;
                mAdapterList = new AdapterList(this, youtubeVideoList);
                mUltimateRecyclerView.setAdapter(mAdapterList);
                mUltimateRecyclerView.enableLoadmore();
                getQueryData();
                break;
            default:
                break;
        }
        // Returns false for every item, including the one handled above.
        return false;
    }

    /**
     * For request code 101, a toast confirms the grant; an empty result array means the request
     * was cancelled and shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.showToastMessage(PlayerActivity.this, "Permission Granted for sending reviews and comments.  Thank you.");
                }
                break;
            }
        }
    }

    /**
     * Selections are ignored while the grid is empty.
     */
    @Override
    public void onVideoSelected(String videoId) {
        if(youtubeVideoList.size()>0){
            PlayNewVideoID(videoId);
        }
    }

    /**
     * Moves forward with wrap-around; e.g. with 5 videos play_pos 4 goes to 0, and play_pos 2 goes
     * to 3.
     */
    public void getNextVideo() {

        if(youtubeVideoList.size()>0) {
            play_pos = (play_pos < (youtubeVideoList.size() - 1)) ? play_pos + 1 : 0;
            PlayNewVideoID(youtubeVideoList.get(play_pos).getVideoID());
            tvTitle.setText(youtubeVideoList.get(play_pos).getTitle());
        }
    }

    /**
     * Moves back with wrap-around: at 0 the index is first set to the list size and then lowered,
     * so with 5 videos play_pos 0 goes to 4 and play_pos 3 goes to 2.
     */
    public void getPrevVideo() {

        if(youtubeVideoList.size()>0) {
           play_pos = (play_pos > 0) ? play_pos : (youtubeVideoList.size()) ;
           play_pos=play_pos - 1;
           PlayNewVideoID(youtubeVideoList.get(play_pos).getVideoID());
           tvTitle.setText(youtubeVideoList.get(play_pos).getTitle());
        }
    }


    /**
     * Starts a new instance of this activity with the same five extras it was opened with.
     */
    public void reloadActivity() {
        Intent intent = new Intent(myContext, PlayerActivity.class);
        // Clears the current task, so the new instance replaces this one instead of stacking on
        // top of it. The extras this activity was opened with are passed on.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle extras = new Bundle();
        extras.putString("playlist_id", PlayListID);
        extras.putString("video_link_id", VideoLinkID);
        extras.putString("title", Title);
        extras.putString("description", Description);
        extras.putInt("type", Type);
        intent.putExtras(extras);
        myContext.startActivity(intent);
    }

    /**
     * AdService is called before the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AdService.getAdIfVisibile(this, null);
        super.onBackPressed();
    }
}
