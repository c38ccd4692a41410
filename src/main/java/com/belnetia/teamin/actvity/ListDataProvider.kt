/*
 * Builds the paged chat message list for ChatActivity, showing only messages of the current group
 * that already have a server _id. The first load also appends this group's locally stored
 * messages, so messages not yet on the server still appear. Later single arrivals go through
 * activity.addMsg; batches are appended directly.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.zz_msg

class ListDataProvider(private val activity: ChatActivity) : () -> ShowPullList<zz_msg, String> {
    override fun invoke(): ShowPullList<zz_msg, String> =
        ShowPullList(activity, activity.lvListViewMsg, activity.pullView1, MsgIdSelector, MsgTableProvider, true)
            .setApi(MsgListLoader(activity))
                .setWhere {
                    // A null gid is compared as "", and the `_id notEq ""` clause keeps unsent
                    // local messages out of the paged query.
                    it.and { msg ->
                        (msg.gid eq (activity.gid ?: "")).and._id notEq ""
                    }
                }
                .onShowNew { isOld, dat, first ->

                    if (first) {
                        // Server data goes in first; local rows follow, ordered by mid ascending.
                        activity.lvListViewMsg.add(dat)
                        // messages of this group that have no server id yet
                        activity.lvListViewMsg.add(
                            db.zzMsg.where { msg ->
                                (msg.gid eq (activity.gid ?: "")).and._id eq ""
                            }.order {
                                it.mid.asc
                            }.toArray()
                        )
                    } else
                        if (dat.size == 1)
                            activity.addMsg(dat[0], false)
                        else
                            activity.lvListViewMsg.add(dat)
                }
}
