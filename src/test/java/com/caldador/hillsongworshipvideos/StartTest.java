/*
 * Checks that the launcher entry is the splash screen and that following it lands on MainActivity
 * with a five-page pager.
 */
package com.caldador.hillsongworshipvideos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.caldador.hillsongworshipvideos.Activities.ActivitySplash;
import com.caldador.hillsongworshipvideos.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensMainScreenWithFivePages() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
        // The splash must hand on to MainActivity, whose pager adapter reports the five pages.
        Activity main = follow(start(ActivitySplash.class, launch));
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(5, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
