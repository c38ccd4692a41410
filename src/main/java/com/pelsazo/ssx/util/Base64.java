package com.pelsazo.ssx.util;

/**
 * The older quick capture's name for {@link com.pelsazo.zzb.util.Base64}: the same static members.
 */
public class Base64 extends com.pelsazo.zzb.util.Base64 {
}
