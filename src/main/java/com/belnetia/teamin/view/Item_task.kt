/*
 * Shows task rows in a ListView. Item_task either wraps a supplied view or inflates item_task,
 * finds its child views lazily, and fills them from a TaskInfo. toItem_taskList builds a
 * ListViewEx whose item callback reuses the recycled row or creates an Item_task via setViewToTag;
 * the click handlers later read that view's tag back as Item_task. showItem sets the text, time
 * and status, then calls setMember. setMember looks up the owner and the first actor in
 * cfg.peopleMap and passes them to setNameIcon, which picks the layout and icons by comparing them
 * with the current user.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.TaskInfo
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ViewEx
import rxaa.df.gone
import android.widget.ListView
import rxaa.df.ListViewEx
import rxaa.df.df

class Item_task : ViewEx {

    /**
     * A non-null view becomes the content instead of the inflated item_task; setContentView must
     * come before renderAll and before any bound view is read, because each bind block calls find
     * on that content.
     */
    constructor(context: Context, view: View? = null) : super(context)
    {
        if(view!=null)
        {
            setContentView(view)
        }
        else setContentView(R.layout.item_task)
        renderAll()
    }


val RelativeLayout1 by bind<RelativeLayout> { find(R.id.RelativeLayout1) }
val ib_left_icon    by bind<ImageView> { find(R.id.ib_left_icon) }
val iv_new_flag_left    by bind<View> { find(R.id.iv_new_flag_left) }



val tv_left_name   by bind<TextView> { find(R.id.tv_left_name) }
val ib_status   by bind<ImageView> { find(R.id.ib_status) }

val tv_time    by bind<TextView> { find(R.id.tv_time) }
val textViewKehu   by bind<TextView> { find(R.id.textViewKehu) }

val ib_right_icon   by bind<ImageView> { find(R.id.ib_right_icon) }


val tv_content   by bind<TextView> { find(R.id.tv_content) }

val tv_right_name   by bind<TextView> { find(R.id.tv_right_name) }
val left   by bind<View> { find(R.id.left) }
val right   by bind<View> { find(R.id.right) }






val tv_count by bind<TextView> { find(R.id.tv_count) }
val iv_new_flag   by bind<View> { find(R.id.iv_new_flag) }



    fun showItem(dat:TaskInfo,index:Int)
{


    tv_content.text=(dat.content)

    // An empty endate clears the time. Otherwise date and time are joined with a space and parsed
    // as HTML, so any markup in either field is rendered.
    if(dat.endate.length>0)
    {
        tv_time.setText(
                Html.fromHtml(dat.endate+" "+dat.entime))
    }else
    {
        tv_time.text=("")
    }


    // Both new-flags are hidden on every bind, because a reused row may still show them from an
    // earlier item.
    iv_new_flag_left.gone
    iv_new_flag.gone

    textViewKehu.text=(dat.cu_id.show)
    setMember(dat.owner,dat.getWhos())





    // Status 1 hides the status icon, 2 shows the ok icon and 3 the db_icon_qx icon. Any other
    // value leaves the icon and text colour as a reused row last had them.
    when(dat.status)
    {
        1->
        {
            ib_status.visibility=(View.GONE)
            tv_content.setTextColor(Color.parseColor("#000000"))
        }
        2->
        {
            tv_content.setTextColor(Color.parseColor("#000000"))
            ib_status.visibility=(View.VISIBLE)
            ib_status.setImageResource(R.drawable.todolist_icon_ok)
        }
        3->
        {
            tv_content.setTextColor(Color.parseColor("#000000"))
            ib_status.visibility=(View.VISIBLE)
            ib_status.setImageResource(R.drawable.db_icon_qx)
        }
    }
}
    /**
     * mL always fills the left name and icon. The right panel is shown when the current user owns
     * the task, and the left panel otherwise.
     */
    internal fun setNameIcon(mL: PeopleInfo, mR: PeopleInfo, owner:String, actorList:List<String>?) {
        val uid=cfg.userDat.part

      tv_count.visibility=(View.GONE)
        ib_right_icon.setImageResource(R.drawable.tx_user)


        if (uid == owner) {
            right.visibility=(View.VISIBLE)
            left.visibility=(View.GONE)


            tv_left_name.text=(mL.name)
            tv_left_name.visibility=(View.VISIBLE)

        } else {
            tv_left_name.visibility=(View.VISIBLE)
            tv_left_name.text=(mL.name)
            right.visibility=(View.GONE)
            left.visibility=(View.VISIBLE)


        }


        ib_left_icon.visibility=(View.VISIBLE)
        cfg.setUserIcon(mL,ib_left_icon,true,true)

        tv_count.visibility=(View.INVISIBLE)


        // With several actors, for example 3, the row shows the group icon, the first actor's name
        // and the count "3".
        if (actorList != null && actorList.size > 1) {
            //show group

            tv_right_name.visibility=(View.VISIBLE)
            ib_right_icon.setImageResource(R.drawable.tx_group)

            tv_right_name.text=(mR.name)

            tv_count.text=("" + actorList.size)
            tv_count.visibility=(View.VISIBLE)
        } else {

            // With one actor or none, the current user sees the "me" icon with no name when they
            // are that actor but not the owner. Otherwise mR is shown, which is an empty
            // PeopleInfo when there are no actors.
            if (findUser(actorList, uid) && uid != owner )
            {

                ib_right_icon.setImageResource(R.drawable.tx_me)
                tv_right_name.visibility=(View.INVISIBLE)
            } else {
                tv_right_name.visibility=(View.VISIBLE)

                tv_right_name.text=(mR.name)

                cfg.setUserIcon(mR,ib_right_icon,true,true)

            }

        }

    }

    fun setMember(owner:String, actorList:List<String>?) {

        val uid=cfg.userDat.part

        // People are keyed by the id with the user's ccn appended. A missing entry is replaced by
        // a new PeopleInfo below, so setNameIcon never gets null.
        var mL= cfg.peopleMap.get(owner+ cfg.userDat.ccn)
        var mR:PeopleInfo?=null
        if (actorList != null && actorList.size > 0) {
             mR = cfg.peopleMap.get(actorList[0] + cfg.userDat.ccn)
        }

        //--------users-------
        if (mR == null) {
            mR=PeopleInfo()
        }

        if (mL == null) {
            mL=PeopleInfo()
        }

        setNameIcon(mL as PeopleInfo, mR as PeopleInfo,owner,actorList)
    }

    fun findUser(actorList:List<String>?, uid:String):Boolean {

        // A null or empty list matches nobody; otherwise the list is scanned until the first equal
        // id.
        if (actorList == null || actorList.size < 1) {

            return false
        }
        var sameUid = false
        for (a in actorList) {

            if (a == uid) {
                sameUid = true
                break
            }
        }
        return sameUid
    }
    fun click(dat:TaskInfo,index:Int)
    {
        // Opens the chat for the task's gid; index is not used.
        ChatActivity.startChat(context,dat.gid)
    }

    fun longClick(dat:TaskInfo,index:Int):Boolean
    {
// Returning false leaves the long press unconsumed.
return false
    }



}


fun ListView.toItem_taskList(cont:Context):ListViewEx<TaskInfo>
{
    var lve=ListViewEx<TaskInfo>(cont,this)

    lve.setShowItem { index, view ->


        val dat=lve.get(index)
        // A recycled row view is reused as is; only a new row creates an Item_task.
        val v=view ?: Item_task(cont).setViewToTag()

        // An exception while filling a row is logged and the row is still returned, so one bad
        // item does not stop the list.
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

        // A view whose tag is not set gives false.
        m?.longClick(dat,index)?:false
    }
return lve

}
