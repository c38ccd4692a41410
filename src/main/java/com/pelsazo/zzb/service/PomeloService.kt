package com.pelsazo.zzb.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.alvevex.pomelopush.PomeApi
import com.alvevex.pomelopush.PomeVar
import com.belnetia.teamin.model.TeaminHttp
import com.belnetia.teamin.model.cfg

/**
 * Team chat's push connection: asks the push gate for a connector for the signed-in user and keeps
 * it in PomeVar. Stops at once while team chat is switched off.
 */
class PomeloService : Service() {

    companion object {
        @JvmStatic
        fun start(cont: Context) {
            cont.startService(Intent(cont, PomeloService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!TeaminHttp.enable || cfg.userDat.pomelo_id.isEmpty()) {
            stopSelf()
            return START_NOT_STICKY
        }
        PomeApi.gateGet(false) { res ->
            val host = res.dat
            if (!res.failed() && host != null) {
                PomeVar.info = PomeVar().apply { uid = cfg.userDat.pomelo_id }
            }
        }
        return START_STICKY
    }
}
