package com.pelsazo.ssx.util;

/**
 * The older quick capture's name for {@link com.pelsazo.zzb.util.MD}: the same static members.
 */
public class MD extends com.pelsazo.zzb.util.MD {
}
