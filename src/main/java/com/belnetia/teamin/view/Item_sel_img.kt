/*
 * Builds a selectable-image row that shows one person's round avatar. The avatar is set once at
 * construction from the given PeopleInfo through cfg.setUserRoundIcon.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.belnetia.teamin.model.cfg
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo

import rxaa.df.ViewEx

class Item_sel_img(context: Context, val dat: PeopleInfo, val index: Int, view: View? = null) : ViewEx(context) {
    val ImageIcon by bind { find(R.id.ImageIcon) as ImageView }


    init {
        view?.let { setContentView(it) } ?: setContentView(R.layout.item_sel_img)
        cfg.setUserRoundIcon(dat, ImageIcon)
    }
}
