package com.belnetia.teamin.model

import com.alvevex.pomelopush.PomeHttp
import com.pelsazo.zzb.util.PhoneInfo
import javax.net.ssl.SSLSocketFactory
import org.json.JSONObject
import rxaa.df.Crypt
import rxaa.df.ExceptionCode
import rxaa.df.HttpEx
import rxaa.df.Json
import rxaa.df.MsgException
import rxaa.df.df

/**
 * Builds preconfigured HttpReq objects for two backends and turns their JSON replies into ZZBResp
 * or RespMsg values; the static config fields below feed the URLs used by each builder.
 */
object TeaminHttp {

    @JvmStatic
    val enable = false

    val getHttpLogFile = HttpReq.getHttpLogFile

    val host = if (PomeHttp.enableTest) "http://203.0.113.10" else "http://203.0.113.20"
    val host2 = if (PomeHttp.enableTest) "https://203.0.113.10" else "https://203.0.113.20"

    @JvmStatic
    val ZZBhost = if (PomeHttp.enableTest) "http://dev.backend.example" else "http://backend.example"

    /**
     * Since enable is the constant false declared above, this and downloadNewVersion always
     * resolve to the non-plus URL.
     */
    @JvmStatic
    val checkVersionUrl = if (enable) "http://www.downloads.example/3g/update/appplus.json" else "http://www.downloads.example/3g/update/app.json"
    @JvmStatic
    val downloadNewVersion = if (enable) "http://www.downloads.example/3g/appplus.apk" else "http://www.downloads.example/3g/app.apk"


    /**
     * httpServer, httpPort and httpPort2 are mutable; while httpServer stays empty, the two
     * getters below fall back to host and host2.
     */
    var httpServer = ""
    var httpPort = 0L
    var httpPort2 = 0L

    val httpUrl: String
        get() = if (httpServer.length == 0) host else "http://$httpServer:$httpPort"

    val httpsUrl: String
        get() = if (httpServer.length == 0) host2 else "https://$httpServer:$httpPort2"


    /**
     * The certificate is loaded only once, on the first teamin request; the !! throws at that
     * point if loadX509 returns null.
     */
    val ssl: SSLSocketFactory by lazy {
        HttpEx.loadX509(df.appContext, "server.crt")!!.socketFactory
    }



    /**
     * The array argument is never read and only lets the compiler infer T, whose class then
     * becomes arrayType for the ArrayList branch.
     */
    private inline fun <reified T> CRMHttp(cmd: String, array: ArrayList<T>): HttpReq<ZZBResp<ArrayList<T>>> = CRMHttp(cmd, ArrayList::class.java as Class<ArrayList<T>>, T::class.java)

    /**
     * CRM接口网络请求
     *
     * @param respClass 请求返回类型 (String, Long, ArrayList 或数据对象)
     * @param arrayType 当请求返回类型为ArrayList时，需要设置ArrayList中元素对象的Class
     * @param T         泛型
     * @return 返回HttpReq
     */
    fun <T> CRMHttp(cmd: String, respClass: Class<T>, arrayType: Class<*>? = null): HttpReq<ZZBResp<T>> {
        val req = HttpReq<ZZBResp<T>>()
        // The same parameter string goes into the URL and into the MD5 sent as cr, so the order
        // and spelling of both must stay identical.
        val md5Para = "sid=${cfg.userDat.sid}&ssn=${cfg.userDat.ssn}&ccn=${cfg.userDat.ccn}"
        req.url = "$ZZBhost/inf2/zzbapi.xt?cmd=$cmd&$md5Para&cr=${Crypt.getMD5(md5Para)}"
        req.getUrlMark = "&"
        // The loading indicator starts only when failMsg is set, and parseResp stops it under the
        // same flag, so each start has a matching stop.
        req.beforRequest = {
            if (req.failMsg) cfg.loadStart()
        }
        req.postContent = {
            //用于是application/x-www-form-urlencoded方式提交数据
            it.setContentTypeForm()

            HttpEx.objToForm(req.paras)
        }
        req.parseResp = { respCont, code, exception, function ->
            if (req.failMsg) cfg.loadStop()

            fun resMsg(res: ZZBResp<T>) {
                // Only with failMsg on is a failed result shown to the user and routed to failFun;
                // with it off, every result, failed or not, reaches function, and the caller must
                // check it.
                if (req.failMsg && res.failed()) {
                    if (res.errmsg.length > 0)
                        df.msg(res.errmsg)
                    req.failFun(res)
                } else {
                    function(res)
                }
            }

            if (exception != null) {
                if (exception is MsgException) {
                    when (exception.getCode()) {
                        // A closed activity or a cancelled request gives an empty errmsg, so the
                        // length check above shows no message for it.
                        ExceptionCode.activityClosed, ExceptionCode.cancelHttp -> {
                            resMsg(ZZBResp(-1, ""))
                        }

                        else -> {
                            resMsg(ZZBResp(-1, exception.message ?: ""))
                        }
                    }
                } else {
                    resMsg(ZZBResp(-1, "链接失败,请检查网络!"))
                }
            } else {
                when (code) {
                    200 -> {
                        val resp = try {
                        val msg = JSONObject(respCont)
                        val ok = msg.optInt("ok")
                        val err = msg.optString("errmsg")

                        when (respClass) {
                            String::class.java -> {
                                ZZBResp(ok, err, msg.optString("Res"))
                            }

                            // The primitive long class is matched here, so callers must pass
                            // Long::class.javaPrimitiveType; a boxed Long class would fall to the
                            // else branch.
                            Long::class.javaPrimitiveType -> {
                                ZZBResp(ok, err, msg.optLong("Res"))
                            }

                            // The JSON array is filled into a new ArrayList using arrayType as the
                            // element class, so arrayType must be given for list responses.
                            ArrayList::class.java -> {
                                ZZBResp(ok, err, Json.jsonToObj(msg.optJSONArray("Res"), ArrayList<T>(), arrayType))
                            }

                            else -> {
                                // newInstance needs a no-argument constructor; if it fails, the
                                // exception is caught below like any other parse error.
                                ZZBResp(ok, err, Json.jsonToObj(msg.optJSONObject("Res"), respClass.newInstance()))
                            }
                        } as ZZBResp<T?>
                        } catch (e: Exception) {
                            //解析失败时记录异常
                            df.logException(e)
                            // Any exception in JSON parsing or object mapping becomes a -1 result
                            // with a generic message, after the exception is logged.
                            ZZBResp<T?>(-1, "网络异常!")
                        }
                        resMsg(resp as ZZBResp<T>)
                    }
                    else -> {
                        resMsg(ZZBResp(-1, "网络异常:$code"))
                    }
                }
            }
        }

        return req
    }


    private inline fun <reified T> teamin(cmd: String, array: ArrayList<T>): HttpReq<RespMsg<ArrayList<T>>> = teamin(cmd, ArrayList::class.java as Class<ArrayList<T>>, T::class.java)

    /**
     * 团队服务网络请求
     *
     * @param respClass 请求返回类型 (String, Long, ArrayList 或数据对象)
     * @param arrayType 当请求返回类型为ArrayList时，需要设置ArrayList中元素对象的Class
     * @param T         泛型
     * @return 返回HttpReq
     */
    fun <T> teamin(route: String, respClass: Class<T>, arrayType: Class<*>? = null): HttpReq<RespMsg<T>> {
        val req = HttpReq<RespMsg<T>>()
        // httpsUrl is read once, when the request is built, so later changes to httpServer do not
        // affect a request that already exists.
        req.url = httpsUrl + route
        req.paras["uid"] = cfg.userDat.uid
        req.paras["cid"] = cfg.userDat.ccn
        req.paras["sid"] = cfg.userDat.sid
        req.paras["ssn"] = cfg.userDat.ssn
        // These fields go into req.paras, the same map CRMHttp encodes as its form body, and are
        // added to every team request before the caller adds its own.
        req.paras["device"] = PhoneInfo.getIMEI(req.acti)
        req.beforRequest = {
            if (req.failMsg) cfg.loadStart()
        }
        // Each request creates its own HttpEx with gzip, keep-alive and the shared lazy ssl
        // factory.
        req.onNewHttpEx = {
            HttpEx(req.url).apply {
                setAcceptGZIP().setKeepAlive().setSSL(ssl, HttpEx.hostnameVerifierDisable)
            }
        }
        req.parseResp = { respCont, code, exception, function ->
            if (req.failMsg) cfg.loadStop()

            fun resMsg(res: RespMsg<T>) {
                if (req.failMsg && res.failed()) {
                    if (res.msg.length > 0)
                        df.msg(res.msg)
                    req.failFun(res)
                } else {
                    function(res)
                }
            }

            if (exception != null) {
                if (exception is MsgException) {
                    when (exception.getCode()) {
                        ExceptionCode.activityClosed, ExceptionCode.cancelHttp -> {
                            // Failures in this branch use status 0 instead of the -1 used by
                            // CRMHttp, and the empty message again keeps a cancel or close silent.
                            resMsg(RespMsg(0, ""))
                        }

                        else -> {
                            resMsg(RespMsg(0, exception.message ?: ""))
                        }
                    }
                } else {
                    resMsg(RespMsg(0, "链接失败,请检查网络!"))
                }

            } else {
                when (code) {
                    200 -> {

                        // Unlike CRMHttp, a 200 body is parsed by the shared parseHttpRes, which
                        // reads the status, msg and dat keys.
                        val resp = parseHttpRes(respCont, respClass, arrayType)

                        resMsg(resp)
                    }
                    else -> {
                        resMsg(RespMsg(0, "网络异常:$code"))
                    }
                }
            }
        }

        return req
    }

    fun <T> parseHttpRes(respCont: String, respClass: Class<T>, arrayType: Class<*>? = null): RespMsg<T> {
        try {
            val msg = JSONObject(respCont)
            // If a key is missing, optInt gives 0 and optString gives an empty string, so a body
            // without status looks like the 0 used for failures here.
            val status = msg.optInt("status")
            val err = msg.optString("msg")

            return when (respClass) {
                String::class.java -> {
                    RespMsg(status, err, msg.optString("dat"))
                }

                Long::class.javaPrimitiveType -> {
                    RespMsg(status, err, msg.optLong("dat"))
                }

                ArrayList::class.java -> {
                    RespMsg(status, err, Json.jsonToObj(msg.optJSONArray("dat"), ArrayList<T>(), arrayType))
                }

                else -> {
                    // Same dispatch as in CRMHttp, with dat as the payload key; any exception,
                    // including a failed newInstance, is caught below.
                    RespMsg(status, err, Json.jsonToObj(msg.optJSONObject("dat"), respClass.newInstance()))
                }
            } as RespMsg<T>
        } catch (e: Exception) {
            //解析失败时记录异常
            df.logException(e)
            // On a parse failure the exception is logged and status 0 with a generic network-error
            // message is returned instead of being thrown.
            return RespMsg(0, "网络异常!")
        }
    }

}
