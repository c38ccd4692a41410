/*
 * Sends the file from _ImgSendActivity through the footer's sendPic, reached through three owner
 * links.
 */
package com.belnetia.teamin.view

import java.io.File

class OnAddPicSendFile(private val owner: OnAddPicResult) : (File) -> Unit {
    override fun invoke(f: File) {

        owner.owner.owner.footer.sendPic(f)
    }
}
