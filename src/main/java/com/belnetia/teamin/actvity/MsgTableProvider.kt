/*
 * Gives access to the message table by returning db.zzMsg on every call.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_msg
import rxaa.db.SqlSession

object MsgTableProvider :  () -> SqlSession<zz_msg> {
    override fun invoke(): SqlSession<zz_msg> {
        return  db.zzMsg
    }
}
