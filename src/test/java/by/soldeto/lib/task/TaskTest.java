/*
 * Checks Task with Robolectric: an async task that has run to its end returns false from run(),
 * and a delayed async task starts its work once the main looper's clock passes the delay.
 * asyncWork counts down a latch and afterAsync sets a flag, and the tests wait on these two.
 */
package by.soldeto.lib.task;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import by.soldeto.lib.task.listeners.AsyncInterface;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile boolean finished;

    private final AsyncInterface work = new AsyncInterface() {
        @Override
        public void asyncWork() {
            started.countDown();
        }

        @Override
        public void afterAsync() {
            finished = true;
        }
    };

    @Test
    public void finishedAsyncTaskRefusesASecondRun() throws Exception {
        Task task = Task.async(work);
        // Each pass sleeps 20 ms and drains the main looper, up to 250 times (5 s), so work posted
        // there, such as afterAsync, can run.
        for (int i = 0; i < 250 && !finished; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(finished);
        assertFalse(task.run());
    }

    @Test
    public void delayedAsyncWorkStartsWhenTheDelayEnds() throws Exception {
        Task.async(work, 5000);
        // The paused looper's clock moves only when told. idleFor moves it by exactly the 5000 ms
        // delay, and the work then has 2 s of real time to start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue("work not started 2 s after the delay", started.await(2, TimeUnit.SECONDS));
    }
}
