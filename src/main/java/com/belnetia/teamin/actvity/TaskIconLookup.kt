/*
 * Finds the task icon button in the chat activity, renders it with an empty block, and sends its
 * clicks to ib_task_iconClick.
 */
package com.belnetia.teamin.actvity

import android.widget.ImageButton
import com.pelsazo.zzb.R
import rxaa.df.onClick

class TaskIconLookup(private val activity: ChatActivity) : () -> ImageButton {
    override fun invoke(): ImageButton {
        return activity.render(activity.find<ImageButton>(R.id.ib_task_icon)) { }.onClick{
            activity.ib_task_iconClick()
        }
    }
}
