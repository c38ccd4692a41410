package com.belnetia.teamin.actvity

import android.content.Context
import com.belnetia.teamin.customView.TouchImageView
import com.belnetia.teamin.model.DownloadFid
import com.belnetia.teamin.model.MsgPic
import com.belnetia.teamin.model.zz_msg
import com.pelsazo.zzb.R
import rxaa.df.ActivityEx
import rxaa.df.Json
import rxaa.df.Pic
import java.io.File

/** 查看图片: one picture of a message, full size, zoomable. */
class ImageActivity : ActivityEx() {

    companion object {
        /** Opens the picture of the picture message [msg]. */
        fun startOne(cont: Context, msg: zz_msg) {
            cont.startActivity(ActivityEx.newIntent<ImageActivity>(cont) { this.msg = msg })
        }
    }

    var msg: zz_msg? = null

    val imagePic by bind { find<TouchImageView>(R.id.imagePic) }

    override fun onCreateEx() {
        setContentView(R.layout.activity_image)
        renderAll()
        val m = msg ?: return
        val pic = Json.jsonToObj(m.txt, MsgPic()) ?: return
        // a picture still on this phone (being sent) is shown from its file
        if (pic.path.isNotEmpty() && File(pic.path).exists())
            Pic.showBigPic(pic.path, imagePic)
        else if (m.fid.isNotEmpty())
            DownloadFid(m.fid).activity(this).downToImage(imagePic)
    }
}
