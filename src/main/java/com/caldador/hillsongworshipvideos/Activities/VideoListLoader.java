/*
 * Pages through a YouTube container's videos with two chained Volley requests per page.
 * getVideoData fetches ids, titles, dates and thumbnails. getDuration then fetches those videos'
 * durations and only afterwards appends the page to youtubeVideoList. The load-more listener,
 * mIsLoading and mNextPageToken together keep one page load in flight and stop when no next page
 * is named. Every load ends in showLoaded, whether the page was parsed, came back empty or failed.
 * showLoaded clears the loading flag and updates the spinner, the empty label and the list.
 */
package com.caldador.hillsongworshipvideos.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.caldador.hillsongworshipvideos.Adapters.VideoListAdapter;
import com.caldador.hillsongworshipvideos.Models.YoutubeVideo;
import com.caldador.hillsongworshipvideos.MySingleton;
import com.caldador.hillsongworshipvideos.R;
import com.caldador.hillsongworshipvideos.Resource.Utils;
import com.caldador.hillsongworshipvideos.Services.OnVideoSelectedListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one container's videos: a playlist (type 0), a channel (type 1) or a search on the
 * container's description (any other type), 45 per page, with the same YouTube Data API requests
 * as PlayerActivity. A tapped video opens PlayerActivity with the container's extras.
 */
public class VideoListLoader extends AppCompatActivity implements OnVideoSelectedListener {

    /**
     * These come from the launching screen's extras and are all passed on to PlayerActivity.
     * PlayListID is used as a playlist id for type 0 and as a channel id for type 1; requests for
     * other types do not use it.
     */
    private String PlayListID;
    private String Title;
    private String Description;
    private int Type;

    private UltimateRecyclerView mUltimateRecyclerView;
    private VideoListAdapter mAdapter;
    private CircleProgressBar mPrgLoading;
    private TextView mLblNoResult;
    private List<YoutubeVideo> youtubeVideoList = new ArrayList<>();

    /**
     * Empty before the first request, so the first URL carries an empty pageToken and asks for the
     * first page. After that it holds the token from the last answer, or empty once the list has
     * ended.
     */
    private String mNextPageToken = "";
    /**
     * True from the start of getVideoData until showLoaded runs.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_loader);

        PlayListID = getIntent().getExtras().getString("playlist_id");
        Title = getIntent().getExtras().getString("title");
        Description = getIntent().getExtras().getString("description");
        Type = getIntent().getExtras().getInt("type");
        setTitle(Title);

        // Without a connection only a dialog is shown; loading is still attempted below.
        if (!Utils.isNetworkAvailable(VideoListLoader.this)) {
            Utils.showDialog(getString(R.string.no_connection_found), VideoListLoader.this);
        }

        mLblNoResult = (TextView) findViewById(R.id.lblNoResult);
        mPrgLoading = (CircleProgressBar) findViewById(R.id.prgLoading);
        mPrgLoading.setColorSchemeResources(R.color.accent_color);

        mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        mAdapter = new VideoListAdapter(this, youtubeVideoList, this);
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setHasFixedSize(false);
        mUltimateRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mUltimateRecyclerView.enableLoadmore();
        mUltimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // One page request at a time, and only while the last answer named a next page.
                if (!mIsLoading && !mNextPageToken.isEmpty()) {
                    getVideoData();
                }
            }
        });

        // The first page is requested at once; later pages come only from the load-more listener.
        getVideoData();
    }

    /*get video data: one page of the container's videos, then their durations*/
    private void getVideoData() {
        mIsLoading = true;
        mPrgLoading.setVisibility(View.VISIBLE);

        // Shared base for the channel and keyword searches, newest first. It ends in "&" so one
        // more parameter can follow.
        String search = "https://www.googleapis.com/youtube/v3/search?part=snippet,id&order=date&type=video&fields=nextPageToken,pageInfo(totalResults),items(id(videoId),snippet(title,thumbnails,publishedAt))&key=" + getResources().getString(R.string.youtube_apikey) + "&";
        String url;
        // Type 0 ends in "playlistId=" plus the id, type 1 in "channelId=" plus the id, and any
        // other type in "q=" plus the encoded description.
        if (Type == 0) {
            url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet,id&fields=nextPageToken,pageInfo(totalResults),items(snippet(title,thumbnails,publishedAt,resourceId(videoId)))&key=" + getResources().getString(R.string.youtube_apikey) + "&" + "playlistId=" + PlayListID;
        } else if (Type == 1) {
            url = search + "channelId=" + PlayListID;
        } else {
            // Encoding puts the description into URL form, for example "a b" becomes "a+b". If
            // encoding throws, including on a null description, the query is sent empty.
            try {
                url = search + "q=" + URLEncoder.encode(Description, "UTF-8");
            } catch (Exception e) {
                url = search + "q=";
            }
        }
        // Appended for every type. For example, after a page whose answer named token X, the next
        // URL ends "&pageToken=X&maxResults=45".
        url += "&" + "pageToken=" + mNextPageToken + "&" + "maxResults=" + 45;

        addRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The page is held apart from youtubeVideoList until durations arrive, so a video
                // is listed only after its duration is set.
                List<YoutubeVideo> page = new ArrayList<>();
                // Comma-separated ids, for example "a,b," for two videos; the trailing comma goes
                // into the durations request as it is.
                String videoIds = "";
                try {
                    JSONArray dataItemArray = response.getJSONArray("items");
                    for (int i = 0; i < dataItemArray.length(); i++) {
                        JSONObject item = dataItemArray.getJSONObject(i);
                        JSONObject snippet = item.getJSONObject("snippet");
                        // Playlist items carry the id under snippet.resourceId, search results under id.
                        JSONObject idObject = Type == 0 ? snippet.getJSONObject("resourceId") : item.getJSONObject("id");

                        YoutubeVideo dataItem = new YoutubeVideo();
                        dataItem.setVideoID(idObject.getString("videoId"));
                        dataItem.setTitle(snippet.getString("title"));
                        dataItem.setPubDate(Utils.formatPublishedDate(VideoListLoader.this, snippet.getString("publishedAt")));
                        // A missing thumbnails or medium entry leaves an empty thumbnail URL
                        // instead of failing the whole page.
                        JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                        JSONObject medium = thumbnails == null ? null : thumbnails.optJSONObject("medium");
                        dataItem.setThumbnails(medium == null ? "" : medium.getString("url"));

                        page.add(dataItem);
                        videoIds += dataItem.getVideoID() + ",";
                    }
                    // optString gives an empty string when the answer has no nextPageToken, which
                    // marks the last page.
                    mNextPageToken = response.optString("nextPageToken");
                } catch (JSONException e) {
                    Log.d("AppDev:", "JSON Parsing error: " + e.getMessage());
                    // Clearing the token ends paging. Items parsed before the error are still sent
                    // on for their durations.
                    mNextPageToken = "";
                }

                // Load-more is turned off once no further page exists, so scrolling to the end no
                // longer triggers a request.
                if (mNextPageToken.isEmpty() && mUltimateRecyclerView.isLoadMoreEnabled()) {
                    mUltimateRecyclerView.disableLoadmore();
                }
                // An empty page skips the durations request and ends the load here.
                if (page.isEmpty()) {
                    showLoaded();
                } else {
                    getDuration(page, videoIds);
                }
            }
        });
    }

    /*get duration: adds the page's videos to the list with their durations*/
    private void getDuration(final List<YoutubeVideo> page, String videoIds) {
        // Asks for the durations of all the page's ids in one request.
        String url = "https://www.googleapis.com/youtube/v3/videos?part=contentDetails&fields=pageInfo(totalResults),items(contentDetails(duration))&&key=" + getResources().getString(R.string.youtube_apikey) + "&id=" + videoIds;
        addRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Answers come in the order of the ids asked for, so item i belongs to page entry i.
                    JSONArray dataItemArray = response.getJSONArray("items");
                    // The loop is bounded by both lengths: a shorter answer lists only the first
                    // page entries, and a longer one is cut to the page size.
                    for (int i = 0; i < dataItemArray.length() && i < page.size(); i++) {
                        String duration = dataItemArray.getJSONObject(i).getJSONObject("contentDetails").getString("duration");
                        page.get(i).setDuration(Utils.getTimeFromString(duration));
                        // Appended only here, after the duration is set, so the list grows page by
                        // page in the order the API returned.
                        youtubeVideoList.add(page.get(i));
                    }
                } catch (JSONException e) {
                    Log.d("AppDev:", "JSON Parsing error: " + e.getMessage());
                }
                // Runs after success and after a parse error alike, so the load ends either way.
                showLoaded();
            }
        });
    }

    /**
     * Sends a GET through the app-wide queue. Page requests and duration requests share this error
     * path, which sets the error text and ends the load.
     */
    private void addRequest(String url, Response.Listener<JSONObject> listener) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("AppDev:", "on Error Response: " + error.getMessage());
                mLblNoResult.setText(R.string.response_error);
                showLoaded();
            }
        });
        // Allows one retry after Utils.ARG_TIMEOUT_MS, and the multiplier of 1.0 keeps the timeout
        // the same for the retry.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Utils.ARG_TIMEOUT_MS, 1, 1.0f));
        MySingleton.getInstance(VideoListLoader.this).getRequestQueue().add(jsObjRequest);
    }

    /**
     * Ends a page load: hides the spinner and shows the "no result" label only when nothing is listed.
     */
    private void showLoaded() {
        mIsLoading = false;
        mPrgLoading.setVisibility(View.GONE);
        mLblNoResult.setVisibility(youtubeVideoList.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVideoSelected(String videoId) {
        // PlayerActivity gets the same four extras this screen was started with, plus a watch URL
        // built from the tapped id.
        Intent intent = new Intent(VideoListLoader.this, PlayerActivity.class);
        intent.putExtra("playlist_id", PlayListID);
        intent.putExtra("title", Title);
        intent.putExtra("description", Description);
        intent.putExtra("type", Type);
        intent.putExtra("video_link_id", "https://www.youtube.com/watch?v=" + videoId);
        startActivity(intent);
    }
}
