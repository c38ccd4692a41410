package com.belnetia.alivesdk.utils;

/**
 * 保活设置的常量。
 */
public class Contants {
    /** 被拉活的应用包名 */
    public static String PACKAGE_NAME = "com.pelsazo.zzb";
}
