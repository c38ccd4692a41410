/*
 * Keeps send tasks by id, and every lookup, add, remove and progress write holds the lock on
 * sendTaskMap.
 */
package com.belnetia.teamin.model

class MsgSendTaskMap {


    private val sendTaskMap: HashMap<Long, MsgSendTask> = HashMap()

    fun setFileSize(task: MsgSendTask, fileTrans: Long, fileSize: Long) {
        synchronized(sendTaskMap) {
            task.fileSize=fileSize
            task.fileTrans=fileTrans
            if (fileSize>0)
                // Integer percent: 512 of 2048 bytes gives 25, and a size of zero or less leaves
                // precent unchanged.
                task.precent = (fileTrans * 100 / fileSize).toInt()
        }
    }



    operator fun get(mid: Long?): MsgSendTask? {
        synchronized(sendTaskMap) {
            return sendTaskMap[mid]
        }
    }


    /**
     * Adding an id that already exists replaces the earlier task.
     */
    fun addTask(mid: Long, msg: zz_msg,showPrecent:Boolean=true): MsgSendTask {
        synchronized(sendTaskMap) {
            val send = MsgSendTask(msg,this, mid)
            send.showPrecent = showPrecent
            sendTaskMap[mid] = send
            return send
        }
    }

    fun removeTask(mid:Long) {
        synchronized(sendTaskMap) {
           sendTaskMap.remove(mid)
        }
    }
}
