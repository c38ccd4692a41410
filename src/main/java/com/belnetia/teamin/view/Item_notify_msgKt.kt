@file:JvmName("Item_notify_msgKt")

package com.belnetia.teamin.view

import android.content.Context
import android.widget.ListView

import com.belnetia.teamin.model.zz_notify

import rxaa.df.ListViewEx
import rxaa.df.df

/**
 * Wraps this ListView so each row is a reusable Item_notify_msg kept in the view's tag.
 */
fun ListView.toItem_notify_msgList(cont: Context): ListViewEx<zz_notify> {

    var lve = ListViewEx<zz_notify>(cont, this)
    lve.setShowItem { index, view ->
        val dat = lve.get(index) as zz_notify
        // A recycled view is reused; only a missing one creates a new item.
        val v = view ?: Item_notify_msg(cont).setViewToTag()
        try {
            (v!!.tag as Item_notify_msg?)?.showItem(dat, index,lve.data)
        } catch (e: Throwable) {
            // A row that fails to render is logged rather than crashing the list.
            df.logException(e)
        }
        v
    }
    lve.setOnItemClick { index, view ->
        val m = view.tag as Item_notify_msg?;
        val dat = lve.get(index) as zz_notify;
        m?.click(dat, index,lve)
    }
    lve.setOnItemLongClick { index, view ->
        val m = view.tag as Item_notify_msg?;
        val dat = lve.get(index) as zz_notify;
        // Without a tagged item the long click is reported as not handled.
        m?.longClick(dat, index) ?: false

    }
    return lve
}
