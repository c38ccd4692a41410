/*
 * Renders and drives a selectable member list. toItem_choose_memberList wraps a ListView in a
 * ListViewEx of PeopleInfo, creates one Item_choose_member holder per new row and calls showItem
 * for each position. With orderType set, rows are grouped by department under a collapsible header
 * with an optional select-all box; without it, headers show the uppercase initial of the name. The
 * selects map, keyed by uid, is shared by all rows and the click handlers, and each change to it
 * is followed by update() so rows redraw from it.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnetia.teamin.actvity._MemberInfoActivity
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.util.Code
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import java.util.HashMap
import java.util.HashSet
import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.show
import android.widget.ListView
import rxaa.df.logException

/**
 * 成员选择列表
 */
class Item_choose_member(context: Context, view: View? = null) : ViewEx(context) {

    val item_container: LinearLayout by bind { find<LinearLayout>(R.id.item_container) }

    val alpha: TextView by bind { find<TextView>(R.id.alpha) }
    val viewTitle: View by bind { find<View>(R.id.viewTitle) }
    val viewCont: View by bind { find<View>(R.id.viewCont) }
    val rl_group: RelativeLayout by bind { find<RelativeLayout>(R.id.rl_group) }
    val tv_group_name: TextView by bind { find<TextView>(R.id.tv_group_name) }
    val iv_icon: ImageView by bind { find<ImageView>(R.id.iv_icon) }
    val checkboxSelect: CheckBox by bind { find<CheckBox>(R.id.checkboxSelect) }

    val tv_name: TextView by bind { find<TextView>(R.id.tv_name) }
    val tv_owner: TextView by bind { find<TextView>(R.id.tv_owner) }
    val iv_star_flag: ImageView by bind { find<ImageView>(R.id.iv_star_flag) }
    val imageViewArrow: ImageView by bind { find<ImageView>(R.id.imageViewArrow) }
    val viewSelectAll: View by bind { find<View>(R.id.viewSelectAll) }
    val checkboxSelectAll: CheckBox by bind { find<CheckBox>(R.id.checkboxSelectAll) }
    val textSelectAll: TextView by bind { find<TextView>(R.id.textSelectAll) }


    init {
        if (view != null)
            setContentView(view)
        else
            setContentView(R.layout.item_choose_member)

        renderAll()
    }


    /**
     * Redraws one row from dat and the shared selection state. It compares with list.get(index -
     * 1) to decide whether this row starts a new group, so the list must be ordered by department
     * or by name initial for each header to appear once per group.
     */
    fun showItem(dat: PeopleInfo, index: Int, selects: HashMap<String, PeopleInfo>?, selectMode: Int?, showFirstSpell: Boolean, list: ListViewEx<PeopleInfo>, orderType: HashSet<String>?, selectAllDep: HashSet<String>, depCount: HashMap<String, Int>) {
        if (orderType != null) {
            // toggles selection of every member in this department
            viewSelectAll.onClick {

                // If the department is already in selectAllDep, every member with that dep is
                // removed from selects; otherwise all of them are added. This runs across
                // list.data, not just the visible rows.
                if (selectAllDep.contains(dat.dep)) {
                    selectAllDep.remove(dat.dep)
                    list.data.forEach {
                        if (it.dep == dat.dep) {
                            selects?.remove(it.uid)
                        }
                    }
                } else {
                    selectAllDep.add(dat.dep)
                    list.data.forEach {
                        if (it.dep == dat.dep) {
                            selects?.put(it.uid, it)
                        }
                    }
                }
                list.update()
            }
            if (selectAllDep.contains(dat.dep))
                checkboxSelectAll.isChecked = true
            else
                checkboxSelectAll.isChecked = false

            viewSelectAll.show

            // The header and select-all show only on the first row of a department: index 0, or a
            // dep that differs from the row above.
            if (index == 0) {
                viewTitle.visibility = View.VISIBLE
            } else {
                val al2 = list.get(index - 1).dep
                if (dat.dep == al2) {
                    viewTitle.visibility = View.GONE
                    viewSelectAll.gone
                } else {
                    viewTitle.visibility = View.VISIBLE
                }
            }
            // A department with fewer than two members, or one missing from depCount, gets no
            // select-all; e.g. depCount["A"] = 1 hides it.
            if ((depCount[dat.dep] ?: 0) < 2) {
                viewSelectAll.gone
            }

            alpha.text = dat.dep
            // Tapping the header toggles the department in orderType, which holds the expanded
            // departments.
            viewTitle.onClick {
                if (orderType.contains(dat.dep)) {
                    orderType.remove(dat.dep)
                } else {
                    orderType.add(dat.dep)
                }
                list.update()
            }

            // Collapsed departments hide viewCont and return here, so name, icon and checkbox are
            // not rendered for their rows.
            if (!orderType.contains(dat.dep)) {
                imageViewArrow.setImageResource(R.drawable.ic_xzzxr_sq)
                viewCont.gone
                return
            } else {
                imageViewArrow.setImageResource(R.drawable.ic_xzzxr_zk)
                viewCont.show
            }

        } else {
            viewSelectAll.gone
        }
        tv_name.text = dat.name
        // Type 0 gets the star and the first label, types 1 and 4 get the second label, and all
        // other types get none.
        if (dat.type == 0) {
            iv_star_flag.show
        } else {
            iv_star_flag.gone
        }
        tv_owner.text = when (dat.type) {

            0 -> "(老板)"
            1, 4 -> "(主管)"
            else -> ""
        }
        cfg.setUserIcon(dat, iv_icon, false, true)

        if (selectMode == 0) {
            checkboxSelect.gone
        }
        // A uid found in selects marks the row checked, with the hover icon and a grey background;
        // otherwise it is unchecked on white.
        if (selects != null) {
            if (selects.containsKey(dat.uid)) {
                checkboxSelect.isSelected = true
                checkboxSelect.isChecked = true
                checkboxSelect.setBackgroundResource(R.drawable.icon_doto_hover)
                item_container.setBackgroundColor(0xffcccccc.toInt())

            } else {
                checkboxSelect.isSelected = false
                checkboxSelect.isChecked = false
                checkboxSelect.setBackgroundResource(R.drawable.icon_unchecked)
                item_container.setBackgroundColor(Color.WHITE)
            }
        }

        // Without departments, the header letter comes from Code.getSpellFirst of the name,
        // uppercased, and the arrow is hidden.
        if (orderType == null) {
            imageViewArrow.gone
            val spellFirst = Code.getSpellFirst(dat.name)
            val al = spellFirst.uppercase()
            alpha.text = al
            if (showFirstSpell) {
                if (index == 0) {
                    viewTitle.visibility = View.GONE
                } else {
                    viewTitle.visibility = View.VISIBLE
                }
                if (index == 0) {
                    viewTitle.visibility = View.VISIBLE
                }
                // A header appears at index 0 and wherever the initial changes. For example, two
                // names with initial L then one with W: the second row has no header, and the
                // third gets one.
                if (index > 0) {
                    val spellFirst = Code.getSpellFirst(list.get(index - 1).name)
                    val al2 = spellFirst.uppercase()
                    if (al == al2) {
                        viewTitle.visibility = View.GONE
                    } else {
                        viewTitle.visibility = View.VISIBLE
                    }
                }
            } else {
                viewTitle.visibility = View.GONE
            }

        }


    }


    fun click(dat: PeopleInfo, index: Int) {
        // Opens the activity that _MemberInfoActivity builds for dat; index is not used.
        context.startActivity(context._MemberInfoActivity(dat))
    }

    /**
     * Always returns true, reporting the long click as consumed.
     */
    fun longClick(dat: PeopleInfo, index: Int): Boolean {
        return true
    }
}


fun showSelectText(dataCollector: HashMap<String, PeopleInfo>?, text: TextView?) {
    if (dataCollector != null && text != null) {
        var show_text = ""
        for (it in dataCollector) {
            val uid = it.key
            val info = it.value
            if (info.name.isNotEmpty()) {
                show_text += "@" + info.name
            } else {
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
        // Created once per list and passed to every showItem call, so department-wide selections
        // survive scrolling and row reuse.
        val selectAllDep = HashSet<String>()
        setShowItem { i, v ->
            val dat = get(i)
            // A null v means there is no row to reuse: a new holder is created and stored in the
            // view's tag, which the cast below reads back.
            var view = v
            if (view == null) {
                view = Item_choose_member(cont).setViewToTag()
            }
            // A failing render is logged, and the row view is still returned.
            try {
                (view!!.tag as Item_choose_member?)?.showItem(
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
                e.logException()
            }
            view
        }
        setOnItemClick { i, v ->
            update()
            val m = (v.tag as Item_choose_member?)
            val dat = get(i)
            if (clickToInfo) {
                m?.click(dat, i)//查看对象的详细信息
            }
            if (selects != null) {//点击之后选中对象的信息
                // Outside mode 2 the map is cleared first, so containsKey below is false and the
                // clicked member becomes the only selection, even when clicked twice.
                if (selectMode != 2) selects.clear()
                if (selects.containsKey(dat.uid)) {//再次点击取消选中
                    selects.remove(dat.uid)
                } else {
                    selects.put(dat.uid, dat)
                }
                // The text is refreshed before update() redraws the rows from the new selection.
                showSelectText(selects, textName)
                update()
            }
        }
        setOnItemLongClick { i, v ->
            val m = (v.tag as Item_choose_member?)
            val dat = get(i)
            // A missing holder yields false, leaving the long click unhandled.
            m?.longClick(dat, i) ?: false
        }
    }
