/*
 * Turns a language code, picked by position from a LanguageRef, into a Locale and applies it to
 * the given context's resources, remembering the chosen code in a static field. Codes whose form
 * differs from what Locale expects are mapped first. "auto" or null leaves the resources as they
 * are and only resets the remembered value.
 */
package app.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import app.log.ErrorLogger;

import java.util.Locale;

public final class LanguageManager {

    /**
     * Holds the code as selected, before mapping, e.g. "zh-TW" rather than "zh"; it is shared by
     * all callers.
     */
    private static String currentLanguage = "auto";

    private static String normalizeLanguageCode(String code) {
        try {
            // Entries map by index to the codes returned below, and "iw" is the older Java
            // language code for Hebrew. Unlisted codes pass through unchanged.
            String[] exceptions = new String[] {"bs-Latn", "zh-CHS", "zh-CHT", "he", "mww", "sr-Latn", "sr-Cyrl"};

            for (int i = 0; i < exceptions.length; i++) {
                if (code.equals(exceptions[i])) {
                    switch (i) {
                        case 0:
                            // bs-Latn -> bs
                            return "bs";
                        case 1:
                        case 2:
                            // zh-CHS, zh-CHT -> zh
                            return "zh";
                        case 3:
                            // he -> iw
                            return "iw";
                        case 4:
                            // mww -> hmn
                            return "hmn";
                        case 5:
                        case 6:
                            // sr-Latn, sr-Cyrl -> sr
                            return "sr";
                    }
                    break;
                }
            }

            return code;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_Idiomas:ModCodIdio", Log.getStackTraceString(e));
            return code;
        }
    }

    public static void applyLanguage(Context context, int position, LanguageRef langRef) {
        try {
            String code = langRef.getLanguageCode(position);
            if (code != null && !code.equals("auto")) {
                try {
                    // Stored before mapping, so currentLanguage keeps the full selection even if
                    // applying it fails.
                    currentLanguage = code;

                    if (code.equals("zh-CN") || code.equals("zh-TW")) {
                        code = "zh";
                    }

                    code = normalizeLanguageCode(code);

                    Locale locale = new Locale(code);
                    Resources resources = context.getResources();
                    DisplayMetrics metrics = resources.getDisplayMetrics();
                    Configuration config = resources.getConfiguration();
                    // Changes the configuration object returned by getResources in place, then
                    // pushes it back with the current display metrics.
                    config.locale = locale;
                    resources.updateConfiguration(config, metrics);
                } catch (Exception e) {
                    ErrorLogger.logSendError("Error_MyLibG_Idiomas:CambIdioma", Log.getStackTraceString(e));
                }
            } else {
                currentLanguage = "auto";
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_Idiomas:CambiarIdiomaDisp", Log.getStackTraceString(e));
        }
    }

    public static String getSystemLocale() {
        // Uses Java's Locale string form, such as language and country joined by an underscore.
        return Locale.getDefault().toString();
    }

    public static String getCurrentLanguage() {
        return currentLanguage;
    }
}
