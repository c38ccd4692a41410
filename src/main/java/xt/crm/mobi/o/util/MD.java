package xt.crm.mobi.o.util;

/**
 * The older version's name for {@link com.pelsazo.zzb.util.MD}: the same static members.
 */
public class MD extends com.pelsazo.zzb.util.MD {
}
