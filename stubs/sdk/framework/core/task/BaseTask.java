/* Stand-in for the Getui SDK's BaseTask: a unit of work the task manager runs after its delay. */
package sdk.framework.core.task;

import sdk.framework.core.log.Logger;

public abstract class BaseTask extends TaskEvent implements Runnable {
    protected long delay;
    protected volatile boolean cancelled;

    public BaseTask(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    public void execute() {
    }

    public void cancel() {
        cancelled = true;
    }

    protected void onFinish() {
    }

    public void dispose() {
    }

    /** Runs the task once; false when it was cancelled or failed. */
    public final boolean runTask() {
        if (cancelled) return false;
        try {
            execute();
            return true;
        } catch (Throwable t) {
            Logger.info("PushSdk", "task " + getType() + " failed: " + t);
            return false;
        } finally {
            onFinish();
        }
    }

    @Override
    public final void run() {
        runTask();
    }
}
