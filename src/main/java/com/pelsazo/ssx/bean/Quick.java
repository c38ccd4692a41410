package com.pelsazo.ssx.bean;

/**
 * The older quick capture's name for {@link com.pelsazo.zzb.bean.Quick}: the same row of quick_record.
 */
public class Quick extends com.pelsazo.zzb.bean.Quick {
}
