/*
 * Opens the chat screen for the group a task belongs to, using its gid.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import com.belnetia.teamin.model.TaskInfo

class TaskChatStarter(private val cont: Context) : (TaskInfo) -> Unit {
    override fun invoke(task: TaskInfo) {
        ChatActivity.startChat(cont, task.gid)
    }
}
