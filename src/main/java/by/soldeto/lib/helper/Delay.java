package by.soldeto.lib.helper;

public class Delay {

    /**
     * Sleeps the calling thread; an interrupt ends the sleep early.
     */
    public static void thread(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
