/*
 * Holds a zz_group list and a task_read Long, which default to empty and zero.
 */
package com.belnetia.teamin.model

class GroupListResp(var list: ArrayList<zz_group> = ArrayList(), var task_read: Long = 0)
