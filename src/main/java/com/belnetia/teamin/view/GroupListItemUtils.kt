@file:JvmName("Group_list_itemKt")

package com.belnetia.teamin.view

import android.content.Context
import android.widget.ListView
import com.belnetia.teamin.model.zz_group
import rxaa.df.ListViewEx
import rxaa.df.df

fun ListView.toGroup_list_itemList(cont: Context) : ListViewEx<zz_group> {

    val lve = ListViewEx<zz_group>(cont, this)
    lve.setShowItem { i, view ->
        var v = view
        val dat = lve[i]

        // Reuse the recycled view or create one that keeps its item in the tag
        if (v == null)
            // The new view stores its item in the tag, which the click handlers read back.
            v = Group_list_item(cont).setViewToTag()

        // An exception while showing one item is logged rather than thrown, so the list keeps
        // drawing.
        try {
            (v!!.tag as Group_list_item?)?.showItem(dat, i)
        }catch(e: Throwable){
            df.logException(e)
        }

        v

    }
    lve.setOnItemClick { i, view ->
        val m = view.tag as Group_list_item?
        val dat = lve[i]
        m?.click(dat, i)
    }
    lve.setOnItemLongClick { i, view ->
        val m = view.tag as Group_list_item?
        val dat = lve[i]
        // With no item in the tag, the long click reports false, leaving it unhandled.
        m?.longClick(dat, i) ?: false
    }

    return lve
}
