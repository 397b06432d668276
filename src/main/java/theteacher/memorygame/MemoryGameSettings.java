/*
 * Fills the inherited AppSettings fields with fixed values for this memory game: its name, version
 * numbers, preference keys with defaults, a storage directory, and server and ad endpoints.
 * configKeys and configValues pair by position, so "VolSonido" at index 4 defaults to "75".
 */
package theteacher.memorygame;

import app.manager.AppSettings;

/**
 * A class to store the data for The Teacher Memory Game for Android.
 */
public final class MemoryGameSettings extends AppSettings {

    /**
     * Package-private, so only code in this package can create the settings object.
     */
    MemoryGameSettings() {

        appName = "TheTeacherMemoryGame";

        appVersion = "1.1";
        installDate = "17/05/2018";

        // These integer versions are separate from the appVersion string above.
        refVersion = 2;
        dbVersion = 1;
        forceConfigSave = false;

        // preferences keys
        configKeys = new String[]{"TemaApp", "OpTuto", "ValorarApp", "Idioma", "VolSonido", "VolMusica"};

        // preferences default values
        configValues = new String[]{"0", "1", "1", "0", "75", "10"};

        configDir = "/sdcard/.jam/.TheTeacher/MemoryGame";

        // The endpoint strings in this constructor are assigned exactly as written and are not
        // readable URLs here.
        adServerUrl = "0DjccORKjo8kpkHowHOvmvzp9MyqcA6Y0DifclkpjMFNpPJLwH58mFXK9MyLcA6Y0xTeclk6jotPpPJowH58mv0p9nYJcALV0DSVcOjNjoG4pPJlwsMDmFcL9nYJcALV";

        adListPath = "/AutoPublic/TheTeacher/MemoryGame/GestorAP.php";
        adCacheFolder = "/.AutoPublic";

        cryptKey = "ICXML";

        primaryUrl = "0DjccORKjo8kpkHowHOvmvzp9MyqcA6Y0DifclkpjMFNpPJLwH58mFXK9MyLcA6Y0xTeclk6jotPpPJowH58mv0p9nYJcALV0DSVcOjNjoG4pPJlwsn9mFcK9MBoczrX0xTXcOjnjoGmpksMws6vmv0L9MCoczI10xg1cl5pjMDMpPJ5wHO8mvzL9nzJcz7c0xTccORnjoGkpktMwHm8mvzN9MCLcALX0xgdcl5LjMvnpkG5wsp9mv0J";

        backupUrl = "0DjccORKjo8kpkHowHOvmvzp9MyqcA6Y0DifclkpjMFNpPJLwH58mFXK9MyLcA6Y0xTeclk6jotnpPJNwHmGmvAM9MCoczqd0xT1cOj5jotkpksMwsL9mvAn9naKcA6Y0xTXcOjLjMFNpk85wHOvmv0n9nbpcALb0D42cl5qjotOpPJlwHmvmFZK9nZ6cA6Z0xgXcOjNjMENpPrlwHmGmv0M9MCKcALc0D4eclPKjMwOpkuMwHOx";

        errorServerUrl = "0DjccORKjo8kpkHowHOvmvzp9MyqcA6Y0DifclkpjMFNpPJLwH58mFXK9MyLcA6Y0xTeclk6jotPpPJowH58mv0p9nYJcALV0DSVcOjNjoG4pPJlwsn9mF1o9MCocALc0xT2cORLjMEMpPr5wHmvmvzn9MypcALb0xTeclkpjM9lpPJlwHOFmvzK9MCKczrV0xTWcOjojoGkpPr5wsnwmvzM9MCpcA6Y0DifclOojMDNpPJL";

        errorServerUrlAlt = "0DjccORKjo8kpkHowHOvmvzp9MyqcA6Y0DifclkpjMFNpPJLwH58mFXK9MyLcA6Y0xTeclk6jotnpPJNwHmGmvAM9MCoczqd0xT1cOj5jotkpksMws6Fmv0n9MC6cA6W0xgecllqjoGOpPr5wHm8mvzL9MCocA6X0DS2clmMjotkpPJmwHm9mv069na7cA610xTWcOjNjoGOpksnwHmumv0L9MyLczJe0DjWcl5pjotM";

    }

}
