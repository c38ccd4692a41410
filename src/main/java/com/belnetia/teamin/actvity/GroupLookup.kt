/*
 * Loads the chat's group from the local table by gid. A null gid is looked up as "-", and no match
 * gives null.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group

class GroupLookup(private val activity: ChatActivity) : () -> zz_group? {
    override fun invoke(): zz_group? {
        return db.zzGroup.where { eq(it._id, activity.gid ?: "-") }.toOne()
    }
}
