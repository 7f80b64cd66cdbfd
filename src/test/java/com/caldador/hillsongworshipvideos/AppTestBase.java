package com.caldador.hillsongworshipvideos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldador.hillsongworshipvideos.Activities.ActivitySplash;
import com.caldador.hillsongworshipvideos.Activities.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import webapi.WebApi;

/**
 * Runs the app under Robolectric with each test's own data: the database tree, the YouTube data
 * and the ads are JSON files the stand-ins in stubs/ read, written here per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void installWebApi() throws IOException {
        // Resets the web API, then writes empty defaults, so a test that sets no data never reads
        // another test's files.
        WebApi.install();
        database("{}");
        youtube("{\"videos\": {}, \"playlists\": {}}");
        ads("{\"ads\": {}}");
    }

    /** The realtime database's tree for this test; writing it again pushes the change to listeners. */
    protected File database(String json) throws IOException {
        return write("firebase.data", "firebase.json", json);
    }

    protected File youtube(String json) throws IOException {
        return write("webapi.youtube", "youtube.json", json);
    }

    protected File ads(String json) throws IOException {
        return write("webapi.ads", "ads.json", json);
    }

    private File write(String property, String name, String json) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Every single quote becomes a double quote, so test data cannot hold an apostrophe;
        // "God's" would break the JSON.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // The property outlives the test and points at the temporary file until the next @Before
        // replaces it.
        System.setProperty(property, file.getPath());
        return file;
    }

    /** A YouTube data file's "videos" entries: ids prefix1..prefixN titled "title i", 4:0i long. */
    protected static String videos(String prefix, String title, int count, String channel) {
        StringBuilder json = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append(String.format(
                    "'%s%d': {'title': '%s %d', 'publishedAt': '2019-05-%02dT10:00:00Z', 'duration': 'PT4M%dS', 'channelId': '%s'}",
                    prefix, i, title, i, 1 + i % 28, i % 60, channel));
        }
        return json.toString();
    }

    /**
     * ids("v", 3) gives ['v1','v2','v3']; a count of 0 gives [].
     */
    protected static String ids(String prefix, int count) {
        StringBuilder json = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("'").append(prefix).append(i).append("'");
        }
        return "[" + json + "]";
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the given one asked for, from that intent. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent; with none pending, next is null and this
        // throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs the main looper until the condition holds; the stand-ins answer from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Checks after each idle and gives up after 10 seconds with an AssertionError.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped so callers need not declare InterruptedException.
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** The list's row at the adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        // Scroll, then idle so layout binds the row; otherwise findViewHolderForAdapterPosition
        // returns null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the anchor (e.g. a row's more-options icon), then the item of the popup menu it shows. */
    protected static void choose(View anchor, int itemId) {
        anchor.performClick();
        ShadowLooper.idleMainLooper();
        // The popup is a window of its own, and the last root is the newest one.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView menu = listIn(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]));
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                // There is no break, so every item with that id is clicked, and if none matches
                // nothing happens.
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static ListView listIn(View view) {
        // Depth-first, children before the view itself, and the first ListView found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** The main screen as the launcher opens it: ActivitySplash, then the MainActivity it starts. */
    protected static MainActivity mainScreen() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The splash must have started MainActivity, or the cast fails.
        return (MainActivity) follow(start(ActivitySplash.class, launch));
    }

    /** Swipes the main screen to the page and returns that page's view (made anew if it was gone). */
    protected static View page(Activity main, int position) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // false switches pages at once, without a smooth scroll that would need more looper time.
        pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
