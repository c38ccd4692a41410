/*
 * Shows the task's end date and state in the chat header and makes tapping the task view open
 * _TaskInfoActivity for task.id.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.TaskInfo
import rxaa.df.onClick

class TaskInfoBinder(private val activity: ChatActivity) : (TaskInfo) -> Unit {
    override fun invoke(task: TaskInfo) {
        activity.textViewTaskInfo.text = "期限:${task.endate}" + " " + task.getState()
        activity.viewTask.onClick {
            activity.startActivity(activity._TaskInfoActivity(task.id))
        }
    }
}
