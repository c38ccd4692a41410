/*
 * Mutable record of gid, uid, name and a who string list, all empty by default.
 */
package com.belnetia.teamin.model

class GroupUpdate {
    var gid: String = "";
    var who: ArrayList<String> = ArrayList();
    var uid: String = "";
    var name: String = "";
}
