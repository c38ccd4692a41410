/*
 * Mutable holder of contact and Opport lists, address, ids, success and count, all empty or zero.
 */
package com.belnetia.teamin.model

class CuInfo {
    var contact: ArrayList<CuContact> = ArrayList()
    var opport: ArrayList<Opport> = ArrayList()
    var address: String = ""
    var cu_id: Long = 0
    var cu_name: String = ""
    var success:Int=0
    var count:Int=0
}
