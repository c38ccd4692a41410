/*
 * On any push, asks the live ZZBActivity instance, if one exists, to show the Teamin red dot.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.PushMsg
import com.pelsazo.zzb.firstpage.ZZBActivity

object PushRedDotHandler : (PushMsg) -> Unit {
    override fun invoke(push: PushMsg) {
        ZZBActivity.instance?.showredDotTeamin(true)
    }
}
