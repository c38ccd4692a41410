/*
 * Handles a group response by storing the returned group locally, then always opens the chat
 * screen for gid.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import com.belnetia.teamin.model.RespMsg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import rxaa.df.df

class StartChatHandler(private val cont: Context, private val gid: String) : (RespMsg<zz_group>) -> Unit {
    override fun invoke(it: RespMsg<zz_group>) {
            // Any failure here, including a null dat, is only logged, so the chat screen below
            // still opens.
            try {
                val dat = it.dat!!
                if (dat.isMyself()) {
                    // Only groups flagged isMyself get state 1; other groups keep their received
                    // state.
                    dat.state = 1
                }
                db.zzGroup.insert(it.dat)

            }catch (e:Throwable){
                df.logException(e, false)
            }
            cont.startActivity(cont._ChatActivity(gid))

    }

}
