/*
 * Wraps the two gate endpoints as GET requests with no parameters; each returns a RespHost result
 * through PomeHttp.sendJson, either directly or through a callback.
 */
package com.alvevex.pomelopush

object PomeApi {


    fun gateGet(faildMsg: Boolean = false, res: ((PomeRespMsg<RespHost>)->Unit)? ): PomeRespMsg<RespHost> {
        return PomeHttp.sendJson(RespHost::class.java, HashMap<String, Any>(), "/gate/get", res, false,faildMsg)
    }
    fun gateGet2(faildMsg: Boolean = false, res: ((PomeRespMsg<RespHost>)->Unit)? ): PomeRespMsg<RespHost> {
        return PomeHttp.sendJson(RespHost::class.java, HashMap<String, Any>(), "/gate/get2", res, false,faildMsg)
    }

}
