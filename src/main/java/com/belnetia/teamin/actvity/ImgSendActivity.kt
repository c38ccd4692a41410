/*
 * Opens a screen that previews one image file and hands a file to a caller's callback when the
 * user taps send. The _ImgSendActivity builder puts a setup lambda on the intent that casts the
 * started activity and assigns onSelectPic and mFile. onCreateEx then reads mFile, so those fields
 * must be set before it runs. Otherwise the default empty File is shown. On send, the file is
 * either compressed into the cache or passed through as-is, and the activity finishes only if the
 * callback was reached.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import com.belnetia.teamin.customView.TouchImageView
import com.belnetia.teamin.model.cfg
import com.pelsazo.zzb.R
import java.io.File
import rxaa.df.ActivityEx
import rxaa.df.Pic
import rxaa.df.df
import rxaa.df.onClick
import rxaa.df.plus
import rxaa.df.toByteString

fun Context?._ImgSendActivity(onSelectPic :(File)->Unit ,file :File ) : Intent {
    val inte = Intent(this,ImgSendActivity::class.java)
    ActivityEx.addIntentPara(inte) { act ->
        val act1 = act as ImgSendActivity
        act1.onSelectPic  = onSelectPic ;act1.mFile  = file ;  }
    return inte
}
class ImgSendActivity :ActivityEx(){
    public var onSelectPic :(File)->Unit  = { s -> }
    public var mFile :File  = File("")


    val imagePic: TouchImageView by bind {find<TouchImageView>(R.id.imagePic)}
    val checkBoxOri: CheckBox by bind {find<CheckBox>(R.id.checkBoxOri)}
    val buttonSend: Button by bind {find<Button>(R.id.buttonSend)
        .render {} .onClick{ buttonSendClick() }   }




        /**
         * Example: with the checkbox unchecked, a 300 KB file goes through compression, while a
         * 200 KB file takes the plain path. Any exception is logged, and finish() is then skipped,
         * so the screen stays open.
         */
        fun buttonSendClick() {
            try {
                // Without the original-size option, files of 256 KB or more are compressed first
                if (!checkBoxOri.isChecked &&
                    mFile.length() >= 256 * 1024
                ) {

                    // The same cache path is reused on every compressed send.
                    val newFile = df.cacheDir  + "/temp.jpg"
                    Pic.compressAuto(mFile.toString(), newFile.toString())
                    onSelectPic(newFile)
                } else {

                    // If the size check fails, the method returns before the callback and before
                    // finish(), so nothing is sent and the screen stays open.
                    if (!cfg.checkSize(mFile)) return

                    onSelectPic(mFile)
                }

                finish()
            } catch (e: Throwable) {
                df.logException(e)
            }
        }



    override fun onPreDraw()

    {

    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_img_send)
        renderAll()



        Pic.showBigPic(mFile,imagePic)

        // The checkbox label shows the original file's size, so the user can see what sending
        // uncompressed costs.
        checkBoxOri.setText("原图:"+mFile.length().toByteString())
    }

    override fun onResumeEx()
    {
    }

    override fun onPauseEx()
    {
    }

    override fun onDestoryEx() {
    }




}
