/*
 * Sends a multipart POST to TeaminHttp.httpUrl plus url and delivers a RespMsg on the UI thread.
 * Callers chain activity, post and progress to store the host activity, the form builder and the
 * progress callback, then call start. start clears isCancel and runs the request on a
 * single-thread pool. A non-200 code, or any exception while sending, reading or parsing, yields
 * RespMsg(0, "上传失败") instead of the parsed reply.
 */
package com.belnetia.teamin.model

import android.app.Activity
import android.content.Context
import java.util.concurrent.Executors
import rxaa.df.ExceptionCode
import rxaa.df.HttpEx
import rxaa.df.MsgException
import rxaa.df.MultipartForm
import rxaa.df.df

open class UploadFile<T>(
        val url       : String,
        val respClass : Class<T>,
        val arrayType : Class<*>?=null
){

    companion object {

        //上传任务，需要最新执行完
        val pool = Executors.newFixedThreadPool(1)

    }


    private var acti: Activity? = null

    /**
     * Only an Activity is kept; any other Context, or null, leaves the previous value in place.
     */
    fun activity(act: Context?): UploadFile<T> {

        if (act is Activity)
            acti = act

        return this
    }


    @Volatile
    var isCancel = false

    open fun cancel() {
        isCancel = true
    }


    private var postContentFunc: (MultipartForm.() -> Unit) = {}

    open fun post(func: MultipartForm.(UploadFile<T>) -> Unit): UploadFile<T> {
        // Wraps the block so it gets this upload as its argument when start builds the form; a
        // later call replaces the earlier block.
        postContentFunc = { func(this@UploadFile) }
        return this
    }


    private var prog: (spend: Long, fileSize: Long) -> Unit = { _, _ -> }

    open fun progress(func: (spend: Long, fileSize: Long) -> Unit): UploadFile<T> {
        prog = func;return this
    }

    /**
     * Reports progress first, then throws MsgException if the held activity is finishing
     * (activityClosed) or cancel was called (cancelHttp).
     */
    val progressProc: (spend: Long, fileSize: Long) -> Unit = { upload, total ->
        prog(upload, total)
        if (acti?.isFinishing == true)
            throw MsgException("取消上传", ExceptionCode.activityClosed)
        else if (isCancel)
            throw MsgException("取消上传", ExceptionCode.cancelHttp)
    }


    open fun start(res: (RespMsg<T>) -> Unit) {

        // Reset so that a cancel from an earlier run does not abort this one.
        isCancel = false

        val http = HttpEx(TeaminHttp.httpUrl + url)
                .setAcceptGZIP()
                .setKeepAlive()

        df.writeLog("postMultipart:\r\n$url", TeaminHttp.getHttpLogFile())


        df.runOnPool(pool) {
            try {

                http.postMultipart(postContentFunc)

                val code = http.respCode()
                if (code != 200)
                    throw MsgException("网络异常:$code")
                val respCont = http.respContent()
                df.writeLog("$url resp:\r\n$respCont", TeaminHttp.getHttpLogFile())

                val resp = TeaminHttp.parseHttpRes(respCont, respClass, arrayType)

                df.runOnUi {
                    res(resp)
                }

            } catch (e: Exception) {

                df.runOnUi {
                    res(RespMsg(0, "上传失败"))
                }

                df.logException(e, false)
            }
        }


    }

}
