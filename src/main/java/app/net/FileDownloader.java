/*
 * Downloads a file over HTTP GET and saves the response body, reporting the outcome as an integer
 * through notifyStatus. downloadFile builds the request headers and an HttpSession whose status
 * callback checks the response and writes the body to disk.
 */
package app.net;

import android.util.Log;

import app.image.FileUtils;
import app.log.ErrorLogger;

public class FileDownloader {

    private HttpSession client = null;

    public final void downloadFile(String link, final String path, final String name, final String ext) {
        try {
            String[] headerNames = {"Host", "Connection", "Accept-Encoding"};
            String[] headerValues = {UrlResolver.stripScheme(link), "keep-alive", "gzip, deflate"};

            client = new HttpSession() {
                @Override
                public final void onStatusChanged(int status) {
                    try {
                        // Status 5 counts as success only if EstHeader holds "200" after its first
                        // character and the body is saved. Otherwise it is reported as -101, or
                        // -102 when saving fails.
                        if (status == 5) {
                            if (responseHeaders.containsKey("EstHeader") && responseHeaders.get("EstHeader").indexOf("200") > 0) {
                                // The saved file path joins name and ext with a slash, so name
                                // "img" and ext "png" give "img/png".
                                FileDownloader.this.notifyStatus(FileUtils.writeBytes(responseBody, name + "/" + ext, FileUtils.enabled) ? status : -102);
                            } else {
                                FileDownloader.this.notifyStatus(-101);
                            }
                        } else if (status < 0) {
                            FileDownloader.this.notifyStatus(status);
                        }
                    } catch (Exception e) {
                        // An exception here is only logged, so notifyStatus is not called for that
                        // status.
                        ErrorLogger.logSendError("Error_DescargaFileNet:DescargaFileRed->ListenerSSHTTP", Log.getStackTraceString(e));
                    }

                }
            };

            client.setSocketTimeout(10);
            client.setWaitTimeout(10);
            // The path argument goes to the session only; it plays no part in where the body is
            // saved.
            client.sendRequest(link, path, HttpSession.METHOD_GET, headerNames, headerValues);
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_DescargaFileNet:DescargaFileRed", Log.getStackTraceString(e));
        }
    }

    /**
     * Empty in this class; a subclass override receives 5, -101, -102 or a negative session
     * status.
     */
    public void notifyStatus(int ret) {
    }

}
