package com.belnetia.teamin.model

import android.app.Activity
import android.content.Context
import java.io.File
import java.util.concurrent.Executors
import rxaa.df.ExceptionCode
import rxaa.df.HttpEx
import rxaa.df.MsgException
import rxaa.df.df
import rxaa.df.plus

/**
 * One API request: its url and parameters, how its body is made (none: a GET with the
 * parameters in the url) and how its answer is parsed into [T]; async() runs it off the UI thread
 * and hands the answer to the callback on the UI thread.
 */
class HttpReq<T> {

    companion object {
        private val pool = Executors.newFixedThreadPool(3)

        /** The file requests and answers are logged to. */
        val getHttpLogFile: () -> File = { df.getFileDir() + "/teamin_http.txt" }
    }

    var url = ""

    /** What joins the url and the parameters of a GET ("?" or "&"). */
    var getUrlMark = "?"

    val paras = LinkedHashMap<String, Any?>()

    /** Whether a failed answer is shown to the user (and the loading dialog with the request). */
    var failMsg = true

    /** The activity waiting for the answer: it gets none once it has finished. */
    var acti: Context? = null

    var beforRequest: () -> Unit = {}

    /** Makes the body of a POST (and sets its content type); null for a GET. */
    var postContent: ((HttpEx) -> String)? = null

    var onNewHttpEx: () -> HttpEx = { HttpEx(url) }

    /** (answer text, HTTP code, error, callback): parses the answer and calls back. */
    var parseResp: (String, Int, Throwable?, (T) -> Unit) -> Unit = { _, _, _, _ -> }

    /** Runs with a failed answer when [failMsg] is set. */
    var failFun: (T) -> Unit = {}

    fun para(name: String, value: Any?): HttpReq<T> {
        paras[name] = value
        return this
    }

    fun msg(show: Boolean): HttpReq<T> {
        failMsg = show
        return this
    }

    fun activity(act: Context?): HttpReq<T> {
        if (act != null) acti = act
        return this
    }

    fun onFail(func: (T) -> Unit): HttpReq<T> {
        failFun = func
        return this
    }

    /** Sends the request; [func] gets the parsed answer on the UI thread. */
    fun async(func: (T) -> Unit) {
        beforRequest()
        val post = postContent
        if (post == null && paras.isNotEmpty()) url = url + getUrlMark + HttpEx.urlEncode(paras)
        df.runOnPool(pool) {
            var cont = ""
            var code = 0
            var ex: Throwable? = null
            try {
                val http = onNewHttpEx()
                if (post == null) {
                    df.writeLog("get:\r\n$url", getHttpLogFile())
                    http.get()
                } else {
                    val body = post(http)
                    df.writeLog("post:\r\n$url\r\n$body", getHttpLogFile())
                    http.post(body)
                }
                code = http.respCode()
                cont = http.respContent()
                df.writeLog("resp $code:\r\n$cont", getHttpLogFile())
                if ((acti as? Activity)?.isFinishing == true)
                    throw MsgException("", ExceptionCode.activityClosed)
            } catch (e: Throwable) {
                ex = e
                if (e !is MsgException) df.logException(e, false)
            }
            df.runOnUi { parseResp(cont, code, ex, func) }
        }
    }
}
