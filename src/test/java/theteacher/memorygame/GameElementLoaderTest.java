/*
 * Checks GameElementLoader against files laid in a temporary folder. The content Config gives, per
 * language, the set names and the element folder of each set. Each set's element file maps keys to
 * image files, and the loader turns those keys into paths. Loading picks the line for the chosen
 * language and selects the first set; setSelectedUser and reloadSelectedUserElement then change
 * which set and which element file are used. The last test serves the files from a LocalServer
 * instead, so the loader downloads what is missing into the folder.
 */
package theteacher.memorygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import app.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The content config, the element files, the language choice and the download of what is missing. */
@RunWith(RobolectricTestRunner.class)
public class GameElementLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * For es the set names are Animales and Frutas, and the sets use the element folders an and fr
     * in that order, as the assertions below expect.
     */
    private static final String CONFIG = "v3;\nen[Animals,Fruits]{an,fr};\nes[Animales,Frutas]{an,fr}\n";

    /**
     * Creates any missing parent folders, then writes the text as UTF-8 and returns the file; "x"
     * is enough content where only a file's existence matters.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Points the loader at the temporary folder with the config name Config. Names under .invalid
     * never resolve, so any download fails unless a test replaces serverUrl.
     */
    private GameElementLoader loader(String language) {
        GameElementLoader loader = new GameElementLoader(language);
        loader.localDir = folder.getRoot().getPath();
        loader.configFileName = "Config";
        loader.serverUrl = "http://no-such-host.invalid";
        return loader;
    }

    @Test
    public void configAndElementFilesGiveNamesSetsAndImages() throws Exception {
        write("Config", CONFIG);
        // The first set's element entries; the assertions expect cat under the set's own Img
        // folder, dog under Generic/Img, and no image for sun even though Generic/Img/sun.png
        // exists.
        write("an/Config_an", "[1:refcat_an.png:cat.mp3]\n[2#b:refdog.png:dog.mp3][3:gnsun.png:s.mp3][4:ndplain:p.mp3][5:own.png:o.mp3]");
        for (String f : new String[]{"an/Img/cat_an.png", "Generic/Img/dog.png", "Generic/Img/sun.png", "an/Img/own.png",
                "an/Audio/cat.mp3", "an/Audio/dog.mp3", "an/Audio/s.mp3", "an/Audio/p.mp3", "an/Audio/o.mp3"}) {
            write(f, "x");
        }
        // The fr set lists only cat, so after switching to it dog has no image.
        write("fr/Config_fr", "[1:refcat_fr.png:cat.mp3]");
        write("fr/Img/cat_fr.png", "x");
        write("fr/Audio/cat.mp3", "x");

        // With es, the names come from the es line and the first set, Animales, is selected, so
        // its element file an/Config_an supplies the images.
        GameElementLoader loader = loader("es");
        assertTrue(loader.loadGameElements());
        assertEquals(2, loader.getUserCount());
        assertEquals("Animales", loader.getSelectedUserName());
        assertEquals("Frutas", loader.getUserName(1));
        // Only indexes 0 and 1 exist; index 2 gives null.
        assertNull(loader.getUserName(2));
        String root = folder.getRoot().getPath();
        assertEquals(root + "/an/Img/cat_an.png", loader.getImage("cat"));
        assertEquals(root + "/Generic/Img/dog.png", loader.getImage("dog"));
        assertNull(loader.getImage("sun"));

        assertTrue(loader.setSelectedUser(1));
        // Selecting index 2 fails and keeps set 1 selected, whose element folder is fr.
        assertFalse(loader.setSelectedUser(2));
        assertEquals("fr", loader.getSelectedNomenclature());
        // Reading set 1's element file replaces the lookups, so cat now resolves under fr and dog,
        // listed only in the an file, is gone.
        assertTrue(loader.reloadSelectedUserElement(1));
        assertEquals(root + "/fr/Img/cat_fr.png", loader.getImage("cat"));
        assertNull(loader.getImage("dog"));
    }

    @Test
    public void anUnknownLanguageFallsBackToEnglish() throws Exception {
        write("Config", CONFIG);
        GameElementLoader loader = loader("de");
        loader.loadGameElements();
        assertEquals("Animals", loader.getSelectedUserName());
    }

    @Test
    public void missingConfigOnAnUnreachableServerLoadsNothing() {
        GameElementLoader loader = loader("en");
        assertFalse(loader.loadGameElements());
        assertEquals(0, loader.getUserCount());
        assertNull(loader.getSelectedUserName());
    }

    @Test
    public void missingFilesAreDownloadedFromTheContentServer() throws Exception {
        // Each path below /MemoryGame is served; the delays hold back the first set's image by 300
        // ms and the fr element file by 1500 ms, so both downloads are still pending when the
        // loader first needs them.
        try (LocalServer server = new LocalServer()) {
            server.serve("/MemoryGame/Config", CONFIG)
                    .serve("/MemoryGame/an/Config_an", "[1:refcat_an.png:cat.mp3]")
                    .serve("/MemoryGame/an/Img/cat_an.png", "png")
                    .serve("/MemoryGame/an/Audio/cat.mp3", "mp3")
                    .serve("/MemoryGame/fr/Config_fr", "[1:refcat_fr.png:cat.mp3]")
                    .delay("/MemoryGame/an/Img/cat_an.png", 300)
                    .delay("/MemoryGame/fr/Config_fr", 1500);
            GameElementLoader loader = loader("en");
            loader.serverUrl = server.url();
            loader.remoteDir = "/MemoryGame";
            assertTrue(loader.loadGameElements());
            // A reload while the first set's files are still coming waits for its own element file.
            assertTrue(loader.reloadSelectedUserElement(1));
            // The fr image is never served, so the expected value is the path the fr element file
            // names, not a downloaded file.
            assertEquals(folder.getRoot() + "/fr/Img/cat_fr.png", loader.getImage("cat"));
            File image = new File(folder.getRoot(), "an/Img/cat_an.png");
            // The first set's downloads go on after the reload, so this polls for up to 10 s until
            // both files are non-empty; File.length() gives 0 for a file that does not exist yet.
            long end = System.currentTimeMillis() + 10000;
            while (!(image.length() > 0 && new File(folder.getRoot(), "an/Audio/cat.mp3").length() > 0)
                    && System.currentTimeMillis() < end) {
                SystemClock.sleep(50);
            }
            assertEquals("png", new String(Files.readAllBytes(image.toPath()), StandardCharsets.UTF_8));
            // The reload changed which element file is read but not the selected set, which is
            // still the first English set.
            assertEquals("Animals", loader.getSelectedUserName());
        }
    }
}
