/*
 * Stand-in for the Getui SDK's TaskManager: one worker thread that runs tasks and queued events.
 * There is no push server: connect and send only record the address asked for.
 */
package sdk.framework.core.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sdk.framework.core.log.Logger;
import sdk.framework.core.task.BaseTask;
import sdk.framework.core.task.TaskEvent;
import sdk.protocol.core.net.packet.codec.PacketCodec;
import sdk.push.client.net.core.ConnectHandler;
import sdk.push.client.net.core.ReconnectMessage;
import sdk.push.client.net.server.ServerAddresses;

public class TaskManager {
    private static TaskManager instance;

    /** the addresses connections were asked for, in order */
    public final List<String> connections = new ArrayList<>();
    private final LinkedList<TaskEvent> queue = new LinkedList<>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "PushSdk-task");
        t.setDaemon(true);
        return t;
    });

    public static TaskManager getInstance() {
        return instance;
    }

    public static synchronized TaskManager create() {
        if (instance != null) instance.worker.shutdownNow();
        instance = new TaskManager();
        return instance;
    }

    public void enqueue(TaskEvent event) {
        synchronized (queue) {
            queue.add(event);
        }
    }

    /** Handles the queued events on the worker: tasks run, a reconnect connects again. */
    public void wakeUp() {
        worker.execute(() -> {
            while (true) {
                TaskEvent event;
                synchronized (queue) {
                    event = queue.poll();
                }
                if (event == null) return;
                if (event instanceof BaseTask) {
                    ((BaseTask) event).runTask();
                } else if (event instanceof ReconnectMessage) {
                    connect(ServerAddresses.currentAddress, 3, null, new PacketCodec(), false, 15, null);
                }
            }
        });
    }

    public boolean connect(String address, int type, Handler handler, PacketCodec codec, boolean ssl,
                           int timeoutSeconds, ConnectHandler connectHandler) {
        synchronized (connections) {
            connections.add(address);
        }
        Logger.debug("PushSdk", "connect " + address);
        return true;
    }

    /** Sends a packet to address. */
    public boolean a(String address, int type, Handler handler, Object packet, boolean ssl) {
        Logger.debug("PushSdk", "send to " + address + ": " + packet);
        return true;
    }

    /** Runs task now on this thread (sync), else on the worker after its delay when delayed. */
    public boolean a(BaseTask task, boolean sync, boolean delayed) {
        if (sync) return task.runTask();
        schedule(task, delayed ? task.getDelay() : 0);
        return true;
    }

    public ScheduledFuture<?> schedule(BaseTask task, long delayMs) {
        return worker.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
