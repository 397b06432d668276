/*
 * Checks the network classes against LocalServer, without reaching any outside host. The send
 * helper waits for an HttpSession's final status and stores it in the status field. Body tests
 * cover Content-Length, chunked and gzip answers, a body ended by the close and a body cut short.
 * The TLS test builds a self-signed certificate for memory.one with keytool and installs it as the
 * default SSL context for the call. Other tests check failure codes for an unsaveable download and
 * an unresolvable host, and UrlResolver's parsing.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** UrlResolver, HttpSession and FileDownloader against a local server: how a body comes and ends. */
@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Sends one request and waits for its final status (5, or negative on failure). */
    private static HttpSession send(String url, String path, int method) {
        // Only the final status is kept, 5 on success or negative on failure; the statuses in
        // between are ignored.
        final int[] last = {0};
        HttpSession session = new HttpSession() {
            @Override
            public void onStatusChanged(int status) {
                if (status == 5 || status < 0) {
                    last[0] = status;
                }
            }
        };
        session.setSocketTimeout(10);
        session.setWaitTimeout(10);
        session.sendRequest(url, path, method, new String[]{"Host"}, new String[]{"127.0.0.1"});
        long end = System.currentTimeMillis() + 10000;
        while (last[0] == 0 && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
        }
        // The final status is copied into status so callers read it there. A 0 means no end came
        // within 10 s.
        session.status = last[0];
        return session;
    }

    private static String fetch(LocalServer server, String path) {
        HttpSession session = send(server.url(), path, HttpSession.METHOD_GET);
        assertEquals(5, session.status);
        return session.getResponseText();
    }

    @Test
    public void bodiesWithLengthChunkedAndGzipAreReadWhole() throws Exception {
        StringBuilder large = new StringBuilder();
        // 400 lines make 3490 bytes (10 of 7, 90 of 8 and 300 of 9), so the chunked answer comes
        // in pieces of 1000, 1000, 1000 and 490.
        for (int i = 0; i < 400; i++) {
            large.append("line ").append(i).append('\n');
        }
        byte[] body = large.toString().getBytes(StandardCharsets.UTF_8);
        try (LocalServer server = new LocalServer()) {
            server.serve("/length", body, LocalServer.Mode.LENGTH)
                    .serve("/chunked", body, LocalServer.Mode.CHUNKED)
                    .serve("/gzip", body, LocalServer.Mode.GZIP);
            assertEquals(large.toString(), fetch(server, "/length"));
            assertEquals(large.toString(), fetch(server, "/chunked"));
            // The gzip body is sent compressed with its compressed length, and it must come back
            // as the plain text.
            assertEquals(large.toString(), fetch(server, "/gzip"));
        }
    }

    @Test
    public void aBodyEndsAtItsLengthOrAtTheCloseAndACutBodyFails() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/empty", "")
                    .serve("/closed", "HTTP/1.1 200 OK\r\n\r\nfirst\r\n\r\nsecond".getBytes(StandardCharsets.US_ASCII), LocalServer.Mode.RAW)
                    .serve("/cut", "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nonly part".getBytes(StandardCharsets.US_ASCII), LocalServer.Mode.RAW);
            assertEquals("", fetch(server, "/empty"));
            assertEquals("first\r\n\r\nsecond", fetch(server, "/closed"));
            HttpSession cut = send(server.url(), "/cut", HttpSession.METHOD_GET);
            // A body cut before its declared length ends in -51.
            assertEquals(-51, cut.status);
        }
    }

    @Test
    public void aPutIsSentAsAPut() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/item", "OK");
            assertEquals(5, send(server.url(), "/item", HttpSession.METHOD_PUT).status);
            // The request line must name the PUT method.
            assertTrue(server.heads.get(0), server.heads.get(0).startsWith("PUT /item HTTP/1.1"));
        }
    }

    @Test
    public void tlsTakesOnlyACertificateForTheUrlsHost() throws Exception {
        File store = folder.newFile("memory.p12");
        // The empty file is removed so that keytool creates the store itself.
        store.delete();
        // A key pair whose certificate names memory.one as both CN and DNS name, valid for two
        // days.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "memory",
                "-keyalg", "RSA", "-dname", "CN=memory.one", "-ext", "SAN=dns:memory.one", "-validity", "2",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret1").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret1".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as key and trust material, so the self-signed certificate is
        // trusted.
        trust.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        SSLContext before = SSLContext.getDefault();
        // The session uses the default SSL context, which is restored in finally for later tests.
        SSLContext.setDefault(context);
        try (LocalServer server = new LocalServer(context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1")))) {
            server.serve("/secure", "OK");
            // Keeps the ":port" part of the server url.
            String port = server.url().substring(server.url().lastIndexOf(':'));
            HttpSession named = send("https://memory.one" + port, "/secure", HttpSession.METHOD_GET);
            assertEquals(5, named.status);
            assertEquals("OK", named.getResponseText());
            // Reached by IP address, the host does not match the certificate's name, so the
            // request fails.
            assertTrue(send("https://127.0.0.1" + port, "/secure", HttpSession.METHOD_GET).status < 0);
        } finally {
            SSLContext.setDefault(before);
        }
    }

    @Test
    public void aDownloadThatCannotBeSavedIsAFailure() throws Exception {
        // A plain file stands where a folder is expected, so the download cannot be saved.
        File notADirectory = folder.newFile("plain");
        try (LocalServer server = new LocalServer()) {
            server.serve("/file", "data");
            final int[] last = {0};
            new FileDownloader() {
                @Override
                public void notifyStatus(int status) {
                    last[0] = status;
                }
            }.downloadFile(server.url(), "/file", notADirectory.getPath(), "file");
            long end = System.currentTimeMillis() + 10000;
            while (last[0] == 0 && System.currentTimeMillis() < end) {
                SystemClock.sleep(20);
            }
            // The failure to save is reported as -102.
            assertEquals(-102, last[0]);
        }
    }

    @Test
    public void anUnreachableHostEndsWithANegativeStatus() {
        final int[] last = {0};
        HttpSession session = new HttpSession() {
            @Override
            public void onStatusChanged(int status) {
                last[0] = status;
            }
        };
        session.sendRequest("http://no-such-host.invalid", "/", HttpSession.METHOD_GET, null, null);
        long end = System.currentTimeMillis() + 10000;
        // Waits while statuses stay non-negative; the first negative one ends the wait.
        while (last[0] >= 0 && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
        }
        // The failed name lookup ends in -31.
        assertEquals(-31, last[0]);
    }

    @Test
    public void urlPartsAreRecognised() {
        assertEquals("memory.one/x", UrlResolver.stripScheme("http://memory.one/x"));
        assertEquals("memory.one", UrlResolver.stripScheme("https://memory.one"));
        // Without a scheme the result is empty, not the input.
        assertEquals("", UrlResolver.stripScheme("memory.one"));
        assertTrue(UrlResolver.isIpv4Address("127.0.0.1"));
        // Three parts, or parts made of letters, are not an IPv4 address.
        assertFalse(UrlResolver.isIpv4Address("127.0.0"));
        assertFalse(UrlResolver.isIpv4Address("a.b.c.d"));
        UrlResolver resolver = new UrlResolver();
        assertTrue(resolver.parseHostPort("http://127.0.0.1:8080"));
        assertEquals(8080, resolver.port);
        assertEquals("http://127.0.0.1:8080", resolver.urlPrefix);
        assertTrue(resolver.parseHostPort("https://127.0.0.1"));
        // https with no port gives 443.
        assertEquals(443, resolver.port);
        // A url with two port parts is refused.
        assertFalse(resolver.parseHostPort("http://127.0.0.1:1:2"));
        // A url with no scheme is a plain host: no prefix or TLS is left from the call before.
        assertTrue(resolver.parseHostPort("https://127.0.0.1"));
        assertTrue(resolver.parseHostPort("127.0.0.1"));
        assertEquals("127.0.0.1", resolver.urlPrefix);
        // A plain host defaults to port 80.
        assertEquals(80, resolver.port);
    }
}
