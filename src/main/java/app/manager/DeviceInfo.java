package app.manager;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import app.data.StringMap;
import app.log.ErrorLogger;

/**
 * Fills the map with device values under the keys listed in fieldNames.
 */
final public class DeviceInfo extends StringMap {
	// Variables
	private Context context = null;
	// Campos
	private String[] fieldNames = new String[]{"Id", // Identificador del dispositivo
			"VApi", // Nivel de API
			"VSoft", // Version de software
			"Fabricante", // Marca del hardware
			"ModeloDisp", // Modelo del dispositivo
			"TamAnchoPant", // Tamano de pantalla (ancho)
			"TamAltoPant", // Tamano de pantalla (alto)
			"Dpi",
			"Densidad"};

	// region GetData
	public DeviceInfo(Context context) {
		// Errors are reported and construction still finishes. Keys set before the failure stay in
		// the map and later ones are left unset.
		try {
			this.context = context;
			this.putValue("Id", Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID));
			this.putValue("VApi", String.valueOf(Build.VERSION.SDK_INT));
			this.putValue("VSoft", Build.VERSION.RELEASE);
			this.putValue("Fabricante", Build.MANUFACTURER);
			this.putValue("ModeloDisp", Build.MODEL);
			// Obtenemos el ancho y el alto
			try {
				Point size = new Point();
				WindowManager w = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
				// The size is in pixels.
				w.getDefaultDisplay().getSize(size);
				this.putValue("TamAnchoPant", Integer.toString(size.x));
				this.putValue("TamAltoPant", Integer.toString(size.y));
				// Obtenemos la densidad de pantalla (solo si se obtuvo el tamano)
				try {
					this.putValue("Dpi", Integer.toString(this.context.getResources().getDisplayMetrics().densityDpi));
					// density is the scale against 160 dpi, e.g. densityDpi 480 gives 3.0.
					this.putValue("Densidad", Float.toString(this.context.getResources().getDisplayMetrics().density));
				} catch (Exception e2) {
					ErrorLogger.logSendError("Error_MyLib_DatDisp:ObtDimenPant 1", Log.getStackTraceString(e2));
				}
			} catch (Exception e2) {
				ErrorLogger.logSendError("Error_MyLib_DatDisp:ObtDimenPant", Log.getStackTraceString(e2));
			}
		} catch (Exception e) {
			ErrorLogger.logSendError("Error_MyLib_DatDisp:DatDisp", Log.getStackTraceString(e));
		}
	}
	// endregion GetData
}
