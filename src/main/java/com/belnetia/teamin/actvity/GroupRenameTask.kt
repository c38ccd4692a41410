/*
 * Renames a group on the server with the dialog's text. On success it updates the group object,
 * the toolbar title and the message list, then patches the matching entry in an open group list.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.view.Dialog_edit

class GroupRenameTask(private val activity: ChatActivity, private val dia: Dialog_edit, private val group: zz_group) : Runnable {
    override fun run() {
        api.groupRename(dia.text, group._id).msg(true).async {

            group.name = dia.text
            activity.viewToolbar.setTitle(dia.text)
            dia.close()
            activity.loadNewMsg()
            val gid = group._id
            val act = GroupActivity.inst
            // refresh the renamed group in the open group list
            if (act != null) {
                // Builds the select step by step from the session and runs its SQL raw, reading
                // each matching row into a zz_group.
                val session = db.zzGroup.where { eq(it._id, gid) }
                session._initSelect()
                session.addCondition()
                val connect = session.connect
                val sqlStr = session.sqlStr
                // No bind arguments are passed, so the query runs exactly as the session built it.
                val cur = connect.db!!.rawQuery(sqlStr, arrayOf<String>())
                try {
                    while (cur.moveToNext()) {
                        val found = session.cursorToObj(cur)
                        // The row read back may still hold the old name, so the new text is set
                        // before the list entry is updated.
                        found.name = dia.text
                        GroupActivity.updateList(act, found)
                    }
                } finally {
                    // Closes the cursor even if row conversion or the list update throws.
                    cur.close()
                }
            }

        }
    }
}
