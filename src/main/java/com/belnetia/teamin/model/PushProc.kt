/*
 * Handles server pushes. Each val holds the result of MsgPush.addListener for one PushType, and
 * its lambda parses push.dat as JSON. It then writes the change to the zzMsg, zzNotify or zzGroup
 * tables and refreshes any open screen through that screen's static inst reference. Group summary
 * edits run only while GroupActivity.inst is set. The listeners are created when the object is
 * first accessed, so PushProc must be touched before the pushes it should handle arrive.
 */
package com.belnetia.teamin.model

import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity.GroupActivity
import com.belnetia.teamin.actvity.MsgNotifyActivity
import com.belnetia.teamin.actvity.TaskInfoActivity
import com.pelsazo.zzb.firstpage.ZZBActivity
import rxaa.df.Json
import rxaa.df.df
import com.belnetia.teamin.model.cfg.getLastMsg
import com.belnetia.teamin.model.cfg.getPeopleName
import com.belnetia.teamin.model.cfg.now
import com.belnetia.teamin.model.cfg.userDat
import com.belnetia.teamin.model.db.zzGroup
import com.belnetia.teamin.model.db.zzMsg
import com.belnetia.teamin.model.db.zzNotify

object PushProc {

    /**新消息推送*/
    val newMsg = MsgPush.addListener(PushType.newMsg) { push ->
        Json.jsonToObj(push.dat, MsgOneResp())?.let { msg ->


            //保存新的聊天记录
            try {
                // A failed insert is logged and not rethrown, so the open chat and task screens
                // still receive the message.
                zzMsg.insert(msg.msg)
            } catch (e: Throwable) {
                df.logException(e, false)
            }

            //当前聊天记录添加消息
            ChatActivity.inst?.addMsg(msg.msg)
            // Both calls are null-safe and are skipped when the screen is not open.
            TaskInfoActivity.inst?.newMsg(msg.msg)


            //更新组消息
            val gid = msg.msg.gid
            // Group rows are read and refreshed only while the group list is open; otherwise this
            // summary update does not happen.
            GroupActivity.inst?.let { act ->
                zzGroup.where { it._id.eq(gid) }.forEach { group ->
                    group.last_time = msg.msg.add_time
                    group.last_msg = getLastMsg(msg.msg.sender, msg.msg.contentText)
                    group.last_uid = msg.msg.sender
                    // Unread is set to 1, not incremented, so two new messages still show 1. It is
                    // reset to 0 when the visible chat shows this group.
                    group.unread_msg = 1L
                    ChatActivity.inst?.let { chat ->
                        if (chat.gid == group._id && chat.isShow()) {
                            group.unread_msg = 0L
                        }
                    }
                    GroupActivity.updateList(act, group)
                }
            }


        }
    }

    /**修改了信息*/
    val updateMsg = MsgPush.addListener(PushType.updateMsg) { push ->

        val msg = Json.jsonToObj(push.dat, zz_msg()) ?: return@addListener
        // Only type, txt, last_time and fid are overwritten; other stored columns keep their
        // values.
        zzMsg.where { it._id.eq(msg._id) }.update {
            it.type.set(msg.type).txt.set(msg.txt).last_time.set(msg.last_time).fid.set(msg.fid)
        }

        // Rows are read back after the update, so ChatActivity receives the stored record rather
        // than the parsed push object.
        zzMsg.where { it._id.eq(msg._id) }.forEach { old ->
            ChatActivity.updateMsg(old)
        }
    }

    val onNewNoti = MsgPush.addListener(PushType.newZZBnotify) { push ->

        val noti = Json.jsonToObj(push.dat, zz_notify()) ?: return@addListener
        // The red dot is shown before the insert, so it appears even if the insert fails.
        ZZBActivity.instance?.showredDotTeamin(true)

        //加入数据库
        try {
            zzNotify.insert(noti)
        } catch (e: Throwable) {
            df.logException(e, false)
        }

        // 通知当前界面展示新通知
        MsgNotifyActivity.inst?.let { act ->
            act.lvListViewMsg.add(0, noti)
            // The new notice goes in at index 0, so the newest notice is listed first.
            act.lvListViewMsg.update()
        }

        //修改组

        GroupActivity.inst?.let { act ->
            zzGroup.where { it.type.eq(GroupType.zzbNotify) }.limit(1).forEach { group ->
                group.last_time = noti.add_time
                group.last_msg = noti.txt
                group.last_uid = noti.sender
                GroupActivity.updateList(act, group)
            }
        }

    }




    val exitGroup = MsgPush.addListener(PushType.exitGroup) { push ->

        val group = Json.jsonToObj(push.dat, GroupUpdate()) ?: return@addListener

        // The push lists the uids that left. If the current user is among them, the group is
        // removed locally; otherwise only the member list and summary change.
        val self = group.who.firstOrNull { k -> k == userDat.uid }
        if (self != null) {

            GroupActivity.inst?.removeGroup(group.gid)

            ChatActivity.inst?.let { act ->
                if (group.gid == act.gid) {
                    // Closes the chat screen only when it is showing the group being left.
                    act.finish()
                }
            }

            //退出聊天组了
            zzGroup.where { it._id.eq(group.gid) }.delete()
        } else {

            //删除了别人


            val gid = group.gid

            GroupActivity.inst?.let { act ->
                zzGroup.where { it._id.eq(gid) }.forEach { item ->

                    item.who.removeAll(group.who)
                    // For example, if two uids left, both names are joined with a comma ahead of
                    // the exit text, and the line is attributed to group.uid.
                    item.last_msg = getLastMsg(group.uid, group.who.joinToString(",") { getPeopleName(it) } + "退出讨论组")
                    item.last_time = now()
                    item.last_uid = group.uid

                    GroupActivity.updateList(act, item)
                }
            }
        }
    }


    val updateGroup = MsgPush.addListener(PushType.updateGroup) { push ->
        val group = Json.jsonToObj(push.dat, GroupUpdate()) ?: return@addListener

        val gid = group.gid
        GroupActivity.inst?.let { act ->
            zzGroup.where { it._id.eq(gid) }.forEach { item ->

                item.name = group.name
                // The member list is replaced wholesale by the pushed list.
                item.who = group.who
                item.last_msg = getLastMsg(group.uid, "修改讨论组主题")
                item.last_time = now()
                item.last_uid = group.uid

                GroupActivity.updateList(act, item)
            }
        }

        ChatActivity.inst?.let { act ->
            if (group.gid == act.gid) {
                // The open chat's title follows the rename only when that chat shows this gid.
                act.group?.name = group.name
                act.viewToolbar.setTitle(group.name)
            }
        }

    }


    val intoGroup = MsgPush.addListener(PushType.intoGroup) { push ->
        val group = Json.jsonToObj(push.dat, zz_group()) ?: return@addListener
        // A count below 1 means the group is not stored yet. Otherwise, the existing row's fields
        // are refreshed from the push.
        if (zzGroup.where { it._id.eq(group._id) }.count() < 1) {

            //插入新的组
            try {
                zzGroup.insert(group)
            } catch (e: Throwable) {
                df.logException(e, false)
            }
            // Runs even when the database insert failed and was only logged.
            GroupActivity.inst?.insertGroup(group)
        } else {

            val gid = group._id
            GroupActivity.inst?.let { act ->
                zzGroup.where { it._id.eq(gid) }.forEach { item ->

                    item.name = group.name
                    item.who = group.who
                    item.last_msg = group.last_msg
                    item.last_time = group.last_time
                    item.last_uid = group.last_uid

                    GroupActivity.updateList(act, item)
                }
            }
        }
    }

}
