/*
 * Holds the chosen people as image items in a wrapping linear layout. The list and the layout's
 * children stay at matching indices, so each click can report the person's current position
 * through onImgClick.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import com.belnetia.teamin.customView.AutoNextLineLinearlayout
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ViewEx
import rxaa.df.onClick

class View_imgs(context: Context,view: View?=null):ViewEx(context){

    val views by bind{this@View_imgs.view as AutoNextLineLinearlayout}

    var onImgClick={index:Int,people:PeopleInfo-> Unit}

    init {
        if(view!=null) setContentView(view)
        else setContentView(R.layout.view_imgs)
        renderAll()
    }


    val list= ArrayList<Item_sel_img>()


    fun addPeople(p:PeopleInfo){
        // The index is fixed when the item is added. It is correct only until something before it
        // is removed.
        var index=list.size
        var item= Item_sel_img(context,p,index)
        list.add(item)
        var vi=item.view
        views.addView(vi)


        vi.onClick {
            onImgClick(index,p)
        }
    }

    fun clear(){
        list.clear()
        views.removeAllViews()
    }

    /**
     * list and views must stay aligned for removeViewAt to drop the matching child. Every
     * remaining item then gets a new click listener with its new position. For example, after
     * remove(1) of three items, the former item 2 reports 1.
     */
    fun remove(index:Int){
        list.removeAt(index)

        views.removeViewAt(index)
        list.forEachIndexed { index, item ->
            item.view.onClick { onImgClick(index,item.dat) }
        }
    }

}
