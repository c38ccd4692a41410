package com.belnetia.teamin.model

import rxaa.db.SqlSession

/** 团队说的本地表 (one SQLite database, a table per class). */
object db {
    const val name = "teamin.db"

    val zzGroup: SqlSession<zz_group>
        get() = SqlSession(zz_group::class.java, name)

    val zzMsg: SqlSession<zz_msg>
        get() = SqlSession(zz_msg::class.java, name)

    val zzNotify: SqlSession<zz_notify>
        get() = SqlSession(zz_notify::class.java, name)

    @JvmStatic
    val taskInfo: SqlSession<TaskInfo>
        get() = SqlSession(TaskInfo::class.java, name)

    val msgPush: SqlSession<MsgPush>
        get() = SqlSession(MsgPush::class.java, name)
}
