package com.belnetia.teamin.view

import android.content.Context
import android.widget.ListView
import android.widget.TextView

import com.pelsazo.zzb.bean.PeopleInfo

import java.util.HashMap
import java.util.HashSet

import rxaa.df.ListViewEx
import rxaa.df.logException

fun showSelectText(dataCollector: HashMap<String, PeopleInfo>?, text: TextView?) {
    if (dataCollector != null && text != null) {
        var show_text = ""
        // Order follows HashMap iteration, not the order members were selected.
        for (it in dataCollector) {
            val uid = it.key
            val info = it.value
            if (info.name.isNotEmpty()) {
                show_text += "@" + info.name
            } else {
                // The first member with an empty name abandons the whole update, so the TextView
                // keeps its previous text rather than a partial list.
                return
            }
        }
        text.text = show_text
    }
}

//显示联系人列表
fun ListView.toItem_choose_memberList(
    cont: Context,
    clickToInfo: Boolean,//点击跳转到员工详细信息
    selects: HashMap<String, PeopleInfo>? = null,//选中的对象，按uid保存
    textName: TextView? = null,//选中的value
    selectMode: Int = 0, // 为2时可多选，否则单选
    showFirstSpell: Boolean = false,//显示拼音
    orderType: HashSet<String>? = null,
    depCount: HashMap<String, Int> = HashMap<String, Int>()
) =
    ListViewEx<PeopleInfo>(cont, this).apply {
        // Created once per list and shared by every row's showItem call, so it persists across
        // view recycling.
        val selectAllDep = HashSet<String>()
        setShowItem { i, v ->
            val dat = get(i)
            var view = v
            // Rows are created only when the ListView has no recycled view; otherwise the tagged
            // holder is reused.
            if (view == null) {
                view = Item_choose_member(cont).setViewToTag()
            }
            try {
                view!!.getTag<Item_choose_member>()?.showItem(
                    dat,
                    i,
                    selects,
                    selectMode,
                    showFirstSpell,
                    this,
                    orderType,
                    selectAllDep,
                    depCount
                )
            } catch (e: Throwable) {
                // A failing row is logged and still returned, so one bad item does not stop the
                // list from drawing.
                e.logException()
            }
            view
        }
        setOnItemClick { i, v ->
            update()
            val m = v.getTag<Item_choose_member>()
            val dat = get(i)
            if (clickToInfo) {
                m?.click(dat, i)//查看对象的详细信息
            }
            if (selects != null) {//点击之后选中对象的信息
                // Outside multi-select mode the map is cleared first, so re-clicking the selected
                // member re-adds it instead of toggling it off.
                if (selectMode != 2) selects.clear()
                if (selects.containsKey(dat.uid)) {//再次点击取消选中
                    selects.remove(dat.uid)
                } else {
                    selects.put(dat.uid, dat)
                }
                showSelectText(selects, textName)
                update()
            }
        }
        setOnItemLongClick { i, v ->
            val m = v.getTag<Item_choose_member>()
            val dat = get(i)
            m?.longClick(dat, i) ?: false
        }
    }
