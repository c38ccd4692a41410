package com.belnetia.teamin.model

import rxaa.db.PrimaryKey
import rxaa.db.SqlIndex
import rxaa.db.SqlJSON

/** 聊天组 (row of db.zzGroup). */
class zz_group {
    @PrimaryKey
    var _id: String = ""
    var name: String = ""
    @SqlJSON
    var who: ArrayList<String> = ArrayList()
    var type: Long = GroupType.group
    var state: Long = 0
    var owner: String = ""
    var add_time: Long = 0
    @SqlIndex
    var last_time: Long = 0
    var last_msg: String = ""
    var last_uid: String = ""
    var unread_msg: Long = 0

    /** The other person of a two-person chat. */
    val otherUid: String
        get() = who.firstOrNull { it != cfg.userDat.uid } ?: ""

    /** The group was made by the signed-in user. */
    fun isMyself(): Boolean = owner == cfg.userDat.uid || owner == cfg.userDat.part

    companion object {
        /** Stores a group just made on the server (id [gid]) and shows it in an open group list. */
        fun newGroup(gid: String, name: String, who: ArrayList<String>): zz_group {
            val g = zz_group()
            g._id = gid
            g.name = name
            g.who = who
            g.owner = cfg.userDat.uid
            g.add_time = cfg.now()
            g.last_time = g.add_time
            g.last_uid = cfg.userDat.uid
            g.last_msg = cfg.getLastMsg(cfg.userDat.uid, "发起讨论组")
            try {
                db.zzGroup.insert(g)
            } catch (e: Throwable) {
                rxaa.df.df.logException(e, false)
            }
            com.belnetia.teamin.actvity.GroupActivity.inst?.let {
                it.insertGroup(g)
                it.lvListViewGroup.update()
            }
            return g
        }
    }
}
