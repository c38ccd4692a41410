/*
 * Takes a zz_msg and ignores it, because the invoke body is empty.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_msg

object ShowMsgNoOp : (zz_msg) -> Unit {
    override fun invoke(msg: zz_msg) {

    }
}
