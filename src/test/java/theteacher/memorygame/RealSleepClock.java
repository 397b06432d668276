package theteacher.memorygame;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock as on a device, where sleep really waits: the game's own threads time the 650 ms
 * miss, the 3 s game end and the tap series with it. Robolectric's clock only moves when a test
 * runs the looper forward. It stands for every test (robolectric.properties): one shadow for all
 * keeps the threads a test leaves behind from spinning, and moving that clock, on a sleep that
 * returns at once.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt set for the caller, since this sleep throws nothing; unlike
            // Android's, it returns before the full time.
            Thread.currentThread().interrupt();
        }
    }
}
