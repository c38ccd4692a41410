/*
 * Renders notification rows in a list and handles taps on them. Each row binds its layout widgets,
 * fills them from a zz_notify record, and on tap marks an unread record as read on the server and
 * in the local table before opening a detail screen. The ListView extension wires a ListViewEx so
 * that each row object is stored as its view's tag and reused. Click and long-click handlers read
 * the row object back from that tag.
 */
@file:JvmName("Item_notify_msgKt")

package com.belnetia.teamin.view

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_notify
import com.pelsazo.zzb.R
import com.pelsazo.zzb.WebViewActivity
import com.pelsazo.zzb.jike.JiKe_CollectDetailActivity
import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.todayString
import android.widget.ListView

class Item_notify_msg(context: Context, view: View? = null) : ViewEx(context) {
    val textTime by bind { find(R.id.textTime) as TextView }
    val viewContent by bind { find(R.id.viewContent) as LinearLayout }
    val textContent1 by bind { find(R.id.textContent1) as TextView }
    val textContent2 by bind { find(R.id.textContent2) as TextView }
    val imageIcon by bind { find(R.id.imageIcon) as ImageView }
    val textDetial by bind { find(R.id.textDetial) as TextView }


    init {
        // A supplied view is reused as the content; otherwise the item_notify_msg layout is
        // inflated.
        view?.let { setContentView(it) } ?: setContentView(R.layout.item_notify_msg)
        renderAll()
    }


    fun showItem(dat: zz_notify, index: Int,list: List<zz_notify>?  ) {

        // The time header is shown only when the minute differs from the previous item
        if(list==null||index>0&&list[index-1].add_time/60==dat.add_time/60 ){
            // Integer division groups times by minute: add_time 120 and 179 both give 2, so the
            // second row hides its header. A null list also hides it.
            textTime.gone
        }else{
            textTime.show
            val t=cfg.calendar(dat.add_time)
            textTime.text=t.todayString()
        }
        imageIcon.setImageResource(dat.iconRes())
        textContent1.text=dat.title
        textContent2.text=Html.fromHtml(dat.txt)
        // Only unread == 1 gets the darker title background; any other value gets the lighter one.
        if(dat.unread==1L){
            textContent1.setBackgroundColor(0xFF687A8C.toInt())
        }else{
            textContent1.setBackgroundColor(0xFFBDBDBD.toInt())
        }
    }


    fun click(dat: zz_notify, index: Int, lve: ListViewEx<zz_notify>) {

        // Only unread records contact the server. The navigation below runs at once and does not
        // wait for this asynchronous reply.
        if(dat.unread==1L){
            api.notifyRead(dat.get_id()).async {
                if(it.status==1&&it.dat!=null){
                    val dat2=it.dat!!
                    // The in-memory record and its database row are both cleared, then the list is
                    // redrawn so the title background turns lighter.
                    dat.unread=0L
                    db.zzNotify.where{eq(it.get_id(),dat.get_id())}.update{
                        set(it.unread,0L)
                    }
                    lve.update()

                }else if(it.msg.length>0 ){
                    // A failure message is shown only when the server sent non-empty text.
                    df.msg(it.msg)
                }
            }
        }

        // jk_collect records open the native collection detail by zzb_id. Other records open the
        // web view when they have a URL, or else show a message.
        if(dat.table=="jk_collect"){
            var inte = Intent(context, JiKe_CollectDetailActivity::class.java)
            inte.putExtra("id", dat.zzb_id)
            context.startActivity(inte)
        }else {
            if (dat.url.length > 0) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("imgurl", dat.genUrl())
                context.startActivity(intent)
            } else {
                df.msg("请在PC端操作或查看详情")
            }
        }
    }


    fun longClick(dat: zz_notify, index: Int): Boolean {
        // Returning false leaves the long press unconsumed.
        return false
    }

}


fun ListView.toItem_notify_msgList(cont: Context): ListViewEx<zz_notify> {

    var lve = ListViewEx<zz_notify>(cont, this)
    lve.setShowItem { index, view ->
        val dat = lve.get(index) as zz_notify
        // Recycled views are reused; otherwise a new row is built, and its tag is read back as an
        // Item_notify_msg below.
        val v = view ?: Item_notify_msg(cont).setViewToTag()
        // Render errors are logged, so one bad record does not stop the list from drawing.
        try {
            (v!!.tag as Item_notify_msg?)?.showItem(dat, index,lve.data)
        } catch (e: Throwable) {
            df.logException(e)
        }
        v
    }
    lve.setOnItemClick { index, view ->
        val m = view.tag as Item_notify_msg?;
        val dat = lve.get(index) as zz_notify;
        m?.click(dat, index,lve)
    }
    lve.setOnItemLongClick { index, view ->
        val m = view.tag as Item_notify_msg?;
        val dat = lve.get(index) as zz_notify;
        // Falls back to false when the view's tag holds no row object.
        m?.longClick(dat, index) ?: false

    }
    return lve
}
