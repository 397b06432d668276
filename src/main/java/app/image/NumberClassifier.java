/*
 * Classifies a string by numeric form and returns a code: -1 for not a number, 1 for an unsigned
 * integer, 2 for a negative integer, 3 for an unsigned decimal, 4 for a negative decimal, and -2
 * for an unexpected error.
 */
package app.image;

import android.util.Log;

import app.log.ErrorLogger;

public final class NumberClassifier {
    public static int classifyNumber(String strVal) {
        ErrorLogger.logDebug("+++ VerifCadEsNum +++");
        int val;
        if (strVal == null) {
            val = -1;
        } else {
            try {
                if (strVal.isEmpty()) {
                    val = -1;
                } else {
                    char firstChar = strVal.charAt(0);
                    int ini;
                    // Only a leading '-' is accepted as a sign, so "+5" gives -1, and "-" alone
                    // also gives -1.
                    if (firstChar == '-') {
                        if (strVal.length() > 1) {
                            ini = 1;
                        } else {
                            val = -1;
                            return val;
                        }
                    } else {
                        ini = 0;
                    }
                    int posPt = strVal.indexOf('.');
                    // Only the first '.' is exempt, so "1.2.3" fails at the second dot. A lone "."
                    // passes with no digits and gives 3. For example, "-12.5" has ini 1 and posPt
                    // 3, which gives 4. Character.isDigit also accepts non-ASCII digits.
                    for (int i = ini; i < strVal.length(); i++) {
                        if (i != posPt && !Character.isDigit(strVal.charAt(i))) {
                            return -1;
                        }
                    }
                    if (posPt != -1 && ini == 1) {
                        val = 4;
                    } else if (posPt != -1) {
                        val = 3;
                    } else if (ini == 1) {
                        val = 2;
                    } else {
                        val = 1;
                    }
                }
            } catch (Exception eNum) {
                ErrorLogger.logSendError("Error_MyLibG_MLG_FormatoDat:VerifCadEsNum", Log.getStackTraceString(eNum));
                val = -2;
            }
        }
        return val;
    }
}
