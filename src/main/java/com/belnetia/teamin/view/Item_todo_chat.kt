/*
 * Shows one chat message per list row: sender name, time, linkable text, a play icon for voice
 * messages and a fixed image for picture messages. Item_todo_chat holds the bound views of one
 * row. The list builder below creates a row object once per view and stores it in the view's tag.
 * Later binds and clicks read the row object back from that tag.
 */
@file:JvmName("Item_todo_chatKt")

package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belnetia.teamin.model.MsgPic
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.MsgVoice
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.util.TextClick
import com.pelsazo.zzb.R
import rxaa.df.Json
import rxaa.df.ViewEx
import rxaa.df.getString
import rxaa.df.gone
import android.view.ViewGroup
import rxaa.df.ListViewEx
import rxaa.df.df

class Item_todo_chat(context: Context,view: View?=null):ViewEx(context){

    val tv_chat_name by bind<TextView>{find(R.id.tv_chat_name)}
    val tv_chat_time by bind<TextView>{find(R.id.tv_chat_time)}
    val tv_chat_content by bind<TextView>{find(R.id.tv_chat_content)}
    val image_cloud by bind<ImageView>{find(R.id.image_cloud)}
    val imageViewPlay by bind<ImageView>{find(R.id.imageViewPlay)}
    init {
        // A given view is used as the content as-is; otherwise the layout is inflated. renderAll
        // runs after the content is set either way.
        if(view!=null) setContentView(view)
        else setContentView(R.layout.item_todo_chat)
        renderAll()
    }

    fun showItem(dat:zz_msg,index :Int){
        tv_chat_name.text=cfg.getPeopleName(dat.sender)
        tv_chat_time.text=cfg.calendar(dat.add_time).getString("-",false)
        TextClick.setTextSpan(context,tv_chat_content,dat.contentText)

        // isVoice records whether this message showed the play icon. Any other message type hides
        // it, so a reused row that last showed a voice message does not keep the icon.
        var isVoice=false
        //语音
        if(dat.type==MsgType.voice){
            var v= Json.jsonToObj(dat.txt,MsgVoice())
            isVoice=true
            imageViewPlay.visibility= View.VISIBLE


        }
        if(!isVoice) imageViewPlay.visibility=View.GONE

        //图片
        image_cloud.gone
        // Picture messages get the fixed memo_icon_img drawable, whatever the message holds.
        if(dat.type== MsgType.pic){
            var v= Json.jsonToObj(dat.txt,MsgPic())
            image_cloud.visibility= View.VISIBLE
            image_cloud.setImageResource( R.drawable.memo_icon_img)

        }

    }

    fun click(dat:zz_msg,index :Int){
        Chat_list_item.onClick(context,dat,imageViewPlay)

    }

    fun longClick(dat:zz_msg,index :Int):Boolean{

        return true
    }
}


fun  ViewGroup.toItem_todo_chatList(cont: Context): ListViewEx<zz_msg>{
    var lve=ListViewEx<zz_msg>(cont,this)
    // A null view means no row to reuse, so a new Item_todo_chat is created and put into its own
    // tag. The cast below depends on that tag. If binding throws, the error is logged and the view
    // is still returned, so one bad message leaves only a partly filled row.
    lve.showItem={ index, view ->
        var dat= lve.get(index)
        var vi = view ?: Item_todo_chat(cont).setViewToTag()
        try {
            var m = vi.tag as Item_todo_chat

            m.showItem(dat, index)
        }catch (e: Throwable){

            df.logException(e)
        }

        vi
    }


    // Both click handlers take the row object from the tag that showItem set, then pass it the
    // message at that position.
    lve.onItemClick={ index, view ->
        var m = view.tag as Item_todo_chat
        var dat=lve.get(index)
        m.click(dat,index)
    }

    lve.onItemLongClick= { index, view ->
        var m = view.tag as Item_todo_chat

        var dat=lve.get(index)
        m.longClick(dat,index)
    }

    return lve
}
