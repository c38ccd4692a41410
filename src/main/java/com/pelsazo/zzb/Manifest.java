/*
 * Holds one custom permission name as a string constant under Manifest.permission.
 */
package com.pelsazo.zzb;

public final class Manifest {
	public static final class permission {
	public static final java.lang.String zzb="getui.permission.GetuiService.com.pelsazo.zzb";
	}
}
