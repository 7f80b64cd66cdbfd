/*
 * Checks the favourites screen over videos stored with Sugar ORM. It lists them newest first, and
 * a tap starts the player on that video. Each row's popup menu either removes the video from the
 * table or shares its link. saved() writes the records directly, so the screen shows the table as
 * it finds it when it starts.
 */
package com.caldador.hillsongworshipvideos;

import static com.caldador.hillsongworshipvideos.PlayerTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.caldador.hillsongworshipvideos.Activities.FavoritesActivity;
import com.caldador.hillsongworshipvideos.Activities.MainActivity;
import com.caldador.hillsongworshipvideos.Models.YoutubeVideo;
import com.orm.SugarRecord;

import org.junit.Test;

public class FavoritesTest extends AppTestBase {

    /** Saves the videos in order, as the rows' "add to favourites" does: the last one is the newest. */
    private static void saved(String... titles) {
        // The ith title gets id songvideo0i and thumbnail i, so Song 2 gets songvideo02.
        for (int i = 1; i <= titles.length; i++) {
            YoutubeVideo video = new YoutubeVideo();
            video.setVideoID("songvideo0" + i);
            video.setTitle(titles[i - 1]);
            video.setThumbnails("https://img.example/" + i + ".jpg");
            video.save();
        }
    }

    private static RecyclerView list(Activity favorites) {
        return favorites.findViewById(R.id.favorites_recycler_view);
    }

    @Test
    public void theMainMenuOpensFavouritesNewestFirstAndATapPlaysIt() throws Exception {
        saved("Song 1", "Song 2");
        // MainActivity is started directly, without the splash, because only its menu is used.
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.action_favorites);
        Activity favorites = follow(main);
        assertEquals(FavoritesActivity.class, favorites.getClass());
        assertEquals(2, list(favorites).getAdapter().getItemCount());
        // Song 2 was saved last, so it is listed first.
        assertEquals("Song 2", text(row(list(favorites), 0), R.id.txtTitle));
        assertEquals("Song 1", text(row(list(favorites), 1), R.id.txtTitle));

        // Row 1 is Song 1, the oldest, so its watch link carries songvideo01.
        row(list(favorites), 1).performClick();
        assertEquals("https://www.youtube.com/watch?v=songvideo01",
                shadowOf(favorites).peekNextStartedActivity().getStringExtra("video_link_id"));
        Activity player = follow(favorites);
        // The player loads asynchronously, so the test polls until PlayerTest.playing reports the
        // tapped id.
        waitUntil(() -> "songvideo01".equals(playing(player)));
    }

    @Test
    public void removeDeletesTheVideoAndShareSendsTheRowsLink() throws Exception {
        saved("Song 1", "Song 2", "Song 3");
        FavoritesActivity favorites = start(FavoritesActivity.class, new Intent());
        // Row 0 is the newest, Song 3. Removing it must delete its record and update the open
        // list, leaving Song 2 on top.
        choose(row(list(favorites), 0).findViewById(R.id.iv_more_options), R.id.action_remove_favourite);
        assertEquals(2, SugarRecord.count(YoutubeVideo.class));
        assertTrue(SugarRecord.find(YoutubeVideo.class, "VIDEO_ID = ?", "songvideo03").isEmpty());
        assertEquals(2, list(favorites).getAdapter().getItemCount());
        assertEquals("Song 2", text(row(list(favorites), 0), R.id.txtTitle));

        // Sharing wraps a send intent in a chooser, with the row's title as the subject and its
        // watch link inside the text.
        choose(row(list(favorites), 0).findViewById(R.id.iv_more_options), R.id.action_share_to_friend);
        Intent chooser = shadowOf(favorites).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Song 2", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=songvideo02"));
    }
}
