/*
 * Tests task scheduling and the retrying job base class on real threads, timed with sleeps. The
 * first test builds three delayed tasks on the IO queue from one TaskManager, cancels one, resets
 * the manager and restarts only one, so only that task's run should be counted. StepJob is a
 * scripted AbstractJob whose execute acts by attempt number, which lets the second test drive one
 * job through a retry, a pause, an outside resume and a completion, and another into a timeout
 * that reports false.
 */
package com.kochava.core.job.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kochava.core.task.action.internal.TaskFailedException;
import com.kochava.core.task.internal.TaskHandle;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManager;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksAndJobsTest {
    private final TaskManager taskManager = new TaskManager();

    @Test
    public void aTaskRunsAfterItsDelayUnlessCancelledOrReset() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // Each task adds a different power of ten, so the sum shows which ran: 1 means only
        // delayed, 11 would mean cancelled also ran, 101 dropped.
        TaskHandle delayed = taskManager.buildTask(TaskQueue.IO, runs::incrementAndGet);
        TaskHandle cancelled = taskManager.buildTask(TaskQueue.IO, () -> runs.addAndGet(10));
        TaskHandle dropped = taskManager.buildTask(TaskQueue.IO, () -> runs.addAndGet(100));
        delayed.startDelayed(300);
        cancelled.startDelayed(300);
        dropped.startDelayed(300);
        cancelled.cancel();
        // Reset discards pending tasks, including dropped, which was never cancelled; delayed is
        // then started again from its own handle.
        taskManager.reset();
        delayed.startDelayed(300);
        // At 100 ms the 300 ms delay has not passed, so nothing has run; by 700 ms it has.
        Thread.sleep(100);
        assertEquals(0, runs.get());
        Thread.sleep(600);
        assertEquals(1, runs.get());
    }

    /** Fails its first run, pauses on its second, finishes on the third unless told to wait. */
    private final class StepJob extends AbstractJob {
        private final boolean waitForever;
        private final long timeoutMillis;

        StepJob(boolean waitForever, long timeoutMillis, JobContext context) {
            super("StepJob", taskManager, TaskQueue.IO, context);
            this.waitForever = waitForever;
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        protected void execute() throws TaskFailedException {
            // Attempts count from 1; failing the first makes the base class retry, since
            // isRetryable always returns true.
            if (getAttemptCount() == 1) {
                throw new TaskFailedException("first run fails");
            }
            // Pausing returns without finishing, so the job waits for resume or for its timeout.
            if (getAttemptCount() == 2 || waitForever) {
                pause();
                return;
            }
            checkActive();
            finish(true);
        }

        @Override
        protected boolean isRetryable() {
            return true;
        }

        @Override
        protected long getTimeoutMillis() {
            // With 0, the first job stays paused through a 1.5 s sleep without completing; the
            // stuck job gets 1500 ms.
            return timeoutMillis;
        }

        /**
         * Gives the test a way to trigger resume from outside the job.
         */
        void wake() {
            resume();
        }
    }

    @Test
    public void aJobRetriesPausesResumesAndTimesOut() throws Exception {
        BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(2);
        StepJob job = new StepJob(false, 0, (handle, success) -> results.add(success));
        job.start();
        // By now attempt 1 has failed and attempt 2 has paused, so the job is neither running nor
        // completed; waking it runs attempt 3, which finishes true.
        Thread.sleep(1500);
        assertFalse(job.isRunning());
        assertFalse(job.isCompleted());
        job.wake();
        assertEquals(Boolean.TRUE, results.poll(2, TimeUnit.SECONDS));
        assertEquals(3, job.getAttemptCount());

        // waitForever pauses on every attempt after the first, so only the 1500 ms timeout ends
        // it, reporting false and marking it completed.
        StepJob stuck = new StepJob(true, 1500, (handle, success) -> results.add(success));
        stuck.start();
        assertEquals(Boolean.FALSE, results.poll(3, TimeUnit.SECONDS));
        assertTrue(stuck.isCompleted());
    }
}
