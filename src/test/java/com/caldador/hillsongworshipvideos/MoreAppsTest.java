/*
 * Checks the more-apps screen opened from the main menu. It lists the database's more_apps
 * entries, hides the loading indicator once they arrive, and installs through a view intent on the
 * row's appID. The screen keeps listening, so rewriting the database tree updates the list while
 * the screen is open.
 */
package com.caldador.hillsongworshipvideos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caldador.hillsongworshipvideos.Activities.MainActivity;

import org.junit.Test;

public class MoreAppsTest extends AppTestBase {

    /**
     * Builds one app entry. The appID field holds the link that the install button opens.
     */
    private static String app(String key, String title) {
        return "'" + key + "': {'title': '" + title + "', 'description': 'About " + title + "', 'imgURL': 'https://img.example/"
                + key + ".png', 'appID': 'https://play.example/" + key + "'}";
    }

    /** The more-apps screen as the main screen's menu opens it, once it lists count apps. */
    private Activity moreApps(int count) throws Exception {
        MainActivity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_more_apps);
        Activity more = follow(main);
        // The entries arrive asynchronously, so the test polls until the list shows count apps.
        waitUntil(() -> list(more).getAdapter().getItemCount() == count);
        return more;
    }

    private static RecyclerView list(Activity more) {
        return more.findViewById(R.id.more_apps_recycler_view);
    }

    @Test
    public void menuOpensMoreAppsWhoseInstallOpensTheAppLink() throws Exception {
        database("{'more_apps': {" + app("a1", "Bible App") + ", " + app("a2", "Lyrics App") + "}}");
        Activity more = moreApps(2);
        assertEquals(View.GONE, more.findViewById(R.id.prgLoading).getVisibility());
        View row = row(list(more), 1);
        assertEquals("Lyrics App", text(row, R.id.more_apps_tv_title));
        assertEquals("About Lyrics App", text(row, R.id.more_apps_tv_description));
        row.findViewById(R.id.more_apps_btn_install_app).performClick();
        // Takes the intent the install button started: a view intent on row 1's appID.
        Intent install = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("https://play.example/a2", install.getDataString());
    }

    @Test
    public void moreAppsFollowTheTable() throws Exception {
        database("{'more_apps': {" + app("a1", "Bible App") + ", " + app("a2", "Lyrics App") + ", " + app("a3", "Hymns App") + "}}");
        Activity more = moreApps(3);
        // a1 changed, a2 removed, a4 added: a1 keeps its place, a4 comes last
        database("{'more_apps': {" + app("a1", "Bible App 2") + ", " + app("a3", "Hymns App") + ", " + app("a4", "Chords App") + "}}");
        // The count is 3 both before and after the change, so the wait also checks the new last
        // title to be sure the update has landed.
        waitUntil(() -> list(more).getAdapter().getItemCount() == 3
                && text(row(list(more), 2), R.id.more_apps_tv_title).equals("Chords App"));
        // The changed a1 keeps position 0, and a3 moves up into the place a2 held.
        assertEquals("Bible App 2", text(row(list(more), 0), R.id.more_apps_tv_title));
        assertEquals("Hymns App", text(row(list(more), 1), R.id.more_apps_tv_title));
    }
}
