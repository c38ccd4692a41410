package com.belnetia.teamin.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.belnetia.teamin.actvity.ChatActivity
import com.belnetia.teamin.actvity.TaskInfoActivity
import rxaa.df.ActivityEx
import rxaa.df.Func1
import rxaa.df.Pic
import rxaa.df.df
import rxaa.df.plus
import java.io.File

/**
 * Takes a picture for the chat footer of [act]: with the camera app or from the gallery; the
 * picture's file goes to the result function.
 */
class C(val act: Activity) {

    companion object {
        /**
         * A DialogList item: [func] gets a taker on the top activity and the function that sends
         * the picture from its chat footer.
         */
        @JvmStatic
        fun runs1(func: (C, Func1<File>) -> Unit): Func1<Int> = Func1 {
            val act = df.getActStack().lastOrNull { !it.isFinishing } ?: return@Func1
            func(C(act), Func1 { file -> footerOf(act)?.sendPic(file) })
        }

        private fun footerOf(act: Activity): Communication_footer_layout? = when (act) {
            is ChatActivity -> act.footer
            is TaskInfoActivity -> act.communication_footer
            else -> null
        }
    }

    /** The camera app writes the picture to [file] (below the cache folder's [dir]); shared through the provider [authority]. */
    fun takeCamera(authority: String, dir: String, res: Func1<File>, file: File) {
        val out = df.getCacheDir() + (dir + file.name)
        val uri = if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(act, authority, out) else Uri.fromFile(out)
        val inte = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        inte.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        inte.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val a = act
        if (a is ActivityEx) a.startActivityForResult(inte) { code, _ ->
            if (code == Activity.RESULT_OK && out.exists()) res.run(out)
        }
    }

    /** A picture picked in the gallery. */
    fun takeAlbum(res: Func1<File>) {
        Pic.getImageFile(act, Func1 { path -> res.run(File(path)) })
    }
}
