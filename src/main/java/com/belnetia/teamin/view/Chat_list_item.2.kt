package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.ListView
import com.belnetia.teamin.model.zz_msg
import rxaa.df.ListViewEx
import rxaa.df.df

fun ListView.toChat_list_itemList(cont: Context): ListViewEx<zz_msg> {
    return ListViewEx(cont, this).apply {

        // Item views are reused; the Chat_list_item is kept in the view's tag
        setShowItem { index, view: View? ->
            val dat = get(index)
            // A null view means no row to reuse, so a new Chat_list_item is built and stored in
            // the tag; a reused view already carries its Chat_list_item.
            val vi = view ?: Chat_list_item(cont).setViewToTag()
            try {
                (vi.tag as Chat_list_item).showItem(dat, index, data as List<zz_msg>)
            } catch (e: Throwable) {
                // A failing item is logged instead of thrown, so the row is still returned.
                df.logException(e)
            }
            vi
        }

        // Click handlers read the Chat_list_item from the tag set when the row was shown.
        setOnItemClick { index, view ->
            (view.tag as Chat_list_item).click(get(index), index)
        }

        setOnItemLongClick { index, view ->
            (view.tag as Chat_list_item).longClick(get(index))
        }
    }
}
