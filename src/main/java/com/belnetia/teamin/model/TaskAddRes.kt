/*
 * Plain data holder for a task's id, gid and zz_group, all defaulting to empty.
 */
package com.belnetia.teamin.model

class TaskAddRes(
        var id:String="",
        var gid:String="",
        var group:zz_group = zz_group()
)
