/*
 * Receives the photo's path and opens _ImgSendActivity on that file, with OnAddPicSendFile as the
 * callback that sends it.
 */
package com.belnetia.teamin.view

import com.belnetia.teamin.actvity._ImgSendActivity
import rxaa.df.Func1
import java.io.File

class OnAddPicResult(val owner: OnAddPicPermission) : Func1<String> {
    override fun run(path: String) {


        owner.owner.footer.context.startActivity(
                owner.owner.footer.context._ImgSendActivity(OnAddPicSendFile(this), File(path))
        )

    }
}
