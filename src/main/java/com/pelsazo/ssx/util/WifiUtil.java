package com.pelsazo.ssx.util;

/**
 * The older quick capture's name for {@link com.pelsazo.zzb.util.WifiUtil}: the same static members.
 */
public class WifiUtil extends com.pelsazo.zzb.util.WifiUtil {
}
