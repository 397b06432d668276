/*
 * Counts rapid clicks in a series and reports one total per series on a Handler. Each
 * startClickTracking call starts a thread that records the time, sleeps one interval, then calls
 * dispatchClick under the class lock. dispatchClick decides whether this click ends its series.
 * All counters are static, so every instance shares one series. Subclasses receive the result by
 * overriding onClickTracked.
 */
package app.image;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import app.log.ErrorLogger;

public class ClickDebouncer {
    protected static View view;
    private static volatile long lastClickTime;
    /**
     * The interval sets both how close two clicks must be to join one series and how long each
     * click thread waits before it decides.
     */
    private static long clickIntervalMs = 350;
    /**
     * The count starts at 1 for the first click. Each click that a later one overtook adds one,
     * and the count is reset to 1 after delivery.
     */
    private static int clickCount = 1;
    private static int pendingCount = 0;
    private static int pendingIndex = -1;
    private static volatile int lastIndex = -1;
    private static String pendingTag = "";
    private Handler handler;
    /**
     * The task runs on the handler's thread and reads the pending fields that dispatchClick wrote
     * under the class lock just before posting.
     */
    private Runnable deliverTask = new Runnable() {
        @Override
        public final void run() {
            if (pendingIndex >= 0) {
                return;
            }
            onClickTracked(pendingTag, pendingCount);
        }
    };

    /**
     * This hook is empty here; subclasses override it to receive the tag and the click count of a
     * finished series.
     */
    public void onClickTracked(String tag, int count) {
    }

    /**
     * A click is last in its series when lastClickTime still equals its own time after the sleep.
     * For example, clicks at 0, 100 and 200 ms: the first thread finds 200 and stays silent, the
     * second finds 200 > 100 and counts 2, and the third finds its own time and delivers 3.
     */
    final void dispatchClick(boolean sameWindow, long now, String tag, int index) {
        try {
            if (sameWindow) {
                if (now == lastClickTime) {
                    pendingCount = ++clickCount;
                    pendingTag = tag;
                    pendingIndex = index;
                    handler.post(deliverTask);
                    clickCount = 1;
                    return;
                }
                // A later click moved lastClickTime past this one, so this thread only adds to the
                // count and leaves delivery to the later thread.
                if (now < lastClickTime) {
                    clickCount++;
                    return;
                }
            } else if (now == lastClickTime) {
                clickCount = 1;
                pendingCount = 1;
                pendingTag = tag;
                pendingIndex = index;
                handler.post(deliverTask);
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Click:GestionEfecClickTimeReal", Log.getStackTraceString(e));
        }
    }

    public final void startClickTracking(final String tag) {
        view = null;
        try {
            if (handler == null) {
                // new Handler() binds to the calling thread's Looper and throws on a thread
                // without one. That exception is logged and handler stays null, so a later post
                // fails inside dispatchClick's catch.
                handler = new Handler();
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Click:HResul_EfecClickTimeReal", Log.getStackTraceString(e));
        }
        try {
            final int index = -1;
            // Waits one interval; only the last click of a quick series reports the accumulated count.
            Thread thrClick = new Thread() {
                public final void run() {
                    try {
                        long now = System.currentTimeMillis();
                        // A lastClickTime of 0 means no click has been seen yet, so the first call
                        // always takes the single-click path below.
                        if (lastClickTime != 0 && now - lastClickTime < clickIntervalMs && lastIndex == index) {
                            lastClickTime = now;
                            SystemClock.sleep(clickIntervalMs);
                            // The click threads of a series update the shared count one at a time.
                            synchronized (ClickDebouncer.class) {
                                dispatchClick(true, now, tag, index);
                            }
                            return;
                        }
                        lastIndex = index;
                        lastClickTime = now;
                        SystemClock.sleep(clickIntervalMs);
                        synchronized (ClickDebouncer.class) {
                            dispatchClick(false, now, tag, index);
                        }
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_MyLibG_MLG_Click:HEfecClickTimeReal", Log.getStackTraceString(e));
                    }
                }
            };
            thrClick.start();
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Click:EfecClickTimeReal", Log.getStackTraceString(e));
        }
    }
}
