/*
 * Sends the periodic heartbeat, taking the first delay and each later one from the shared
 * HeartbeatStrategy. Each run stamps HeartbeatTimer.lastHeartbeatTime, then connects to the
 * current server address when online; offline, it reschedules itself and, with a manual interval
 * set, queues a ReconnectMessage and wakes the queue.
 */
package sdk.net.heartbeat;

import com.igexin.sdk.GexinMainService;

import java.util.concurrent.TimeUnit;

import sdk.framework.core.log.Logger;
import sdk.protocol.core.net.packet.codec.PacketCodec;
import sdk.push.client.net.core.ConnectHandler;
import sdk.push.client.net.core.ReconnectMessage;
import sdk.net.server.ConnectionConfig;
import sdk.push.client.net.server.ServerAddresses;
import sdk.push.client.net.state.HeartbeatTimer;

public class HeartbeatTask extends PeriodicTask {
	GexinMainService service;

	public HeartbeatTask(GexinMainService gService) {
		super(HeartbeatStrategy.getInstance().getHeartbeatInterval());
		this.service = gService;
		this.persistent = true;
	}

	@Override
	protected void doTask() {
		long time = System.currentTimeMillis();
		HeartbeatTimer.lastHeartbeatTime = time;
		Logger.debug("PushSdk",
				"doTaskMethod heartBeatTime=" + HeartbeatTimer.lastHeartbeatTime);

		if (ConnectionConfig.isOnline) {
			this.service.a_3.connect(ServerAddresses.currentAddress,
					3, GexinMainService.a(), new PacketCodec(),
					false, 15, new ConnectHandler(this.service));

			this.service.p();
		} else {
			scheduleNext();
			if (ConnectionConfig.manualHeartbeatInterval > 0) {
				this.service.a_3
						.enqueue(new ReconnectMessage());
				this.service.a_3.wakeUp();

				Logger.debug("PushSdk", "doTaskMethod offline ReconnectNotifyType");
			}
		}
	}

	@Override
	public void afterRun() {
		super.afterRun();
		// Each finished run schedules another unless the task was stopped.
		if (!this.stopped)
			scheduleNext();
	}

	public void scheduleNext() {
		Logger.info("PushSdk",
				"--心跳 延时:"
						+ Long.valueOf(HeartbeatStrategy.getInstance()
								.getHeartbeatInterval()));
		// Recomputed on every call, so network, manual and quiet-time changes reach the next beat.
		schedule(HeartbeatStrategy.getInstance().getHeartbeatInterval(), TimeUnit.MILLISECONDS);
	}

	public void release() {
	}

	@Override
	public final int getType() {
		return -2147483642;
	}
}
