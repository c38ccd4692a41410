/*
 * Parses a push payload as MsgOneResp. When the message belongs to the open chat's group, the
 * handler suppresses that push's notification and schedules a read report for the group.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.MsgOneResp
import com.belnetia.teamin.model.PushMsg
import com.belnetia.teamin.model.api
import rxaa.df.Json
import rxaa.df.df

class PushReadHandler(private val activity: ChatActivity) : (PushMsg) -> Unit {
    override fun invoke(push: PushMsg) {
        val v = Json.jsonToObj(push.dat, MsgOneResp())
        // If jsonToObj returns null, nothing happens to the push.
        if (v != null) {
            if (v.msg.gid == activity.gid) {
                push.disableNotify()
                // Removing the pending task before posting a new one means a burst of pushes sends
                // one groupReadMsg, 2000 ms after the last.
                df.removeOnUi(activity.readTask)
                activity.readTask = df.runOnUi(2000) {
                    activity.group?.run {
                        api.groupReadMsg(_id).async { }
                    }

                }
            }
        }
    }
}
