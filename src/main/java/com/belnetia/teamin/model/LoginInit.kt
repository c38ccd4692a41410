/*
 * Copies the login fields from the server result into cfg.userDat and saves them, then calls
 * api.userLogin asynchronously. If that call succeeds, it stores the push id, points TeaminHttp at
 * the returned host and ports, and starts PomeloService. It then deletes msgPush rows at or below
 * a cutoff one day back. Nothing runs unless TeaminHttp.enable is true.
 */
package com.belnetia.teamin.model

import android.content.Context
import com.pelsazo.zzb.service.PomeloService
import com.pelsazo.zzb.util.PhoneInfo
import org.json.JSONObject
import rxaa.df.df

/**
 * 登录初始化操作
 */
object LoginInit {

    @JvmStatic
    fun init(result: JSONObject, cont: Context) {
        if(TeaminHttp.enable) {
            cfg.userDat.sid = result.getString("sid")
            cfg.userDat.ssn = result.getString("ssn")
            cfg.userDat.ccn = result.getString("ccn")
            cfg.userDat.com = result.getString("com")
            cfg.userDat.part = result.getString("part")
            cfg.userDat.key  = result.getString("key")
            cfg.userDat.username = result.getString("username")
            cfg.userDat.comname = result.getString("comname")
            cfg.saveUser()

            val imei = PhoneInfo.getIMEI(cont)
            api.userLogin(imei, "", cfg.userDat.getui_id,1,cfg.userDat.sid,cfg.userDat.ssn)

                    .async {
                        if (!it.failed()) {
                            // The push id is saved before the host and ports change, and
                            // PomeloService starts last, once TeaminHttp holds the new address.
                            cfg.userDat.pomelo_id = it.dat!!.push_id
                            cfg.saveUser()
                            TeaminHttp.httpServer = it.dat!!.host
                            TeaminHttp.httpPort = it.dat!!.port
                            TeaminHttp.httpPort2 = it.dat!!.port2
                            PomeloService.start(cont)
                        }
                    }

            try {
                // The cutoff is cfg.now() minus 86400; rows whose time is less than or equal to it
                // are deleted.
                val time = cfg.now() - 24 * 3600
                db.msgPush.where { le(it.time, time) }.delete()
            } catch (e: Throwable) {
                df.logException(e)
            }
        }

    }

}
