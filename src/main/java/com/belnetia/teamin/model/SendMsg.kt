/*
 * Creates outgoing chat messages, stores them in the local database, shows them in an open chat
 * screen, then sends them. newMsg must run first, because every post method forces mid, which the
 * insert assigns. Voice, file and picture messages are uploaded first: the returned fid is written
 * into the message, the local copy is renamed, txt is re-serialized, and then sendMsgToServer
 * posts the message. Each send registers a task in MsgSendTask.postTask under mid, which is
 * removed when the upload fails or the server answers. A server-assigned _id marks a message as
 * sent and blocks reSend.
 */
package com.belnetia.teamin.model

import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity.TaskInfoActivity
import rxaa.df.Json
import rxaa.df.df
import java.io.File

object SendMsg {

    /**
     * 向界面、数据库中添加一条消息Model
     */
    inline fun newMsg(gid: String, task_id: String, f: (zz_msg) -> Unit): zz_msg? {
        // Defaults are set before f, so the caller's lambda can override any of them.
        val msg = zz_msg()
        msg.gid = gid
        msg.sender = cfg.userDat.uid
        msg.last_time = cfg.now()
        msg.add_time = cfg.now()
        msg.task_id = task_id

        f(msg)

        // If the insert fails, null is returned and the screen is not touched; forwardMsg then
        // stops.
        try {
            db.zzMsg.insert(msg)
        } catch (e: Throwable) {
            df.logException(e, false)
            return null
        }

        // Later tasks and cancel key on this local id.
        msg.mid = db.zzMsg.lastInsertId
        //更新界面
        ChatActivity.inst?.let {
            it.lvListViewMsg.add(msg)
            it.lvListViewMsg.update()
            it.listViewMsg.smoothScrollToPosition(it.lvListViewMsg.size() - 1)
        }

        return msg
    }


    /**
     * 向服务器发送一条消息API请求
     */
    fun sendMsgToServer(msg: zz_msg) {
        api.msgAdd(msg.gid, msg.fid, msg.txt, msg.type, msg.table, msg.task_id).async {
            res ->
            MsgSendTask.postTask.removeTask(msg.mid!!);//删除发送线程
            // On failure ok shows the server's msg, and the row stays unsent.
            res.ok { dat ->
                msg._id = dat._id;
                msg.ana = dat.ana
                db.zzMsg.update(msg);
                // 更新界面此条消息
                ChatActivity.updateMsg(msg);

                val task = TaskInfoActivity.inst
                if(task != null){
                    task.newMsg(msg)
                }
            }
        }
    }

    /**
     * 发送语音消息
     */
    fun postVoiceMsg(msg: zz_msg, pic: MsgVoice, copyPic: File) {
        // 发布上传线程 创建
        val postTask = MsgSendTask.postTask.addTask(msg.mid!!, msg, true)
        // The true flag marks an upload task; postTextMsg passes false.
        apiUpload.uploadfile(copyPic, MsgType.voice)
                .progress { count, total -> postTask.setTransSize(count - 1, total) }
                .start {
                    res ->
                    if (res.failed()) {
                        // 删除 发布线程
                        postTask.removeTask();
                        // The message row is kept without fid or _id, so reSend can retry from the
                        // local path.
                        df.msg(res.msg);
                    } else {
                        msg.fid = res.dat!!; //设置 fid

                        // The local file moves to the fid-based location, which is why path is
                        // cleared next.
                        copyPic.renameTo(DownloadFid.fidMenu(msg.fid));

                        pic.sound_id = msg.fid;
                        pic.path = "";
                        // The stored JSON now carries the fid instead of a local path.
                        msg.txt = Json.objToJson(pic);
                        sendMsgToServer(msg);
                    }
                }

    }

    /**
     * 发送文件消息
     */
    fun postFileMsg(msg: zz_msg, pic: MsgAttach, copyPic: File) {
        // 发布上传线程 创建
        val postTask = MsgSendTask.postTask.addTask(msg.mid!!, msg, true)
        // File uploads pass 0 as the type, where voice and picture pass their MsgType.
        apiUpload.uploadfile(copyPic, 0)
                .progress { count, total -> postTask.setTransSize(count - 1, total) }
                .start {
                    res ->
                    if (res.failed()) {
                        // 删除 发布线程
                        postTask.removeTask();
                        df.msg(res.msg);
                    } else {
                        msg.fid = res.dat!!; //设置 fid

                        // The attachment computes its own target from the fid instead of
                        // DownloadFid.fidMenu.
                        copyPic.renameTo(pic.getMenu(msg.fid))
                        pic.path = "";
                        msg.txt = Json.objToJson(pic);
                        sendMsgToServer(msg)
                    }
                }
    }

    /**
     * 发送图片消息
     */
    fun postPicMsg(msg: zz_msg, pic: MsgPic, copyPic: File) {
        // 发布上传线程 创建
        val postTask = MsgSendTask.postTask.addTask(msg.mid!!, msg, true)
        apiUpload.uploadfile(copyPic, MsgType.pic)
                .progress { count, total -> postTask.setTransSize(count - 1, total) }
                .start {
                    res ->
                    if (res.failed()) {
                        // 删除 发布线程
                        postTask.removeTask();
                        df.msg(res.msg);
                    } else {
                        msg.fid = res.dat!!; //设置 fid
                        copyPic.renameTo(DownloadFid.fidMenu(msg.fid));
                        pic.pic_id = msg.fid;
                        pic.path = "";
                        msg.txt = Json.objToJson(pic);
                        sendMsgToServer(msg);
                    }
                }
    }

    /**
     * 发送文字消息
     */
    fun postTextMsg(msg: zz_msg) {
        // 发布上传线程 创建
        MsgSendTask.postTask.addTask(msg.mid!!, msg, false);
        // Text needs no upload, so it goes straight to the message API.
        sendMsgToServer(msg);
    }

    /**
     * 转发消息
     */
    fun forwardMsg(gid: String, m: zz_msg) {
        // Type, txt and fid are copied, so an uploaded file is reused rather than uploaded again.
        val msg = newMsg(gid, m.task_id) {
            it.type = m.type
            it.txt = m.txt
            it.fid = m.fid
            it.task_id = m.task_id
            it.table = m.table
        } ?: return
        // Every forwarded type is sent through the text path, since its fid already exists.
        postTextMsg(msg)
    }

    /**
     * 重发消息
     */
    fun reSend(msg: zz_msg) {
        // _id is set only after the server accepted the message.
        if (msg._id.length > 0) {
            df.msg("消息已经发送!");
            return;
        }
        // Each type is checked separately; any type outside these four does nothing.
        if (msg.type == MsgType.text) {
            postTextMsg(msg);
        }
        if (msg.type == MsgType.voice) {
            val pic = Json.jsonToObj(msg.txt, MsgVoice())
            val copyPic = File(pic.path)
            // A retry needs the original local copy, so an empty or missing path is reported
            // instead.
            if (pic.path.length >= 1 && copyPic.exists()) {
                postVoiceMsg(msg, pic, copyPic);
            } else {
                df.msg("声音已被删除!");
            }
        }
        if (msg.type == MsgType.file) {
            val pic = Json.jsonToObj(msg.txt, MsgAttach())
            val copyPic = File(pic.path)
            if (pic.path.length >= 1 && copyPic.exists()) {
                postFileMsg(msg, pic, copyPic);
            } else {
                df.msg("文件已被删除!");
            }
        }

        if (msg.type == MsgType.pic) {
            val pic = Json.jsonToObj(msg.txt, MsgPic())
            val copyPic = File(pic.path)
            if (pic.path.length >= 1 && copyPic.exists()) {
                postPicMsg(msg, pic, copyPic);
            } else {
                df.msg("图片已被删除!");
            }
        }
    }

    /**
     * 取消
     */
    fun cancel(mModel: zz_msg) {
        // The row is deleted by local id, then removed from the chat screen.
        db.zzMsg.where { it.mid eq mModel.mid!! }.delete()
        ChatActivity.updateMsg(mModel, true)
        // Media types also delete their local copy at the stored path; text has no file.
        if (mModel.type == MsgType.file) {
            val pic = Json.jsonToObj(mModel.txt, MsgAttach())
            File(pic.path).delete();
        }
        if (mModel.type == MsgType.voice) {
            val pic = Json.jsonToObj(mModel.txt, MsgVoice())
            File(pic.path).delete();
        }
        if (mModel.type == MsgType.pic) {
            val pic = Json.jsonToObj(mModel.txt, MsgPic())
            File(pic.path).delete();
        }
    }


}
