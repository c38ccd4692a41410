package com.belnetia.teamin.model

import com.pelsazo.zzb.R
import rxaa.db.PrimaryKey
import rxaa.db.SqlIndex

/** CRM 通知 (row of db.zzNotify). */
class zz_notify {
    @PrimaryKey
    @JvmField
    var _id: String = ""
    var title: String = ""
    var txt: String = ""
    var sender: String = ""
    /** The CRM table the notice is about (see [iconRes]). */
    var table: String = ""
    var zzb_id: String = ""
    var url: String = ""
    @SqlIndex
    var add_time: Long = 0
    @SqlIndex
    var unread: Long = 1

    fun get_id(): String = _id

    fun iconRes(): Int = when (table) {
        "task" -> R.drawable.todolist_icon_ok
        else -> R.drawable.memo_icon_img
    }

    /** The page of the notice in the CRM's mobile site. */
    fun genUrl(): String =
        if (url.isNotEmpty()) url
        else TeaminHttp.ZZBhost + "/mx/run/#!/c=view&a=$table&id=$zzb_id"
}
