/*
 * Returns a message's _id as its String key.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_msg

object MsgIdSelector:(zz_msg) -> String {
    override fun invoke(it: zz_msg): String {
        return it._id
    }
}
