/*
 * Splits an http or https URL into host and port and resolves the host to an IPv4 address.
 * stripScheme only removes the scheme, and isIpv4Address checks for four dot-separated parts that
 * NumberClassifier classifies as 1. parseHostPort uses both and fills urlPrefix, resolvedIp,
 * address, port and useTls. It returns false when the host does not resolve to IPv4 text, when the
 * text has more than one colon, or when an exception is thrown.
 */
package app.net;

import android.util.Log;

import app.image.NumberClassifier;
import app.log.ErrorLogger;

import java.net.InetAddress;

public class UrlResolver {

    /**
     * Scheme plus host name, with ":port" added only when a valid explicit port was given; null
     * after a failed parse.
     */
    String urlPrefix = null;
    String resolvedIp = null;
    /**
     * Stays 80 until parseHostPort runs; afterwards it holds the explicit port or the scheme
     * default of 443 for https and 80 otherwise.
     */
    int port = 80;
    private InetAddress address = null;
    boolean useTls = false;

    public static String stripScheme(String url) {
        int i = url.indexOf("http://");
        if (i == 0) {
            i += 7;
        } else {
            i = url.indexOf("https://");
            if (i == 0) {
                i += 8;
            } else {
                return "";
            }
        }

        return url.substring(i);
    }

    public static boolean isIpv4Address(String url) {
        try {
            if (url.length() >= 7 && url.length() <= 15) {
                // split drops trailing empty parts, so "1.2.3." yields three parts and is
                // rejected.
                String[] splitted = url.split("\\.");
                if (splitted.length == 4) {
                    for (int i = 0; i < 4; ++i) {
                        if (NumberClassifier.classifyNumber(splitted[i]) != 1) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibGNet_MyNet:VerifIp", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * A bad port never causes failure: once the host gives IPv4 text, the result is true with the
     * port set to the scheme default.
     */
    public final boolean parseHostPort(String url) {
        try {
            int urlIdx = url.indexOf("http://");
            if (urlIdx == 0) {
                urlPrefix = "http://";
                urlIdx += 7;
                url = url.substring(urlIdx);
                useTls = false;
            } else {
                urlIdx = url.indexOf("https://");
                if (urlIdx == 0) {
                    urlPrefix = "https://";
                    urlIdx += 8;
                    url = url.substring(urlIdx);
                    useTls = true;
                } else {
                    // A url with no scheme is a plain host, reached without TLS.
                    urlPrefix = "";
                    useTls = false;
                }
            }

            // "a.com:8080" splits into ["a.com","8080"]; a third part falls through to the failure
            // at the end.
            String[] HostPort = url.split(":");
            if (HostPort.length == 2) {
                if (!isIpv4Address(HostPort[0])) {
                    InetAddress tAddress = InetAddress.getByName(HostPort[0]);
                    byte[] tIpBytes = tAddress.getAddress();
                    resolvedIp = "";
                    for (int i = 0; i < tIpBytes.length; ++i) {
                        if (i > 0) {
                            resolvedIp += ".";
                        }
                        // Masking with 0xff turns signed bytes into 0 to 255, so byte -64 becomes
                        // "192".
                        resolvedIp += String.valueOf(tIpBytes[i] & 0xff);
                    }
                    // An IPv6 result has 16 parts, fails this check and clears the fields.
                    if (!isIpv4Address(resolvedIp)) {
                        urlPrefix = null;
                        resolvedIp = null;
                        port = 80;
                        return false;
                    }
                    address = tAddress;
                    // urlPrefix keeps the host name as written, not the resolved address.
                    urlPrefix += HostPort[0];
                } else {
                    resolvedIp = HostPort[0];
                    urlPrefix += HostPort[0];
                    address = InetAddress.getByName(resolvedIp);
                }

                if (NumberClassifier.classifyNumber(HostPort[1]) == 1) {
                    // A port too large for int, such as "99999999999", makes valueOf throw, so the
                    // method ends in the catch and returns false.
                    int tmpPort = Integer.valueOf(HostPort[1]);
                    // An out-of-range port such as 70000 is ignored: the scheme default is used
                    // and urlPrefix gets no port.
                    if (tmpPort < 0 || tmpPort > 65535) {
                        if (useTls) {
                            port = 443;
                            return true;
                        } else {
                            port = 80;
                            return true;
                        }
                    } else {
                        port = tmpPort;
                        urlPrefix += ":" + HostPort[1];
                        return true;
                    }
                } else {
                    if (useTls) {
                        port = 443;
                        return true;
                    } else {
                        port = 80;
                        return true;
                    }
                }
            } else if (HostPort.length == 1) {
                if (!isIpv4Address(HostPort[0])) {
                    InetAddress tAddress = InetAddress.getByName(HostPort[0]);
                    byte[] tIpBytes = tAddress.getAddress();
                    resolvedIp = "";
                    for (int i = 0; i < tIpBytes.length; ++i) {
                        if (i > 0) {
                            resolvedIp += ".";
                        }
                        resolvedIp += String.valueOf(tIpBytes[i] & 0xff);
                    }
                    if (!isIpv4Address(resolvedIp)) {
                        urlPrefix = null;
                        resolvedIp = null;
                        port = 80;
                        return false;
                    }
                    address = tAddress;
                    urlPrefix += HostPort[0];
                } else {
                    resolvedIp = HostPort[0];
                    urlPrefix += HostPort[0];
                    address = InetAddress.getByName(resolvedIp);
                }

                if (useTls) {
                    port = 443;
                    return true;
                } else {
                    port = 80;
                    return true;
                }
            }

            // Reached with zero parts, as for ":", or with three or more parts, as for "a:1:2";
            // port still takes the scheme default.
            urlPrefix = null;
            resolvedIp = null;
            if (useTls) {
                port = 443;
                return false;
            } else {
                port = 80;
                return false;
            }
        } catch (Exception e) {
            // Errors such as an unknown host from getByName are logged, and the fields keep
            // whatever values were set before the failure.
            ErrorLogger.logSendError("Error_MyLibGNet_MyNet:Link", Log.getStackTraceString(e));
        }
        return false;
    }

}
