/*
 * Checks how AppManager keeps its settings across starts, each start being a new AppManager built
 * on the same AppSettings. It follows the rating counter over 22 starts, falls back to the .config
 * file when the database cannot open, and sets the update state from the age of a stored newer
 * version. It also syncs version, ad and error settings from a LocalServer on port 80. checkStatus
 * is called after construction in every test. waitFor runs the main looper while polling, because
 * the update state and the sync finish after checkStatus returns.
 */
package app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import app.ads.AdManager;
import app.log.ErrorLogger;
import app.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** AppManager's stored settings: the rating counter over starts, the update state and the server sync. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /**
     * Builds fresh settings: version 1.1 installed on a fixed date, reference version 2 and the
     * config folder inside the test's temporary folder.
     */
    private AppSettings settings(String name) {
        AppSettings settings = new AppSettings();
        settings.appName = name;
        settings.appVersion = "1.1";
        settings.installDate = "17/05/2018";
        settings.refVersion = 2;
        settings.dbVersion = 1;
        // Six keys with their defaults, in the order the config file writes their values.
        // ValorarApp is the rating counter the first test follows.
        settings.configKeys = new String[]{"TemaApp", "OpTuto", "ValorarApp", "Idioma", "VolSonido", "VolMusica"};
        settings.configValues = new String[]{"0", "1", "1", "0", "75", "10"};
        settings.configDir = folder.getRoot().getPath();
        settings.cryptKey = "ICXML";
        return settings;
    }

    /**
     * Polls for up to 15 s, running the main looper's pending tasks each round so that work posted
     * back to it can finish.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
    }

    private static String storedLatestVersion(AppManager manager) {
        // Column 4 of the first config row holds the latest version as version;date, for example
        // 2;17/05/2018 before any sync.
        Cursor c = manager.db.queryRows("BDGestorApps_ConfigApp");
        c.moveToPosition(0);
        return c.getString(4);
    }

    @Test
    public void theRatingDialogComesOnTheSixthThirteenthAndTwentyFirstStart() {
        AppSettings settings = settings("RatingTest");
        AppManager manager = null;
        for (int start = 1; start <= 22; start++) {
            // Each new AppManager on the same settings counts as one more start.
            manager = new AppManager(activity, settings);
            assertEquals(1, manager.checkStatus());
            assertTrue(manager.dbReady);
            assertEquals("start " + start, start == 6 || start == 13 || start == 21, manager.shouldShowRatingDialog());
        }
        // After 22 starts the counter stands at -2.
        assertEquals("-2", manager.configStore.getValue("ValorarApp"));
        // After a hundred postponements the counter starts again.
        manager.configStore.putValue("ValorarApp", "-100");
        manager.saveConfig();
        manager = new AppManager(activity, settings);
        manager.checkStatus();
        assertEquals("1", manager.configStore.getValue("ValorarApp"));
    }

    @Test
    public void withoutADatabaseTheSettingsLiveInTheConfigFile() throws Exception {
        // A name the database cannot be opened under leaves only the file, on a mounted SD card.
        ShadowEnvironment.setExternalStorageState("mounted");
        // The slashes in the name keep the database from opening.
        AppSettings settings = settings("no/such/dir/FileTest");
        AppManager manager = new AppManager(activity, settings);
        assertFalse(manager.dbReady);
        assertTrue(manager.fileReady);
        File file = new File(folder.getRoot(), ".config");
        String written = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The file holds the values in braces, each followed by ';', and then a line with the ad
        // config in braces.
        assertTrue(written, written.startsWith("{0;1;1;0;75;10;}\n{["));
        assertEquals(1, manager.checkStatus());
        assertEquals("75", manager.configStore.getValue("VolSonido"));

        // Values are read back by position: the fifth, VolSonido, becomes 40, and the ad bracket
        // sets mode 3.
        Files.write(file.toPath(), "{0;1;1;0;40;10;}\n{[3:30:300]}".getBytes("UTF-8"));
        manager = new AppManager(activity, settings);
        manager.checkStatus();
        assertEquals("40", manager.configStore.getValue("VolSonido"));
        assertEquals(3, AdManager.getAdMode());
    }

    @Test
    public void aStoredNewerVersionSetsTheUpdateStateByItsAge() {
        AppSettings settings = settings("UpdateTest");
        AppManager first = new AppManager(activity, settings);
        first.checkStatus();
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // The age counts across the turn of the year: last month is a plain update in January too.
        String[] dates = {"1/" + month + "/" + year, "1/" + (lastMonth.get(Calendar.MONTH) + 1) + "/" + lastMonth.get(Calendar.YEAR),
                "1/1/" + (year - 1)};
        for (int i = 0; i < dates.length; i++) {
            ContentValues values = new ContentValues();
            values.put("UltVersApp", "3;" + dates[i]);
            // Writes the shared database row, which each new manager then reads.
            first.updateConfigRow(values, first.refVersion);
            final AppManager manager = new AppManager(activity, settings);
            manager.checkStatus();
            final int expected = i + 1;
            // The update state is set after checkStatus returns, so the looper runs until the
            // state leaves 0.
            waitFor(() -> manager.updateState != 0);
            assertEquals(dates[i], expected, manager.updateState);
        }
    }

    @Test
    public void theServerSyncStoresANewerVersionAndItsAdAndErrorSettings() throws Exception {
        AppSettings settings = settings("SyncTest");
        settings.primaryUrl = "http://memory.one/Version/";
        settings.backupUrl = "http://memory.one/Backup/";
        // Port 80 is used because the version urls carry no port.
        try (LocalServer server = new LocalServer(80)) {
            // An answer starting with "-" is an error code: the backup is asked, nothing is stored.
            server.serve("/Version/SyncTest.php", "-1").serve("/Backup/SyncTest.php", "-1");
            final AppManager refused = new AppManager(activity, settings);
            refused.checkStatus();
            // Both the primary and the backup url must be asked.
            waitFor(() -> server.requests.size() >= 2);
            assertTrue(server.requests.toString(), server.requests.contains("/Backup/SyncTest.php"));
            // Gives any store time to happen after the refused answers; the stored version must
            // stay the install one.
            SystemClock.sleep(300);
            assertFalse(refused.configStore.syncConnection);
            assertEquals("2;17/05/2018", storedLatestVersion(refused));

            // A valid answer carries version 3 with its date, the ad config and the error-report
            // switch.
            server.serve("/Version/SyncTest.php", "<ICXML><UltVersApp>3</UltVersApp><FechaUltVersApp>01/12/2026"
                    + "</FechaUltVersApp><ConfigPubli>4;50;200</ConfigPubli><ConfigInfoError>true</ConfigInfoError></ICXML>");
            final boolean[] refreshed = {false};
            // refresh is overridden only to record that it ran, which is the sign the test waits
            // for.
            final AppManager manager = new AppManager(activity, settings) {
                @Override
                public void refresh() {
                    refreshed[0] = true;
                }
            };
            manager.checkStatus();
            waitFor(() -> refreshed[0]);
            assertTrue(refreshed[0]);
            assertTrue(manager.configStore.syncConnection);
            assertEquals("3;01/12/2026", storedLatestVersion(manager));
            // The ';'-separated ConfigPubli value 4;50;200 is stored as the bracketed ad config.
            assertTrue(AdManager.toConfigString().startsWith("[4:50:200];"));
        } finally {
            // Error sending is static, and the sync answer carried ConfigInfoError, so it is
            // switched off for the tests that follow.
            ErrorLogger.setSendEnabled(false);
        }
    }
}
