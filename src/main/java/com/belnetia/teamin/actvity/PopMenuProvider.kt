/*
 * Builds the chat's pop-up menu. Its two group actions, editing members and renaming the topic,
 * are added only when activity.group is non-null; otherwise no items are added.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.view.PopListMenu

class PopMenuProvider(private val activity: ChatActivity) : () -> PopListMenu {
    override fun invoke(): PopListMenu {
        val menu = PopListMenu(activity)
        activity.group?.let { group ->
            menu.addItem("编辑讨论组成员") {
                SelectMemberActivity.groupMember(activity,group)
            }
            menu.addItem("修改讨论组主题") {
                activity.editGroupName(group)
            }
        }
        return menu
    }
}
