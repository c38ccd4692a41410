package xt.crm.mobi.o.util;

/** The older version's PhoneInfo: the current com.pelsazo.zzb.util.PhoneInfo. */
public class PhoneInfo extends com.pelsazo.zzb.util.PhoneInfo {
}
