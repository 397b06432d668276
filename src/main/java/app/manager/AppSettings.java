/*
 * Holds an app's settings as public fields that other code fills in: store and share links,
 * display texts, version numbers, config key/value arrays and server addresses. Two static helpers
 * convert text with a key. One encrypts a link through LinkEncryptor, and the other decodes hidden
 * text through StringDecoder.
 */
package app.manager;

import android.util.Log;

import app.crypto.LinkEncryptor;
import lib.codec.StringDecoder;
import app.log.ErrorLogger;

public class AppSettings {
	// Variables
	public String[] keys;
	public String[] values;
	// Propiedades
	public String appId;
	public String shareUrl;
	public String storeUrl;
	public String iconUrl;
	public String code;
	public String title;
	public String message;
	public String description;
	public String notes;
	public String linkText;
	public String linkUrl;
	public int level;
	public int versionCode;
	public String token;
	public boolean enabled;
	// Datos que lee AppManager
	public String appName;
	public String appVersion;
	public String installDate;
	public int refVersion;
	public int dbVersion;
	public boolean forceConfigSave;
	public String[] configKeys;
	public String[] configValues;
	public String configDir;
	public String adServerUrl;
	public String adListPath;
	public String adCacheFolder;
	public String cryptKey;
	public String primaryUrl;
	public String backupUrl;
	public String errorServerUrl;
	public String errorServerUrlAlt;

	/**
	 * Returns null when the link is null or when the encryptor throws. The exception is logged and
	 * not passed on, so callers must check the result for null.
	 */
	protected static String encryptLink(String _linkUrl, String _key) {
		String result = null;
		ErrorLogger.logDebug("ExtLinkEncript");
		try {
			if (_linkUrl != null) {
				// Ofuscar
				LinkEncryptor ofussec = new LinkEncryptor();
				result = ofussec.encrypt(_linkUrl, _key);
			}
		} catch (Exception E) {
			result = null;
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ExtLinkEncript", Log.getStackTraceString(E));
		}
		return result;
	}

	/** Returns the hidden text, written with the key, as plain text. */
	public static String decrypt(String _key, String _text) {
		return new StringDecoder().decode(_key, _text);
	}
}
