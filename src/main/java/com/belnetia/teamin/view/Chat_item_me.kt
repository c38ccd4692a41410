/*
 * Fills one chat message row from a zz_msg record, using either a view passed in or the
 * chat_item_me layout. initData first hides every optional widget and resets the padding. It then
 * marks unsent messages with a spinner or an error icon, and shows only the widgets the message
 * type needs, reading type-specific JSON from txt. Upload and download progress comes from
 * MsgSendTask's shared postTask and downloadTask maps, so the row shows the progress at the moment
 * of binding and changes only when initData runs again.
 */
package com.belnetia.teamin.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnetia.teamin.model.DownloadFid
import com.belnetia.teamin.model.MsgAttach
import com.belnetia.teamin.model.MsgMap
import com.belnetia.teamin.model.MsgPic
import com.belnetia.teamin.model.MsgSendTask
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.MsgVoice
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.util.AudioUtil
import com.belnetia.teamin.util.TextClick
import com.pelsazo.zzb.R
import rxaa.df.Json
import rxaa.df.Pic
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.getLong
import rxaa.df.gone
import rxaa.df.show
import rxaa.df.toByteString

class Chat_item_me(context: Context, view: View? = null) : ViewEx(context) {

    val viewSound: LinearLayout by bind { find<LinearLayout>(R.id.viewSound) }
    val imageSound: ImageView by bind { find<ImageView>(R.id.imageSound) }
    val textSound: TextView by bind { find<TextView>(R.id.textSound) }

    val textViewState: TextView by bind { find<TextView>(R.id.textViewState) }
    val textViewContent: TextView by bind { find<TextView>(R.id.textViewContent) }
    val imageViewFile: ImageView by bind { find<ImageView>(R.id.imageViewFile) }

    val viewUser: LinearLayout by bind { find<LinearLayout>(R.id.viewUser) }
    val imageUser: ImageView by bind { find<ImageView>(R.id.imageUser) }
    val textViewName: TextView by bind { find<TextView>(R.id.textViewName) }
    val imageViewLoad: ImageView by bind { find<ImageView>(R.id.imageViewLoad) }
    val viewBack: LinearLayout by bind { find<LinearLayout>(R.id.viewBack) }

    val textViewImg: TextView by bind { find<TextView>(R.id.textViewImg) }
    val viewImg: RelativeLayout by bind { find<RelativeLayout>(R.id.viewImg) }
    val approve_content_continer: LinearLayout by bind { find<LinearLayout>(R.id.approve_content_continer) }

    /**
     * initData reads the bound widgets, so a content view has to be set here first: the caller's
     * view if there is one, otherwise the inflated layout.
     */
    init {
        if (view != null) {
            setContentView(view)
        } else {
            setContentView(R.layout.chat_item_me)
        }
    }

    /**
     * If the image holds something else, such as the exclamation icon set for a failed send, it is
     * switched back to load_anim first so the cast below works. A failed cast or start is logged,
     * not thrown.
     */
    fun showImageViewLoad() {
        imageViewLoad.show
        if (imageViewLoad.drawable !is AnimationDrawable) {
            imageViewLoad.setImageResource(R.drawable.load_anim)
        }
        try {
            val anim: AnimationDrawable = imageViewLoad.drawable as AnimationDrawable
            anim.start()
        } catch (e: Throwable) {
            df.logException(e)
        }
    }

    @SuppressLint("SetTextI18n")
    fun initData(dat: zz_msg) {

        // Everything optional is hidden here so a row bound earlier to another message carries no
        // widgets over.
        imageViewLoad.gone
        // Messages from the current user hide the name and avatar row. Other senders get their
        // name and icon from peopleMap.
        if (dat.sender == cfg.userDat.uid) { //自己发的
            viewUser.gone
        } else {
            cfg.peopleMap[dat.sender]?.apply {
                textViewName.text = this.name
                cfg.setUserIcon(this, imageUser, round = true)
            }
        }

        viewSound.gone
        imageViewFile.gone
        textViewState.gone
        textViewContent.gone
        textViewImg.gone
        viewBack.setPadding(df.dp2px(5f), df.dp2px(5f), df.dp2px(5f), df.dp2px(5f))

        // If a post task exists for mid, the spinner runs. When that task reports percentages, the
        // row shows only the percent (42 gives "42%") and returns before any type content. With no
        // task, the exclamation icon replaces the spinner.
        if (dat._id == "") {
            //发送中或发送失败
            imageViewLoad.show
            MsgSendTask.postTask[dat.mid]?.also {
                showImageViewLoad()
                if (it.showPrecent) {
                    textViewState.show
                    textViewState.text = it.precent.toString() + "%"
                    return
                }
            } ?: run {
                imageViewLoad.setImageResource(R.drawable.exclamation_circle)
            }
        }
        if (dat.type == MsgType.text) {
            textViewState.show
            TextClick.setTextSpan(context,textViewState,dat.txt)
        }
        if (dat.type == MsgType.pic) {
            // A server fid is preferred and downloaded into a 100dp square thumbnail. The local
            // path from the MsgPic JSON is used only when fid is empty.
            var f: MsgPic = Json.jsonToObj(dat.txt, MsgPic())
            viewBack.setPadding(df.dp2px(3f), df.dp2px(3f), df.dp2px(3f), df.dp2px(3f))
            imageViewFile.layoutParams.width = df.dp2px(100f)
            imageViewFile.layoutParams.height = df.dp2px(100f)
            imageViewFile.scaleType = ImageView.ScaleType.CENTER_CROP
            imageViewFile.show
            if (dat.fid.length > 0)
                DownloadFid(dat.fid, 1).memBuf(true).activity(context).downToImage(imageViewFile)
            else if (f.path.length>0)
            Pic.showBigPic(f.path, imageViewFile)

        }
        if (dat.type == MsgType.sys) {
            textViewState.show
            textViewState.text = dat.txt
        }
        if (dat.type == MsgType.voice) {
            // The length comes from getLen and the text from MsgVoice's text field. imageSound is
            // selected only while AudioUtil is playing this message's file, so the icon matches
            // playback whenever the row is rebound.
            var f: MsgVoice = Json.jsonToObj(dat.txt, MsgVoice())

            viewSound.show
            textSound.text = f.getLen()
            textViewState.show

            TextClick.setTextSpan(context,textViewState,f.text)


            if (AudioUtil.getInstence().isPlaying(DownloadFid(dat.fid).FileMenu())) {
                imageSound.isSelected = true
            } else {
                imageSound.isSelected = false
            }

        }
        if (dat.type == MsgType.file) {
            var f: MsgAttach = Json.jsonToObj(dat.txt, MsgAttach())

            imageViewFile.layoutParams.width = df.dp2px(40f)
            imageViewFile.layoutParams.height = df.dp2px(40f)
            imageViewFile.scaleType = ImageView.ScaleType.CENTER_CROP
            imageViewFile.show
            imageViewFile.setImageResource(R.drawable.cloud_icon_fj)
            textViewState.show
            textViewState.text = f.name
            textViewContent.show
            // The size field is parsed as a number and then formatted as a byte string for
            // display.
            var size = f.size.getLong().toByteString()
            //可能在下载中
            var fi = f.getMenu(dat.fid)
            // An active download task keyed by taskId takes priority and shows its percent, e.g.
            // "<size> 正在下载:30%". Without a task, the text says 已下载 only if the file from getMenu
            // already exists; otherwise it shows the size alone.
            var task = MsgSendTask.downloadTask[dat.taskId]
            if (task != null) {
                showImageViewLoad()
                textViewContent.text = "$size 正在下载:${task.precent}%"

            } else {
                if (fi.exists()) {
                    textViewContent.text = "$size 已下载"
                } else {
                    textViewContent.text = "$size"
                }
            }

        }
        if (dat.type == MsgType.map) {

            val map = Json.jsonToObj(dat.txt, MsgMap())


            // Padding is removed so the 200x100dp map picture fills the bubble, with the location
            // caption from local shown under it.
            viewBack.setPadding(0, 0, 0, 0)
            imageViewFile.show
            textViewImg.show


            imageViewFile.layoutParams.width = df.dp2px(200f)
            imageViewFile.layoutParams.height = df.dp2px(100f)

            imageViewFile.scaleType = ImageView.ScaleType.CENTER_CROP

            DownloadFid(map.picUrl).memBuf(true).activity(context).downToImage(imageViewFile)
            textViewImg.text = map.local

        }

    }

}
