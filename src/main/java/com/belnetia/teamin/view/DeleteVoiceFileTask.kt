/*
 * Run deletes the file at voice.path; File.delete's false result on failure is discarded.
 */
package com.belnetia.teamin.view

import com.belnetia.teamin.model.MsgVoice
import java.io.File

class DeleteVoiceFileTask(val voice: MsgVoice) : Runnable{
    override fun run() {
        File(voice.path).delete()
    }
}
