/*
 * Passes "sender name：content text" to df.msg when cfg.peopleMap knows the sender; unknown senders
 * are skipped.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_msg
import rxaa.df.df

object MsgNotifier : (zz_msg) -> Unit {
    override fun invoke(msg: zz_msg) {
        cfg.peopleMap[msg.sender]?.let { u ->
            df.msg(u.name + "：" + msg.contentText, true)
        }

    }
}
