/*
 * Checks the three containers through their public fields and methods: StringList by index and
 * search, StringMap as values ordered by key and round-tripped through a config string, and
 * XmlRecordList as records read by tag name out of an XML string.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringList, StringMap and XmlRecordList: the lists the settings, content and servers go through. */
@RunWith(RobolectricTestRunner.class)
public class DataStructuresTest {

    @Test
    public void stringListGrowsFindsAndClears() {
        StringList list = new StringList();
        for (int i = 0; i < 30; i++) {
            list.addElement("e" + i);
        }
        assertEquals(30, list.size);
        assertEquals("e29", list.getElement(29));
        // Past the last element, getElement gives null rather than throwing.
        assertNull(list.getElement(30));
        assertEquals(12, list.indexOfElement("e12"));
        assertEquals(-1, list.indexOfElement("x"));
        // The trailing null is not counted, so the size is 2.
        list.setElements(new String[]{"a", "b", null});
        assertEquals(2, list.size);
        list.clear();
        assertEquals(0, list.size);
    }

    @Test
    public void stringMapKeepsKeyOrderThroughItsConfigString() {
        StringMap map = new StringMap(new String[]{"A", "B", "C"}, new String[]{"1", "2", "3"});
        assertEquals("1;2;3;", map.toConfigString());
        map.putValue("B", "20");
        // A new key is appended after the existing ones, while an existing key keeps its place.
        map.putValue("D", "4");
        assertEquals("1;20;3;4;", map.toConfigString());
        StringMap copy = new StringMap(new String[]{"A", "B", "C", "D"}, new String[]{"", "", "", ""});
        // The config string holds values only, so the copy is filled by position and needs the
        // same keys in the same order.
        copy.loadFromString(map.toConfigString());
        assertEquals("20", copy.getValue("B"));
        assertEquals("4", copy.getValue("D"));
        assertNull(copy.getValue("E"));
    }

    @Test
    public void xmlRecordsAreReadInOrderWithTheirFields() {
        XmlRecordList xml = new XmlRecordList("R", new String[]{"a", "b"});
        // Fields are matched by name, so the swapped order in the second record still gives a = 2.
        xml.parseXml("<X><R><a>1</a><b>one</b></R><R><b>two</b><a>2</a></R></X>");
        assertEquals(2, xml.rows.length);
        assertEquals("one", xml.rows[0].get("b"));
        assertEquals("2", xml.rows[1].get("a"));

        XmlRecordList missing = new XmlRecordList("R", new String[]{"a", "c"});
        // A record with no wrapper element still counts, and a field it lacks reads as null.
        missing.parseXml("<R><a>1</a></R>");
        assertEquals(1, missing.rows.length);
        assertNull(missing.rows[0].get("c"));
    }
}
