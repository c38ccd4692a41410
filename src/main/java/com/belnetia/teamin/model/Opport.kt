/*
 * Plain holder of an id and a name, which default to zero and empty.
 */
package com.belnetia.teamin.model

class Opport {
    var id:Long=0
    var name:String=""
}
