package com.belnetia.teamin.model

/** CRM (ZZB) API used by team chat: each call is a [TeaminHttp.CRMHttp] command. */
object apiZZB {

    private fun <T> req(cmd: String, respClass: Class<T>, arrayType: Class<*>? = null, vararg paras: Pair<String, Any?>): HttpReq<ZZBResp<T>> {
        val r = TeaminHttp.CRMHttp(cmd, respClass, arrayType)
        for ((k, v) in paras) r.paras[k] = v
        return r
    }

    fun taskView(tid: String) = req("taskview", TaskInfo::class.java, null, "id" to tid)

    @Suppress("UNCHECKED_CAST")
    fun taskList(lastId: String?) =
        req("tasklist", ArrayList::class.java as Class<ArrayList<TaskInfo>>, TaskInfo::class.java, "id" to (lastId ?: ""))

    fun taskDel(tid: String) = req("taskdel", String::class.java, null, "id" to tid)

    fun taskState(tid: String, status: Int) = req("taskstate", String::class.java, null, "id" to tid, "status" to status)

    fun taskEditAdd(tid: String, who: String, content: String, endate: String, entime: String, cu_id: Long, part: String,
                    status: Int, op_id: Long, con_id: Long, prj_id: Long) =
        req("taskedit", TaskEditRes::class.java, null, "id" to tid, "who" to who, "content" to content, "endate" to endate,
                "entime" to entime, "cu_id" to cu_id, "part" to part, "status" to status, "op_id" to op_id,
                "con_id" to con_id, "prj_id" to prj_id)

    /** The customer [cu_id] with its contacts and opportunities, handed to [res] when found. */
    fun CuView(cu_id: Long, res: (CuInfo) -> Unit) {
        if (cu_id <= 0) return
        req("cuview", CuInfo::class.java, null, "id" to cu_id).msg(false).async { r ->
            if (!r.failed() && r.res != null) res(r.res)
        }
    }
}
