// Stand-in for bolts' Task: a small completion holder (result or error) that runs continuations when done.
package bolts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Task<T> {
    private boolean completed;
    private T result;
    private Exception error;
    private final List<Runnable> continuations = new ArrayList<>();

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized boolean isFaulted() {
        return error != null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getError() {
        return error;
    }

    /** Completes the task with a result; false if it had already completed. */
    public boolean trySetResult(T value) {
        return complete(value, null);
    }

    /** Completes the task with an error; false if it had already completed. */
    public boolean trySetError(Exception e) {
        return complete(null, e);
    }

    private boolean complete(T value, Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            if (completed) return false;
            completed = true;
            result = value;
            error = e;
            notifyAll();
            toRun = new ArrayList<>(continuations);
            continuations.clear();
        }
        for (Runnable r : toRun) r.run();
        return true;
    }

    /** Runs the action (on the completing thread, or at once if already done) when the task ends. */
    public void onCompletion(Runnable action) {
        synchronized (this) {
            if (!completed) {
                continuations.add(action);
                return;
            }
        }
        action.run();
    }

    /** Blocks until the task ends or the timeout passes; true if it ended. */
    public synchronized boolean waitForCompletion(long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!completed) {
            long left = end - System.nanoTime();
            if (left <= 0) return false;
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return true;
    }
}
