/*
 * Shows the favourite videos stored through SugarRecord and opens PlayerActivity for a tapped one.
 * The activity owns the videos list and gives it to FavoritesAdapter in onCreate. onResume then
 * refills that same list in place and asks the adapter to sort and redraw. The adapter reports a
 * tap through onVideoSelected with the video's id, which becomes a watch URL plus the matching
 * title.
 */
package com.caldador.hillsongworshipvideos.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;
import com.caldador.hillsongworshipvideos.Adapters.FavoritesAdapter;
import com.caldador.hillsongworshipvideos.Models.YoutubeVideo;
import com.caldador.hillsongworshipvideos.R;
import com.caldador.hillsongworshipvideos.Services.OnVideoSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos saved as favourites, newest first. A tapped video opens PlayerActivity.
 */
public class FavoritesActivity extends AppCompatActivity implements OnVideoSelectedListener {

    /**
     * Filled only in onResume, and kept as one list object because it was handed to the adapter in
     * onCreate.
     */
    private List<YoutubeVideo> videos = new ArrayList<>();
    private FavoritesAdapter mAdapter;
    private TextView mTvNoFavorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        mTvNoFavorites = (TextView) findViewById(R.id.tv_no_favorites);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.favorites_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FavoritesAdapter(videos, this, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so videos saved from the player meanwhile show up.
        videos.clear();
        videos.addAll(SugarRecord.listAll(YoutubeVideo.class));
        mAdapter.sort();
        mAdapter.notifyDataSetChanged();
        // The empty label shows only when the database holds no favourite rows at all.
        mTvNoFavorites.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVideoSelected(String videoId) {
        Intent intent = new Intent(FavoritesActivity.this, PlayerActivity.class);
        // PlayerActivity receives a full watch URL, not the bare id.
        intent.putExtra("video_link_id", "https://www.youtube.com/watch?v=" + videoId);
        // The loop does not stop at the first match, so if several saved rows share the id, the
        // last one's title is sent. With no match, no title extra is sent.
        for (YoutubeVideo video : videos) {
            if (videoId.equals(video.getVideoID())) {
                intent.putExtra("title", video.getTitle());
            }
        }
        startActivity(intent);
    }
}
