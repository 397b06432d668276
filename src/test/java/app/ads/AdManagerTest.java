/*
 * Checks AdManager's static ad state: how the config string and the analytics counters round-trip,
 * when shouldShowInterstitial answers yes in each ad mode, and how promo images are fetched and
 * cached for when no ad fills. The counters and the config are static fields, so a @Before step
 * restores a known config before each test. The first two tests drive the counters directly. The
 * promo test runs a LocalServer on port 80, waits for the background fetch to fill the cache
 * folder, and then checks that a second manager refuses an error answer without touching that
 * cache.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

import app.net.LocalServer;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The ad counters' round trip, the interstitial rules of each mode and the own-promo fallback. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test starts from this config. The test's own comments read its first bracket as mode 2,
     * a time limit of 30 and a weight limit of 60.
     */
    private static final String CONFIG = "[2:30:60];[60:40:a:b:c:d:3:4];[1,10,20,0,7,8,0]";

    @Before
    public void resetCounters() {
        // The counters are static and shared across tests, so reparsing here also resets the
        // analytics string to 0,0,0,0.
        AdManager.parseConfig(CONFIG);
    }

    private static AdManager manager() {
        // The manager is built with no activity and empty promo settings, since the mode tests
        // need only an initialised interstitial.
        AdManager manager = new AdManager(null, "", "", "");
        manager.initInterstitial("unit");
        return manager;
    }

    @Test
    public void configStringRoundTripsAndAnalyticsCountsOnlyWhatCameAfter() {
        assertEquals(CONFIG, AdManager.toConfigString());
        assertEquals("0,0,0,0", AdManager.buildAnalyticsData());
        // The analytics string counts only what was added after parseConfig: two banner
        // impressions and one interstitial click give 2,0,0,1.
        AdManager.pendingBannerImpressions += 2;
        AdManager.interstitialClicks++;
        assertEquals("2,0,0,1", AdManager.buildAnalyticsData());
        // The first field, x, is not a number, so mode 2 from CONFIG stays, while 0 and 2000 are
        // stored as they are.
        AdManager.parseConfig("[x:0:2000]");
        assertEquals(2, AdManager.getAdMode());
        assertTrue(AdManager.toConfigString().startsWith("[2:0:2000];"));
        // The setters, unlike the stored config, keep their ranges.
        AdManager.setTimeLimit(500);
        // setTimeLimit(500) left the stored 0 in place, while 1000 replaces the weight limit of
        // 2000.
        AdManager.setWeightLimit(1000);
        assertTrue(AdManager.toConfigString().startsWith("[2:0:1000];"));
    }

    @Test
    public void interstitialsFollowTheRulesOfEachMode() {
        AdManager manager = manager();
        AdManager.setAdMode(1);
        // Each pair is a pending banner count and the expected answer: only 75, 93, 116 and 150
        // show an interstitial, and each neighbour does not.
        long[][] modeOne = {{74, 0}, {75, 1}, {76, 0}, {93, 1}, {94, 0}, {116, 1}, {117, 0}, {150, 1}};
        for (long[] c : modeOne) {
            AdManager.pendingBannerImpressions = c[0];
            assertEquals("pending " + c[0], c[1] == 1, manager.shouldShowInterstitial());
        }
        AdManager.setAdMode(2);
        // With two pending interstitials, 29 banners is one short and 30 is enough.
        AdManager.pendingBannerImpressions = 29;
        AdManager.pendingInterstitialImpressions = 2;
        assertFalse(manager.shouldShowInterstitial());
        AdManager.pendingBannerImpressions = 30;
        assertTrue(manager.shouldShowInterstitial());

        // Modes 3 and 4 weigh each interstitial as timeLimit loads: 10 + 2 * 30 >= 60.
        AdManager.setAdMode(3);
        // The two pending interstitials set above still count here: 10 + 2 * 30 = 70 >= 60.
        AdManager.pendingBannerImpressions = 10;
        assertTrue(manager.shouldShowInterstitial());
        // With one interstitial the weight is 10 + 30 = 40 < 60.
        AdManager.pendingInterstitialImpressions = 1;
        assertFalse(manager.shouldShowInterstitial());

        // Modes 5 and 6 latch the weight until a click is counted.
        AdManager.setAdMode(5);
        AdManager.pendingInterstitialImpressions = 2;
        assertTrue(manager.shouldShowInterstitial());
        // The weight reached with two interstitials still holds after the count drops to zero.
        AdManager.pendingInterstitialImpressions = 0;
        assertTrue(manager.shouldShowInterstitial());
        // A counted banner click is what ends the latch.
        new BannerAdListener(manager).onAdClicked();
        assertFalse(manager.shouldShowInterstitial());

        AdManager.setAdMode(7);
        AdManager.pendingBannerImpressions = 30;
        assertTrue(manager.shouldShowInterstitial());

        // Disabling ads marks both the banner and the interstitial as ready.
        manager.setAdsDisabled(true);
        assertTrue(manager.adReady && manager.interstitialLoaded);
    }

    @Test
    public void theOwnPromoListIsFetchedCachedAndShownWhenNoAdFills() throws Exception {
        // The promo images are the app's own play-button PNG, so they decode as a real bitmap.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/img_bt_play.png"));
        String list = "<L><IAPXML><UrlAutoPubli>http://promo.one/Promos/p1.png</UrlAutoPubli></IAPXML>"
                + "<IAPXML><UrlAutoPubli>http://promo.one/Promos/p2.png</UrlAutoPubli></IAPXML></L>";
        String cache = folder.getRoot().getPath();
        File cached = new File(cache, "GestAP");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Port 80 is used because the promo host url carries no port.
        try (LocalServer server = new LocalServer(80)) {
            server.serve("/Promos/list.php", list)
                    .serve("/Promos/p1.png", png, LocalServer.Mode.LENGTH)
                    .serve("/Promos/p2.png", png, LocalServer.Mode.LENGTH);
            AdManager manager = new AdManager(activity, "http://promo.one", "/Promos/list.php", cache);
            long end = System.currentTimeMillis() + 15000;
            // Polls for up to 15 s until the cached list file exists and the second image on disk
            // has its full length.
            while (!(cached.exists() && new File(cache, "p2.png").length() == png.length)
                    && System.currentTimeMillis() < end) {
                SystemClock.sleep(50);
            }
            // The cache keeps the list's image urls in list order, joined by semicolons.
            assertEquals("http://promo.one/Promos/p1.png;http://promo.one/Promos/p2.png",
                    new String(Files.readAllBytes(cached.toPath())));

            manager.initAdView(new AdView(activity, null), "unit");
            manager.loadBanner();
            // No ad has loaded, so the banner view shows a promo image as its background instead.
            assertFalse(manager.adReady);
            assertTrue(manager.adView.getBackground() instanceof BitmapDrawable);
            assertNotNull(((BitmapDrawable) manager.adView.getBackground()).getBitmap());

            // A list answer starting with "-" is an error code: nothing is read or rewritten.
            server.serve("/Promos/list.php", "-1");
            // The cache file's modification time shows whether the refused fetch rewrites it.
            long before = cached.lastModified();
            AdManager refused = new AdManager(activity, "http://promo.one", "/Promos/list.php", cache);
            end = System.currentTimeMillis() + 5000;
            // The first manager made three requests, for the list and two images, so a fourth is
            // the new list request. The 500 ms that follow let any handling of its answer finish.
            while (server.requests.size() < 4 && System.currentTimeMillis() < end) {
                SystemClock.sleep(50);
            }
            SystemClock.sleep(500);
            assertNull(refused.adList);
            assertEquals(before, cached.lastModified());
        }
    }
}
