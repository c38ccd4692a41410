/*
 * Downloads a message attachment to its own file under attachMenu. download stops early if there
 * is no fid, a task is already running, or the file exists. Otherwise it registers a task in
 * MsgSendTask.downloadTask, sends progress to it and removes it when DownloadFid ends.
 */
package com.belnetia.teamin.model

import java.io.File
import rxaa.df.MsgException
import rxaa.df.df
import rxaa.df.plus

class MsgAttach {
    var name = ""
    var size = ""
    var path = ""


    fun download(msg: zz_msg) {
        if (msg.fid.isNullOrEmpty()) {
            df.msg("消息正在发送中!")
            return
        }
        val taskId = msg.taskId
        if (MsgSendTask.downloadTask.get(taskId) != null) {
            df.msg("附件已在下载中!")
            return
        }

        val fileMenu = getMenu(msg.fid)
        if (fileMenu.exists()) {
            df.msg("附件已下载!")
            return
        }
        val task = MsgSendTask.downloadTask.addTask(taskId, msg)
        val down = DownloadFid(msg.fid)
        down.fileMenu = { fileMenu }
        down.progress { transferSize: Long, fileSize: Long -> task.setTransSize(transferSize, fileSize) }
        down.start { ex ->
            task.removeTask()
            if (ex != null && down.showMsg) {
                if (ex is MsgException) {
                    df.msg(ex.message)
                } else df.msg("文件下载失败!")
            }
        }
    }

    /**
     * For example, fid "a/b" and name "c.txt" give attachMenu + "/a_b_c.txt", so the file name
     * stays a single path segment.
     */
    fun getMenu(fid: String): File = attachMenu + ("/" + toFileName(fid + "_" + name))

    private fun toFileName(value: String): String = value.replace('/', '_').replace('\\', '_')

    companion object {

        /** 附件存放目录  */
        val attachMenu: File
            get() = df.externalDir + "/belnetia/file"
    }

}
