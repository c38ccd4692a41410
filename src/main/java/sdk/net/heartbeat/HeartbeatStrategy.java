/*
 * Adapts the heartbeat interval to how reliably heartbeats get through, then shapes the delay for
 * network loss, a manual floor and quiet hours. Outcomes arrive through onEvent, which runs a
 * state machine over DETECT, STABLE and PENDING. Every transition goes through setState, which
 * also clears the failure counter, so only failures within one state are counted.
 * getHeartbeatInterval turns the learned value into the delay before the next beat. One shared
 * instance holds all of this state.
 */
package sdk.net.heartbeat;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.igexin.sdk.GexinMainService;

import java.util.Calendar;

import sdk.framework.core.log.Logger;
import sdk.net.server.ConnectionConfig;

public class HeartbeatStrategy {
	private static HeartbeatStrategy instance;
	private ConnectivityManager connectivityManager;
	/**
	 * Milliseconds; 240000 (4 minutes) is both the start value and the floor.
	 */
	private long heartbeatInterval = 240000L;
	private HeartbeatState state = HeartbeatState.DETECT;
	private long retryCount = 0L;

	public static HeartbeatStrategy getInstance() {
		if (instance == null) {
			instance = new HeartbeatStrategy();
		}
		return instance;
	}

	private HeartbeatStrategy() {
		this.connectivityManager = GexinMainService.o().u;
	}

	public long max(long first, long second) {
		return first > second ? first : second;
	}

	public long min(long first, long second) {
		return first < second ? first : second;
	}

	public void setHeartbeatInterval(long interval) {
		Logger.info("PushSdk", "--心跳间隔调整 interval:" + interval);
		this.heartbeatInterval = interval;
	}

	public void onEvent(HeartbeatEvent event) {
		Logger.info("PushSdk", "--心跳onEvent state:" + this.state + " event:" + event
				+ " heart:" + this.heartbeatInterval + " retries:"
				+ this.retryCount);
		switch (this.state) {
		// DETECT probes upward: each HEARTBEAT_OK adds 2 minutes up to 14, e.g. 240000 -> 360000
		// -> ... -> 840000, and re-entering DETECT clears a single earlier failure.
		case DETECT:
			switch (event) {
			case HEARTBEAT_OK:
				setHeartbeatInterval(min(this.heartbeatInterval + 120000L,
						840000L));
				setState(HeartbeatState.DETECT);
				break;
			case HEARTBEAT_TIMEOUT:
			case NETWORK_ERROR:
				this.retryCount += 1L;
				// A second failure before any OK backs off one step and settles, e.g. 600000
				// becomes 480000 in STABLE.
				if (this.retryCount >= 2L) {
					setHeartbeatInterval(max(this.heartbeatInterval - 120000L,
							240000L));
					setState(HeartbeatState.STABLE);
				}
				break;
			case NETWORK_SWITCH:
				setHeartbeatInterval(240000L);
				setState(HeartbeatState.DETECT);
			}
			break;
		case STABLE:
			switch (event) {
			case HEARTBEAT_TIMEOUT:
			case NETWORK_ERROR:
				// Each failure shrinks the interval by 2 minutes; a second one before an OK drops
				// to the floor and PENDING, e.g. 480000 -> 360000 -> 240000.
				setHeartbeatInterval(max(this.heartbeatInterval - 120000L,
						240000L));
				this.retryCount += 1L;
				if (this.retryCount >= 2L) {
					setHeartbeatInterval(240000L);
					setState(HeartbeatState.PENDING);
				}
				break;
			case HEARTBEAT_OK:
				setState(HeartbeatState.STABLE);
				break;
			case NETWORK_SWITCH:
				setHeartbeatInterval(240000L);
				setState(HeartbeatState.DETECT);
			}
			break;
		case PENDING:
			switch (event) {
			case HEARTBEAT_OK:
				setHeartbeatInterval(240000L);
				setState(HeartbeatState.DETECT);
				break;
			case HEARTBEAT_TIMEOUT:
			case NETWORK_ERROR:
				// Failures keep PENDING, so only an OK or a network switch leaves it.
				setState(HeartbeatState.PENDING);
				break;
			case NETWORK_SWITCH:
				setHeartbeatInterval(240000L);
				setState(HeartbeatState.DETECT);
			}
			break;
		}
	}

	/**
	 * Self-transitions go through here too, which is how an OK clears the failure count.
	 */
	public void setState(HeartbeatState targetState) {
		Logger.info("PushSdk", "--心跳状态转换 state:" + targetState);
		this.state = targetState;
		this.retryCount = 0L;
	}

	public long getHeartbeatInterval() {
		long interval = this.heartbeatInterval;
		Logger.debug("PushSdk", "getHeartbeatInterval interval = " + interval);
		NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
		// With no usable network the delay becomes one hour.
		if ((info == null) || (!info.isAvailable())) {
			interval = 3600000L;
			Logger.debug("PushSdk", "getHeartbeatInterval no network interval = "
					+ interval);
		}

		// The manual value is in seconds and only raises the delay: 600 turns 240000 into 600000
		// but leaves 840000 alone.
		if (ConnectionConfig.manualHeartbeatInterval > 0) {
			long myHeartbeatInterval = ConnectionConfig.manualHeartbeatInterval * 1000;
			Logger.debug("PushSdk",
					"getHeartbeatInterval 手动设定的心跳周期  myHeartbeatInterval = "
							+ myHeartbeatInterval);
			if (interval < myHeartbeatInterval) {
				interval = myHeartbeatInterval;
				Logger.debug("PushSdk", "getHeartbeatInterval 心跳周期手动设定 interval = "
						+ interval);
			}
		}

		long now = System.currentTimeMillis();
		// If the next beat would fall in quiet time, wait until the top of the quiet end hour
		// instead, e.g. start 23 plus duration 6 gives hour 5.
		if (ConnectionConfig.isQuietTime(interval + now)) {
			Calendar quietEnd = Calendar.getInstance();

			if (ConnectionConfig.quietStartHour
					+ ConnectionConfig.quietDuration > 24) {
				quietEnd.set(
						Calendar.HOUR_OF_DAY,
						ConnectionConfig.quietStartHour
								+ ConnectionConfig.quietDuration - 24);
			} else {
				quietEnd.set(
						Calendar.HOUR_OF_DAY,
						ConnectionConfig.quietStartHour
								+ ConnectionConfig.quietDuration);
			}
			quietEnd.set(Calendar.MINUTE, 0);
			quietEnd.set(Calendar.SECOND, 0);
			// An end hour already passed today means tomorrow's.
			if (quietEnd.getTimeInMillis() < now) {
				quietEnd.add(Calendar.DATE, 1);
			}
			interval = quietEnd.getTimeInMillis() - now;
			Logger.debug("PushSdk", "getHeartbeatInterval 静默时间 interval = " + interval);
		}
		Logger.debug("PushSdk", "getHeartbeatInterval return interval = " + interval);

		return interval;
	}
}
