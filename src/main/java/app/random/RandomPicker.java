package app.random;

import android.os.SystemClock;
import android.util.Log;

import app.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class RandomPicker {

    public static List<Integer> pickRandom(int maxNumber, int countToPick) {
        // Returns null when maxNumber is below 2 or countToPick exceeds it. A count of 0 gives an
        // empty list, and a negative count throws and returns null.
        if (maxNumber <= 1 || countToPick > maxNumber) {
            return null;
        }
        try {
            List<Integer> numbers = new ArrayList<>(maxNumber);
            for (int i = 1; i <= maxNumber; i++) {
                numbers.add(i);
            }

            long time1 = System.currentTimeMillis();
            SystemClock.sleep(35);
            long time2 = System.currentTimeMillis();
            Random random = new Random((time2 / 23 * 1234) + (time1 * 36));

            // Draw without repetition from the remaining numbers
            List<Integer> result = new ArrayList<>(countToPick);
            while (result.size() < countToPick) {
                int index = random.nextInt(numbers.size());
                result.add(numbers.get(index));
                // The drawn value leaves the pool, so later picks stay distinct and the nextInt
                // bound shrinks by one per pick.
                numbers.remove(index);
            }
            return result;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_GenNumAle:ObtNumAleEntre", Log.getStackTraceString(e));
            return null;
        }
    }
}
