package xt.crm.mobi.o.util;

/**
 * The older version's name for {@link com.pelsazo.zzb.util.FileUtil}: the same static members.
 */
public class FileUtil extends com.pelsazo.zzb.util.FileUtil {
}
