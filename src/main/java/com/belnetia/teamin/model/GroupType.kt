package com.belnetia.teamin.model

/**
 * 群组类别
 */
object GroupType {
    /**
     * Numeric group kinds; values must match those used for group type elsewhere.
     */
    val people: Long = 0;//个人（与个人私聊）

    val group: Long = 1; //群

    val approve: Long = 2;//审批

    val zzbNotify: Long = 3;//通知.

    val task: Long = 4;//任务.
}
