/*
 * Drives a chat input footer that switches between a voice panel, a text editor and an extras
 * panel, and turns each kind of input into a message for the group gid and task task_id. Every
 * send path goes through newMsg, which fills the shared fields, inserts the message and appends it
 * to the open ChatActivity list, and only then calls the matching SendMsg post method. Voice input
 * is hold-to-talk: pressing buttonSendVoice starts speech listening while an MP3 encoder thread
 * takes recorded bytes from a shared queue. Releasing the button either cancels the recording or
 * waits for the recognised text, which the user edits in a dialog before it is sent. Pictures and
 * files are copied first, and the copy is what gets posted.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.mp3encodedemo.Mp3EncodeThreadVbr
import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity._FileSelectActivity
import com.belnetia.teamin.model.MsgAttach
import com.belnetia.teamin.model.MsgPic
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.MsgVoice
import com.belnetia.teamin.model.SendMsg
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.util.SpeechExt

import com.pelsazo.zzb.R

import java.io.File
import java.util.HashMap
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

import kotlin.io.copyTo

import rxaa.df.FileExt
import rxaa.df.Func1
import rxaa.df.Json
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.plus
import rxaa.df.show

class Communication_footer_layout(context: Context, view: View? = null, //绑定视图所指定的参数
                                  val gid: String, val task_id: String) : ViewEx(context) {
    //==========绑定视图==========
    val viewVoice: RelativeLayout by bind { find(R.id.viewVoice) }
    val sound_container: LinearLayout by bind { find(R.id.sound_container) }

    val buttonSelEdit: ImageButton by bind { find<ImageButton>(R.id.buttonSelEdit).setOnClick { buttonSelEditClick() } }
    val voiceDialog: Dialog_sound by bind { Dialog_sound(this.context) }
    /**
     * Shared between the speech onByte callback, which adds to it, and the encoder thread built in
     * startSpeak, which takes from it. startSpeak clears it so leftover bytes from an earlier
     * recording are not encoded into the new file.
     */
    val mRecordQueue_s: BlockingQueue<ByteArray> = LinkedBlockingQueue()

    val buttonSendVoice: ImageButton by bind {
        find<ImageButton>(R.id.buttonSendVoice).setup {

            setOnTouchListener { _, ev ->
                when (ev?.action) {
                    // While the finger's raw Y is above the button's top, the container shows its
                    // highlighted background. ACTION_UP uses the same test to decide whether to
                    // cancel.
                    MotionEvent.ACTION_MOVE -> {
                        // finger above the button: highlight the cancel area
                        if (ev.rawY < buttonSendVoice.top) {
                            sound_container.setBackgroundResource(R.drawable.sound_container_on)
                        } else
                            sound_container.setBackgroundResource(R.drawable.sound_container)
                    }

                    MotionEvent.ACTION_UP -> {
                        buttonSendVoice.setImageResource(R.drawable.sound_0)
                        sound_container.gone

                        // A release with no active listening has nothing to stop or delete, so the
                        // event is only consumed.
                        if (!SpeechExt.inst.isListening) return@setOnTouchListener true
                        if (ev.rawY < buttonSendVoice.top) {
                            // released above the button: cancel recording
                            SpeechExt.inst.destroy()
                            voiceEncoder?.stopMp3Encode()
                            voiceFile?.delete()
                            voiceDialog.close()
                            return@setOnTouchListener true
                        }
                        // released inside the button: stop listening and recognise what was said
                        SpeechExt.inst.stopListening()

                    }
                    MotionEvent.ACTION_DOWN -> {
                        sound_container.show
                        sound_container.setBackgroundResource(R.drawable.sound_container)
                        // The isListening guard stops a second press from starting another encoder
                        // and file while one recording is still running.
                        if (!SpeechExt.inst.isListening) startSpeak()
                    }
                }
                // Returning true for every event keeps the MOVE and UP events of the gesture
                // coming to this listener after DOWN.
                true
            }
        }
    }

    val buttonSelExt2: ImageButton by bind { find<ImageButton>(R.id.buttonSelExt2).setOnClick { buttonSelExt2Click() } }
    val top_line: View by bind { find(R.id.top_line) }
    val viewEdit: LinearLayout by bind { find(R.id.viewEdit) }
    val buttSelVoice: ImageButton by bind { find<ImageButton>(R.id.buttSelVoice).setOnClick { buttSelVoiceClick() } }
    val edit_text_input: EditText by bind {
        find<EditText>(R.id.edit_text_input).setup {
            requestFocus()
            setOnClickListener { showKeyBoard(true) }
        }
    }
    val buttonSelExt: ImageButton by bind { find<ImageButton>(R.id.buttonSelExt).setOnClick { buttonSelExtClick() } }
    val buttonSend: Button by bind { find<Button>(R.id.buttonSend).setOnClick { buttonSendClick() } }
    val ViewExtra: RelativeLayout by bind { find(R.id.ViewExtra) }
    val buttonSelEdit2: ImageButton by bind { find<ImageButton>(R.id.buttonSelEdit2).setOnClick { buttonSelEdit2Click() } }
    val buttSelVoice2: ImageButton by bind { find<ImageButton>(R.id.buttSelVoice2).setOnClick { buttSelVoice2Click() } }
    val extra_content: LinearLayout by bind { find(R.id.extra_content) }
    val imageViewPic: ImageView by bind { find<ImageView>(R.id.imageViewPic).setOnClick { onAddPicClick() } }
    val textView10: TextView by bind { render(find<TextView>(R.id.textView10)) { } }
    /**
     * The location button is hidden from the start, and its click only shows an unsupported
     * notice.
     */
    val imageViewLoca: ImageView by bind { find<ImageView>(R.id.imageViewLoca).setOnClick { artTime("位置 不支持!") }.apply { gone } }
    val viewAttach: View by bind { find<View>(R.id.viewAttach).apply { gone } }
    val imageViewAttach: ImageView by bind { find<ImageView>(R.id.imageViewAttach).setOnClick { sendAttachClick() } }

    /**
     * Uses the supplied view if there is one, otherwise the default layout. The footer then opens
     * in voice mode, with the edit and extras panels hidden.
     */
    init {
        if (view != null)
            setContentView(view)
        else
            setContentView(R.layout.communication_footer_layout)
        renderAll()
        viewVoice.show
        viewEdit.gone
        ViewExtra.gone
    }


    fun sendAttachClick() {

        context.startActivity(context._FileSelectActivity(true, object : Func1<HashMap<String, File>> {
            override fun run(files: HashMap<String, File>) {

                // Files that fail cfg.checkSize are skipped without notice, and the rest are sent
                // one by one, as pictures or as files according to their names.
                for ((_, f) in files) {
                    if (!cfg.checkSize(f)) continue
                    if (FileExt.isPic(f.name))
                        sendPic(f)
                    else
                        sendFile(f)
                }
            }
        }))
    }

    var oldMar = 0

    /**
     * The first call caches the original top margin in oldMar, and later calls switch between 0
     * and that value. For example, with an original margin of 12, true sets it to 0 and false
     * restores 12. Because 0 means "not cached yet", an original margin of 0 is read again on each
     * call.
     */
    fun cancelMarTop(cancel: Boolean) {
        if (oldMar == 0)
            oldMar = (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin

        if (cancel)
            (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        else
            (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin = oldMar
    }

    /**
     * Each mode switch shows exactly one of viewVoice, viewEdit and ViewExtra. The keyboard opens
     * only in edit mode.
     */
    fun buttonSelEditClick() {//语音-文字 按钮
        showKeyBoard(true)
        viewVoice.gone
        viewEdit.show
        ViewExtra.gone
        cancelMarTop(true)
    }

    var speexSt = 0L

    /**
     * These hold the most recent recording so the cancel branch of the touch listener can stop its
     * encoder and delete its file.
     */
    private var voiceEncoder: Mp3EncodeThreadVbr? = null
    private var voiceFile: File? = null

    fun startSpeak() {

        val fileName = df.getID().toString() + ".mp3"
        // The encoder receives the directory and the file name separately, so this path must point
        // to the same file the encoder writes, since it is later sent or deleted.
        val fileMenu = df.getCacheDir() + ("/" + fileName)
        voiceDialog.show("开始说话")

        mRecordQueue_s.clear()
        //启动编码线程
        val audioEncodeThread = Mp3EncodeThreadVbr(mRecordQueue_s, df.getCacheDir().toString(), fileName)
        // The sample rate is set before start() so the encoder runs at that rate from its first
        // frame.
        audioEncodeThread.sampleRate = 8000
        audioEncodeThread.start()
        voiceEncoder = audioEncodeThread
        voiceFile = fileMenu

        SpeechExt.inst
                .hasPunc(true)

                .onByte { dat -> mRecordQueue_s.add(dat) }
                .onVolumeChange { volume -> voiceDialog.setVoice(volume / 6) }
                .onResult { it ->
                    voiceDialog.close()
                    audioEncodeThread.stopMp3Encode()
                    // This closes the loading state that onEndOfSpeech opened.
                    cfg.loadStop()
                    val p = MsgVoice()
                    p.text = it
                    p.path = fileMenu.toString()
                    // The length is turned from milliseconds into seconds with one decimal, for
                    // example 4260 gives "4.3".
                    p.length = String.format("%.1f", SpeechExt.getVoiceLength(fileMenu.toString()).toFloat() / 1000)
                    sendVoice(p, task_id)
                }
                .onError {
                    voiceDialog.close()
                    audioEncodeThread.stopMp3Encode()
                    cfg.loadStop()
                    df.msg(it?.errorDescription)
                    // After a recognition error the MP3 is deleted, so no voice message is
                    // created.
                    fileMenu.delete()
                }
                .onEndOfSpeech {
                    voiceDialog.close()
                    cfg.loadStart("识别中...")
                }
                .startListening()
    }

    //语音 编辑-- 录音完成按钮

    fun sendVoice(p: MsgVoice, task_id: String) {

        val dv = Dialog_edit_voice(context)
        // Cancelling the dialog discards the voice object with MsgVoice.deleteObj and sends
        // nothing.
        dv.onCancel = Runnable {
            artTime("已取消发送")
            MsgVoice.deleteObj(p)
        }
        dv.show(p.text, p.getLen(), Runnable {
            // The edited text is copied into p before p is serialised, so the message JSON carries
            // the user's version rather than the raw recognition result.
            p.text = dv.text
            val msg = newMsg(task_id) {
                it.type = MsgType.voice
                it.txt = Json.objToJson(p)
            } ?: return@Runnable
            SendMsg.postVoiceMsg(msg, p, File(p.path))
        })
    }


    fun buttonSendVoiceClick() {
        //语音录制  按钮
    }

    fun buttonSelExt2Click() {//扩展按钮

        showKeyBoard(false)
        viewVoice.gone
        cancelMarTop(true)
        viewEdit.gone
        ViewExtra.show
    }

    fun showKeyBoard(show: Boolean) {
        if (show) {
            edit_text_input.requestFocus()
            df.imeOpen(edit_text_input)
        } else {
            edit_text_input.clearFocus()
            df.imeClose(edit_text_input)
        }
    }

    fun buttSelVoiceClick() {//文字-语音 按钮
        showKeyBoard(false)
        viewVoice.show
        cancelMarTop(false)
        viewEdit.gone
        ViewExtra.gone
    }

    fun buttonSelExtClick() {// +号 扩展按钮
        showKeyBoard(false)
        viewVoice.gone
        cancelMarTop(true)
        viewEdit.gone
        ViewExtra.show
    }

    fun buttonSendClick() {//发送消息

        sendText(edit_text_input.text.toString(), task_id)

        // The input is cleared whether or not the message could be created.
        edit_text_input.setText("")
    }


    fun sendText(text: String, tid: String) {

        val msg = newMsg(tid) {
            it.type = MsgType.text
            it.txt = text
        } ?: return
        SendMsg.postTextMsg(msg)
    }

    /**
     * Unlike the other switches, this one leaves the top margin as it is.
     */
    fun buttonSelEdit2Click() {//键盘 扩展-编辑 按钮

        viewVoice.gone
        viewEdit.show
        ViewExtra.gone
        showKeyBoard(true)
    }

    fun buttSelVoice2Click() {//扩展键盘-语音

        showKeyBoard(false)

        viewVoice.show
        cancelMarTop(false)
        viewEdit.gone
        ViewExtra.gone
    }


    fun ib_cloudClick() {

    }

    private fun sendFile(f: File) {
        val p = MsgAttach()

        // The size and name come from the source file, while the message path and the upload use
        // the copy. The copy is overwritten if it already exists.
        p.size = f.length().toString()
        p.name = f.name
        val copyPic = f.copyTo(p.getMenu(cfg.fileID.toString()), true)
        p.path = copyPic.toString()

        val msg = newMsg(task_id) {
            it.type = MsgType.file
            it.txt = Json.objToJson(p)
        } ?: return
        SendMsg.postFileMsg(msg, p, copyPic)

    }

    fun sendPic(pic: File) {
        val p = MsgPic()
        // The copy goes to the cache directory under cfg.fileID followed by the original name, and
        // any existing file is overwritten.
        val copyPic = pic.copyTo(df.getCacheDir() + ("/" + cfg.fileID.toString() + pic.name), true)
        p.path = copyPic.toString()
        p.size = pic.length().toString()
        val msg = newMsg(task_id) {
            it.type = MsgType.pic
            it.txt = Json.objToJson(p)
        } ?: return
        SendMsg.postPicMsg(msg, p, copyPic)

    }

    internal fun onAddPicClick() {

        DialogList(context)
                .addItem("相机", C.runs1 { c, f ->
                    c.takeCamera(cfg.platform.packageName + ".file", "/", f, File("/${cfg.fileID}.png"))

                })//相机
                .addItem("图片库", C.runs1 { c, f -> c.takeAlbum(f) })
                .show()
    }

    // Creates a message of this group, saves it locally and shows it in the open chat
    private fun newMsg(tid: String, init: (zz_msg) -> Unit): zz_msg? {
        // The shared fields are set before init runs, so callers add type and txt and may override
        // any of these fields.
        val msg = zz_msg()
        msg.gid = gid
        msg.sender = cfg.userDat.uid
        msg.last_time = cfg.now()
        msg.add_time = cfg.now()
        msg.task_id = tid
        init(msg)
        // A failed local insert is logged and gives null, so the message is neither shown nor
        // posted.
        try {
            db.zzMsg.insert(msg)
        } catch (e: Throwable) {
            df.logException(e, false)
            return null
        }
        // mid is read right after the insert, so nothing may insert in between.
        msg.mid = db.zzMsg.lastInsertId
        ChatActivity.inst?.let {
            it.lvListViewMsg.add(msg)
            it.lvListViewMsg.update()
            // The chat scrolls to the newly appended last item, for example position 5 when the
            // list holds 6 messages. Without an open ChatActivity the message is stored and
            // returned but not shown.
            it.listViewMsg.smoothScrollToPosition(it.lvListViewMsg.size() - 1)
        }
        return msg
    }
}
