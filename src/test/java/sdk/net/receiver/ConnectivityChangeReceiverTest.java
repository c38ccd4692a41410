package sdk.net.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.igexin.sdk.GexinMainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import sdk.framework.core.manager.TaskManager;
import sdk.net.heartbeat.HeartbeatEvent;
import sdk.net.heartbeat.HeartbeatStrategy;
import sdk.net.server.ConnectionConfig;
import sdk.net.server.ServerAddresses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectivityChangeReceiverTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(GexinMainService.class).create();
        ConnectionConfig.isOnline = true;
        ConnectionConfig.lastReconnectTime = 0L;
    }

    private void networkChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void resetsHeartbeatAndThrottlesReconnects() {
        HeartbeatStrategy strategy = HeartbeatStrategy.getInstance();
        strategy.onEvent(HeartbeatEvent.HEARTBEAT_OK);
        strategy.onEvent(HeartbeatEvent.HEARTBEAT_OK);
        assertEquals(480000L, strategy.getHeartbeatInterval());

        networkChanged();
        assertEquals(240000L, strategy.getHeartbeatInterval());
        assertEquals(1, TaskManager.getInstance().connections.size());
        assertEquals(ServerAddresses.currentAddress, TaskManager.getInstance().connections.get(0));

        // a burst of broadcasts within 5 s reconnects once
        networkChanged();
        networkChanged();
        assertEquals(1, TaskManager.getInstance().connections.size());

        ConnectionConfig.lastReconnectTime -= 5001L;
        networkChanged();
        assertEquals(2, TaskManager.getInstance().connections.size());
    }
}
