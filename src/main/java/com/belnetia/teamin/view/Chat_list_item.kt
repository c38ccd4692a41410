/*
 * Renders one chat message row and handles taps and long presses on it. The ListView extension at
 * the end builds a ListViewEx over zz_msg data: it inflates or reuses a Chat_list_item per row,
 * calls showItem to fill it, and sends clicks to click and long presses to longClick. A row holds
 * two Chat_item_me halves, and which one is visible depends on whether the current user sent the
 * message. The companion functions build the action menus, so code with only a Context and a
 * message can reuse them.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.belnetia.teamin.actvity.ImageActivity
import com.belnetia.teamin.actvity._BaiduMapActivity
import com.belnetia.teamin.actvity._MsgDetailActivity
import com.belnetia.teamin.actvity._ShareSelectActivity
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.DownloadFid
import com.belnetia.teamin.model.MsgAttach
import com.belnetia.teamin.model.MsgMap
import com.belnetia.teamin.model.MsgPic
import com.belnetia.teamin.model.MsgSendTask
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.MsgVoice
import com.belnetia.teamin.model.SendMsg
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.zz_msg
import com.pelsazo.zzb.R
import rxaa.df.Clip
import rxaa.df.FileExt
import rxaa.df.Json
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.todayString
import android.widget.ListView
import rxaa.df.ListViewEx

/**
 * When a view is passed in, it is used as the row content instead of inflating
 * R.layout.chat_list_item.
 */
class Chat_list_item(context: Context, view : View? = null) : ViewEx(context) {

    val tv_time: TextView by bind { find<TextView>(R.id.tv_time) }

    /**
     * Both halves are the same Chat_item_me type, each wrapped around its own sub-view. Only one
     * of them is shown at a time.
     */
    val viewRight : Chat_item_me by bind { Chat_item_me(context,find<View>(R.id.viewRight))}
    val viewLeft : Chat_item_me by bind {  Chat_item_me(context,find<View>(R.id.viewLeft))}

    init {

        if(view != null)
            setContentView(view)
        else
            setContentView(R.layout.chat_list_item)
        // The content view is set first because the bound fields look up their ids inside it.
        renderAll()

    }


    /**
     * The timestamp is hidden when the message shares the previous message's add_time / 60 bucket.
     * For example, 120 and 179 both give 2, so the second one hides its time. A null list always
     * hides it, and index 0 with a list always shows it.
     */
    fun showItem(dat: zz_msg, index: Int, list: List<zz_msg>? = null){

        //显示时间
        if(list == null || (index > 0 && list.get(index - 1).add_time / 60  == dat.add_time / 60) )
            tv_time.gone
        else {
            tv_time.show
            tv_time.text = cfg.calendar(dat.add_time).todayString()
        }

        // Messages sent by the current user go in the right half. System messages get their own
        // bubble background and white status text.
        if(dat.sender == cfg.userDat.uid){
            viewRight.initData(dat)
            viewRight.show
            viewLeft.gone

            if(dat.type == MsgType.sys)
            {
                viewRight.approve_content_continer.setBackgroundResource(R.drawable.goutong_xtfy_right)
                viewRight.textViewState.setTextColor(Color.WHITE)
            }
            else{
                viewRight.approve_content_continer.setBackgroundResource(R.drawable.goutong_dhk_right)
                viewRight.textViewState.setTextColor(Color.BLACK)

            }
        }
        else{
            viewLeft.initData(dat)
            viewLeft.show
            viewRight.gone

            if(dat.type == MsgType.sys)
            {
                viewLeft.approve_content_continer.setBackgroundResource(R.drawable.goutong_xtfy_left)
                viewLeft.textViewState.setTextColor(Color.WHITE)
            }
            else{
                viewLeft.approve_content_continer.setBackgroundResource(R.drawable.goutong_dhk_left)
                viewLeft.textViewState.setTextColor(Color.BLACK)
            }

        }
    }
    fun click(dat: zz_msg,index: Int){
        // This picks the same half that showItem made visible, so imageSound belongs to the view
        // on screen.
        val va = if(dat.sender == cfg.userDat.uid) viewRight else viewLeft
        onClick(context,dat,va.imageSound)

    }
    fun longClick(dat: zz_msg): Boolean{
        longClick(context, dat)

        // Returning true reports the long press as handled.
        return true
    }

    companion object{
        
        fun clickAttach(cont: Context,msgAt: MsgAttach, mModel: zz_msg){
            val dl = DialogList(cont)
            // If the attachment file already exists locally, the menu offers open. Otherwise it
            // offers download.
            val filePath = msgAt.getMenu(mModel.fid)
            if (filePath.exists()) {
                dl.addItem("打开", {
                    FileExt.openFile(cont, filePath)
                })
            }
            else{
                dl.addItem("下载", {
                    msgAt.download(mModel)
                })
            }
            dl.addItem("转发",{
                cont.startActivity(cont._ShareSelectActivity(mModel.contentText,mModel))
            })
            dl.addItem("撤销",{
                // The message is only cancelled locally after the server cancel call completes.
                api.msgCancel(mModel._id).msg(true).async {
                    mModel.cancel()
                }
            })
            dl.show()
            
        }
        fun longClick(cont: Context,dat: zz_msg){
            // System messages get no menu. Copy is offered only for text and voice, using
            // contentText.
            if(dat.type == MsgType.sys)
                return
            val dl = DialogList(cont)
            if(dat.type == MsgType.text || dat.type== MsgType.voice){
                dl.addItem("复制",{
                    Clip.copy(dat.contentText,cont)
                    df.msg("已复制到粘贴板")
                })

            }
            dl.addItem("转发",{
                cont.startActivity(cont._ShareSelectActivity(dat.contentText,dat))
            })

            dl.addItem("撤销",{
                api.msgCancel(dat._id).msg(true).async {
                    dat.cancel()
                }
            })
            dl.show()
        }

        fun onClick(cont: Context,mModel: zz_msg,voicePlay :ImageView? = null){
            // An empty _id means the server has not accepted the message yet. If a send task is
            // still registered under its mid, the user is told it is sending. Otherwise they can
            // resend it or cancel it.
            if(mModel._id.isNullOrEmpty())
            {
                if(MsgSendTask.postTask.get(mModel.mid)!=null)
                    df.msg("消息正在发送中")
                else
                    DialogList(cont).addItem("重新发送", {
                        SendMsg.reSend(mModel)
                    }).addItem("撤销", {
                        SendMsg.cancel(mModel)
                    }).show()
            }
            else{
                if(mModel.type == MsgType.sys)
                    return
                // Each type check runs in turn on the same message, and at most one matches. Text
                // messages reuse the long-press menu.
                if(mModel.type == MsgType.pic) {
                    val pic = Json.jsonToObj(mModel.txt, MsgPic())
                    ImageActivity.startOne(cont,mModel)
                }
                if(mModel.type == MsgType.file) {
                    val f = Json.jsonToObj(mModel.txt, MsgAttach())
                    clickAttach(cont,f,mModel)
                }
                if(mModel.type == MsgType.text) { //转发，撤销
                    longClick(cont, mModel)
                }
                if(mModel.type == MsgType.voice) {
                    val voice = Json.jsonToObj(mModel.txt, MsgVoice())
                    // With an ImageView (a tap in the list), the sound is fetched through
                    // DownloadFid with that view. Without one, the message detail activity opens
                    // instead.
                    if(voicePlay!=null)
                        DownloadFid(mModel.fid).activity(cont).downSound(voicePlay)
                    else
                        cont.startActivity(cont._MsgDetailActivity(mModel._id))
                }
                if(mModel.type == MsgType.map) {
                    val map= Json.jsonToObj(mModel.txt, MsgMap())
                    // The coordinates are parsed from the message's txt JSON.
                    cont.startActivity(cont._BaiduMapActivity(LatLng(map.latitude,map.longitude),mModel))
                }
            }
        }
    }
}


fun ListView.toChat_list_itemList(cont: Context): ListViewEx<zz_msg> {
    return ListViewEx<zz_msg>(cont, this).apply {

        // Item views are reused; the Chat_list_item is kept in the view's tag
        setShowItem { index, view: View? ->
            val dat = get(index)
            // A fresh item stores itself in its view's tag, so recycled views and the click
            // handlers can get it back by casting the tag.
            val vi = view ?: Chat_list_item(cont).setViewToTag()
            try {
                (vi.tag as Chat_list_item).showItem(dat, index, data as List<zz_msg>)
            } catch (e: Throwable) {
                // Render errors are logged and the view is still returned, so one bad message does
                // not break the list.
                df.logException(e)
            }
            vi
        }

        // Each click looks up the message again by index from the adapter data and passes it to
        // the item kept in the tag.
        setOnItemClick { index, view ->
            (view.tag as Chat_list_item).click(get(index), index)
        }

        setOnItemLongClick { index, view ->
            (view.tag as Chat_list_item).longClick(get(index))
        }
    }
}
