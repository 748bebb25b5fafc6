/*
 * Blocks the calling thread for a given or default time.
 */
package vn.jalvaro.core.move.utilities;

public class SleepUtilities {
    public static void Sleep(Object... values)
    {
        try {
            // The first argument must be a boxed Long (for example 500L), because casting a boxed
            // Integer to long throws ClassCastException. With no arguments, the wait is 3000 ms.
            Thread.sleep(values != null && values.length >0 ? (long)values[0] : 3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
