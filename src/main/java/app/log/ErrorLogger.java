/*
 * Lazily creates one shared InfoSender and routes debug, detail and error messages through its
 * flags. An error report is written to the log and, when sending or debugging is enabled, handed
 * to InfoSender.sendInfo on a new thread, so the caller never waits for the network.
 */
package app.log;

import android.util.Log;

public final class ErrorLogger {
    public static InfoSender sender;

    /**
     * Every public method calls this first so sender is non-null before use; the check itself is
     * not synchronized.
     */
    public static void ensureSender() {
        if (sender == null) {
            sender = new InfoSender();
        }
    }

    public static void logDebug(String message) {
        ensureSender();
        InfoSender sender = ErrorLogger.sender;
        if (sender.logEnabled || sender.debugEnabled) {
            Log.i("MySegui", message);
        }
    }

    public static void logDetail(String title, String message) {
        ensureSender();
        sender.log(title, message);
    }

    public static void setSendEnabled(boolean enabled) {
        ensureSender();
        sender.sendEnabled = enabled;
    }

    public static void logSendError(final String seguiData, final String errorStack) {
        ensureSender();
        final InfoSender sender = ErrorLogger.sender;
        try {
            sender.log(seguiData, errorStack);
            try {
                // Cleared before the thread starts; sendInfo later sets it to the response text or
                // to SinRespuesta.
                sender.result = "";
                if (sender.sendEnabled || sender.debugEnabled) {
                    // Report to the server off the calling thread
                    new Thread(new Runnable() {
                        public final void run() {
                            sender.sendInfo(seguiData, errorStack);
                        }
                    }).start();
                }
            } catch (Exception e) {
                Log.e("SeguiInfoApp:InfoUrlErr", Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            Log.e("SeguiInfoApp:InfoError", Log.getStackTraceString(e));
        }
    }
}
