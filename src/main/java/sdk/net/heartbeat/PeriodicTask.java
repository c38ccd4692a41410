package sdk.net.heartbeat;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sdk.framework.core.manager.TaskManager;
import sdk.framework.core.task.BaseTask;

/**
 * A task run by the task manager after a delay; doTask does the work and afterRun follows each run.
 * schedule replaces any pending run, so the task is due once at a time.
 */
public abstract class PeriodicTask extends BaseTask {
	/** kept across a reset of the task manager */
	protected boolean persistent;
	protected volatile boolean stopped;
	private ScheduledFuture<?> pending;

	public PeriodicTask(long delay) {
		super(delay);
	}

	protected abstract void doTask();

	@Override
	public void execute() {
		super.execute();
		if (this.stopped) {
			return;
		}
		try {
			doTask();
		} finally {
			afterRun();
		}
	}

	public void afterRun() {
	}

	public boolean isPersistent() {
		return this.persistent;
	}

	public synchronized void schedule(long delay, TimeUnit unit) {
		if (this.pending != null) {
			this.pending.cancel(false);
		}
		this.delay = unit.toMillis(delay);
		TaskManager manager = TaskManager.getInstance();
		this.pending = manager == null ? null : manager.schedule(this, this.delay);
	}

	public synchronized void stop() {
		this.stopped = true;
		cancel();
		if (this.pending != null) {
			this.pending.cancel(false);
		}
	}
}
