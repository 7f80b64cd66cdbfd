/*
 * Builds the home screen from five tabbed fragments in a ViewPager and an options menu leading to
 * favourites and to the more-apps list. Each fragment is made by getInstance with a lower-case key
 * string that is separate from its tab label. The banner view is published through a static field
 * so the fragments can reach it, and it starts hidden here. The shared request singleton is
 * created before the pager is set up.
 */
package com.caldador.hillsongworshipvideos.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.caldador.hillsongworshipvideos.Adapters.ViewPagerAdapter;
import com.caldador.hillsongworshipvideos.Fragments.InternationalFragment;
import com.caldador.hillsongworshipvideos.Fragments.LiveFragment;
import com.caldador.hillsongworshipvideos.Fragments.LocalFragment;
import com.caldador.hillsongworshipvideos.Fragments.MoviesPage;
import com.caldador.hillsongworshipvideos.Fragments.OthersFragment;
import com.caldador.hillsongworshipvideos.MySingleton;
import com.caldador.hillsongworshipvideos.R;

/**
 * Main screen: one page per table, and the banner under them. The banner is a plain view standing
 * in for a banner ad; the pages show it once they have content.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * This is static so fragments can reach it without holding this activity. Each onCreate
     * overwrites it, so it points at the view of the most recently created MainActivity.
     */
    public static View mAdViewBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Made here, before any page runs, so RequestServices can use MySingleton.getInstance().
        MySingleton.getInstance(this);

        mAdViewBanner = findViewById(R.id.adView);
        mAdViewBanner.setVisibility(View.GONE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tabs appear in the order they are added, so International is the first page and Others
        // the last.
        viewPagerAdapter.addFragment(InternationalFragment.getInstance("international"), "International");
        viewPagerAdapter.addFragment(LocalFragment.getInstance("local"), "Local");
        viewPagerAdapter.addFragment(MoviesPage.getInstance("movies"), "Movies");
        viewPagerAdapter.addFragment(LiveFragment.getInstance("live"), "Live");
        viewPagerAdapter.addFragment(OthersFragment.getInstance("others"), "Others");
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only these two item ids are handled here; any other id is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.action_favorites:
                startActivity(new Intent(this, FavoritesActivity.class));
                return true;
            case R.id.action_more_apps:
                startActivity(new Intent(this, MoreAppsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
