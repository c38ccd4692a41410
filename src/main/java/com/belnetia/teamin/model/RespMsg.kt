/*
 * Wraps an API reply: status 1 with non-null dat succeeds, while failed() reports only status 0.
 */
package com.belnetia.teamin.model

import rxaa.df.df

/**
 * 响应消息
 *
 */
class RespMsg
<T>(
        var status: Int = 1, var msg: String = "", val dat: T? = null) : apiResp {


    override fun failed():Boolean{
        return status == 0
    }

    override fun failMsg():String{
        return msg
    }


    // Runs f on success; otherwise pops up msg when allowed and non-empty.
    inline fun ok(failMsg:Boolean=true,f:(T)->Unit): Boolean {
        if (status == 1 && dat != null) {
            f(dat)
            return true
        }
        if(failMsg && msg.length > 0 ) {
            df.msg(msg)
        }
        return false
    }
}
