package com.belnetia.teamin.model

object MsgType {


    /**
     * Values 7 to 9 are unused; system messages are 10.
     */
    val text = 0//文本消息
    val pic = 1//图片消息
    val voice = 2//语音消息
    val video = 3//视频消息
    val url = 4//地址消息
    val map = 5//地图消息
    val file = 6//文件消息
    val sys = 10//系统消息

}
