package sdk.net.server;

/** Which push servers ServerSwitcher uses: the normal ones, a trial of them, or the backups. */
public enum ServerMode {
	NORMAL, TRY_NORMAL, BACKUP
}
