/*
 * Sends HTTP requests to a fixed host and turns each JSON reply's status, msg and dat fields into
 * a PomeRespMsg. sendJson builds a request closure. Without a callback, the closure runs on the
 * calling thread; with one, it runs on getPool and the result reaches the callback on the UI
 * thread. Every request and response is appended to httpLogFile. Network errors, non-200 codes and
 * parse failures do not throw; each becomes a status 0 message instead.
 */
package com.alvevex.pomelopush

import java.io.File
import java.util.concurrent.Executors
import org.json.JSONObject
import rxaa.df.HttpEx
import rxaa.df.Json
import rxaa.df.df
import rxaa.df.plus

object PomeHttp {
    /**
     * There is one worker thread, so queued requests and run() tasks execute one at a time in the
     * order they were submitted.
     */
    val getPool = Executors.newFixedThreadPool(1)
    val Charset = "UTF-8"
    val enableTest = false
    val host = when (enableTest) {
        true -> "http://203.0.113.10:6100"
        else -> "http://203.0.113.20:6100"
    }

    val httpLogFile:File
        get() = df.getFileDir() + "/http.txt"


    private inline fun <reified T> sendArray(
            paras: Map<String, Any?>,
            url: String,
            noinline res: ((PomeRespMsg<ArrayList<T>>)->Unit)?,
            isPost: Boolean = true,
            faildMsg:Boolean =true
    ): PomeRespMsg<ArrayList<T>> {
       // The erased ArrayList class selects the array branch in sendJson, and T's class is passed
       // as arrayType to type the elements.
       return  sendJson(ArrayList::class.java as Class<ArrayList<T>>,paras,url,res,isPost,faildMsg,T::class.java)
    }

    private inline fun <reified T> send(
            paras: Map<String, Any?>,
            url: String,
            noinline res: ((PomeRespMsg<T>)->Unit)?,
            isPost: Boolean = true,
            faildMsg:Boolean =true
    ): PomeRespMsg<T> {

        return sendJson(T::class.java,paras,url,res,isPost,faildMsg)
    }

    fun <T> sendJson(
            respClass: Class<T>,
            paras: Map<String, Any?>,
            url: String,
            res: ((PomeRespMsg<T>)->Unit)?,
            isPost: Boolean = true,
            faildMsg:Boolean =true,
            arrayType:Class<*>? =null
    ): PomeRespMsg<T> {
        val request = fun(): PomeRespMsg<T> {
            var url2 = host + url
            val respCont: String?
            try {


                // GET parameters are URL-encoded into the query string; a POST sends them as a
                // JSON body instead.
                if (!isPost && paras.size > 0) {
                    url2 += "?" + HttpEx.urlEncode(paras, Charset)
                }
                val http =
                        HttpEx(url2).setAcceptGZIP().setKeepAlive()
                if (!isPost) {
                    df.writeLog("get:\r\n" + url2, httpLogFile)
                    http.get()
                } else {

                    val json = Json.objToJson(paras, pretty = false)

                    df.writeLog("post:\r\n" + url2+"\r\n"+json, httpLogFile)
                    http.setContentTypeJSON()
                    http.post(json)
                }

                val code = http.respCode()
                // Any code other than 200 yields status 0 without reading the body.
                if (code != 200) {
                    df.writeLog("resp code: " + code, httpLogFile)
                    return PomeRespMsg(
                            0,
                            "网络异常,"  + code
                    )
                }
                respCont = http.respContent()
                df.writeLog("resp code: " + code + "\r\n" + respCont, httpLogFile)

            } catch (e: Throwable) {
                df.logException(e, false)
                return PomeRespMsg(0, "链接失败,请检查网络!")
            }
            try {
                val msg = JSONObject(respCont)

                // dat is read according to respClass: String and primitive long are taken
                // directly, ArrayList is filled using arrayType, and any other class is created
                // through a no-arg constructor and filled from the dat object.
                if (respClass == String::class.java) {
                    return PomeRespMsg(msg.optInt("status"), msg.optString("msg"), msg.optString("dat") as T)
                }

                if (respClass == Long::class.javaPrimitiveType) {
                    return PomeRespMsg(msg.optInt("status"), msg.optString("msg"), msg.optLong("dat") as T)
                }
                return if (respClass == ArrayList::class.java) {
                    PomeRespMsg(msg.optInt("status"), msg.optString("msg"),
                            Json.jsonToObj(msg.optJSONArray("dat"), ArrayList<Any>(), arrayType) as T)
                } else {
                    PomeRespMsg(msg.optInt("status"), msg.optString("msg"),
                            Json.jsonToObj(msg.optJSONObject("dat"), respClass.newInstance()))
                }
            } catch (e: Throwable) {
                df.logException(e, false)
                return PomeRespMsg(0, "网络异常:" + e.message)
            }

        }
        return if (res == null) {
            request()
        } else {
            df.runOnPool(getPool, {
                val resp = request()

                // When faildMsg is set and the request fails, the message is shown and res is
                // never called; an empty message is first replaced by a default.
                if (faildMsg && resp.failed()) {
                    if (resp.msg == "") {
                        resp.msg = "网络异常"
                    }
                    df.msg(resp.msg)
                } else {
                    df.runOnUi {
                        res(resp)
                    }
                }
            })
            // Asynchronous callers get an empty placeholder with status 1, not the real result.
            PomeRespMsg<T>()
        }
    }

    fun run(func: ()->Unit) {
        df.runOnPool(getPool, func)
    }

}
