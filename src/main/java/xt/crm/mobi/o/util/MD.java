package xt.crm.mobi.o.util;

/** The older version's MD: the current com.pelsazo.zzb.util.MD. */
public class MD extends com.pelsazo.zzb.util.MD {
}
