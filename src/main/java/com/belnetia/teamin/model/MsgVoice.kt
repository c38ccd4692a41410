package com.belnetia.teamin.model

class MsgVoice() {
    var text:String = ""
    var sound_id:String = ""
    var path:String = ""
    var length:String=""

    fun getLen():String{
        // Appends the seconds unit, so "12" shows as "12s".
        return length+"s"
    }

    companion object {
        /** Drops a recorded voice that is not sent: its file is deleted. */
        fun deleteObj(voice: MsgVoice) {
            if (voice.path.isNotEmpty()) java.io.File(voice.path).delete()
        }
    }
}
