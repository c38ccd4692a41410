/*
 * Holds the transfer progress of one message. setTransSize and removeTask hand their work to the
 * owning MsgSendTaskMap, so progress is written under that map's lock.
 */
package com.belnetia.teamin.model

class MsgSendTask(val msg: zz_msg,val taskMap: MsgSendTaskMap,val task_id:Long) {

    companion object {
        val postTask = MsgSendTaskMap()
        val downloadTask = MsgSendTaskMap()
    }

      var showPrecent:Boolean=true
    @Volatile
      var precent: Int = 0
      var fileSize: Long = 0
      var fileTrans:Long = 0




    fun setTransSize(fileTrans:Long,fileSize:Long){
       taskMap.setFileSize(this,fileTrans,fileSize)
    }

    fun removeTask(){
        taskMap.removeTask(task_id)
    }


}
