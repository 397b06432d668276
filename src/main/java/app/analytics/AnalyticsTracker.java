/*
 * Measures how long the app is used and reports it to Firebase Analytics. Either constructor takes
 * an activity or a context, builds a name-plus-version string and, once the Firebase instance is
 * obtained, records the start time. endSession then logs the elapsed seconds as one event and
 * drops the instance. Errors in either step go to ErrorLogger instead of being thrown.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.log.ErrorLogger;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsTracker {
	// General
	private Activity activity = null;
	private Context context = null;
	private String appName = "";
	private String appVersion = "";
	private String versionedName = "";
	private String label = "";
	// Seguimiento con Firebase
	public FirebaseAnalytics analytics;
	private long startTime;
	private long endTime;

	// region Init
	public AnalyticsTracker(Activity activity, String _appName, String _version) {
		try {
			// General
			this.activity = activity;
			this.appName = _appName;
			this.appVersion = _version;
			// For example, name "Notes" and version "2.1" give "Notes_v2.1".
			this.versionedName = this.appName + "_v" + this.appVersion;
			// Seguimiento con Analytics
			analytics = FirebaseAnalytics.getInstance(this.activity);
			if (analytics!= null) {
				// If no instance was obtained, startTime stays 0, but endSession also does nothing
				// because analytics is null.
				startTime = System.currentTimeMillis();
			}
		} catch (Exception E) {
			ErrorLogger.logDetail("Error_SeguiAnalytics_GestorApp:Constructor", Log.getStackTraceString(E));
		}
	}

	public AnalyticsTracker(Context context, String _name, String _version) {
		try {
			// General
			this.context = context;
			this.appName = _name;
			this.appVersion = _version;
			this.versionedName = this.appName + "_v" + this.appVersion;
			// Seguimiento con Analytics
			analytics = FirebaseAnalytics.getInstance(this.context);
			if (analytics != null) {
				startTime = System.currentTimeMillis();
			}
		} catch (Exception E) {
			ErrorLogger.logDetail("Error_SeguiAnalytics_GestorApp:Constructor", Log.getStackTraceString(E));
		}
	}
	// endregion Init

	// region End
	public final void endSession() {
		try {
			if (analytics != null) {
				endTime = System.currentTimeMillis();
				// Dividing by 1000.0 keeps the fraction, so 4500 ms elapsed gives 3.5 seconds.
				double time = (endTime - startTime) / 1000.0;
				try {
					// Aquí definimos un valor double no un string, para poder
					// mostrar los datos en las gráficas
					Bundle infoAnalytics = new Bundle();
					infoAnalytics.putDouble("Seg", time);
					analytics.logEvent("TiempoUsoApp", infoAnalytics);
				} catch (Exception e) {
					ErrorLogger.logDetail("Error_SeguiAnalytics_GestorApp:InfoSeguiAnalytics+ValueDouble", Log.getStackTraceString(e));
				}
				// Clearing the reference makes later calls skip logging unless analytics is
				// assigned again.
				analytics = null;
			}
		} catch (Exception E) {
			ErrorLogger.logDetail("Error_MyLibGestorApps_SeguiApp:FinAnalytic", Log.getStackTraceString(E));
		}
	}
	// endregion End
}
