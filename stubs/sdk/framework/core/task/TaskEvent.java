/* Stand-in for the Getui SDK's TaskEvent: something put on the task manager's queue. */
package sdk.framework.core.task;

public abstract class TaskEvent {
    public abstract int getType();
}
