/*
 * Runs the app once the way a user would launch it. It starts the launcher activity, follows it to
 * the main screen and walks every pager page, printing the page title, any visible ad title and
 * each list row's title. It then draws the window into a PNG. It uses whatever data WebApi.install
 * points to and writes no data files of its own. It waits for fixed times rather than for
 * conditions, so it prints whatever has loaded by then.
 */
package com.caldador.hillsongworshipvideos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import webapi.WebApi;

/**
 * The README's start command: launches the app from its launcher with the sample data in stubs/data,
 * prints what the main screen lists and saves a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        WebApi.install();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launch);
        // The splash activity only asks for the next screen, so the intent it started is launched
        // to get the main activity.
        Activity main = launch(shadowOf(splash).getNextStartedActivity());
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            // Three seconds of looper idling lets the page's database and network answers arrive
            // before the page is read.
            settle(3000);
            View view = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            if (view.findViewById(R.id.layout_my_ads).getVisibility() == View.VISIBLE) {
                System.out.println("   ad: " + ((TextView) view.findViewById(R.id.tv_ads_title)).getText());
            }
            RecyclerView list = view.findViewById(R.id.my_recycler_view);
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Rows are created and bound straight from the adapter, so every item is printed,
                // not only the rows laid out on screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                TextView title = holder.itemView.findViewById(R.id.title);
                // Row layouts differ by view type: video rows use title, ad rows use tv_ads_title
                // and website rows use tv_website_title. The first id found is the one printed.
                if (title == null) title = holder.itemView.findViewById(R.id.tv_ads_title);
                if (title == null) title = holder.itemView.findViewById(R.id.tv_website_title);
                System.out.println("   " + title.getText());
            }
        }
        pager.setCurrentItem(0, false);
        settle(1000);
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout. The NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory is missing under the working directory.
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Resolves the intent's component class by name, so any activity the app asks for can be
        // built and set up.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void settle(long millis) throws InterruptedException {
        // Idles the main looper every 20 ms until the time runs out, with no early exit.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
