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


    fun showItem(dat: PeopleInfo, index: Int, selects: HashMap<String, PeopleInfo>?, selectMode: Int?, showFirstSpell: Boolean, list: ListViewEx<PeopleInfo>, orderType: HashSet<String>?, selectAllDep: HashSet<String>, depCount: HashMap<String, Int>) {
        if (orderType != null) {
            // toggles selection of every member in this department
            viewSelectAll.onClick {

                // Adding or removing the department here updates every row of that department in
                // selects at once; list.update() then redraws so each row's checkbox follows
                // selects.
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

            // Department mode assumes the list is sorted by department: a header shows only where
            // this row's dep differs from the previous row's, so the first row of each department
            // carries the header and select-all, later rows hide both.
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
            // Select-all is hidden for departments with fewer than two members; a missing count is
            // treated as 0, so it is hidden then too.
            if ((depCount[dat.dep] ?: 0) < 2) {
                viewSelectAll.gone
            }

            alpha.text = dat.dep
            viewTitle.onClick {
                if (orderType.contains(dat.dep)) {
                    orderType.remove(dat.dep)
                } else {
                    orderType.add(dat.dep)
                }
                list.update()
            }

            // orderType holds the expanded departments. A collapsed department shows only its
            // header, so the method returns before the name, icon and checkbox are bound, leaving
            // whatever an earlier row set on this recycled view.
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
        if (dat.type == 0) {
            iv_star_flag.show
        } else {
            iv_star_flag.gone
        }
        // Type 0 gets the star and the boss label; types 1 and 4 get the supervisor label; any
        // other type gets no label.
        tv_owner.text = when (dat.type) {

            0 -> "(老板)"
            1, 4 -> "(主管)"
            else -> ""
        }
        cfg.setUserIcon(dat, iv_icon, false, true)

        // Only selectMode 0 hides the checkbox; nothing here shows it again, so a recycled view
        // keeps it hidden.
        if (selectMode == 0) {
            checkboxSelect.gone
        }
        // With a null selects map the checkbox and background are left as they were, so selection
        // state is drawn only when a map is given.
        if (selects != null) {
            if (selects.containsKey(dat.uid)) {
                checkboxSelect.isSelected = true
                checkboxSelect.isChecked = true
                checkboxSelect.setBackgroundResource(R.drawable.icon_doto_hover)
                // Selected rows get a light grey background; the else branch resets it to white
                // because views are reused.
                item_container.setBackgroundColor(0xffcccccc.toInt())

            } else {
                checkboxSelect.isSelected = false
                checkboxSelect.isChecked = false
                checkboxSelect.setBackgroundResource(R.drawable.icon_unchecked)
                item_container.setBackgroundColor(Color.WHITE)
            }
        }

        // Without department grouping, headers show the upper-cased first spelling letter of the
        // name, on the first row and wherever it differs from the previous row's letter, e.g.
        // names starting A, A, B give headers on rows 0 and 2.
        if (orderType == null) {
            imageViewArrow.gone
            val spellFirst = Code.getSpellFirst(dat.name)
            val al = spellFirst.toUpperCase()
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
                if (index > 0) {
                    val spellFirst = Code.getSpellFirst(list.get(index - 1).name)
                    val al2 = spellFirst.toUpperCase()
                    if (al == al2) {
                        viewTitle.visibility = View.GONE
                    } else {
                        viewTitle.visibility = View.VISIBLE
                    }
                }
            } else {
                // With showFirstSpell off no letter headers are shown at all.
                viewTitle.visibility = View.GONE
            }

        }


    }


    fun click(dat: PeopleInfo, index: Int) {
        context.startActivity(_MemberInfoActivity(context, dat))
    }

    /**
     * Returning true marks the long press as consumed without doing anything else.
     */
    fun longClick(dat: PeopleInfo, index: Int): Boolean {
        return true
    }
}
