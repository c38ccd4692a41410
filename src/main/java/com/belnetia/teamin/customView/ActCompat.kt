package com.belnetia.teamin.customView

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import rxaa.df.ActivityEx
import rxaa.df.df

/** Base of the team-chat screens. */
open class ActCompat : ActivityEx() {

    companion object {
        /**
         * Runs [onGranted] once [permission] is granted, asking for it first where the activity
         * can ask (camera, microphone, location ...).
         */
        fun requestCamera(act: Activity, permission: String, onGranted: () -> Unit) {
            if (act is ActivityEx) {
                act.requestPermission(arrayOf(permission), onGranted)
            } else if (ContextCompat.checkSelfPermission(act, permission) == PackageManager.PERMISSION_GRANTED) {
                onGranted()
            } else df.msg("没有权限")
        }
    }
}
