package xt.crm.mobi.o.util;

/**
 * The older version's name for {@link com.pelsazo.zzb.util.PhoneInfo}: the same static members.
 */
public class PhoneInfo extends com.pelsazo.zzb.util.PhoneInfo {
}
