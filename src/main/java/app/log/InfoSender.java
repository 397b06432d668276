/*
 * Holds the report settings and flags that ErrorLogger reads, and sends one error report as a GET
 * request with four parameters through HttpSession. sendInfo first tries host and path, then polls
 * a volatile flag until the session listener reports status 5 or a negative status. On any other
 * final status it retries once through the url field. Because sendInfo is synchronized, reports
 * started on ErrorLogger's separate threads run one at a time on this shared instance.
 */
package app.log;

import android.os.SystemClock;
import android.util.Log;

import app.net.HttpSession;
import app.net.UrlResolver;

public final class InfoSender {
    public String appName = "";
    public String infoExtra = "";
    public String host = "";
    public String path = "";
    public String url = "";
    public String extraData = "";
    String result = "";
    boolean debugEnabled = false;
    boolean logEnabled = false;
    private boolean verbose = false;
    boolean sendEnabled = false;
    /**
     * Volatile so that a change made by the listener from another thread is seen by the polling
     * loops in sendInfo.
     */
    volatile boolean waiting = false;

    public final void log(String tag, String message) {
        if (verbose || debugEnabled) {
            Log.e("MySegui", tag + "\n<< " + message + " >>");
        }
    }

    final synchronized void sendInfo(String seguiData, String errorStack) {
        try {
            String[] paramNames = {"App", "InfoExtra", "cadSegui", "pilaError"};
            String[] paramValues = {appName, infoExtra, seguiData, errorStack};

            final HttpSession httpSession = new HttpSession() {
                @Override
                public final void onStatusChanged(int status) {
                    try {
                        // Status 5 stores the reply text and ends the wait; any negative status
                        // ends it with no reply; other values keep the loop polling.
                        if (status == 5) {
                            InfoSender.this.result = getResponseText();
                            InfoSender.this.waiting = false;
                        } else if (status < 0) {
                            InfoSender.this.waiting = false;
                        }
                    } catch (Exception e) {
                        ErrorLogger.logDetail("Error_SeguiInfoApp:EnvInfoServErrores->ListenerSSHTTP", Log.getStackTraceString(e));
                    }
                }
            };
            httpSession.setSocketTimeout(6);
            httpSession.setWaitTimeout(6);

            String serverHost = host;
            String serverPath = path;
            String[] headerNames = {"Host", "Connection", "Accept-Encoding"};
            String[] headerValues = {"", "keep-alive", "gzip, deglate"};
            // The Host header gets the host with its scheme removed, while the request itself
            // still receives the full serverHost.
            headerValues[0] = UrlResolver.stripScheme(serverHost);
            // Block until the listener reports a final status; set before sending, so a quick
            // answer cannot be overwritten.
            waiting = true;
            httpSession.sendRequestWithHeaders(serverHost, serverPath, HttpSession.METHOD_GET, paramNames, paramValues, headerNames, headerValues);

            // Checks the flag about three times a second until the listener clears it.
            while (waiting) {
                SystemClock.sleep(333);
            }

            // Retry through the fallback url
            if (httpSession.status != 5) {
                String ipUrl = url;
                waiting = true;
                // The session sends only from its ready state (1), so it is put back there first.
                httpSession.status = 1;
                if (UrlResolver.isIpv4Address(ipUrl)) {
                    String[] headerNames2 = {"Host", "Connection", "Accept-Encoding"};
                    String[] headerValues2 = {"", "keep-alive", "gzip, deglate"};
                    headerValues2[0] = ipUrl;
                    httpSession.sendRequestWithHeaders(ipUrl, "", HttpSession.METHOD_GET, paramNames, paramValues, headerNames2, headerValues2);
                } else if (ipUrl == null || ipUrl.equals("") || !ipUrl.startsWith("http://")) {
                    // Calling the listener by hand with -12 clears waiting, so the loop below ends
                    // immediately and the result becomes SinRespuesta.
                    httpSession.status = -12;
                    httpSession.onStatusChanged(httpSession.status);
                } else {
                    int slashIdx = ipUrl.indexOf('/', 7);
                    if (slashIdx >= 7) {
                        String host2 = ipUrl.substring(0, slashIdx);
                        String path2 = ipUrl.substring(slashIdx);
                        String[] headerNames3 = {"Host", "Connection", "Accept-Encoding"};
                        String[] headerValues3 = {"", "keep-alive", "gzip, deglate"};
                        headerValues3[0] = UrlResolver.stripScheme(host2);
                        httpSession.sendRequestWithHeaders(host2, path2, HttpSession.METHOD_GET, paramNames, paramValues, headerNames3, headerValues3);
                    } else {
                        httpSession.status = -12;
                        httpSession.onStatusChanged(httpSession.status);
                    }
                }
                while (waiting) {
                    SystemClock.sleep(333);
                }
            }

            // Any final status other than 5, after one or both attempts, leaves the marker
            // SinRespuesta as the result.
            if (httpSession.status != 5) {
                result = "SinRespuesta";
            }
        } catch (Exception e) {
            Log.e("SeguiInfoApp:EnvInfoSer", Log.getStackTraceString(e));
        }
    }
}
