/*
 * Describes one task and is stored in the db.taskInfo table, keyed by id, with annotated list and
 * object fields stored as JSON. Helpers turn the comma-separated who string into names, user ids
 * and display text. The helpers read the current user's part and ccn from cfg. The companion get
 * returns a cached row at once and then refreshes it from apiZZB.taskView, or fetches and inserts
 * the row when none is cached.
 */
package com.belnetia.teamin.model

import rxaa.db.PrimaryKey
import rxaa.db.SqlJSON
import rxaa.df.df

class TaskInfo(var who: String = "") {
  var status=0
  @PrimaryKey
  var  id:String=""
  var  owner:String=""
  var  creatstm:String=""
  var  content=""
  var  endate=""
  var  entime=""
    @SqlJSON
  var  wpower = ArrayList<String>()
    @SqlJSON
    var  cu_id = CuId()
    @SqlJSON
    var  con_id = CuId()
    var  gid=""
    @SqlJSON
    var filelist = ""

    /**
     * Returns false at the first wpower entry equal to the user's part; an empty list gives true.
     */
    fun notMyself(): Boolean {
        for (it in wpower) {
            if (it == cfg.userDat.part ) {
                return false
            }
        }
        return true
    }

    fun getWhos(): ArrayList<String> {
       // Empty pieces are dropped, so "a,,b," yields ["a","b"] and an empty who yields an empty
       // list.
       return who.split(",").filter { it.length > 0 } as ArrayList<String>
    }

    fun getWhoUid(): ArrayList<String> {
        return getWhos().map{it + cfg.userDat.ccn} as ArrayList<String>
    }

    fun getKehuUrl(): String {
        return TeaminHttp.ZZBhost + "/mx/run/#!/c=view&a=customer&id=" + cu_id.real
    }

    fun getContactUrl(): String {
        return TeaminHttp.ZZBhost + "/mx/run/#!/c=view&a=contact&id=" + con_id.real
    }

    fun getState():String{
        // Any status other than 1 or 2, including the default 0, reads as cancelled.
        return when (status) {
            1->"未结束"
            2->"已结束"
            else -> "已取消"
        }
    }

    fun whoNames(): String {
        return getWhos().joinToString(" ") { "@" + cfg.getPeopleName(it + cfg.userDat.ccn) }
    }

    companion object {
        fun get(tid: String?, res: (TaskInfo) -> Unit) {
            // A null or empty tid returns without ever calling res.
            if (tid.isNullOrEmpty()) return
            var o = db.taskInfo.where { eq(it.id, tid) }.toOne()
            if (o != null) {
                // res runs once with the cached row; the server refresh below only rewrites the
                // stored row and does not call res again.
                res(o)
                apiZZB.taskView(tid).msg(false).async { doback ->
                    if (doback.ok == 1) {
                        doback.res?.apply {
                            // The fetched object's id is replaced with tid so the update targets
                            // the cached primary key.
                            id = tid
                            db.taskInfo.update(this)
                        }


                    } else if (doback.errmsg.isEmpty() == false)
                        df.msg(doback.errmsg)

                }
            } else {
                // With no cached row, res runs only after a successful server reply.
                apiZZB.taskView(tid).async { doback ->
                    if (doback.ok == 1) {
                        doback.res?.apply {
                            id = tid
                            try {
                                // An insert failure is logged, and res still receives the fetched
                                // task.
                                db.taskInfo.insert(this)
                            } catch (e: Throwable) {
                                df.logException(e, false)
                            }
                            res(this)
                        }


                    } else if (doback.errmsg.isEmpty() == false)
                        df.msg(doback.errmsg)

                }
            }

        }
    }

}
