/*
 * Restricts zz_group queries to one group. invoke adds an equality condition between the _id
 * column and the gid passed in.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.model.zz_group
import rxaa.db.SqlSession

class GroupActivityCompanionLambda5(

    private val gid: String,

    private val f: zz_group.() -> Unit


    ) : Function2<SqlSession.SqlOp<zz_group>, zz_group, Unit> {

    override fun invoke(zz_group: SqlSession.SqlOp<zz_group>, it : zz_group) {

        zz_group.eq(it._id, gid)

    }
}
