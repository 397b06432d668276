/*
 * Checks ErrorLogger's reports against a LocalServer. The shared static sender is created by
 * ensureSender and then pointed at the local server. A report made while sending is off produces
 * no request, and one made after setSendEnabled(true) arrives with the app name and the
 * url-encoded text. When the host cannot be reached, the report goes to the fallback url instead.
 * Each test turns sending off in finally, because the flag is static.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import app.net.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error reports: always logged, and sent to the error server only while sending is turned on. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    @Test
    public void reportsGoToTheErrorServerOnlyWhenSendingIsOn() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/errors.php", "OK");
            ErrorLogger.ensureSender();
            // The sender is shared static state, so its host, path and fallback url are
            // overwritten here to reach the local server.
            InfoSender sender = ErrorLogger.sender;
            sender.appName = "TheTeacherMemoryGame";
            sender.host = server.url();
            sender.path = "/errors.php";
            sender.url = "";

            // With sending off the report is only logged: after 500 ms the server has seen
            // nothing.
            ErrorLogger.logSendError("Error_Test:Off", "stack");
            SystemClock.sleep(500);
            assertEquals(0, server.requests.size());

            ErrorLogger.setSendEnabled(true);
            ErrorLogger.logSendError("Error_Test:On", "stack");
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to 10 s until the sender records the server's OK answer.
            while (!"OK".equals(sender.result) && System.currentTimeMillis() < end) {
                SystemClock.sleep(50);
            }
            assertEquals("OK", sender.result);
            assertEquals(1, server.requests.size());
            // The query carries the app name and the report text url-encoded, with ':' sent as
            // %3A.
            assertTrue(server.requests.get(0), server.requests.get(0).contains("App=TheTeacherMemoryGame")
                    && server.requests.get(0).contains("cadSegui=Error_Test%3AOn"));
        } finally {
            // The flag is static, so it is turned off even when an assertion fails.
            ErrorLogger.setSendEnabled(false);
        }
    }

    @Test
    public void aReportTheServerCannotTakeGoesToTheFallbackUrl() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/fallback.php", "OK");
            ErrorLogger.ensureSender();
            InfoSender sender = ErrorLogger.sender;
            // The .invalid domain never resolves, so the send to the host fails and the fallback
            // url is used.
            sender.host = "http://no-such-host.invalid";
            sender.path = "/errors.php";
            sender.url = server.url() + "/fallback.php";
            ErrorLogger.setSendEnabled(true);
            ErrorLogger.logSendError("Error_Test:Fallback", "stack");
            long end = System.currentTimeMillis() + 10000;
            while (!"OK".equals(sender.result) && System.currentTimeMillis() < end) {
                SystemClock.sleep(50);
            }
            assertEquals("OK", sender.result);
            assertTrue(server.requests.get(0).startsWith("/fallback.php?App="));
            // The Host header names the fallback's host alone, not its path.
            assertTrue(server.heads.get(0), server.heads.get(0).contains("\nHost: " + server.url().substring(7) + "\n"));
        } finally {
            ErrorLogger.setSendEnabled(false);
        }
    }
}
