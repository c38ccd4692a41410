package com.belnetia.teamin.model

/** 团队服务 API: each call is a request on [TeaminHttp.teamin] with its parameters. */
object api {

    private fun <T> req(route: String, respClass: Class<T>, arrayType: Class<*>? = null, vararg paras: Pair<String, Any?>): HttpReq<RespMsg<T>> {
        val r = TeaminHttp.teamin(route, respClass, arrayType)
        for ((k, v) in paras) r.paras[k] = v
        return r
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> list(route: String, item: Class<T>, vararg paras: Pair<String, Any?>): HttpReq<RespMsg<ArrayList<T>>> =
        req(route, ArrayList::class.java as Class<ArrayList<T>>, item, *paras)

    fun userLogin(imei: String, psw: String, getui_id: String, type: Int, sid: String, ssn: String) =
        req("/user/login", LoginRes::class.java, null, "imei" to imei, "psw" to psw, "getui_id" to getui_id,
                "type" to type, "sid" to sid, "ssn" to ssn)

    fun msgAdd(gid: String, fid: String, txt: String, type: Int, table: String, task_id: String) =
        req("/msg/add", AddMsgResp::class.java, null, "gid" to gid, "fid" to fid, "txt" to txt, "type" to type,
                "table" to table, "task_id" to task_id)

    fun msgList(gid: String, isOld: Long, id: String) =
        req("/msg/list", MsgListResp::class.java, null, "gid" to gid, "isOld" to isOld, "id" to id)

    fun msgCancel(id: String) = req("/msg/cancel", String::class.java, null, "id" to id)

    fun groupGet(last_time: Long?, id: String?) =
        req("/group/get", GroupListResp::class.java, null, "last_time" to (last_time ?: 0L), "id" to (id ?: ""))

    fun groupAdd(who: List<String>, name: String) =
        req("/group/add", String::class.java, null, "who" to who.joinToString(","), "name" to name)

    fun groupRename(name: String, gid: String) = req("/group/rename", String::class.java, null, "name" to name, "gid" to gid)

    fun groupUser(uid: String, name: String) = req("/group/user", String::class.java, null, "user" to uid, "name" to name)

    /** [op] 0 adds the users to the group, 1 removes them. */
    fun groupEditUser(gid: String, users: List<String>, op: Int) =
        req("/group/edit_user", String::class.java, null, "gid" to gid, "users" to users.joinToString(","), "op" to op)

    fun groupReadMsg(gid: String) = req("/group/read_msg", String::class.java, null, "gid" to gid)

    fun groupInfo(gid: String) = req("/group/info", zz_group::class.java, null, "gid" to gid)

    fun groupSearch(name: String) = list("/group/search", zz_group::class.java, "name" to name)

    /** Marks the notice [id] read (all notices with null). */
    fun notifyRead(id: String?) = req("/notify/read", String::class.java, null, "id" to (id ?: ""))

    fun notifyList(isOld: Long, unread: Long, id: String) =
        list("/notify/list", zz_notify::class.java, "isOld" to isOld, "unread" to unread, "id" to id)

    fun taskAdd(tid: String, content: String, endate: String, entime: String, cu_id: Long, op_id: Long, prj_id: Long,
                part: String, status: Long, con_id: Long, who: String) =
        req("/task/add", TaskAddRes::class.java, null, "tid" to tid, "content" to content, "endate" to endate,
                "entime" to entime, "cu_id" to cu_id, "op_id" to op_id, "prj_id" to prj_id, "part" to part,
                "status" to status, "con_id" to con_id, "who" to who)
}
