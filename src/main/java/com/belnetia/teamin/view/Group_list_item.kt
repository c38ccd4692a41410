@file:JvmName("Group_list_itemKt")

package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity._MsgNotifyActivity
import com.belnetia.teamin.actvity._TaskListActivity
import com.belnetia.teamin.model.GroupType
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_group
import com.pelsazo.zzb.R
import rxaa.df.ViewEx
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.todayString
import android.widget.ListView
import rxaa.df.ListViewEx
import rxaa.df.df

/** One row of the group list: icon, name, last message and its time, unread dot. */
class Group_list_item(context: Context, view: View? = null) : ViewEx(context) {

    init {
        view?.let { setContentView(it) } ?: setContentView(R.layout.group_list_item)
        renderAll()
    }

    val imageIcon by bind { find<ImageView>(R.id.imageIcon) }
    val textName by bind { find<TextView>(R.id.textName) }
    val textMsg by bind { find<TextView>(R.id.textMsg) }
    val textTime by bind { find<TextView>(R.id.textTime) }
    val viewUnread by bind { find<View>(R.id.viewUnread) }

    fun showItem(dat: zz_group, index: Int) {
        textName.text = if (dat.type == GroupType.people)
            cfg.peopleMap[dat.otherUid]?.name ?: dat.name
        else dat.name
        textMsg.text = dat.last_msg
        textTime.text = if (dat.last_time > 0) cfg.calendar(dat.last_time).todayString() else ""
        if (dat.unread_msg > 0) viewUnread.show else viewUnread.gone
        when (dat.type) {
            GroupType.zzbNotify -> imageIcon.setImageResource(R.drawable.memo_icon_img)
            GroupType.task -> imageIcon.setImageResource(R.drawable.todolist_icon_ok)
            GroupType.people -> {
                val p = cfg.peopleMap[dat.otherUid]
                if (p != null) cfg.setUserRoundIcon(p, imageIcon) else imageIcon.setImageResource(R.drawable.tx_user)
            }
            else -> imageIcon.setImageResource(R.drawable.tx_group)
        }
    }

    fun click(dat: zz_group, index: Int) {
        when (dat.type) {
            GroupType.zzbNotify -> context.startActivity(context._MsgNotifyActivity())
            GroupType.task -> context.startActivity(context._TaskListActivity())
            else -> ChatActivity.startChat(context, dat._id)
        }
    }

    fun longClick(dat: zz_group, index: Int): Boolean = false
}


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
