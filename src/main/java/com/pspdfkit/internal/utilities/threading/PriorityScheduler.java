/*
 * Runs RxJava actions on a fixed set of daemon threads, taking queued work by priority. The
 * constructor starts one endless loop per worker, each blocking on a shared PriorityBlockingQueue;
 * priority() hands out Schedulers whose workers wrap each action in a PriorityTask and offer it to
 * that queue. Equal priorities run in creation order. shutdown() and awaitShutdown() end the loops
 * by interrupting them, and nothing sets running back to true.
 */
package com.pspdfkit.internal.utilities.threading;

import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Scheduler that runs queued tasks in priority order on a fixed pool of daemon threads.
 */
public class PriorityScheduler {
    private static final String LOG_TAG = "PSPDF.PriorityScheduler";

    /**
     * Higher numbers run first, since PriorityTask.compareTo sorts larger priorities to the head
     * of the queue; BACKGROUND (1) is the lowest and HIGHER (15) the highest.
     */
    public static final int PRIORITY_LOW = 3;
    public static final int PRIORITY_BACKGROUND = 1;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_HIGH = 10;

    public static final int PRIORITY_HIGHER = 15;

    private boolean running = true;
    @NonNull
    private final PriorityBlockingQueue<PriorityTask> queue;

    @NonNull
    private final ExecutorService executorService;
    /**
     * One Future per worker loop, kept so shutdown() can cancel them.
     */
    @NonNull
    private final Future[] tasks;

    public PriorityScheduler(@NonNull final String name, final int workers) {
        queue = new PriorityBlockingQueue<>();

        // All pool threads share the given name and are daemons, so they never keep the JVM from
        // exiting.
        executorService = Executors.newFixedThreadPool(workers, run -> {
            final Thread thread = new Thread(run, name);
            thread.setDaemon(true);
            return thread;
        });

        tasks = new Future[workers];
        for (int i = 0; i < workers; i++) {
            tasks[i] = executorService.submit(() -> {
                while (running) {
                    // Reset on every pass, undoing any thread priority change a previous task
                    // made.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        // An interrupt from shutdown() lands here while take() blocks, ending the
                        // loop.
                        handleTask(queue);
                    } catch (InterruptedException e) {
                        // Just finish.
                        return;
                    } catch (Exception e) {
                        // Any other exception ends this loop and it is not resubmitted, leaving
                        // the scheduler with one worker fewer.
                        PdfLog.e(LOG_TAG, e, "Unhandled exception on priority scheduler");
                        // Unfortunately, we can't continue here.
                        throw e;
                    }
                }
            });
        }
    }

    private static void handleTask(@NonNull final PriorityBlockingQueue<PriorityTask> queue) throws InterruptedException {
        queue.take().run();
    }

    /**
     * Stops the workers, then waits up to timeoutMs for the threads to end; an interrupt while
     * waiting is only logged.
     */
    public void awaitShutdown(final long timeoutMs) {
        shutdown();

        try {
            executorService.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
            // Ignored.
            PdfLog.i(LOG_TAG, "Awaiting for the scheduler's termination failed but the exception was ignored. Maybe it's already terminated?");
        }
    }

    public void clear() {
        queue.clear();
    }

    public boolean isIdle() {
        // Checks only the queue, so it is true while a task already taken still runs.
        return queue.isEmpty();
    }

    @NonNull
    public Scheduler priority(final int priority) {
        return new InnerPriorityScheduler(priority);
    }

    public void shutdown() {
        running = false;

        for (Future task : tasks) {
            // cancel(true) interrupts loops blocked in take(); tasks still in the queue stay there
            // and never run.
            task.cancel(true);
        }

        executorService.shutdownNow();
    }

    /**
     * Blocking call that waits for this scheduler to be completely idle
     * Be cautious with this, there isn't anything preventing you from producing work from other threads
     */
    public void waitForIdle() {
        // Spins without sleeping until the queue is empty, ignoring tasks that are still
        // executing.
        while (true) {
            if (queue.isEmpty()) {
                return;
            }
        }
    }

    public static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        @NonNull
        private final Runnable runnable;
        private final int priority;
        /**
         * Captured at construction, so among equal priorities the earlier task compares smaller
         * and is taken first.
         */
        private final long timestamp = SystemClock.elapsedRealtimeNanos();

        private PriorityTask(@NonNull final Runnable runnable, final int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public int compareTo(@NonNull final PriorityTask o) {
            if (o.priority == priority) {
                // Timestamps 100 and 250 give -150, so the first task wins; gaps beyond about 2.1
                // seconds exceed an int.
                long diff = this.timestamp - o.timestamp;
                // Clamp the difference to the int range.
                return diff >= Integer.MAX_VALUE ? Integer.MAX_VALUE
                        : diff <= Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) diff;
            }

            // Reversed so a higher priority sorts first: 10 against 5 yields 5 - 10 = -5.
            return o.priority - priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PriorityTask)) {
                return false;
            }

            PriorityTask that = (PriorityTask) o;

            // Includes the timestamp, so two wrappers of one runnable at one priority differ
            // unless made in the same nanosecond.
            return priority == that.priority && timestamp == that.timestamp && runnable.equals(that.runnable);

        }

        @Override
        public int hashCode() {
            int result = runnable.hashCode();
            result = 31 * result + priority;
            return result;
        }
    }

    /**
     * Non-static so createWorker() reaches the outer queue; every worker it makes stamps its tasks
     * with this priority.
     */
    public class InnerPriorityScheduler extends Scheduler {
        private final int priority;

        public InnerPriorityScheduler(final int priority) {
            this.priority = priority;
        }

        @NonNull
        @Override
        public Scheduler.Worker createWorker() {
            return new PriorityWorker(queue, priority);
        }
    }

    /**
     * Holds one removal handle per pending task, so disposing the worker withdraws all tasks it
     * queued that have not started.
     */
    public static class PriorityWorker extends Scheduler.Worker {
        @NonNull
        private final CompositeDisposable compositeDisposable = new CompositeDisposable();
        private final PriorityBlockingQueue<PriorityTask> queue;
        private final int priority;

        public PriorityWorker(final PriorityBlockingQueue<PriorityTask> queue, final int priority) {
            this.queue = queue;
            this.priority = priority;
        }

        @Override
        public void dispose() {
            compositeDisposable.dispose();
        }

        @Override
        public boolean isDisposed() {
            return compositeDisposable.isDisposed();
        }

        @NonNull
        @Override
        public Disposable schedule(@NonNull final Runnable action, final long delayTime,
                                   @NonNull final TimeUnit unit) {

            // The single-element array lets the task's lambda reach the removal handle, which is
            // created after the task.
            final Disposable[] removal = new Disposable[1];
            final PriorityTask task = new PriorityTask(() -> {
                // A started task deletes its handle without disposing it, so the composite does
                // not grow with finished tasks.
                compositeDisposable.delete(removal[0]);
                action.run();
            }, priority);
            // Drop the queued task once this worker or the returned disposable gets disposed.
            removal[0] = Disposable.fromAction(() -> {
                queue.remove(task);
                compositeDisposable.delete(removal[0]);
            });
            compositeDisposable.add(removal[0]);

            queue.offer(task, delayTime, unit);

            // Disposing this withdraws the task if no worker has taken it yet; an action already
            // running is not interrupted.
            return removal[0];
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskPriority {
    }
}
