/*
 * Stores string key/value pairs together with the position at which each key was first added, so
 * the values can be written out and read back as one semicolon-separated string in that order.
 * keyOrder maps 0, 1, 2 and so on to keys and grows through putValue and the array constructor.
 * loadFromString and toConfigString both walk it by position.
 */
package app.data;

import android.util.Log;

import app.log.ErrorLogger;

import java.util.HashMap;

public class StringMap {
    public HashMap<String, String> values = null;
    public HashMap<Integer, String> keyOrder = null;

    public StringMap() {
        try {
            values = new HashMap();
            keyOrder = new HashMap();
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MapDat_StrStr:MapDat_StrStr", Log.getStackTraceString(e));
        }
    }

    public StringMap(String[] keys, String[] values) {
        try {
            this.values = new HashMap();
            this.keyOrder = new HashMap();
            int numKeys = keys.length;
            int numValues = values.length;
            int index = 0;

            for (int i = 0; i < numKeys; i++) {
                if (keys[i] != null) {
                    // A repeated key keeps its first position but takes the later value, and keys
                    // past the end of the values array get "". E.g. keys {a, b, a} with values {1,
                    // 2} give the order a, b, with a mapped to "".
                    if (!this.values.containsKey(keys[i])) {
                        keyOrder.put(index, keys[i]);
                        index++;
                    }

                    if (i >= numValues) {
                        this.values.put(keys[i], "");
                    } else {
                        this.values.put(keys[i], values[i]);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MapDat_StrStr:MapDat_StrStr", Log.getStackTraceString(e));
        }
    }

    public final boolean loadFromString(String configString) {
        try {
            if (configString != null && configString.length() > 0) {
                // Part i goes to the key at position i; extra parts are ignored and keys with no
                // part keep their value. String.split drops trailing empty parts, so "x;;" yields
                // only one part.
                String[] parts = configString.split(";");
                int numParts = parts.length;

                for (int i = 0; i < numParts; i++) {
                    if (keyOrder.containsKey(i)) {
                        values.put(keyOrder.get(i), parts[i]);
                    }
                }
            }

            return true;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MapDat_StrStr:CargarCadConf", Log.getStackTraceString(e));
            return false;
        }
    }

    public final String toConfigString() {
        String configString = "";

        try {
            int size = values.size();

            // Values are joined in key position order, each followed by ";". E.g. a=1 then b=2
            // gives "1;2;", which loadFromString reads back as long as no value contains ";".
            for (int i = 0; i < size; i++) {
                configString = configString + values.get(keyOrder.get(i)) + ";";
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MapDat_StrStr:ObtCadConfAct", Log.getStackTraceString(e));
        }

        return configString;
    }

    public final String getValue(String key) {
        try {
            // Returns null both for a missing key and for a key stored with a null value.
            if (values.containsKey(key)) {
                return values.get(key);
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MapDat_StrStr:ObtValKey", Log.getStackTraceString(e));
        }

        return null;
    }

    public final void putValue(String key, String value) {
        if (key != null) {
            try {
                // Only a new key gets the next position, keyOrder.size(), so replacing a value
                // keeps its place in the config string; null keys are ignored.
                if (values.containsKey(key)) {
                    values.put(key, value);
                } else {
                    values.put(key, value);
                    keyOrder.put(keyOrder.size(), key);
                }
            } catch (Exception e) {
                ErrorLogger.logSendError("Error_MyLibG_MapDat_StrStr:InsertValor", Log.getStackTraceString(e));
            }
        }
    }
}
