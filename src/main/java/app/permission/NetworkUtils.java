/*
 * Two stateless checks, each logging its entry through ErrorLogger.logDebug and reporting any
 * exception through logSendError. One tells whether external storage is mounted, and the other
 * whether any network known to the ConnectivityManager is connected.
 */
package app.permission;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import app.log.ErrorLogger;

public final class NetworkUtils {

    public static boolean isSdCardPresent() {
        ErrorLogger.logDebug("+++ SDCardPresente +++");
        try {
            // Only the exact mounted state counts, so read-only media give false.
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_VerifGeneric:SDCardPresente", Log.getStackTraceString(e));
            return false;
        }
    }

    public static boolean isConnected(Context context) {
        ErrorLogger.logDebug("+++ VerificaConexion +++");
        boolean result = false;
        try {
            // One connected entry is enough to return true and null entries are skipped; if the
            // service lookup or any call throws, result stays false.
            NetworkInfo[] networkInfoArray = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
            for (int i = 0; i < networkInfoArray.length; i++) {
                if (networkInfoArray[i] != null && networkInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
                    result = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_VerifGeneric:VerificaConexion", Log.getStackTraceString(e));
        }
        return result;
    }
}
