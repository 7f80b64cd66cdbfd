/*
 * Exercises PlayerActivity under Robolectric against video data handed to youtube, opening it with
 * the extras the list screen passes and driving it through clicks, touch events, the search bar
 * and row menus. Most tests start from songs, which serves three playlist videos and waits for
 * their rows, then read results back through playing, title and the row count. Rows arrive after
 * the activity starts, so row checks go through waitUntil, while clicks and taps idle the main
 * looper so their effects are done before the asserts. Several static helpers here are reused by
 * VideoListTest.
 */
package com.caldador.hillsongworshipvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.caldador.hillsongworshipvideos.Activities.PlayerActivity;
import com.caldador.hillsongworshipvideos.Models.YoutubeVideo;
import com.caldador.hillsongworshipvideos.Resource.PrefManager;
import com.caldador.hillsongworshipvideos.Resource.Utils;
import com.google.android.youtube.player.YouTubePlayerView;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.orm.SugarRecord;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTestBase {
    /** Three songs songvideo01..03 (11-character ids, as watch links carry) in playlist "pl". */
    static final String SONGS = "{'videos': {" + videos("songvideo0", "Song", 3, "ch") + "}, 'playlists': {'pl': " + ids("songvideo0", 3) + "}}";

    /** The player as VideoListLoader opens it: the container's extras and the tapped video's watch link. */
    private static PlayerActivity player(String container, int type, String description, String videoId) {
        return start(PlayerActivity.class, new Intent().putExtra("playlist_id", container).putExtra("title", "Worship")
                .putExtra("description", description).putExtra("type", type)
                .putExtra("video_link_id", "https://www.youtube.com/watch?v=" + videoId));
    }

    private PlayerActivity songs() throws Exception {
        youtube(SONGS);
        // The intent names songvideo02, the middle of the three songs, as the video to play.
        PlayerActivity player = player("pl", 0, "", "songvideo02");
        waitUntil(() -> rows(player) == 3);
        return player;
    }

    static UltimateRecyclerView list(Activity player) {
        return player.findViewById(R.id.ultimate_recycler_view);
    }

    static int rows(Activity player) {
        // Counts data rows through getAdapterItemCount, so a load-more footer does not add to the
        // number, unlike the getItemCount that loadMore uses to reach that footer.
        return ((UltimateViewAdapter<?>) list(player).mRecyclerView.getAdapter()).getAdapterItemCount();
    }

    private static String title(Activity player) {
        return ((TextView) player.findViewById(R.id.txt_title)).getText().toString();
    }

    /** The video the player shows, null before its setup answered. */
    static String playing(Activity player) {
        YouTubePlayerView.StandInPlayer shown = ((YouTubePlayerView) player.findViewById(R.id.youtube_view)).getPlayer();
        return shown == null ? null : shown.getVideoId();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so playing and title already show its
        // effect.
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap on the row: the player hears row taps through its ItemTouchListenerAdapter. */
    private static void tap(Activity player, int position) {
        View row = row(list(player).mRecyclerView, position);
        // Aims 10 px inside the row's top-left corner; the top is clamped at 0 so a row partly
        // scrolled above the list is still hit inside it.
        float x = row.getLeft() + 10, y = Math.max(row.getTop(), 0) + 10;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart read as one tap, well under the long-press
        // timeout.
        list(player).mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list(player).mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls to the list's last row (the load-more footer, if any) and lets the player's 1 s delay pass. */
    private static void loadMore(Activity player) {
        list(player).mRecyclerView.scrollToPosition(list(player).mRecyclerView.getAdapter().getItemCount() - 1);
        // The first idle lets the scroll and the list's scroll listener run; the second moves the
        // clock past the one-second delay before the next page is asked for.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void search(Activity player, String query) {
        MaterialSearchBar bar = player.findViewById(R.id.searchBar);
        bar.getSearchEditText().setText(query);
        // Fires the keyboard's search action, which is what confirms the typed query.
        bar.getSearchEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void clearSearch(Activity player) {
        MaterialSearchBar bar = player.findViewById(R.id.searchBar);
        // Picks the clear-search item from the menu held by the bar's last child view.
        choose(bar.getChildAt(bar.getChildCount() - 1), R.id.action_clear_search);
    }

    @Test
    public void playsTheIntentsVideoAndListsThePlaylistWithDurations() throws Exception {
        PlayerActivity player = songs();
        // The video comes from the watch link in the intent, while the on-screen title is the
        // "Worship" extra until another row plays.
        assertEquals("songvideo02", playing(player));
        assertEquals("Worship", title(player));
        View third = row(list(player).mRecyclerView, 2);
        assertEquals("Song 3", text(third, R.id.txtTitle));
        // The third row carries its title and its duration already turned into clock time.
        assertEquals("4:03", text(third, R.id.txtDuration));
    }

    @Test
    public void nextAndPreviousWrapAroundAndATappedRowPlays() throws Exception {
        PlayerActivity player = songs();
        // Previous wraps from the first row to the last, so stepping starts at row 0 although the
        // intent asked for songvideo02; next then wraps from Song 3 back to Song 1.
        click(player, R.id.btn_play_prev);
        assertEquals("songvideo03", playing(player));
        assertEquals("Song 3", title(player));
        click(player, R.id.btn_play_next);
        assertEquals("songvideo01", playing(player));
        assertEquals("Song 1", title(player));
        // A tapped row both plays and becomes the position next steps from, so next then lands on
        // row 2.
        tap(player, 1);
        assertEquals("songvideo02", playing(player));
        assertEquals("Song 2", title(player));
        click(player, R.id.btn_play_next);
        assertEquals("songvideo03", playing(player));
    }

    @Test
    public void aConfirmedSearchListsTheMatchesAndClearingReturnsToThePlaylist() throws Exception {
        // Two sets: three songs in playlist pl on channel ch, and two "Hope anthem" videos on
        // channel other, outside the playlist.
        youtube("{'videos': {" + videos("song", "Song", 3, "ch") + ", " + videos("hope", "Hope anthem", 2, "other")
                + "}, 'playlists': {'pl': " + ids("song", 3) + "}}");
        PlayerActivity player = player("pl", 0, "", "song1");
        waitUntil(() -> rows(player) == 3);
        search(player, "hope anthem");
        waitUntil(() -> rows(player) == 2);
        assertEquals("Hope anthem 2", text(row(list(player).mRecyclerView, 0), R.id.txtTitle));
        // Clearing the search reloads the playlist from its first row.
        clearSearch(player);
        waitUntil(() -> rows(player) == 3);
        assertEquals("Song 1", text(row(list(player).mRecyclerView, 0), R.id.txtTitle));
    }

    @Test
    public void aRowIsAddedToFavouritesOnlyOnce() throws Exception {
        PlayerActivity player = songs();
        View second = row(list(player).mRecyclerView, 1);
        // Adding the same row twice stores one record; the second attempt only shows the
        // already-saved toast.
        choose(second.findViewById(R.id.iv_more_options), R.id.action_add_favourite);
        assertEquals("Video is successfully added to favorites", ShadowToast.getTextOfLatestToast());
        choose(second.findViewById(R.id.iv_more_options), R.id.action_add_favourite);
        assertEquals("Video already saved to favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SugarRecord.count(YoutubeVideo.class));
        YoutubeVideo saved = SugarRecord.listAll(YoutubeVideo.class).get(0);
        assertEquals("songvideo02", saved.getVideoID());
        assertEquals("Song 2", saved.getTitle());
    }

    @Test
    public void shareOpensAChooserWithTheWatchLink() throws Exception {
        PlayerActivity player = songs();
        // Sharing row 2 wraps an ACTION_SEND in a chooser whose subject is the row's title and
        // whose text carries that video's watch link.
        choose(row(list(player).mRecyclerView, 2).findViewById(R.id.iv_more_options), R.id.action_share_to_friend);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Song 3", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=songvideo03"));
    }

    @Test
    public void everyThirdPlayOrBackShowsTheInterstitial() throws Exception {
        PlayerActivity player = songs();
        // Each play or back press counts toward the ad: next makes 1, previous 2 and the tap 3,
        // which shows the "Ad" dialog and resets the count to 0; back then counts 1 and still
        // finishes the activity.
        click(player, R.id.btn_play_next);
        click(player, R.id.btn_play_prev);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(player, 2);
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertEquals("Ad", shadowOf(ad).getTitle());
        assertEquals(0, new PrefManager(player).getAdCount());
        player.onBackPressed();
        assertEquals(1, new PrefManager(player).getAdCount());
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutANetworkItWarnsAndStillLoads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the player shows the no-connection message yet still loads its
        // three rows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        songs();
        assertEquals(app.getString(R.string.no_connection_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aFullPageKeepsTheNextPageTokenAndLoadMoreBringsTheRest() throws Exception {
        youtube("{'videos': {" + videos("page", "Song", 50, "ch") + "}, 'playlists': {'pl': " + ids("page", 50) + "}}");
        PlayerActivity player = player("pl", 0, "", "page1");
        // Of 50 playlist videos the first answer shows 45 and leaves load-more on since more
        // remain; loading brings the last 5, after which load-more turns off.
        waitUntil(() -> rows(player) == 45);
        assertTrue(list(player).isLoadMoreEnabled());
        loadMore(player);
        waitUntil(() -> rows(player) == 50);
        assertEquals("Song 46", text(row(list(player).mRecyclerView, 45), R.id.txtTitle));
        assertFalse(list(player).isLoadMoreEnabled());
    }

    @Test
    public void anEmptyAnswerShowsNoResultAndAFailureShowsRetryThatLoads() throws Exception {
        // Playlist "none" is absent from the data, so the answer is empty and the no-result label
        // shows in place of the list.
        PlayerActivity empty = player("none", 0, "", "songvideo01");
        waitUntil(() -> empty.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(empty).getVisibility());

        // Pointing the webapi.youtube property at a path that does not exist makes the next
        // request fail, which shows the retry layout instead of the list.
        System.setProperty("webapi.youtube", "/nonexistent");
        PlayerActivity player = player("pl", 0, "", "songvideo01");
        waitUntil(() -> player.findViewById(R.id.lytRetry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(player).getVisibility());
        // Serving the songs again before the retry lets the retry button load them and bring the
        // list back.
        youtube(SONGS);
        click(player, R.id.raisedRetry);
        waitUntil(() -> rows(player) == 3);
        assertEquals(View.GONE, player.findViewById(R.id.lytRetry).getVisibility());
        assertEquals(View.VISIBLE, list(player).getVisibility());
    }

    @Test
    public void aFailedDurationAnswerDropsItsPage() throws Exception {
        // song2 has no duration, so the durations of the playlist's page fail
        youtube("{'videos': {'song1': {'title': 'Song 1', 'publishedAt': '2019-05-01T10:00:00Z', 'duration': 'PT4M1S'},"
                + " 'song2': {'title': 'Song 2', 'publishedAt': '2019-05-02T10:00:00Z'}, "
                + videos("hope", "Hope anthem", 2, "other") + "}, 'playlists': {'pl': ['song1', 'song2']}}");
        PlayerActivity player = player("pl", 0, "", "song1");
        waitUntil(() -> player.findViewById(R.id.lytRetry).getVisibility() == View.VISIBLE);
        // The failed playlist does not block a later search, which still lists both matches.
        search(player, "hope");
        waitUntil(() -> rows(player) == 2);
        assertEquals("Hope anthem 2", text(row(list(player).mRecyclerView, 0), R.id.txtTitle));
    }

    @Test
    public void listsTheChannelForType1AndSearchesTheDescriptionOtherwise() throws Exception {
        youtube("{'videos': {" + videos("song", "Song", 3, "ch") + ", " + videos("hope", "Hope anthem", 2, "other")
                + "}, 'playlists': {}}");
        // Type 1 lists the videos of the channel named as container; type 2 ignores the empty
        // container and searches the description "Song", listing Song 3 first.
        PlayerActivity channel = player("other", 1, "", "hope1");
        waitUntil(() -> rows(channel) == 2);
        assertEquals("Hope anthem 2", text(row(list(channel).mRecyclerView, 0), R.id.txtTitle));
        PlayerActivity described = player("", 2, "Song", "song1");
        waitUntil(() -> rows(described) == 3);
        assertEquals("Song 3", text(row(list(described).mRecyclerView, 0), R.id.txtTitle));
    }

    @Test
    public void searchingAndClearingEachStartAFreshList() throws Exception {
        youtube("{'videos': {" + videos("page", "Song", 50, "ch") + ", " + videos("hope", "Hope anthem", 2, "other")
                + "}, 'playlists': {'pl': " + ids("page", 50) + "}}");
        PlayerActivity player = player("pl", 0, "", "page1");
        waitUntil(() -> rows(player) == 45);
        // Three steps forward move the playback position away from row 0 before searching.
        for (int i = 0; i < 3; i++) {
            click(player, R.id.btn_play_next);
        }
        search(player, "hope");
        // Waiting for either 2 rows or the no-result label lets the wait end on a failed search,
        // and the assert after it then reports the count.
        waitUntil(() -> rows(player) == 2 || player.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
        assertEquals(2, rows(player));
        // The search started a fresh list with its position back at row 0: previous wraps to the
        // last of the two rows, hope1, whereas the old position 3 would lie past the end.
        click(player, R.id.btn_play_prev);
        assertEquals("hope1", playing(player));
        // Clearing reloads the first 45 playlist rows, and load-more from there still reaches all
        // 50, so the fresh load's page token is the one in use.
        clearSearch(player);
        waitUntil(() -> rows(player) == 45);
        assertEquals("Song 1", text(row(list(player).mRecyclerView, 0), R.id.txtTitle));
        loadMore(player);
        waitUntil(() -> rows(player) == 50);
    }

    @Test
    public void videoIdsComeFromWatchShortAndEmbedLinks() {
        // Watch, short and embed links all yield the 11-character id, the embed one without its
        // query; a link on another host yields null.
        assertEquals("abcDEF123_-", PlayerActivity.getVideoId("https://www.youtube.com/watch?v=abcDEF123_-"));
        assertEquals("abcDEF123_-", PlayerActivity.getVideoId("https://youtu.be/abcDEF123_-"));
        assertEquals("abcDEF123_-", PlayerActivity.getVideoId("https://www.youtube.com/embed/abcDEF123_-?start=3"));
        assertNull(PlayerActivity.getVideoId("https://example.com/watch?x=abcDEF123_-"));
    }

    @Test
    public void durationsReadAsClockTimes() {
        // ISO 8601 durations become clock times: PT1H2M3S keeps an hours field, while PT4M5S,
        // without hours, gives minutes and seconds only.
        assertEquals("1:02:03", Utils.getTimeFromString("PT1H2M3S"));
        assertEquals("4:05", Utils.getTimeFromString("PT4M5S"));
    }
}
