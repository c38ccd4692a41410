package xt.crm.mobi.o.util;

/**
 * The older version's name for {@link com.pelsazo.zzb.util.WifiUtil}: the same static members.
 */
public class WifiUtil extends com.pelsazo.zzb.util.WifiUtil {
}
