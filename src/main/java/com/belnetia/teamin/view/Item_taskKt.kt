package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.ListView

import com.belnetia.teamin.model.TaskInfo

import rxaa.df.ListViewEx
import rxaa.df.df

/**
 * Wraps a ListView so each row is an Item_task found through the view's tag.
 */
fun ListView.toItem_taskList(cont:Context):ListViewEx<TaskInfo>
{
    var lve=ListViewEx<TaskInfo>(cont,this)

    lve.setShowItem { index, view ->


        val dat=lve.get(index)
        // A recycled view is reused. Otherwise a new Item_task is made and stored as the tag,
        // which the clicks below read.
        val v=view ?: Item_task(cont).setViewToTag()

        // A failing bind is logged, not thrown, so one bad item cannot stop the list from drawing.
        try {
            val m=v!!.tag as Item_task?
            m?.showItem(dat, index)
        }catch (e:Throwable){

            df.logException(e)
        }

        v

    }
    lve.setOnItemClick(){

        index, view ->

        val m=view.tag as Item_task?
        val dat=lve.get(index)

        m?.click(dat,index)


    }
    lve.setOnItemLongClick {

        index, view ->

        val m=view.tag as Item_task?

        val dat=lve.get(index)

        // A view with no Item_task tag reports the long click as not handled.
        m?.longClick(dat,index)?:false
    }
return lve

}
