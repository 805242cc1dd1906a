// Stand-in for the bidding adapter's signal batch: counts open requests and runs the done
// task once, when every entered request has left.
package ads.bidding.adapter.core.common;

public class SignalBatch {

    private int open;
    private Runnable doneTask;

    public synchronized void enter() {
        open++;
    }

    public void leave() {
        Runnable ready;
        synchronized (this) {
            if (open == 0) {
                throw new IllegalStateException("leave() without enter()");
            }
            open--;
            ready = takeIfDone();
        }
        if (ready != null) {
            ready.run();
        }
    }

    // Runs at once if no request is open, else after the last leave().
    public void notifyDone(Runnable task) {
        Runnable ready;
        synchronized (this) {
            doneTask = task;
            ready = takeIfDone();
        }
        if (ready != null) {
            ready.run();
        }
    }

    // Handing the task out clears it, so it runs only once. The task runs outside the lock.
    private Runnable takeIfDone() {
        if (open > 0 || doneTask == null) {
            return null;
        }
        Runnable task = doneTask;
        doneTask = null;
        return task;
    }
}
