/*
 * Holds one message and one task, both starting as empty objects.
 */
package com.belnetia.teamin.model

class MsgOneResp {

    var msg: zz_msg = zz_msg()
    var task: zz_task = zz_task()
}
