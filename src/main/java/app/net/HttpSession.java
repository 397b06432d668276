/*
 * Sends one HTTP/1.1 request per session over a raw socket, plain or TLS, on a background thread,
 * and parses the answer itself. sendRequestWithHeaders starts a worker that runs runRequest.
 * runRequest checks the host through the inherited parseHostPort, writes the request line and
 * headers by hand, and hands the input stream to readResponse, which splits headers from body,
 * removes chunk framing and gunzips. Two watcher threads share the threadRunning and waitState
 * flags with the worker: one interrupts the worker after socketTimeout seconds, the other closes
 * the socket after waitTimeout seconds. Progress is published through the volatile status field
 * and the onStatusChanged hook, and getResponseText reads the stored body.
 */
package app.net;

import android.os.SystemClock;
import android.util.Log;

import app.compression.GzipDecompressor;
import app.image.NumberClassifier;
import app.log.ErrorLogger;
import app.arrays.ByteArrays;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Status values set by this class: 1 ready, 11 queued, 2 worker running, 3 connected, 4 request
 * written, 5 response stored. Negative values mark failures: -31 bad host, -32 no socket, -4
 * write, -5 and -51 read, -3 setup, -2 worker, -11 launch, -1 constructor.
 */
public class HttpSession
extends UrlResolver {

    private static int METHOD_NONE = 0;
            public static int METHOD_GET = 1;
            public static int METHOD_POST = 2;
            public static int METHOD_PUT = 3;

    private Thread workerThread = null;

    /**
     * Volatile because the worker thread writes it while other threads read it; each change is
     * followed by an onStatusChanged call with the new value.
     */
    public volatile int status = 0;

    private String requestUrl = "";

    /**
     * Set only by readResponse on success, so it stays null after any failed or unfinished read;
     * holds the body after chunk framing is removed and, for gzip, after decompression.
     */
    byte[] responseBody = null;

    /**
     * Seconds before the request watchdog interrupts the worker thread; setSocketTimeout keeps it
     * in 1..599.
     */
    private int socketTimeout = 40;
    /**
     * Shared flag of the request watchdog: 1 while the request runs, 0 once the watchdog deadline
     * passed, -1 when runRequest has finished; the socket watcher also stops looping once it
     * leaves 1.
     */
    private int threadRunning = 1;
    /**
     * Seconds the socket watcher waits before closing the socket; setWaitTimeout keeps it in
     * 6..599.
     */
    private int waitTimeout = 30;
    /**
     * Shared flag of the socket watcher: 1 while waiting, 0 when its deadline passed and it closes
     * the socket, -1 when the worker has read the answer or finished, which stops the watcher
     * without a close.
     */
    private int waitState = 1;

    /**
     * Records the headers actually sent, including the Content-Length added for POST and PUT.
     */
    private HashMap<String, String> requestHeaders;

    /**
     * Filled line by line by readResponse; keys are the text before the first colon, and the later
     * lookups of Content-Length, Transfer-Encoding and Content-Encoding use those exact spellings.
     */
    HashMap<String, String> responseHeaders;

    private static int debugEnabled = 1;

    /**
     * Empty hook called right after each status change, on the thread that made it: the
     * constructing thread, the caller of sendRequestWithHeaders, or the worker; overriding it is
     * the way to follow progress.
     */
    public void onStatusChanged(int status1) {
    }

    /**
     * Both header maps are created here, so a session left at status -1 has no maps;
     * sendRequestWithHeaders accepts only status 1 and does nothing for it.
     */
    public HttpSession() {
        ErrorLogger.logDebug("<<< SincroServHTTP:Constructor >>>");
        try {
            this.requestHeaders = new HashMap<String, String>();
            this.responseHeaders = new HashMap<String, String>();
            this.status = 1;
            this.onStatusChanged(this.status);
        }
        catch (Exception e) {
            this.status = -1;
            this.onStatusChanged(this.status);
            ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:Constructor", Log.getStackTraceString(e));
        }
    }

    /**
     * Pairs names with values by index up to the shorter array and URL-encodes each as UTF-8; only
     * METHOD_NONE adds a leading "?". Example: names ["a","b","c"] with values ["1 2","x"] give
     * "?a=1+2&b=x", and "c" is dropped. On an encoding failure the part built so far is returned.
     */
    private static String buildQueryString(String[] params, String[] values, int method) {
        ErrorLogger.logDebug("+++ RFormParam +++");
        String query = "";
        try {
            int paramCount = params.length;
            int valueCount = values.length;
            int index = 0;
            while (index < paramCount && index < valueCount) {
                query = index == 0 ? (method == HttpSession.METHOD_NONE ? query + "?" : "") + URLEncoder.encode(params[index], "UTF-8") + "=" + URLEncoder.encode(values[index], "UTF-8") : query + "&" + URLEncoder.encode(params[index], "UTF-8") + "=" + URLEncoder.encode(values[index], "UTF-8");
                ++index;
            }
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:RFormParam", Log.getStackTraceString(unsupportedEncodingException));
        }
        return query;
    }

    // Closes the socket when no answer has been read within waitTimeout seconds.
    private void startSocketWatcher(final Socket socket) {
        try {
            new Thread(new Runnable(){

                @Override
                public final void run() {
                    try {
                        // Set on the watcher's own thread; the loop ends at the deadline, at the
                        // worker's -1, or when threadRunning leaves 1.
                        HttpSession.this.waitState = 1;
                        // Example: waitTimeout 30 puts the deadline 30000 ms ahead; with 300 ms
                        // polls the close can come up to about 300 ms late.
                        long deadline = System.currentTimeMillis() + HttpSession.this.waitTimeout * 1000;
                        while (HttpSession.this.waitState == 1 && HttpSession.this.threadRunning == 1) {
                            try {
                                SystemClock.sleep(300);
                            }
                            catch (Exception exception) {}
                            if (System.currentTimeMillis() <= deadline) continue;
                            HttpSession.this.waitState = 0;
                        }
                    }
                    catch (Exception exception) {
                    }
                    try {
                        // Closes only when this watcher timed out itself; a -1 from the worker, or
                        // an exit because threadRunning left 1, leaves the socket alone. The close
                        // makes a blocked read throw, which readResponse reports as false without
                        // logging.
                        if (HttpSession.this.waitState == 0 && socket != null) {
                            socket.close();
                        }
                        return;
                    }
                    catch (IOException iOException) {
                        return;
                    }
                }
            }).start();
            return;
        }
        catch (Exception exception) {
            ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:Hilo_Espera", Log.getStackTraceString(exception));
            return;
        }
    }

    /**
     * Runs on the worker thread and drives the whole exchange, setting a status at each stage.
     * Name and value arrays are used only when both are non-null, and body is written only for
     * POST and PUT.
     */
    static void runRequest(final HttpSession httpSession, String hostUrl, String path, int method, String[] paramNames, String[] paramValues, String[] headerNames, String[] headerValues, String body) {
        ErrorLogger.logDebug("+++ HEsp_UrlConec +++");
        String query = "";
        String headerLines = "";
        // Recorded so the request watchdog can interrupt this thread; the watchdog clears it after
        // doing so.
        httpSession.workerThread = Thread.currentThread();
        try {
            try {
                // Watchdog for the whole request: after socketTimeout seconds the worker thread is interrupted.
                new Thread(new Runnable(){

                    @Override
                    public final void run() {
                        // Same pattern as the socket watcher: it polls every 300 ms until
                        // socketTimeout seconds pass (40 gives 40000 ms) or until runRequest sets
                        // threadRunning to -1.
                        try {
                            httpSession.threadRunning = 1;
                            long deadline = System.currentTimeMillis() + httpSession.socketTimeout * 1000;
                            while (httpSession.threadRunning == 1) {
                                try {
                                    SystemClock.sleep(300);
                                }
                                catch (Exception exception) {}
                                if (System.currentTimeMillis() <= deadline) continue;
                                httpSession.threadRunning = 0;
                            }
                        }
                        catch (Exception exception) {
                        }
                        try {
                            // Only a timeout (0) interrupts the worker; -1 means the request
                            // already finished.
                            if (httpSession.threadRunning == 0 && httpSession.workerThread != null) {
                                httpSession.workerThread.interrupt();
                                httpSession.workerThread = null;
                            }
                            return;
                        }
                        catch (Exception exception) {
                            return;
                        }
                    }
                }).start();
            }
            catch (Exception exception) {
                ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:Hilo_Espera", Log.getStackTraceString(exception));
            }
            // urlPrefix, resolvedIp, port and useTls used below come from UrlResolver; a false
            // result ends the request with -31 before any socket is opened.
            if (!httpSession.parseHostPort(hostUrl)) {
                httpSession.status = -31;
                httpSession.onStatusChanged(httpSession.status);
            } else {
                if (paramNames != null && paramValues != null) {
                    query = HttpSession.buildQueryString(paramNames, paramValues, METHOD_NONE);
                }
                // Kept on the session only; the request line below uses path and query without the
                // prefix.
                httpSession.requestUrl = httpSession.urlPrefix + path + query;
                // Each header becomes a "Name: value" line ending in CRLF. If headerValues is
                // shorter, each extra name throws, is logged and skipped, and the other headers
                // still go out.
                if (headerNames != null && headerValues != null && headerNames.length > 0) {
                    for (int i = 0; i < headerNames.length; ++i) {
                        try {
                            headerLines = headerLines + headerNames[i] + ": " + headerValues[i] + "\r\n";
                            httpSession.requestHeaders.put(headerNames[i], headerValues[i]);
                        }
                        catch (Exception exception) {
                            ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:HEsp_UrlConec", Log.getStackTraceString(exception));
                        }
                    }
                }
                boolean connected = false;
                Socket socket = null;
                BufferedWriter writer = null;
                SSLSocket sslSocket = null;
                // In both branches the socket watcher starts before any write, so its waitTimeout
                // covers writing as well as reading.
                if (!httpSession.useTls) {
                    socket = new Socket(httpSession.resolvedIp, httpSession.port);
                    httpSession.startSocketWatcher(socket);
                    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                    connected = true;
                } else {
                    // The socket goes to the resolved address; the certificate is checked against the host name of the url.
                    sslSocket = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(new Socket(httpSession.resolvedIp, httpSession.port), UrlResolver.stripScheme(httpSession.urlPrefix).split(":")[0], httpSession.port, true);
                    if (sslSocket != null) {
                        // Set before the first write, which is when the handshake starts, so the
                        // check applies to that handshake.
                        SSLParameters sslParameters = sslSocket.getSSLParameters();
                        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                        sslSocket.setSSLParameters(sslParameters);
                        httpSession.startSocketWatcher(sslSocket);
                        writer = new BufferedWriter(new OutputStreamWriter(sslSocket.getOutputStream()));
                        connected = true;
                    }
                }
                if (!connected) {
                    httpSession.status = -32;
                    httpSession.onStatusChanged(httpSession.status);
                } else {
                    httpSession.status = 3;
                    httpSession.onStatusChanged(httpSession.status);
                    try {
                        // Any method value other than GET, POST or PUT is sent as GET; the target
                        // is path plus query, not the full url.
                        if (method == METHOD_GET) {
                            writer.write("GET " + path + query + " HTTP/1.1\r\n");
                        } else if (method == METHOD_POST || method == METHOD_PUT) {
                            writer.write((method == METHOD_PUT ? "PUT " : "POST ") + path + query + " HTTP/1.1\r\n");
                        } else {
                            writer.write("GET " + path + query + " HTTP/1.1\r\n");
                        }
                        // Only the caller's headers go out, plus Content-Length for POST and PUT;
                        // no Host line is added here.
                        writer.write(headerLines);
                        if (body != null && (method == METHOD_POST || method == METHOD_PUT)) {
                            // Counted in bytes of the default charset, which the
                            // OutputStreamWriter also uses, so a body "é" counts 2 under UTF-8. A
                            // null body on POST or PUT still sends "Content-Length: 0".
                            writer.write("Content-Length: " + body.getBytes().length + "\r\n");
                            httpSession.requestHeaders.put("Content-Length", String.valueOf(body.getBytes().length));
                        } else if (method == METHOD_POST || method == METHOD_PUT) {
                            writer.write("Content-Length: 0\r\n");
                            httpSession.requestHeaders.put("Content-Length", "0");
                        }
                        // The empty line ends the header block; the body, if any, follows it
                        // unchanged.
                        writer.write("\r\n");
                        if (body != null && (method == METHOD_POST || method == METHOD_PUT)) {
                            writer.write(body);
                        }
                        writer.flush();
                        // Status 4 means the request is flushed and reading the response is
                        // starting.
                        httpSession.status = 4;
                        httpSession.onStatusChanged(httpSession.status);
                        try {
                            BufferedInputStream bufferedInputStream = null;
                            if (!httpSession.useTls) {
                                bufferedInputStream = new BufferedInputStream(socket.getInputStream());
                            } else {
                                bufferedInputStream = new BufferedInputStream(sslSocket.getInputStream());
                            }
                            if (httpSession.readResponse(bufferedInputStream)) {
                                // Set before closing the stream so the socket watcher ends without
                                // closing the socket itself. The -51 below covers headers that
                                // never ended as well as incomplete bodies.
                                httpSession.waitState = -1;
                                bufferedInputStream.close();
                                httpSession.status = 5;
                                httpSession.onStatusChanged(httpSession.status);
                            } else {
                                httpSession.waitState = -1;
                                bufferedInputStream.close();
                                httpSession.status = -51;
                                httpSession.onStatusChanged(httpSession.status);
                            }
                        }
                        catch (Exception exception) {
                            httpSession.status = -5;
                            httpSession.onStatusChanged(httpSession.status);
                            ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:HEsp_UrlConec -5", Log.getStackTraceString(exception));
                        }
                    }
                    catch (Exception exception) {
                        httpSession.status = -4;
                        httpSession.onStatusChanged(httpSession.status);
                        ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:HEsp_UrlConec -4", Log.getStackTraceString(exception));
                    }
                }
                // Runs after success and failure alike once the host was parsed; errors while
                // closing are only logged.
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                }
                catch (Exception exception) {
                    ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:DestruirVariablesSocket", Log.getStackTraceString(exception));
                }
            }
        }
        catch (Exception exception) {
            httpSession.status = -3;
            httpSession.onStatusChanged(httpSession.status);
            ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:HEsp_UrlConec -3", Log.getStackTraceString(exception));
        }
        // Both flags are set to -1 so both watchers leave their loops without acting, since each
        // acts only on 0.
        httpSession.threadRunning = -1;
        httpSession.waitState = -1;
    }

    /**
     * Reads until the body is complete or the stream ends, then stores it in responseBody and
     * returns true. It returns false on an I/O error, on headers that never ended, or on a body
     * short of its length or last chunk. data first holds the header lines, then is reused from
     * index 0 for the body.
     */
    private boolean readResponse(BufferedInputStream bufferedInputStream) {
        ErrorLogger.logDebug("+++ ExtCadBuffer +++");
        byte[] readBuffer = new byte[1024];
        byte[] data = new byte[1024];
        int inHeaders = 1;
        int length = 0;
        int chunked = 0;
        int complete = 0;
        int hasContentLength = 0;
        int contentLength = 0;
        int lineStart = 0;
        try {
            int read;
            while ((read = bufferedInputStream.read(readBuffer)) != -1) {
                for (int index = 0; index < read; ++index) {
                    // Grows by 1024 before a write could overflow; the test adds the whole read
                    // count, so it grows early: length 1020 with a read of 10 gives 1023 <= 1030
                    // and a 2048-byte array.
                    if (data.length - 1 <= length + read) {
                        data = ByteArrays.copyOf(data, data.length + 1024);
                    }
                    int next = length + 1;
                    data[length] = readBuffer[index];
                    if (inHeaders == 1) {
                        // An empty line ends the headers; the body is then collected from the start of the buffer.
                        if (next > 4 && data[next - 4] == 13 && data[next - 3] == 10 && data[next - 2] == 13 && data[next - 1] == 10) {
                            if (this.responseHeaders.containsKey("Content-Length")) {
                                String string = this.responseHeaders.get("Content-Length");
                                if (NumberClassifier.classifyNumber(string) == 1) {
                                    contentLength = Integer.valueOf(string);
                                    hasContentLength = 1;
                                    complete = contentLength == 0 ? 1 : 0;
                                }
                            }
                            // Chunking is recognised only for the exact value "chunked".
                            if (this.responseHeaders.containsKey("Transfer-Encoding") && this.responseHeaders.get("Transfer-Encoding").equals("chunked")) {
                                chunked = 1;
                            }
                            inHeaders = 0;
                            length = 0;
                            continue;
                        }
                        if (next > 2 && data[next - 2] == 13 && data[next - 1] == 10) {
                            // lineStart marks where the current line begins in data, and the line
                            // is copied without its CRLF. Example: "Content-Type: text/html"
                            // becomes key "Content-Type" with value "text/html", and "HTTP/1.1 200
                            // OK" is stored under "EstHeader".
                            int lineLength = next - lineStart - 2;
                            byte[] lineBytes = new byte[lineLength];
                            for (int k = 0; k < lineLength; ++k) {
                                lineBytes[k] = data[lineStart + k];
                            }
                            String string = new String(lineBytes);
                            if (string.indexOf("HTTP/1.1") == 0) {
                                this.responseHeaders.put("EstHeader", string);
                            } else if (string.indexOf(':') >= 0) {
                                this.responseHeaders.put(string.substring(0, string.indexOf(':')), string.substring(string.indexOf(':') + 1).trim());
                            } else {
                                this.responseHeaders.put("CadDezconocida", string);
                            }
                            // Header lines stay in data; only the empty line resets length.
                            length = next;
                            lineStart = length;
                            continue;
                        }
                    } else if (hasContentLength != 1) {
                        if (chunked == 1) {
                            // "0\r\n\r\n" closes a chunked body
                            if (next > 5 && data[next - 5] == 48 && data[next - 4] == 13 && data[next - 3] == 10 && data[next - 2] == 13 && data[next - 1] == 10) {
                                complete = 1;
                            }
                        }
                        // Without a length or chunks, the body ends when the server closes the connection.
                    } else if (next == contentLength) {
                        complete = 1;
                    }
                    length = next;
                }
                // Completion is tested after each read block, not after each byte.
                if (complete == 1) break;
            }
        }
        catch (IOException iOException) {
            // waitState 0 means the socket watcher closed the socket on timeout, so that expected
            // failure is not logged.
            if (this.waitState != 0) {
                ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:ExtCadBuffer", Log.getStackTraceString(iOException));
            }
            return false;
        }
        // A body cut short of its length or of its last chunk is a failed read.
        if (inHeaders == 0 && (complete == 1 || hasContentLength != 1 && chunked != 1 && length > 0)) {
            try {
                byte[] body;
                // Example: "5\r\nhello\r\n0\r\n\r\n" parses size 5 as hex, copies "hello", skips
                // the CRLF after it, then parses size 0, leaving "hello". A size line that is not
                // plain hex makes parseInt throw, and one over 1024 bytes throws IOException; both
                // end in false.
                if (chunked == 1) {
                    // Strip the chunk size lines and keep only the chunk data.
                    byte[] sizeBuffer = new byte[1024];
                    // decoded cannot outgrow length, as each data byte adds at most one decoded
                    // byte.
                    byte[] decoded = new byte[length];
                    int readingSize = 1;
                    int decodedLength = 0;
                    int chunkRead = 0;
                    int chunkSize = 0;
                    int sizeLength = 0;
                    for (int j = 0; j < length; ++j) {
                        if (readingSize == 1) {
                            if (data[j] == 13 && j + 1 < length && data[j + 1] == 10) {
                                chunkSize = Integer.parseInt(new String(ByteArrays.copyOf(sizeBuffer, sizeLength)), 16);
                                readingSize = 0;
                                chunkRead = 0;
                                j = j + 1;
                                continue;
                            }
                            if (sizeLength >= sizeBuffer.length) {
                                throw new IOException("Invalid chunk size line");
                            }
                            sizeBuffer[sizeLength] = data[j];
                            ++sizeLength;
                        } else {
                            if (chunkRead < chunkSize) {
                                decoded[decodedLength] = data[j];
                                ++decodedLength;
                                ++chunkRead;
                            }
                            // Only after the whole chunk is copied does a following CRLF switch
                            // back to reading a size line.
                            if (chunkRead == chunkSize && j + 2 < length && data[j + 1] == 13 && data[j + 2] == 10) {
                                j = j + 2;
                                readingSize = 1;
                                sizeLength = 0;
                            }
                        }
                    }
                    body = ByteArrays.copyOf(decoded, decodedLength);
                } else {
                    body = ByteArrays.copyOf(data, length);
                }
                // Applied after chunk removal, to the whole body, whenever Content-Encoding
                // contains "gzip".
                if (this.responseHeaders.containsKey("Content-Encoding") && this.responseHeaders.get("Content-Encoding").indexOf("gzip") != -1) {
                    body = GzipDecompressor.decompressGzip(body);
                }
                this.responseBody = body;
                return true;
            }
            catch (Exception exception) {
                ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:ExtCadBuffer->respUrlBytes", Log.getStackTraceString(exception));
                return false;
            }
        }
        return false;
    }

    /**
     * Decodes with the platform default charset; returns null until a read succeeds.
     */
    public final String getResponseText() {
        if (this.responseBody != null) {
            return new String(this.responseBody);
        }
        return null;
    }

    /**
     * Same as sendRequestWithHeaders with no query parameters.
     */
    public final void sendRequest(String hostUrl, String path, int method, String[] headerNames, String[] headerValues) {
        this.sendRequestWithHeaders(hostUrl, path, method, null, null, headerNames, headerValues);
    }

    /**
     * Starts the worker only when status is 1. Nothing in this class sets status back to 1, so
     * each session serves one request and later calls do nothing. The request is sent with a null
     * body.
     */
    public final void sendRequestWithHeaders(final String hostUrl, final String path, final int method, final String[] paramNames, final String[] paramValues, final String[] headerNames, final String[] headerValues) {
        ErrorLogger.logDebug("+++ SSG +++");
        try {
            if (this.status == 1) {
                // Reported before the worker starts, so it cannot overwrite the worker's statuses.
                this.status = 11;
                this.onStatusChanged(this.status);
                // The thread is not kept; its progress is seen only through status.
                new Thread(new Runnable(){

                    @Override
                    public final void run() {
                        try {
                            HttpSession.this.status = 2;
                            HttpSession.this.onStatusChanged(HttpSession.this.status);
                            HttpSession.runRequest(HttpSession.this, hostUrl, path, method, paramNames, paramValues, headerNames, headerValues, null);
                            return;
                        }
                        catch (Exception exception) {
                            HttpSession.this.status = -2;
                            HttpSession.this.onStatusChanged(HttpSession.this.status);
                            ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:SSG->Thread", Log.getStackTraceString(exception));
                            return;
                        }
                    }
                }).start();
            }
            return;
        }
        catch (Exception exception) {
            this.status = -11;
            this.onStatusChanged(this.status);
            ErrorLogger.logSendError("Error_MyLibGNet_SincroServHTTP:SSG", Log.getStackTraceString(exception));
            return;
        }
    }

    /**
     * Accepts 1..599 seconds; any other value, such as 0 or 600, restores 40. The watchdog reads
     * the value when it starts, so a change affects requests started afterwards.
     */
    public final void setSocketTimeout(int seconds) {
        if (seconds > 0 && seconds < 600) {
            this.socketTimeout = seconds;
            return;
        }
        this.socketTimeout = 40;
    }

    /**
     * Accepts 6..599 seconds; 5 or less, or 600 or more, restores 30.
     */
    public final void setWaitTimeout(int seconds) {
        if (seconds > 5 && seconds < 600) {
            this.waitTimeout = seconds;
            return;
        }
        this.waitTimeout = 30;
    }

}
