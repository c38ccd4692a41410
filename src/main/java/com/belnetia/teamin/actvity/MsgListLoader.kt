/*
 * Fetches a page of chat messages for the activity's group and passes the server response back to
 * the pull list.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.PullListData
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.zz_msg

class MsgListLoader(private val activity: ChatActivity) : (ShowPullList<zz_msg,String>, PullListData<zz_msg>) -> Unit {
    override fun invoke(list: ShowPullList<zz_msg,String>, pull: PullListData<zz_msg>) {
        // isOld chooses the paging direction, and the current item's _id serves as the anchor. A
        // missing gid or current item is sent as an empty string.
        api.msgList(activity.gid ?: "", pull.isOld, pull.currentDat()?._id ?: "")
                .activity(activity.context)
                .async {
                    // The msg list inside dat may be null; it goes to onApiResp as is.
                    list.onApiResp(pull, it, it.dat?.msg)
                }

    }

}
