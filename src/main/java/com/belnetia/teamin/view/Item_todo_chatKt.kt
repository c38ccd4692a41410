@file:JvmName("Item_todo_chatKt")

package com.belnetia.teamin.view

import android.content.Context
import android.view.ViewGroup
import com.belnetia.teamin.model.zz_msg
import rxaa.df.ListViewEx
import rxaa.df.df

fun  ViewGroup.toItem_todo_chatList(cont: Context): ListViewEx<zz_msg>{
    var lve=ListViewEx<zz_msg>(cont,this)
    lve.showItem={ index, view ->
        var dat= lve.get(index)
        var vi = view ?: Item_todo_chat(cont).setViewToTag()
        try {
            var m = vi.tag as Item_todo_chat

            m.showItem(dat, index)
        }catch (e: Throwable){

            // A failed bind is logged, and the row is still returned so the list keeps a view for
            // that position.
            df.logException(e)
        }

        vi
    }


    lve.onItemClick={ index, view ->
        var m = view.tag as Item_todo_chat
        var dat=lve.get(index)
        m.click(dat,index)
    }

    // Returning true marks the long press as consumed.
    lve.onItemLongClick= { index, view ->
        var m = view.tag as Item_todo_chat

        var dat=lve.get(index)
        m.longClick(dat,index)
    }

    return lve
}
