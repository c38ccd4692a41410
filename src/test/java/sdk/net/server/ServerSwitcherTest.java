package sdk.net.server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerSwitcherTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void fallsBackToBackupAndExpiresItAfterADay() {
        long now = System.currentTimeMillis();
        ConnectionConfig.isOnline = true;
        // no normal server seen for 16 days, the last backup period long over: normal servers get a trial
        ConnectionConfig.setLastNormalTime(now - 16 * DAY);
        ConnectionConfig.setLastBackupTime(now - 2 * DAY);
        for (int i = 0; i < 9; i++) {
            ServerSwitcher.onConnected();
        }
        assertEquals(ServerAddresses.normalAddresses[0], ServerAddresses.currentAddress);

        // the tenth connection without a live normal server switches to the backup
        ServerSwitcher.onConnected();
        assertEquals(ServerAddresses.backupAddresses[0], ServerAddresses.currentAddress);
        assertEquals(ServerAddresses.backupHost, ServerAddresses.primaryHost);
        ServerSwitcher.switchServer();
        assertEquals(ServerAddresses.backupAddresses[1], ServerAddresses.currentAddress);

        ServerSwitcher.checkBackupExpired();
        assertEquals(ServerAddresses.backupAddresses[1], ServerAddresses.currentAddress);

        // 24 h after the switch the backup expires and the normal servers are tried again
        ConnectionConfig.setLastBackupTime(System.currentTimeMillis() - DAY - 1000L);
        ServerSwitcher.checkBackupExpired();
        assertEquals(ServerAddresses.normalAddresses[0], ServerAddresses.currentAddress);
        assertEquals(ServerAddresses.normalHost, ServerAddresses.primaryHost);
        ServerSwitcher.onNormalAlive();
    }
}
