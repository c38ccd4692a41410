package xt.crm.mobi.o.util;

/** The older version's WifiUtil: the current com.pelsazo.zzb.util.WifiUtil. */
public class WifiUtil extends com.pelsazo.zzb.util.WifiUtil {
}
