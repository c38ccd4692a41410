/* Stand-in for the Getui SDK's reconnect notice: queued, the task manager connects again. */
package sdk.push.client.net.core;

import sdk.framework.core.task.TaskEvent;

public class ReconnectMessage extends TaskEvent {
    @Override
    public int getType() {
        return -2147483640;
    }
}
