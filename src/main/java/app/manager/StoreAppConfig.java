/*
 * Decides from an app identifier whether the app runs as the full version, on top of the key/value
 * map handed to StringMap. The constructor checks the identifier against fixed names. Plain names
 * such as "CryptApp" leave fullVersion true, while the "_Ext" and "_SP" variants set it to false.
 * Any other identifier keeps the default of true.
 */
package app.manager;

import android.util.Log;

import app.data.StringMap;
import app.log.ErrorLogger;

final public class StoreAppConfig extends StringMap {
	// Variables
	private String appId = "";
	// Propiedades
	public boolean fullVersion = true;
	/**
	 * The constructor never changes showAds or syncConnection, so they keep these starting values.
	 */
	public boolean showAds = false;
	// Sincronizado con el servidor de configuracion
	public boolean syncConnection = false;

	// region MyApps
	public StoreAppConfig(String _appId, String[] keys, String[] values) {
		super(keys, values);
		ErrorLogger.logDebug("IniConstruc");
		this.appId = _appId;
		ErrorLogger.logDebug("VerifAppPlayStore");
		try {
			// A null _appId makes equals throw; the catch logs it and fullVersion stays true.
			if (this.appId.equals("CryptApp")) fullVersion = true;
			if (this.appId.equals("XplorApp")) fullVersion = true;
			if (this.appId.equals("InstantTraductor")) fullVersion = true;
			if (this.appId.equals("InstantTraductorLight")) fullVersion = true;
			if (this.appId.equals("CamTraductor")) fullVersion = true;
			if (this.appId.equals("CalendarNotes")) fullVersion = true;
			if (this.appId.equals("FlashLight")) fullVersion = true;
			// Externas
			if (this.appId.equals("CryptApp_Ext")) fullVersion = false;
			if (this.appId.equals("XplorApp_Ext")) fullVersion = false;
			if (this.appId.equals("InstantTraductor_Ext")) fullVersion = false;
			if (this.appId.equals("InstantTraductorLight_Ext")) fullVersion = false;
			if (this.appId.equals("CamTraductor_Ext")) fullVersion = false;
			if (this.appId.equals("CalendarNotes_Ext")) fullVersion = false;
			if (this.appId.equals("FlashLight_Ext")) fullVersion = false;
			// Each else-if pair is an exclusive check. For example, "GameAbc_SP" fails the first
			// test and reaches the else branch, which sets false.
			if (this.appId.equals("GameAbc")) fullVersion = true;
			else if (this.appId.equals("GameAbc_SP")) fullVersion = false;
			if (this.appId.equals("Game123")) fullVersion = true;
			else if (this.appId.equals("Game123_SP")) fullVersion = false;
			if (this.appId.equals("GameAbcQuiz")) fullVersion = true;
			else if (this.appId.equals("GameAbcQuiz_SP")) fullVersion = false;
			if (this.appId.equals("Game123Quiz")) fullVersion = true;
			else if (this.appId.equals("Game123Quiz_SP")) fullVersion = false;
		} catch (Exception e) {
			ErrorLogger.logDetail("Error_MyLibGestorApps_ConfigApp:VerifAppPlayStore", Log.getStackTraceString(e));
		}
	}

	// endregion MyApps
}
