/*
 * Final step of the location chain: opens _BaiduMapActivity with a callback that turns the picked
 * BDLocation into a map message. The callback fills a MapTxt with the address and coordinates and
 * stores it as JSON in a zz_msg tied to the footer's gid and task_id. The message is saved to
 * db.zzMsg, given its database id, shown in ChatActivity when an instance exists, and posted
 * through SendMsg.
 */
package com.belnetia.teamin.view

import com.baidu.location.BDLocation
import com.belnetia.teamin.actvity._BaiduMapActivity
import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.model.MapTxt
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.SendMsg
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_msg
import rxaa.df.Func1
import rxaa.df.Json
import rxaa.df.df

class ImageViewLocaSend(private val owner: ImageViewLocaPermission) : () -> Unit {
    override fun invoke() {
        // The footer is reached through three owner links: the permission object, then the click
        // object, then the init object.
        owner.owner.owner.footer.context.startActivity(
                owner.owner.owner.footer.context._BaiduMapActivity(null, null, Func1<BDLocation> { loa ->
                    val mapTxt = MapTxt()
                    mapTxt.text = loa.addrStr
                    mapTxt.latitude = loa.latitude
                    mapTxt.longitude = loa.longitude

                    val msg = zz_msg()
                    msg.gid=owner.owner.owner.footer.gid
                    msg.sender= cfg.userDat.uid
                    // last_time and add_time come from two separate cfg.now() calls.
                    msg.last_time= cfg.now()
                    msg.add_time= cfg.now()
                    msg.task_id=owner.owner.owner.footer.task_id

                    msg.type = MsgType.map
                    msg.txt = Json.objToJson(mapTxt)

                    // A failed insert is logged, and the message is then neither shown nor posted.
                    try {
                        db.zzMsg.insert(msg)
                    } catch (e: Throwable) {
                        df.logException(e, false)
                        return@Func1
                    }
                    // Reads the last inserted id straight after the insert.
                    msg.mid = db.zzMsg.lastInsertId

                    // When ChatActivity.inst is null, the message is still stored and posted but
                    // is not added to any list.
                    val fz = ChatActivity.inst
                    if (fz != null) {
                        val act = fz
                        act.lvListViewMsg.add(msg)
                        act.lvListViewMsg.update()
                        // Scrolls to index size minus one, the message just appended; with a
                        // single item that is position 0.
                        act.listViewMsg.smoothScrollToPosition(act.lvListViewMsg.size() - 1)
                    }
                    // Posting happens whether or not a chat screen listed the message.
                    SendMsg.postTextMsg(msg)

                }))
    }

}
