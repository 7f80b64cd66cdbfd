/*
 * Drives the main screen's five pages under Robolectric against database trees written with
 * database, and checks what each page's list shows. Each test opens the screen with mainScreen,
 * picks a page with page and then waits on the list's adapter count, because rows arrive after the
 * page is shown. Later database calls change the tree while the screen stays open, so the sync
 * test sees every change land on the same page.
 */
package com.caldador.hillsongworshipvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldador.hillsongworshipvideos.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PagesTest extends AppTestBase {
    /**
     * The two arrays run in step: index i is both the pager's tab title and the database table
     * that page reads, so they must be reordered together.
     */
    private static final String[] TITLES = {"International", "Local", "Movies", "Live", "Others"};
    private static final String[] TABLES = {"international", "local", "movies", "live", "others"};

    /**
     * Builds one complete child: a title, an image link derived from the key and Type 0; the sync
     * test shows that a child lacking Title or ImageURL is left out.
     */
    private static String container(String key, String title) {
        return "'" + key + "': {'Title': '" + title + "', 'ImageURL': 'https://img.example/" + key + ".png', 'Type': 0}";
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.my_recycler_view);
    }

    private static int count(View page) {
        return list(page).getAdapter().getItemCount();
    }

    @Test
    public void eachPageListsItsOwnTable() throws Exception {
        StringBuilder tree = new StringBuilder();
        for (String table : TABLES) {
            // Writes one entry per table, each holding a single container c titled after its
            // table, such as "local songs"; the length check keeps a comma off the first entry.
            tree.append(tree.length() == 0 ? "" : ",").append("'" + table + "': {" + container("c", table + " songs") + "}");
        }
        database("{" + tree + "}");
        MainActivity main = mainScreen();
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int i = 0; i < TABLES.length; i++) {
            assertEquals(TITLES[i], pager.getAdapter().getPageTitle(i));
            View page = page(main, i);
            waitUntil(() -> count(page) == 1);
            assertEquals(TABLES[i] + " songs", text(row(list(page), 0), R.id.title));
        }
        // With the default network no alert dialog appears at any point while the pages load.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void syncDropsInvalidChildrenAndFollowsChanges() throws Exception {
        // Three children the page must skip: b has no ImageURL, c has no Title and x is a plain
        // string instead of a map.
        String invalid = "'b': {'Title': 'No image', 'Type': 0}, 'c': {'ImageURL': 'https://img.example/c.png', 'Type': 0}, 'x': 'text'";
        database("{'international': {" + invalid + "}}");
        View page = page(mainScreen(), 0);
        assertEquals(0, count(page));
        // With only skipped children the list stays empty, the progress view keeps showing and the
        // banner stays hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.prgLoading).getVisibility());
        assertEquals(View.GONE, MainActivity.mAdViewBanner.getVisibility());

        database("{'international': {" + invalid + ", " + container("a", "Alpha") + ", " + container("d", "Delta") + ", "
                + container("f", "Foxtrot") + ", " + container("g", "Golf") + "}}");
        // Four complete containers written to the same table reach the open page without reopening
        // it; loading then hides the progress view and shows the banner.
        waitUntil(() -> count(page) == 4);
        assertEquals(View.GONE, page.findViewById(R.id.prgLoading).getVisibility());
        assertEquals(View.VISIBLE, MainActivity.mAdViewBanner.getVisibility());

        // a renamed, d and f removed, e added: a keeps its place, e comes last
        database("{'international': {" + invalid + ", " + container("a", "Alpha 2") + ", "
                + container("g", "Golf") + ", " + container("e", "Echo") + "}}");
        // Waiting on the last title as well as the count pins the order of the new list: a, g, e.
        waitUntil(() -> count(page) == 3 && text(row(list(page), 2), R.id.title).equals("Echo"));
        assertEquals("Alpha 2", text(row(list(page), 0), R.id.title));
        assertEquals("Golf", text(row(list(page), 1), R.id.title));

        // x (no container) removed, b gets its image and comes last, g loses its image and goes
        database("{'international': {" + container("b", "No image") + ", " + container("a", "Alpha 2") + ", "
                + "'g': {'Title': 'Golf', 'Type': 0}, " + container("e", "Echo") + "}}");
        // The count was already 3 before this write, so only the last row's title shows the new
        // tree has arrived; the list is now a, e, b.
        waitUntil(() -> count(page) == 3 && text(row(list(page), 2), R.id.title).equals("No image"));
        assertEquals("Echo", text(row(list(page), 1), R.id.title));
    }

    @Test
    public void aPageLetsGoOfItsDatabaseListenerWhenItsViewGoes() throws Exception {
        database("{'international': {" + container("a", "Alpha") + "}}");
        MainActivity main = mainScreen();
        waitUntil(() -> count(page(main, 0)) == 1);
        // Moving to the fourth page leaves page 0 outside the pages the pager keeps, so its view
        // goes and the return builds a new one.
        page(main, 3);
        View again = page(main, 0);
        // Exactly one live listener thread for the table after the return shows the old view's
        // listener stopped when the new one started.
        waitUntil(() -> count(again) == 1 && listeners("international") == 1);
    }

    /** The database stand-in polls the file on one thread per listener, named after the path. */
    private static long listeners(String path) {
        // Scans every thread in the JVM and keeps only live ones named with the fixed prefix plus
        // the path, so a listener that has stopped drops out of the count.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("firebase-stub " + path)).count();
    }

    @Test
    public void noConnectionWarnsAndStillLoads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network before the screen opens makes its connectivity check find no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        database("{'international': {" + container("a", "Alpha") + "}}");
        View page = page(mainScreen(), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_connection_found), shadowOf(dialog).getMessage().toString());
        // The warning does not hold back loading: the list still reaches its one row.
        waitUntil(() -> count(page) == 1);
    }
}
