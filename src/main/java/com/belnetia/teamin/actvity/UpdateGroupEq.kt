/*
 * Narrows a zz_group SQL condition to the row whose _id equals the gid given at construction.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_group
import rxaa.db.SqlSession

class UpdateGroupEq(private val gid: String) : (SqlSession.SqlOp<zz_group>, zz_group) -> Unit {
    override fun invoke(eq: SqlSession.SqlOp<zz_group>, group: zz_group) {
        with(eq) {
            group._id eq gid
        }
    }
}
