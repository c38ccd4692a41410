/*
 * Handles a tap on a push notification: it parses the JSON message from the intent, opens
 * WelComeActivity when no ZZBActivity instance exists and _GroupActivity when a user id is set,
 * then closes itself.
 */
package com.belnetia.teamin.actvity

import android.content.Intent
import com.belnetia.teamin.model.MsgPush
import com.belnetia.teamin.model.cfg
import com.pelsazo.zzb.WelComeActivity
import com.pelsazo.zzb.firstpage.ZZBActivity
import org.json.JSONObject
import rxaa.df.ActivityEx

class NotiClickActivity : ActivityEx() {
    companion object {
        @JvmStatic
        val push_msg = "push_msg"
    }

    override fun onCreateEx() {
        var intent = getIntent()
        var json = intent.getStringExtra(push_msg)
        // With no message extra, the screen closes before anything is parsed.
        if (json == null || json.length <= 0) {
            finish()
            return
        }

        MsgPush.parseMsg(JSONObject(json))
        if (ZZBActivity.instance == null) {
            startActivity(Intent(this, WelComeActivity::class.java))
        }
        if (cfg.userDat.uid.length > 0)
            startActivity(_GroupActivity(false))

        finish()

    }
}
