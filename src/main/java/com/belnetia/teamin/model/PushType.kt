package com.belnetia.teamin.model

/**
 * The ordinal is the numeric "type" in pushed JSON; insert new values only at the end.
 */
enum class PushType{
    invalid,//保留
    popWindow,//弹出窗口
    newMsg,//接收到新消息
    newTask,//收到新的工作指派
    newMemo,//收到新的备忘录
    newApprove,//收到新的审批信息
    newGroup,//收到新的群组信息
    updateMsg,//手动更新会话消息
    newZZBnotify,//最近通知
    exitGroup,//被踢出群
    intoGroup,//被邀请进群
    updateGroup//群被修改
}
