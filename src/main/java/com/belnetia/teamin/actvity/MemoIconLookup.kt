/*
 * Finds the memo icon button in the chat activity, renders it with an empty block, and sends its
 * clicks to ib_memo_iconClick.
 */
package com.belnetia.teamin.actvity

import android.widget.ImageButton
import com.pelsazo.zzb.R
import rxaa.df.onClick

class MemoIconLookup(private val activity: ChatActivity) : () -> ImageButton {
    override fun invoke(): ImageButton {
        return activity.render(activity.find<ImageButton>(R.id.ib_memo_icon)) { }.onClick{
            activity.ib_memo_iconClick()
        }
    }
}
