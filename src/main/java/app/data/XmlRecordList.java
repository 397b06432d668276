/*
 * Pulls repeated records out of XML text by plain string search. Each <tagName>…</tagName> block
 * becomes one HashMap in rows, holding the text between <field> and </field> for every name in
 * fieldNames. Tags must match exactly and carry no attributes, and fieldNames must be set through
 * the two-argument constructor before parseXml is called.
 */
package app.data;

import android.util.Log;

import app.log.ErrorLogger;
import app.arrays.ByteArrays;

import java.util.HashMap;

public final class XmlRecordList {
    private String tagName = "";
    private String[] fieldNames = null;
    private int recordCount = 0;
    public HashMap<String, String>[] rows = new HashMap[3];

    public XmlRecordList() {
    }

    public XmlRecordList(String itemTag, String[] fields) {
        tagName = itemTag;
        fieldNames = fields;
    }

    public final void parseXml(String xmlContent) {
        try {
            int xmlLength = xmlContent.length();
            int numFields = fieldNames.length;
            String[] rawRecords = new String[10];

            if (xmlLength > 0) {
                int startPos = 0;
                int recCount = 0;

                try {
                    boolean done = false;

                    while (!done) {
                        // Each search resumes from the previous closing tag, so blocks are read in
                        // document order.
                        startPos = xmlContent.indexOf("<" + tagName + ">", startPos);

                        if (startPos == -1) {
                            // No hay más registros
                            rawRecords = ByteArrays.resize(rawRecords, recCount);
                            done = true;
                        } else {
                            int endPos = xmlContent.indexOf("</" + tagName + ">", startPos);

                            // The raw record buffer starts at 10 slots and doubles when full.
                            if (recCount >= rawRecords.length) {
                                rawRecords = ByteArrays.resize(rawRecords, recCount * 2);
                            }

                            // Skips the opening tag, whose length is tagName.length() + 2 for the
                            // angle brackets; e.g. "<item>" is 6 characters. A missing closing tag
                            // makes endPos -1, so the substring throws and the inner catch logs
                            // it, leaving rows unchanged.
                            rawRecords[recCount] = xmlContent.substring(startPos + tagName.length() + 2, endPos);
                            recCount++;
                            startPos = endPos;
                        }
                    }

                    rows = ByteArrays.resize(rows, recCount);

                    for (int i = 0; i < recCount; i++) {
                        rows[i] = new HashMap();
                    }

                    recordCount = recCount;

                    for (int idx = 0; idx < recCount; idx++) {
                        for (int field = 0; field < numFields; field++) {
                            // Every field must appear in every record. A missing one gives -1, the
                            // substring throws, and parsing ends with only the records filled so
                            // far.
                            int tagStart = rawRecords[idx].indexOf("<" + fieldNames[field] + ">", 0);
                            int tagEnd = rawRecords[idx].indexOf("</" + fieldNames[field] + ">", tagStart);
                            int valueStart = tagStart + fieldNames[field].length() + 2;
                            rows[idx].put(fieldNames[field], rawRecords[idx].substring(valueStart, tagEnd));
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_MyLibG_Lista_ListXml:ExtCadXml", Log.getStackTraceString(e));
                }
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_Lista_ListXml:LeerXml", Log.getStackTraceString(e));
        }
    }
}
