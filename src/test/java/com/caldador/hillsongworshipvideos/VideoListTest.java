/*
 * Exercises VideoListLoader, the list a container opens onto, against video data handed to
 * youtube, reusing PlayerTest's SONGS data and its list, rows and playing helpers because both
 * screens show the same kind of list. Each test opens the loader with open, waits for rows, then
 * checks titles, durations, load-more, empty and failed answers, the row menu, and the intent a
 * tapped row sends to PlayerActivity.
 */
package com.caldador.hillsongworshipvideos;

import static com.caldador.hillsongworshipvideos.PlayerTest.SONGS;
import static com.caldador.hillsongworshipvideos.PlayerTest.list;
import static com.caldador.hillsongworshipvideos.PlayerTest.playing;
import static com.caldador.hillsongworshipvideos.PlayerTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.caldador.hillsongworshipvideos.Activities.PlayerActivity;
import com.caldador.hillsongworshipvideos.Activities.VideoListLoader;
import com.caldador.hillsongworshipvideos.Models.YoutubeVideo;
import com.orm.SugarRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoListTest extends AppTestBase {

    /** The list as ContainerListAdapater opens it for a playlist, channel or search container. */
    private static VideoListLoader open(String playListId, int type, String description) {
        return start(VideoListLoader.class, new Intent().putExtra("open_type", "0").putExtra("playlist_id", playListId)
                .putExtra("video_link_id", "https://img.example/container.jpg").putExtra("title", "Worship")
                .putExtra("description", description).putExtra("type", type));
    }

    @Test
    public void listsThePlaylistWithDurationsAndATappedVideoOpensThePlayer() throws Exception {
        youtube(SONGS);
        VideoListLoader loader = open("pl", 0, "Sunday songs");
        waitUntil(() -> rows(loader) == 3);
        // The activity's title comes from the "title" extra.
        assertEquals("Worship", loader.getTitle().toString());
        View second = row(list(loader).mRecyclerView, 1);
        assertEquals("Song 2", text(second, R.id.txtTitle));
        assertEquals("4:02", text(second, R.id.txtDuration));

        // A tap starts PlayerActivity, passing the container's playlist id, title, description and
        // type on unchanged and turning the row's video id into a watch link.
        second.performClick();
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so it
        // is still there when follow(loader) runs.
        Intent intent = shadowOf(loader).peekNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pl", intent.getStringExtra("playlist_id"));
        assertEquals("Worship", intent.getStringExtra("title"));
        assertEquals("Sunday songs", intent.getStringExtra("description"));
        assertEquals(0, intent.getIntExtra("type", -1));
        assertEquals("https://www.youtube.com/watch?v=songvideo02", intent.getStringExtra("video_link_id"));
        Activity player = follow(loader);
        // The opened player plays the tapped row's video.
        waitUntil(() -> "songvideo02".equals(playing(player)));
    }

    @Test
    public void listsTheChannelForType1AndSearchesTheDescriptionOtherwise() throws Exception {
        youtube("{'videos': {" + videos("song", "Song", 3, "ch") + ", " + videos("hope", "Hope anthem", 2, "other")
                + "}, 'playlists': {}}");
        // Type 1 lists the channel "other"; type 3 with an empty container id searches the
        // description, so "Song" finds the three songs, Song 3 first.
        VideoListLoader channel = open("other", 1, "");
        waitUntil(() -> rows(channel) == 2);
        assertEquals("Hope anthem 2", text(row(list(channel).mRecyclerView, 0), R.id.txtTitle));
        VideoListLoader described = open("", 3, "Song");
        waitUntil(() -> rows(described) == 3);
        assertEquals("Song 3", text(row(list(described).mRecyclerView, 0), R.id.txtTitle));
    }

    @Test
    public void aFullPageKeepsTheNextPageTokenAndLoadMoreBringsTheRest() throws Exception {
        youtube("{'videos': {" + videos("page", "Song", 50, "ch") + "}, 'playlists': {'pl': " + ids("page", 50) + "}}");
        VideoListLoader loader = open("pl", 0, "");
        // The first page shows 45 of the 50 with load-more on.
        waitUntil(() -> rows(loader) == 45);
        assertTrue(list(loader).isLoadMoreEnabled());
        // Asking for row 44, the last row of the first page, is the only step this test takes to
        // reach the end of the list before waiting for the other five.
        row(list(loader).mRecyclerView, 44);
        waitUntil(() -> rows(loader) == 50);
        assertEquals("Song 50", text(row(list(loader).mRecyclerView, 49), R.id.txtTitle));
        // With all 50 shown load-more turns off.
        assertFalse(list(loader).isLoadMoreEnabled());
    }

    @Test
    public void anEmptyAnswerSaysNoResultAndAFailureSaysSo() throws Exception {
        VideoListLoader empty = open("none", 0, "");
        waitUntil(() -> empty.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
        // An empty answer writes no_result into the label.
        assertEquals(empty.getString(R.string.no_result), text(empty.findViewById(android.R.id.content), R.id.lblNoResult));

        System.setProperty("webapi.youtube", "/nonexistent");
        VideoListLoader failed = open("pl", 0, "");
        waitUntil(() -> failed.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
        // A failed request uses the same label, with response_error in place of no_result.
        assertEquals(failed.getString(R.string.response_error), text(failed.findViewById(android.R.id.content), R.id.lblNoResult));
    }

    @Test
    public void aRowsMenuAddsToFavouritesOnceAndShares() throws Exception {
        youtube(SONGS);
        VideoListLoader loader = open("pl", 0, "");
        waitUntil(() -> rows(loader) == 3);
        View more = row(list(loader).mRecyclerView, 2).findViewById(R.id.iv_more_options);
        // On row 2's menu the second add only repeats the already-saved toast, so one record with
        // that row's video id is stored.
        choose(more, R.id.action_add_favourite);
        assertEquals("Video is successfully added to favorites", ShadowToast.getTextOfLatestToast());
        choose(more, R.id.action_add_favourite);
        assertEquals("Video already saved to favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SugarRecord.count(YoutubeVideo.class));
        assertEquals("songvideo03", SugarRecord.listAll(YoutubeVideo.class).get(0).getVideoID());

        // Share, from the same menu, wraps an ACTION_SEND carrying the watch link in a chooser.
        choose(more, R.id.action_share_to_friend);
        Intent chooser = shadowOf(loader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=songvideo03"));
    }
}
