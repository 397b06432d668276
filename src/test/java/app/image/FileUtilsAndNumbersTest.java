/*
 * Checks FileUtils' text and byte writes, meaning create, replace, append and the creation of
 * parent folders, together with its text reads. It also checks NumberClassifier's codes for signed
 * and unsigned whole and decimal numbers, and its -1 for anything else. Each test works inside a
 * TemporaryFolder, so no file outlives it.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** FileUtils' reads and writes, and NumberClassifier, which every stored setting passes. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsAndNumbersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textIsWrittenReplacedOrAppendedAndBytesCreateTheirFolders() throws Exception {
        File file = new File(folder.getRoot(), "config");
        // The first call creates the file, the second replaces its text and the third appends to
        // it.
        assertTrue(FileUtils.writeText("{1;2;}", file, FileUtils.ENCODING_UTF8, FileUtils.enabled));
        assertTrue(FileUtils.writeText("{ñ;}", file, FileUtils.ENCODING_UTF8, false));
        assertTrue(FileUtils.writeText("\n{x}", file, FileUtils.ENCODING_UTF8, true));
        // The file holds 9 bytes, since ñ takes two in UTF-8, and that byte count is the length
        // asked for.
        assertEquals("{ñ;}\n{x}", FileUtils.readText(file, (int) file.length(), FileUtils.ENCODING_UTF8));
        // A short read leaves the rest of its buffer as zero characters.
        assertEquals("{ñ;}\n{x}\0\0", FileUtils.readText(file.getPath(), (int) file.length() + 2, FileUtils.ENCODING_UTF8));

        String deep = folder.getRoot() + "/a/b/c.bin";
        // The missing a and b folders are created for the bytes, whereas writeText below returns
        // false for a folder that does not exist.
        assertTrue(FileUtils.writeBytes(new byte[]{1, 2, 3}, deep, false));
        assertEquals(3, new File(deep).length());
        assertFalse(FileUtils.writeText("x", new File(folder.getRoot(), "no/such/dir/f"), FileUtils.ENCODING_UTF8, false));
    }

    @Test
    public void numbersAreClassifiedBySignAndPoint() {
        // The codes are 1 for an unsigned whole number, 2 for a negative whole number, 3 for an
        // unsigned number with a point and 4 for a negative number with a point.
        assertEquals(1, NumberClassifier.classifyNumber("75"));
        assertEquals(2, NumberClassifier.classifyNumber("-1"));
        assertEquals(3, NumberClassifier.classifyNumber("0.5"));
        assertEquals(4, NumberClassifier.classifyNumber("-2.5"));
        // A lone sign, empty or null text, a second point or any letter gives -1.
        assertEquals(-1, NumberClassifier.classifyNumber("-"));
        assertEquals(-1, NumberClassifier.classifyNumber(""));
        assertEquals(-1, NumberClassifier.classifyNumber(null));
        assertEquals(-1, NumberClassifier.classifyNumber("1.2.3"));
        assertEquals(-1, NumberClassifier.classifyNumber("7a"));
    }
}
