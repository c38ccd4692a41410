/*
 * Local-file branch of adding a picture: opens _ImgSendActivity on the file at the given path. Its
 * callback sends the file it receives through the footer's sendPic.
 */
package com.belnetia.teamin.view

import com.belnetia.teamin.actvity._ImgSendActivity
import rxaa.df.Func1
import java.io.File

class OnAddPicLocal(private val owner: AddPicClickListener<*>)  : Func1<String> {
    override fun run(path: String) {
        owner.footer.context.startActivity(
                owner.footer.context._ImgSendActivity(OnAddPicFileCallback@{
                    owner.footer.sendPic(it)
                }, File(path))
        )
    }
}
