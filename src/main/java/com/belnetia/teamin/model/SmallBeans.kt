package com.belnetia.teamin.model

/** 客户 / 联系人 id of a task: [real] is the CRM id, [show] the name shown. */
class CuId {
    var real: Long = 0
    var show: String = ""
}

/** 图片消息 payload. */
class MsgPic {
    var pic_id: String = ""
    var name: String = ""
    var path: String = ""
    var size: String = ""
    var len: Long = 0
    var width: Int = 0
    var height: Int = 0
}

/** 位置消息 payload. */
class MapTxt {
    var text: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}

/** 地图消息 as shown: the place's name and a picture of the map around it. */
class MsgMap {
    var local: String = ""
    var picUrl: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}

/** What every API answer tells: failed or not, and why. */
interface apiResp {
    fun failed(): Boolean
    fun failMsg(): String
}
