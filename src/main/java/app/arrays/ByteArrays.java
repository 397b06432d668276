/*
 * Grows or shrinks arrays of four element types by allocating a new array of the requested size
 * and copying the leading elements across. Each method returns null when allocation throws, for
 * example on a negative size. Only the StringList variant reports that failure through
 * ErrorLogger.
 */
package app.arrays;

import android.util.Log;

import app.data.StringList;
import app.log.ErrorLogger;

import java.util.HashMap;

public final class ByteArrays {

    /**
     * Copies min(old length, newSize) elements. Shrinking 5 to 3 keeps indices 0 to 2, growing 3
     * to 5 adds two zero bytes, and a null oldArray yields an all-zero array.
     */
    public static byte[] copyOf(byte[] oldArray, int newSize) {
        byte[] newArray = null;
        try {
            newArray = new byte[newSize];
            if (oldArray != null) {
                System.arraycopy(oldArray, 0, newArray, 0, Math.min(oldArray.length, newArray.length));
            }
        } catch (Exception e) {
        }
        return newArray;
    }

    public static StringList[] resize(StringList[] oldArray, int newSize) {
        StringList[] newArray = null;
        try {
            newArray = new StringList[newSize];
            if (oldArray != null) {
                System.arraycopy(oldArray, 0, newArray, 0, Math.min(oldArray.length, newArray.length));
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_RedimArray:List1Dim_Int[]", Log.getStackTraceString(e));
        }
        return newArray;
    }

    public static String[] resize(String[] oldArray, int newSize) {
        String[] newArray = null;
        try {
            newArray = new String[newSize];
            if (oldArray != null) {
                System.arraycopy(oldArray, 0, newArray, 0, Math.min(oldArray.length, newArray.length));
            }
        } catch (Exception e) {
        }
        return newArray;
    }

    public static HashMap<String,String>[] resize(HashMap<String,String>[] oldArray, int newSize) {
        HashMap<String,String>[] newArray = null;
        try {
            // A generic array cannot be created directly, so a raw HashMap array is made; slots
            // past the old length start as null.
            newArray = new HashMap[newSize];
            if (oldArray != null) {
                System.arraycopy(oldArray, 0, newArray, 0, Math.min(oldArray.length, newArray.length));
            }
        } catch (Exception e) {
        }
        return newArray;
    }
}
