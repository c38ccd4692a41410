/*
 * Holds a relay-site reply where ok equal to 1 means success. ok(...) runs the block on a non-null
 * res, or shows errmsg on failure.
 */
package com.belnetia.teamin.model

import rxaa.df.df

//所有的中转网站的result
class ZZBResp<T>(
        var ok: Int = 1,
        var errmsg: String = "",
        val res:T ?= null
): apiResp {

    override fun failed(): Boolean = ok != 1
    override fun failMsg(): String = errmsg


    //执行api时，走正常通道。
    fun ok(failMsg:Boolean = true,f:(T.()->Unit)):Boolean{
        return if(ok == 1){
            // Success with a null res still returns true without calling f.
            if(res!=null)
                f(res)
            true
        }else{
            if(failMsg && errmsg.isNotEmpty())
                df.msg(errmsg)
            false
        }
    }

}
