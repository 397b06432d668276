package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** UrlResolver and HttpSession against a local server: the three ways a body can come. */
@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest {

    private static String fetch(LocalServer server, String path) {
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
        session.sendRequest(server.url(), path, HttpSession.METHOD_GET, new String[]{"Host"}, new String[]{"127.0.0.1"});
        long end = System.currentTimeMillis() + 10000;
        while (last[0] == 0 && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
        }
        assertEquals(5, last[0]);
        return session.getResponseText();
    }

    @Test
    public void bodiesWithLengthChunkedAndGzipAreReadWhole() throws Exception {
        StringBuilder large = new StringBuilder();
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
            assertEquals(large.toString(), fetch(server, "/gzip"));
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
        while (last[0] >= 0 && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
        }
        assertEquals(-31, last[0]);
    }

    @Test
    public void urlPartsAreRecognised() {
        assertEquals("memory.one/x", UrlResolver.stripScheme("http://memory.one/x"));
        assertEquals("memory.one", UrlResolver.stripScheme("https://memory.one"));
        assertEquals("", UrlResolver.stripScheme("memory.one"));
        assertTrue(UrlResolver.isIpv4Address("127.0.0.1"));
        assertFalse(UrlResolver.isIpv4Address("127.0.0"));
        assertFalse(UrlResolver.isIpv4Address("a.b.c.d"));
        UrlResolver resolver = new UrlResolver();
        assertTrue(resolver.parseHostPort("http://127.0.0.1:8080"));
        assertEquals(8080, resolver.port);
        assertEquals("http://127.0.0.1:8080", resolver.urlPrefix);
        assertTrue(resolver.parseHostPort("https://127.0.0.1"));
        assertEquals(443, resolver.port);
        assertFalse(resolver.parseHostPort("http://127.0.0.1:1:2"));
    }
}
