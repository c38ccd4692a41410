package com.pelsazo.zzb.util;

import android.content.SharedPreferences;

import xt.crm.mobi.c.base.Ctrler;

/** The controller's "UserInfo" preferences, with a one-call setter. */
public class BaseSP {
    public SharedPreferences sp;

    public BaseSP(Ctrler ctrler) {
        sp = ctrler.sp;
    }

    public void set(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void set(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }
}
