/*
 * Checks how the first page lists the database's international containers, and what a tap on each
 * kind of container opens. A container's Type picks both its row layout and its target. Playlists
 * open the video list, and app rows fire a view intent. Website and live rows open a web view, a
 * YouTube live player, a video web view or a stream player. Each test writes the tree, opens the
 * main screen, waits for the expected row count, then clicks and follows the started intent.
 */
package com.caldador.hillsongworshipvideos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldador.hillsongworshipvideos.Activities.LiveStreamVideoPlayer;
import com.caldador.hillsongworshipvideos.Activities.MainActivity;
import com.caldador.hillsongworshipvideos.Activities.MyWebView;
import com.caldador.hillsongworshipvideos.Activities.VideoListLoader;
import com.caldador.hillsongworshipvideos.Activities.VideoPlayerWebView;
import com.caldador.hillsongworshipvideos.Activities.YoutubeLiveStreamPlayerActivity;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;

public class ContainersTest extends AppTestBase {

    /**
     * Builds one container entry. Title, Description and PlayListID carry the key as a suffix so
     * the assertions can tell rows apart, and Type is written as a bare number.
     */
    private static String container(String key, int type, String link) {
        return "'" + key + "': {'Title': 'T" + key + "', 'ImageURL': 'https://img.example/" + key + ".png', 'Type': " + type
                + ", 'Description': 'D" + key + "', 'PlayListID': 'PL" + key + "', 'app_url': '" + link + "'}";
    }

    /** The first page's list once it shows count containers. */
    private static RecyclerView firstPageList(MainActivity main, int count) {
        RecyclerView list = page(main, 0).findViewById(R.id.my_recycler_view);
        // The containers arrive from the database listener asynchronously, so the row count is
        // polled.
        waitUntil(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void playlistContainerOpensVideoList() throws Exception {
        database("{'international': {" + container("1", 0, "") + "}}");
        MainActivity main = mainScreen();
        row(firstPageList(main, 1), 0).findViewById(R.id.img_container_img).performClick();
        // peek leaves the intent queued, so the follow call below starts this same
        // VideoListLoader.
        Intent open = shadowOf(main).peekNextStartedActivity();
        assertEquals(VideoListLoader.class.getName(), open.getComponent().getClassName());
        assertEquals("PL1", open.getStringExtra("playlist_id"));
        assertEquals("D1", open.getStringExtra("description"));
        // type is passed as an int extra, while open_type is passed as a string.
        assertEquals(0, open.getIntExtra("type", -1));
        assertEquals("0", open.getStringExtra("open_type"));
        // The video list screen takes the container's Title as its own title.
        assertEquals("T1", follow(main).getTitle().toString());
    }

    @Test
    public void eachContainerTypeHasItsRowAndOpensItsScreen() throws Exception {
        database("{'international': {" + container("a", 1, "") + ", " + container("b", 2, "") + ", " + container("c", 4, "")
                + ", " + container("d", 5, "https://play.example/app") + ", " + container("e", 6, "https://www.example.com/")
                + ", " + container("f", 7, "https://www.youtube.com/watch?v=liveid00001")
                + ", " + container("g", 8, "https://live.example/watch")
                + ", " + container("h", 9, "https://stream.example/live.m3u8") + "}}");
        MainActivity main = mainScreen();
        RecyclerView list = firstPageList(main, 8);
        // Expected view type at each position: Types 1, 2 and 4 all use row type 0, and Types 5 to
        // 9 map to row types 1 to 5, one each.
        int[] viewTypes = {0, 0, 0, 1, 2, 3, 4, 5};
        for (int i = 0; i < viewTypes.length; i++) {
            assertEquals(viewTypes[i], list.getAdapter().getItemViewType(i));
        }

        // Row 3 is the Type 5 app row, whose install button fires a view intent on app_url.
        row(list, 3).findViewById(R.id.btn_ads_install).performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("https://play.example/app", install.getDataString());

        assertEquals("https://www.example.com/", shadowOf((WebView) open(main, list, 4, MyWebView.class)
                .findViewById(R.id.webView)).getLastLoadedUrl());
        YouTubePlayerView player = open(main, list, 5, YoutubeLiveStreamPlayerActivity.class).findViewById(R.id.youtube_view);
        // The player is attached asynchronously, so the test waits for it before reading the video
        // id.
        waitUntil(() -> player.getPlayer() != null);
        // The video id is the v parameter taken from the container's watch url.
        assertEquals("liveid00001", player.getPlayer().getVideoId());
        assertEquals("https://live.example/watch", shadowOf((WebView) open(main, list, 6, VideoPlayerWebView.class)
                .findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("https://stream.example/live.m3u8", shadowOf((VideoView) open(main, list, 7, LiveStreamVideoPlayer.class)
                .findViewById(R.id.videoView)).getVideoURIString());
    }

    /** Taps the open button of a website or live row and starts the screen it asks for. */
    private static Activity open(MainActivity main, RecyclerView list, int position, Class<?> screen) throws Exception {
        // Website and live rows share the btn_website_open button. The check on the queued intent
        // confirms the expected screen before follow starts it.
        View button = row(list, position).findViewById(R.id.btn_website_open);
        button.performClick();
        assertEquals(screen.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        return follow(main);
    }
}
