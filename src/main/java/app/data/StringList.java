/*
 * Keeps a growable array of strings with a live count. Each new value is appended at the end or,
 * when sortMode is 1 or 2, inserted in ascending or descending order, and duplicates are skipped
 * when uniqueMode is 1. Lookups by position and by value only look at the first size slots, so the
 * array can hold spare capacity or old entries beyond them.
 */
package app.data;

import android.util.Log;

import app.log.ErrorLogger;
import app.arrays.ByteArrays;

public final class StringList {
    /**
     * Count of used slots at the front of elements; it is -1 only until the constructor sets it to
     * 0.
     */
    public int size = -1;
    private String[] elements = null;
    /**
     * 0 appends, 1 keeps ascending order and 2 keeps descending order by compareTo; any other
     * value makes addElement add nothing and return false.
     */
    private int sortMode = 0;
    /**
     * 1 rejects values already present by equals; 0 allows duplicates.
     */
    private int uniqueMode = 0;

    @SuppressWarnings("unused")
    private String lastSearch = "";

    @SuppressWarnings("unused")
    private int selectedIndex = -1;

    public StringList() {
        ErrorLogger.logDebug("+++ List1Dim_Int +++");
        size = 0;
        elements = new String[10];
    }

    public final String getElement(int index) {
        // Any index outside 0..size-1 returns null instead of throwing.
        return (index >= 0 && index < size) ? elements[index] : null;
    }

    public final void clear() {
        // The array is kept, so old strings stay in it, hidden, until addElement overwrites them.
        size = 0;
        lastSearch = "";
        selectedIndex = -1;
    }

    public final void setElements(String[] newElements) {
        try {
            // The caller's array is adopted as is. size becomes the number of non-null entries, so
            // those entries must sit at the front for getElement and addElement to see them.
            elements = newElements;
            int count = 0;

            for (int i = 0; i < newElements.length; i++) {
                if (newElements[i] != null) {
                    count++;
                }
            }

            size = count;
        } catch (Exception e) {
        }
    }

    public final boolean addElement(String value) {
        ErrorLogger.logDebug("+++ setElemList +++");

        boolean result = false;

        try {
            // Grows while one free slot remains, to 25, 100 or 300 beyond size as the list passes
            // 100 and 1000 entries; e.g. length 10 with size 9 becomes 34.
            if (size >= elements.length - 1) {
                String[] temp;
                if (size < 100) {
                    temp = ByteArrays.resize(elements, size + 25);
                    elements = temp;
                } else if (size >= 100 && size < 1000) {
                    temp = ByteArrays.resize(elements, size + 100);
                    elements = temp;
                } else if (size >= 1000) {
                    temp = ByteArrays.resize(elements, size + 300);
                    elements = temp;
                }
            }

            int insertPos = -1;
            boolean found = false;

            // Finds the first element greater than value; insertPos stays -1 when value belongs at
            // the end.
            if (sortMode == 1) {
                for (int i = 0; i < size; i++) {
                    if (elements[i].compareTo(value) > 0) {
                        insertPos = i;
                        break;
                    }
                }
            }

            if (sortMode == 2) {
                for (int i = 0; i < size; i++) {
                    if (elements[i].compareTo(value) < 0) {
                        insertPos = i;
                        break;
                    }
                }
            }

            if (uniqueMode == 1) {
                for (int i = 0; i < size; i++) {
                    if (elements[i].equals(value)) {
                        found = true;
                        break;
                    }
                }
            }

            if (sortMode == 0 || sortMode == 1 || sortMode == 2) {
                if (uniqueMode == 0 || uniqueMode == 1 && !found) {
                    int pos;
                    String current;
                    // Shifts the tail one slot right by swapping value down it, and the last
                    // displaced element ends up in value and is written at elements[size]. E.g.
                    // adding b to [a, c] puts b in slot 1 and moves c to slot 2.
                    if (sortMode == 1 && insertPos != -1) {
                        current = value;
                        for (pos = insertPos; pos < size; pos++) {
                            String temp = elements[pos];
                            elements[pos] = current;
                            current = temp;
                        }
                        value = current;
                    }

                    if (sortMode == 2 && insertPos != -1) {
                        current = value;
                        for (pos = insertPos; pos < size; pos++) {
                            String temp = elements[pos];
                            elements[pos] = current;
                            current = temp;
                        }
                        value = current;
                    }

                    elements[size] = value;
                    size++;
                    result = true;
                }
            }
        } catch (Exception e) {
            // A failure, such as comparing with a null value in a sorted, non-empty list, leaves
            // size unchanged and returns false.
            ErrorLogger.logSendError("Error_MyLibG_List1Dim:setElemList", Log.getStackTraceString(e));
        }

        return result;
    }

    public final int indexOfElement(String value) {
        ErrorLogger.logDebug("+++ VerifListContVal +++");

        int result = -1;

        try {
            for (int i = 0; i < size; i++) {
                // Returns the first matching position or -1; a null value never matches because
                // equals(null) is false.
                if (elements[i].equals(value)) {
                    result = i;
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_List1Dim:VerifListContVal", Log.getStackTraceString(e));
        }

        return result;
    }
}
