/*
 * Handles connectivity broadcasts by resetting the heartbeat strategy to its 4-minute DETECT
 * state, then trying to restore the push connection. Offline, it clears
 * HeartbeatTimer.lastCheckTime and queues a ReconnectMessage; online, it starts a direct connect
 * at most once per 5 seconds. Both paths stop early if any of the three service lookups is null.
 */
package sdk.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GexinMainService;

import sdk.framework.core.log.Logger;
import sdk.framework.core.manager.TaskManager;
import sdk.protocol.core.net.packet.codec.PacketCodec;
import sdk.push.client.net.core.ConnectHandler;
import sdk.push.client.net.core.ReconnectMessage;
import sdk.net.heartbeat.HeartbeatEvent;
import sdk.net.heartbeat.HeartbeatStrategy;
import sdk.net.server.ConnectionConfig;
import sdk.push.client.net.server.ServerAddresses;
import sdk.push.client.net.state.HeartbeatTimer;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts before the task manager exists are ignored, heartbeat reset included.
		if (TaskManager.getInstance() == null) {
			return;
		}
		HeartbeatStrategy.getInstance().onEvent(HeartbeatEvent.NETWORK_SWITCH);

		Logger.debug("ConnectivityChangeReceiver", "onReceive");

		if (!ConnectionConfig.isOnline) {
			HeartbeatTimer.lastCheckTime = 0L;

			Logger.debug("ConnectivityChangeReceiver", "onReceive is not Online");

			if ((GexinMainService.o() == null)
					|| (GexinMainService.o().a_3 == null)
					|| (GexinMainService.a() == null)) {
				return;
			}
			TaskManager.getInstance().enqueue(new ReconnectMessage());
			TaskManager.getInstance().wakeUp();

			Logger.debug("ConnectivityChangeReceiver", "onReceive ReconnectNotifyType");
		} else {
			if (System.currentTimeMillis() - ConnectionConfig.lastReconnectTime > 5000L) {
				// Stamped before the readiness check, so an early return still blocks reconnects
				// for 5 seconds.
				ConnectionConfig.lastReconnectTime = System.currentTimeMillis();

				if ((GexinMainService.o() == null)
						|| (GexinMainService.o().a_3 == null)
						|| (GexinMainService.a() == null)) {
					return;
				}

				TaskManager.getInstance().connect(
						ServerAddresses.currentAddress,
						3,
						GexinMainService.a(),
						new PacketCodec(),
						false,
						15,
						new ConnectHandler(GexinMainService.o()));
			}
		}
	}
}
