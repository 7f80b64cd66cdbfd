/*
 * Checks the house-ad block on the main screen's first page, and how MyAdsManager parses the ads
 * JSON. Each test writes an ads file through ads(), opens the main screen and polls with
 * waitUntil, since the answers arrive asynchronously. Later steps swap the file and rebuild the
 * first page so the block loads again. The open_type decides the button text and whether a tap
 * fires an install link or opens the in-app web view.
 */
package com.caldador.hillsongworshipvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.caldador.hillsongworshipvideos.Activities.MainActivity;
import com.caldador.hillsongworshipvideos.Activities.MyWebView;
import com.caldador.hillsongworshipvideos.Managers.MyAdsManager;
import com.caldador.hillsongworshipvideos.Models.MyAds;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import webapi.WebApi;

public class AdsTest extends AppTestBase {

    /**
     * Builds an ads JSON holding one unit, house_ad_unit_1. The id goes in unquoted, so it is a
     * JSON number once ads() turns the single quotes into double quotes.
     */
    private static String ad(String id, String title, String type) {
        return "{'ads': {'house_ad_unit_1': {'id': " + id + ", 'title': '" + title + "', 'description': 'About " + title
                + "', 'link_url': 'https://ads.example/" + id + "', 'open_type': '" + type + "'}}}";
    }

    @Test
    public void installAdShowsAndItsClickIsLoggedAndInstalls() throws Exception {
        ads(ad("7", "Bible App", "0"));
        MainActivity main = mainScreen();
        View block = page(main, 0).findViewById(R.id.layout_my_ads);
        waitUntil(() -> block.getVisibility() == View.VISIBLE);
        assertEquals("Bible App", text(block, R.id.tv_ads_title));
        assertEquals("About Bible App", text(block, R.id.tv_ads_description));
        assertEquals(main.getString(R.string.install_now), text(block, R.id.btn_ads_install));

        // Records how many clicks were logged before the tap, so the wait below looks for a new
        // entry and not an earlier one.
        int clicks = WebApi.clicks().size();
        block.performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("https://ads.example/7", install.getDataString());
        waitUntil(() -> WebApi.clicks().size() > clicks);
        List<String> logged = WebApi.clicks();
        // The logged click carries the unit key and the ad id as form-style parameters.
        assertEquals("ad_unit_id=house_ad_unit_1&ad_id=7", logged.get(logged.size() - 1));
    }

    @Test
    public void adBlockFollowsTypeAndHidesWithoutTitleOrAnswer() throws Exception {
        ads(ad("8", "Church Site", "1"));
        MainActivity main = mainScreen();
        View block = page(main, 0).findViewById(R.id.layout_my_ads);
        waitUntil(() -> block.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.open_now), text(block, R.id.btn_ads_install));
        block.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://ads.example/8", web.getStringExtra("url"));
        assertEquals("Church Site", web.getStringExtra("title"));

        // An open_type of 2 still shows the block, but with an empty button text.
        ads(ad("9", "Notice", "2"));
        View shown = reopenFirstPage(main);
        waitUntil(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals("", text(shown, R.id.btn_ads_install));

        // An empty title hides the block: its height drops to 0 and it becomes GONE.
        ads(ad("10", "", "0"));
        View untitled = reopenFirstPage(main);
        waitUntil(() -> untitled.getLayoutParams().height == 0);
        assertEquals(View.GONE, untitled.getVisibility());

        // Points the ads property at a file that does not exist, so the request fails. The block
        // must then hide just as it does for an empty title.
        System.setProperty("webapi.ads", "/nonexistent/ads.json");
        View failed = reopenFirstPage(main);
        waitUntil(() -> failed.getLayoutParams().height == 0);
        assertEquals(View.GONE, failed.getVisibility());
    }

    /** Swipes away from the first page far enough that its view goes, and back: the page makes it anew. */
    private static View reopenFirstPage(MainActivity main) {
        // Page 2 is two steps away, beyond ViewPager's default offscreen limit of one page, so
        // page 0's view is destroyed and made again when the pager swipes back.
        page(main, 2);
        return page(main, 0).findViewById(R.id.layout_my_ads);
    }

    @Test
    public void adsManagerReadsGalleryOnlyWithItsIdAndFailsWithoutResultOrId() throws Exception {
        // Three units are defined: one with a gallery_id, one with a gallery object but no
        // gallery_id, and one with no id. A fourth name, absent, is asked for below but is not in
        // the file.
        ads("{'ads': {'gallery': {'id': 1, 'title': 'G', 'open_type': '0', 'gallery_id': '3',"
                + " 'gallery': {'id': 3, 'img_url': '/img/g.png', 'thumbnail_url': '/img/g_t.png'}},"
                + " 'no_gallery_id': {'id': 2, 'title': 'N', 'open_type': '1',"
                + " 'gallery': {'id': 4, 'img_url': '/img/n.png', 'thumbnail_url': '/img/n_t.png'}},"
                + " 'no_id': {'title': 'X', 'open_type': '0'}}}");
        Context app = RuntimeEnvironment.getApplication();
        // No activity is started here, so MySingleton's queue is set up with the application
        // context before MyAdsManager sends its requests.
        MySingleton.getInstance(app);
        // Collects each unit's answer under the unit's name: a MyAds on success, or the failure
        // message.
        Map<String, Object> answers = new ConcurrentHashMap<>();
        for (String unit : new String[] {"gallery", "no_gallery_id", "no_id", "absent"}) {
            new MyAdsManager(app).getAds(new MyAds.MyAdsListener() {
                @Override
                public void onAdLoaded(MyAds ads) {
                    answers.put(unit, ads);
                }

                @Override
                public void onFailed(String message) {
                    answers.put(unit, message);
                }
            }, unit);
        }
        // Four entries means every request has finished, whether it succeeded or failed.
        waitUntil(() -> answers.size() == 4);
        MyAds withGallery = (MyAds) answers.get("gallery");
        assertEquals("1", withGallery.getId());
        // The thumbnail's relative path comes back prefixed with the ad network's base url.
        assertEquals("https://api.adnetwork.example/img/g_t.png", withGallery.getGallery().getThumbnail_url());
        MyAds withoutGalleryId = (MyAds) answers.get("no_gallery_id");
        assertEquals("1", withoutGalleryId.getType());
        // Without gallery_id the gallery is left null, even though a gallery object is in the
        // JSON.
        assertNull(withoutGalleryId.getGallery());
        // A unit with no id fails. Only the type of the answer is checked here, not its text.
        assertTrue(answers.get("no_id") instanceof String);
        // A unit missing from the file fails with this fixed message.
        assertEquals("No Data From Server", answers.get("absent"));
    }
}
