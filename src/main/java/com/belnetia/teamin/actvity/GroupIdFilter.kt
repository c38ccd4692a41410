/*
 * Supplies the where-clause callback that limits a zz_group query to the row whose _id equals gid.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_group
import rxaa.db.SqlSession

class GroupIdFilter(private val gid: String) : (SqlSession.SqlOp<zz_group>, zz_group) -> Unit {
    override fun invoke(op: SqlSession.SqlOp<zz_group>, it: zz_group) {
        op.eq(it._id, gid)
    }
}
